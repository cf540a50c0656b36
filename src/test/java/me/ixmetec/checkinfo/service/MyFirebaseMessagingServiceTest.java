/*
 * Feeds RemoteMessage objects to MyFirebaseMessagingService.onMessageReceived and inspects what
 * the NotificationManager shadow records. A message with a notification part should post a
 * notification with a title, a text and a big picture. Tapping it should open Dashboard with
 * title, body, image and url extras. A data-only message should post nothing.
 */
package me.ixmetec.checkinfo.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import me.ixmetec.checkinfo.Host;
import me.ixmetec.checkinfo.activity.Dashboard;

public class MyFirebaseMessagingServiceTest extends Host {

    /**
     * Shadow of the system NotificationManager, used to read every notification posted during the
     * test.
     */
    private final ShadowNotificationManager posted =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    private static void push(RemoteMessage.Notification notification) {
        // The data map always carries image and url; only the notification part varies, and null
        // gives a data-only message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                Map.of("image", "http://cdn.example.net/news.png", "url", "https://example.com/"), notification));
    }

    @Test
    public void pushPostsNotificationWithPictureOpeningDashboard() {
        push(new RemoteMessage.Notification("News", "Read this", null));
        // Posting is not finished when onMessageReceived returns, so the test waits until a
        // notification appears.
        waitFor(() -> !posted.getAllNotifications().isEmpty());
        Notification n = posted.getAllNotifications().get(0);
        assertEquals("News", String.valueOf(n.extras.get(Notification.EXTRA_TITLE)));
        assertEquals("Read this", String.valueOf(n.extras.get(Notification.EXTRA_TEXT)));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The PendingIntent's saved intent shows what a tap would start, and both the data keys
        // and the notification fields must reach it as extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
        assertEquals("News", open.getStringExtra("title"));
        assertEquals("Read this", open.getStringExtra("body"));
        assertEquals("http://cdn.example.net/news.png", open.getStringExtra("image"));
        assertEquals("https://example.com/", open.getStringExtra("url"));
    }

    @Test
    public void dataOnlyPushShowsNothing() {
        push(null);
        // Idling runs all queued main-looper work first, so the empty list means no notification
        // was posted, not that it was still pending.
        shadowOf(getMainLooper()).idle();
        assertTrue(posted.getAllNotifications().isEmpty());
    }
}
