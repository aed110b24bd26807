/*
 * Shows the payment page in a WebView. Its address is the payUrl saved under user_info, with the
 * intent's ServerId, Money, OrderId and CustomInfo and the saved SessionId added as query
 * parameters. Closing by the close icon or the back key finishes the screen and asks SDKManager to
 * check the recharge result.
 */
package com.evdeza.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdeza.init.SDKManager;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;

/**
 * 充值页面：在WebView里打开服务器的支付页，关闭后查询充值结果
 */
public class RechargeWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RechargeWebViewActivity.class.getSimpleName();

    @Override
    protected int getLandView() {
        return R.layout.act_recharge_webview;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_recharge_webview;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // appendQueryParameter负责编码，payUrl已带"?"时用"&"接上
        String url = Uri.parse(SharedPrefsUtil.getValue(this, "user_info", "payUrl", "")).buildUpon()
                .appendQueryParameter("ServerId", getIntent().getStringExtra("ServerId"))
                .appendQueryParameter("Money", String.valueOf(getIntent().getDoubleExtra("Money", 0)))
                .appendQueryParameter("OrderId", getIntent().getStringExtra("OrderId"))
                .appendQueryParameter("CustomInfo", getIntent().getStringExtra("CustomInfo"))
                .appendQueryParameter("SessionId", SharedPrefsUtil.getValue(this, "user_info", "SessionId", ""))
                .build().toString();
        // Logs the full address, including SessionId and order fields.
        LogUtilSDcard.e(TAG, "充值页面=" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onBackPressed() {
        // Overridden so the back key also triggers the recharge check, not just a plain finish.
        close();
    }

    /*关闭后查询充值结果，通知游戏*/
    private void close() {
        finish();
        // Runs right after finish, without waiting for anything from the page.
        SDKManager.getInstance().checkRecharge();
    }
}
