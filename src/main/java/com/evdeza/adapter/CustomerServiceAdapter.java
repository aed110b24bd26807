/*
 * Renders a chat between the user and customer service as a list, choosing the row type from each
 * message's send type: 1 gives a service bubble, and 0 or any other value a user bubble. Service
 * bubbles render by message type as text, an inline image, a link icon, a gift card, a coupon or a
 * red packet. The same message type drives what a tap and a long press do. Taps can show a picture
 * in the ImageView passed in by the caller or start other screens, while long presses copy text to
 * the clipboard. The message list is read directly on every bind and count.
 */
package com.evdeza.adapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.activity.CouponActivity;
import com.evdeza.activity.GiftCenterActivity;
import com.evdeza.activity.R;
import com.evdeza.bean.MsgBean;
import com.evdeza.util.LFFCommon;
import com.evdeza.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomerServiceAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private final int TYPE_CS = 2;
    private final int TYPE_USER = 3;
    private List<MsgBean> dataList;
    /**
     * An outside view owned by the caller; tapping an image message makes it visible and loads the
     * picture into it.
     */
    private ImageView imageView;
    private Context context;

    public CustomerServiceAdapter(Context ctx, List<MsgBean> datalist, ImageView iv) {
        super();
        this.dataList = datalist;
        this.context = ctx;
        this.imageView = iv;
    }

    @Override
    public int getItemViewType(int position) {
        MsgBean infor = dataList.get(position);
        if (infor.getSendType() == 0) {
            return TYPE_USER;
        } else if (infor.getSendType() == 1) {
            return TYPE_CS;
        } else {
            return TYPE_USER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.rv_cs_item, parent, false);
            CSViewHolder holder = new CSViewHolder(view);
            return holder;
        } else if (viewType == TYPE_USER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.rv_user_item, parent, false);
            UserViewHolder holder = new UserViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.rv_user_item, parent, false);
            CSViewHolder holder = new CSViewHolder(view);
            return holder;
        }

    }

    /**
     * Tap handler keyed by message type. msg is the raw message text, used as an image URL for
     * type 1 and as a link for type 2. Types 3 to 5 ignore msg and open the gift or coupon
     * screens, and types 4 and 5 open the same screen.
     */
    private void itemOnClick(int type, String msg) {
        switch (type) {
            case 0://文字
                break;
            case 1://图片
                imageView.setVisibility(View.VISIBLE);
                // Picasso fetches asynchronously, showing the loading placeholder until the image
                // arrives, or the error image if the load fails.
                Picasso.with(context).load(msg)
                        .placeholder(R.mipmap.iv_picloading)
                        .error(R.mipmap.iv_picloading_error)
                        .into(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 2://链接
                openPhoneWebView(msg);
                break;
            case 3://礼包卡
                context.startActivity(new Intent(context, GiftCenterActivity.class));
                break;
            case 4://优惠券
                context.startActivity(new Intent(context, CouponActivity.class));
                break;
            case 5://红包
                context.startActivity(new Intent(context, CouponActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Long-press handler: plain text and unknown types copy the whole text, gift cards copy only
     * the card number, and the other types do nothing.
     */
    private void itemOnLongClick(int type, String msg) {
        switch (type) {
            case 0://文字
                if (!TextUtils.isEmpty(msg)) {
                    LFFCommon.ClipboardText(context, msg);
                    ToastUtils.showToast(context, "文字已经复制到剪贴板");
                }
                break;
            case 1://图片
                break;
            case 2://链接
                break;
            case 3://礼包卡
                if (!TextUtils.isEmpty(msg)) {
                    String value = "";
                    // A "|" after the first character splits the number from the remark. For
                    // example, "AB12|valid 7 days" copies "AB12", and the toast appends the remark
                    // after a full-width comma. A "|" at index 0 is not treated as a separator, so
                    // the whole text is copied.
                    if (msg.indexOf("|") > 0) {
                        value = "，"+msg.substring(msg.indexOf("|") + 1);
                        msg = msg.substring(0, msg.indexOf("|"));
                    }
                    LFFCommon.ClipboardText(context, msg);
                    ToastUtils.showToast(context, "礼包卡已复制"+value);
                }
                break;
            case 4://优惠券
                break;
            case 5://红包
                break;
            default:
                if (!TextUtils.isEmpty(msg)) {
                    LFFCommon.ClipboardText(context, msg);
                    ToastUtils.showToast(context, "文字已经复制到剪贴板");
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MsgBean infor = dataList.get(position);
        // Holders are recycled, so the service bubble's text, background and top drawable are
        // reset before the type-specific branch sets only what it needs.
        if (holder instanceof CSViewHolder) {
            CSViewHolder mCSViewHolder = (CSViewHolder) holder;
            mCSViewHolder.tvCsTxt.setText("");
            mCSViewHolder.tvCsTxt.setBackgroundResource(R.drawable.cs_bubble_bg);
            mCSViewHolder.tvCsTxt.setCompoundDrawablesWithIntrinsicBounds
                    (null, null, null, null);//去除上一次设置的图片
            // Each listener captures this position's message, so a recycled holder gets fresh
            // listeners on every bind.
            mCSViewHolder.tvCsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnClick(infor.getMsgType(), infor.getMsgText());
                }
            });

            mCSViewHolder.tvCsTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemOnLongClick(infor.getMsgType(), infor.getMsgText());
                    return true;
                }
            });
            switch (infor.getMsgType()) {
                case 0://文字
                    mCSViewHolder.tvCsTxt.setText(infor.getMsgText());
                    break;
                case 1://图片
                    // The URL is wrapped in an img tag so that Html.fromHtml asks htmlImageGetter
                    // for the drawable of that source.
                    String htmlData = "<img src=\"" + infor.getMsgText() + "\"/>";
                    // 创建图片解析器
                    HtmlImageGetter htmlImageGetter = new HtmlImageGetter(context,
                            mCSViewHolder.tvCsTxt);
                    final Spanned spanned;
                    // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
                    // overload that takes no mode flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml(htmlData,
                                Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null);
                    } else {
                        spanned = Html
                                .fromHtml(htmlData, htmlImageGetter, null);
                    }
                    mCSViewHolder.tvCsTxt.setText(spanned);
                    break;
                case 2://链接
                    // Link messages show only an icon above empty text; the tap handler opens the
                    // URL itself.
                    Drawable img_url = ContextCompat.getDrawable
                            (context, R.mipmap.iv_viewlink);
                    mCSViewHolder.tvCsTxt.setCompoundDrawablesWithIntrinsicBounds(null, img_url, null, null);
                    break;
                case 3://礼包卡
                    // Expects non-null text in the form card or card|remark, split the same way as
                    // in itemOnLongClick. Only the card number goes into the white HTML line,
                    // after two padding lines.
                    String giftCardAndRemark = infor.getMsgText();
                    String remark = "";
                    if (giftCardAndRemark.indexOf("|") > 0) {
                        remark = giftCardAndRemark
                                .substring(giftCardAndRemark.indexOf("|") + 1);
                        giftCardAndRemark = giftCardAndRemark
                                .substring(0, giftCardAndRemark.indexOf("|"));
                    }
                    mCSViewHolder.tvCsTxt.setText
                            (getSpanned
                                    ("　<br/>　<br/> <font color=#ffffff>" +
                                            giftCardAndRemark + "</font>"));
                    mCSViewHolder.tvCsTxt.setBackgroundResource(R.mipmap.iv_csmsg_gift);
                    // Without a remark, a default long-press hint is shown; append adds it as
                    // plain text after the spanned card number.
                    if (TextUtils.isEmpty(remark)) {
                        remark = "长摁复制礼包卡号";
                    }
                    mCSViewHolder.tvCsTxt.append("\n　\n "+remark);
                    break;
                case 4://优惠券
                    // Coupon text is amount or amount|remark. For example, "30|new users" shows 30
                    // between the currency sign and the unit in white, then the remark three lines
                    // below.
                    String couponIdAndRemark = infor.getMsgText();
                    String couponRemark = "";
                    if (couponIdAndRemark.indexOf("|") > 0) {
                        couponRemark = couponIdAndRemark
                                .substring(couponIdAndRemark.indexOf("|") + 1);
                        couponIdAndRemark = couponIdAndRemark
                                .substring(0, couponIdAndRemark.indexOf("|"));
                    }
                    mCSViewHolder.tvCsTxt.setText
                            (getSpanned
                                    ("　<br/><font color=#ffffff>￥" + couponIdAndRemark + "元</font>"));
                    mCSViewHolder.tvCsTxt.setBackgroundResource(R.mipmap.iv_csmsg_coupon);
                    if (TextUtils.isEmpty(couponRemark)) {
                        couponRemark = "　点击查看详情";
                    }
                    mCSViewHolder.tvCsTxt.append("\n　\n　\n "+couponRemark);
                    break;
                case 5://红包
                    // Red packets ignore the message text and show an icon over a fixed tap hint.
                    Drawable img_hb = ContextCompat.getDrawable
                            (context, R.mipmap.iv_csmsg_hb);
                    mCSViewHolder.tvCsTxt.setCompoundDrawablesWithIntrinsicBounds(null, img_hb, null, null);
                    mCSViewHolder.tvCsTxt.
                            setText("　点击查看详情");
                    break;
                default:
                    mCSViewHolder.tvCsTxt.setText(infor.getMsgText());
                    break;
            }
        } else if (holder instanceof UserViewHolder) {
            UserViewHolder mUserViewHolder = (UserViewHolder) holder;
            mUserViewHolder.tvUserTxt.setText(infor.getMsgText());
            // User bubbles have no tap action. A long press copies the text and consumes the event
            // only when there is text; otherwise it returns false so that other handlers can
            // react.
            mUserViewHolder.tvUserTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    String msg = infor.getMsgText();
                    if (!TextUtils.isEmpty(msg)) {
                        LFFCommon.ClipboardText(context, msg);
                        ToastUtils.showToast(context, "文字已经复制到剪贴板");
                        return true;
                    }
                    return false;
                }
            });
        }


    }

    /**
     * The same API 24 split as in the image case but without an image getter; it is used for the
     * gift card and coupon markup.
     */
    private Spanned getSpanned(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    private void openPhoneWebView(String url) {
        Uri linkUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);

        // A Service context has no task to start an activity in, so NEW_TASK is required there;
        // activity contexts launch within their own task.
        if (context instanceof Service) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    static class CSViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCsPic;
        TextView tvCsTxt;

        CSViewHolder(View view) {
            super(view);
            ivCsPic = (ImageView) view.findViewById(R.id.iv_cs_pic);
            tvCsTxt = (TextView) view.findViewById(R.id.tv_cs_txt);
        }
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserTxt;

        UserViewHolder(View view) {
            super(view);
            tvUserTxt = (TextView) view.findViewById(R.id.tv_user_txt);
        }
    }

}
