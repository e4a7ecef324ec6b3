/*
 * SQLiteOpenHelper for epubbookmark.db at version 2, holding booksettings, bookmarks and highlight
 * tables whose names and columns are public constants for the DAO and provider. The constructor
 * opens the database at once, so onCreate or onUpgrade runs while the helper is constructed.
 * onCreate builds all three tables. onUpgrade reads every bookmark row, turns it into an
 * EpubSelectionItem and hands it to the ServiceClient from BookstoreClient, which is why the
 * Context is kept.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Helper class for the SQLite database operations.
 * 
 */
public class BookmarksHelper extends SQLiteOpenHelper {

	private Context context;
	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_BOOKSETTINGS = "booksettings";
	public static final String TABLE_HIGHLIGHT = "highlight";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PAGE = "page_no";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_OPFID = "opf_id";
	public static final String COLUMN_LASTPAGE = "lastpage";
	public static final String COLUMN_FONTTYPE = "fonttype";
	public static final String COLUMN_FONTSIZE = "fontsize";
	public static final String COLUMN_BOOKMARK_PERCENT = "percentange";
	public static final String COLUMN_SERIALIZE_KEY = "serialize_key";
	private static final String DATABASE_NAME = "epubbookmark.db";
	/**
	 * Raising this makes the next open call onUpgrade on an existing file.
	 */
	private static final int DATABASE_VERSION = 2;

	// Database creation sql statement
	private static final String DATABASE_CREATE1 = "create table "
			+ TABLE_BOOKSETTINGS + "( " + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
			+ COLUMN_LASTPAGE + " integer , "
			+ COLUMN_FONTTYPE + " VARCHAR , "
			+ COLUMN_FONTSIZE + " integer " + " );";
	private static final String DATABASE_CREATE2 = "create table "
			+ TABLE_BOOKMARKS + "( " + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
			+ COLUMN_OPFID + " VARCHAR NOT NULL, "
			+ COLUMN_BOOKMARK_PERCENT + " VARCHAR NOT NULL, "
			+ COLUMN_PAGE + " VARCHAR NOT NULL"
			+ " );";
	
	private static final String DATABASE_CREATE3 = "create table "
			+ TABLE_HIGHLIGHT + "( " + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
			+ COLUMN_PAGE + " VARCHAR , "
			+ COLUMN_SERIALIZE_KEY + " VARCHAR "
			+ " );";

	public BookmarksHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
		// Forces onCreate or onUpgrade to run now rather than on first use.
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE1);
		database.execSQL(DATABASE_CREATE2);
		database.execSQL(DATABASE_CREATE3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	Log.w(BookmarksHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		
		// Move the old bookmarks over to epub selections
		ServiceClient client = BookstoreClient.getInstance(context);
		// onUpgrade leaves all tables in place and only reads the bookmarks rows out of them.
		Cursor bookmarkCursor =database.query(TABLE_BOOKMARKS, null, null, null, null, null, null);
		try {
		// moveToNext from the initial position -1 lands on the first row, so the loop visits every
		// row.
		if(bookmarkCursor!=null&&bookmarkCursor.getCount()>0){
			while (bookmarkCursor.moveToNext()){
				EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
				epubSelectionItem.setBookId(bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_BOOK_ID)));
				// The stored percentage is parsed and divided by 100, so "42.5" becomes 0.425; a
				// non-numeric value throws NumberFormatException, the finally block closes the
				// cursor, and the exception escapes onUpgrade.
				epubSelectionItem.setSelectionRange(String.valueOf(Float.parseFloat(bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_BOOKMARK_PERCENT)))/100));
				epubSelectionItem.setOpfId(bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_OPFID)));
				epubSelectionItem.setPageDisplayNo(bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_PAGE)));
				String title =bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_PAGE));
				// "Stran 12" becomes "Page 12" as the display title; replace changes every
				// occurrence, and the page display number keeps the original text.
				if(title.contains("Stran")){
					title= title.replace("Stran", "Page");
				}
				epubSelectionItem.setSelectionDisplayTitle(title);
				epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
				epubSelectionItem.setStatus(1);
				epubSelectionItem.setUpdated(false);
				// Each row is passed to the client one by one.
				client.addEpubSelection(epubSelectionItem);
			}
				
		}
		} finally {
			// Runs even when parsing or addEpubSelection throws, so the cursor is always released.
			if (bookmarkCursor != null) {
				bookmarkCursor.close();
			}
		}
	}
}
