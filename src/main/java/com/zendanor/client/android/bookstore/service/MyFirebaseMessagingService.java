/*
 * Handles incoming push messages and token refreshes. Freshchat chat messages go to the Freshchat
 * SDK, which also reports the unread count kept in numMessages. Every other message becomes a
 * system notification whose tap opens StoreHome, carrying the "picture" data value; when that
 * value is a URL, the image is downloaded and shown as an expanded picture. New tokens are passed
 * to Freshchat for its push registration.
 */
package com.zendanor.client.android.bookstore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.aha.androidAhaeubooks.R;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zendanor.client.android.bookstore.activity.StoreHome;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String CHANNEL_NAME = "FCM";
    private final static String CHANNEL_DESC = "Firebase Cloud Messaging";
    public static final String FCM_PARAM = "picture";
    /**
     * Last unread count from Freshchat, shown as the badge number on notifications built
     * afterwards. It arrives through a callback, so a notification built before the callback fires
     * uses the previous value; it starts at 0.
     */
    private int numMessages = 0;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();

         Map<String, String> data=remoteMessage.getData();

        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(MyFirebaseMessagingService.this, remoteMessage);
            Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus status, int unreadCount) {
                    numMessages=unreadCount;
                }
            });
        } else {
            sendNotification(notification,data);
        }


    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Freshchat.getInstance(this).setPushRegistrationToken(s);
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String,String> data) {

        // A data-only message has no notification payload, so title and body are null and the
        // notification shows no text.
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        Bundle bundle=new Bundle ();
        bundle.putString(FCM_PARAM,data.get(FCM_PARAM));
        Intent intent = new Intent(this, StoreHome.class);
        intent.putExtras(bundle);
        // The request code comes from the clock so that the pending intents of separate
        // notifications normally differ; FLAG_UPDATE_CURRENT replaces the extras when codes
        // collide.
        PendingIntent activity = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setNumber(numMessages)
                .setContentIntent(activity)
                .setContentInfo("Notification")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.app_icon))
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.app_icon);

try
        {
        String pictureUrl = data.get(FCM_PARAM);

        // An absent or empty picture value leaves the notification without the expanded style.
        if (null == pictureUrl || "".equals(pictureUrl)) {

        } else {
        URL url = new URL(pictureUrl);
        // The download blocks the thread that delivered the message until the image is read. A
        // malformed URL or a network failure throws IOException, which is caught below, and the
        // notification is still posted without a picture.
        try (InputStream in = url.openConnection().getInputStream()) {
        Bitmap image = BitmapFactory.decodeStream(in);

        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)
        .setSummaryText(body));
        }
        }
        } catch (IOException e) {
        e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; this channel id must match the one given to the
        // builder, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    getString(R.string.notification_channel_id), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription(CHANNEL_DESC);
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(mChannel);
        }

        // Truncating the millisecond clock to int gives an id that normally differs per message,
        // so each push adds a new notification instead of replacing the last one.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }

}
