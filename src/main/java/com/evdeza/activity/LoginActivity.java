/*
 * Shows the account login screen, lets the user fill it from saved accounts or from the stored
 * last login, and hands checked credentials to LoginPresenter. initView binds the views through
 * setViewById and reads the session id, the third-party options and the WeChat app id from the
 * user_info preferences. It then hides any third-party buttons that are not enabled. A login tap
 * runs checkData, which fills loginName and pwd, and only then calls the presenter; loginSuccess
 * later reuses those same fields to save the account, so nothing may change them in between. Both
 * the back key and clearing the last account close the screen and hand control back to SDKManager.
 */
package com.evdeza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.bean.LoginUser;
import com.evdeza.bean.UserInfor;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.init.SDKManager;
import com.evdeza.presenter.LoginPresenter;
import com.evdeza.util.ActUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.RP;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToastUtils;
import com.evdeza.view.LoginView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener{

	private static final String TAG = "LoginActivity";

	private EditText etPassword;
	private EditText etUsername;
	private ImageView tvWeixin;
	private ImageView tvQq;
	private TextView tvUserRegister;
	private LinearLayout layoutAgreement;
	private TextView tvLoginAgreement;
	private TextView btnLoginAgreement;
	private TextView tvForgetPwd;
	private Button btnLogin;
	private ImageView ivUserSelect;
	private ListView lvUserSelect;
	private RelativeLayout llTencent;
	private LoginPresenter mLoginPresenter;

	private String sessionId;
	private String thirdApp;
	private String pwd;
	private String loginName;
	private String wxAppid;
	/**
	 * Whether the user has accepted the agreement; checkData refuses to log in while it is false.
	 * It starts true when no agreement URL is stored, because the agreement row is then hidden and
	 * cannot be toggled.
	 */
	private boolean isAgreement = false;
	/**
	 * Set once initUserList has built the adapter and its listeners, so later list toggles reuse
	 * them instead of rebuilding.
	 */
	private boolean isInitUserList = false;
	private Context rp_context = LoginActivity.this;
	/**
	 * Agreement URL from preferences. Empty means no agreement is shown, and a URL containing
	 * "yes" after its first character starts out accepted.
	 */
	private String xywz_url = null;

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are refilled each time the screen comes back to the front, so stored
		// credentials replace whatever was typed before it was left.
		LogUtilSDcard.e(0, TAG,"LoginActivity=onResume()");
		//加载完成后刷新
		RefreshText();
	}
	/**
	 * Only the down event of the back key is handled: the screen closes and SDKManager is asked to
	 * restart login, and returning true consumes the event. Other keys return false without
	 * calling the superclass.
	 */
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    //keyCode就是按下按键的键码
	    if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
	    	finish();
	    	//通知SDK重新登录
	    	SDKManager.getInstance().againLogin();
	    	
	            return true;
	       }
	    return false;
	  }


	/**
	 * Resolves every view by name through RP and routes their clicks to onClick; it must run
	 * before anything else touches these fields.
	 */
	private void setViewById() {
		llTencent = (RelativeLayout) this.findViewById(RP.id(rp_context,"ll_tencent"));
		etPassword = (EditText) this.findViewById(RP.id(rp_context,"et_password"));
		etUsername = (EditText) this.findViewById(RP.id(rp_context,"et_username"));
		tvWeixin = (ImageView) this.findViewById(RP.id(rp_context,"tv_weixin"));
		tvQq = (ImageView) this.findViewById(RP.id(rp_context,"tv_qq"));
		tvUserRegister = (TextView) this.findViewById(RP.id(rp_context,"tv_user_register"));
		layoutAgreement = (LinearLayout) this.findViewById(RP.id(rp_context,"ll_login_agreement"));
		tvLoginAgreement = (TextView) this.findViewById(RP.id(rp_context,"tv_login_agreement"));
		btnLoginAgreement = (TextView) this.findViewById(RP.id(rp_context,"btn_login_agreement"));
		tvForgetPwd = (TextView) this.findViewById(RP.id(rp_context,"tv_forget_pwd"));
		btnLogin = (Button) this.findViewById(RP.id(rp_context,"btn_login"));
		ivUserSelect = (ImageView) this.findViewById(RP.id(rp_context,"iv_user_select"));
		lvUserSelect = (ListView) this.findViewById(RP.id(rp_context,"lv_user_select"));
		
		tvQq.setOnClickListener(this);
		tvWeixin.setOnClickListener(this);
		tvUserRegister.setOnClickListener(this);
		tvLoginAgreement.setOnClickListener(this);
		btnLoginAgreement.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		ivUserSelect.setOnClickListener(this);

		xywz_url=SharedPrefsUtil.getValue(this, "user_info", "xywzurl", "");
		isAgreement=TextUtils.isEmpty(xywz_url);
		layoutAgreement.setVisibility(isAgreement?View.GONE:View.VISIBLE);
		if(!isAgreement){
			isAgreement=(xywz_url.indexOf("yes")>0)?true:false;
			changeAgreement();
		}
		RefreshText();
	}
	
	/**
	 * Fills both fields from HttpHelper.getLoginNameOrPass, taking index 0 as the name and index 1
	 * as the password, so the array needs at least two entries.
	 */
	private void RefreshText(){
		String[] nameOrPass=HttpHelper.getLoginNameOrPass(this);
		etUsername.setText(nameOrPass[0]);
		etPassword.setText(nameOrPass[1]);
	}
	/**
	 * Called once the last saved account has been deleted: it empties the fields, closes this
	 * screen and returns the SDK to its start screen.
	 */
	private void clearEditText(){
		etUsername.setText("");
		etPassword.setText("");
		//关闭登录界面
		finish();
		//返回开始界面
		SDKManager.getInstance().againInitLogin();
	}

	@Override
	protected int getLandView() {
		return RP.layout(rp_context,"act_login_land");
	}

	@Override
	protected int getPortView() {
		return RP.layout(rp_context,"act_login_port");
	}
	
	@Override
	protected void initView() {
		
		LogUtilSDcard.e(5, TAG, "显示登录页面，设置是否第三方登陆");
		setViewById();
		// The session id is sent with every login request, and the digits in thirdApp decide which
		// third-party buttons setThirdLogin keeps.
		sessionId = SharedPrefsUtil.getValue(this.getApplicationContext(), "user_info", "SessionId", "");
		thirdApp = SharedPrefsUtil.getValue(this.getApplicationContext(), "user_info", "thirdApp", "");
		wxAppid =SharedPrefsUtil.getValue(this, "user_info", "wxAppid", "");

		mLoginPresenter = new LoginPresenter(this, this);

		setThirdLogin();
	}

	/**
	 * WeChat stays visible only if thirdApp contains "1", and QQ only if it contains "2"; with
	 * neither, the whole third-party row is hidden. For example "12" keeps both buttons, "2" keeps
	 * only QQ, and an empty string hides the row.
	 */
	private void setThirdLogin() {

		if (!thirdApp.contains("1")) {
			tvWeixin.setVisibility(View.GONE);
		} else {
			LogUtilSDcard.e(5, TAG, "微信登陆API注册成功");
		}

		if (!thirdApp.contains("2")) {
			tvQq.setVisibility(View.GONE);
		}

		if (!thirdApp.contains("1") && !thirdApp.contains("2")) {
			llTencent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == RP.id(rp_context,"tv_user_register")) {
			//注册用户
			LogUtilSDcard.e(6, TAG, "注册用户");
			startActivity(new Intent(this,RegisterActivity.class));
		} else if (view.getId() == RP.id(rp_context,"tv_login_agreement")) {
			//用户协议
			LogUtilSDcard.e(6, TAG, "用户协议");
			// The size string for the agreement web view is picked by the landscape flag in
			// Constant.
			String myOrientation=Constant.BASE_ORIENTATION_LANDSCAPE?"80x90":"90x70";
			ActUtil.startWebViewActivity(this, 2, "用户协议", xywz_url,myOrientation);
		} else if (view.getId() == RP.id(rp_context,"btn_login_agreement")) {
			isAgreement=!isAgreement;
			changeAgreement();
		} else if (view.getId() == RP.id(rp_context,"tv_forget_pwd")) {
			LogUtilSDcard.e(6, TAG, "忘记密码");
			startActivity(new Intent(this,ForgetPwdActivity.class));
		} else if (view.getId() == RP.id(rp_context,"btn_login")) {

			// checkData both validates the input and stores loginName and pwd, which getLoginInfor
			// sends and loginSuccess later saves.
			if(checkData()){
				LogUtilSDcard.e(6, TAG, "输入账号密码和登陆");
				mLoginPresenter.userLogin(HttpHelper.getLoginInfor(sessionId,loginName,pwd));
			}
			
		} else if (view.getId() == RP.id(rp_context,"tv_weixin")) {
			LogUtilSDcard.e("state", "state=sendWXReqForCode()");
			sendWXReqForCode();

		} else if (view.getId() == RP.id(rp_context,"iv_user_select")) {
			showUserList();
		} else if (view.getId() == RP.id(rp_context,"tv_qq")) {

		}

	}
	/**
	 * Starts WeChat authorization: registers the stored app id, then sends a SendAuth request with
	 * the user-info scope and a state made of "LFF" followed by the current time in milliseconds.
	 */
	private void sendWXReqForCode(){
		IWXAPI api = WXAPIFactory.createWXAPI(this, wxAppid, true);
		api.registerApp(wxAppid);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "LFF" + System.currentTimeMillis();
		api.sendReq(req);
	}
	/**
	 * setCompoundDrawables draws nothing for a drawable that has no bounds, so the bounds are set
	 * to its minimum size first. The icon chosen follows isAgreement.
	 */
	private void changeAgreement(){
		Drawable drawable = getResources().getDrawable(RP.mipmap(rp_context,isAgreement?"ic_agreement_checked":"ic_agreement_checkno"));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btnLoginAgreement.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Builds the list on first use, then toggles it: a hidden list is shown with the second arrow
	 * icon, and a visible one is closed.
	 */
	private void showUserList(){
		initUserList();
		LogUtilSDcard.e(0, TAG,"显示ListView队例");
		if(lvUserSelect.getVisibility()==View.GONE){
			ivUserSelect.setImageResource(RP.mipmap(rp_context,"ic_user_select2"));
			lvUserSelect.setVisibility(View.VISIBLE);
		}else{
			closeUserList();
		}
	}
	private void closeUserList(){
		ivUserSelect.setImageResource(RP.mipmap(rp_context,"ic_user_select"));
		lvUserSelect.setVisibility(View.GONE);
	}
	/**
	 * Reference to the outer activity, used for the dialog and the removal call made inside the
	 * anonymous listeners.
	 */
	final LoginActivity context = this;
	private List<LoginUser> loginList;
	private List<String> strDatas;
	private ArrayAdapter<String> adapter;
	/**
	 * Builds the saved-account list once. Each row is the user name joined directly to its login
	 * time, in loginList order, so row positions match loginList indexes; a null list yields a
	 * single placeholder row instead.
	 */
	private void initUserList(){
		if(isInitUserList)return;
		loginList=ActUtil.getLoginListUser(this);
		strDatas=new ArrayList<>();
		if(loginList!=null){
			for(int i=0;i<loginList.size();i++){
				strDatas.add(loginList.get(i).getUserName()+loginList.get(i).getLoginTime());
			}
		}else{
			strDatas.add("没有历史账号");
		}
		adapter=new ArrayAdapter<String>(this, RP.layout(rp_context,"user_list_select"), strDatas);
		lvUserSelect.setAdapter(adapter);
		lvUserSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Guards against the placeholder row when no accounts are saved. Tapping a real
				// row copies its name and password into the fields and hides the keyboard, and the
				// list closes in either case.
				if(loginList!=null&&loginList.size()>=1){
					etUsername.setText(loginList.get(position).getUserName());
					etPassword.setText(loginList.get(position).getUserPass());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				closeUserList();
			}
		});
		
		//长按监听事件
		lvUserSelect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
				LogUtilSDcard.e("LFF", "onLongClick=" + position  + "/" + id);
				//占位提示项没有对应账号
				if(loginList==null||position>=loginList.size())return true;
				
				// Asks for confirmation before deleting; here the positive button only dismisses
				// the dialog, and the negative button performs the deletion.
				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				.setMessage("删除账号"+loginList.get(position).getUserName()+"？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is removed first so that strDatas keeps the same positions as
						// loginList. When removal is reported, the fields are refilled from the
						// stored credentials.
						strDatas.remove(position);
						
						if(ActUtil.removeLoginUser(context, loginList, position)){
							//移除成功刷新
							RefreshText();
							LogUtilSDcard.e("LFF", "onLongClick=RefreshText");
							
						}
						// When no accounts remain, a placeholder row is shown and clearEditText
						// closes the screen.
						if(loginList.size()<=0){
							strDatas.add("账号已清空");
							clearEditText();
						}
						
						adapter.notifyDataSetChanged();
					}
				})
				.show();
				return true;//true=不触发点击事件
			}
		});

		isInitUserList=true;
	}

	/**
	 * Trims both inputs and stops at the first failure, in the order name, password, agreement,
	 * showing a toast for each. loginName is stored even when a check fails, but pwd is stored
	 * only once every check passes.
	 */
	private boolean checkData(){
		loginName=etUsername.getText().toString().trim();
		if(TextUtils.isEmpty(loginName)){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_input_phone_or_name")));
			return false;
		}
		
		String inputPwd=etPassword.getText().toString().trim();
		if(TextUtils.isEmpty(inputPwd)){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_input_pwd")));
			return false;
		}
		
		if(!isAgreement){
			ToastUtils.showToast(this,getResources().getString(RP.string(rp_context,"toast_no_agreement")));
			return false;
		}
		pwd=inputPwd;
		return true;
	}


	@Override
	public void loginSuccess(UserInfor userInfor) {
		// Passes the player id, sign and timestamp back through SDKManager, saves the account with
		// the name and password from the last checkData, and broadcasts action_close_act.
		SDKManager.getInstance().LoginBackGame(userInfor.getPlayerId(),userInfor.getSign(),userInfor.getTimestamp());

		ActUtil.SaveLoginUser(this, loginName, pwd);//登陆成功，保存
		ActUtil.saveUserInfor(this, userInfor,loginName,null,pwd);
		this.sendBroadcast(new Intent ("action_close_act"));
	}


}
