/*
 * Checks whether the app may draw overlay windows by asking AppOpsManager. Systems below API 19
 * are treated as allowed. API M and later use the public string op, while API 19 to 22 call the
 * hidden checkOp(int, int, String) by reflection. Any failure is logged and counts as not allowed.
 */
package com.evdeza.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class CheckOpUtils {
    /**
     * Op code passed to the hidden int-based checkOp on systems below API M.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    //悬浮窗权限（MIUI 等在 6.0 以下也用 AppOps 管理）
    public static boolean isMiuiFloatWindowOpAllowed(Context context) {
        // AppOpsManager appeared in API 19, so older systems cannot be checked and are reported as
        // allowed.
        if (Build.VERSION.SDK_INT < Constant.VERSION_CODES_19) return true;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int mode;
            if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_M) {
                mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            } else {
                // Reflection is needed because this int overload is not public.
                mode = (Integer) AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(ops, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            LogUtilSDcard.e("CheckOpUtils", "checkOp：" + e.getMessage());
            // A missing method or a refused call is treated as permission denied.
            return false;
        }
    }
}
