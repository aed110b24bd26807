package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.CouponView;

import io.reactivex.disposables.Disposable;

public class CouponPresenter extends BasePresenter {
    private CouponView mView;
    private Disposable listRequest;

    public CouponPresenter(Context context, CouponView view) {
        super(context, view);
        mView = view;
    }

    /** 上一页还没回来时不再请求，免得同一页请求两次、加进列表两次 */
    public void getCouponList(String json) {
        if (listRequest == null || listRequest.isDisposed()) {
            listRequest = request("getCouponList", DataManager.getInstance().getCouponList(json), mView::getCouponListSuccess);
        }
    }
}
