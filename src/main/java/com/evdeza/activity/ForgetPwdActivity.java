package com.evdeza.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.bean.Result;
import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.DataManager;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.presenter.RegisterPresenter;
import com.evdeza.util.ActUtil;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.view.RegisterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 找回密码：手机号+短信验证码重置密码
 */
public class ForgetPwdActivity extends BaseActivity implements RegisterView, View.OnClickListener {

    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private TextView tvGetCode;
    private RegisterPresenter mRegisterPresenter;
    private String sessionId;
    private String newPwd;

    @Override
    protected int getLandView() {
        return R.layout.act_forget_pwd;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_forget_pwd;
    }

    @Override
    protected void initView() {
        LogUtilSDcard.e(TAG, "找回密码页面");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(this);
        mRegisterPresenter = new RegisterPresenter(this, this);
        sessionId = SharedPrefsUtil.getValue(this, "user_info", "SessionId", "");
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString().trim();
        if (v.getId() == R.id.iv_return) {
            finish();
        } else if (v.getId() == R.id.tv_get_code) {
            if (ActUtil.checkPhone(this, phone))
                mRegisterPresenter.getPhoneCode(HttpHelper.getPhoneCode("1", "", phone, sessionId));
        } else if (v.getId() == R.id.btn_submit && ActUtil.checkPhone(this, phone)) {
            String code = etCode.getText().toString().trim();
            newPwd = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMsg(getString(R.string.toast_input_code));
            } else if (TextUtils.isEmpty(newPwd)) {
                showMsg(getString(R.string.toast_input_pwd));
            } else {
                resetPwd(HttpHelper.getResetPwdInfor(sessionId, phone, code, newPwd));
            }
        }
    }

    private void resetPwd(String json) {
        LogUtilSDcard.e(TAG, "resetPwd input data=" + json);
        DataManager.getInstance().resetPwd(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Result<UserInfor>>() {
                    @Override
                    public void onNext(Result<UserInfor> result) {
                        if (result.getCode() > 0) regSuccess(result.getObj());
                        else showMsg(result.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMsg("服务器连接失败...请检查网络或重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getCodeSuccess(int nLimitTime) {
        startCodeTimer(tvGetCode, nLimitTime);
    }

    /**
     * 重置成功：保存该账号的新密码
     */
    @Override
    public void regSuccess(UserInfor userInfor) {
        showMsg("密码重置成功");
        ActUtil.SaveLoginUser(this, userInfor.getLoginName(), newPwd);
        finish();
    }
}
