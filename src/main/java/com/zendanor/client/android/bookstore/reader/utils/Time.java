package com.zendanor.client.android.bookstore.reader.utils;

/**
 * A point in a video, in milliseconds.
 */
public class Time {
	public int mseconds;

	public Time(int mseconds) {
		this.mseconds = mseconds;
	}
}
