/*
 * Polls on a main-looper Handler. Each poll sends one getNewMsg request and schedules the next one
 * POLL_DELAY later, but only after a result or error arrives, so polls never overlap. onNewMsg
 * advances lastId from every message and saves it. onDestroy cancels both the pending callback and
 * the request in flight, and ActUtil.isLongRunService mirrors whether the service is alive.
 */
package com.evdeza.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.evdeza.activity.CustomerServiceActivity;
import com.evdeza.activity.R;
import com.evdeza.bean.MsgBean;
import com.evdeza.bean.Result;
import com.evdeza.httpservice.DataManager;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.init.FloatMenuManage;
import com.evdeza.rxbus2.Message;
import com.evdeza.rxbus2.RxBus;
import com.evdeza.util.ActUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 长连接服务：每 POLL_DELAY 毫秒向服务器取比 lastId 新的消息。客服发来的每条消息在 RxBus 上发
 * Message(Constant.ACTION_NEW_MSG, msgBean)；客服中心没打开时再给浮窗加红点、发通知栏消息。
 * lastId 存在 "user_info"/msgId。
 */
public class LongRunService extends Service {
    private static final String TAG = LongRunService.class.getSimpleName();
    /**
     * Milliseconds from the end of one request to the start of the next, so the real period is 5 s
     * plus the request time.
     */
    static final int POLL_DELAY = 5000;
    /**
     * poll() and both result callbacks run on the main thread, so lastId needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Disposable disposable;
    /**
     * The highest message ID seen so far; starting from the saved value keeps a restart from
     * fetching old messages again.
     */
    private int lastId;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; it offers no binding interface.
        return null;
    }

    // 多次 startService 只走一次 onCreate，所以轮询只有一个
    @Override
    public void onCreate() {
        super.onCreate();
        ActUtil.isLongRunService = true;
        // Defaults to 0 when nothing is saved yet.
        lastId = SharedPrefsUtil.getValue(this, Constant.USER_INFO_SP_NAME, Constant.USER_MSGID, 0);
        LogUtilSDcard.e(TAG, "长连接服务启动，lastId=" + lastId);
        // Posted rather than called directly, so the first poll runs after onCreate returns.
        handler.post(poll);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the next scheduled poll; disposing below stops the request
        // in flight from scheduling another.
        handler.removeCallbacks(poll);
        if (disposable != null) disposable.dispose();
        ActUtil.isLongRunService = false;
        LogUtilSDcard.e(TAG, "长连接服务关闭");
    }

    private void poll() {
        // The session id is read on every poll, so a change is picked up at the next request.
        String sessionId = SharedPrefsUtil.getValue(this, Constant.USER_INFO_SP_NAME, Constant.USER_SESSIONID, "");
        disposable = DataManager.getInstance().getNewMsg(HttpHelper.getNewMsgInfor(sessionId, lastId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<List<MsgBean>>>() {
                    @Override
                    public void accept(Result<List<MsgBean>> result) {
                        // A Code of 0 or below, or a null list, skips handling but still schedules
                        // the next poll.
                        if (result.getCode() > 0 && result.getObj() != null) {
                            onNewMsg(result.getObj());
                        }
                        handler.postDelayed(poll, POLL_DELAY);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtilSDcard.e(TAG, "取新消息失败：" + e.getMessage());
                        // Errors keep the loop alive with the same delay, so polling continues
                        // through network failures.
                        handler.postDelayed(poll, POLL_DELAY);
                    }
                });
    }

    /**
     * 玩家自己发的消息客服中心已经加到列表里了，只推送客服（SendType 1）发来的。
     */
    private void onNewMsg(List<MsgBean> list) {
        boolean csMsg = false;
        for (MsgBean msgBean : list) {
            // Keeps the maximum rather than the last value, so list order does not matter.
            // Example: IDs 12, 15, 14 leave lastId at 15.
            lastId = Math.max(lastId, msgBean.getID());
            // Player messages still advance lastId above, so they are not fetched again.
            if (msgBean.getSendType() == 1) {
                csMsg = true;
                RxBus.getDefault().post(new Message(Constant.ACTION_NEW_MSG, msgBean));
            }
        }
        // Saved after every handled reply, even when the list is empty.
        SharedPrefsUtil.putValue(this, Constant.USER_INFO_SP_NAME, Constant.USER_MSGID, lastId);
        // The red dot and the notification appear only when a service message arrived and the
        // customer-service screen is not open; there is one notify per batch.
        if (csMsg && !CustomerServiceActivity.open) {
            FloatMenuManage.getInstance().setMsgShow(true);
            // NEW_TASK is required because the activity starts from a service context.
            Intent intent = new Intent(this, CustomerServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.Builder builder = builder(this)
                    .setContentTitle(SharedPrefsUtil.getValue(this, Constant.USER_INFO_SP_NAME, Constant.USER_APPNAME, ""))
                    .setContentText("您有新的客服消息")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Constant.NOTIFICATION_CSMSGID, builder.build());
            // Set after posting the notification; nothing in this class clears it.
            Constant.isHaveCSMsgNotfication = true;
        }
    }

    /**
     * 通知栏消息的 Builder（Android O 起先建渠道 Constant.NOTIFICATION_CHANNELNAME），UpdateService 也用。
     */
    static NotificationCompat.Builder builder(Context context) {
        // Channels exist only from O onward; creating a channel whose ID already exists does not
        // change its importance, so calling this for each notification is harmless.
        if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_O) {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(Constant.NOTIFICATION_CHANNELNAME, Constant.NOTIFICATION_CHANNELNAME,
                            Constant.IMPORTANCE_DEFAULT));
        }
        // The same channel ID is passed below O, where NotificationCompat ignores it.
        return new NotificationCompat.Builder(context, Constant.NOTIFICATION_CHANNELNAME)
                .setSmallIcon(R.mipmap.ic_float_tip);
    }
}
