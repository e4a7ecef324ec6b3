/*
 * Loads, filters, searches and deletes one book's highlights, notes and bookmarks on a background
 * thread, and reports progress to an EpubSelectionHandler. The constructor fixes the request type
 * and looks up the book. A caller then sets the input with filterEpubSlectionItems,
 * searchEpubSlectionItem or removeEpubSelection, each of which also starts the thread, and run
 * branches on the request type. Results are left in three list fields, which the UI reads through
 * the getters once the handler gets the completion message. The color code is static, so all
 * instances share it.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpubSelectionThread extends Thread implements EpubSelectionCall, Handler.Callback {
	private ShelfItem mBookItem;
	private ServiceClient mController;
	private EpubSelectionHandler mHandler;
	private Context mContext;
	/**
	 * Full list for one book and selection type, replaced by each init or initForBookmarks call
	 * and sorted in the reverse of EpubDateComparator's order.
	 */
	private List<EpubSelectionItem> mEpubSlectionList;
	/**
	 * Search result; when the search string is empty this is the same list object as
	 * mEpubSlectionList, not a copy.
	 */
	private List<EpubSelectionItem> mEpubSlectionSearchList;
	/**
	 * Color filter result; for the code "all_color" this is the same list object as
	 * mEpubSlectionList.
	 */
	private List<EpubSelectionItem> mEpubSlectionColorList;
	/**
	 * Items handed in by removeEpubSelection; the delete methods act only on entries that are
	 * marked selected and have the requested selection type.
	 */
	private List<EpubSelectionItem> mEpubSelectionDeleteList; 
	/**
	 * Static, so a code set through one instance or setCurrentColorCode stays in effect for every
	 * later thread until it is set again.
	 */
	private static String currentColorCode;
	/**
	 * An empty string means no search, and searchEpubListForString then returns the whole list.
	 */
	private String searchString = "";
	public boolean isDeleteRequested;
	/**
	 * Chooses the branch in run; it holds one of the EpubSelectionHandler request constants.
	 */
	int requestType;
	/**
	 * The book row is looked up here on the calling thread, and run reads its id in every branch.
	 */
	public EpubSelectionThread(Context context,EpubSelectionHandler handler, int requestType, String bookId) {
		mHandler = handler;
		mContext = context;
		this.requestType = requestType;
		mController = BookstoreClient.getInstance(mContext);
		mBookItem = mController.getBookItemFromBooksTable(bookId);
		
	}

	/**
	 * Delete branches delete first and then call init so the reloaded list leaves out what was
	 * removed. Filter and search branches call init first because they work on mEpubSlectionList.
	 * The PDF bookmark branches load through initForBookmarks instead of init. An unknown request
	 * type posts no message at all.
	 */
	@Override
	public void run() {
		// Each request first posts ONSTART_REQUEST, then posts its own request type when the work is done.
		switch (requestType) {
		case EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			filterEpubListToColor(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_INIT_BOOKMARK:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_BOOKMARK);
			break;
		case EpubSelectionHandler.REQUEST_INIT_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			filterEpubListToColor(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_NOTE);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK);
			break;
		// The PDF init and search branches load the same data as the EPUB ones but post a
		// different completion code, so the handler can tell which screen asked.
		case EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_NOTE: 
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			System.out.println("PDFNotesFragment : PDFNotesAdapter : EpubSelectionHandler.REQUEST_INIT_PDF_NOTE : ");
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			// Unlike the EPUB delete branches, this path sends no onDelete callback to the
			// activity.
			deleteNotebookListPDF(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE:
			Log.d("EpubSelectionThread", "run: DeleteNote");
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteNotebookListPDF(EpubSelectionItem.SELECTION_TYPE_NOTE);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE);
			break;
		case EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			System.out.println("pdfbookmarks : pdfbookmarks : ");
			initForBookmarks(mBookItem.getId());
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS);
			break;
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS:
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			// PDF bookmarks are removed locally by selection id whatever their server id is.
			deletebookmarkListPDF(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			initForBookmarks(mBookItem.getId());
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS);
			break;
		}
		// No Runnable was passed to the Thread constructor, so this call does nothing more.
		super.run();
	}

	/**
	 * A null delete list is skipped; otherwise each selected item of the given type is deleted by
	 * its selection id.
	 */
	private void deletebookmarkListPDF(int type){
		if(mEpubSelectionDeleteList != null) {
		for(int i=0; i<mEpubSelectionDeleteList.size(); ) {
			EpubSelectionItem item = mEpubSelectionDeleteList.get(i);
			if(item.getSelected() && type == item.getSelectionType()){
				System.out.println("bookmarks checkbox issue = "+item.getPageDisplayNo());
				mController.deleteEpubSelection(item.getSelectionId());
			}
			i++;
		}	
	}
	}
	
	@Override
	public void initForBookmarks(String bookid){
		mEpubSlectionList =  mController.getAllEpubBookmarks(bookid);
		Collections.sort(mEpubSlectionList,Collections.reverseOrder(new EpubDateComparator()));
	}
	
	/**
	 * Items that have a server id above zero are not removed; they are written back with status 0
	 * and updated set to false. Items without one (server id 0 or less) are deleted locally by
	 * selection id.
	 */
	private void deleteNotebookListPDF(int type){
		Log.d("PDFSync", "deleteNotebookListPDF: "+mEpubSelectionDeleteList.size());
		if(mEpubSelectionDeleteList != null) {
		for(int i=0; i<mEpubSelectionDeleteList.size(); ) {
			EpubSelectionItem item = mEpubSelectionDeleteList.get(i);
			if(item.getSelected() && type == item.getSelectionType()){
				if(item.getServerId() > 0) {
					item.setUpdated(false);
					item.setStatus(0);
					mController.updateEpubSelection(item);
				}else{
					System.out.println("bookmarks checkbox issue = "+item.getPageDisplayNo());
					mController.deleteEpubSelection(item.getSelectionId());
				}
			}
			i++;
		}	
	}
	}
	
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

	@Override
	public void filterEpubSlectionItems(String colorCode){
		EpubSelectionThread.currentColorCode = colorCode;
		start();
	}

	@Override
	public boolean removeEpubSelection(List<EpubSelectionItem> items,int type) {
		mEpubSelectionDeleteList = items;
		start();
		return false;
	}

	/**
	 * Follows the same server-id rule as deleteNotebookListPDF, but also reports each item to the
	 * activity. For items with a server id the callback comes after the update; for local items it
	 * comes before the delete.
	 */
	private void deleteEpubNotebookList(int type){
		Log.d("EpubSelectionThread", "deleteEpubNotebookList: "+type);
		if(mEpubSelectionDeleteList != null) {
			for(int i=0; i<mEpubSelectionDeleteList.size(); ) {
				EpubSelectionItem item = mEpubSelectionDeleteList.get(i);
				if(item.getSelected() && type == item.getSelectionType()){
					if(item.getServerId() > 0) {
						item.setUpdated(false);
						item.setStatus(0);
						mController.updateEpubSelection(item);
						callBackForDelete(item);
					}else{
						callBackForDelete(item);
						mController.deleteEpubSelection(item.getSelectionId());
					}
				}
				i++;
			}	
		}
	}
	
	/**
	 * Requires mContext to be a NotebookActivity, because any other context fails the cast. The
	 * call runs on this background thread, not on the UI thread.
	 */
	private void callBackForDelete(EpubSelectionItem item){
		((NotebookActivity)mContext).onDelete(item, item.getSelectionType(), item.getOpfId());
	}
	
	@Override
	public List<EpubSelectionItem> syncEpubSelecttionItem(int type) {
		return null;
	}

	@Override
	public void searchEpubSlectionItem(int type, String searchstring) {
		this.searchString = searchstring;
		start();
		
	}

	@Override
	public void init(String bookId,int selectionType) {
		Log.d("PDFNotesAdapter", "init: "+ bookId+" selectionType "+ selectionType);
		mEpubSlectionList = mController.getAllEpubSelectionsForBook(bookId,selectionType);
		Log.d("PDFNotesAdapter", "mEpubSelectionList "+ mEpubSlectionList.size());
		Collections.sort(mEpubSlectionList,Collections.reverseOrder(new EpubDateComparator()));
	}
	
	/**
	 * Takes a pooled Message from the handler, so the message is tied to that handler, and posts
	 * it for the handler's thread to process.
	 */
	private void sendMessage(int request) {
		Message message = mHandler.obtainMessage();
		message.what = request;
		mHandler.sendMessage(message);
	}
	
	public List<EpubSelectionItem> getEpubSlectionList() {
		return mEpubSlectionList;
	}

	public List<EpubSelectionItem> getEpubSlectionColorList() {
		return mEpubSlectionColorList;
	}

	public List<EpubSelectionItem> getEpubSlectionSearchList() {
		return mEpubSlectionSearchList;
	}

	/**
	 * For items to be kept, their color must equal the code and their selection type must match; a
	 * null item color is compared as "". For example, the code "" keeps items whose color is null
	 * or empty. A null code gives an empty list, and "all_color" returns the full list without
	 * checking type.
	 */
	private List<EpubSelectionItem> filterEpubListToColor(int selectionType) {
		mEpubSlectionColorList = new ArrayList<EpubSelectionItem>();
		if ("all_color".equals(currentColorCode))
			return mEpubSlectionColorList = mEpubSlectionList;

		if (mEpubSlectionList != null) {
			for (int i = 0; i < mEpubSlectionList.size();) {
				EpubSelectionItem item = mEpubSlectionList.get(i);
				String color = item.getSelectionColor();

				if (currentColorCode != null)
					if (currentColorCode.equals(color==null?"":color) && selectionType == item.getSelectionType()) {
						mEpubSlectionColorList.add(item);
					}
				i++;
			}
		}

		return mEpubSlectionColorList;
	}

	/**
	 * Matching is case-insensitive on the display text, and the selection type must also match;
	 * items with null text are left out. For example, a search for "Ocean" keeps an item with the
	 * text "the ocean floor".
	 */
	public List<EpubSelectionItem> searchEpubListForString(int selectionType) {
		mEpubSlectionSearchList = new ArrayList<EpubSelectionItem>();
		if (searchString.equals(""))
			return mEpubSlectionSearchList = mEpubSlectionList;
		if (mEpubSlectionList != null) {
			for (int i = 0; i < mEpubSlectionList.size();) {
				EpubSelectionItem item = mEpubSlectionList.get(i);
				String text = item.getSelectionDisplayText();
				if (text != null)
					if (text.toLowerCase().contains(searchString.toLowerCase()) && selectionType == item.getSelectionType()) {
						mEpubSlectionSearchList.add(item);
					}
				i++;
			}
		}

		return mEpubSlectionSearchList;
	}

	public static String getCurrentColorCode() {
		return currentColorCode;
	}

	/**
	 * Sets the shared code without starting a thread, and the filter branches of run use it.
	 */
	public static void setCurrentColorCode(String currentColorCode) {
		EpubSelectionThread.currentColorCode = currentColorCode;
	}
	
}
