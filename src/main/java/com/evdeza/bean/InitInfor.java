/*
 * Init reply grouping server settings, the user, a notice and an update. ServerInfo holds the
 * server's switches, names and addresses as read-only values, each keeping its Java default when
 * not filled.
 */
package com.evdeza.bean;

/**
 * 初始化返回
 */
public class InitInfor {
    private ServerInfo ServerInfo;
    private UserInfor UserInfo;
    private NoticeBean Notice;
    private UpdateBean Update;

    public ServerInfo getServerInfo() { return ServerInfo; }
    public UserInfor getUserInfo() { return UserInfo; }
    public NoticeBean getNotice() { return Notice; }
    public UpdateBean getUpdate() { return Update; }

    public static class ServerInfo {
        private int Debug;
        private int TTRecharge;
        private String GameCode;
        private String AppName;
        private String wxAppid;
        private String thirdApp;
        private String xywzurl;
        private String wyyxurl;
        /**
         * The recharge screen reads a payUrl value from the user_info preferences, not from this
         * object.
         */
        private String payUrl;
        private String floating;
        private boolean isVip;

        public int getDebug() { return Debug; }
        public int getTTRecharge() { return TTRecharge; }
        public String getGameCode() { return GameCode; }
        public String getAppName() { return AppName; }
        public String getWxAppid() { return wxAppid; }
        public String getThirdApp() { return thirdApp; }
        public String getXywzurl() { return xywzurl; }
        public String getWyyxurl() { return wyyxurl; }
        public String getPayUrl() { return payUrl; }
        public String getFloating() { return floating; }
        public boolean isVip() { return isVip; }
    }
}
