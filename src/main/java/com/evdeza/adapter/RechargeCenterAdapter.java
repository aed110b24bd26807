/*
 * Shows recharge options in a RecyclerView, inflating a landscape or portrait row according to the
 * mode given to the constructor. Each row shows its name and a check mark that is visible only
 * while the item's isSelect flag is true. A tap on a row goes straight to the OnItemClickListener
 * with the row's layout position. The adapter never changes the selection itself.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.bean.RechargeInfor;

import java.util.List;

public class RechargeCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0 = landscape, 1 = portrait
    private int screenMode = 0;
    private List<RechargeInfor> dataList;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The listener is handed in when the holder is created and kept for the holder's lifetime, so
     * a listener set later reaches only holders created afterwards.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvChargeName;
        ImageView ivRechargeCheck;
        RelativeLayout rlItem;
        private OnItemClickListener mListener;

        RecyclerViewHolder(View v, OnItemClickListener listener) {
            super(v);
            mListener = listener;
            v.setOnClickListener(this);
            tvChargeName = (TextView) v.findViewById(R.id.tv_charge_name);
            ivRechargeCheck = (ImageView) v.findViewById(R.id.iv_recharge_check);
            rlItem = (RelativeLayout) v.findViewById(R.id.rl_item);

        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the row's place in the current layout, read at click time
            // rather than at bind time.
            mListener.onItemClick(v, this.getLayoutPosition());
        }


    }

    public RechargeCenterAdapter(List<RechargeInfor> data, Context context, int mode) {
        this.dataList = data;
        this.context = context;
        screenMode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

    }

    /**
     * Mode 1 inflates the portrait layout; 0 and any other value inflate landscape.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (screenMode == 0) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.recharge_center_item_land, parent, false);
        } else if (screenMode == 1) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.recharge_center_item_port, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.recharge_center_item_land, parent, false);
        }

        RecyclerViewHolder vh = new RecyclerViewHolder(view, mOnItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        RechargeInfor item = dataList.get(position);
        // GONE rather than INVISIBLE lays the row out without the mark's space; both branches set
        // visibility because recycled holders keep their last value.
        if (item.isSelect()) {
            recyclerViewHolder.ivRechargeCheck.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.ivRechargeCheck.setVisibility(View.GONE);
        }
        recyclerViewHolder.tvChargeName.setText(item.getRecharge_name());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
