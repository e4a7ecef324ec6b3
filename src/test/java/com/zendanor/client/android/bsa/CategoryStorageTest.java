/*
 * Adds three categories, two of them under parent 10, then checks the full listing, sub-category
 * lookup by parent id, adding one more and deleting one, on a fresh storage.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Store categories and their sub-categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStorageTest {

	@Test
	public void categoriesAndSubCategoriesAreStoredAndReplaced() {
		Storage storage = StorageTestSupport.freshStorage();
		storage.addCategories(Arrays.asList(new Category("10", "Fiction", "0"), new Category("11", "Crime", "10"),
				new Category("12", "Poetry", "10")));

		assertEquals(3, storage.getCategories().size());
		// The children of 10 are expected with Crime first and two in all.
		assertEquals("Crime", storage.getSubCategories("10").get(0).getName());
		assertEquals(2, storage.getSubCategories("10").size());

		storage.addCategory(new Category("13", "Essays", "0"));
		// Essays is expected second under parent 0, after Fiction.
		assertEquals("Essays", storage.getSubCategories("0").get(1).getName());

		storage.deleteCategory("10");
		// There are four categories before the delete and three after, so deleting 10 is expected
		// to leave its sub-categories in place.
		assertEquals(3, storage.getCategories().size());
	}
}
