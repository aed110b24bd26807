/*
 * Read-only account data returned by the server. ForgetPwdActivity reads LoginName from it after a
 * reset.
 */
package com.evdeza.bean;

/**
 * 用户信息（初始化、登录、注册返回）
 */
public class UserInfor {
    private String PlayerId;
    private String SessionId;
    private String Sign;
    private String Timestamp;
    /**
     * AutoLoginDialog shows its tourist hint for a user type of 0.
     */
    private int UserType;
    private boolean FirstRegist;
    private boolean bindMobile;
    private int realName;
    private String LoginName;
    private String Mobile;

    public String getPlayerId() { return PlayerId; }
    public String getSessionId() { return SessionId; }
    public String getSign() { return Sign; }
    public String getTimestamp() { return Timestamp; }
    public int getUserType() { return UserType; }
    public boolean isFirstRegist() { return FirstRegist; }
    public boolean isBindMobile() { return bindMobile; }
    public int getRealName() { return realName; }
    public String getLoginName() { return LoginName; }
    public String getMobile() { return Mobile; }
}
