/*
 * Reuses the tourist bind-phone screen for password reset. initView relabels it and sets codeType
 * to 1, so the get-code request asks for a reset code. submit sends a reset request instead of a
 * bind request, and on success the new password is saved under the returned login name.
 */
package com.evdeza.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.util.ActUtil;

/**
 * 找回密码：手机号+短信验证码重置密码，页面与游客绑定手机相同
 */
public class ForgetPwdActivity extends TouristRegisterActivity {

    @Override
    protected void initView() {
        super.initView();
        // Set after super.initView and before any click can read it.
        codeType = "1";
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        ((EditText) findViewById(R.id.et_password)).setHint("请输入新密码");
        ((TextView) findViewById(R.id.btn_submit)).setText("重置密码");
    }

    @Override
    protected void submit(String code) {
        mRegisterPresenter.resetPwd(HttpHelper.getResetPwdInfor(sessionId, phone, code, pwd));
    }

    /**
     * 重置成功：保存该账号的新密码
     */
    @Override
    public void regSuccess(UserInfor userInfor) {
        showMsg("密码重置成功");
        ActUtil.SaveLoginUser(this, userInfor.getLoginName(), pwd);
        finish();
    }
}
