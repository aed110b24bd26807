/*
 * One chat message. Every field except AddTime has a setter, so a message can be built on the
 * client while its time stays null.
 */
package com.evdeza.bean;

/**
 * 客服消息：SendType 0 玩家 1 客服；MsgType 0 文字 1 图片 2 链接 3 礼包卡 4 优惠券 5 红包
 */
public class MsgBean {
    private int ID;
    private int SendType;
    /**
     * Decides how MsgText is read, using the codes listed in the class comment.
     */
    private int MsgType;
    private String MsgText;
    private String AddTime;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getSendType() { return SendType; }
    public void setSendType(int sendType) { SendType = sendType; }
    public int getMsgType() { return MsgType; }
    public void setMsgType(int msgType) { MsgType = msgType; }
    public String getMsgText() { return MsgText; }
    public void setMsgText(String msgText) { MsgText = msgText; }
    public String getAddTime() { return AddTime; }
}
