/*
 * Runs the registration form: the user requests a phone code, fills in name, phone, code and
 * password, accepts the agreement, and the data goes to RegisterPresenter. The presenter reports
 * back through getCodeSuccess, which locks the get-code button behind a countdown. It also calls
 * regSuccess, which stops that countdown, reports the account to SDKManager, saves it and
 * broadcasts action_close_act. checkData fills the phone, name, password and code fields that both
 * the register request and regSuccess read, so it must run before each request.
 */
package com.evdeza.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.init.SDKManager;
import com.evdeza.presenter.RegisterPresenter;
import com.evdeza.util.ActUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.RP;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToastUtils;
import com.evdeza.view.RegisterView;

public class RegisterActivity extends BaseActivity implements RegisterView, View.OnClickListener  {
	
	private static final String TAG = "RegisterActivity";

	private EditText etPhone;
	private EditText etPassword;
	private EditText etUserName;
	private ImageView ivReturn;
	private ImageView ivCodeStatus;
	private EditText etCode;
	private TextView tvGetCode;
	private Button btnRegister;
	/**
	 * Password visibility state, replaced on each toggle by the value that ActUtil.setPwdShow
	 * returns.
	 */
	private boolean show = true;
	/**
	 * Countdown that keeps the get-code button disabled; a new one is created for each code
	 * request, and it is cancelled on success or when the screen is destroyed.
	 */
	private CountDownTimer mHideTimer = null;
	private LinearLayout layoutAgreement;
	private TextView btnAgreement;
	private TextView tvAgreement;

	private RegisterPresenter mRegisterPresenter;

	private String phone;
	private String userPass;
	private String iDCode;
	private String sessionId;
	private String userName;
	private boolean isAgreement = false;

	private Context rp_context = RegisterActivity.this;
	
	@Override
	protected int getLandView() {
		return RP.layout(rp_context,"act_register_land");
	}

	@Override
	protected int getPortView() {
		return RP.layout(rp_context,"act_register_port");
	}
	
	private void setViewById(){
		ivCodeStatus=(ImageView)this.findViewById(RP.id(rp_context,"iv_code_status"));
		ivReturn=(ImageView)this.findViewById(RP.id(rp_context,"iv_return"));
		
		etUserName=(EditText)this.findViewById(RP.id(rp_context,"et_name"));
		etPassword=(EditText)this.findViewById(RP.id(rp_context,"et_password"));
		etPhone=(EditText)this.findViewById(RP.id(rp_context,"et_phone"));
		etCode=(EditText)this.findViewById(RP.id(rp_context,"et_code"));
		tvGetCode=(TextView)this.findViewById(RP.id(rp_context,"tv_get_code"));
		btnRegister=(Button)this.findViewById(RP.id(rp_context,"btn_register"));
		
		layoutAgreement=(LinearLayout)this.findViewById(RP.id(rp_context,"ll_reg_agreement"));
		btnAgreement=(TextView)this.findViewById(RP.id(rp_context,"btn_reg_agreement"));
		tvAgreement=(TextView)this.findViewById(RP.id(rp_context,"tv_reg_agreement"));
		tvGetCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		ivReturn.setOnClickListener(this);
		ivCodeStatus.setOnClickListener(this);
		btnAgreement.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		
		// Same rule as the login screen: an empty URL hides the agreement and counts it as
		// accepted, while "yes" past index 0 makes it start out accepted.
		xywz_url=SharedPrefsUtil.getValue(rp_context, "user_info", "xywzurl", "");
		isAgreement=TextUtils.isEmpty(xywz_url);
		layoutAgreement.setVisibility(isAgreement?View.GONE:View.VISIBLE);
		if(!isAgreement){
			isAgreement=(xywz_url.indexOf("yes")>0)?true:false;
			changeAgreement();
		}
	}
	
	@Override
	protected void initView() {
		LogUtilSDcard.e(7, TAG, "显示注册页面");
		setViewById();
		
		// When screenMode is 1, the four hints are set through ActUtil with size 14.
		if(screenMode==1){
			ActUtil.setHintTextSize(etUserName, getResources().getString(RP.string(rp_context,"register_name_tip")), 14);
			ActUtil.setHintTextSize(etPhone, getResources().getString(RP.string(rp_context,"register_phone_tip")), 14);
			ActUtil.setHintTextSize(etCode, getResources().getString(RP.string(rp_context,"register_code_tip")), 14);
			ActUtil.setHintTextSize(etPassword, getResources().getString(RP.string(rp_context,"register_pwd_tip")), 14);
		}
		mRegisterPresenter=new RegisterPresenter(this,this);
		// The session id is sent with both the code request and the register request.
		sessionId=SharedPrefsUtil.getValue(this.getApplicationContext(), "user_info", "SessionId", "");
	}
	
	
	
	/**
	 * The limit is clamped to 5..300 seconds, so 3 becomes 5 (5000 ms) and 600 becomes 300. Each
	 * one-second tick shows the remaining seconds rounded, so 59400 ms left shows "(59S)". On
	 * finish, the button's text, blue background and enabled state are restored.
	 */
	private void initTimer(int nLimitTime){
		if(nLimitTime<5)nLimitTime=5;
		if(nLimitTime>300)nLimitTime=300;
		int mTotolTime = nLimitTime*1000;
		mHideTimer = null;
		mHideTimer = new CountDownTimer(mTotolTime, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvGetCode.setText("("+Math.round(millisUntilFinished/1000.0)+"S)");
			}
			
			@Override
			public void onFinish() {
				mHideTimer.cancel();
				tvGetCode.setText(getResources().getString(RP.string(rp_context,"register_get_code")));
				tvGetCode.setBackgroundResource(RP.drawable(rp_context,"blue_bg"));
				tvGetCode.setEnabled(true);
			}
		};
	}

	/**
	 * Agreement URL, read in setViewById and opened by the agreement link.
	 */
	private String xywz_url=null;
	@Override
	public void onClick(View v) {
		if(v.getId()==RP.id(rp_context,"iv_return")){
			finish();
		}else if(v.getId()==RP.id(rp_context,"tv_get_code")){
			//获取手机验证码
			LogUtilSDcard.e(7, TAG, "获取手机验证码");

			// Only the phone is read and checked here, because the code is requested before the
			// full form is validated.
			phone=etPhone.getText().toString().trim();

			if(ActUtil.checkPhone(this, phone)){
				mRegisterPresenter.getPhoneCode(HttpHelper.getPhoneCode("0","",phone,sessionId));
			}
		}else if(v.getId()==RP.id(rp_context,"btn_register")){
			//注册功能
			if(checkData()){
				// checkData has just set iDCode, phone, userPass and userName from the trimmed
				// inputs.
				LogUtilSDcard.e(8, TAG, "开始注册："+iDCode+"|"+sessionId+"|"+phone+"|"+userName);
				mRegisterPresenter.register(HttpHelper.getRegisterInfor(iDCode,sessionId,phone,userPass,userName,false));
			}

		}else if(v.getId()==RP.id(rp_context,"iv_code_status")){
			//切换密码显示状态
			show=ActUtil.setPwdShow(this,etPassword,ivCodeStatus,show);
		}else if(v.getId()==RP.id(rp_context,"tv_reg_agreement")){
			String myOrientation=Constant.BASE_ORIENTATION_LANDSCAPE?"80x90":"90x70";
			ActUtil.startWebViewActivity(this, 2, "用户协议和隐私", xywz_url,myOrientation);
		}else if(v.getId()==RP.id(rp_context,"btn_reg_agreement")){
			isAgreement=!isAgreement;
			changeAgreement();
		}
	}
	
	private void changeAgreement(){
		Drawable drawable = getResources().getDrawable(RP.mipmap(rp_context,isAgreement?"ic_agreement_checked":"ic_agreement_checkno"));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btnAgreement.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Stores all four trimmed inputs before checking, then stops at the first failure in the order
	 * name, phone, code, password, agreement. Every failure except the phone check shows its toast
	 * here.
	 */
	private boolean checkData(){
		phone=etPhone.getText().toString().trim();
		userName=etUserName.getText().toString().trim();
		userPass=etPassword.getText().toString().trim();
		iDCode=etCode.getText().toString().trim();
		
		if(TextUtils.isEmpty(userName)){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_input_name")));
			return false;
		}

		if(!ActUtil.checkPhone(this,phone))return false;
		
		if(TextUtils.isEmpty(iDCode)){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_input_code")));
			return false;
		}
		
		if(TextUtils.isEmpty(userPass)){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_input_pwd")));
			return false;
		}
		
		if(!isAgreement){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_no_agreement")));
			return false;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtilSDcard.e("SDKLOG", TAG+":onDestroy()");
        // Stops the countdown so that no tick updates views after the screen is gone.
        if(mHideTimer!=null)mHideTimer.cancel();
    }

	@Override
	public void getCodeSuccess(int nLimitTime) {
		// The button stays grey and disabled until the timer's onFinish enables it again;
		// initTimer replaces any earlier timer object.
		tvGetCode.setBackgroundResource(RP.drawable(rp_context,"grey_bg"));
		tvGetCode.setEnabled(false);
		initTimer(nLimitTime);
		mHideTimer.start();
	}

	@Override
	public void regSuccess(UserInfor userInfor) {
		// Stops the countdown, then follows the login screen's success steps, and also saves the
		// phone with the user info.
		if(mHideTimer!=null)mHideTimer.cancel();


		showMsg(getResources().getString(RP.string(rp_context,"toast_register_success")));

		SDKManager.getInstance().LoginBackGame(userInfor.getPlayerId(),userInfor.getSign(),userInfor.getTimestamp());
		ActUtil.SaveLoginUser(this, userName, userPass);//登陆成功，保存
		ActUtil.saveUserInfor(this,userInfor, userName, phone,userPass);
		this.sendBroadcast(new Intent("action_close_act"));
	}
}
