/*
 * Wraps the AppLog analytics library as a process-wide singleton that gates its start-up and
 * forwards game events to it. init must succeed before any report goes out, because every
 * reporting method returns quietly while isSdkInit is false. onResume and onPause track whether
 * the activity is in front (isActivity) and whether AppLog's session is running (isSDKLife), and
 * the delayed registration report depends on both. SDKState records which kinds of report have
 * happened as a string of digit markers that callers read back through getSdkState.
 */
package com.evdeza.util;

import android.content.Context;
import android.os.Handler;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.evdeza.bean.BillInfo;
import com.evdeza.init.SYSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoSdk {
    private static ToutiaoSdk toutiaoSdk;
    private Context context;
    private boolean isSdkInit = false;
    private boolean isRegistUser = false;
    private boolean isActivity = false;
    private boolean isSDKLife = false;
    /**
     * Holds "1" after init and is replaced by "12" after registration; then "3" to "6" are
     * appended at most once each for role, amount, bill and custom events.
     */
    private String SDKState = "";

    private ToutiaoSdk() {
        isSdkInit = false;
        isRegistUser = false;
        SDKState = "";
    }

    public static ToutiaoSdk getInstance() {
        if (toutiaoSdk == null) toutiaoSdk = new ToutiaoSdk();
        return toutiaoSdk;
    }

    public String getSdkState() {
        return SDKState;
    }

    /**
     * Returns true when AppLog is already started or starts now, and false when a gate refuses.
     * With scoreMode 0 the stored scoreLevel must be 2; with scoreMode 1 every level except 1
     * passes; other modes skip the level check. E.g. scoreMode 1, scoreLevel 0, appId 123456
     * starts AppLog, while the same call with appId 10 returns false.
     */
    public boolean init(Context context, String lffChannelId, String toutiaoAppName, int toutiaoAppId, int scoreMode) {
        //初始化信息
        if (isSdkInit) return true;
        this.context = context;
        // The level comes from SharedPrefs and is 0 when never saved; heatBeat writes it through
        // ActUtil.saveScoreLevel.
        int scoreLevel = SharedPrefsUtil.getValue(context, "user_info", "scoreLevel", 0);
        SYSLog.sys("T", 1, "TT:" + lffChannelId + "/" + toutiaoAppId + "/" + toutiaoAppName + "/" + scoreMode + "/" + scoreLevel);
        if (scoreMode == 0) {
            if (scoreLevel != 2) return false;
        } else if (scoreMode == 1) {
            if (scoreLevel == 1) return false;
        }
        if (toutiaoAppId <= 10) return false;
        SYSLog.sys("T", 2, "init");
        InitConfig config = new InitConfig("" + toutiaoAppId, lffChannelId);
        config.setUriConfig(0);
        config.setImeiEnable(true);
        config.setAutoTrackEnabled(true);
        config.setEnablePlay(true);
        config.setLogEnable(false);
        AppLog.setEncryptAndCompress(true);
        AppLog.init(context, config);
        isSdkInit = true;
        SDKState = "1";
        openOaidListener();
        return true;
    }

    private void openOaidListener() {
        //开启oaid监听
        SYSLog.sys("T", 10, "OAID");
        // The observer stays registered until a non-null id arrives; then the id goes into
        // DeviceUtil.oaid and the observer removes itself, so later loads are not handled.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                //回调结果
                String id = oaid.id;
                SYSLog.sys("T", 10, "OAID：" + id);
                if (id != null) {
                    DeviceUtil.oaid = id;
                    try {
                        AppLog.setOaidObserver(null);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public void onExit() {
        //SDK退出
        if (!isSdkInit) return;
        try {
            AppLog.setOaidObserver(null);
        } catch (Exception ignored) {
        }
        SYSLog.sys("T", 11, "EXIT");
    }

    /**
     * isActivity is set even before init, so that registUserDelay can start the session later if
     * init happens while the activity is already in front.
     */
    public void onResume(Context context) {
        //开启
        isActivity = true;
        if (!isSdkInit) return;
        isSDKLife = true;
        SYSLog.sys("T", 3);
        AppLog.onResume(context);
    }

    /**
     * sec is passed to postDelayed as a delay in milliseconds. Before init nothing is reported and
     * true is passed to ActUtil.saveUserRegistNew; heatBeat later reads the "registnew" preference
     * to decide whether to retry.
     */
    public void registUserDelay(Context context, String channel, long sec) {
        //注册上报-延时
        if (isRegistUser) return;
        if (!isSdkInit) {
            ActUtil.saveUserRegistNew(context, true);
            return;
        }
        // If init ran after the activity resumed, the AppLog session starts now; if the activity
        // is paused, the method returns and the report waits for a later call.
        if (isActivity && (!isSDKLife)) onResume(this.context);
        if (!isSDKLife) return;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registUser(ToutiaoSdk.this.context, channel);
            }
        }, sec);
    }

    private void registUser(Context context, String channel) {
        //注册上报
        SYSLog.sys("T", 4, "reg_" + channel);
        GameReportHelper.onEventRegister(channel, true);
        isRegistUser = true;
        // This is an assignment, not an append, so any markers added earlier are dropped.
        SDKState = "12";
        ActUtil.saveUserRegistNew(this.context, false);
    }

    public void updateLevel(int level) {
        //角色升级上报
        if (!isSdkInit) return;
        SYSLog.sys("T", 5, "_" + level);
        GameReportHelper.onEventUpdateLevel(level);
        if (!SDKState.contains("3")) SDKState += "3";
    }

    public void updateRoleNick(String nick) {
        //角色创建上报
        if (!isSdkInit) return;
        SYSLog.sys("T", 5, "_N" + nick);
        GameReportHelper.onEventCreateGameRole(nick);
        if (!SDKState.contains("3")) SDKState += "3";
    }


    /**
     * The level is saved first, so a later init can read it. Only at level 2 with the registnew
     * flag set is registration scheduled, 2500 ms out with channel "b". A null billInfo skips the
     * purchase report.
     */
    public void heatBeat(Context context, int scoreLevel, BillInfo billInfo) {
        ActUtil.saveScoreLevel(context, scoreLevel);
        SYSLog.sys("T", 9, "_" + scoreLevel);
        if (scoreLevel == 2) {
            boolean registNew = SharedPrefsUtil.getValue(context, "user_info", "registnew", false);
            if (registNew) registUserDelay(context, "b", 2500);
        }
        if (billInfo == null) return;
        recharge(billInfo);
    }

    /**
     * Only isSuccess and amount come from the caller; the other purchase fields are fixed values.
     */
    public void recharge(boolean isSuccess, int amount, String currency) {
        if (!isSdkInit) return;
        if (!SDKState.contains("4")) SDKState += "4";
        SYSLog.sys("T", 6, "" + isSuccess + "/" + amount + "/" + currency);
        GameReportHelper.onEventPurchase(
                "game",
                "gold",
                "Gamestudio1",
                1,
                "weixin",
                "CNY",
                isSuccess,
                amount
        );
    }

    public void recharge(BillInfo billInfo) {
        if (billInfo == null) return;
        if (!isSdkInit) return;
        if (!SDKState.contains("5")) SDKState += "5";
        SYSLog.sys("T", 7, "a" + billInfo.getAmount());
        GameReportHelper.onEventPurchase(
                billInfo.getType(),
                billInfo.getName(),
                billInfo.getCpid(),
                billInfo.getNum(),
                billInfo.getChannel(),
                billInfo.getCurrency(),
                billInfo.isSuccess(),
                billInfo.getAmount()
        );
    }

    public void onPause() {
        //暂停
        isActivity = false;
        if (!isSdkInit) return;
        isSDKLife = false;
        SYSLog.sys("T", 8);
        AppLog.onPause(context);
    }

    /**
     * The event carries one key/value pair; marker "6" is added only when onEventV3 returns
     * without throwing.
     */
    public void appLogEvent(String eventName, String paramsKey, String paramsVal) {
        if (!isSdkInit) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(paramsKey, paramsVal);
            AppLog.onEventV3(eventName, jsonObject);
            if (!SDKState.contains("6")) SDKState += "6";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
