/*
 * Creates and versions the SQLite file holding the bookmarks table: an autoincrement _id plus
 * book_id and page_no text columns, both NOT NULL. The provider and the DAO each build their own
 * helper over the same file name. An upgrade drops and recreates the table, losing every stored
 * bookmark.
 */
package com.zendanor.bowker.android.db_client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarksHelper extends SQLiteOpenHelper{
	  public static final String TABLE_BOOKMARKS = "bookmarks";
	  /**
	   * Bookmark row key; the DAO reads it back as text and the provider filters on it from URI
	   * ids.
	   */
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_PAGE = "page_no";
	  public static final String COLUMN_BOOK_ID = "book_id";

	  private static final String DATABASE_NAME = "bsabookmark.db";
	  /**
	   * Raising this triggers onUpgrade, which wipes all rows.
	   */
	  private static final int DATABASE_VERSION = 1;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_BOOKMARKS + "( " + COLUMN_ID
	      + " integer primary key autoincrement, "+ COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
	      + COLUMN_PAGE
	      + " VARCHAR NOT NULL );";

	  public BookmarksHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  /**
	   * Lets a caller choose another file name, cursor factory and version.
	   */
	  public BookmarksHelper(Context context, String name,
	      SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    // Runs only when the database file does not yet exist.
	    database.execSQL(DATABASE_CREATE);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(BookmarksHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Drop before recreate, since onCreate issues a plain create table that fails if the table
	    // remains.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
	    onCreate(db);
	  }

	}
