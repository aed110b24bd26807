/*
 * Static builders for request payloads. Most endpoints get a JSON string from json(), which reads
 * its arguments as alternating keys and values. Init and heartbeat return bean objects for the
 * caller to serialize. getInitData also creates a device id and keeps it in the user-info
 * preferences, while getLoginNameOrPass picks the last-used account from the saved list.
 */
package com.evdeza.httpservice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.evdeza.bean.LoginUser;
import com.evdeza.bean.SDK_HeartBeat;
import com.evdeza.bean.SDK_InitData;
import com.evdeza.util.ActUtil;
import com.evdeza.util.AdvReport;
import com.evdeza.util.Constant;
import com.evdeza.util.DeviceUtil;
import com.evdeza.util.NetUtil;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.XMLConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * 组装各接口的请求数据
 */
public class HttpHelper {
    private static final Gson gson = new Gson();

    /** 键值对 -> JSON 字符串 */
    private static String json(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments are read in pairs: the even index is the key and must be a String, and the
        // next one is its value. The count must be even. Example:
        // json("SessionId","s1","Bind",true) gives {"SessionId":"s1","Bind":true}.
        for (int i = 0; i < kv.length; i += 2) {
            // toJsonTree keeps each value's JSON kind, so booleans and ints are written unquoted.
            o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        }
        return o.toString();
    }

    public static SDK_InitData getInitData(Context context) {
        XMLConfig config = XMLConfig.getInstance(context);
        // 设备号：ANDROID_ID，取不到时生成一个并保存
        String deviceId = SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME, "DeviceId", "");
        // The id is resolved in order: saved value, then ANDROID_ID, then a random UUID. Whatever
        // is found is saved, so later calls return the same id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) deviceId = UUID.randomUUID().toString();
            SharedPrefsUtil.putValue(context, Constant.USER_INFO_SP_NAME, "DeviceId", deviceId);
        }
        // 安装后第一次初始化时 installInfo 还没有保存
        String installApp = TextUtils.isEmpty(SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME,
                Constant.USER_INSTALL_NFO, "")) ? "1" : "0";
        // Argument order must match the SDK_InitData constructor. The session id is the stored
        // one, or empty when none is stored.
        return new SDK_InitData(config.getAppId(), AdvReport.channelId, config.getChannelCode(), deviceId,
                DeviceUtil.oaid, Build.BRAND + " " + Build.MODEL, Build.VERSION.RELEASE, Constant.SDKVERSION,
                NetUtil.getNetworkState(context),
                DeviceUtil.getScreenWidth(context) + "x" + DeviceUtil.getScreenHeight(context),
                context.getPackageName(),
                SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME, Constant.USER_SESSIONID, ""),
                installApp);
    }

    /** type：1 进入区服 2 升级 3 改昵称 4 查询充值 */
    public static SDK_HeartBeat getHeartBeat(int type, String sessionId, String gameCode, String areaId, String areaName,
                                             String playerId, int level, String nickName, boolean online, int netType) {
        return new SDK_HeartBeat(type, sessionId, gameCode, areaId, areaName, playerId, level, nickName, online, netType);
    }

    public static String getExitGame(String sessionId, boolean showConfirm, boolean backstage) {
        // The two booleans are sent as JSON true/false, not as strings.
        return json("SessionId", sessionId, "ShowConfirm", showConfirm, "Backstage", backstage);
    }

    public static String getLoginInfor(String sessionId, String loginName, String pwd) {
        return json("SessionId", sessionId, "LoginName", loginName, "Pwd", pwd);
    }

    /** 上次登录的账号和密码：保存的 UserName 还在账号列表里就用它，否则用列表第一个 */
    public static String[] getLoginNameOrPass(Context context) {
        // With no saved accounts, both fields come back as empty strings, never null.
        List<LoginUser> list = ActUtil.getLoginListUser(context);
        if (list == null || list.isEmpty()) return new String[]{"", ""};
        String name = SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME, Constant.USER_NAME, "");
        // Defaults to the first entry; the loop replaces it with an entry whose name matches the
        // saved USER_NAME.
        LoginUser user = list.get(0);
        for (LoginUser u : list) {
            // The loop has no break, so if several entries share the name, the last one wins.
            if (name.equals(u.getUserName())) user = u;
        }
        return new String[]{user.getUserName(), user.getUserPass()};
    }

    /** type："0" 注册 "1" 找回密码 "2" 绑定手机 */
    public static String getPhoneCode(String type, String userName, String phone, String sessionId) {
        return json("Type", type, "UserName", userName, "Phone", phone, "SessionId", sessionId);
    }

    /** bind 为 true 时把手机绑定到当前（游客）账号，不新建账号 */
    public static String getRegisterInfor(String code, String sessionId, String phone, String pwd, String userName, boolean bind) {
        // Bind is sent as a JSON boolean; the server decides from it whether to bind or create.
        return json("Code", code, "SessionId", sessionId, "Phone", phone, "Pwd", pwd, "UserName", userName, "Bind", bind);
    }

    public static String getResetPwdInfor(String sessionId, String phone, String code, String newPwd) {
        return json("SessionId", sessionId, "Phone", phone, "Code", code, "Pwd", newPwd);
    }

    public static String getCouponList(String sessionId, String page) {
        // Page stays a string in the JSON, e.g. "Page":"2".
        return json("SessionId", sessionId, "Page", page);
    }

    public static String getGiftList(String sessionId, String page) {
        return json("SessionId", sessionId, "Page", page);
    }

    public static String getReceiveGift(String sessionId, String giftId) {
        return json("SessionId", sessionId, "GiftId", giftId);
    }

    /** minId 为 0 时取最新的 total 条，否则取比 minId 早的 */
    public static String getGetMsgInfor(String sessionId, String minId, String total) {
        // MinId and Total are sent as strings, as the caller passes them.
        return json("SessionId", sessionId, "MinId", minId, "Total", total);
    }

    public static String getSendMsgInfor(String sessionId, String playerId, String msgText, int msgType, String areaId, int sendType) {
        // MsgType and SendType are ints and are sent as JSON numbers.
        return json("SessionId", sessionId, "PlayerId", playerId, "MsgText", msgText, "MsgType", msgType,
                "AreaId", areaId, "SendType", sendType);
    }

    public static String getNewMsgInfor(String sessionId, int lastId) {
        // LastId is a JSON number; the service passes the highest message ID it has seen.
        return json("SessionId", sessionId, "LastId", lastId);
    }
}
