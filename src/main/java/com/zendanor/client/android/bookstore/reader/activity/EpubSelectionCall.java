/*
 * Contract for loading, searching, colour-filtering, syncing and removing selection items for a
 * class id. An integer selection type picks which kind of item each call works on.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.List;

public interface EpubSelectionCall {
	
	public void init(String classId, int selectionType);
	
	public void initForBookmarks(String classId);
		
	public void searchEpubSlectionItem(int selectionType,String searchQuery);
	
	public void filterEpubSlectionItems(String colorCode);
	
	public List<EpubSelectionItem> syncEpubSelecttionItem(int selectionType);

	public boolean removeEpubSelection(List<EpubSelectionItem> selectionItemList,int type);
}
