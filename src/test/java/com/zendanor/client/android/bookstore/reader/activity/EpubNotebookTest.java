/*
 * Drives the notebook screen that the reader starts from its menu, using selections written into
 * the local store for book "101". Each test first seeds five selections through the client and
 * opens the reader at its first page. It then selects the notebook menu item and builds
 * NotebookActivity from the intent the reader started. Tabs are reached by paging the ViewPager,
 * and each tab's list is polled until its adapter reaches the expected row count. Assertions then
 * check colour filters, search, deletions in the store, and what the reader shows after the
 * notebook closes.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The notebook opened from the reader: contents, highlights, notes and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class EpubNotebookTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set in setUp and shared by every test, so each test starts from the same five selections and
	 * a freshly opened notebook.
	 */
	private EPUBReader reader;
	private ServiceClient client;
	private NotebookActivity notebook;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		reader = ReaderTestBook.openAtFirstPage(app);
		client = BookstoreClient.getInstance(app);
		// Type 1 rows land in the highlights tab, type 2 in the notes tab and type 3 in the
		// bookmarks tab, as the row counts below show. The colour strings are what the header's
		// colour buttons filter on.
		add(1, "ch1", "#78b4f3", "past the mill", null);
		add(1, "ch2", "#ff5b3b", "the lights of the harbour", null);
		add(2, "ch1", "#91ec88", "the old bridge", "older than the mill");
		// A note with no colour, which the notes test still expects the typed search to find.
		add(2, "ch2", null, "the river had widened", "wide here");
		add(3, "ch2", null, "Page 1", null);

		// Robolectric only records the started intent, so the test checks its target class and
		// builds the activity from it; setup() takes it through create, start and resume.
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_notebook));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NotebookActivity.class.getName(), started.getComponent().getClassName());
		notebook = Robolectric.buildActivity(NotebookActivity.class, started).setup().get();
		pager = (ViewPager) notebook.findViewById(R.id.notebook_pager);
	}

	/**
	 * Chapter "ch1" gets the title "Morning" and any other chapter "Evening"; bookmarks (type 3)
	 * get range "0.5" and the rest "10-20". The id is only known after addEpubSelection, so the
	 * page tag "dt" plus id is set afterwards and written with a second call; id 7 gives tag
	 * "dt7".
	 */
	private EpubSelectionItem add(int type, String opfId, String colour, String text, String notes) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("101");
		item.setOpfId(opfId);
		item.setSelectionType(type);
		item.setSelectionRange(type == 3 ? "0.5" : "10-20");
		item.setSelectionDisplayText(text);
		item.setSelectionDisplayTitle(opfId.equals("ch1") ? "Morning" : "Evening");
		item.setSelectionColor(colour);
		item.setSelectionNotes(notes);
		item.setSelectionCreationDate("1700000000000");
		item.setStatus(1);
		item.setServerId(0);
		int id = client.addEpubSelection(item);
		item.setSelectionId(id);
		item.setPageTag("dt" + id);
		client.updateEpubSelection(item);
		return item;
	}

	/** Shows the tab at this position and returns its list once the list has rows. */
	private ListView tab(int position, int listId, int rows) throws Exception {
		// Idling after the page change lets the pager create the tab's fragment before
		// instantiateItem is used to reach it.
		pager.setCurrentItem(position);
		ShadowLooper.idleMainLooper();
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		final ListView list = (ListView) page.getView().findViewById(listId);
		// The row count is polled rather than read once, because the list may not be filled when
		// the tab first shows.
		ReaderTestBook.waitFor(rows + " rows in tab " + position, () -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** The notebook's search box in its action bar. */
	private SearchView searchView() {
		// The notebook's own menu callbacks run on a fresh RoboMenu, so the search item's action
		// view is the one the activity set up for its lists.
		RoboMenu menu = new RoboMenu(notebook);
		notebook.onCreateOptionsMenu(menu);
		notebook.onPrepareOptionsMenu(menu);
		return (SearchView) menu.findItem(R.id.notebook_search).getActionView();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	@Test
	public void listsFilterSearchAndDeleteHighlights() throws Exception {
		// The contents tab is shown and waited on first; it lists the book's two chapters.
		tab(0, R.id.toc_list_view, 2);
		ListView highlights = tab(1, R.id.hlist, 2);
		// The colour, edit and delete buttons are looked up from the list's parent view.
		View header = (View) highlights.getParent();
		// The second colour button keeps only the "#78b4f3" highlight, "past the mill".
		click(header, R.id.hilight_color2);
		ReaderTestBook.waitFor("the blue ones", () -> highlights.getAdapter().getCount() == 1);
		assertEquals("past the mill", ((EpubSelectionItem) highlights.getAdapter().getItem(0)).getSelectionDisplayText());
		click(header, R.id.hilight_color_all);
		ReaderTestBook.waitFor("all again", () -> highlights.getAdapter().getCount() == 2);

		SearchView search = searchView();
		// The query is typed but not submitted; the list is expected to filter on the text alone,
		// and "harbour" matches one highlight.
		search.setQuery("harbour", false);
		ReaderTestBook.waitFor("the search hit", () -> highlights.getAdapter().getCount() == 1);
		search.setQuery("", false);
		ReaderTestBook.waitFor("all again", () -> highlights.getAdapter().getCount() == 2);

		// edit mode: tick one row, delete; the reader takes its mark off the page
		click(header, R.id.editbutton);
		// The test does not rely on row order, so it picks whichever row holds the "ch1"
		// highlight: index 0 if that is the first row, else 1.
		int open = "ch1".equals(((EpubSelectionItem) highlights.getAdapter().getItem(0)).getOpfId()) ? 0 : 1;
		View row = highlights.getAdapter().getView(open, null, highlights);
		EpubSelectionItem first = (EpubSelectionItem) highlights.getAdapter().getItem(open);
		((CheckBox) row.findViewById(R.id.H_delete)).setChecked(true);
		click(header, R.id.deletebutton);
		ReaderTestBook.waitFor("one highlight left", () -> highlights.getAdapter().getCount() == 1);
		// The deleted highlight must be gone from the store, not only from the list.
		assertNull(client.getEpubSelectionItemfromTable(first.getSelectionId()));
		// Idling lets the reader run the script it posts; that script must carry the deleted
		// highlight's page tag from add.
		ShadowLooper.idleMainLooper();
		String js = shadowOf((WebView) reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript();
		assertTrue(js, js.contains(first.getPageTag()));
	}

	@Test
	public void notesFilterByColourIncludingNotesWithoutOne() throws Exception {
		ListView notes = tab(2, R.id.notes_list, 2);
		View header = (View) notes.getParent();
		// The third colour button keeps only the "#91ec88" note.
		click(header, R.id.hilight_color3);
		ReaderTestBook.waitFor("the green note", () -> notes.getAdapter().getCount() == 1);
		SearchView search = searchView();
		// With the green filter still set, "wide" must find the note that has no colour, so a
		// typed query is expected to search every note.
		search.setQuery("wide", false);
		ReaderTestBook.waitFor("the typed text searches all notes", () -> notes.getAdapter().getCount() == 1
				&& "wide here".equals(((EpubSelectionItem) notes.getAdapter().getItem(0)).getSelectionNotes()));
	}

	@Test
	public void deleteSeveralBookmarksThenJumpFromANote() throws Exception {
		// A second bookmark, in "ch1", so the bookmarks tab holds two rows.
		add(3, "ch1", null, "Page 2", null);
		ListView bookmarks = tab(3, R.id.btitle, 2);
		View header = (View) bookmarks.getParent();
		click(header, R.id.editbutton);
		// Both rows are ticked before one delete, so several bookmarks go in a single step.
		for (int i = 0; i < 2; i++) {
			((CheckBox) bookmarks.getAdapter().getView(i, null, bookmarks).findViewById(R.id.B_delete)).setChecked(true);
		}
		click(header, R.id.deletebutton);
		ReaderTestBook.waitFor("no bookmarks", () -> bookmarks.getAdapter().getCount() == 0);
		// No type 3 selections may remain for book "101" in the store.
		assertEquals(0, client.getAllEpubSelectionsForBook("101", 3).size());

		ListView notes = tab(2, R.id.notes_list, 2);
		// The row for the "ch2" note is found by its opfId, since row order is not assumed.
		int evening = "ch2".equals(((EpubSelectionItem) notes.getAdapter().getItem(0)).getOpfId()) ? 0 : 1;
		notes.performItemClick(notes.getAdapter().getView(evening, null, notes), evening, evening);
		ShadowLooper.idleMainLooper();
		// Opening a note closes the notebook and moves the reader to that note's chapter.
		assertTrue(notebook.isFinishing());
		assertTrue(ReaderTestBook.pageData(reader).contains("the lights of the harbour"));
		assertEquals("ch2", EPUBManager.getInstance().getOpfId());
	}

	@Test
	public void contentsTabJumpsToAChapter() throws Exception {
		ListView contents = tab(0, R.id.toc_list_view, 2);
		// Row 1 is the second chapter; clicking it is expected to close the notebook and show
		// chapter 2 in the reader.
		contents.performItemClick(contents.getAdapter().getView(1, null, contents), 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(notebook.isFinishing());
		assertTrue(ReaderTestBook.pageData(reader).contains("the lights of the harbour"));
	}
}
