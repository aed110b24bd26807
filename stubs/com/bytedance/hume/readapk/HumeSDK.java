// Stand-in for ByteDance's HumeSDK, which reads a channel written into the APK's signing block
// (no registry serves it): an APK built here carries no channel, so it answers "" unless one is set.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String channel = "";

    public static String getChannel(Context context) {
        return channel;
    }
}
