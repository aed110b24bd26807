/*
 * Handles the phone-code, register and reset-password requests. Each is a separate, unthrottled
 * call whose Obj goes to a RegisterView callback.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.RegisterView;

public class RegisterPresenter extends BasePresenter {
    private RegisterView mView;

    public RegisterPresenter(Context context, RegisterView view) {
        super(context, view);
        mView = view;
    }

    public void getPhoneCode(String json) {
        request("getPhoneCode", DataManager.getInstance().getPhoneCode(json), mView::getCodeSuccess);
    }

    public void register(String json) {
        // register and resetPwd share regSuccess, so the callback alone does not tell the view
        // which request finished.
        request("register", DataManager.getInstance().register(json), mView::regSuccess);
    }

    /** 找回密码，成功同样回到 regSuccess */
    public void resetPwd(String json) {
        request("resetPwd", DataManager.getInstance().resetPwd(json), mView::regSuccess);
    }
}
