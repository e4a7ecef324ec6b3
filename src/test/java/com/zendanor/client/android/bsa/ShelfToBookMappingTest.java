/*
 * Checks two paths of a fresh Storage: shelf-to-book rows, whose insert returns a row id, and
 * bookshelf books, which are looked up by the account id set on each ShelfItem. The books are made
 * with BookshelfStorageTest.shelfBook and turned into titles with CatalogStorageTest.names.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Books placed on shelves, and the books of one account. */
@RunWith(RobolectricTestRunner.class)
public class ShelfToBookMappingTest {

	@Test
	public void booksAreMappedToShelvesAndListedByAccount() {
		Storage storage = StorageTestSupport.freshStorage();
		int first = storage.addMappingToShelfToBookTable(new ShelfToBookMapping(1, "b1"));
		assertTrue(first > 0);
		// Row ids run one after another. If the first insert returns 1, the second must return 2,
		// so the table must start empty.
		assertEquals(first + 1, storage.addMappingToShelfToBookTable(new ShelfToBookMapping(1, "b2")));

		ShelfItem mine = BookshelfStorageTest.shelfBook("b1", "Cherry", 2);
		mine.setAccountId("acc-1");
		ShelfItem other = BookshelfStorageTest.shelfBook("b2", "Apple", 2);
		other.setAccountId("acc-2");
		// Two books are stored under different accounts, acc-1 and acc-2. A lookup must return
		// only the books of the account asked for.
		storage.addBookshelfBooks(Arrays.asList(mine, other));

		Account account = new Account();
		account.setAccountId("acc-1");
		// Only "Cherry" carries acc-1, so the lookup yields that one title and leaves out "Apple"
		// of acc-2.
		assertEquals(Arrays.asList("Cherry"), CatalogStorageTest.names(storage.getBookItemsByAccount(account)));
		account.setAccountId("acc-3");
		// acc-3 has no books, and the lookup returns null for it rather than an empty list.
		assertNull(storage.getBookItemsByAccount(account));
	}
}
