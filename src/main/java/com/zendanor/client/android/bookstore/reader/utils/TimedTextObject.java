package com.zendanor.client.android.bookstore.reader.utils;

import java.util.TreeMap;

/**
 * The cues of one subtitle file, keyed and ordered by start time in milliseconds.
 */
public class TimedTextObject {
	public TreeMap<Integer, Caption> captions = new TreeMap<>();
}
