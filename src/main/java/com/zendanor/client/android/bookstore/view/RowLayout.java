package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aha.androidAhaeubooks.R;

/**
 * A row of the store catalogue: a horizontal strip of book cells. Its attributes give the number
 * of columns and the number of books on a page.
 */
public class RowLayout extends LinearLayout {

	private int columnCount = 1;
	private int pagesize = 1;

	public RowLayout(Context context) {
		super(context);
	}

	public RowLayout(Context context, AttributeSet attrs) {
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
