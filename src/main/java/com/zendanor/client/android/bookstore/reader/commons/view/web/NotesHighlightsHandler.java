/*
 * A Handler that keeps the reader's EPUBManager, the book data client and the current shelf item
 * from construction time. setEpubHighlightList rebuilds the list of stored selections for the
 * manager's current opf id and puts it into a map under that id. handleMessage reads the message
 * code and then hands the message to Handler unchanged.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesHighlightsHandler extends Handler {
	/**
	 * Message codes for the what field.
	 */
	public static final int CREATE_HIGHLIGHT = 0;
	public static final int UPDATE_HIGHLIGHT = 1;
	public static final int LOAD_RANGY = 2;

	private EPUBManager mEpubManager;
	private Context mContext;
	private CustomWebView mCustomWebView;
	private ServiceClient mEpubDBController;
	private CatalogItem mBookItem;
	private HashMap<String, List<EpubSelectionItem>> mHashMap;
	String chapterId = null;

	NotesHighlightsHandler(CustomWebView customWebView, Context context) {
		mContext = context;
		mCustomWebView = customWebView;
		mEpubManager = EPUBManager.getInstance();
		mEpubDBController = BookstoreClient.getInstance(mContext);
		// The shelf item is captured once, so later lookups use the book open at construction.
		mBookItem = mEpubManager.getShelfItem();
	}

	/**
	 * It keys and filters by the manager's current opf id rather than its argument, and does
	 * nothing while mHashMap is null.
	 */
	public void setEpubHighlightList(String titleId) {
		if (mHashMap != null) {
			mHashMap.put(mEpubManager.getOpfId(),
					calculateAllHighlightsForChapter(mEpubManager.getOpfId()));
		}
	}

	/**
	 * Loads every selection stored for the book and keeps those whose opf id equals _titleId;
	 * equals is called on each item's opf id.
	 */
	private List<EpubSelectionItem> calculateAllHighlightsForChapter(
			String _titleId) {
		List<EpubSelectionItem> l = mEpubDBController
				.getAllEpubSelectionsForBook(mBookItem.getId());
		List<EpubSelectionItem> l2 = new ArrayList<EpubSelectionItem>();

		for (int i = 0; i < l.size(); i++) {
			EpubSelectionItem esi = l.get(i);
			if (esi.getOpfId().equals(_titleId))
				l2.add(esi);
		}
		return l2;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgId = msg.what;
		super.handleMessage(msg);
	}
}
