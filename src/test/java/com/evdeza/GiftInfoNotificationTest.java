/*
 * Checks two small UI paths with Robolectric: the gift-info screen's copy button puts the trimmed
 * text it shows on the clipboard and shows a toast, and NotificationUtils posts a new notification
 * that replaces the one before it instead of adding a second, on a channel that really exists with
 * the expected name.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.evdeza.activity.GiftInforActivity;
import com.evdeza.activity.R;
import com.evdeza.util.NotificationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class GiftInfoNotificationTest extends SdkTestBase {
    @Test
    public void copyPutsShownTextOnClipboard() {
        GiftInforActivity act = Robolectric.buildActivity(GiftInforActivity.class).setup().get();
        ((TextView) act.findViewById(R.id.tv_gift_infor)).setText(" CODE-42 ");
        act.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("拷贝成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondNotificationReplacesFirst() {
        NotificationManager m = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(m);
        // The loop sends twice, each time with a fresh NotificationUtils. After each send exactly
        // one notification must be present and it must carry the latest title and text, so the
        // second posting takes the place of the first.
        for (String s : new String[]{"1", "2"}) {
            new NotificationUtils(app).sendNotification("t" + s, "x" + s);
            assertEquals(1, nm.size());
            Notification n = nm.getAllNotifications().get(0);
            assertEquals("t" + s, shadowOf(n).getContentTitle());
            assertEquals("x" + s, shadowOf(n).getContentText());
            // The channel is looked up on the real manager by the id the notification carries, so
            // the channel must have been created with the expected name, not just named on the
            // notification.
            assertEquals(NotificationUtils.id, n.getChannelId());
            assertEquals(NotificationUtils.name, m.getNotificationChannel(n.getChannelId()).getName());
        }
    }
}
