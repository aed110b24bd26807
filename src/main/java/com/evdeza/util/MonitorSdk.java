/*
 * Lazily created singleton that builds its AdSdk base with type "M". onPause and registUserDelay
 * just forward to the base class's pause and registDelay, while retentionStayDelay schedules a
 * report of its own.
 */
package com.evdeza.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 监测（ADVPlat 3）上报：注册和次留；见 AdSdk，SYSLog 类型 "M"。
 */
public class MonitorSdk extends AdSdk {
    private static MonitorSdk monitorSdk;

    private MonitorSdk() {
        super("M");
    }

    public static MonitorSdk getInstance() {
        if (monitorSdk == null) monitorSdk = new MonitorSdk();
        return monitorSdk;
    }

    public void onPause(Activity act) {
        pause();
    }

    public void registUserDelay(Context context, String roleId, long delay) {
        registDelay(context, roleId, delay, null);
    }

    //留存上报：days 为首次运行起的第几天
    public void retentionStayDelay(long delay, final long days) {
        // When isSdkInit() is false the call returns at once, and nothing is scheduled or replayed
        // later.
        if (!isSdkInit()) return;
        // The task runs on the main looper after delay ms, whichever thread made the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                log(12, "stay_" + days);
                addState("6");
            }
        }, delay);
    }
}
