/*
 * Loads coupon pages through requestPage, so a call made while a page is still loading is ignored;
 * results go to CouponView.getCouponListSuccess.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.CouponView;

public class CouponPresenter extends BasePresenter {
    private CouponView mView;

    public CouponPresenter(Context context, CouponView view) {
        super(context, view);
        mView = view;
    }

    public void getCouponList(String json) {
        requestPage("getCouponList", DataManager.getInstance().getCouponList(json), mView::getCouponListSuccess);
    }
}
