/*
 * Base for the per-channel ad reporters; each event becomes a SYSLog.sys line under the subclass's
 * type letter. init must come first, and before it most calls return without reporting. A
 * registration requested before init is kept as USER_REGIST_NEW in the preferences, and heatBeat
 * replays it once the score level reaches 2. SDKState records which milestones were reported, as a
 * string of digits.
 */
package com.evdeza.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdeza.bean.BillInfo;
import com.evdeza.init.SYSLog;

/**
 * Shared part of GDTSdk and MonitorSdk, shaped like ToutiaoSdk: reports are dropped until init;
 * SDKState is "1" after init, "12" after registration, then 3 (role), 4 (recharge), 5 (bill) and
 * 6 (retention) each appended once. The ad platforms themselves are not linked: every report is a
 * SYSLog line under the type letter.
 */
abstract class AdSdk {
    private final String type;
    private Context context;
    private boolean isSdkInit = false;
    private boolean isRegistUser = false;
    /**
     * The digits are appended in report order; after init it is "1", and updates and a recharge
     * would make it "134".
     */
    private String SDKState = "";

    AdSdk(String type) {
        this.type = type;
    }

    public String getSdkState() {
        return SDKState;
    }

    boolean isSdkInit() {
        return isSdkInit;
    }

    void log(int step, String msg) {
        SYSLog.sys(type, step, msg);
    }

    void addState(String digit) {
        // The check searches the whole string, so each digit is added at most once.
        if (!SDKState.contains(digit)) SDKState += digit;
    }

    public void init(Context context, String channelId, String appName, int appId, int scoreMode) {
        // Repeated init calls are ignored, so the context and state from the first call stay.
        if (isSdkInit) return;
        this.context = context;
        log(1, channelId + "/" + appId + "/" + appName + "/" + scoreMode);
        isSdkInit = true;
        SDKState = "1";
    }

    public void onResume(Context context) {
        if (!isSdkInit) return;
        SYSLog.sys(type, 3);
    }

    void pause() {
        if (!isSdkInit) return;
        SYSLog.sys(type, 8);
    }

    public void onExit() {
        if (!isSdkInit) return;
        log(11, "EXIT");
    }

    //注册上报-延时（毫秒）；未初始化时只记下待上报
    void registDelay(Context context, final String roleId, long delay, final String key) {
        // Before init, registration is only marked as pending in preferences so heatBeat can retry
        // it later.
        if (isRegistUser) return;
        if (!isSdkInit) {
            ActUtil.saveUserRegistNew(context, true);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                log(4, "reg_" + roleId + (key == null ? "" : "/" + key));
                isRegistUser = true;
                // Registration replaces the state with "12", dropping any 3, 4 or 5 added before
                // it.
                SDKState = "12";
                // This uses the context stored by init, not the one passed to registDelay.
                ActUtil.saveUserRegistNew(AdSdk.this.context, false);
            }
        }, delay);
    }

    public void heatBeat(Context context, int scoreLevel, BillInfo billInfo) {
        // The score level is saved and logged even before init.
        ActUtil.saveScoreLevel(context, scoreLevel);
        log(9, "_" + scoreLevel);
        // A pending registration is replayed at level 2 with role "b" and a 2.5 s delay.
        if (scoreLevel == 2 && SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME, Constant.USER_REGIST_NEW, false)) {
            registDelay(context, "b", 2500, null);
        }
        // A bill is reported only after init and only when billInfo is not null.
        if (billInfo == null || !isSdkInit) return;
        addState("5");
        log(7, "a" + billInfo.getAmount() + "/" + billInfo.getOrderId());
    }

    public void updateLevel(int level) {
        if (!isSdkInit) return;
        log(5, "_" + level);
        addState("3");
    }

    public void updateRoleNick(String nick) {
        if (!isSdkInit) return;
        log(5, "_N" + nick);
        addState("3");
    }

    public void recharge(boolean isSuccess, int amount, String orderNo) {
        if (!isSdkInit) return;
        // State 4 is recorded for failed recharges as well as successful ones.
        addState("4");
        log(6, isSuccess + "/" + amount + "/" + orderNo);
    }
}
