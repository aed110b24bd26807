/*
 * Quit reply whose Obj carries one notice.
 */
package com.evdeza.bean;

/**
 * 退出游戏返回
 */
public class QuitBean extends Result<QuitBean.Obj> {
    public static class Obj {
        private NoticeBean Notice;

        public NoticeBean getNotice() { return Notice; }
    }
}
