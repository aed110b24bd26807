package com.evdeza.view;

import com.evdeza.bean.MsgBean;

import java.util.List;

public interface CustomerServiceView extends BaseView {
    /** id：服务器保存的消息 ID；msg：这次发送的文字 */
    void sendSuccess(int id, String msg);

    /** end 为 true 时没有更多消息 */
    void getMsgListSuccess(boolean end, List<MsgBean> list);
}
