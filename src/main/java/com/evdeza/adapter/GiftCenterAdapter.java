/*
 * Shows gift packs in a RecyclerView, one row per GiftList.ArrayBean, with a landscape or portrait
 * row layout chosen by the mode given to the constructor. Each bind fills the row from its bean
 * and wires the buttons to OnActionListener callbacks that carry the bound position. Whether a row
 * offers to receive a gift or shows its code depends on whether the bean's gift code is empty.
 * Whether the code panel shows also depends on the bean's isShow flag. The adapter only reads the
 * beans, so a change to them appears once the row is bound again.
 */
package com.evdeza.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.bean.GiftList;
import com.evdeza.util.ActUtil;
import com.evdeza.util.ToastUtils;

import java.util.List;

public class GiftCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = GiftCenterAdapter.class.getSimpleName();
    private Context mContext;
    private int screenMode;
    private List<GiftList.ArrayBean> dataList;

    /**
     * Fetched once in the constructor, so the context must be non-null when the adapter is built.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Optional; each handler that calls it checks for null first, so those clicks do nothing until
     * a listener is set.
     */
    private OnActionListener onActionListener;

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ProgressBar rvProgressBar;
        TextView tvGiftName;
        TextView tvGiftNum;
        TextView tvGetGift;
        TextView tvGiftCode;
        TextView tvCopy;
        TextView tvClose;
        TextView tvContent;
        TextView tvExchange;
        RelativeLayout rlGiftInfor;

        RelativeLayout rlGiftAll;


        RecyclerViewHolder(View v) {
            super(v);

            rvProgressBar = (ProgressBar) v.findViewById(R.id.rv_progressBar);
            tvGiftName = (TextView) v.findViewById(R.id.tv_gift_name);
            tvGiftNum = (TextView) v.findViewById(R.id.tv_gift_num);
            tvGetGift = (TextView) v.findViewById(R.id.tv_get_gift);
            tvGiftCode = (TextView) v.findViewById(R.id.tv_gift_code);
            tvCopy = (TextView) v.findViewById(R.id.tv_copy);
            tvClose = (TextView) v.findViewById(R.id.tv_close);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvExchange = (TextView) v.findViewById(R.id.tv_exchange);
            rlGiftInfor = (RelativeLayout) v.findViewById(R.id.rl_gift_infor);
            rlGiftAll = (RelativeLayout) v.findViewById(R.id.rl_gift_all);

        }

    }


    public GiftCenterAdapter(List<GiftList.ArrayBean> dataList, Context context, int mode) {
        this.dataList = dataList;
        this.mContext = context;
        this.screenMode = mode;

        clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Mode 0 picks the landscape layout and 1 the portrait one; any other value falls back to
     * landscape. viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 0 = landscape, 1 = portrait
        if (screenMode == 0) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gift_center_item_land, parent, false);
        } else if (screenMode == 1) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gift_center_item_port, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gift_center_item_land, parent, false);
        }


        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        final GiftList.ArrayBean infor = dataList.get(position);

        viewHolder.tvGiftName.setText(infor.getGiftName());
        // For a bean with count 3 and total 10, the label ends in 3/10.
        viewHolder.tvGiftNum.setText("剩余：" + infor.getCount() + "/" + infor.getTotal());

        // An empty or null code always hides the panel, whatever isShow says.
        if (TextUtils.isEmpty(infor.getGiftcode())) {
            ActUtil.HiddenAction(viewHolder.rlGiftInfor);
        } else {
            if (infor.isShow()) {
                ActUtil.ShowAction(viewHolder.rlGiftInfor);
            } else {
                ActUtil.HiddenAction(viewHolder.rlGiftInfor);
            }
        }

        // Both branches set the text, background and listener because a recycled holder keeps the
        // last row's values; a row with a code gets the received label, a grey background and no
        // click handling.
        if (TextUtils.isEmpty(infor.getGiftcode())) {
            viewHolder.tvGetGift.setText(mContext.getResources().getString(R.string.gift_center_receive_gift));
            viewHolder.tvGetGift.setBackground(mContext.getResources().getDrawable(R.drawable.btn_circle_selector));
            viewHolder.tvGetGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionListener != null) {
                        onActionListener.onExchange(v, position);
                    }
                }
            });
        } else {
            viewHolder.tvGetGift.setText(mContext.getResources().getString(R.string.gift_center_received));
            viewHolder.tvGetGift.setOnClickListener(null);
            viewHolder.tvGetGift.setBackground(mContext.getResources().getDrawable(R.drawable.btn_circle_grey_bg));
        }


        // Only a row with a code whose panel is not shown reports onOpen; isShow is read from the
        // bean at click time, not at bind time.
        if (TextUtils.isEmpty(infor.getGiftcode())) {
            viewHolder.rlGiftAll.setOnClickListener(null);
        } else {
            viewHolder.rlGiftAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!infor.isShow()) {
                        if (onActionListener != null) {
                            onActionListener.onOpen(v, position);
                        }
                    }

                }
            });
        }

        // Copies the text the code view holds, which is set from the bean's gift code at the end
        // of this bind.
        viewHolder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(viewHolder.tvGiftCode.getText().toString());
            }
        });

        viewHolder.tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onClose(v, position);
                }
            }
        });
        // Max is set before progress because ProgressBar clamps progress to its current max, which
        // may still be an earlier row's; with total 10 and count 3 the bar is 30% full.
        viewHolder.rvProgressBar.setMax(infor.getTotal());
        viewHolder.rvProgressBar.setProgress(infor.getCount());

        viewHolder.tvContent.setText(infor.getGiftDetails());

        viewHolder.tvExchange.setText(infor.getUseMode());

        viewHolder.tvGiftCode.setText(infor.getGiftcode());

    }

    /**
     * Replaces the clipboard's primary clip with msg as plain text labelled text, then shows a
     * success toast.
     */
    public void copy(String msg) {
        clipData = ClipData.newPlainText("text", msg);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(
                mContext,
                mContext.getResources().getString(R.string.toast_copy_success));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * onExchange comes from the receive button, onOpen from tapping a row that has a code, and
     * onClose from the close button.
     */
    public interface OnActionListener {
        void onClose(View v, int position);

        void onOpen(View v, int position);

        void onExchange(View v, int position);
    }

}
