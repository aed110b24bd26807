/*
 * Account record with a name, a password and a login time. It has an empty constructor for filling
 * by setters and a full one.
 */
package com.evdeza.bean;

/**
 * 本地保存的登录账号
 */
public class LoginUser {
    private String UserName;
    private String UserPass;
    /**
     * Kept as a string; nothing here parses or orders it.
     */
    private String LoginTime;

    public LoginUser() {
    }

    public LoginUser(String userName, String userPass, String loginTime) {
        UserName = userName;
        UserPass = userPass;
        LoginTime = loginTime;
    }

    public String getUserName() { return UserName; }
    public void setUserName(String userName) { UserName = userName; }
    public String getUserPass() { return UserPass; }
    public void setUserPass(String userPass) { UserPass = userPass; }
    public String getLoginTime() { return LoginTime; }
    public void setLoginTime(String loginTime) { LoginTime = loginTime; }
}
