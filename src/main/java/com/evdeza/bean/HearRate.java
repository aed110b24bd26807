/*
 * Heartbeat reply: a Result whose Obj carries a notice, a score level and a bill, each null or 0
 * when not filled.
 */
package com.evdeza.bean;

/**
 * 心跳返回：公告、评分等级、最近订单
 */
public class HearRate extends Result<HearRate.Obj> {
    public static class Obj {
        private NoticeBean Notice;
        private int ScoreLevel;
        private BillInfo BillInfo;

        public NoticeBean getNotice() { return Notice; }
        public int getScoreLevel() { return ScoreLevel; }
        public BillInfo getBillInfo() { return BillInfo; }
    }
}
