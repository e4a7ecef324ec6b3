package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aha.androidAhaeubooks.R;

/**
 * A row of the bookshelf: holds the strip of covers. Its attributes give the number of columns and
 * the number of books on a page.
 */
public class ShelfView extends LinearLayout {

	private int columnCount = 1;
	private int pagesize = 1;

	public ShelfView(Context context) {
		super(context);
	}

	public ShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);
		columnCount = a.getInt(R.styleable.RowLayout_rowColumnCount, 1);
		pagesize = a.getInt(R.styleable.RowLayout_rowPageItemCount, 1);
		a.recycle();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getPagesize() {
		return pagesize;
	}
}
