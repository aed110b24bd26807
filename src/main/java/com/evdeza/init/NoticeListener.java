/*
 * A single-method callback interface that reports when the notice is closed.
 */
package com.evdeza.init;

public interface NoticeListener {
    //公告关闭
    void dismiss();
}
