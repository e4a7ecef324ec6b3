/*
 * Exposes the bookmarks table through a ContentProvider: a UriMatcher sorts each Uri into the
 * whole-table case or the single-row case, and each operation turns that into SQL against the
 * database opened by BookmarksHelper. Table and id names come from BookmarkTable, and the checked
 * projection columns come from BookmarksHelper; both name the table bookmarks and the key _id.
 * Every write calls notifyChange on the Uri it received, and query registers its cursor on the
 * same Uri, so open cursors learn of later inserts, updates and deletes.
 */
package com.zendanor.client.android.bookstore.reader.provider;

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
	// used for the UriMatcher
	private static final int BOOKMARKS = 10;
	private static final int BOOKMARK_ID = 20;

	private static final String AUTHORITY = "com.zendanor.aha.android.bookstore.reader.epub.provider";
	private static final String BASE_PATH = "bookmarks";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/bookmarks";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/bookmark";

	/**
	 * The "/#" pattern accepts only a numeric last segment, so bookmarks/abc falls through to
	 * NO_MATCH and every operation throws IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);
	}

	// database
	private BookmarksHelper database;
  


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// For the table Uri the caller's selection is used as is; a null selection deletes every
		// row.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case BOOKMARKS:
			rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK, selection,
					selectionArgs);
			break;
		case BOOKMARK_ID:
			String id = uri.getLastPathSegment();
			// The id from the Uri is always applied; a caller selection is ANDed onto it, so
			// bookmarks/5 with book_id=? becomes _id=5 and book_id=? with the caller's args.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK,
						BookmarkTable.COLUMN_ID + "=" + id, 
						null);
			} else {
				rowsDeleted = sqlDB.delete(BookmarkTable.TABLE_BOOKMARK,
						BookmarkTable.COLUMN_ID + "=" + id 
						+ " and " + selection,
						selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either Uri form, even though CONTENT_TYPE and
		// CONTENT_ITEM_TYPE are defined.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		switch (uriType) {
		case BOOKMARKS:
			// SQLiteDatabase.insert returns the new row id, or -1 on failure.
			id = sqlDB.insert(BookmarkTable.TABLE_BOOKMARK, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned Uri is relative, just bookmarks/<id> with no scheme or authority; a failed
		// insert gives bookmarks/-1.
		return Uri.parse(BASE_PATH + "/" + id);
		
	}

	@Override
	public boolean onCreate() {
		// The BookmarksHelper constructor opens the database straight away, so schema creation or
		// upgrade runs while the provider starts.
		database = new BookmarksHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Check if the caller has requested a column which does not exist
		checkColumns(projection);

		// Set the table
		queryBuilder.setTables(BookmarkTable.TABLE_BOOKMARK);

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case BOOKMARKS:
			break;
		case BOOKMARK_ID:
			// adding the ID to the original query
			queryBuilder.appendWhere(BookmarkTable.COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		 

		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case BOOKMARKS:
			rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK, 
					values, 
					selection,
					selectionArgs);
			break;
		case BOOKMARK_ID:
			String id = uri.getLastPathSegment();
			// Same id handling as delete: with no selection only _id=<id> applies and
			// selectionArgs are dropped; otherwise the caller's clause is appended after and.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK, 
						values,
						BookmarkTable.COLUMN_ID + "=" + id, 
						null);
			} else {
				rowsUpdated = sqlDB.update(BookmarkTable.TABLE_BOOKMARK, 
						values,
						BookmarkTable.COLUMN_ID + "=" + id 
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
	 * A null projection skips the check and returns all columns; otherwise each requested name
	 * must be page_no, _id or book_id, so asking for opf_id throws IllegalArgumentException.
	 */
	private void checkColumns(String[] projection) {
		String[] available = { BookmarksHelper.COLUMN_PAGE,
				BookmarkTable.COLUMN_ID, BookmarksHelper.COLUMN_BOOK_ID };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	
		}
	

}
