/*
 * Checks the EPUB selection table used for highlights, notes, bookmarks and last-read pages. It
 * covers local add, lookup, update and delete, queries by book and chapter, and rewriting a
 * chapter id. It also covers server sync matched by server id and removal along with the book. The
 * selection helper fills what these inserts need, with status 1 and tag id 0, and the PDF
 * annotation test reuses it. A status of 0 marks a row removed locally but kept for sync.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** EPUB highlights, notes and bookmarks, and their merge with the server's copies. */
@RunWith(RobolectricTestRunner.class)
public class EpubSelectionStorageTest {

	/**
	 * The same text goes into both display text and display title.
	 */
	static EpubSelectionItem selection(String bookId, String opfId, int type, String text, int serverId) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(bookId);
		item.setOpfId(opfId);
		item.setSelectionType(type);
		item.setSelectionDisplayText(text);
		item.setSelectionDisplayTitle(text);
		item.setSelectionTagId(0);
		item.setServerId(serverId);
		item.setStatus(1);
		return item;
	}

	@Test
	public void highlightsNotesAndBookmarksAreKeptPerBookAndChapter() {
		Storage storage = StorageTestSupport.freshStorage();
		// addEpubSelection returns the new row id, kept to read, update and delete this highlight
		// later.
		int highlight = storage.addEpubSelection(selection("b1", "ch1", 1, "a highlight", 0));
		storage.addEpubSelection(selection("b1", "ch1", 2, "a note", 0));
		storage.addEpubSelection(selection("b1", "ch2", 3, "Page 4", 0));
		EpubSelectionItem deleted = selection("b1", "ch1", 1, "removed, kept for sync", 0);
		deleted.setStatus(0);
		storage.addEpubSelection(deleted);

		// With the second argument 1, b1's four rows narrow to one.
		assertEquals(1, storage.getAllEpubSelectionsForBook("b1", 1).size());
		// Chapter ch1 holds three rows, the highlight with status 0 included.
		assertEquals(3, storage.getAllEpubNotesAndHighlights("b1", "ch1").size());
		assertEquals("Page 4", storage.getAllEpubBookmarks("b1").get(0).getSelectionDisplayText());
		assertEquals(1, storage.getAllBookMarksForEpub("b1", "ch2").size());
		// isBookmarkExist matches on book, chapter, page text and type 3.
		assertEquals("Page 4", storage.isBookmarkExist("b1", "ch2", "Page 4", 3).getSelectionDisplayText());

		EpubSelectionItem item = storage.getEpubSelectionItemfromTable(highlight);
		item.setSelectionColor("#ff5b3b");
		storage.updateEpubSelection(item);
		assertEquals("#ff5b3b", storage.getEpubSelectionItemfromTable(highlight).getSelectionColor());

		// an old TOC id stored as the chapter becomes the manifest id
		storage.updateBookamrksBasedonTocOpfId("b1", "item-ch2", "ch2");
		assertEquals(1, storage.getAllBookMarksForEpub("b1", "item-ch2").size());

		storage.deleteEpubSelection(highlight);
		assertNull(storage.getEpubSelectionItemfromTable(highlight));
	}

	@Test
	public void serverSyncAddsUpdatesAndDeletesByServerId() {
		Storage storage = StorageTestSupport.freshStorage();
		// The local row has server id 71, so the synced copy with 71 should be matched to it
		// rather than added.
		storage.addEpubSelection(selection("b1", "ch1", 1, "local", 71));

		EpubSelectionItem known = selection("b1", "ch1", 1, "", 71);
		storage.addEpubSelectionsViaSync(Arrays.asList(known, selection("b1", "ch1", 2, "from server", 72)));
		// Two rows are expected: the local 71 and the new 72.
		assertEquals(2, storage.getAllEpubSelectionsForBook("b1").size());

		EpubSelectionItem recoloured = selection("b1", "ch1", 0, "", 71);
		recoloured.setSelectionColor("#dfbdf9");
		recoloured.setSelectionNotes("now a note");
		storage.updateEpubSelectionViaSync(Arrays.asList(recoloured));
		// The merged row takes the server's colour, while the synced item's empty text does not
		// replace the local text.
		EpubSelectionItem merged = storage.getEpubItemfromTableForSync(recoloured, 1);
		assertEquals("#dfbdf9", merged.getSelectionColor());
		assertEquals("local", merged.getSelectionDisplayText());

		storage.deleteEpubSelectionViaSync(Arrays.asList(selection("b1", "ch1", 2, "", 72)));
		assertEquals(1, storage.getAllEpubSelectionsForBook("b1").size());

		// Adding the same last-page item, server id 80, twice still gives one row for it, so b1
		// ends with two rows, 71 and 80.
		EpubSelectionItem lastPage = selection("b1", "ch3", 4, "", 80);
		storage.addEpubSelectionsViaSync(Arrays.asList(lastPage));
		storage.addEpubSelectionsViaSync(Arrays.asList(lastPage));
		assertEquals("ch3", storage.getLastReadSyncPage("b1").getOpfId());
		assertEquals(2, storage.getAllEpubSelectionsForBook("b1").size());
	}

	@Test
	public void deletingABookFromTheShelfDeletesItsSelections() {
		Storage storage = StorageTestSupport.freshStorage();
		storage.addBookshelfBooks(Arrays.asList(BookshelfStorageTest.shelfBook("b1", "Cherry", 2)));
		storage.addEpubSelection(selection("b1", "ch1", 3, "Page 1", 0));

		// Deleting the book from the books table is expected to remove its selections too.
		storage.deleteBookFromBooksTable("b1");
		assertEquals(0, storage.getAllEpubSelectionsForBook("b1").size());
	}
}
