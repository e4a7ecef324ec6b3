/*
 * Gesture listener for the horizontal reader. A fast horizontal fling turns the page in the
 * reader's web view fragment, and a confirmed single tap toggles the action bar; other gestures
 * are only logged or ignored. The handlers act on readerBase, which only the EPUBReader
 * constructor sets.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.android.commons.log.Logger;

public class HorizontalNavigation implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener
{

	protected View onTouchView;
	private EPUBReader readerBase;
	private EpubVideo videoBook;
	/**
	 * A fling counts when it travels more than 100 px along an axis and its velocity on that axis
	 * exceeds 100 px per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	public HorizontalNavigation(EPUBReader readerBase)
	{
		this.readerBase = readerBase;
	}
	
	public HorizontalNavigation(EpubVideo videoBook)
	{
		this.videoBook = videoBook;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		if (e1 == null)
		{
			return false;
		}
		// Horizontal tests come first, so a diagonal fling that passes both is treated as a page
		// turn. Right to left, for example from x 600 to x 450 at 800 px/s, goes to the next page;
		// left to right goes to the previous one.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{
			if (Logger.isInfoLevel())
			{
				Logger.info(ReaderBase.class, " Swipe Left ");
			}
			readerBase.mWebViewFragment.nextPage();
			return true;
		}
		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{
			if (Logger.isInfoLevel())
			{
				Logger.info(ReaderBase.class, " Swipe Right ");
			}
			readerBase.mWebViewFragment.previousPage();
			return true;
		}
		else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
		{
			if (Logger.isInfoLevel())
			{
				Logger.info(ReaderBase.class, " Swipe Up ");
			}

			return true;
		}
		else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
		{
			if (Logger.isInfoLevel())
			{
				Logger.info(ReaderBase.class, " Swipe Down ");
			}
		}

		// Every fling that has a start event is reported as consumed, including vertical flings
		// and flings below the thresholds.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		// Only logs drags of more than 20 px, and always reports the scroll as not consumed.
		if (e1 != null && e2 != null)
		{
			int xDiff = (int) (e1.getX() - e2.getX());
			int yDiff = (int) (e2.getY() - e1.getY());
			if (xDiff > 20)
			{
				if (Logger.isInfoLevel())
				{
					Logger.info(ReaderBase.class, " Scroll Up ");
				}
				return false;
			}
			else if (yDiff > 20)
			{
				if (Logger.isInfoLevel())
				{
					Logger.info(ReaderBase.class, " Scroll Down ");
				}
			}
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0)
	{
		// The detector confirms a single tap only once no double tap can follow, so a double tap
		// never toggles the action bar.
		readerBase.showOrHideActionBarWithActionMode();

		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0)
	{
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0)
	{
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{

	}

	@Override
	public void onShowPress(MotionEvent arg0)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}

}
