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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Job: the PDF notebook: add, list, filter, search, delete and go to bookmarks, highlights and notes. */
@RunWith(RobolectricTestRunner.class)
public class PdfNotebookTest {

	private StoreServer store;

	@Before
	public void startStore() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStore() {
		store.stop();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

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
		return adapter == null ? -1 : adapter.getCount();
	}

	@Test
	public void bookmarksNotesAndHighlightsAreAddedListedFilteredAndDeleted() throws Exception {
		ServiceClient client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
		File file = PdfBookReaderTest.writePdf(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.aha.androidAhaeubooks/ebooks/77.pdf"), 8);
		ShelfItem book = new ShelfItem();
		book.setId("77");
		book.setName("Atlas");
		book.setFormat(ShelfItem.TYPE_PDF);
		book.setDownloadStatus(2);
		book.setDownloadedFileLocation(file.getPath());
		client.addBookshelfBook(book);
		highlight(client, "alpha river", EpubSelectionListener.color_code_blue, "4");
		highlight(client, "beta mountain", EpubSelectionListener.color_code_red, "6");

		SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class,
				PdfBookReaderTest.shelfIntent(file, "77")).setup().get();
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_bookmark);
		reader.findViewById(R.id.pdf_page_next).performClick();
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_note);
		AlertDialog noteDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(noteDialog).getView()).setText("look at the map");
		noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_notebook);
		Intent open = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals("77", open.getStringExtra("bookid"));
		final PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class, open).setup().get();

		// Highlights: listed, filtered by colour, searched.
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		View blue = list(notebook, PDFHighlightsFragment.class, R.id.hlist).getRootView().findViewById(R.id.hilight_color2);
		assertTrue("colour filters shown", blue.isShown());
		blue.performClick();
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 1);
		notebook.findViewById(R.id.hilight_color_all).performClick();
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		notebook.setsearchdata("MOUNTAIN");
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 1);

		// Notes: the one added in the reader.
		waitFor(() -> count(notebook, PDFNotesFragment.class, R.id.notes_list) == 1);
		EpubSelectionItem note = (EpubSelectionItem) list(notebook, PDFNotesFragment.class, R.id.notes_list)
				.getAdapter().getItem(0);
		assertEquals("look at the map", note.getSelectionNotes());
		assertEquals("2", note.getPageDisplayNo());

		// Bookmarks: the page bookmarked in the reader; delete it.
		notebook.getActionBar().setSelectedNavigationItem(2);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> count(notebook, PDFBookmarksFragment.class, R.id.hlist) == 1);
		ListView bookmarks = list(notebook, PDFBookmarksFragment.class, R.id.hlist);
		assertEquals("1", ((EpubSelectionItem) bookmarks.getAdapter().getItem(0)).getPageDisplayNo());
		View row = bookmarks.getAdapter().getView(0, null, bookmarks);
		((CompoundButton) row.findViewById(R.id.B_delete)).setChecked(true);
		PDFBookmarksFragment.getHeaderFooterView().mDeleteButton.performClick();
		waitFor(() -> count(notebook, PDFBookmarksFragment.class, R.id.hlist) == 0);
		assertEquals(0, client.getAllEpubBookmarks("77").size());

		// A tap on a highlight moves the reader to its page and closes the notebook.
		notebook.getActionBar().setSelectedNavigationItem(0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		notebook.setsearchdata("");
		waitFor(() -> count(notebook, PDFHighlightsFragment.class, R.id.hlist) == 2);
		ListView hlist = list(notebook, PDFHighlightsFragment.class, R.id.hlist);
		int beta = "beta mountain".equals(((EpubSelectionItem) hlist.getAdapter().getItem(0)).getSelectionDisplayText()) ? 0 : 1;
		hlist.performItemClick(null, beta, beta);
		assertEquals(6, SoldeBexReaderActivity.getInstance().getCurrentPage());
		assertTrue(SoldeBexReaderActivity.ScreenLock);
		assertTrue(notebook.isFinishing());
	}
}
