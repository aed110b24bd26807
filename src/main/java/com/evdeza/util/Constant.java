/*
 * Holds constants shared across the code: Android API level thresholds, preference file names and
 * the keys stored in them, web page templates, notification ids and message codes. Most members
 * are static final, but BASE_URL, the three URL templates, BASE_ORIENTATION_LANDSCAPE,
 * OnlineServiceOpen and isHaveCSMsgNotfication are plain static fields, so any code can reassign
 * them at runtime.
 */
package com.evdeza.util;

public class Constant {
    /**
     * The URL templates below are built from this value once, during class initialisation, so
     * assigning BASE_URL later changes only BASE_URL, not ONLINE_SERVICE_URL, GIFT_CENTER_URL or
     * COUPON_CODE_URL.
     */
    public static String BASE_URL = "https://api.sdk.example/";//接口地址
    /**
     * API levels compared with Build.VERSION.SDK_INT; setAppListener requires 14, the first level
     * with activity lifecycle callbacks.
     */
    public static final int VERSION_CODES_14 = 14;
    public static final int VERSION_CODES_16 = 16;
    public static final int VERSION_CODES_17 = 17;
    public static final int VERSION_CODES_18 = 18;
    public static final int VERSION_CODES_19 = 19;
    /**
     * Values follow the platform's Build.VERSION_CODES numbering: O is 26, M is 23 and N is 24, so
     * these lines are not in numeric order. FloatMenuManage.checkPermiss treats levels below M as
     * needing no runtime overlay grant.
     */
    public static final int VERSION_CODES_O = 26;
    public static final int VERSION_CODES_M = 23;
    public static final int VERSION_CODES_N = 24;
    /**
     * initFloatMenu logs this with a leading "v"; it is a String, so compare it as text, not as a
     * number.
     */
    public static final String SDKVERSION = "28";
    /**
     * Same text as the platform's Settings.ACTION_MANAGE_OVERLAY_PERMISSION action, kept as a
     * plain constant.
     */
    public static final String ACTION_MANAGE_OVERLAY_PERMISSION = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
    public static final int ACTION_NEW_MSG = 2;
    /**
     * Matches the platform's WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY window type,
     * which exists only from API 26 (VERSION_CODES_O).
     */
    public static final int TYPE_APPLICATION_OVERLAY = 2038;
    public static final String INTENT_NEW_MSG = "intent_new_msg";

    /**
     * 横竖屏标识
     */
    public static boolean BASE_ORIENTATION_LANDSCAPE = false;
    /**
     * 玩家ID
     */
    public static final String USER_PLAYERID = "PlayerId";
    /**
     * SessionID
     */
    public static final String USER_SESSIONID = "SessionId";
    /**
     * 登录用户姓名
     */
    public static final String USER_NAME = "UserName";
    /**
     * 登录用户密码
     */
    public static final String USER_PWD = "UserPass";

    /**
     * 登录用户身份证
     */
    public static final String USER_REALNAME = "realName";

    /**
     * 登录用户类型
     */
    public static final String USER_TYPE = "UserType";
    /**
     * 登录用户标识
     */
    public static final String USER_SIGN = "Sign";
    /**
     * 登录用户时间戳
     */
    public static final String USER_TIMESTAMP = "TimeStamp";
    /**
     * 登录用户游戏编码
     */
    public static final String USER_GAMECODE = "GameCode";//gameId
    /**
     * 区服ID
     */
    public static final String USER_AREAID = "AreaId";
    /**
     * 区服名称
     */
    public static final String USER_AREANAME = "AreaName";
    /**
     * 充值单位
     */
    public static final String USER_GOLDNAME = "GoldName";
    /**
     * 登录用户应用名称
     */
    public static final String USER_APPNAME = "AppName";
    /**
     * 客服电话
     */
    public static final String USER_CUSTOMERTEL = "CustomerTel";
    /**
     * QQ群组
     */
    public static final String USER_QQGROUP = "QQGroup";
    /**
     * 客服QQ
     */
    public static final String USER_CUSTOMERQQ = "CustomerQQ";
    /**
     * CP二维码地址
     */
    public static final String USER_QRCODE = "QRCode";
    /**
     * 微信code
     */
    public static final String USER_WEIXIN = "WeiXin";
    /**
     * 调试模式
     */
    public static final String USER_DEBUG = "Debug";
    /**
     * 登录用户名
     */
    public static final String USER_LOGINNAME = "LoginName";
    /**
     * 手机号码
     */
    public static final String USER_MOBILE = "Mobile";
    /**
     * 首次使用时间
     */
    public static final String USER_FIRSTSTAR = "firststar";
    /**
     * 启动次数
     */
    public static final String USER_FIRSTSTAR2 = "firststar2";
    /**
     * 首次运行日期
     */
    public static final String USER_FIRSTDATE = "firstdate";

    /**
     * AdvReport.activityOnCreate and SDKManager skip the permission request on launches 2 to this
     * value and ask again on every launch after it.
     */
    public static final int MAX_FIRST_STAR = 50;

    /**
     * 用户绑定手机号码
     */
    public static final String USER_BINDMOBILE = "bindMobile";
    /**
     * 微信appid
     */
    public static final String USER_WXAPPID = "wxAppid";

    /**
     * 是否开启微信扫码支付
     */
    public static final String USER_WXSTATE = "wxState";

    /**
     * 安装信息
     */
    public static final String USER_INSTALL_NFO = "installInfo";

    /**
     * 消息ID
     */
    public static final String USER_MSGID = "msgId";

    /**
     * 开场图标
     */
    public static final String USER_STARTICON = "startIcon";

    /**
     * 评分等级
     */
    public static final String USER_SCORE_LEVEL = "scoreLevel";

    /**
     * 离线下载状态
     */
    public static final String USER_GAMEAPK_INFO = "gameapkinfo";

    /**
     * 任务栏数字
     */
    public static final String USER_EVENT_UNREAD = "eventunread";

    /**
     * 活动标题
     */
    public static final String USER_EVENT_INFO = "eventinfo";

    /**
     * 浮窗显示配置
     */
    public static final String USER_FLOATING = "floating";

    /**
     * 手游有礼tab
     */
    public static final String USER_MBLFFID = "mblffid";

    /**
     * 悬浮窗游戏问卷地址
     */
    public static final String USER_XYWZ_URL = "xywzurl";

    /**
     * 悬浮窗充值地址
     */
    public static final String USER_PAYURL = "payUrl";

    /**
     * A boolean key in USER_INFO_SP_NAME; initFloatMenu reads it with default false and passes it
     * on only when it first builds the dialog.
     */
    public static final String USER_ISVIP = "isVip";

    public static final String USER_KFLB_SIZE = "kflbsize";

    public static final String USER_REGIST_NEW = "registnew";

    /**
     * 是否开启今日首登 12小时倒计时
     */
    public static final String USER_SERVICE_TIME = "serviceTime";

    public static final String USER_WYYX_URL = "wyyxurl";

    /**
     * 是否开启开屏页
     */
    public static final String USER_SCREENMODE = "screenMode";

    /**
     * 是否开启第三方APPlist
     */
    public static final String USER_THIRDAPP = "thirdApp";

    public static final String USER_HEARTRATE = "HeartRate";

    /**
     * 在线客服地址
     */
    public static String ONLINE_SERVICE_URL = BASE_URL + "web_onlineservice.asp?gamecode=__GAME__&areaid=__AID__&playerid=__UID__&sessionid=__CC__&gg=__GG__";

    /**
     * 礼包中心
     */
    public static String GIFT_CENTER_URL = BASE_URL + "web_giftcenter.asp?gamecode=__GAME__&areaid=__AID__&playerid=__UID__&sessionid=__CC__&gg=__GG__";
    /**
     * 兑换码地址
     */
    public static String COUPON_CODE_URL = BASE_URL + "web_couponcode.asp?gamecode=__GAME__&areaid=__AID__&playerid=__UID__&sessionid=__CC__&gg=__GG__";

    /**
     * Not final, so any code can flip it at runtime; it starts false again in each new process
     * because nothing here persists it.
     */
    public static boolean OnlineServiceOpen = false;

    public static final String QQ_LOGIN_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Notification ids; posting with an id that is already showing replaces that notification, so
     * these two must stay different.
     */
    public static final int NOTIFICATION_UPDATEID = 1682;
    public static final int NOTIFICATION_CSMSGID = 1681;
    /**
     * Same value as the platform's NotificationManager.IMPORTANCE_DEFAULT.
     */
    public static final int IMPORTANCE_DEFAULT = 3;

    /**
     * The five download message codes (1, 3, 4, 5, 6) are all distinct, so comparing a code
     * against them matches at most one case.
     */
    public static final int NOTICE_DOWNLOAD_APK_MSG = 1;
    public static final int NOTICE_WEBVIEW_DOWNLOAD_APK_MSG = 5;  //webview跳转到下载页面
    public static final int UPDATE_DOWNLOAD_APK_MSG = 3;  //版本更新提示下载
    public static final int USERINFO_DOWNLOAD_APK_MSG = 6;  //从个人中心提示下载
    public static final int WEBVIEW_DOWNLOAD_APK_MSG = 4;  //webview点击下载游戏
    public static final String DOWNLOAD_APK_URL = "DownApkUrl";
    public static final String DOWNLOAD_APK_MSGID = "DownApkMsgId";


    public static final String LOGIN_USER = "LoginUser";
    public static final String DOWNLOAD_APK_NAME = "lffgame.apk";

    public static final String ACTION_CLOSE_ACT = "action_close_act";

    /**
     * The preference file where FloatMenuManage and AdvReport keep the VIP flag, the float menu
     * setting, the launch counter and the first-run date.
     */
    public static final String USER_INFO_SP_NAME = "user_info";
    /**
     * A separate preference file name, so keys stored there cannot collide with same-named keys in
     * USER_INFO_SP_NAME.
     */
    public static final String DEVICE_INFO_SP_NAME = "device_info";

    /**
     * 三方调用参数
     */
    public static final String DEVICE_IMEI = "imei";
    /**
     * Like DEVICE_IMEI above, these hold key names only, never the device values themselves.
     */
    public static final String DEVICE_IMSI = "imsi";
    public static final String DEVICE_MAC = "mac";
    public static final String DEVICE_NETTYPE = "netType";
    public static final String DEVICE_ANDROIDRELEASE = "androidRelease";
    public static final String DEVICE_ANDROIDVERSIONCODE = "androidVersionCode";
    public static final String DEVICE_MOBILEMODEL = "mobileModel";
    public static final String DEVICE_CHANNELID = "channelId";
    public static final String DEVICE_MOBILEBRAND = "mobileBrand";
    public static final String DEVICE_DPI = "dpi";
    public static final String DEVICE_SCREENTYPE = "screenType";
    public static final String DEVICE_HEIGHT = "height";
    public static final String DEVICE_WIDTH = "width";


    public static final String NOTIFICATION_CHANNELNAME = "sdkchannel";

    /**
     * Mutable like OnlineServiceOpen, and also false at the start of each process.
     */
    public static boolean isHaveCSMsgNotfication = false;
}
