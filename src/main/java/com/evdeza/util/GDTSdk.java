/*
 * Singleton reporter of AdSdk under SYSLog type "G"; it exposes pause and delayed registration as
 * public methods.
 */
package com.evdeza.util;

import android.content.Context;

/**
 * 广点通（ADVPlat 2）上报；见 AdSdk，SYSLog 类型 "G"。
 */
public class GDTSdk extends AdSdk {
    private static GDTSdk gdtSdk;

    private GDTSdk() {
        super("G");
    }

    public static GDTSdk getInstance() {
        // Created on the first call and reused, so all callers share one init state and one
        // SDKState.
        if (gdtSdk == null) gdtSdk = new GDTSdk();
        return gdtSdk;
    }

    public void onPause() {
        pause();
    }

    public void registUserDelay(Context context, String roleId, long delay, String appkey) {
        // appkey is appended to the registration log line after a slash, or left out when null.
        registDelay(context, roleId, delay, appkey);
    }
}
