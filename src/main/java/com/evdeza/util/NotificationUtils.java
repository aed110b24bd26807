/*
 * Posts a simple notification with a title, text and a fixed small icon. On Android 8.0 (API 26)
 * and later it goes through a notification channel, and before that through the support
 * NotificationCompat builder. sendNotification picks the path from the running SDK level and
 * creates the channel first on the newer path. Every notification uses id 1, so each new one
 * replaces any previous one still shown.
 */
package com.evdeza.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.evdeza.activity.R;

@Deprecated
public class NotificationUtils extends ContextWrapper {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Cached system service; getManager fills it on first use.
     */
    private NotificationManager manager;
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    public NotificationUtils(Context context) {
        super(context);
     }

    /**
     * Creating a channel whose id already exists does not add a second one, so sendNotification
     * can call this on every send.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        getManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content) {
        // Builds against the channel id, so the channel should exist before the result is posted;
        // sendNotification creates it first.
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_float_tip);
        return notificationBuilder;
    }

    /**
     * Builder for SDK levels below O, where channels do not apply, so no channel id is passed.
     */
    public NotificationCompat.Builder getNotification_25(String title, String content) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_float_tip);
        return notificationBuilder;
    }

    public void sendNotification(String title, String content) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();//创建Notification Channel
            Notification notification = getChannelNotification(title, content).build();
            getManager().notify(1, notification);
        } else {
            Notification notification = getNotification_25(title, content).build();
            getManager().notify(1, notification);
        }
    }

}
