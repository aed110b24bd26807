package com.evdeza.init;

import com.evdeza.util.LogUtilSDcard;

/**
 * Step log: type ("A" SDK, "T" ad report...) + step number, e.g. "A2:重复初始化".
 */
public class SYSLog {
    public static final String TAG = "SYSLog";

    public static void sys(String type, int step) {
        LogUtilSDcard.e(TAG, type + step);
    }

    public static void sys(String type, int step, String msg) {
        LogUtilSDcard.e(TAG, type + step + ":" + msg);
    }
}
