/*
 * Stand-in for the Freshchat SDK (the in-app support chat service), which no reachable registry
 * serves. It keeps the chat's push messages as unread messages of this app and answers the unread
 * count; there is no chat server behind it. A push message belongs to the chat when its data
 * carries "source" = "freshchat".
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

public class Freshchat {

	private static final String PREFS = "freshchat";
	private final SharedPreferences prefs;

	private Freshchat(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The chat of this app; its state is kept in the app's preferences. */
	public static Freshchat getInstance(Context context) {
		return new Freshchat(context);
	}

	public static boolean isFreshchatNotification(RemoteMessage message) {
		return "freshchat".equals(message.getData().get("source"));
	}

	/** Keeps the chat message as one more unread message. */
	public static void handleFcmMessage(Context context, RemoteMessage message) {
		if (!isFreshchatNotification(message)) {
			return;
		}
		SharedPreferences prefs = getInstance(context).prefs;
		prefs.edit().putInt("unread", prefs.getInt("unread", 0) + 1).commit();
	}

	/** Answers the unread count on the main thread. */
	public void getUnreadCountAsync(final UnreadCountCallback callback) {
		final int count = prefs.getInt("unread", 0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count);
			}
		});
	}

	public void setPushRegistrationToken(String token) {
		prefs.edit().putString("push_token", token).commit();
	}
}
