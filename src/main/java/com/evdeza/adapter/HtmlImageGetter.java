/*
 * Supplies images for HTML text shown in a TextView. getDrawable returns a placeholder drawable at
 * once and starts one thread per image, which downloads the source and decodes it. The result is
 * posted to the main looper, which swaps the image into the same drawable and sets the TextView's
 * text again so it is laid out with the new size. That drawable object is the state shared between
 * the download thread and the main thread.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.util.LogUtilSDcard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Html.fromHtml 的图片解析器：先返回占位图，后台线程下载 <img> 的地址，下好后在主线程换上图片并
 * 重新设置 TextView 的文字让它重新排版；下载失败换成失败图。
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private static final String TAG = HtmlImageGetter.class.getSimpleName();
    private Context context;
    private TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // The returned object stays in the text, so changing its inner drawable later changes what
        // the text shows.
        final URLDrawable urlDrawable = new URLDrawable();
        urlDrawable.setDrawable(ContextCompat.getDrawable(context, R.mipmap.iv_picloading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, which ends in the error
                    // image just like an exception does.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtilSDcard.e(TAG, "图片加载失败：" + source + "，" + e.getMessage());
                }
                // Copied to a final local so the posted Runnable can capture it.
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        urlDrawable.setDrawable(result != null
                                ? new BitmapDrawable(context.getResources(), result)
                                : ContextCompat.getDrawable(context, R.mipmap.iv_picloading_error));
                        // Setting the same text again makes the TextView lay out afresh, because
                        // the drawable's bounds changed from the placeholder's size.
                        textView.setText(textView.getText());
                    }
                });
            }
        }).start();
        return urlDrawable;
    }

    /**
     * 占位用的 Drawable，画的是里面当前的图片。
     */
    static class URLDrawable extends BitmapDrawable {
        /**
         * The image actually drawn; getDrawable sets it before returning, so draw always has one.
         */
        private Drawable drawable;

        void setDrawable(Drawable d) {
            // Bounds come from the image's own size, so an image with a 200x100 intrinsic size
            // takes 200x100 in the text; the outer bounds are copied so the text reserves that
            // space.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawable = d;
            setBounds(d.getBounds());
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }
}
