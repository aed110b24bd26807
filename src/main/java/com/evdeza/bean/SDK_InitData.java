/*
 * Init request filled entirely by the constructor; InstallApp is the only field that can be read
 * back.
 */
package com.evdeza.bean;

/**
 * 初始化请求：渠道和设备信息，InstallApp "1" 表示安装后首次初始化
 */
public class SDK_InitData {
    private String AppId;
    private String ChannelId;
    private String ChannelCode;
    private String DeviceId;
    private String Oaid;
    private String Model;
    private String OsVersion;
    private String SdkVersion;
    private int NetType;
    private String Screen;
    private String PackageName;
    private String SessionId;
    private String InstallApp;

    /**
     * Parameters follow the field order; two adjacent strings passed in swapped order, such as
     * deviceId and oaid, still compile but end up in the wrong fields.
     */
    public SDK_InitData(String appId, String channelId, String channelCode, String deviceId, String oaid,
                        String model, String osVersion, String sdkVersion, int netType, String screen,
                        String packageName, String sessionId, String installApp) {
        AppId = appId;
        ChannelId = channelId;
        ChannelCode = channelCode;
        DeviceId = deviceId;
        Oaid = oaid;
        Model = model;
        OsVersion = osVersion;
        SdkVersion = sdkVersion;
        NetType = netType;
        Screen = screen;
        PackageName = packageName;
        SessionId = sessionId;
        InstallApp = installApp;
    }

    public String getInstallApp() { return InstallApp; }
}
