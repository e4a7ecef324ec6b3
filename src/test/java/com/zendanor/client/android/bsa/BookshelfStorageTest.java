/*
 * Drives the shared Storage against a fresh database to check the bookshelf. It covers books added
 * by sync, counting, listing with search, filter and sort codes, a backup list while a download is
 * unfinished, download updates and deletion. The shelfBook helper builds the small ShelfItem these
 * inserts need and is reused by the selection and schema tests. CatalogStorageTest supplies the
 * catalogue book helper and the names extractor.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** The user's bookshelf: sync, listing, search, sort, status, backup and delete. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfStorageTest {

	/**
	 * Sets the fields every shelf insert in these tests relies on; contentModified is the empty
	 * string, which the schema test later reads back.
	 */
	static ShelfItem shelfBook(String id, String name, int status) {
		ShelfItem item = new ShelfItem();
		item.setId(id);
		item.setName(name);
		item.setShortTitle(name);
		item.setDownloadStatus(status);
		item.setVideo_enabled("no");
		item.setContentModified("");
		return item;
	}

	@Test
	public void bookshelfIsListedSortedSearchedAndDeleted() {
		Storage storage = StorageTestSupport.freshStorage();
		// Only book 1 is added to the catalogue directly, so its catalogue row can show the status
		// copied from the shelf; 9_4 is still expected to be readable as a catalogue book further
		// down.
		storage.addCatlogBooks(Arrays.asList(CatalogStorageTest.book("1", "Cherry", CatalogItem.STATUS_SUBSCRIBED, "[]")));
		storage.addBookshelfBooks(Arrays.asList(shelfBook("1", "Cherry", CatalogItem.STATUS_DOWNLOADED),
				shelfBook("2", "Apple", CatalogItem.STATUS_DOWNLOADING), shelfBook("9_4", "Banana", CatalogItem.STATUS_DOWNLOADED)));

		assertEquals(3, storage.getBookselfItemsCount());
		// the bookshelf's status is copied to the catalogue by the schema's triggers
		assertEquals(CatalogItem.STATUS_DOWNLOADED, storage.getCatalogBook("1").getDownloadStatus());
		// With code 2 the two books whose status is downloaded, Banana and Cherry, are expected
		// and the downloading Apple is left out; sets are compared so the order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("Banana", "Cherry")),
				new HashSet<String>(CatalogStorageTest.names(storage.getBookselfItems(0, 10, 2, null, null, null))));
		// Search text nan with the last argument no matches only Banana, the filter four keeps
		// only Banana, and the filter three counts two books.
		assertEquals(Arrays.asList("Banana"), CatalogStorageTest.names(storage.getBookselfItems(0, 10, 3, "nan", null, "no")));
		assertEquals(Arrays.asList("Banana"), CatalogStorageTest.names(storage.getBookselfItems(0, 10, 0, null, "four", null)));
		assertEquals(2, storage.getShelfCategoryCount(0, null, "three", null));
		// Apple is the only book still downloading, so it is the one expected in the backup list.
		assertEquals("Apple", storage.getBackup().get(0).getName());
		assertEquals("Banana", storage.getCatalogBook("9_4").getName());

		// Finishing Apple's download stores its file path and empties the backup, which getBackup
		// then reports as null rather than an empty list.
		storage.updateDownloadStatus("2", CatalogItem.STATUS_DOWNLOADED, 100, "/books/2.epub");
		assertEquals("/books/2.epub", storage.getBookshelfItem("2").getDownloadedFileLocation());
		assertNull(storage.getBackup());

		// After book 1 is deleted, deleteMyBookshelf(0) is expected to leave only Banana in the
		// books table.
		storage.deleteBookshelfBook("1");
		assertNull(storage.getBookshelfItem("1"));
		storage.deleteMyBookshelf(0);
		assertEquals(Arrays.asList("Banana"), CatalogStorageTest.names(storage.getAllFromBooksTable()));
	}

	@Test
	public void nameSortsFollowTheirCodes() {
		Storage storage = StorageTestSupport.freshStorage();
		storage.addBookshelfBooks(Arrays.asList(shelfBook("1", "Cherry", 2), shelfBook("2", "Apple", 2), shelfBook("3", "Banana", 2)));

		// The sort constants are passed by name, so the asserted orders check the constants and
		// the query together.
		assertEquals(Arrays.asList("Apple", "Banana", "Cherry"),
				CatalogStorageTest.names(storage.getBookselfItems(0, 10, Storage.SORTBY_NAME_ASC, null, null, null)));
		assertEquals(Arrays.asList("Cherry", "Banana", "Apple"),
				CatalogStorageTest.names(storage.getBookselfItems(0, 10, Storage.SORTBY_NAME_DESC, null, null, null)));
	}

	@Test
	public void bookUpdatesKeepTheRowsOwnValues() {
		Storage storage = StorageTestSupport.freshStorage();
		ShelfItem read = shelfBook("1", "Cherry", 2);
		read.setDownloadDate("2024-05-01");
		read.setMediumImageDownloadURL("http://localhost/cover.png");
		read.setLastReadpage(12);
		storage.addBookshelfBooks(Arrays.asList(read));

		ShelfItem stored = storage.getBookshelfItem("1");
		// The download date set before the insert is read back unchanged.
		assertEquals("2024-05-01", stored.getDownloadDate());

		// the reader saves the book again when it closes: the last page read stays
		stored.setLastReadDate("2024-06-01");
		// updateBooksTable gets the row read back, with only the last read date changed, and the
		// last page read of 12 must still be there afterwards.
		storage.updateBooksTable(stored);
		assertEquals(12, storage.getBookshelfItem("1").getLastReadpage());
	}
}
