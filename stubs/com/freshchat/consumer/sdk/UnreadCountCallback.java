/*
 * Stand-in for the Freshchat SDK's unread-count callback (the SDK is not served).
 */
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {

	void onResult(FreshchatCallbackStatus status, int unreadCount);
}
