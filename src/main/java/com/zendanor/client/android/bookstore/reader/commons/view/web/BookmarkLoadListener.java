package com.zendanor.client.android.bookstore.reader.commons.view.web;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Callbacks for page loads and bookmark changes. Page loads report the OPF id and book id; a
 * finished load also gives horizontal and vertical advance.
 */
public interface BookmarkLoadListener {

	public void onLoadPageFinished(String strOpfId, String bookId, float horizontalAdvance,float verticalAdvance);

	public void onStartPageLoad(String strOpfId, String bookId);
	
	public void addNewBookmark(String pageTag,EpubSelectionItem epubSelectionItem);
	public void removeBookmark(EpubSelectionItem epubSelectionItem);
	public void removeBookmark(String pageTag,EpubSelectionItem epubSelectionItem);

}
