/*
 * Gives the selection table's name, its content URI and its column names. Each static builder
 * joins its arguments into a path under the same authority as CONTENT_URI. Most column names match
 * the field names of EpubSelectionItem.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class EpubSelections {
	
	public static final String TABLE_NAME= "epubSelections";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME);
	
	/**
	 * The argument goes under a selectionId segment. It is appended as given, without encoding, so
	 * it must already be a valid path segment.
	 */
	public static Uri getEpubSelectionsIdUri(String epubId){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/selectionId/"+epubId);
	}
	
	public static Uri getEpubBookIdUri(String bookId){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/bookId/"+bookId);
	}
	
	/**
	 * The int type code is written in decimal. For example, bookId "b1" and type 3 give
	 * .../epubSelections/bookId/b1/selectionType/3.
	 */
	public static Uri getEpubBookIdSelectionTypeUri(String bookId, int selectionType){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/bookId/"+bookId+"/selectionType/"+selectionType);		
	}
	
	public static Uri getEpubBookIdOpfIdUri(String bookId,String opfId ){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/bookId/"+bookId+"/opfId/"+opfId);
	}
	

	public static final String SELECTION_ID = "selectionId";
	/**
	 * The column is book_Id, while the model field is bookId, so code that maps fields to columns
	 * cannot take this name from the field name.
	 */
	public static final String BOOK_ID = "book_Id";
	public static final String SELECTION_RANGE = "selectionRange";
	public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";
	public static final String SELECTION_COLOR = "selectionColor";
	public static final String SELECTION_NOTES = "selectionNotes";
	public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
	public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
	public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
	public static final String SELECTION_TYPE = "selectionType";
	public static final String SELECTION_TAG_ID = "selectionTagId";
	public static final String OPF_ID = "opfId";
	public static final String PAGE_TAG = "pageTag";
	public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
	public static final String PAGE = "page";
	public static final String SPINE_INDEX = "spineIndex";
	public static final String SERVER_ID = "serverId";
	public static final String STATUS = "status";
	public static final String UPDATED = "updated";
}
