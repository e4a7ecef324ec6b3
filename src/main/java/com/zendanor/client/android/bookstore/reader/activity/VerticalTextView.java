package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.widget.TextView;

/**
 * The type of GoToDialog's chapter and page labels; no layout or code shows one.
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context) {
		super(context);
	}
}
