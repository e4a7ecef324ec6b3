/*
 * Checks PDF annotations in the shared storage: page bookmarks found by book and page number, and
 * notes and highlights found by tag id. It also stores, reads and removes a per-book print
 * configuration. Selections come from EpubSelectionStorageTest's helper with a null chapter id,
 * and these PDF rows are keyed by page number or tag id.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PDF bookmarks, notes and the print configuration of a PDF book. */
@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationStorageTest {

	@Test
	public void pdfBookmarksAndNotesAreKeptPerBook() {
		Storage storage = StorageTestSupport.freshStorage();
		EpubSelectionItem bookmark = EpubSelectionStorageTest.selection("p1", null, 3, null, 0);
		// The page is stored as the float 7 and is looked up with the int 7.
		bookmark.setPage(7f);
		bookmark.setPageDisplayNo("Page 7");
		int bookmarkId = storage.addSoldebexBookmark(bookmark);

		assertEquals("Page 7", storage.getSoldebexBookMark("p1", 7).getPageDisplayNo());
		assertEquals(1, storage.getAllActiveSoldebexBookmarksForBook("p1").size());

		EpubSelectionItem note = EpubSelectionStorageTest.selection("p1", null, 2, "margin note", 0);
		// Tag id 501 is the key the note is read, updated and deleted by.
		note.setSelectionTagId(501);
		storage.addEpubSelection(note);
		storage.addEpubSelection(EpubSelectionStorageTest.selection("p1", null, 1, "a highlight", 0));
		EpubSelectionItem stored = storage.getPDFSelectionItemfromTable(501);
		stored.setSelectionNotes("edited");
		storage.updatePDFNotesAndHighlights(stored, 501);
		assertEquals("edited", storage.getPDFSelectionItemfromTable(501).getSelectionNotes());
		// Only the note counts here, not the highlight added next to it.
		assertEquals(1, storage.getAllPdfNotesForBook("p1").size());

		storage.deleteSoldebexAnnot(501);
		assertNull(storage.getPDFSelectionItemfromTable(501));
		storage.deleteSoldebexBookmark(bookmarkId);
		assertNull(storage.getSoldebexBookMark("p1", 7));
	}

	@Test
	public void printConfigurationIsStoredPerBook() {
		Storage storage = StorageTestSupport.freshStorage();
		PrintConfigurationItem print = new PrintConfigurationItem("p1", true, false, "user", "BR", "RANGE", "1-5");
		storage.addSoldebexPrint(print);

		PrintConfigurationItem stored = storage.getPrintPdfDetail("p1");
		assertTrue(stored.getPrintEnabled());
		assertEquals(false, stored.getShouldWatermark());
		assertEquals("1-5", stored.getPageRange());
		// getPrintStatus returns text, 1 for this configuration with printing enabled.
		assertEquals("1", storage.getPrintStatus("p1"));

		storage.deleteSoldebexPrint(print);
		assertNull(storage.getPrintPdfDetail("p1"));
	}
}
