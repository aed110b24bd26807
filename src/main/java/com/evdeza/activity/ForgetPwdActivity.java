package com.evdeza.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.bean.Result;
import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.DataManager;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.util.ActUtil;
import com.evdeza.util.LogUtilSDcard;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 找回密码：手机号+短信验证码重置密码，页面与游客绑定手机相同
 */
public class ForgetPwdActivity extends TouristRegisterActivity {

    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

    @Override
    protected void initView() {
        super.initView();
        codeType = "1";
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        ((EditText) findViewById(R.id.et_password)).setHint("请输入新密码");
        ((TextView) findViewById(R.id.btn_submit)).setText("重置密码");
    }

    @Override
    protected void submit(String code) {
        String json = HttpHelper.getResetPwdInfor(sessionId, phone, code, pwd);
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
