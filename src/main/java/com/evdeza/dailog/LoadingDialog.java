/*
 * A title-less dialog that shows the dialog_loading layout; setMessage writes into its
 * tv_loading_msg view, which exists only after the constructor sets the content.
 */
package com.evdeza.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evdeza.activity.R;

/**
 * 加载中提示框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(msg);
    }
}
