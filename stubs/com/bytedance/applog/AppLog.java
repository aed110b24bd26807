// Stand-in for ByteDance's AppLog ad-tracking SDK, which no registry serves: it sends nothing,
// it records each call in AppLog.events (readable by tests) and logs it.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static final List<String> events = new ArrayList<>();
    /**
     * The observer last set; the real SDK calls it once it has read the device's OAID.
     */
    public static IOaidObserver oaidObserver;

    public static synchronized void record(String event) {
        events.add(event);
        Log.i("AppLog", event);
    }

    public static void init(Context context, InitConfig config) {
        record("init:" + config.getAid() + "/" + config.getChannel());
    }

    public static void setEncryptAndCompress(boolean enable) {
        record("setEncryptAndCompress:" + enable);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        record("setOaidObserver:" + (observer != null));
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event + ":" + params);
    }
}
