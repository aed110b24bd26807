/*
 * WeChat login request built by setters, one per field, with no getters; any field left unset
 * stays null.
 */
package com.evdeza.bean;

/**
 * 微信登录请求
 */
public class SDK_WeiXinBean {
    private String SessionId;
    /**
     * Code, State, Lang and Country match getters on WXBaseRespEntity, so they can be copied
     * across one to one.
     */
    private String Code;
    private String State;
    private String Lang;
    private String Country;

    public void setSessionId(String sessionId) { SessionId = sessionId; }
    public void setCode(String code) { Code = code; }
    public void setState(String state) { State = state; }
    public void setLang(String lang) { Lang = lang; }
    public void setCountry(String country) { Country = country; }
}
