/*
 * Feeds Firebase Cloud Messaging payloads to the app's messaging service under Robolectric and
 * checks the result. A notification message should become one shown notification with title, text
 * and a big picture, and tapping it should open the store home screen with the picture URL. A chat
 * message should post no notification and should raise the chat SDK's unread count to one. Before
 * the service is built, the package manager confirms that the manifest sends the messaging event
 * action to this service, so a wrong manifest entry fails the test.
 */
package com.zendanor.client.android.bookstore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;
import com.zendanor.client.android.bookstore.activity.StoreHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A push message from Firebase Cloud Messaging, as the system hands it to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/**
	 * JUnit builds a new test object for each test method, so this is read afresh from each test's
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private MyFirebaseMessagingService service() {
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
		// Only the first match is checked, so this service must be the first handler found for the
		// messaging event action.
		assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
		return Robolectric.setupService(MyFirebaseMessagingService.class);
	}

	@Test
	public void notificationMessageIsShownAsANotificationWhoseTapOpensTheStoreWithItsPicture() throws Exception {
		// The picture is a real 8 by 8 PNG in a temp file, so a file URL can be passed and no
		// network is involved.
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String pictureUrl = picture.toURI().toURL().toString();

		// A notification message: FCM carries its notification part under the gcm.n. keys.
		service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("gcm.n.e", "1").addData("gcm.n.title", "New books").addData("gcm.n.body", "Three new titles this week")
				.addData(MyFirebaseMessagingService.FCM_PARAM, pictureUrl).build());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// Exactly one notification must be posted for the single message.
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("New books", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Three new titles this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull("big picture", notification.extras.get(Notification.EXTRA_PICTURE));

		// Sending the content intent acts as the tap; the started activity must be the store home
		// screen and must carry the picture URL under the same key the payload used.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(StoreHome.class.getName(), opened.getComponent().getClassName());
		assertEquals(pictureUrl, opened.getStringExtra(MyFirebaseMessagingService.FCM_PARAM));
	}

	@Test
	public void chatMessageGoesToTheChatServiceAndCountsAsUnread() throws Exception {
		MyFirebaseMessagingService service = service();
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("source", "freshchat").addData("body", "An agent replied").build());
		// Running the tasks queued on the main looper lets any work posted by the message handling
		// finish before the checks.
		ShadowLooper.idleMainLooper();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		// A one-element array lets the lambda write the result; -1 shows the callback never ran,
		// and the looper is idled again because the count is delivered asynchronously.
		final int[] unread = {-1};
		Freshchat.getInstance(app).getUnreadCountAsync((status, count) -> unread[0] = count);
		ShadowLooper.idleMainLooper();
		assertEquals(1, unread[0]);
	}
}
