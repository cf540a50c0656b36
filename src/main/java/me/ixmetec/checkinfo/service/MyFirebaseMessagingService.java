/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications that open Dashboard.
 * onMessageReceived first scans the data payload for url and image values. Then, only when the
 * message carries a notification payload, it builds the Dashboard intent with title, body, image
 * and url extras. If a data image URL was given, Glide downloads the bitmap on a new thread and
 * passes it to sendNotification, or passes null if the download fails; otherwise sendNotification
 * runs at once without a picture. sendNotification creates the high-importance channel on Android
 * 8 and later before posting.
 */
package me.ixmetec.checkinfo.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.ixmetec.checkinfo.R;
import me.ixmetec.checkinfo.activity.Dashboard;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent;
        String imageUrl = null;
        String url = null;
        // Only the url and image keys are read and other keys are ignored; a key cannot repeat
        // because the data is a map.
        if (remoteMessage.getData().size() > 0) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && key.equals("url")) {
                    url = value;
                } else {
                    if (key != null && key.equals("image")) {
                        imageUrl = value;
                    }
                }
            }
        }

        // Messages with only a data payload stop here and show nothing.
        if (remoteMessage.getNotification() != null) {
            intent = new Intent(this, Dashboard.class);
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
            intent.putExtra("body", remoteMessage.getNotification().getBody());
            // The notification's own image URL takes priority for the extra, but the bitmap below
            // is fetched only from the data image value.
            if (remoteMessage.getNotification().getImageUrl() != null) {
                intent.putExtra("image", remoteMessage.getNotification().getImageUrl().toString());
            } else {
                if (imageUrl != null) {
                    intent.putExtra("image", imageUrl);
                }
            }
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (imageUrl != null) {
                // submit starts the download and returns at once; the blocking get runs on a
                // separate thread so this callback is not held up.
                FutureTarget<Bitmap> futureTarget = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .submit();
                synchronized (MyFirebaseMessagingService.this) {
                    new Thread(() -> {
                        try {
                            Bitmap bitmap = futureTarget.get();
                            sendNotification(intent, bitmap);
                        } catch (Exception ignored) {
                            // Any failure in the download, including interruption, still posts the
                            // notification, only without a picture.
                            sendNotification(intent, null);
                        } finally {
                            // Releases the request and its bitmap once the notification is built.
                            Glide.with(getApplicationContext()).clear(futureTarget);
                        }
                    }).start();
                }
            } else {
                sendNotification(intent, null);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Only defers to the base class; the new token is not stored or sent anywhere here.
        super.onNewToken(token);
    }

    private void sendNotification(Intent intent, Bitmap bitmap) {
        // The current time cast to int keeps its low 32 bits and serves as both notification ID
        // and PendingIntent request code, so notifications posted at different milliseconds
        // neither replace each other nor share an intent.
        final int notificationId = (int) System.currentTimeMillis();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Builds an android.resource URI from the package name and the raw resource ID of the
        // sound file.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.announcement_sound);
        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; the channel is created on every call, and
        // re-creating an existing channel leaves its sound, vibration and importance as first set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    "Check Info Announcement",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The pattern waits 0 ms and then vibrates for 20 ms.
            channel.setVibrationPattern(new long[]{0, 20});
            channel.setSound(defaultSoundUri, attributes);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
