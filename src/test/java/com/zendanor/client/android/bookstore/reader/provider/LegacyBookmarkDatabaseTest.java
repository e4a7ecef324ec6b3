/*
 * Checks the older EPUB and PDF bookmark stores through their content provider and DAOs. A
 * bookmark should go when its book is deleted or when another user's data is cleared, lists should
 * be filtered by book id, and a version 1 bookmark database should move into the shared storage's
 * EPUB selections. Each test runs on a fresh Robolectric application. The @Before hook clears the
 * process-wide client and storage singletons, so no test reaches storage opened against an earlier
 * test's application.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The older bookmark databases: deleted with a book and at a user change, and migrated. */
@RunWith(RobolectricTestRunner.class)
public class LegacyBookmarkDatabaseTest {

	/**
	 * Robolectric's application for the current test, read again in dropKeptInstances before every
	 * test.
	 */
	private Context context;

	@Before
	public void dropKeptInstances() throws ReflectiveOperationException {
		// the client and the storage factory live for the process; each test has a new app
		for (Field kept : new Field[] { BookstoreClient.class.getDeclaredField("instance"),
				StorageFactory.class.getDeclaredField("factory") }) {
			// Both fields are private statics, so access checks must be lifted first or set throws
			// IllegalAccessException; passing null as the target writes the static field itself.
			kept.setAccessible(true);
			kept.set(null, null);
		}
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Inserts one EPUB bookmark through the content resolver, so the provider's insert path is
	 * used rather than the DAO; chapter and percent are fixed and only book id and page vary.
	 */
	private void addEpubBookmark(String bookId, String page) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_BOOK_ID, bookId);
		values.put(BookmarksHelper.COLUMN_OPFID, "ch1");
		values.put(BookmarksHelper.COLUMN_BOOKMARK_PERCENT, "45");
		values.put(BookmarksHelper.COLUMN_PAGE, page);
		context.getContentResolver().insert(BookMarksContentprovider.CONTENT_URI, values);
	}

	/**
	 * Counts every row of an unfiltered provider query, across all books; the cursor is closed so
	 * repeated calls do not leave it open.
	 */
	private int epubBookmarkCount() {
		Cursor cursor = context.getContentResolver().query(BookMarksContentprovider.CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void epubBookmarksGoWithTheirBookAndWithTheUser() {
		addEpubBookmark("b1", "Page 1");
		addEpubBookmark("b1", "Page 2");
		addEpubBookmark("b2", "Page 3");
		ServiceClient client = BookstoreClient.getInstance(context);

		// Deleting b1 should take both of its bookmarks and leave b2's single one.
		client.deleteBook("b1", context.getCacheDir() + "/b1", false);
		assertEquals(1, epubBookmarkCount());

		// a login as another user
		((BookstoreClient) client).deletePreviousUserData(2, "u1");
		// Clearing the previous user's data is expected to drop the remaining b2 bookmark too, so
		// the count falls from 1 to 0.
		assertEquals(0, epubBookmarkCount());
	}

	@Test
	public void epubBookmarksAreListedForTheirBookOnly() {
		BookmarksDAO bookmarks = new BookmarksDAO(context);
		bookmarks.open();
		// createBookmark returns the new row id, which the listing for b1 must carry back as its
		// column id.
		long first = bookmarks.createBookmark("Page 1", "b1", "ch1", "10");
		bookmarks.createBookmark("Page 2", "b2", "ch1", "20");
		List<BookmarksModel> listed = bookmarks.getAllBookmarks("b1");
		assertEquals(1, listed.size());
		assertEquals(first, listed.get(0).getmColoumId());
		bookmarks.close();
	}

	@Test
	public void pdfBookmarksOfADeletedBookAreRemoved() {
		com.zendanor.bowker.android.db_client.BookmarksDAO pdfBookmarks =
				new com.zendanor.bowker.android.db_client.BookmarksDAO(context);
		pdfBookmarks.open();
		pdfBookmarks.createBookmark("Page 12", "p1");
		pdfBookmarks.createBookmark("Page 3", "p2");
		pdfBookmarks.deleteIndividualPdfBookmarks("p1");
		// Deleting p1's bookmarks must leave p2's single bookmark intact, checked both by its page
		// text and by the list size.
		assertEquals("Page 3", pdfBookmarks.getAllBookmarks("p2").get(0).getPageno());
		assertEquals(1, pdfBookmarks.getAllBookmarks("p2").size());
		pdfBookmarks.close();
	}

	@Test
	public void bookmarksOfTheFirstVersionMoveToEpubSelections() {
		// Builds a version 1 bookmark database by hand, with the old column names, so that opening
		// the DAO has an old schema to upgrade from.
		SQLiteDatabase old = context.openOrCreateDatabase("epubbookmark.db", Context.MODE_PRIVATE, null);
		old.execSQL("create table bookmarks(_id integer primary key autoincrement, book_id VARCHAR NOT NULL,"
				+ " opf_id VARCHAR NOT NULL, percentange VARCHAR NOT NULL, page_no VARCHAR NOT NULL)");
		old.execSQL("insert into bookmarks(book_id, opf_id, percentange, page_no) values ('b7', 'ch2', '45', 'Stran 12')");
		old.setVersion(1);
		old.close();

		// Opening and closing the DAO is enough to run the upgrade; nothing is read from it here.
		new BookmarksDAO(context).close();

		List<EpubSelectionItem> moved = StorageFactory.getInstance(context).getStorage().getAllEpubBookmarks("b7");
		// The moved row is expected with its page label rewritten from Stran 12 to Page 12 and its
		// percent 45 turned into the fraction 0.45, while the chapter id ch2 carries over
		// unchanged.
		assertEquals("Page 12", moved.get(0).getSelectionDisplayTitle());
		assertEquals("0.45", moved.get(0).getSelectionRange());
		assertEquals("ch2", moved.get(0).getOpfId());
	}
}
