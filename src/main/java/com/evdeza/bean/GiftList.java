/*
 * One page of gifts. Each ArrayBean describes one gift; only its Giftcode and show fields have
 * setters, so a caller can store a code received later and flip show, while the other fields stay
 * as received.
 */
package com.evdeza.bean;

import java.util.List;

/**
 * 礼包列表（分页）
 */
public class GiftList {
    private int Total;
    private int Maxpages;
    private List<ArrayBean> Array;

    public int getTotal() { return Total; }
    public int getMaxpages() { return Maxpages; }
    public List<ArrayBean> getArray() { return Array; }

    public static class ArrayBean {
        private int ID;
        private String GiftName;
        private int Count;
        /**
         * This Total belongs to one gift, apart from the page-level Total above.
         */
        private int Total;
        private String GiftDetails;
        private String UseMode;
        private String Giftcode;
        /**
         * Starts false, since nothing but setShow assigns it.
         */
        private boolean show;

        public int getID() { return ID; }
        public String getGiftName() { return GiftName; }
        public int getCount() { return Count; }
        public int getTotal() { return Total; }
        public String getGiftDetails() { return GiftDetails; }
        public String getUseMode() { return UseMode; }
        public String getGiftcode() { return Giftcode; }
        public void setGiftcode(String giftcode) { Giftcode = giftcode; }
        public boolean isShow() { return show; }
        public void setShow(boolean show) { this.show = show; }
    }
}
