/*
 * Shows a fixed list of payment methods, marks the one passed in by the caller and hands the
 * chosen name back. initView fills the list, reads the incoming "PayType" extra, marks the
 * matching row and then wires the adapter. The list and payType are shared by the row-click path
 * and the back path. Both paths end in setActResult, which returns result code 1001 with the
 * current payType and finishes.
 */
package com.evdeza.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.evdeza.adapter.RechargeCenterAdapter;
import com.evdeza.bean.RechargeInfor;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.widget.BounceRecyclerView;

import java.util.ArrayList;

/**
 * 充值中心
 */
@Deprecated
public class RechargeListActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = RechargeListActivity.class
            .getSimpleName();
    private BounceRecyclerView recyclerView;
    private ArrayList<RechargeInfor> dataList = new ArrayList<RechargeInfor>();
    private RechargeCenterAdapter rechargeCenterAdapter;

    private ImageView ivReturn;
    /**
     * Current choice. It keeps the first entry's name when the launching intent is null; otherwise
     * getPayType overwrites it.
     */
    private String payType = "支付宝";

    private void setViewById() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        recyclerView = (BounceRecyclerView) findViewById(R.id.recycler_view);

        ivReturn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setViewById();
        LogUtilSDcard.e(TAG, "充值中心");
        // getData must run before setSelectPayType, otherwise the loop there sees an empty list
        // and no row is marked.
        getData();
        getPayType();
        setSelectPayType();
        LogUtilSDcard.e(TAG, new Gson().toJson(dataList));
        rechargeCenterAdapter = new RechargeCenterAdapter(dataList, this, screenMode);
        rechargeCenterAdapter
                .setOnItemClickListener(new RechargeCenterAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int postion) {
                        // A tap selects, refreshes and closes at once, so the chosen name is
                        // returned without a separate confirm step.
                        setSelectStatus(postion);
                        rechargeCenterAdapter.notifyDataSetChanged();
                        setActResult();
                    }
                });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rechargeCenterAdapter);
    }

    private void getPayType() {
        Intent in = getIntent();
        if (in != null) {
            // A missing or empty extra falls back to the first entry's name, which getData adds,
            // so that row gets marked.
            payType = in.getStringExtra("PayType");
            if (TextUtils.isEmpty(payType))
                payType = "支付宝";
        }
    }

    private void setSelectPayType() {
        // Only the first row whose name equals payType is marked. An unknown name leaves every row
        // unselected, but payType keeps that name and is returned as is.
        for (int i = 0; i < dataList.size(); i++) {
            RechargeInfor rechargeInfor = dataList.get(i);
            if (rechargeInfor.getRecharge_name().equals(payType)) {
                rechargeInfor.setSelect(true);
                dataList.set(i, rechargeInfor);
                break;
            }
        }
    }

    private void setSelectStatus(int position) {
        // When position is in range, exactly one row is selected afterwards. For example, position
        // 2 clears rows 0, 1 and 3 and sets payType to the third entry's name. An out-of-range
        // position clears every row and leaves payType unchanged.
        for (int i = 0; i < dataList.size(); i++) {
            RechargeInfor rechargeInfor = dataList.get(i);
            if (i == position) {
                rechargeInfor.setSelect(true);
                payType = rechargeInfor.getRecharge_name();
            } else {
                rechargeInfor.setSelect(false);
            }
            dataList.set(i, rechargeInfor);
        }
        LogUtilSDcard.e(TAG, "position=" + position + ":"
                + new Gson().toJson(dataList));
    }

    private void getData() {
        dataList.add(new RechargeInfor("支付宝", false));
        dataList.add(new RechargeInfor("微信", false));
        dataList.add(new RechargeInfor("银行卡", false));
        dataList.add(new RechargeInfor("贝宝", false));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_return) {
            setActResult();
        }
    }

    private void setActResult() {
        Intent intent = new Intent();
        intent.putExtra("PayType", payType);
        // The caller recognises this result by code 1001 and reads the "PayType" extra; finish
        // closes the screen right after.
        setResult(1001, intent);
        finish();
    }

    @Override
    protected int getLandView() {
        return R.layout.act_recharge_list_land;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_recharge_list_port;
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
}
