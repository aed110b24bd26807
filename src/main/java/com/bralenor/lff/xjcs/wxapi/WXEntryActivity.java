/*
 * Receives the WeChat SDK's reply to a login request and, when the reply succeeds, sends the
 * returned code with the stored session id to the game server to sign the player in. onCreate
 * reads the WeChat app id and session id from the "user_info" preferences, registers the app and
 * passes the launching intent to the SDK, which calls onResp. onResp converts the reply to a
 * WXBaseRespEntity; an error code of zero leads to sendWXUserInfor, and any other code shows a
 * toast and closes the screen. sendWXUserInfor shows a loading dialog and sends the request on an
 * IO thread. It handles the answer on the main thread, where a positive result code saves the
 * user, passes player id, sign and timestamp back to the game and broadcasts "action_close_act".
 */
package com.bralenor.lff.xjcs.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.evdeza.activity.R;
import com.evdeza.bean.Result;
import com.evdeza.bean.SDK_WeiXinBean;
import com.evdeza.bean.UserInfor;
import com.evdeza.bean.WXBaseRespEntity;
import com.evdeza.dailog.LoadingDialog;
import com.evdeza.httpservice.DataManager;
import com.evdeza.init.SDKManager;
import com.evdeza.util.ActUtil;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToastUtils;
import com.evdeza.util.ToutiaoSdk;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

//游戏内 微信登陆回调页面
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Log tag, set to this class's simple name.
     */
    private static String TAG=WXEntryActivity.class.getSimpleName();

    /**
     * Created and registered in onCreate; onActivityResult and onNewIntent use it, so onCreate
     * must have run first.
     */
    private IWXAPI api;
    private Context mContext;
    private String wxAppid;
    /**
     * Read once in onCreate and copied into each request that sendWXUserInfor builds.
     */
    private String sessionId;
    private Gson gson;
    /**
     * Created lazily by the first showProgress call and reused by later calls.
     */
    private LoadingDialog mLoadingDialog;

    public  void showProgress(){
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(getResources().getString(
                R.string.loading_dialog_tip));
        mLoadingDialog.show();
        // setFullScreen is called again after dismiss in hideProgress, so the window setting is
        // reapplied on both show and hide.
        ActUtil.setFullScreen(getWindow());
    }

    public  void hideProgress(){
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // The dialog is dismissed only while ActUtil.isValidContext accepts this activity;
            // otherwise it is left as is.
            if (ActUtil.isValidContext(this))
            {
                mLoadingDialog.dismiss();
                ActUtil.setFullScreen(getWindow());
            }
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        wxAppid = SharedPrefsUtil.getValue(mContext, "user_info", "wxAppid", "");
        sessionId = SharedPrefsUtil.getValue(mContext, "user_info", "SessionId", "");
        gson = new Gson();
        // The third argument, true, makes the SDK check the app signature when it handles WeChat
        // calls.
        api = WXAPIFactory.createWXAPI(mContext, wxAppid, true);
        // Registration comes before handleIntent, so the SDK knows the app id when it parses the
        // intent.
        api.registerApp(wxAppid);
        LogUtilSDcard.e(TAG, "------------------------------------");
        try {
            //把启动本页面的 intent 交给微信 SDK 处理
            boolean result=api.handleIntent(getIntent(), this);
            // False means the SDK did not handle the intent, so the screen closes instead of
            // waiting for onResp.
            if (result==false) {
                LogUtilSDcard.e(TAG,getResources().getString(R.string.toast_no_support_api));
                finish();
            }
        } catch (Exception e) {
            // An exception is only printed, and the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands a result intent back to the SDK so that any WeChat reply it carries also reaches
        // onResp.
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent. As in onCreate, only an
        // intent that is not WeChat's closes the screen; onResp closes it otherwise.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    //微信发送请求到 app 的回调
    @Override
    public void onReq(BaseReq baseReq) {
    }

    //app 发送请求到微信后，微信返回响应的回调
    @Override
    public void onResp(BaseResp baseResp) {
        // The Gson round trip copies fields of the reply's runtime subclass, such as code, state,
        // lang and country, into WXBaseRespEntity without a cast.
        String json = gson.toJson(baseResp);
        LogUtilSDcard.e(TAG, "baseResp1 received");
        final WXBaseRespEntity respEntity = gson.fromJson(json, WXBaseRespEntity.class);
        LogUtilSDcard.e(TAG, "baseResp2=" + respEntity.getErrCode());
        LogUtilSDcard.e(6,TAG, "微信登陆申请code返回=" + respEntity.getErrCode());
        // An errCode of 0 is the SDK's success value; any other value, such as a cancel or a
        // denial, closes the screen.
        if (respEntity.getErrCode()==0){
            sendWXUserInfor(respEntity);
        }else {
            ToastUtils.showToast(this,getResources().getString(R.string.toast_no_support_api));
            finish();
        }

    }



    public void sendWXUserInfor(final WXBaseRespEntity wxBean){
        showProgress();
        SDK_WeiXinBean bean=new SDK_WeiXinBean();
        bean.setSessionId(sessionId);
        bean.setCode(wxBean.getCode());
        bean.setCountry(wxBean.getCountry());
        bean.setLang(wxBean.getLang());
        bean.setState(wxBean.getState());

        String input=gson.toJson(bean);
        LogUtilSDcard.e(7, TAG, "sendWXUserInfor input sent");
        DataManager.getInstance().sendWXUserInfor(input)
                .subscribeOn(Schedulers.io())       //初始化Observable的线程在io  作为被观察者的工作在IO
                .observeOn(AndroidSchedulers.mainThread())  //将结果回调在主线程 作为观察者的工作在Android主线程
                .subscribe(new DefaultObserver<Result<UserInfor>>() {      //以订阅者开始做相应的工作-观察者
                    @Override
                    public void onNext(Result<UserInfor> result) {
                        // The dialog is hidden first in every outcome, success or failure.
                        hideProgress();
                        LogUtilSDcard.e(7, TAG, "sendWXUserInfor output code=" + result.getCode());
                        //如果验证成功  进行登录到主界面
                        int code = result.getCode();
                        // Only a positive code counts as success; zero or a negative code shows a
                        // toast and closes.
                        if (code > 0){
                            SharedPrefsUtil.putValue(mContext, "user_info", "wxState", wxBean.getState());
                            LogUtilSDcard.e(8,TAG,"微信登陆成功=" + result.getObj().getPlayerId());
                            if (result.getObj().isFirstRegist()){
                                // Called only when the server marks the account as newly
                                // registered, with a 2800 ms delay.
                                ToutiaoSdk.getInstance().registUserDelay(mContext,"w",2800L);
                            }
                            SDKManager.getInstance().LoginBackGame(result.getObj().getPlayerId(),result.getObj().getSign(),result.getObj().getTimestamp());
                            ActUtil.saveUserInfor(mContext, result.getObj(),null,null,null);
                            // Any registered receivers of action_close_act get this broadcast;
                            // this activity finishes later, in onComplete.
                            sendBroadcast(new Intent("action_close_act"));
                        }else {
                            ToastUtils.showToast(mContext,getResources().getString(R.string.toast_no_support_api));
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // Network and parse failures end here, and this path does not reach
                        // onComplete.
                        ToastUtils.showToast(mContext,getResources().getString(R.string.toast_no_support_api));
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        LogUtilSDcard.e("WeiXin","API_onComplete");
                        // Closing here covers the success branch of onNext, which does not call
                        // finish itself.
                        finish();
                    }
                });
    }





}
