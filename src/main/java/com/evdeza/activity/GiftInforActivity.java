/*
 * Shows gift text and copies it to the clipboard when asked. initView finds the views and gets the
 * system clipboard service. Tapping the copy label calls copy, and the return icon finishes the
 * activity.
 */
package com.evdeza.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.ToastUtils;

/**
 * 兑换礼包
 */

@Deprecated
public class GiftInforActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GiftInforActivity.class.getSimpleName();
    private ImageView ivReturn;
    private TextView tvCopy;
    private TextView tvGiftInfor;
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    private void setViewById() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        tvCopy = (TextView) findViewById(R.id.tv_copy);
        tvGiftInfor = (TextView) findViewById(R.id.tv_gift_infor);

        ivReturn.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setViewById();
        // Fetched once here; copy uses this field, so it works only after initView has run.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        LogUtilSDcard.e(TAG,"礼包兑换页面");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_return){
            finish();
        }else if(id == R.id.tv_copy){
            copy();
        }
    }

    @Override
    protected int getLandView() {
        return R.layout.act_gift_infor_land;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_gift_infor_port;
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
    }

    /**
     * 复制文本到剪切板
     */
    public void copy() {
        // The shown text is trimmed and set as a plain-text clip labelled "text". A success toast
        // follows every setPrimaryClip call.
        String infor = tvGiftInfor.getText().toString().trim();
        clipData = ClipData.newPlainText("text", infor);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(this,"拷贝成功");
    }
}
