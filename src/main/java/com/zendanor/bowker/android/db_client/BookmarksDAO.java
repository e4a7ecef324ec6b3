/*
 * Reads and writes the bookmarks table directly through its own BookmarksHelper, without going
 * through the content provider. open() must run before any other call, because every query uses
 * the database field that it assigns. Bookmarks are addressed either by row id or by a page-number
 * and book-id string pair, and close() releases the helper's connection.
 */
package com.zendanor.bowker.android.db_client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {
	/**
	 * Database fields
	 */
	public SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * Order matters: cursorToBookmark reads _id at index 0 and page_no at index 2.
	 */
	private String[] allColumns = { 
			BookmarksHelper.COLUMN_ID,
			BookmarksHelper.COLUMN_BOOK_ID,
			BookmarksHelper.COLUMN_PAGE};

	public BookmarksDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
	}

	/**
	 * The first call creates the database file through BookmarksHelper.onCreate if it is missing.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 on failure; both columns are NOT NULL, so a null argument
	 * yields -1, and there is no uniqueness, so repeating a pair adds a second row.
	 */
	public Long createBookmark(String pageNo,String BookId) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_PAGE, pageNo);
		values.put(BookmarksHelper.COLUMN_BOOK_ID, BookId);
		
		return database.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
	}
	
	
	/**
	 * Deletes by the model's id and prints that id to standard output.
	 */
	public void deleteComment(BookmarksModel bookmark) {
		long id = bookmark.getId();
		System.out.println("Bookmark deleted with id: " + id);
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID
				+ " = " + id, null);
		
	}
	
	/**
	 * Looks up the id twice; if no row matches, the clause becomes "_id = null", which matches
	 * nothing and returns 0, and with duplicate pairs only the first match is removed.
	 */
	public int deleteBookmark(String pageNo,String bookId){
		System.out.println("Bookmark deleted with id: " + getBookmarkId(pageNo, bookId));
		return  database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID
				+ " = " + getBookmarkId(pageNo, bookId), null);
	}
	
	public void deleteAllPdfBookmarks()
	{
		 // The escape makes '_' literal, so rows whose book_id has no underscore are deleted:
		 // "1234" goes, "abc_12" stays.
		 database.delete(BookmarksHelper.TABLE_BOOKMARKS,BookmarksHelper.COLUMN_BOOK_ID+" NOT LIKE '%\\_%' escape '\\'", null);
	}
	
	public void deleteIndividualPdfBookmarks(String bookId)
	{
	    String where = BookmarksHelper.COLUMN_BOOK_ID+"=?";
		// String.valueOf turns a null bookId into the text "null", which is then matched
		// literally.
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, where, new String[] { String.valueOf(bookId) }); 
	}

	public List<BookmarksModel> getAllBookmarks(String BookId) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_BOOK_ID+"=?", new String[] { String.valueOf(BookId) }, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return bookmarks;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllBookmarksCursor(String BookId) {
		
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_BOOK_ID+"=?", new String[] { String.valueOf(BookId) }, null, null, null);
		
	}

	/**
	 * Only id and page are filled; the model's book id stays null.
	 */
	private BookmarksModel cursorToBookmark(Cursor cursor) {
		BookmarksModel bookmark = new BookmarksModel();
		bookmark.setId(cursor.getLong(0));
		// page_no is the third entry of allColumns
		bookmark.setPageno(cursor.getString(2));
		return bookmark;
	}
	
	/**
	 * Returns page_no of the first row matching both values, which equals pagenumber, or null if
	 * none exists.
	 */
	public String getBookmark(String pagenumber,String BookId)
	{
		String s=null;
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,BookmarksHelper.COLUMN_PAGE+"=? and "+BookmarksHelper.COLUMN_BOOK_ID+"=?",
				new String[] { String.valueOf(pagenumber), String.valueOf(BookId) }, null, null, null);

		if (cursor.moveToFirst()) {
			s = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
		}
		
	    cursor.close();
		return s;
	}
	
	/**
	 * Returns the first matching row's _id as text, or null when the pair is absent.
	 */
	public String getBookmarkId(String pagenumber,String BookId)
	{
		String s=null;
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,BookmarksHelper.COLUMN_PAGE+"=? and "+BookmarksHelper.COLUMN_BOOK_ID+"=?",
				new String[] { String.valueOf(pagenumber), String.valueOf(BookId) }, null, null, null);

		if (cursor.moveToFirst()) {
			s = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_ID));
		}
		
	    cursor.close();
		return s;
	}
}
