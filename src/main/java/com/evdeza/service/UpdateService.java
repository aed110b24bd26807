/*
 * Downloads a file from the "url" extra on a worker thread and shows its progress in one
 * notification. When the download succeeds, it opens the system package installer from the main
 * thread, and in every case it then stops the service. onStartCommand starts at most one download
 * per service instance, using the downloading flag. download() writes the file, updates the
 * notification id shared through Constant, and posts the final install and stopSelf steps back to
 * the main looper.
 */
package com.evdeza.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：extras "type"(int)、"url"。后台线程把 url 下载到 getExternalFilesDir(null)（没有时用
 * 缓存目录）/Constant.DOWNLOAD_APK_NAME，通知栏 Constant.NOTIFICATION_UPDATEID 显示进度，下完打开安装界面，
 * 然后停止自己。下载中再次启动不会重复下载。
 */
public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Set on the main thread in onStartCommand and never cleared, so it guards this instance until
     * stopSelf ends it; a later start after that gets a fresh instance.
     */
    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService, as
        // ActUtil.startUpdateService does.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY below means the system does not restart the service with a null intent
        // after a kill, so the intent here comes from a startService call.
        final String url = intent.getStringExtra("url");
        LogUtilSDcard.e(TAG, "type=" + intent.getIntExtra("type", 0) + "，url=" + url);
        // A second start while a download runs only logs its url; the first url is the one
        // downloaded.
        if (!downloading) {
            downloading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void download(String url) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // setOnlyAlertOnce keeps the many progress updates that reuse this builder from sounding
        // or vibrating again.
        NotificationCompat.Builder builder = LongRunService.builder(this)
                .setContentTitle("正在下载更新包")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        nm.notify(Constant.NOTIFICATION_UPDATEID, builder.build());
        // getExternalFilesDir returns null when external storage is unavailable, so the file falls
        // back to the internal cache folder.
        File dir = getExternalFilesDir(null);
        File file = new File(dir != null ? dir : getCacheDir(), Constant.DOWNLOAD_APK_NAME);
        Intent install = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The content length is -1 when the server does not send one; the total > 0 test below
            // then skips the progress updates and the bar stays at 0.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len, done = 0, percent = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // 进度变了才更新通知
                if (total > 0 && done * 100L / total != percent) {
                    percent = (int) (done * 100L / total);
                    nm.notify(Constant.NOTIFICATION_UPDATEID,
                            builder.setProgress(100, percent, false).setContentText(percent + "%").build());
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            // ActUtil.setCompatibleSDKFileUri 已放开 file:// 的检查
            install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Tapping the finished notification opens the installer too. FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier pending intent with request code 0.
            builder.setContentTitle("下载完成，点击安装").setContentText(null)
                    .setContentIntent(PendingIntent.getActivity(this, 0, install,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            // Any failure lands here, including a null or malformed url and network or write
            // errors, and install stays null.
            LogUtilSDcard.e(TAG, "下载失败：" + e.getMessage());
            builder.setContentTitle("下载失败").setContentText(null);
        }
        // In both outcomes the notification stops being ongoing, drops the progress bar with
        // setProgress(0, 0) and goes away when tapped.
        nm.notify(Constant.NOTIFICATION_UPDATEID,
                builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false).build());
        final Intent installIntent = install;
        // startActivity and stopSelf run on the main thread in this order, so the installer is
        // launched before the service stops.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installIntent != null) {
                    startActivity(installIntent);
                }
                stopSelf();
            }
        });
    }
}
