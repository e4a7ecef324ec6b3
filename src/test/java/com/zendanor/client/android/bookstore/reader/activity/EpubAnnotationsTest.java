/*
 * Robolectric tests of highlights, notes and bookmarks in EPUBReader, opened at its first page
 * through ReaderTestBook with a rule-provided store. Each action is driven as the page would drive
 * it: a floating action mode started on the web view, the reader's action callback invoked with a
 * menu id, the page's JavaScript interface reporting ranges, and a faked JavaScript alert for taps
 * on existing marks. Results are checked in the scripts sent to the web view and in the selections
 * table for book 101, read through BookstoreClient. Highlights are type 1, notes type 2 and
 * bookmarks type 3.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ActionMode;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Highlights, notes and bookmarks made in the reader, kept in the selections table. */
@RunWith(RobolectricTestRunner.class)
public class EpubAnnotationsTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();
	private EPUBReader reader;
	private CustomWebView page;
	private ServiceClient client;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh reader at the first page, whose opf id is ch1, plus its web view
		// and the client that reads the selections table.
		reader = ReaderTestBook.openAtFirstPage(app);
		page = reader.mWebViewFragment.mWebview;
		client = BookstoreClient.getInstance(app);
	}

	/** The user long-presses text: the page starts its selection mode. */
	private ActionMode select() {
		// The callback given here does nothing; the assertion checks that the reader replaced it
		// with its own myactioncallback, which the tests then use.
		ActionMode mode = page.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode m) { }
		}, ActionMode.TYPE_FLOATING);
		assertNotNull("the reader's highlight/note actions replace the page's", reader.mWebViewFragment.myactioncallback);
		return mode;
	}

	private void action(ActionMode mode, int id) {
		// The looper is drained so popups and scripts posted by the action are in place before the
		// caller checks them.
		reader.mWebViewFragment.myactioncallback.onActionItemClicked(mode, new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	/** The page taps a mark: its script alerts "CLASS kind dt<id>". */
	private void tapMark(String kind, String pageTag) {
		// The alert message must follow the form CLASS, kind, page tag, separated by spaces; the
		// JsResult listener ignores the result.
		page.getWebChromeClient().onJsAlert(page, "", "CLASS " + kind + " " + pageTag, new JsResult(result -> { }));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Asserts that exactly one selection of the type exists for book 101, then reads that row
	 * again by its selection id.
	 */
	private EpubSelectionItem only(int type) {
		List<EpubSelectionItem> items = client.getAllEpubSelectionsForBook("101", type);
		assertEquals(1, items.size());
		return client.getEpubSelectionItemfromTable(items.get(0).getSelectionId());
	}

	private static void click(View popup, int id) {
		popup.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String lastScript() {
		// Last evaluated JavaScript and last loaded URL are joined, so a check passes whichever of
		// the two ways the reader used to run its script.
		return shadowOf((WebView) page).getLastEvaluatedJavascript() + " " + shadowOf((WebView) page).getLastLoadedUrl();
	}

	@Test
	public void highlightInEachColourUnderlineAndRemove() throws Exception {
		// The first highlight uses the default colour #dfbdf9 and a dt page tag; its range and
		// text are only stored once the page reports them back.
		action(select(), R.id.color_icon);
		assertTrue(lastScript(), lastScript().contains("Hilite.makeHighlight('dt"));
		// the page reports the marked range and text
		page.getJavaScriptInterface().addHighLightToDatabase("30-52", "past the mill");
		EpubSelectionItem item = only(1);
		assertEquals("past the mill", item.getSelectionDisplayText());
		assertEquals("30-52", item.getSelectionRange());
		assertEquals("ch1", item.getOpfId());
		assertEquals("#dfbdf9", item.getSelectionColor());

		View popup = ReaderTestBook.field(reader.mHighlightUIHelper, "popupView");
		PopupWindow window = ReaderTestBook.field(reader.mHighlightUIHelper, "highlightWindow");
		assertTrue(window.isShowing());
		// Each button changes the one stored highlight in turn, ending with underline, which is
		// stored as the word underline in place of a colour.
		int[] buttons = {R.id.hilight_color2, R.id.hilight_color3, R.id.hilight_color4, R.id.hilight_color5, R.id.hilight_underline};
		String[] colours = {"#78b4f3", "#91ec88", "#ffff55", "#ff5b3b", "underline"};
		for (int i = 0; i < buttons.length; i++) {
			click(popup, buttons[i]);
			assertEquals(colours[i], only(1).getSelectionColor());
		}

		// tapping the mark later opens the same popup for it; removing deletes it
		window.dismiss();
		tapMark("hilite", item.getPageTag());
		assertTrue(window.isShowing());
		click(popup, R.id.hilight_nocolor);
		assertTrue(lastScript(), lastScript().contains("Hilite.removeHighlight('" + item.getPageTag() + "')"));
		assertEquals(0, client.getAllEpubSelectionsForBook("101", 1).size());
	}

	@Test
	public void noteIsAddedEditedAndDeleted() throws Exception {
		// The note colour is chosen before save, so colour 3 is stored as #91ec88; the page later
		// reports the range with the note's dt tag built from its selection id.
		action(select(), R.id.action2);
		View popup = ReaderTestBook.field(reader.mHighlightAndNotesHelper, "popupView");
		((EditText) popup.findViewById(R.id.note_txt)).setText("the mill is older than the bridge");
		click(popup, R.id.note_color3);
		click(popup, R.id.save);
		assertTrue(lastScript(), lastScript().contains("Hilite.makeNote('dt"));
		EpubSelectionItem note = only(2);
		page.getJavaScriptInterface().addNoteToDatabase("30-52", "past the mill", "dt" + note.getSelectionId());
		note = only(2);
		assertEquals("past the mill", note.getSelectionDisplayText());
		assertEquals("the mill is older than the bridge", note.getSelectionNotes());
		assertEquals("#91ec88", note.getSelectionColor());

		// Tapping the note fills the editor with the stored text; saving with colour 5 updates
		// both the text and the colour to #ff5b3b.
		tapMark("note", note.getPageTag());
		EditText text = (EditText) popup.findViewById(R.id.note_txt);
		assertEquals("the mill is older than the bridge", text.getText().toString());
		text.setText("built in 1820");
		click(popup, R.id.note_color5);
		click(popup, R.id.save);
		assertEquals("built in 1820", only(2).getSelectionNotes());
		assertEquals("#ff5b3b", only(2).getSelectionColor());

		tapMark("note", note.getPageTag());
		click(popup, R.id.note_nocolor);
		assertEquals(0, client.getAllEpubSelectionsForBook("101", 2).size());

		// a tap outside closes the note window; the next note opens it again
		action(select(), R.id.action2);
		// An ACTION_OUTSIDE touch on the popup's root closes the window, which may also be dropped
		// entirely, hence the null check; a new note action opens it again.
		long t = SystemClock.uptimeMillis();
		popup.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		PopupWindow window = ReaderTestBook.field(reader.mHighlightAndNotesHelper, "popupWindow");
		assertTrue(window == null || !window.isShowing());
		action(select(), R.id.action2);
		window = ReaderTestBook.field(reader.mHighlightAndNotesHelper, "popupWindow");
		assertTrue(window != null && window.isShowing());
	}

	@Test
	public void bookmarkTogglesOnThePage() throws Exception {
		// The bookmark's page tag is stored as its display text and is what isPageBookmarked
		// checks; selecting the menu item again deletes both the list entry and the row itself.
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_bookmark));
		EpubSelectionItem mark = only(3);
		assertEquals("ch1", mark.getOpfId());
		String pageTag = mark.getSelectionDisplayText();
		assertTrue(reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(pageTag));

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_bookmark));
		assertEquals(0, client.getAllEpubSelectionsForBook("101", 3).size());
		assertTrue(!reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(pageTag));
		assertNull(client.getEpubSelectionItemfromTable(mark.getSelectionId()));
	}
}
