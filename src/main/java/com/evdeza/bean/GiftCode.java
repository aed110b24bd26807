/*
 * Holds one redeem code string, which nothing here sets.
 */
package com.evdeza.bean;

/**
 * 领取礼包返回的兑换码
 */
public class GiftCode {
    private String Giftcode;

    public String getGiftcode() { return Giftcode; }
}
