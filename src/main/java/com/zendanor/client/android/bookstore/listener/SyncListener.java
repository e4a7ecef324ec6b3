package com.zendanor.client.android.bookstore.listener;

/** Told of the progress of a sync with the store (items sent and items received). */
public interface SyncListener {

	void sendingItems(int totalCount, int processed, String message);

	void receivingItems(int totalCount, int processed, String message);
}
