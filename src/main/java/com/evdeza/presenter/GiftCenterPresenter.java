package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.GiftCenterView;

import io.reactivex.disposables.Disposable;

public class GiftCenterPresenter extends BasePresenter {
    private GiftCenterView mView;
    private Disposable listRequest;

    public GiftCenterPresenter(Context context, GiftCenterView view) {
        super(context, view);
        mView = view;
    }

    /** 上一页还没回来时不再请求，免得同一页请求两次、加进列表两次 */
    public void getGiftList(String json) {
        if (listRequest == null || listRequest.isDisposed()) {
            listRequest = request("getGiftList", DataManager.getInstance().getGiftList(json), mView::getGiftListSuccess);
        }
    }

    public void receiveGift(String json, int position) {
        request("receiveGift", DataManager.getInstance().receiveGift(json),
                giftCode -> mView.receiveGiftSuccess(giftCode, position));
    }
}
