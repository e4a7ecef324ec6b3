/*
 * Checks catalogue storage: syncing books, paging by offset and limit, status and category
 * filters, author search, sort codes, in-place update on a later sync, download progress, and
 * filtering by supported language. The book helper fills the fields a catalogue insert is given
 * here, with categories as a JSON array string. The names helper reduces any list of catalogue
 * items to their names in order, so results compare as plain lists. BookshelfStorageTest also uses
 * both helpers.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store catalogue: sync, paging, filters, sorting and the language filter. */
@RunWith(RobolectricTestRunner.class)
public class CatalogStorageTest {

	/**
	 * categories is JSON array text such as ["10"]; the product URL is built from the id, so each
	 * book gets a distinct one.
	 */
	static CatalogItem book(String id, String name, int status, String categories) {
		CatalogItem item = new CatalogItem();
		item.setId(id);
		item.setName(name);
		item.setShortTitle(name);
		item.setDownloadStatus(status);
		item.setCategories(categories);
		item.setProductURL("http://localhost/" + id);
		return item;
	}

	/**
	 * Keeps the list's order, so an assertion on its result also checks sorting.
	 */
	static List<String> names(List<? extends CatalogItem> items) {
		List<String> names = new ArrayList<String>();
		for (CatalogItem item : items) {
			names.add(item.getName());
		}
		return names;
	}

	@Test
	public void catalogueIsPagedFilteredSearchedAndSorted() {
		Storage storage = StorageTestSupport.freshStorage();
		CatalogItem cherry = book("1", "Cherry", CatalogItem.STATUS_SUBSCRIBED, "[\"10\"]");
		// The author goes in as additional info and is expected back from getAuthors.
		cherry.addAdditionalInfo("Author", "Ann Writer");
		storage.addCatlogBooks(Arrays.asList(cherry, book("2", "Apple", CatalogItem.STATUS_DOWNLOADED, "[\"10\"]"),
				book("3", "Banana", CatalogItem.STATUS_SUBSCRIBED, "[\"20\"]")));

		assertEquals(3, storage.getCatalogsCount());
		// With code 7, offset 0 and limit 2 give Apple and Banana, and offset 2 gives the
		// remaining Cherry, so pages split the same ordering.
		assertEquals(Arrays.asList("Apple", "Banana"), names(storage.getCatalogBooks(0, 2, 7, null, null, null)));
		assertEquals(Arrays.asList("Cherry"), names(storage.getCatalogBooks(2, 2, 7, null, null, null)));
		// Code 8 with the filter one returns Cherry then Banana; code 2 returns only Apple, the
		// single downloaded book.
		assertEquals(Arrays.asList("Cherry", "Banana"), names(storage.getCatalogBooks(0, 10, 8, null, "one", null)));
		assertEquals(Arrays.asList("Apple"), names(storage.getCatalogBooks(0, 10, 2, null, null, null)));
		// The search text Ann Wr matches Cherry through its author, not its name.
		assertEquals(Arrays.asList("Cherry"), names(storage.getCatalogBooks(0, 10, 3, "Ann Wr", null, null)));
		// Category 10 keeps Apple and Cherry and leaves out Banana, which is in 20.
		assertEquals(Arrays.asList("Apple", "Cherry"), names(storage.getCatalogBooks(0, 10, 7, null, "10", null)));
		assertEquals("Ann Writer", storage.getCatalogBook("1").getAuthors());

		// a later sync updates the book in place instead of adding it again
		CatalogItem moved = book("3", "Banana", CatalogItem.STATUS_SUBSCRIBED, "[\"20\"]");
		moved.setProductURL("http://localhost/new");
		storage.addCatlogBooks(Arrays.asList(moved));
		// The count stays at 3 and the URL is the new one, so book 3 was updated rather than added
		// a second time.
		assertEquals(3, storage.getCatalogsCount());
		assertEquals("http://localhost/new", storage.getCatalogBook("3").getProductURL());

		storage.updateDownloadStatus("3", CatalogItem.STATUS_DOWNLOADING, 40, "/books/3.epub");
		// The catalogue row holds the download percentage passed in, here 40.
		assertEquals(40, storage.getCatalogBook("3").getDownloadPercentage());
	}

	@Test
	public void languageFilterKeepsBooksInTheChosenLanguage() {
		Storage storage = StorageTestSupport.freshStorage();
		storage.addCatlogBooks(Arrays.asList(book("1", "Cherry", CatalogItem.STATUS_SUBSCRIBED, "[\"10\"]"),
				book("2", "Apple", CatalogItem.STATUS_DOWNLOADED, "[\"10\"]"),
				book("3", "Banana", CatalogItem.STATUS_SUBSCRIBED, "[\"20\"]")));
		// Books 1 and 2 get English and book 3 only French, so an English filter should never
		// return Banana.
		storage.querySupportLanguagesTable(1, "1", "[\"en\",\"de\"]", null);
		storage.querySupportLanguagesTable(1, "2", "[\"en\"]", null);
		storage.querySupportLanguagesTable(1, "3", "[\"fr\"]", null);

		// English with category 10 returns Apple then Cherry; with the filter one only Cherry is
		// left.
		assertEquals(Arrays.asList("Apple", "Cherry"), names(storage.getShelfItemsByLanguageFilter("en", "10", 0, 10, 0, 7)));
		assertEquals(Arrays.asList("Cherry"), names(storage.getShelfItemsByLanguageFilter("en", "one", 0, 10, 0, 7)));
		// The filter two with English counts one book.
		assertEquals(1, storage.getCategoryCount(7, null, "two", "en"));
		assertEquals(Arrays.asList("Banana"), names(storage.getCatalogBooks(0, 10, 7, "Ban", null, "fr")));

		// Calling with 3 for book 3 is expected to leave no French match for category 20
		// afterwards.
		storage.querySupportLanguagesTable(3, "3", "[\"fr\"]", null);
		assertEquals(0, storage.getShelfItemsByLanguageFilter("fr", "20", 0, 10, 0, 7).size());
	}
}
