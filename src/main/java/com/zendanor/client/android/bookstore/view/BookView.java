/*
 * Custom view that draws a horizontal download progress bar across its vertical middle while
 * showDownloadProgressView is on, filled in proportion to minDownloadProgress out of
 * maxDownloadProgress. Only setMinDownloadProgress requests a redraw, so changes made through the
 * other setters appear at the next draw.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BookView extends View {

	private static final int PADDING=10;
	/**
	 * Bar thickness in pixels; the bar is centred vertically, with half of it above the middle
	 * line and half below.
	 */
	private int downloadProgressbarHeight=10;
	private int minDownloadProgress;
	private int maxDownloadProgress;
	private boolean showDownloadProgressView;
	private Bitmap cover;

	public BookView(Context context) {
		super(context);
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showDownloadProgressView) {
			int xMax = getWidth() - PADDING;
			int x = 0;
			int yTop = (getHeight() / 2) - (this.downloadProgressbarHeight / 2);
			int yBuff = (getHeight() / 2) + (this.downloadProgressbarHeight / 2);
			Paint paint = new Paint();
			paint.setColor(Color.rgb(191, 93, 19));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(new RectF(PADDING, yTop, x + xMax, yBuff), paint);
			// Equal values, including both left at 0, skip the scaling, so the fill spans the
			// whole bar. Example: a width of 200 and a height of 100 give an outline from x 10 to
			// 190 between y 45 and 55; progress 50 of 100 gives 50 percent and XY = 95, so the
			// fill runs from 11 to 95.
			if (minDownloadProgress != maxDownloadProgress) {	
				float downloadPer=(((this.minDownloadProgress)/(float)maxDownloadProgress)*100);
				int XY=(int) (x+((downloadPer/100)*xMax));
				// the filled part ends at the current progress
				xMax = XY;
				System.out.println("Download Percentage :-" +downloadPer+" XY "+XY);
			}
			// The fill starts one pixel inside the outline at the top and left, so the stroke
			// stays visible.
			yTop = yTop + 1;
			Paint fill = new Paint();
			fill.setColor(Color.GREEN);
			fill.setStyle(Paint.Style.FILL);
			canvas.drawRect(new RectF(PADDING+1, yTop, x + xMax, yBuff), fill);
			
		}
	}

	public int getMaxDownloadProgress() {
		return maxDownloadProgress;
	}

	public void setMaxDownloadProgress(int maxDownloadProgress) {
		this.maxDownloadProgress = maxDownloadProgress;
	}

	public int getMinDownloadProgress() {
		return minDownloadProgress;
	}

	public void setMinDownloadProgress(int minDownloadProgress) {
		this.minDownloadProgress = minDownloadProgress;
		 invalidate();
	}
	
	
	public boolean isEnableDownloadProgress() {
		return showDownloadProgressView;
	}

	public void setShowDownloadProgressView(boolean showDownloadProgressView) {
		this.showDownloadProgressView = showDownloadProgressView;
	}
	public boolean isShowDownloadProgressView() {
		return showDownloadProgressView;
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
}
