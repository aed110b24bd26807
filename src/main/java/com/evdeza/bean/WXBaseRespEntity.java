/*
 * Read-only copy of a WeChat auth reply. Getters cover the error fields and the code, state, lang
 * and country that the login request needs, while transaction and openId have none.
 */
package com.evdeza.bean;

/**
 * 微信 SendAuth.Resp 经 Gson 序列化后的字段
 */
public class WXBaseRespEntity {
    private int errCode;
    private String errStr;
    private String transaction;
    private String openId;
    private String code;
    private String state;
    private String lang;
    private String country;

    public int getErrCode() { return errCode; }
    public String getErrStr() { return errStr; }
    public String getCode() { return code; }
    public String getState() { return state; }
    public String getLang() { return lang; }
    public String getCountry() { return country; }
}
