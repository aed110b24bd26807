/*
 * One page of coupons: a total, a page count and the list of Coupon entries. No member assigns the
 * fields, so getArray returns null unless the list is filled from outside.
 */
package com.evdeza.bean;

import java.util.List;

/**
 * 优惠券列表（分页），时间格式 yyyy-MM-dd HH:mm:ss
 */
public class CouponBean {
    private int Total;
    private int Maxpages;
    private List<Coupon> Array;

    public int getTotal() { return Total; }
    public int getMaxpages() { return Maxpages; }
    public List<Coupon> getArray() { return Array; }

    public static class Coupon {
        private int ID;
        private String Title;
        private int Largess;
        private int Require;
        private int Status;
        /**
         * Begin and end times stay strings in the format given in the class comment; nothing here
         * parses them.
         */
        private String BeginTime;
        private String EndTime;

        public int getID() { return ID; }
        public String getTitle() { return Title; }
        public int getLargess() { return Largess; }
        public int getRequire() { return Require; }
        public int getStatus() { return Status; }
        public String getBeginTime() { return BeginTime; }
        public String getEndTime() { return EndTime; }
    }
}
