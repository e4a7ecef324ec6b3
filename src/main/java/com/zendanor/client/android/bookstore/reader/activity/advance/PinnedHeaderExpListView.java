/*
 * Draws one header view over the top of an expandable list so that the group owning the first
 * visible row stays on screen while scrolling. The header is measured and laid out along with the
 * list. configureHeaderView then picks a state from the first visible flat position: hidden, shown
 * at the top, or slid up and faded as the next group's row arrives. The adapter fills the header
 * with that group's content and alpha through configurePinnedHeader. dispatchDraw paints the
 * header over the children whenever the chosen state left it visible. An adapter must be set
 * through the typed setAdapter before a non-null header is laid out.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PinnedHeaderExpListView extends ExpandableListView {

	/**
	 * Fully opaque alpha given to the adapter; only the pushed-up case scales it down.
	 */
	private static final int MAX_ALPHA = 255;
	private View mHeaderView;
	/**
	 * Written by configureHeaderView and read by dispatchDraw to decide whether the header is
	 * painted.
	 */
	private boolean mHeaderViewVisible;

	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	/**
	 * Set only by the typed setAdapter overload below; configureHeaderView reads the group count
	 * from it and binds the header through it.
	 */
	private EnhanceBookIndexListAdapter mAdapter;

	public PinnedHeaderExpListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// The fading edge is turned off while a header is pinned, and requestLayout makes the
			// next pass measure and place the new header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setAdapter(EnhanceBookIndexListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here with the list's own
			// specs, and its size is cached for onLayout and configureHeaderView.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Places the header at the top-left at its measured size, then works out its state for
			// the current first visible row.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		// Turns the flat position into a packed position and then a group index, so a child row
		// maps to its parent group.
		final int group = ExpandableListView
				.getPackedPositionGroup(getExpandableListPosition(position));
		if (mHeaderView == null) {
			return;
		}

		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// expandGroup returns false when the group is already expanded, so a click on the
				// header toggles that group.
				if(!expandGroup(group)){
					collapseGroup(group);
				}
			}
		});
		// The header is pushed up when the next row is the next group's header
		int nextGroupPosition = getFlatListPosition(getPackedPositionForGroup(group + 1));
		// Example: group 0 sits at flat 0 with three expanded children (flat 0 to 3), so group 1
		// sits at flat 4; at position 3, 4 - 1 = 3 gives PUSHED_UP. A result of -1 counts as no
		// next group.
		int state;
		if (mAdapter.getGroupCount() == 0 || position < 0) {
			state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
		} else if (nextGroupPosition != -1 && position == nextGroupPosition - 1) {
			state = PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP;
		} else {
			state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
		}

		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
			mHeaderViewVisible = false;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
			mAdapter.configurePinnedHeader(mHeaderView, group, MAX_ALPHA);
			// Relayout happens only if the header has moved, which avoids redundant layout passes.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			// With no child rows yet, the header is shown unshifted and is not rebound.
			if (firstView == null) {
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth,
							mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
			}

			else {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				int y;
				int alpha;
				// Example: the header is 60 px tall and the first row's bottom is at 20, so y =
				// -40 and alpha = 255 * 20 / 60 = 85; the header spans -40 to 20 and its bottom
				// meets the next group's row.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
					alpha = MAX_ALPHA;
				}
				mAdapter.configurePinnedHeader(mHeaderView, group, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
							+ y);
				}
				mHeaderViewVisible = true;
			}
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children so it sits on top of them; it is drawn with
		// drawChild and the list's drawing time because it is not a real child.
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * Binds content and alpha into a pinned header; the constants name the three states that
	 * configureHeaderView chooses between.
	 */
	public interface PinnedHeaderAdapter {

		public void configurePinnedHeader(View view, int group, int alpha);

		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;
	}
}
