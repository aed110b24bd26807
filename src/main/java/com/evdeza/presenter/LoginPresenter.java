/*
 * Sends one login request per call and hands the returned user object to LoginView.loginSuccess;
 * failures show a message through the base class.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.httpservice.DataManager;
import com.evdeza.view.LoginView;

public class LoginPresenter extends BasePresenter {
    private LoginView mView;

    public LoginPresenter(Context context, LoginView view) {
        super(context, view);
        mView = view;
    }

    public void userLogin(String json) {
        request("userLogin", DataManager.getInstance().userLogin(json), mView::loginSuccess);
    }
}
