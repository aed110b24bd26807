/*
 * One payment option: a name fixed at construction and a selected flag that can be changed.
 */
package com.evdeza.bean;

/**
 * 支付方式
 */
public class RechargeInfor {
    private String recharge_name;
    private boolean select;

    public RechargeInfor(String recharge_name, boolean select) {
        this.recharge_name = recharge_name;
        this.select = select;
    }

    public String getRecharge_name() { return recharge_name; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
