/*
 * Order record from a heartbeat reply. There is no constructor or setter, so every field keeps its
 * Java default (null, 0 or false) unless it is filled from outside.
 */
package com.evdeza.bean;

/**
 * 订单信息（心跳 type 4 返回），Amount 为到账金额
 */
public class BillInfo {
    private String OrderId;
    private String Type;
    private String Name;
    private String Cpid;
    private int Num;
    private String Channel;
    private String Currency;
    private boolean Success;
    /**
     * An int, so the credited amount carries no fractional part.
     */
    private int Amount;

    public String getOrderId() { return OrderId; }
    public String getType() { return Type; }
    public String getName() { return Name; }
    public String getCpid() { return Cpid; }
    public int getNum() { return Num; }
    public String getChannel() { return Channel; }
    public String getCurrency() { return Currency; }
    public boolean isSuccess() { return Success; }
    public int getAmount() { return Amount; }
}
