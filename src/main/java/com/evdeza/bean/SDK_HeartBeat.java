/*
 * Heartbeat request whose every field is set once in the constructor. No member reads the fields
 * back.
 */
package com.evdeza.bean;

/**
 * 心跳请求，Type：1 进入区服 2 升级 3 改昵称 4 查询充值
 */
public class SDK_HeartBeat {
    private int Type;
    private String SessionId;
    private String GameCode;
    private String AreaId;
    private String AreaName;
    private String PlayerId;
    private int Level;
    private String NickName;
    private boolean Online;
    private int NetType;

    /**
     * All ten values must be passed even for a Type that uses only some of them.
     */
    public SDK_HeartBeat(int type, String sessionId, String gameCode, String areaId, String areaName,
                         String playerId, int level, String nickName, boolean online, int netType) {
        Type = type;
        SessionId = sessionId;
        GameCode = gameCode;
        AreaId = areaId;
        AreaName = areaName;
        PlayerId = playerId;
        Level = level;
        NickName = nickName;
        Online = online;
        NetType = netType;
    }
}
