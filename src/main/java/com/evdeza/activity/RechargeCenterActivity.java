/*
 * Lets the user choose a payment method on a separate list screen and shows the current choice.
 * payType starts with a default name, which initView puts in the label. Tapping the pay row opens
 * RechargeListActivity for a result, passing the current choice as the PayType extra.
 * onActivityResult takes a new PayType only for request code 1000 with result code 1001.
 */
package com.evdeza.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.util.LogUtilSDcard;

/**
 * 充值中心页面
 */

@Deprecated
public class RechargeCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RechargeCenterActivity.class.getSimpleName();
    private ImageView ivReturn;
    private RelativeLayout rlPay;
    private TextView tvGameName;
    private TextView tvPayMoney;
    private TextView tvPayName;
    /**
     * Name of the current payment method, starting from a default. It is sent to and read back
     * from RechargeListActivity under the key PayType.
     */
    private String payType = "支付宝";

    private void setViewById() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        rlPay = (RelativeLayout) findViewById(R.id.rl_pay);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        tvPayName = (TextView) findViewById(R.id.tv_pay_name);

        ivReturn.setOnClickListener(this);
        rlPay.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setViewById();
        LogUtilSDcard.e(TAG,"充值中心页面");
        tvPayName.setText(payType);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_return) {
            finish();
        } else if (i == R.id.rl_pay) {
            startActForResult(payType);
        }
    }

    @Override
    protected int getLandView() {
        return R.layout.act_recharge_center_land;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_recharge_center_port;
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
     * 1000 is the request code that onActivityResult checks. The choice changes only if the reply
     * comes back with result 1001 and a PayType extra.
     */
    private void startActForResult(String payType) {
        Intent intent = new Intent();
        intent.putExtra("PayType", payType);
        intent.setClass(RechargeCenterActivity.this, RechargeListActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as the user backing out, keeps the previous
        // choice, and data is read only in the matching case.
        if (requestCode == 1000 && resultCode == 1001) {
            payType = data.getStringExtra("PayType");
            tvPayName.setText(payType);
        }
    }
}
