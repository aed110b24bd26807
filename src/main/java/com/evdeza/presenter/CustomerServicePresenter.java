/*
 * Loads and sends customer-service messages with plain request, so repeated calls are not
 * deduplicated.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.CustomerServiceView;

public class CustomerServicePresenter extends BasePresenter {
    private CustomerServiceView mView;

    public CustomerServicePresenter(Context context, CustomerServiceView view) {
        super(context, view);
        mView = view;
    }

    public void getMsgList(String json) {
        // The first argument tells the view whether the list is empty; a null Obj counts as empty.
        request("getMsgList", DataManager.getInstance().getMsgList(json),
                list -> mView.getMsgListSuccess(list == null || list.isEmpty(), list));
    }

    public void sendMsg(String json, String msg) {
        // The sent text is passed back together with the new message ID that the server returns.
        request("sendMsg", DataManager.getInstance().sendMsg(json), id -> mView.sendSuccess(id, msg));
    }
}
