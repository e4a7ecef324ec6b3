/*
 * Exercises the PDF notebook end to end on Robolectric. The first test stores a shelf book and two
 * highlights through the service client, then adds a bookmark and a note in the reader. It opens
 * the notebook and checks the colour and text filters on highlights, the note, and deleting the
 * bookmark, ending with a tap that moves the reader. The second test logs in, makes bookmarks and
 * a note, and uses the store's sync calls to check that closing uploads them and reopening
 * downloads a note posted as from another device. Counts are polled with waitFor because the lists
 * fill after a delay.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Job: the PDF notebook: add, list, filter, search, delete and go to bookmarks, highlights and notes. */
@RunWith(RobolectricTestRunner.class)
public class PdfNotebookTest {

	private StoreServer store;

	/**
	 * Each test gets its own store server; stopStore shuts it down after the test.
	 */
	@Before
	public void startStore() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStore() {
		store.stop();
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and running the main looper each round, so the wait
	 * lasts about 5 s at most. The condition is checked once more after the loop so a timeout
	 * fails with a message.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Stores a highlight for book 77 straight into local data with server id 0; the page string
	 * doubles as its creation date.
	 */
	private static void highlight(ServiceClient client, String text, String color, String page) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("77");
		item.setSelectionType(1);
		item.setSelectionDisplayText(text);
		item.setSelectionColor(color);
		item.setPageDisplayNo(page);
		item.setSelectionCreationDate(page);
		item.setStatus(1);
		item.setServerId(0);
		client.addEpubSelection(item);
	}

	/**
	 * Finds the tab's fragment by class among the notebook's fragments, then its list view by id;
	 * a missing tab fails the test.
	 */
	private static ListView list(PDFNotebookActivity notebook, Class<? extends Fragment> tab, int listId) {
		for (Fragment fragment : notebook.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(listId);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	private static int count(PDFNotebookActivity notebook, Class<? extends Fragment> tab, int listId) {
		ListAdapter adapter = list(notebook, tab, listId).getAdapter();
		// -1 stands for a list whose adapter is not set yet, so waitFor keeps polling instead of
		// throwing.
		return adapter == null ? -1 : adapter.getCount();
	}

	@Test
	public void bookmarksNotesAndHighlightsAreAddedListedFilteredAndDeleted() throws Exception {
		ServiceClient client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
		// Eight pages, enough for the highlights on pages 4 and 6.
		File file = PdfBookReaderTest.writePdf(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.aha.androidAhaeubooks/ebooks/77.pdf"), 8);
		ShelfItem book = new ShelfItem();
		book.setId("77");
		book.setName("Atlas");
		book.setFormat(ShelfItem.TYPE_PDF);
		book.setDownloadStatus(2);
		book.setDownloadedFileLocation(file.getPath());
		// The shelf row points at the PDF file just written.
		client.addBookshelfBook(book);
		highlight(client, "alpha river", EpubSelectionListener.color_code_blue, "4");
		highlight(client, "beta mountain", EpubSelectionListener.color_code_red, "6");

		// The reader is opened straight from the shelf intent, without the main activity in
		// between.
		SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class,
				PdfBookReaderTest.shelfIntent(file, "77")).setup().get();
		// Bookmarks page 1, then moves to page 2 and adds a note there; the notebook checks both
		// page numbers below.
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_bookmark);
		reader.findViewById(R.id.pdf_page_next).performClick();
		addNote(reader, "look at the map");

		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_notebook);
		Intent open = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals("77", open.getStringExtra("bookid"));
		final PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class, open).setup().get();

		// Highlights: listed, filtered by colour, searched.
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		// The colour filters are looked up from the window's root view, outside the list itself;
		// clicking the one the test calls blue leaves one of the two highlights.
		View blue = list(notebook, PDFHighlightsFragment.class, R.id.hlist).getRootView().findViewById(R.id.hilight_color2);
		assertTrue("colour filters shown", blue.isShown());
		blue.performClick();
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 1);
		notebook.findViewById(R.id.hilight_color_all).performClick();
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		// Upper-case MOUNTAIN still matches "beta mountain", so the search ignores case.
		notebook.setsearchdata("MOUNTAIN");
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 1);

		// Notes: the one added in the reader.
		waitFor(() -> count(notebook, PDFNotesFragment.class, R.id.notes_list) == 1);
		EpubSelectionItem note = (EpubSelectionItem) list(notebook, PDFNotesFragment.class, R.id.notes_list)
				.getAdapter().getItem(0);
		assertEquals("look at the map", note.getSelectionNotes());
		// The note carries the page it was added on, 2, as text.
		assertEquals("2", note.getPageDisplayNo());

		// Bookmarks: the page bookmarked in the reader; delete it.
		notebook.getActionBar().setSelectedNavigationItem(2);
		// Runs the work the tab switch posted, so the bookmarks fragment exists before list()
		// looks for it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> count(notebook, PDFBookmarksFragment.class, R.id.hlist) == 1);
		ListView bookmarks = list(notebook, PDFBookmarksFragment.class, R.id.hlist);
		assertEquals("1", ((EpubSelectionItem) bookmarks.getAdapter().getItem(0)).getPageDisplayNo());
		// Builds a row for item 0 from the adapter; ticking its delete box marks that bookmark
		// before the header's delete button is pressed.
		View row = bookmarks.getAdapter().getView(0, null, bookmarks);
		((CompoundButton) row.findViewById(R.id.B_delete)).setChecked(true);
		PDFBookmarksFragment.getHeaderFooterView().mDeleteButton.performClick();
		waitFor(() -> count(notebook, PDFBookmarksFragment.class, R.id.hlist) == 0);
		// The delete reaches the stored data, not just the list.
		assertEquals(0, client.getAllEpubBookmarks("77").size());

		// A tap on a highlight moves the reader to its page and closes the notebook.
		notebook.getActionBar().setSelectedNavigationItem(0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Clears the MOUNTAIN search so both highlights show again.
		notebook.setsearchdata("");
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		ListView hlist = list(notebook, PDFHighlightsFragment.class, R.id.hlist);
		// The test does not rely on row order; it finds the position of "beta mountain" by its
		// text.
		int beta = "beta mountain".equals(((EpubSelectionItem) hlist.getAdapter().getItem(0)).getSelectionDisplayText()) ? 0 : 1;
		hlist.performItemClick(null, beta, beta);
		// The tap set page 6 on the shared reader and raised ScreenLock, which the reader clears
		// on its next resume.
		assertEquals(6, SoldeBexReaderActivity.getInstance().getCurrentPage());
		assertTrue(SoldeBexReaderActivity.ScreenLock);
		assertTrue(notebook.isFinishing());
	}

	/** Opens the book from the shelf as the app does: SoldeBexMainActivity starts the reader. */
	private static ActivityController<SoldeBexReaderActivity> openFromShelf(File file, String bookId) {
		// The main activity receives the shelf intent, and the reader is built from the intent it
		// records.
		SoldeBexMainActivity main = Robolectric.buildActivity(SoldeBexMainActivity.class,
				PdfBookReaderTest.shelfIntent(file, bookId)).setup().get();
		return Robolectric.buildActivity(SoldeBexReaderActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * The note menu opens an alert dialog whose view is the text field. Its positive button saves
	 * the note, and the looper idle runs what the save posted.
	 */
	private static void addNote(SoldeBexReaderActivity reader, String text) {
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_note);
		AlertDialog noteDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(noteDialog).getView()).setText(text);
		noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in store's PDF sync call for book 102 as the signed-in user, as any device makes it. */
	private JSONObject storeSync(String call, JSONObject request) throws Exception {
		// The uid comes from GoogleVersionPreferences, so the calls act for the user the test
		// logged in.
		request.put("uid", GoogleVersionPreferences.getGoogleAppVersion(RuntimeEnvironment.getApplication()).getuId());
		request.put("IPCMODALBOOKID", "102");
		// Posts to the store's /webcall/ path and returns the response's data object; a response
		// without data throws.
		return new JSONObject(new PostRequest(store.baseUrl() + "/webcall/" + call, request, null).execute()
				.toString()).getJSONObject("data");
	}

	@Test
	public void storeBookSelectionsGoUpOnCloseAndTheStoresComeDownOnOpen() throws Exception {
		ServiceClient client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
		// Logging in fills the shelf after a delay, so the wait holds until book 102 appears.
		client.login("reader@example.com", "river-path");
		waitFor(() -> client.getShelfItem("102") != null);
		File file = PdfBookReaderTest.writePdf(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.aha.androidAhaeubooks/ebooks/102.pdf"), 6);
		ActivityController<SoldeBexReaderActivity> controller = openFromShelf(file, "102");
		SoldeBexReaderActivity reader = controller.get();
		// Each round moves forward first: pages 2 and 5 get bookmarks, page 3 gets a note and page
		// 4 nothing. That gives the 2 bookmarks and 1 note expected on the store.
		for (int page = 2; page <= 5; page++) {
			reader.findViewById(R.id.pdf_page_next).performClick();
			if (page == 3) {
				addNote(reader, "check the legend");
			} else if (page != 4) {
				Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_bookmark);
			}
		}
		// Closing the reader is what sends the new rows up; nothing else in the test uploads them.
		controller.pause().stop().destroy();
		// One request object serves every query: each storeSync call puts uid and book id into it
		// again, replacing the same keys.
		final JSONObject all = new JSONObject().put("lastsynctime", "0");
		waitFor(() -> {
			try {
				return storeSync("synconlineuserbookmarks", all).getJSONArray("insertRecord").length() == 2
						&& storeSync("synconlineusernotes", all).getJSONArray("insertRecord").length() == 1;
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so JSON and network failures
				// are rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		// the store's ids come back to the local rows, so they are not sent again at the next close
		waitFor(() -> client.getAllEpubBookmarks("102").stream().allMatch(mark -> mark.getServerId() > 0)
				&& client.getAllPdfNotesForBook("102").stream().allMatch(note -> note.getServerId() > 0));
		JSONArray marks = storeSync("synconlineuserbookmarks", all).getJSONArray("insertRecord");
		// Expects the store to list the bookmarks in the order they were made, page 2 before page
		// 5.
		assertEquals("2 5", marks.getJSONObject(0).getString("bookmarkPageNumber") + " "
				+ marks.getJSONObject(1).getString("bookmarkPageNumber"));
		JSONObject mine = storeSync("synconlineusernotes", all).getJSONArray("insertRecord").getJSONObject(0);
		assertEquals("check the legend", mine.getString("noteDescription"));
		assertEquals("3", mine.getString("notePageNumber"));

		// another device adds a note to the book while it is closed here
		JSONObject other = new JSONObject().put("damsId", "102").put("offlineId", "1").put("notePageNumber", "4")
				.put("noteXcoordinate", "10").put("noteYcoordinate", "20").put("notePageWidth", "300,400")
				.put("noteDescription", "from the tablet").put("createdDate", "1700000000000");
		// Pushes a note into the store under book 102 as another device's upload would, while the
		// book is closed here.
		storeSync("syncofflineusernotes", new JSONObject().put("notes",
				new JSONObject().put("insertRecord", new JSONArray().put(other))));

		reader = openFromShelf(file, "102").get();
		// Reopening the book pulls the store's note down, giving two local notes.
		waitFor(() -> client.getAllPdfNotesForBook("102").size() == 2);
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_notebook);
		PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class,
				Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
		waitFor(() -> count(notebook, PDFNotesFragment.class, R.id.notes_list) == 2);
		ListAdapter notes = list(notebook, PDFNotesFragment.class, R.id.notes_list).getAdapter();
		// The test does not rely on the order of the two notes; it only needs both texts present.
		String texts = ((EpubSelectionItem) notes.getItem(0)).getSelectionDisplayText() + ", "
				+ ((EpubSelectionItem) notes.getItem(1)).getSelectionDisplayText();
		assertTrue(texts, texts.contains("from the tablet") && texts.contains("check the legend"));
	}
}
