/*
 * Root callback interface that the other view interfaces here extend.
 */
package com.evdeza.view;

public interface BaseView {
    /** 失败或网络错误时的提示 */
    void showMsg(String msg);
}
