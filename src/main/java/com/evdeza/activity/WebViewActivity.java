/*
 * Shows a web page with a title and a close icon. The page area is sized from the size extra,
 * which gives width and height as percentages of the screen.
 */
package com.evdeza.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdeza.util.DeviceUtil;
import com.evdeza.util.LogUtilSDcard;

/**
 * 网页页面(用户协议等)，size为"宽%x高%"
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    @Override
    protected int getLandView() {
        return R.layout.act_webview;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_webview;
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra("url");
        // size must be present and hold two integers joined by x, such as 80x90; a missing extra
        // or a non-numeric part throws during onCreate.
        String[] size = getIntent().getStringExtra("size").split("x");
        LogUtilSDcard.e(TAG, "打开网页=" + url);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_close).setOnClickListener(this);
        // 按屏幕百分比设置网页区域大小
        View layout = findViewById(R.id.ll_webview);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Multiplies before dividing, so integer division loses little: a 1920 px wide screen at
        // 80 gives 1536.
        lp.width = DeviceUtil.getScreenWidth(this) * Integer.parseInt(size[0]) / 100;
        lp.height = DeviceUtil.getScreenHeight(this) * Integer.parseInt(size[1]) / 100;
        layout.setLayoutParams(lp);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps links that are followed loading inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
