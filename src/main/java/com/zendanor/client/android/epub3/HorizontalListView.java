package com.zendanor.client.android.epub3;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * A list of items side by side that scrolls sideways with a drag; a tap on an item goes to the
 * item click listener. Only the items in view are built, and their views are reused.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** Position of the leftmost item shown and the x of its left edge (0 or less). */
	private int mFirstPosition;
	private int mFirstOffset;

	private final LinkedList<View> mRecycled = new LinkedList<View>();

	private final GestureDetector mGestureDetector;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mFirstPosition = 0;
			mFirstOffset = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mFirstOffset -= (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mFirstPosition = 0;
		mFirstOffset = 0;
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at the position is the leftmost one. */
	@Override
	public void setSelection(int position) {
		mFirstPosition = position;
		mFirstOffset = 0;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int width = right - left;
		int height = bottom - top;
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
			mFirstOffset = 0;
		}
		// Dragged right: bring in the items before the first one.
		while (mFirstOffset > 0 && mFirstPosition > 0) {
			View view = obtainView(--mFirstPosition, height);
			mFirstOffset -= view.getMeasuredWidth();
			mRecycled.add(view);
		}
		if (mFirstPosition == 0 && mFirstOffset > 0) {
			mFirstOffset = 0;
		}
		int x = mFirstOffset;
		int position = mFirstPosition;
		while (x < width && position < count) {
			View view = obtainView(position, height);
			int w = view.getMeasuredWidth();
			if (x + w <= 0 && position < count - 1) {
				// Dragged left past this item: the next one becomes the first.
				mFirstPosition = position + 1;
				mFirstOffset = x + w;
				mRecycled.add(view);
			} else {
				addViewInLayout(view, -1, view.getLayoutParams(), true);
				view.layout(x, 0, x + w, view.getMeasuredHeight());
			}
			x += w;
			position++;
		}
		// Dragged left past the last item: shift back so the strip ends at the right edge.
		if (position == count && x < width && (mFirstPosition > 0 || mFirstOffset < 0)) {
			mFirstOffset += width - x;
			onLayout(false, left, top, right, bottom);
		}
	}

	private View obtainView(int position, int height) {
		View view = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
		}
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		view.measure(widthSpec, heightSpec);
		return view;
	}
}
