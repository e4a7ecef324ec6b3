/*
 * Static schema helper for a bookmarks table with an autoincrement _id and a non-null pageno text
 * column. onCreate runs the create statement, and onUpgrade drops the table and then calls
 * onCreate, so the caller must pass a database it may write to.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
* Helper class for the SQLite database operations.
* 
*/
public class BookmarkTable {

	/**
	 * The provider uses this name and COLUMN_ID against the BookmarksHelper database, whose
	 * bookmarks table has the same name and _id key.
	 */
	public static final String TABLE_BOOKMARK = "bookmarks";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PAGE = "pageno";


	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_BOOKMARK
			+ "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_PAGE + " text not null"
			+ ");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(BookmarkTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Dropping before recreating loses every row, whatever the old and new versions are.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
		onCreate(database);
	}
}
