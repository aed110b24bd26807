// Stand-in for ByteDance's AppLog game-event helper (no registry serves the SDK): records each
// event in AppLog.events.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register:" + method + "/" + isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("update_level:" + level);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("create_gamerole:" + roleId);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase:" + type + "/" + name + "/" + id + "/" + num + "/" + channel + "/"
                + currency + "/" + isSuccess + "/" + amount);
    }
}
