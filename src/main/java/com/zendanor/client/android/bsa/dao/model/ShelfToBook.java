/*
 * Gives the shelf-to-book link table's name, its content URIs and its two key columns. The longer
 * URI builder reuses the column names as path segments, for example
 * .../shelfToBook/shelf_Id/3/book_Id/b7.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class ShelfToBook {
	
	public static final String TABLE_NAME= "shelfToBook";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME);
	
	/**
	 * The shelf id follows the table name with no segment label. A null shelfId is written as the
	 * text null.
	 */
	public static Uri getShelfIdUri(Integer shelfId){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/"+shelfId);
	}
	
	public static Uri getShelfToBookIdUri(int shelfId,String bookId){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME+"/shelf_Id/"+shelfId+"/book_Id/"+bookId);
	}

	public static final String SHELF_ID = "shelf_Id";
	
	public static final String BOOK_ID = "book_Id";
	

}
