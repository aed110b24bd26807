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
        request("getGiftList", DataManager.getInstance().getGiftList(json), mView::getGiftListSuccess);
    }

    public void receiveGift(String json) {
        request("receiveGift", DataManager.getInstance().receiveGift(json), mView::receiveGiftSuccess);
    }
}
