/*
 * Shows the saved account name, then after 2000 ms logs in through SDKManager.LoginBackGame with
 * the PlayerId, Sign and TimeStamp saved under user_info. The delay is posted in onStart, so it
 * starts each time the dialog is shown. Tapping the switch button cancels the pending login,
 * closes the dialog and calls the listener's login; the same call is made when no PlayerId is
 * saved and a listener is set. The listener should be set before the dialog is shown.
 */
package com.evdeza.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.init.SDKManager;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;

/**
 * 自动登录提示：约2秒内不切换账号就用初始化返回的账号登录
 */
public class AutoLoginDialog extends Dialog {

    private static final String TAG = AutoLoginDialog.class.getSimpleName();
    private Activity mAct;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Bound to the main looper, so loginRunnable runs on the UI thread where dismiss may be
     * called.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
            String playerId = SharedPrefsUtil.getValue(mAct, "user_info", "PlayerId", "");
            // 没有保存的账号时改为手动登录
            if (TextUtils.isEmpty(playerId) && clickListenerInterface != null) {
                clickListenerInterface.login();
                return;
            }
            LogUtilSDcard.e(TAG, "自动登录");
            // Reads the keys Sign and TimeStamp exactly as spelled here; they must match the keys
            // used when the account was saved.
            SDKManager.getInstance().LoginBackGame(playerId,
                    SharedPrefsUtil.getValue(mAct, "user_info", "Sign", ""),
                    SharedPrefsUtil.getValue(mAct, "user_info", "TimeStamp", ""));
        }
    };

    public interface ClickListenerInterface {
        void login();
    }

    public AutoLoginDialog(Activity act, int userType, boolean isFirstRegist) {
        super(act);
        mAct = act;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auto_login);
        String name = SharedPrefsUtil.getValue(act, "user_info", "UserName", "");
        // Falls back to PlayerId when no UserName is saved, so an account without a name still
        // shows an id.
        if (TextUtils.isEmpty(name)) name = SharedPrefsUtil.getValue(act, "user_info", "PlayerId", "");
        ((TextView) findViewById(R.id.tv_login_name)).setText(name + "，正在登录…");
        // 游客账号(或刚创建的账号)提示绑定手机
        findViewById(R.id.tv_tourist_tip).setVisibility(userType == 0 || isFirstRegist ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the callback first keeps the delayed login from running after the
                // player chose to switch.
                handler.removeCallbacks(loginRunnable);
                dismiss();
                if (clickListenerInterface != null) clickListenerInterface.login();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart posts a fresh 2000 ms login.
        handler.postDelayed(loginRunnable, 2000);
    }
}
