/*
 * A ListView that stores paging hints read from the RowLayout styleable attributes: columns per
 * row, items per page and a maximum row height, plus a minimum row height that can be set only in
 * code. The values are only kept and exposed through getters and setters, and the view measures
 * and draws as a plain ListView. The single-argument constructor reads no attributes, so
 * pageColumnCount stays 1 while pageItemCount and maxRowHeight stay 0.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.aha.androidAhaeubooks.R;

public class MultiPageListView extends ListView {

	private int pageColumnCount = 1;
	private int pageItemCount;
	private int maxRowHeight;
	private int minRowHeight;

	public MultiPageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RowLayout, 0, 0);
		// minRowHeight is never read from XML.
		pageColumnCount = a.getInt(R.styleable.RowLayout_rowColumnCount, 1);
		pageItemCount = a.getInt(R.styleable.RowLayout_rowPageItemCount, 1);
		// The defaults are 1 column, 1 item per page and -1 for the maximum height when an
		// attribute is absent. recycle returns the TypedArray to the framework, so all reads must
		// come before it.
		maxRowHeight = a.getInt(R.styleable.RowLayout_rowMaxHeight, -1);
		a.recycle();
	}

	public MultiPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RowLayout, 0, 0);
		pageColumnCount = a.getInt(R.styleable.RowLayout_rowColumnCount, 1);
		pageItemCount = a.getInt(R.styleable.RowLayout_rowPageItemCount, 1);
		maxRowHeight = a.getInt(R.styleable.RowLayout_rowMaxHeight, -1);
		a.recycle();
	}

	public MultiPageListView(Context context) {

		super(context);
	}

	public int getPageColumnCount() {
		return pageColumnCount;
	}

	public void setPageColumnCount(int pageColumnCount) {
		this.pageColumnCount = pageColumnCount;
	}

	public int getPageItemCount() {
		return pageItemCount;
	}

	public void setPageItemCount(int pageItemCount) {
		this.pageItemCount = pageItemCount;
	}

	public int getMaxRowHeight() {
		return maxRowHeight;
	}

	public int getMinRowHeight() {
		return minRowHeight;
	}

	public void setMaxRowHeight(int maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}

	public void setMinRowHeight(int minRowHeight) {
		this.minRowHeight = minRowHeight;
	}

}
