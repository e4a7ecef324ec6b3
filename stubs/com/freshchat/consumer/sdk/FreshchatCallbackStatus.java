/*
 * Stand-in for the Freshchat SDK's callback status (the SDK is not served).
 */
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
	STATUS_SUCCESS
}
