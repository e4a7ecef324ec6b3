/*
 * Drawer layout that always measures itself at exactly the width and height it is offered.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class NavpointDrawerLayout extends DrawerLayout {
	public NavpointDrawerLayout(Context context) {
		super(context);
	}

	public NavpointDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavpointDrawerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both specs are rewritten as EXACTLY with the same size; e.g. AT_MOST 1080 becomes EXACTLY
	 * 1080, and an UNSPECIFIED spec of size 0 becomes exactly 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}
}
