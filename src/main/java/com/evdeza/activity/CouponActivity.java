/*
 * Shows the signed-in user's coupons as a list that loads one page at a time as the user scrolls.
 * initView reads the session id from shared preferences, sets up the list and asks CouponPresenter
 * for page 1. Each later load-more event asks for the current page, as long as it does not exceed
 * maxpage. The presenter calls back getCouponListSuccess, which appends the coupons, takes maxpage
 * from the response and advances page. In screenMode 1 the list height is then set from the number
 * of coupons.
 */
package com.evdeza.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdeza.adapter.CouponAdapter;
import com.evdeza.bean.CouponBean;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.presenter.CouponPresenter;
import com.evdeza.util.DeviceUtil;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.view.CouponView;
import com.evdeza.widget.irecyclerview.IRecyclerView;
import com.evdeza.widget.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */

public class CouponActivity extends BaseActivity implements View.OnClickListener, CouponView {

    private static final String TAG = CouponActivity.class.getSimpleName();
    private ImageView ivReturn;
    private IRecyclerView recyclerView;
    private String sessionId;
    private List<CouponBean.Coupon> dataList = new ArrayList<>();
    private CouponAdapter couponAdapter;
    private CouponPresenter mCouponPresenter;
    /**
     * Next page to request, starting at 1. It only advances in getCouponListSuccess, so onLoadMore
     * sends the same page number again until a response arrives.
     */
    private int page = 1;
    /**
     * Starts at 1 so page 1 can be requested before any response arrives. Each successful response
     * replaces it with the server's page count.
     */
    private int maxpage = 1;
    private LinearLayoutManager llmanager;

    private void setViewById() {
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);

        ivReturn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setViewById();
        sessionId = SharedPrefsUtil.getValue(getApplicationContext(), "user_info", "SessionId", "");
        LogUtilSDcard.e(TAG,"我的优惠券");
        mCouponPresenter = new CouponPresenter(this, this);

        recyclerView.setLoadMoreFooterView(R.layout.layout_refresh_footer);
        couponAdapter = new CouponAdapter(dataList,this,screenMode);
        llmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llmanager);
        recyclerView.setIAdapter(couponAdapter);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once page has passed maxpage, for example page 3 with maxpage 2, reaching the
                // end of the list sends no request.
                if (page <= maxpage) {
                    mCouponPresenter.getCouponList(HttpHelper.getCouponList(sessionId, "" + page));
                }
            }
        });
        mCouponPresenter.getCouponList(HttpHelper.getCouponList(sessionId, "" + page));
    }

    /**
     * Does anything only in screenMode 1; other modes keep the layout's height. Fewer than 3
     * coupons give 180dp, 3 to 5 give 90dp each (4 coupons give 360dp) and more than 5 give 520dp.
     * The three ranges do not overlap, so exactly one height applies.
     */
    private void setRVHeight() {
        if (screenMode == 1) {
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            if (dataList.size() > 5) {
                lp.height = DeviceUtil.dp2px(this,520);
            }
            if (dataList.size() < 3) {
                lp.height = DeviceUtil.dp2px(this,180);
            }
            if (dataList.size() >= 3 && dataList.size() <= 5) {
                lp.height = DeviceUtil.dp2px(this,dataList.size() * 90);
            }
            recyclerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_return) {
            finish();
        }
    }

    @Override
    protected int getLandView() {
        return R.layout.act_coupon_land;
    }

    @Override
    protected int getPortView() {
        return R.layout.act_coupon_port;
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
     * Called by the presenter with one page of coupons. A null bean is ignored. A null array shows
     * a no-coupons message and hides the load-more footer. Otherwise the coupons are appended to
     * dataList. The footer is hidden when the loaded count equals the reported total, for example
     * two pages of 10 against a total of 20.
     */
    @Override
    public void getCouponListSuccess(CouponBean couponBean) {
        if (couponBean != null) {
            if (couponBean.getArray() != null) {
                // maxpage is updated before page advances, so the check below compares against the
                // latest page count.
                maxpage = couponBean.getMaxpages();
                if (couponBean.getArray().size() > 0) {
                    dataList.addAll(couponBean.getArray());
                }
                if (dataList.size() == couponBean.getTotal()) {
                    recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
                }

                // With maxpage 2 and page 2, this response moves page to 3, and from then on
                // onLoadMore sends no more requests.
                if (page <= maxpage) {
                    page += 1;
                }
                couponAdapter.notifyDataSetChanged();
                // Runs after the coupons are appended, because the height depends on
                // dataList.size().
                setRVHeight();
            } else {
                showMsg("您暂时没有优惠券");
                recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
            }
        }
    }
}
