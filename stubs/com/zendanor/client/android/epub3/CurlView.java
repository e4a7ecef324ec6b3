/*
 * Stand-in for an OpenGL page-curl view, which can't be had here. It is a plain View: it keeps
 * the index of the spread shown, asks its PageProvider for that page's pictures and draws the
 * front one, and turns the page on a horizontal drag (right to left: next, left to right:
 * previous) by calling the reader's nextPage / previousPage. No curl is animated.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;

public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1, SHOW_TWO_PAGES = 2;

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private EPUB3Reader mEpub3Reader;
	private int mCurrentIndex;
	private int mViewMode = SHOW_ONE_PAGE;
	private boolean mAllowLastPageCurl = true;
	private boolean mPageLoading;
	private final CurlPage mPage = new CurlPage();
	private float mDownX;
	private boolean mDragging;
	private final int mTouchSlop;

	public CurlView(Context context) {
		this(context, null);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setEpub3Reader(EPUB3Reader epub3Reader) {
		mEpub3Reader = epub3Reader;
	}

	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		invalidate();
	}

	/** While the reader loads a page, drags turn nothing. */
	public void setPageLoading(boolean pageLoading) {
		mPageLoading = pageLoading;
	}

	public void setCurrentIndex(int index) {
		int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
		mCurrentIndex = Math.max(0, count > 0 ? Math.min(index, count - 1) : index);
		updatePage();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	private void updatePage() {
		mPage.reset();
		if (mPageProvider != null && mCurrentIndex < mPageProvider.getPageCount()) {
			mPageProvider.updatePage(mPage, getWidth(), getHeight(), mCurrentIndex);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
		updatePage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap front = mPage.getTexture(CurlPage.SIDE_FRONT);
		if (front != null) {
			int left = mViewMode == SHOW_TWO_PAGES ? getWidth() / 2 : 0;
			canvas.drawBitmap(front, null, new Rect(left, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragging = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return true;
			}
			mDragging = false;
			float dx = event.getX() - mDownX;
			int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
			int last = mAllowLastPageCurl ? count : count - 1;
			boolean turned = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && !mPageLoading && mEpub3Reader != null) {
				if (dx < -mTouchSlop && mCurrentIndex < last) {
					mCurrentIndex++;
					turned = true;
					mEpub3Reader.nextPage();
				} else if (dx > mTouchSlop && mCurrentIndex > 0) {
					mCurrentIndex--;
					turned = true;
					mEpub3Reader.previousPage();
				}
			}
			if (turned) {
				updatePage();
			} else if (mEpub3Reader != null) {
				// The page fell back: the reader shows its pages again.
				mEpub3Reader.showWebViewLayout();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
