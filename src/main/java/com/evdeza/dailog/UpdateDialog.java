/*
 * Shows an update prompt filled from an UpdateBean and passes button taps to a listener the caller
 * sets, along with the userType given at construction. The dialog never dismisses itself; the
 * listener decides what cancel and update do.
 */
package com.evdeza.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.bean.UpdateBean;

/**
 * 版本更新提示
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private int userType;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void cancel(int userType);

        void update(int userType);
    }

    public UpdateDialog(Activity act, int userType, UpdateBean updateBean) {
        super(act);
        this.userType = userType;
        // The back key and outside taps cannot close it, so only the two buttons end the prompt.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tv_update_version)).setText("发现新版本 " + updateBean.getVersion());
        ((TextView) findViewById(R.id.tv_update_content)).setText(updateBean.getContent());
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        // Until setClicklistener is called, taps on either button do nothing.
        if (clickListenerInterface == null) return;
        // Any view other than btn_update counts as cancel; only the two buttons have this
        // listener, so that means btn_cancel.
        if (v.getId() == R.id.btn_update) clickListenerInterface.update(userType);
        else clickListenerInterface.cancel(userType);
    }
}
