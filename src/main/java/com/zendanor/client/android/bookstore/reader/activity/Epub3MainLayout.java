package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layer of the EPUB 3 reader that holds the page web views; EPUB3Reader hands the touches
 * that reach it on to the page-curl view.
 */
public class Epub3MainLayout extends RelativeLayout {

	public Epub3MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
