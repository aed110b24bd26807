/*
 * Form that binds a phone number and password to the current session's account; it is also the
 * base for the password-reset screen. initView wires the phone, code and password fields and
 * creates a RegisterPresenter. onClick either requests an SMS code or validates the form and calls
 * submit. The presenter answers through getCodeSuccess, which starts the button countdown, and
 * regSuccess, which saves the account and closes the screen. Subclasses change codeType and submit
 * and reuse the rest.
 */
package com.evdeza.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.presenter.RegisterPresenter;
import com.evdeza.util.ActUtil;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.view.RegisterView;

/**
 * 游客绑定手机号；ForgetPwdActivity 用同一页面找回密码
 */
public class TouristRegisterActivity extends BaseActivity implements RegisterView, View.OnClickListener {

    private static final String TAG = TouristRegisterActivity.class.getSimpleName();

    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private TextView tvGetCode;
    /**
     * Protected fields are shared with subclasses: sessionId is loaded once in initView, phone is
     * refreshed on every click and pwd on every submit attempt.
     */
    protected RegisterPresenter mRegisterPresenter;
    protected String sessionId;
    protected String phone;
    protected String pwd;
    /** 短信验证码类型：2 绑定手机，1 找回密码 */
    protected String codeType = "2";

    @Override
    protected int getLandView() {
        return R.layout.act_tourist_register;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_tourist_register;
    }

    @Override
    protected void initView() {
        LogUtilSDcard.e(TAG, "绑定手机页面 EnterType=" + getIntent().getIntExtra("EnterType", 0));
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(this);
        mRegisterPresenter = new RegisterPresenter(this, this);
        // Read once here, so a session saved after this screen opens is not picked up.
        sessionId = SharedPrefsUtil.getValue(this, "user_info", "SessionId", "");
    }

    @Override
    public void onClick(View v) {
        // Read before the branch, even for the return button, so phone is current whenever submit
        // or regSuccess use it.
        phone = etPhone.getText().toString().trim();
        if (v.getId() == R.id.iv_return) {
            finish();
        } else if (v.getId() == R.id.tv_get_code) {
            // When checkPhone returns false, the click does nothing further.
            if (ActUtil.checkPhone(this, phone))
                mRegisterPresenter.getPhoneCode(HttpHelper.getPhoneCode(codeType, "", phone, sessionId));
        } else if (v.getId() == R.id.btn_submit && ActUtil.checkPhone(this, phone)) {
            String code = etCode.getText().toString().trim();
            pwd = etPassword.getText().toString().trim();
            // The code is checked before the password; both are trimmed, so input of only spaces
            // counts as empty.
            if (TextUtils.isEmpty(code)) {
                showMsg(getString(R.string.toast_input_code));
            } else if (TextUtils.isEmpty(pwd)) {
                showMsg(getString(R.string.toast_input_pwd));
            } else {
                submit(code);
            }
        }
    }

    /** 把手机号绑定到当前游客账号 */
    protected void submit(String code) {
        // Sends the code, session, phone, new password and the saved user name; the answer arrives
        // in regSuccess.
        mRegisterPresenter.register(HttpHelper.getRegisterInfor(code, sessionId, phone, pwd,
                SharedPrefsUtil.getValue(this, "user_info", "UserName", ""), true));
    }

    @Override
    public void getCodeSuccess(int nLimitTime) {
        startCodeTimer(tvGetCode, nLimitTime);
    }

    /**
     * 服务器返回bindMobile为true，保存后再充值不再提示绑定
     */
    @Override
    public void regSuccess(UserInfor userInfor) {
        // Saves the returned account together with the phone and password typed on this screen,
        // before the toast and finish.
        ActUtil.saveUserInfor(this, userInfor, null, phone, pwd);
        showMsg("绑定成功");
        finish();
    }
}
