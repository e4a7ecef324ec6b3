/*
 * Declares three calls to start, stop-then-start, and stop a book page count.
 */
package com.zendanor.client.android.bookstore.reader.activity;

public interface BookPageCount {
	void startBookPageCount();
	void stopAndStartBookPageCount();
	void stopBookPageCount();
}
