/*
 * Callback for a screen that receives a loaded coupon list.
 */
package com.evdeza.view;

import com.evdeza.bean.CouponBean;

public interface CouponView extends BaseView {
    void getCouponListSuccess(CouponBean couponBean);
}
