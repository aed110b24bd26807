/*
 * Pages gift lists through requestPage, so overlapping loads are dropped; claims gifts with plain
 * request.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.GiftCenterView;

public class GiftCenterPresenter extends BasePresenter {
    private GiftCenterView mView;

    public GiftCenterPresenter(Context context, GiftCenterView view) {
        super(context, view);
        mView = view;
    }

    public void getGiftList(String json) {
        requestPage("getGiftList", DataManager.getInstance().getGiftList(json), mView::getGiftListSuccess);
    }

    public void receiveGift(String json, int position) {
        // position passes unchanged through the async call, so the result names the row that made
        // the request.
        request("receiveGift", DataManager.getInstance().receiveGift(json),
                giftCode -> mView.receiveGiftSuccess(giftCode, position));
    }
}
