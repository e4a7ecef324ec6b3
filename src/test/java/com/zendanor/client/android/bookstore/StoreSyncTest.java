/*
 * Verifies the catalogue and category sync that a new client starts on its first creation. The 22
 * books arrive in pages of 20 and 2; three categories are kept with Collection left out, and one
 * subcategory sits under id 5. A second test signs in and out, then runs doSync on its own thread
 * with a time limit. It checks that the resumed sync ends and the count stays 22.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Catalogue sync in pages and the categories, from the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class StoreSyncTest extends StoreClientTestBase {

	@Test
	public void firstStartSyncsTheWholeCatalogueAcrossPagesAndTheCategories() throws Exception {
		final ServiceClient client = client();
		// 22 books come in pages of 20 and 2
		waitFor("the second catalogue page", () -> client.getCatalogsCount() == 22);
		// Waiting for 22 rather than 20 ensures that the second page, which holds book 122, was
		// fetched.
		assertEquals("The River Path", client.getCatalogBook("101").getName());
		assertEquals("Copper Hills", client.getCatalogBook("122").getName());

		waitFor("the categories", () -> client.getCategories().size() == 3);
		List<String> names = new ArrayList<String>();
		for (Category category : client.getCategories()) {
			names.add(category.getName());
		}
		assertTrue(names.contains("Fiction") && names.contains("Poetry") && names.contains("Short stories"));
		assertFalse("the Collection category is left out", names.contains("Collection"));
		assertEquals("Short stories", client.getSubCategories("5").get(0).getName());
	}

	/**
	 * The 60 s test timeout guards the whole test, including the 20 s wait on doSync below.
	 */
	@Test(timeout = 60000)
	public void syncAfterSignOutResumesAfterTheStoredBooksAndEnds() throws Exception {
		final ServiceClient client = client();
		waitFor("the catalogue", () -> client.getCatalogsCount() == 22);
		client.login(USER, PASSWORD);
		client.logout();
		// sign-out clears the catalogue anchor: the next sync resumes after the 22 stored books
		ExecutorService sync = Executors.newSingleThreadExecutor();
		// doSync runs on its own thread, so get with a 20 s limit throws TimeoutException if the
		// sync keeps going instead of ending.
		Future<?> done = sync.submit(() -> {
			client.doSync(null);
			return null;
		});
		done.get(20, TimeUnit.SECONDS);
		sync.shutdown();
		// Resuming after the stored books adds no duplicates, so the count stays 22.
		assertEquals(22, client.getCatalogsCount());
	}
}
