/*
 * Runs a customer-service chat screen. It loads message history in batches, fetches older batches
 * on pull-to-refresh, sends typed messages and adds messages pushed over RxBus. initView sets the
 * open flag, hides the floating menu's message mark, cancels any pending chat notification and
 * registers with RxBus. It then asks for the newest batch with minId 0. Each history request
 * passes minId, and getMsgListSuccess puts the returned batch in front of the current list.
 * onDestroy clears the open flag and unregisters from RxBus, undoing what initView set up.
 */
package com.evdeza.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.adapter.CustomerServiceAdapter;
import com.evdeza.adapter.ImageTouchListener;
import com.evdeza.bean.MsgBean;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.init.FloatMenuManage;
import com.evdeza.presenter.CustomerServicePresenter;
import com.evdeza.rxbus2.Message;
import com.evdeza.rxbus2.RxBus;
import com.evdeza.rxbus2.Subscribe;
import com.evdeza.rxbus2.ThreadMode;
import com.evdeza.util.ActUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToastUtils;
import com.evdeza.view.CustomerServiceView;
import com.evdeza.widget.irecyclerview.IRecyclerView;
import com.evdeza.widget.irecyclerview.IRefreshHeaderView;
import com.evdeza.widget.irecyclerview.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心
 */

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener, CustomerServiceView {

    private static final String TAG = CustomerServiceActivity.class.getSimpleName();
    private TextView tvGameZone;
    private ImageView ivClose;
    private IRecyclerView recyclerView;
    private EditText etInputMsg;
    private Button btnSendMsg;
    private ImageView ivCSChatImage;
    private CustomerServiceAdapter customerServiceAdapter;
    private String playerId;
    private CustomerServicePresenter mCustomerServicePresenter;
    private String sessionId;
    private List<MsgBean> dataList = new ArrayList<>();
    /**
     * 0 means no history has loaded yet. sendSuccess and getMsgListSuccess both treat 0 as the
     * first-load case. After each history batch it holds the id of that batch's first message once
     * sorted.
     */
    private int minId = 0;
    /**
     * Batch size for each history request: 10 when screenMode is 0, 12 when it is 1.
     */
    private int total = 10;
    /**
     * Counts pushed messages that arrived while the list was not at the bottom. The badge shows
     * this count, and it resets to 0 when the badge is tapped.
     */
    public int CSNewMsg = 0;
    private TextView tvCSNewMsg;
    /**
     * Static, so it can be read without an instance. It is true from initView until onDestroy.
     */
    public static boolean open = false;

    /**
     * Constant.ACTION_NEW_MSG carries an incoming MsgBean, which is appended at the end. If the
     * user has scrolled away from the bottom, a counter badge is shown and the list is not moved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(Message msg) {
        if (msg.getCode() == Constant.ACTION_NEW_MSG) {
            MsgBean msgBean = (MsgBean) msg.getObject();
            dataList.add(msgBean);
            customerServiceAdapter.notifyDataSetChanged();
            if (!ActUtil.isSlideToBottom(recyclerView)) {
                CSNewMsg++;
                // The badge text is the count followed by the string resource, so 3 unseen
                // messages show 3 and then that text.
                tvCSNewMsg.setText(CSNewMsg + getResources().getString(R.string.customer_service_cs_new_msg));
                tvCSNewMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setViewById() {
        tvCSNewMsg = (TextView)findViewById(R.id.tv_cs_new_msg);
        tvCSNewMsg.setOnClickListener(this);
        ivClose = (ImageView)findViewById(R.id.iv_close);
        tvGameZone = (TextView)findViewById(R.id.tv_game_zone);
        recyclerView = (IRecyclerView) findViewById(R.id.iRecyclerView);
        etInputMsg = (EditText)findViewById(R.id.et_input_msg);
        btnSendMsg = (Button)findViewById(R.id.btn_send_msg);
        ivCSChatImage = (ImageView)findViewById(R.id.iv_cschat_image);
        ivCSChatImage.setOnTouchListener(new ImageTouchListener(this));

        ivClose.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        open = true;
        FloatMenuManage.getInstance().setMsgShow(false);
        // The notification is cancelled by its fixed id and the flag is cleared, so later opens
        // skip this step until the flag is set again.
        if (Constant.isHaveCSMsgNotfication){
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(Constant.NOTIFICATION_CSMSGID);
            Constant.isHaveCSMsgNotfication =false;
        }
        LogUtilSDcard.e(TAG,"客服中心");
        // Checking first means a second initView on the same instance does not register it twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        setViewById();

        // Any screenMode other than 0 or 1 keeps the default of 10.
        if (screenMode == 0) {
            total = 10;
        } else if (screenMode == 1) {
            total = 12;
        }
        playerId = SharedPrefsUtil.getValue(this, "user_info", "PlayerId", "");
        String AreaName = SharedPrefsUtil.getValue(this, "user_info", "AreaName", "");
        sessionId = SharedPrefsUtil.getValue(this, "user_info", "SessionId", "");
        String AppName = SharedPrefsUtil.getValue(this, "user_info", "AppName", "");
        // With no area name the header shows only the app name. Otherwise the area follows in
        // full-width parentheses.
        if (TextUtils.isEmpty(AreaName)){
            tvGameZone.setText(getResources().getString(R.string.customer_service_current_game) + AppName);
        } else {
            tvGameZone.setText(getResources().getString(R.string.customer_service_current_game) + AppName + "（" + AreaName +"）");
        }

        mCustomerServicePresenter = new CustomerServicePresenter(this, this);

        recyclerView.setRefreshHeaderView(new IRefreshHeaderView(this));
        customerServiceAdapter = new CustomerServiceAdapter(this,dataList, ivCSChatImage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(customerServiceAdapter);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        // Each pull sends the current minId, which getMsgListSuccess moved to the first id of the
        // last batch. The request is therefore for the batch before the messages already shown.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCustomerServicePresenter.getMsgList(HttpHelper.getGetMsgInfor(sessionId, "" + minId, "" + total));
            }
        });
        mCustomerServicePresenter.getMsgList(HttpHelper.getGetMsgInfor(sessionId, "" + minId, "" + total));//minId=0时，得到最新的total条数据
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_close){
            finish();
        }else if(id == R.id.btn_send_msg){
            // Handed on with the request, so sendSuccess shows the text that this send carried
            // even when another send has started since.
            String msg = etInputMsg.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etInputMsg.getWindowToken(), 0);
                // The area id is read from preferences each time a message is sent, not once in
                // initView.
                String AreaId = SharedPrefsUtil.getValue(CustomerServiceActivity.this, "user_info", "AreaId", "");
                mCustomerServicePresenter.sendMsg(HttpHelper.getSendMsgInfor(sessionId, playerId, msg, 0, AreaId, 0), msg);
            }
        } else if (id == R.id.tv_cs_new_msg) {
            tvCSNewMsg.setVisibility(View.GONE);
            // Scrolls to the end and then resets the counter, so the next pushed message counts
            // from 1 again.
            recyclerView.scrollToPosition(customerServiceAdapter.getItemCount()+1);
            CSNewMsg = 0;
        }
    }

    @Override
    protected int getLandView() {
        return R.layout.act_customer_service;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_customer_service;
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
        open = false;
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by the presenter after a send succeeds, with the new message's id and the text that
     * was sent. The id becomes minId only if no history has loaded yet, so a later refresh
     * requests messages before this one. The message is added to the list here as a sendType 0,
     * msgType 0 text rather than fetched again. The input is then cleared and the list scrolls to
     * the end.
     */
    @Override
    public void sendSuccess(int id, String msg) {
        if (minId == 0) {
            minId = id;
        }
        MsgBean msgBean = new MsgBean();
        msgBean.setSendType(0);
        msgBean.setMsgType(0);
        msgBean.setMsgText(msg);
        dataList.add(msgBean);
        customerServiceAdapter.notifyDataSetChanged();
        etInputMsg.setText("");
        recyclerView.scrollToPosition(customerServiceAdapter.getItemCount()+1);
    }

    /**
     * When end is true the server has no more history, so only a toast is shown. Otherwise the
     * batch is sorted by getID and inserted before the existing messages, and minId takes the
     * first message's id for the next refresh. Only the first batch, while minId is still 0,
     * scrolls to the end; older batches leave the scroll position alone. setRefreshing(false) runs
     * in both branches to stop the refresh header.
     */
    @Override
    public void getMsgListSuccess(boolean end, List<MsgBean> list) {
        if (!end) {
            ActUtil.SortByMethod(list, "getID", false);
            dataList.addAll(0, list);
            customerServiceAdapter.notifyDataSetChanged();
            if (minId == 0) {
                recyclerView.scrollToPosition(customerServiceAdapter.getItemCount()+1);
            }
            minId = list.get(0).getID();
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.toast_no_more_data));
        }
        recyclerView.setRefreshing(false);
    }
}
