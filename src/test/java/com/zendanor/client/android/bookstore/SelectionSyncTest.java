/*
 * Exercises ServiceClient's two-way sync of EPUB selections for book 101. Two local selections are
 * pushed by the offline sync calls, which must each get a server id. They are then deleted on the
 * device, and after a fresh sign-in the online sync calls must bring them back with their ranges
 * and text. The type-3 selection is expected among bookmarks, and the type-1 selection among notes
 * and highlights.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Bookmarks and highlights made on this device go up to the store and come back down to a fresh shelf. */
@RunWith(RobolectricTestRunner.class)
public class SelectionSyncTest extends StoreClientTestBase {

	/**
	 * All display fields are filled in. The server id starts at 0, which the later getServerId() >
	 * 0 checks tell apart from an id assigned by the store.
	 */
	private static EpubSelectionItem selection(int type, String range, String text) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("101");
		item.setOpfId("ch1");
		item.setSelectionType(type);
		item.setSelectionRange(range);
		item.setSelectionDisplayText(text);
		item.setSelectionDisplayTitle("p. 3");
		item.setSelectionColor("yellow");
		item.setSelectionCreationDate("1700000000000");
		item.setStatus(1);
		item.setServerId(0);
		return item;
	}

	@Test
	public void bookmarksAndHighlightsSyncUpAndBackDown() throws Exception {
		final ServiceClient client = client();
		client.login(USER, PASSWORD);
		// The shelf arrives after login, so the test polls until book 101 is stored before it uses
		// the shelf item.
		waitFor("the shelf", () -> client.getShelfItem("101") != null);
		ShelfItem book = client.getShelfItem("101");
		client.addEpubSelection(selection(3, "0.25", null));
		client.addEpubSelection(selection(1, "range-1", "the old bridge"));

		// Bookmarks and highlights are uploaded by separate calls, each given the same shelf item.
		client.syncOfflineBookMarks(book);
		client.syncOfflineHighlights(book);

		List<EpubSelectionItem> bookmarks = client.getAllEpubBookmarks("101");
		List<EpubSelectionItem> highlights = client.getAllEpubNotesAndHighlights("101");
		assertEquals(1, bookmarks.size());
		assertEquals(1, highlights.size());
		assertTrue("the store numbered the bookmark", bookmarks.get(0).getServerId() > 0);
		assertTrue("the store numbered the highlight", highlights.get(0).getServerId() > 0);

		// this device forgets them; signing in again starts the online sync from the beginning
		client.deleteEpubSelection(bookmarks.get(0).getSelectionId());
		client.deleteEpubSelection(highlights.get(0).getSelectionId());
		client.logout();
		client.login(USER, PASSWORD);
		client.syncOnlineBookMarks();
		client.syncOnlineHighlights();

		// Both deletions left nothing for book 101 on the device, so every item read here came
		// down from the store.
		bookmarks = client.getAllEpubBookmarks("101");
		highlights = client.getAllEpubNotesAndHighlights("101");
		assertEquals(1, bookmarks.size());
		// The range and text compared are the values set in selection(), so the round trip must
		// keep the content, not just the count.
		assertEquals("0.25", bookmarks.get(0).getSelectionRange());
		assertEquals(1, highlights.size());
		assertEquals("the old bridge", highlights.get(0).getSelectionDisplayText());
		assertEquals("range-1", highlights.get(0).getSelectionRange());
	}
}
