/*
 * Reads and writes bookmark rows in the bookmarks table of the BookmarksHelper database, and can
 * copy all of them into epub selections through a ContentResolver batch. The SQLiteDatabase field
 * is set only by open(), so open() must be called before any query or delete method, and close()
 * ends that handle. Query methods turn rows into BookmarksModel objects through cursorToBookmark,
 * or return raw values or cursors. migrateBookmarkData opens and closes the database itself and
 * records success in MigrationPreference.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {

	// Database fields
	private  SQLiteDatabase database;
	private  BookmarksHelper dbHelper;
	
	Context context;
	/**
	 * Projection shared by every query; cursorToBookmark reads these five columns by name.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN_ID,
			BookmarksHelper.COLUMN_BOOK_ID, BookmarksHelper.COLUMN_OPFID,
			BookmarksHelper.COLUMN_BOOKMARK_PERCENT,
			BookmarksHelper.COLUMN_PAGE };
	
	/**
	 * Written as selectionType on each migrated row in copyData.
	 */
	private static final int SELECTION_TYPE_BOOKMARK = 3;

	public BookmarksDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
		this.context =context;
		

	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


	/**
	 * Returns the new row id, or -1 if the insert fails, for example when an argument is null and
	 * its NOT NULL column rejects it.
	 */
	public Long createBookmark(String pageno, String bookid, String opfid,
			String percentange) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_PAGE, pageno);
		values.put(BookmarksHelper.COLUMN_BOOK_ID, bookid);
		values.put(BookmarksHelper.COLUMN_OPFID, opfid);
		values.put(BookmarksHelper.COLUMN_BOOKMARK_PERCENT, percentange);
		return database.insert(BookmarksHelper.TABLE_BOOKMARKS, null,
				values);
	}



	public void deleteComment(BookmarksModel comment) {
		// Deletes by the model's row id.
		long id = comment.getmColoumId();
		System.out.println("Bookmark deleted with id: " + id);
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID
				+ " = " + id, null);
	}

	/*
	 * Delete Bookmark by pageno
	 */

	public int deleteBookmark(String pageno, String book_id) {

		// getBookmarkId runs twice, once to log and once to build the clause; when no row matches
		// it returns null, the clause becomes _id = null, which SQLite never treats as true, and 0
		// is returned.
		System.out
		.println("Bookmark deleted with id: " + getBookmarkId(pageno, book_id));

		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = "
						+ getBookmarkId(pageno, book_id), null);


	}
	/*
	 * Delete Bookmarks of individual PDF files
	 */
	public void deleteIndividualPdfBookmarks(String bookId){
		
		// Removes every bookmark of one book; the literal column name equals
		// BookmarksHelper.COLUMN_BOOK_ID.
		String whereClause= "book_id"+"=?";

		database.delete(BookmarksHelper.TABLE_BOOKMARKS, whereClause,
				new String[] { String.valueOf(bookId) });
	}

	/**
	 * Deletes a single row by _id; a long argument picks this overload.
	 */
	public int deleteBookmark(long bookmark) {

		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = " + bookmark, null);
		
		
	}
	public int deleteBookmark() {
		System.out.println("Robin : bookmark deleted");
		// A null where clause deletes every row in the table and returns the count removed.
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				 null, null);
		

	}
	/**
	 * Despite taking one String, this overload filters on book_id, not _id: deleteBookmark("5")
	 * removes all bookmarks of book 5, while deleteBookmark(5L) removes row 5.
	 */
	public int deleteBookmark(String id) {

		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_BOOK_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	/*
	 * Get all bookmarks of one book
	 */
	public List<BookmarksModel> getAllBookmarks(String book_id) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(book_id) }, null, null, null);

		// On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarks;
	}

	public List<BookmarksModel> getBookmarks(String book_id) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,
				BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(book_id) }, null, null, null);

		// The same query and loop as getAllBookmarks.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarks;
	}

	/**
	 * The caller owns this cursor and must close it.
	 */
	public Cursor getAllBookmarksCursor(String book_id) {
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,
				BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(book_id) }, null, null, null);
	}

	/**
	 * Columns are looked up by name, so the order in allColumns does not matter, but each must be
	 * in the projection or getColumnIndex returns -1.
	 */
	private BookmarksModel cursorToBookmark(Cursor cursor) {

		BookmarksModel bookmarks = new BookmarksModel();
		bookmarks.setmColoumId(cursor.getLong(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_ID)));
		bookmarks.setBookId(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
		bookmarks.setOpfId(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
		bookmarks.setPageno(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
		bookmarks.setPercentage(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT)));
		return bookmarks;
	}

	/**
	 * Returns the page_no of the first row matching page and book, which equals the pageno
	 * argument, so callers can treat non-null as "bookmark exists".
	 */
	public String getBookmark(String pageno, String book_id) {

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,
				BookmarksHelper.COLUMN_PAGE + "=?" + " and "
						+ BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(book_id) },
				null, null, null);
		if (cursor.moveToFirst()) {
			String bmark = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
			// make sure to close the cursor
			cursor.close();
			return bmark;
		}

		cursor.close();
		return null;

	}

	/**
	 * Like the two-key lookup but also requires opf_id to match; note the argument order bookid,
	 * opfid, pageno differs from the query's placeholder order, which the args array follows.
	 */
	public String getBookmark(String bookid, String opfid, String pageno) {

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_PAGE + "=?"
						+ " and " + BookmarksHelper.COLUMN_BOOK_ID + "=?"
						+ " and "
						+ BookmarksHelper.COLUMN_OPFID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(bookid),
						String.valueOf(opfid) }, null, null, null);
		if (cursor.moveToFirst()) {
			String bmark = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
			// make sure to close the cursor
			cursor.close();
			return bmark;
		}

		cursor.close();
		return null;

	}

	/**
	 * Returns the matching row's _id as a string, or null when the page has no bookmark in that
	 * book.
	 */
	public String getBookmarkId(String pageno, String book_id) {

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns,
				BookmarksHelper.COLUMN_PAGE + "=?" + " and "
						+ BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(book_id) },
				null, null, null);
		if (cursor.moveToFirst()) {
			String bmark = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_ID));
			// make sure to close the cursor
			cursor.close();
			return bmark;
		}

		cursor.close();
		return null;
	}
	public void migrateBookmarkData() {
		
		ContentResolver contentResolver = context.getContentResolver();
		
		// Opens its own handle, so callers need not call open() first; close() at the end releases
		// it.
		open();
		
		Cursor bookmarkCursor = getAllBookmarks();
		
		bookmarkCursor.moveToFirst();
		ArrayList<ContentProviderOperation> offerOps = new ArrayList<ContentProviderOperation>();
		
		while(!bookmarkCursor.isAfterLast())
		{
		
			ContentProviderOperation.Builder offer = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
			offer.withValues(copyData(bookmarkCursor));
			offerOps.add(offer.build());
			
			
			bookmarkCursor.moveToNext();
			
		}

		// With no rows nothing is sent and the migration flag is left unset.
		if (!offerOps.isEmpty()) {

			try {

				 // All inserts go in one batch under the bsa authority; the flag is set only if
				 // applyBatch returns without throwing, and any failure is printed and leaves it
				 // unset.
				 contentResolver.applyBatch(
								"com.zendanor.aha.android.bsa", offerOps);

					MigrationPreference
							.setBookmarkMigration_successful(true);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		
		// The cursor and database are closed whether or not the batch succeeded.
		bookmarkCursor.close();
		
		this.close();
		
		
		
		
		
	}
	
	/**
	 * Unfiltered projection over every book, used only by the migration.
	 */
	private Cursor getAllBookmarks() {
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, null,
				null, null, null, null);
	}
	/**
	 * Returns content Value populated with bookmark's data
	 * @param cursor cursor positioned on the bookmark row
	 * 
	 * @return values for an epub selection
	 */
	private ContentValues copyData(Cursor cursor) {

		ContentValues values = new ContentValues();

		// The selection keys mirror the bookmark columns: book and opf ids as is, page to page,
		// and the stored percentage string to selectionRange.
		values.put("book_Id", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));

		values.put("opfId", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
		
		values.put("page", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
		
		values.put("selectionRange", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT)));

		values.put("selectionType", SELECTION_TYPE_BOOKMARK);

		// The creation time is the moment of migration, not when the bookmark was made.
		values.put("selectionCreationDate", System.currentTimeMillis());

		return values;
	}



}
