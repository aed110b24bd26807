/*
 * Binds coupon records to list rows, using a layout chosen by the screenMode given at
 * construction: 1 selects the port layout, and 0 or any other value the land layout. Each bind
 * first picks a coupon or red-packet look from the require amount. It then picks a used, expired
 * or active look from the status and validity dates. Finally it fills in the title, validity text,
 * amount and usage tip. The list passed in is stored as is, so callers change it and notify the
 * adapter themselves.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.bean.CouponBean;
import com.evdeza.util.ActUtil;
import com.evdeza.util.ToastUtils;

import java.util.List;

public class CouponAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CouponBean.Coupon> dataList;
    private Context mContext;
    private int screenMode;

    /**
     * Keeps the caller's list; getItemCount and onBindViewHolder read it on every call.
     */
    public CouponAdapter(List<CouponBean.Coupon> dataList, Context context, int screenMode) {
        this.dataList = dataList;
        this.mContext = context;
        this.screenMode = screenMode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (screenMode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.coupon_item_land, parent, false);
        } else if (screenMode == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.coupon_item_port, parent, false);
        } else {
            // Unknown modes fall back to the land layout, the same as mode 0.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.coupon_item_land, parent, false);
        }

        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        CouponBean.Coupon coupon = dataList.get(position);
        // The defaults are for an item with a spending threshold; the *_check colour and icon are
        // the dimmed look used for used or expired items.
        String font = "#f17200";
        String font_check = "#999999";
        int drawable_ty = R.mipmap.ic_coupon_mony_true;
        int drawable_check = R.mipmap.ic_coupon_mony_false;
        // A require above zero means a threshold applies and the item is named as a coupon. Zero
        // or negative means a red packet, which gets its own colour and icons.
        String coupon_name = coupon.getRequire() > 0 ? "优惠券" : "红包";
        if (coupon.getRequire() <= 0) {
            font = "#ff0000";
            drawable_ty = R.mipmap.ic_coupon_hb_true;
            drawable_check = R.mipmap.ic_coupon_hb_false;
        }
        // A row tap only shows a toast naming the item kind; for example, a require of 50 names it
        // as a coupon. Nothing is redeemed here.
        viewHolder.rllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(mContext, "在充值页面即可使用"+coupon_name);
            }
        });

        // Status 1 shows the used stamp with the inactive look. Status 0 shows either the expired
        // look or the active look. Any other status sets no background, icon, colour or stamp here, so a
        // recycled holder keeps what its previous binding set.
        if (coupon.getStatus() == 1) {
            viewHolder.rllayout.setBackgroundResource(R.mipmap.ic_coupon_false_bg);
            viewHolder.ivCoupon.setImageResource(drawable_check);
            viewHolder.tvMoney.setTextColor(Color.parseColor(font_check));
            viewHolder.tvMoneyTip.setTextColor(Color.parseColor(font_check));
            viewHolder.ivCouponStatus.setVisibility(View.VISIBLE);
            viewHolder.ivCouponStatus.setImageResource(R.mipmap.ic_coupon_used);
        } else if (coupon.getStatus() == 0) {
            // A CheckTimeStatus result of 2 is the only value given the expired stamp; every other
            // result gets the active look.
            if (ActUtil.CheckTimeStatus(coupon.getBeginTime(), coupon.getEndTime())
                    == 2) {
                viewHolder.rllayout.setBackgroundResource(R.mipmap.ic_coupon_false_bg);
                viewHolder.ivCoupon.setImageResource(drawable_check);
                viewHolder.tvMoney.setTextColor(Color.parseColor(font_check));
                viewHolder.tvMoneyTip.setTextColor(Color.parseColor(font_check));
                viewHolder.ivCouponStatus.setImageResource(R.mipmap.ic_coupon_expired);
                viewHolder.ivCouponStatus.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivCouponStatus.setImageResource(R.mipmap.ic_coupon_expired);
                viewHolder.rllayout.setBackgroundResource(R.mipmap.ic_coupon_true_bg);
                viewHolder.ivCoupon.setImageResource(drawable_ty);
                viewHolder.tvMoney.setTextColor(Color.parseColor(font));
                viewHolder.tvMoneyTip.setTextColor(Color.parseColor(font));
                viewHolder.ivCouponStatus.setVisibility(View.GONE);
            }
        }
        viewHolder.tvCouponTip.setText(coupon.getTitle());
        // The validity text reads prefix, begin date, dash, end date, with date parts joined by
        // dots via getStandardTime. The port layout puts the dates on a second line after the
        // prefix.
        if (screenMode == 0) {
            viewHolder.tvCouponTime.setText
                    (new StringBuilder(mContext.getResources().getString(R.string.coupon_time))
                            .append(ActUtil.getStandardTime(coupon.getBeginTime(), "."))
                            .append("-")
                            .append(ActUtil.getStandardTime(coupon.getEndTime(), "."))
                            .toString());
        } else if (screenMode == 1) {
            viewHolder.tvCouponTime.setText
                    (new StringBuilder(mContext.getResources().getString(R.string.coupon_time)).append("\n")
                            .append(ActUtil.getStandardTime(coupon.getBeginTime(), "."))
                            .append("-")
                            .append(ActUtil.getStandardTime(coupon.getEndTime(), "."))
                            .toString());
        } else {
            viewHolder.tvCouponTime.setText
                    (new StringBuilder(mContext.getResources().getString(R.string.coupon_time))
                            .append(ActUtil.getStandardTime(coupon.getBeginTime(), "."))
                            .append("-")
                            .append(ActUtil.getStandardTime(coupon.getEndTime(), "."))
                            .toString());
        }

        // The amount is prefixed with the currency sign, so a largess of 20 gives "¥20", and
        // setTextSize applies its sizing to that string.
        ActUtil.setTextSize(viewHolder.tvMoney, new StringBuilder("\u00a5")
                .append(coupon.getLargess()).toString());
        // Red packets get a fixed tip. Coupons format require into the coupon_recharge_use string,
        // so a require of 100 fills its placeholder with 100.
        if (coupon.getRequire() <= 0) {
            viewHolder.tvMoneyTip.setText(R.string.coupon_recharge_hb);
        } else {
            viewHolder.tvMoneyTip.setText(String.format(mContext.getResources()
                    .getString(R.string.coupon_recharge_use), coupon.getRequire()));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Caches the row's child views once per inflated layout, so both the land and port layouts
     * must define every id looked up here.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvCouponTip;
        TextView tvCouponTime;
        ImageView ivCoupon;
        TextView tvMoney;
        TextView tvMoneyTip;
        ImageView ivCouponStatus;
        RelativeLayout rllayout;

        RecyclerViewHolder(View view) {
            super(view);
            ivCoupon = (ImageView) view.findViewById(R.id.iv_coupon);
            tvCouponTip = (TextView) view.findViewById(R.id.tv_coupon_tip);
            tvCouponTime = (TextView) view.findViewById(R.id.tv_coupon_time);
            tvMoney = (TextView) view.findViewById(R.id.tv_money);
            tvMoneyTip = (TextView) view.findViewById(R.id.tv_money_tip);
            ivCouponStatus = (ImageView) view.findViewById(R.id.iv_coupon_status);
            rllayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
        }
    }
}
