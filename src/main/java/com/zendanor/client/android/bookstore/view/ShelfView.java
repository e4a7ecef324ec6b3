package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of the bookshelf: holds the strip of covers. Its attributes give the number of columns and
 * the number of books on a page, read as in RowLayout.
 */
public class ShelfView extends RowLayout {

	public ShelfView(Context context) {
		super(context);
	}

	public ShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
