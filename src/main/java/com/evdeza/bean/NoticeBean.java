/*
 * Read-only notice with an id, a title, content and a url, each null or 0 unless filled from
 * outside.
 */
package com.evdeza.bean;

/**
 * 公告，Content 可以是 HTML
 */
public class NoticeBean {
    private int ID;
    private String Title;
    private String Content;
    private String Url;

    public int getID() { return ID; }
    public String getTitle() { return Title; }
    public String getContent() { return Content; }
    public String getUrl() { return Url; }
}
