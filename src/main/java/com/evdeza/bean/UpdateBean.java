/*
 * Read-only update info: a download url, a version, notes and the background flag.
 */
package com.evdeza.bean;

/**
 * 版本更新，Backstage 为 true 时后台下载
 */
public class UpdateBean {
    private String Url;
    private boolean Backstage;
    private String Version;
    private String Content;

    public String getUrl() { return Url; }
    public boolean isBackstage() { return Backstage; }
    public String getVersion() { return Version; }
    public String getContent() { return Content; }
}
