/*
 * Checks that selections move between the device and the server around a reading session. The test
 * puts a highlight on the server by adding it locally and calling syncOfflineHighlights. It then
 * deletes every local note and highlight for book "101" and logs out and in again. Opening the
 * book must bring that highlight back with a server id above zero. A bookmark added from the menu
 * starts with server id 0 and must gain a server id once the reader is paused and stopped.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The reader brings the store's selections down when a book opens and sends its own up when it closes. */
@RunWith(RobolectricTestRunner.class)
public class EpubSelectionSyncTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void selectionsComeDownOnOpenAndGoUpOnClose() throws Exception {
		ShelfItem book = ReaderTestBook.retailBook(app);
		final ServiceClient client = BookstoreClient.getInstance(app);
		// a highlight made on another device is on the store, not on this one
		EpubSelectionItem other = new EpubSelectionItem();
		other.setBookId("101");
		other.setOpfId("ch2");
		other.setSelectionType(1);
		other.setSelectionRange("3-20");
		other.setSelectionDisplayText("the river had widened");
		other.setSelectionColor("#ffff55");
		other.setSelectionCreationDate("1700000000000");
		other.setStatus(1);
		// Server id 0 marks a selection the server does not know yet.
		other.setServerId(0);
		client.addEpubSelection(other);
		client.syncOfflineHighlights(book);
		// With the local copies deleted, the highlight exists only on the server.
		for (EpubSelectionItem item : client.getAllEpubNotesAndHighlights("101")) {
			client.deleteEpubSelection(item.getSelectionId());
		}
		client.logout();
		client.login("reader@example.com", "river-path");

		ActivityController<EPUBReader> controller = ReaderTestBook.openController(book, false);
		EPUBReader reader = controller.get();
		ReaderTestBook.pageFinished(reader);
		// The download is polled for, since it may finish after the page has loaded.
		ReaderTestBook.waitFor("the store's highlight", () -> client.getAllEpubNotesAndHighlights("101").size() == 1);
		EpubSelectionItem down = client.getAllEpubNotesAndHighlights("101").get(0);
		assertEquals("the river had widened", down.getSelectionDisplayText());
		// A server id above zero shows the item came from the server.
		assertTrue(down.getServerId() > 0);

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_bookmark));
		List<EpubSelectionItem> marks = client.getAllEpubSelectionsForBook("101", 3);
		assertEquals(1, marks.size());
		assertEquals(0, marks.get(0).getServerId().intValue());
		// Pause and stop alone must send the new bookmark up; the reader is not destroyed.
		controller.pause().stop();
		ReaderTestBook.waitFor("the bookmark on the store", () -> client.getAllEpubSelectionsForBook("101", 3).size() == 1
				&& client.getAllEpubSelectionsForBook("101", 3).get(0).getServerId() > 0);
	}
}
