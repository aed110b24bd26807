/*
 * Lists gifts the user can claim, loading them a page at a time as the list scrolls. It lets one
 * row at a time be expanded. initView asks GiftCenterPresenter for page 1. Load-more asks for the
 * current page while it does not exceed maxpage. getGiftListSuccess appends the gifts, updates
 * maxpage and advances page. The adapter reports exchange, open and close taps by position. An
 * exchange asks the presenter to claim that gift, and receiveGiftSuccess stores the returned code
 * on the row and expands it.
 */
package com.evdeza.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.evdeza.adapter.GiftCenterAdapter;
import com.evdeza.bean.GiftCode;
import com.evdeza.bean.GiftList;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.presenter.GiftCenterPresenter;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.view.GiftCenterView;
import com.evdeza.widget.irecyclerview.IRecyclerView;
import com.evdeza.widget.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class GiftCenterActivity extends BaseActivity implements View.OnClickListener, GiftCenterView {

    private static final String TAG = GiftCenterActivity.class.getSimpleName();
    private ImageView ivReturn;
    private IRecyclerView recyclerView;
    private String sessionId;
    private List<GiftList.ArrayBean> dataList = new ArrayList<>();
    private GiftCenterAdapter giftCenterAdapter;
    private GiftCenterPresenter mGiftCenterPresenter;
    /**
     * Next page to request. It advances only in getGiftListSuccess, and initView sets it back to 1
     * before the first request.
     */
    private int page = 1;
    private int maxpage = 1;
    private LinearLayoutManager llmanager;
    private ImageView ivClose;

    private void setViewById() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);

        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // The return icon is hidden, which leaves iv_close as the visible way out; onClick
        // finishes the activity for either view.
        ivReturn.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        setViewById();
        LogUtilSDcard.e(TAG,"礼包中心");
        page = 1;
        mGiftCenterPresenter = new GiftCenterPresenter(this, this);
        sessionId = SharedPrefsUtil.getValue(this, "user_info", "SessionId", "");
        recyclerView.setLoadMoreFooterView(R.layout.layout_refresh_footer);
        giftCenterAdapter = new GiftCenterAdapter(dataList, this,screenMode);
        llmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llmanager);
        recyclerView.setIAdapter(giftCenterAdapter);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When page has passed maxpage, reaching the end of the list sends no request.
                if (page <= maxpage) {
                    mGiftCenterPresenter.getGiftList(HttpHelper.getGiftList(sessionId, "" + page));
                }
            }
        });

        giftCenterAdapter.setOnActionListener(new GiftCenterAdapter.OnActionListener() {
            @Override
            public void onExchange(View v, int pos) {
                // Handed on with the request because the response carries only the code, not the
                // item, and another exchange may be tapped before it arrives.
                mGiftCenterPresenter.receiveGift(HttpHelper.getReceiveGift(sessionId,"" + dataList.get(pos).getID()), pos);
            }

            @Override
            public void onOpen(View v, int pos) {
                setOpen(pos);
                LogUtilSDcard.e(TAG, "pos="+pos + ",fistitem=" + llmanager.findFirstVisibleItemPosition());
            }

            @Override
            public void onClose(View v, int pos) {
                // Collapses only this row; the show flags of other rows are left as they are.
                dataList.get(pos).setShow(false);
                giftCenterAdapter.notifyDataSetChanged();
            }
        });

        mGiftCenterPresenter.getGiftList(HttpHelper.getGiftList(sessionId, "" + page));
    }

    /**
     * Sets the show flag on the row at pos and clears it on every other row, so at most one row is
     * expanded. For example, opening row 2 while row 0 is open collapses row 0. A pos outside the
     * list clears every row.
     */
    private void setOpen(int pos) {
        for (int i = 0; i < dataList.size(); i++) {
            GiftList.ArrayBean infor = dataList.get(i);
            if (i == pos) {
                infor.setShow(true);
            } else {
                infor.setShow(false);
            }
        }
        giftCenterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_return||id == R.id.iv_close){
            finish();
        }
    }

    @Override
    protected int getLandView() {
        return R.layout.act_gift_center_land;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_gift_center_port;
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
     * A null response is ignored. A null array shows a no-gifts message and hides the footer.
     * Otherwise the gifts are appended and maxpage is refreshed.
     */
    @Override
    public void getGiftListSuccess(GiftList giftList) {
        if (giftList != null) {
            if (giftList.getArray() != null) {
                maxpage = giftList.getMaxpages();
                if (giftList.getArray().size() > 0) {
                    dataList.addAll(giftList.getArray());
                }
                // Hides the footer once the loaded count equals the server's total, for example 15
                // gifts loaded against a total of 15.
                if (dataList.size() == giftList.getTotal()) {
                    recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
                }

                // With maxpage 3 and page 3, page moves to 4, after which onLoadMore stops
                // requesting.
                if (page <= maxpage) {
                    page += 1;
                }
                giftCenterAdapter.notifyDataSetChanged();
            } else {
                showMsg("暂时没有礼包可以领取");
                recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * position is the index that onExchange passed to receiveGift. The code is stored on that row,
     * then setOpen makes it the only expanded row.
     */
    @Override
    public void receiveGiftSuccess(GiftCode giftCode, int position) {
        dataList.get(position).setGiftcode(giftCode.getGiftcode());
        setOpen(position);
    }
}
