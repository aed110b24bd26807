/*
 * Owns one overlay window that holds a menu button and its item row. show() and hide() add and
 * remove the view from the WindowManager. The touch listener and stick() rewrite the shared
 * mParams and push it through update(), which does nothing while the window is detached. The
 * screen width must be set before any drag or expand, because stick() uses it to place the right
 * edge. The show flag records intent separately from added, so callers can tell whether to show
 * the window again after hide().
 */
package com.evdeza.floatmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evdeza.activity.CouponActivity;
import com.evdeza.activity.CustomerServiceActivity;
import com.evdeza.activity.GiftCenterActivity;
import com.evdeza.activity.R;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.RP;

/**
 * 悬浮窗：游戏上方的浮动按钮（WindowManager 悬浮层），点一下展开/收起一行菜单（礼包、客服、优惠券），
 * 可拖动，松手后贴到左边或右边。
 */
public class FloatMenuDialog implements View.OnClickListener {
    private static final String TAG = FloatMenuDialog.class.getSimpleName();
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mRootView;
    private ImageView ivMenu;
    /**
     * Views from float_menu: the message dot, the event mark, the collapsible item row and its
     * three entries.
     */
    private View tvMsg, tvEvent, llItems, tvGift, tvCs, tvCoupon;
    /**
     * 应当显示：show() 置 true，hide()（退到后台）不变，destory() 置 false。
     */
    public boolean show = false;
    /**
     * 窗口是否已加到 WindowManager。
     */
    private boolean added = false;
    /**
     * Used for the left/right choice on release and for the right-edge x in stick().
     */
    private int screenWidth;
    /**
     * 贴在右边时整行右对齐。
     */
    private boolean right = false;
    /**
     * Per-gesture touch state: the raw pointer position at ACTION_DOWN, the window position at
     * that moment, and whether the gesture has become a drag.
     */
    private float downX, downY;
    private int startX, startY;
    private boolean moved;

    public FloatMenuDialog(Context appContext, boolean isVip) {
        mContext = appContext;
        mWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        mRootView = LayoutInflater.from(appContext).inflate(R.layout.float_menu, null);
        ivMenu = (ImageView) mRootView.findViewById(R.id.iv_float_menu);
        tvMsg = mRootView.findViewById(R.id.tv_float_msg);
        tvEvent = mRootView.findViewById(R.id.tv_float_event);
        llItems = mRootView.findViewById(R.id.ll_float_items);
        tvGift = mRootView.findViewById(R.id.tv_float_gift);
        tvCs = mRootView.findViewById(R.id.tv_float_cs);
        tvCoupon = mRootView.findViewById(R.id.tv_float_coupon);
        ivMenu.setImageResource(RP.mipmap(appContext, isVip ? "ic_float_menu_vip" : "ic_float_menu"));
        ivMenu.setOnClickListener(this);
        tvGift.setOnClickListener(this);
        tvCs.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
        // Device touch slop in pixels; a drag starts once |dx| + |dy| exceeds it.
        final int slop = ViewConfiguration.get(appContext).getScaledTouchSlop();
        // 拖动：超过 slop 才算拖，拖过的这次不算点击
        ivMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startX = mParams.x;
                        startY = mParams.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured from the ACTION_DOWN point, not from the previous
                        // event. Example: down at (100,300), then a move to (130,310) with slop 16
                        // gives 30 + 10 = 40 > 16, so x = startX + 30.
                        int dx = (int) (e.getRawX() - downX), dy = (int) (e.getRawY() - downY);
                        // Once moved is set, every later move repositions the window, even if the
                        // finger comes back inside the slop.
                        if (moved || Math.abs(dx) + Math.abs(dy) > slop) {
                            moved = true;
                            mParams.x = startX + dx;
                            mParams.y = startY + dy;
                            update();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            // Clears the pressed state set at DOWN, because the consumed UP never
                            // reaches the view's own touch handling.
                            v.setPressed(false);
                            // The side follows the button's centre. With screenWidth 1080 and a
                            // 120 px button at x 500, 500 + 60 = 560 > 540, so it sticks right.
                            right = mParams.x + v.getWidth() / 2 > screenWidth / 2;
                            stick();
                        }
                        break;
                }
                // Returning true after a drag consumes the UP, so no click fires. Before the slop
                // is crossed it returns false, so a tap still reaches onClick.
                return moved;
            }
        });
        // The overlay window type depends on the API level; Constant supplies the value used from
        // O onward.
        int type = Build.VERSION.SDK_INT >= Constant.VERSION_CODES_O ? Constant.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // 不抢焦点，游戏照常收按键
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // LEFT|TOP gravity makes mParams.x and y absolute offsets from the top-left of the screen,
        // which the drag and stick math assume.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Must be called before stick() runs, since this is the only source for the right-edge
     * position.
     */
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    /**
     * 按钮初始放在屏幕高度的 1/4 处。
     */
    public void setScreenHeight(int height) {
        // Example: a height of 1920 places the button at y = 480.
        mParams.y = height / 4;
    }

    /**
     * floating 中有 0 显示按钮，1 礼包，2 客服，3 优惠券；没有的数字隐藏对应项。
     */
    public void hiddenMenuIcon(String floating) {
        ((View) ivMenu.getParent()).setVisibility(floating.contains("0") ? View.VISIBLE : View.GONE);
        // Matching is by substring, so digit order does not matter: "013" shows the button, gift
        // and coupon, and hides customer service.
        tvGift.setVisibility(floating.contains("1") ? View.VISIBLE : View.GONE);
        tvCs.setVisibility(floating.contains("2") ? View.VISIBLE : View.GONE);
        tvCoupon.setVisibility(floating.contains("3") ? View.VISIBLE : View.GONE);
    }

    /**
     * 没有浮窗权限时只记下 show，授权回到前台后 resume() 再显示。
     */
    public void show() {
        show = true;
        // The overlay permission is checked only from the M level that Constant gives; show stays
        // true even when this returns early.
        if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_M && !Settings.canDrawOverlays(mContext)) {
            LogUtilSDcard.e(TAG, "没有浮窗权限");
            return;
        }
        // The added flag prevents adding the same view twice, which WindowManager rejects.
        if (!added) {
            mWindowManager.addView(mRootView, mParams);
            added = true;
        }
    }

    /**
     * 退到后台时移除窗口，show 不变。
     */
    public void hide() {
        // Collapses the item row so the button comes back closed next time.
        llItems.setVisibility(View.GONE);
        // Removes the view only while it is attached, so repeated hide() calls are harmless.
        if (added) {
            mWindowManager.removeView(mRootView);
            added = false;
        }
    }

    /**
     * Unlike hide(), this also clears show, so the window is not meant to come back.
     */
    public void destory() {
        hide();
        show = false;
    }

    /**
     * 新消息红点
     */
    public void setMsgShow(boolean state) {
        tvMsg.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * 活动标记
     */
    public void changeEventInfo(boolean state) {
        tvEvent.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == ivMenu) {
            // Toggling the row changes the measured width, so stick() measures again and, on the
            // right side, shifts x to keep the whole row on screen.
            llItems.setVisibility(llItems.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            stick();
            return;
        }
        // Any click that is not the button, gift or customer service opens coupons; only four
        // views have this listener.
        Class<?> cls = v == tvGift ? GiftCenterActivity.class
                : v == tvCs ? CustomerServiceActivity.class : CouponActivity.class;
        llItems.setVisibility(View.GONE);
        stick();
        // 用的是 Application 的 Context，需要 NEW_TASK
        mContext.startActivity(new Intent(mContext, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 贴边：左边 x=0；右边让整行（含展开的菜单）右对齐，不出屏。
     */
    private void stick() {
        // measure(0, 0) uses UNSPECIFIED specs and yields the natural width of the button plus any
        // visible items. Example: screenWidth 1080 with a measured width of 400 puts x at 680.
        mRootView.measure(0, 0);
        mParams.x = right ? screenWidth - mRootView.getMeasuredWidth() : 0;
        update();
    }

    /**
     * Position changes reach the screen only while attached; otherwise mParams simply keeps them
     * for the next addView.
     */
    private void update() {
        if (added) {
            mWindowManager.updateViewLayout(mRootView, mParams);
        }
    }
}
