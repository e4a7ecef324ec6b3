package com.zendanor.client.android.bookstore.reader.utils;

/**
 * One subtitle cue: shown from start to end; content is its text, lines joined with "<br />" so
 * that Html.fromHtml keeps the line breaks.
 */
public class Caption {
	public Time start;
	public Time end;
	public String content = "";
}
