/*
 * Base for the SDK's screens. onCreate picks the landscape or portrait layout from
 * Constant.BASE_ORIENTATION_LANDSCAPE and registers a receiver that finishes the screen on
 * Constant.ACTION_CLOSE_ACT. It calls the subclass's initView last, so subclasses can look up
 * views there. It also drives a countdown on a get-code button, and onDestroy unregisters the
 * receiver and cancels that countdown.
 */
package com.evdeza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.evdeza.util.Constant;
import com.evdeza.util.ToastUtils;

/**
 * SDK页面基类：按横竖屏加载布局，收到"action_close_act"广播时关闭
 */
public abstract class BaseActivity extends Activity {

    /**
     * 0 横屏，1 竖屏
     */
    protected int screenMode = 0;
    /**
     * Holds the last countdown started, so onDestroy can cancel it.
     */
    private CountDownTimer codeTimer = null;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected abstract int getLandView();

    protected abstract int getPortView();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenMode = Constant.BASE_ORIENTATION_LANDSCAPE ? 0 : 1;
        // Must run before initView, or findViewById in the subclasses finds none of the layout's
        // views.
        setContentView(screenMode == 0 ? getLandView() : getPortView());
        IntentFilter filter = new IntentFilter(Constant.ACTION_CLOSE_ACT);
        // API 33起动态注册须声明是否导出，本应用自己发的广播仍能收到
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(closeReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(closeReceiver, filter);
        initView();
    }

    public void showMsg(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * 获取验证码按钮倒计时，时长限制在5~300秒
     */
    protected void startCodeTimer(final TextView tvGetCode, int nLimitTime) {
        tvGetCode.setBackgroundResource(R.drawable.grey_bg);
        tvGetCode.setEnabled(false);
        // Clamps the server's value: 3 becomes 5, 600 becomes 300, and 60 stays 60.
        nLimitTime = Math.min(Math.max(nLimitTime, 5), 300);
        codeTimer = new CountDownTimer(nLimitTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds instead of truncating because ticks arrive slightly under whole seconds:
                // 59980 ms shows 60S, not 59S.
                tvGetCode.setText("(" + Math.round(millisUntilFinished / 1000.0) + "S)");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText(getString(R.string.register_get_code));
                tvGetCode.setBackgroundResource(R.drawable.blue_bg);
                tvGetCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Cancelling keeps onFinish from changing the button of a screen that is already
        // destroyed.
        if (codeTimer != null) codeTimer.cancel();
    }
}
