/*
 * Serves the bookmarks SQLite table to other components through content URIs. A UriMatcher maps
 * the collection path to BOOKMARKS and a path ending in a numeric id to BOOKMARK_ID. Query,
 * insert, delete and update each switch on that code, then open the database through the helper
 * built in onCreate. Query, delete and update filter a single-row URI by the id from its last path
 * segment, combined with any caller selection. Each write notifies observers on the URI it
 * received, and query registers its cursor on that URI so those notifications reach it.
 */
package com.zendanor.bowker.android.db_client;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class BookMarksContentprovider extends ContentProvider{
	/**
	 * Same string as ReaderConstants.CONTENT_PROVIDER; CONTENT_URI and both matcher entries are
	 * built from it.
	 */
	private static final String AUTHORITY = "com.zendanor.aha.android.bookstore.reader.epub.provider";
	private static final String BASE_PATH = "bookmarks";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH);
 
	/**
	 * Directory and single-item MIME types built on the framework cursor base types.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/bookmarks";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/bookmark";
	/**
	 * Match codes returned by sURIMatcher; every operation's switch branches on them.
	 */
	private static final int BOOKMARKS = 10;
	private static final int BOOKMARK_ID = 20;
	 
	/**
	 * With NO_MATCH as the root code, an unregistered URI matches -1 and reaches the default
	 * branches, which throw IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
		// "#" accepts only a numeric segment, so bookmarks/5 gives BOOKMARK_ID while bookmarks/abc
		// matches nothing and is rejected.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);
	}
	
	// database
	private BookmarksHelper database;
	
	@Override
	public boolean onCreate() {
		// Building the helper does not open the file; each operation opens it lazily through
		// getWritableDatabase.
		database = new BookmarksHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		// Uisng SQLiteQueryBuilder instead of query() method
	   SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	
	    // Set the table
	   checkColumns(projection);
	   // Projection checking runs first, so an unknown column throws before any database work.
	   queryBuilder.setTables(BookmarksHelper.TABLE_BOOKMARKS);
	
	   int uriType = sURIMatcher.match(uri);
	   switch (uriType) {
	   case BOOKMARKS:
	    break;
	   // SQLiteQueryBuilder ANDs appendWhere with the caller's selection, so bookmarks/5 with
	   // selection "page_no=?" reads rows where _id=5 and page_no matches.
	   case BOOKMARK_ID:
	    // adding the ID to the original query
	    queryBuilder.appendWhere(BookmarksHelper.COLUMN_ID + "="
	      + uri.getLastPathSegment());
	    break;
	   default:
	    throw new IllegalArgumentException("Unknown URI: " + uri);
	   }
	
	   SQLiteDatabase db = database.getWritableDatabase();
	   // No grouping or having clause; sortOrder passes through unchanged.
	   Cursor cursor = queryBuilder.query(db, projection, selection,
	      selectionArgs, null, null, sortOrder);
	   // make sure that potential listeners are getting notified
	   cursor.setNotificationUri(getContext().getContentResolver(), uri);
	
	   return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {		
		int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = database.getWritableDatabase();
	  long id = 0;
	   switch (uriType) {
	   case BOOKMARKS:          
	    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
	    id = sqlDB.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
	    break;
	   default:
	    throw new IllegalArgumentException("Unknown URI: " + uri);
	   }
	   getContext().getContentResolver().notifyChange(uri, null);
	   // Returns a relative path with no scheme or authority; id 12 gives "bookmarks/12" and a
	   // failed insert gives "bookmarks/-1".
	   return Uri.parse(BASE_PATH + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		   SQLiteDatabase sqlDB = database.getWritableDatabase();
		   int rowsDeleted = 0;
		   switch (uriType) {
		   case BOOKMARKS:
		    // A null selection deletes every row in the table.
		    rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS, selection,
		      selectionArgs);
		    break;
		   case BOOKMARK_ID:
		    String id = uri.getLastPathSegment();
		    // Without a caller selection only the id filters; otherwise the inlined id is ANDed
		    // with it, and selectionArgs bind only the caller's placeholders.
		    if (TextUtils.isEmpty(selection)) {
		     rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS,
		       BookmarksHelper.COLUMN_ID + "=" + id, null);
		    } else {
		     rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS,
		       BookmarksHelper.COLUMN_ID + "=" + id + " and "
		       + selection, selectionArgs);
		    }
		    break;
		   default:
		    throw new IllegalArgumentException("Unknown URI: " + uri);
		   }
		   // Observers are notified even when no row was deleted.
		   getContext().getContentResolver().notifyChange(uri, null);
		   return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		   SQLiteDatabase sqlDB = database.getWritableDatabase();
		   int rowsUpdated = 0;
		   switch (uriType) {
		   case BOOKMARKS:
		    rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
		    		values, 
		      selection,
		      selectionArgs);
		    break;
		   case BOOKMARK_ID:
		    String id = uri.getLastPathSegment();
		    // Same id and selection combination as delete, e.g. bookmarks/3 with "book_id=?"
		    // updates row 3 only if its book_id matches.
		    if (TextUtils.isEmpty(selection)) {
		     rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
		    		 values,
		    		 BookmarksHelper.COLUMN_ID + "=" + id,
		       null);
		    } else {
		     rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
		    		 values,
		    		 BookmarksHelper.COLUMN_ID + "=" + id 
		       + " and " 
		       + selection,
		       selectionArgs);
		    }
		    break;
		   default:
		    throw new IllegalArgumentException("Unknown URI: " + uri);
		   }
		   getContext().getContentResolver().notifyChange(uri, null);
		   return rowsUpdated;
	}
	
	/**
	 * Only page_no, _id and book_id may be requested; a null projection skips the check, and
	 * {"_id","title"} throws because "title" is not in the set.
	 */
	private void checkColumns(String[] projection) {
		String[] available = { BookmarksHelper.COLUMN_PAGE, BookmarksHelper.COLUMN_ID,
				BookmarksHelper.COLUMN_BOOK_ID };
		if (projection != null) {
		HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
		HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
		
		// Check if all columns which are requested are available
		if (!availableColumns.containsAll(requestedColumns)) {
		throw new IllegalArgumentException("Unknown columns in projection");
		}
		}
		}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

}
