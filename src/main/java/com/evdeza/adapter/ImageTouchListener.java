/*
 * Hides the touched view when the finger lifts; the activity passed to the constructor is not
 * kept.
 */
package com.evdeza.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 客服聊天里的大图：点一下（抬起时）隐藏。
 */
public class ImageTouchListener implements OnTouchListener {

    /**
     * 隐藏的是被点的图片本身，不需要 activity。
     */
    public ImageTouchListener(Activity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 按下也返回 true，才能收到抬起
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            v.setVisibility(View.GONE);
        }
        return true;
    }
}
