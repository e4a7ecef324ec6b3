/*
 * A list adapter that shows one thumbnail row for each Epub3TOCItem, with titles on the left and
 * right. A row with a right image path is a two-page spread: both thumbnails come from the disk
 * cache and are drawn side by side into one bitmap. Missing thumbnails are shown with a loading
 * drawable. When the toc flag is set, the row at the current page index gets the selected border.
 */
package com.zendanor.client.android.epub3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;

import java.util.ArrayList;

public class Epub3TOCAdapter extends ArrayAdapter<Epub3TOCItem> {

	private int tocResourceId;
	private ArrayList<Epub3TOCItem> data;
	private DiskCacheManager diskCacheManager;
	private Context context;
	private boolean toc;
	/**
	 * Starts at 0, so the first row is highlighted until setCurrentPageIndex is called.
	 */
	private int pageIndex;
	
	private static final String TAG = Epub3TOCAdapter.class.getSimpleName();

	public Epub3TOCAdapter(Activity activity, int resource,
			ArrayList<Epub3TOCItem> objects, boolean toc) {
		super(activity, resource, objects);
		this.tocResourceId = resource;
		this.data = objects;
		this.diskCacheManager = DiskCacheManager.getInstance(activity);
		this.context = activity;
		this.toc = toc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View currentView = convertView;

		// Uses the view-holder pattern: a new row is inflated once and its child views are cached
		// in the tag, and recycled rows reuse them.
		ViewHolder holder = null;

		if (currentView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			currentView = layoutInflater.inflate(tocResourceId, parent, false);

			holder = new ViewHolder();

			holder.tocImageView = (ImageView) currentView
					.findViewById(R.id.toc_image);
			holder.leftTextView = (TextView) currentView
					.findViewById(R.id.toc_left_text);
			holder.righTextView = (TextView) currentView
					.findViewById(R.id.toc_right_text);

			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		Epub3TOCItem item = data.get(position);

		String left_image_path = item.getLeftImagePath();
		String right_image_path = item.getRightImagePath();
		String left_title = item.getLeftTitle();
		String right_title = item.getRightTitle();
		
		Log.i(TAG, "getView------Epub3TOCItem LEFTIMAGEPATH " + position + " -- " + left_image_path + " LEFTTITLE " + left_title);
		Log.i(TAG, "getView------Epub3TOCItem RIGHTIMAGEPATH " + position + " -- " + right_image_path + " RIGHTTITLE " + right_title);

		Bitmap combinedBitmap = null;

		// A non-null right image path marks the row as a spread.
		if (right_image_path != null) {
			Bitmap left_bitmap = getBitmap(left_image_path);
			Bitmap right_bitmap = getBitmap(right_image_path);

			combinedBitmap = combineBitmaps(left_bitmap, right_bitmap);
			
			holder.tocImageView.setImageBitmap(combinedBitmap);
		} else {

			Bitmap bitmap = getBitmap(left_image_path);
			
			// A single page with no cached thumbnail shows the loading drawable instead.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.epub3_toc_loading);
			}
			
			holder.tocImageView.setImageBitmap(bitmap);
		}

		// The selected border is used only in TOC mode; every other row gets the normal border, so
		// recycled rows don't keep the highlight.
		if (toc && position == pageIndex) {
			holder.tocImageView
					.setBackgroundResource(R.drawable.epub3_toc_border_selected);
		} else {
			holder.tocImageView
					.setBackgroundResource(R.drawable.epub3_toc_border);
		}

		// Null titles are set to "" so a recycled row never shows the previous item's text.
		if (left_title != null) {
			holder.leftTextView.setText(left_title);
		} else {
			holder.leftTextView.setText("");
		}

		if (right_title != null) {
			holder.righTextView.setText(right_title);
		} else {
			holder.righTextView.setText("");
		}
		holder.leftTextView.setTextColor(context.getResources().getColor(R.color.Black));
		holder.righTextView.setTextColor(context.getResources().getColor(R.color.Black));

		return currentView;
	}

	private Bitmap getBitmap(String path) {
		return diskCacheManager.getBitmapFromDiskCache(path);
	}

	/**
	 * If either half is missing, the loading drawable is returned. Otherwise the canvas is the sum
	 * of the widths by the left bitmap's height: 200x300 and 180x320 give 380x300, the right image
	 * is drawn at x=200, and its bottom 20 px are cut off.
	 */
	private Bitmap combineBitmaps(Bitmap left_bitmap, Bitmap right_bitmap) {
		Bitmap combinedBitmap = null;

		if (left_bitmap == null || right_bitmap == null) {
			combinedBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.epub3_toc_loading);
		} else {
			combinedBitmap = Bitmap.createBitmap(left_bitmap.getWidth()
					+ right_bitmap.getWidth(), left_bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(combinedBitmap);
			canvas.drawBitmap(left_bitmap, 0f, 0f, null);
			canvas.drawBitmap(right_bitmap, left_bitmap.getWidth(), 0f, null);
		}

		return combinedBitmap;
	}

	/**
	 * Stores the index that getView compares rows against, so it shows on the next getView pass.
	 */
	public void setCurrentPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public class ViewHolder {
		ImageView tocImageView;
		TextView leftTextView;
		TextView righTextView;
	}
}
