/*
 * Loads the current book's enhanced table of contents from that book's local database off the main
 * thread, collects its media points and hands both to the reader. The constructor takes the book
 * id from EPUBManager's current book item and opens the database helper for it, so a current book
 * must be set before the task is built. doInBackground reads the map, filters the media points and
 * stores them on the reader. onPostExecute then delivers the map to the listener on the main
 * thread.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.util.ArrayList;

public class PrepareEnhancedContentTask extends
		AsyncTask<Void, Void, AdvNavMap> {

	private SQLLiteHelper sqlLiteHelper;
	private String bookId;

	private EPUBReader epubReader;
	private EPUBManager epubManager;
	private OnPrepareBookContentListener onPrepareBookContentListener;
	private ArrayList<MediaPoint> bookMediaList;
	private Context context;

	/**
	 * The context must be an EPUBReader, because it is cast to both the listener and the reader;
	 * any other Context throws ClassCastException here.
	 */
	public PrepareEnhancedContentTask(Context context) {
		this.context = context;
		this.onPrepareBookContentListener = (EPUBReader) context;
		epubReader = (EPUBReader) onPrepareBookContentListener;
		this.epubManager = EPUBManager.getInstance();
		this.bookId = epubManager.getCurrentBookItem().getId();
		sqlLiteHelper = new SQLLiteHelper(context, bookId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AdvNavMap doInBackground(Void... args) {
		AdvNavMap advNavMap = sqlLiteHelper.getBookContent();
		bookMediaList = getBookMediaPoint(advNavMap);
		// The media list reaches the reader here, on the worker thread, before onPostExecute
		// delivers the map.
		epubReader.setBookMediaList(bookMediaList);
		return advNavMap;
	}

	@Override
	protected void onPostExecute(AdvNavMap result) {
		super.onPostExecute(result);
		if (onPrepareBookContentListener != null)
			onPrepareBookContentListener.onPrepareBookContent(result);
	}

	/**
	 * Goes through each top-level point's media list in order and keeps every point whose type is
	 * not "GEN". A null or empty parent list, or a null media list, adds nothing, so the result is
	 * empty rather than null. Example: points typed GEN, X, GEN add only X.
	 */
	private ArrayList<MediaPoint> getBookMediaPoint(AdvNavMap advNavMap) {
		ArrayList<MediaPoint> bookMediaList = new ArrayList<MediaPoint>();
		ArrayList<AdvNavPoint> parentList = advNavMap.getParentList();
		if(parentList!=null && parentList.size()>0)
		for (int i = 0; i < parentList.size(); i++) {
			AdvNavPoint parent = parentList.get(i);
			ArrayList<MediaPoint> mediaList = parent.getMediaMap().mMediaPointList;
			if(mediaList!=null)
			for (MediaPoint mediaPoint : mediaList) {
				if(!mediaPoint.getType().equals("GEN")){
					bookMediaList.add(mediaPoint);
				}
			}
		}
		return bookMediaList;
	}

}
