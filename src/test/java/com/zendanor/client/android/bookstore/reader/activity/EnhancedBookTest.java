/*
 * Opens the enhanced test book, requires the manager to mark it enhanced, taps the reader's
 * "enhanced" menu item, and waits for the dashboard to show a chapter subtitle; every test starts
 * from there. Tests click through the media tabs, the chapter drawer and its title search, the
 * media viewer pager and the quiz tab, then compare texts, visibilities and which fragment fills
 * webview_container. The helpers text, visibility and shown read the reader's current state.
 * Expected values follow the test book: Chapter One has two figures, a table and a quiz, Chapter
 * Two one video.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.advance.ContentViewerFragment;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedQuizTab;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedReaderFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * An enhanced book opened from the shelf: the reader's "enhanced" menu item shows the media
 * dashboard with its chapter drawer; figures open in the media viewer, quizzes in the quiz tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedBookTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();
	private EPUBReader reader;

	@Before
	public void setUp() throws Exception {
		reader = ReaderTestBook.open(EnhancedTestBook.install(app), false);
		assertTrue("an advance TOC makes the book enhanced", reader.manager.isEnhancedBook());
		shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_enhanced);
		// The subtitle is filled once the dashboard is built, so a non-empty text marks it ready.
		ReaderTestBook.waitFor("the dashboard", () -> text(R.id.txt_sub_title).length() > 0);
	}

	private String text(int id) {
		// A missing view reads as "", so the wait above can poll before the dashboard is inflated.
		View view = reader.findViewById(id);
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	private int visibility(int id) {
		return reader.findViewById(id).getVisibility();
	}

	private Fragment shown() {
		// The fragment now in the container: the reading page, the dashboard, the media viewer or
		// the quiz tab.
		return reader.getSupportFragmentManager().findFragmentById(R.id.webview_container);
	}

	@Test
	public void dashboardTabsShowTheChapterMediaByType() throws Exception {
		assertEquals("Chapter One", text(R.id.txt_sub_title));
		// The first figure is shown large; the count takes it in.
		assertEquals("Figures (2)", text(R.id.tv_img_count));
		// With fig1 in the large slot, only fig2 is left for the grid: 2 figures less 1 makes 1.
		assertEquals(1, ((GridView) reader.findViewById(R.id.gv_image)).getAdapter().getCount());
		assertEquals("Tables (1)", text(R.id.tv_table_count));
		assertEquals(View.VISIBLE, visibility(R.id.ll_tab_all));
		// Chapter One has no video, so its tab is hidden.
		assertEquals(View.GONE, visibility(R.id.ll_tab_video));

		// The table tab shows only the table list and hides the figures.
		reader.findViewById(R.id.btn_table).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.ll_table));
		assertEquals(View.GONE, visibility(R.id.ll_img));
		assertEquals(View.VISIBLE, visibility(R.id.v_table));
		// The "all" tab brings the figures back with the same count.
		reader.findViewById(R.id.btn_all).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.ll_img));
		assertEquals("Figures (2)", text(R.id.tv_img_count));
	}

	@Test
	public void drawerPicksChaptersAndSearchesTitles() throws Exception {
		// The drawer comes up open; the home button closes it and keeps the book open.
		DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		shadowOf(reader).clickMenuItem(android.R.id.home);
		assertFalse(reader.isFinishing());
		// Lets a second of looper time pass so the drawer's posted closing steps run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		drawer.computeScroll(); // the slide's last step, which a frame would run
		ShadowLooper.idleMainLooper();
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		ExpandableListView chapters = (ExpandableListView) reader.findViewById(R.id.enhancedbook_list);
		// Two groups, one per top-level chapter of the advance TOC.
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
		// Position 1 with id 1 is the second group, Chapter Two, whose section holds vid1 and no
		// figures.
		chapters.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("Chapter Two", text(R.id.txt_sub_title));
		assertEquals("Video (1)", text(R.id.tv_video_count));
		assertEquals(View.GONE, visibility(R.id.ll_img));
		// The picked chapter is kept for the next opening of this book.
		assertEquals(1, reader.getSharedPreferences("EpubBookSettings", 0).getInt("grp_position", -1));

		EditText search = (EditText) reader.findViewById(R.id.et_search);
		ExpandableListView results = (ExpandableListView) reader.findViewById(R.id.lv_search_result);
		// The expected single result group is Chapter One.
		search.setText("mill");
		ReaderTestBook.waitFor("the search results", () -> results.getExpandableListAdapter() != null
				&& results.getVisibility() == View.VISIBLE);
		assertEquals(1, results.getExpandableListAdapter().getGroupCount());
		assertEquals("Chapter One", ((com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint) results
				.getExpandableListAdapter().getGroup(0)).getNavLabel().getText().getTilte());
		search.setText("nothing like it");
		// A search matching nothing shows the no-content text.
		ReaderTestBook.waitFor("no content", () -> visibility(R.id.tv_no_content) == View.VISIBLE);
		// An emptied search goes back to the chapter picked last in this book.
		search.setText("");
		ShadowLooper.idleMainLooper();
		// The chapter list is back in place of the results.
		assertEquals(View.VISIBLE, chapters.getVisibility());
		assertEquals("Chapter Two", text(R.id.txt_sub_title));
	}

	@Test
	public void contentViewerShowsTheMediaAndGoesBackToTheReading() throws Exception {
		// The large figure, fig1, opens the media viewer.
		reader.findViewById(R.id.img_selected).performClick();
		ReaderTestBook.waitFor("the media viewer", () -> shown() instanceof ContentViewerFragment
				&& reader.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		// The pager starts on the tapped media: its position indexes the reader's media list, and
		// that entry is fig1.
		assertEquals("fig1", reader.getBookMediaList().get(pager.getCurrentItem()).getId());

		// The table page of the book is decrypted into the viewer's page.
		int table = -1;
		// Finds the table's position by id; if more than one matched, the last would win.
		for (int i = 0; i < reader.getBookMediaList().size(); i++) {
			if ("tabA".equals(reader.getBookMediaList().get(i).getId())) {
				table = i;
			}
		}
		// No smooth scroll, so the page changes at once.
		pager.setCurrentItem(table, false);
		ShadowLooper.idleMainLooper();
		assertTrue(pageHolding(pager, EnhancedTestBook.TABLE_TEXT));

		// The pager keeps neighbouring pages as children, so the child whose content view is
		// visible is taken as the current page; child 0 is the fallback.
		View current = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.wv_content).getVisibility() == View.VISIBLE) {
				current = pager.getChildAt(i);
			}
		}
		current.findViewById(R.id.iv_resume_reading).performClick();
		// Resume reading puts the reader's own page fragment back and reloads the chapter, so both
		// are waited for.
		ReaderTestBook.waitFor("the reading page", () -> shown() == reader.mWebViewFragment
				&& ReaderTestBook.pageData(reader) != null);
		assertTrue(ReaderTestBook.pageData(reader).contains("The mill stands by the river."));
	}

	/**
	 * True if any visible page's web view last got data containing the text.
	 */
	private static boolean pageHolding(ViewPager pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.wv_content);
			ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
			if (web.getVisibility() == View.VISIBLE && load != null && load.data.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void quizTileOpensTheQuizTabUntilThePageClosesIt() throws Exception {
		((GridView) reader.findViewById(R.id.gv_quiz)).performItemClick(null, 0, 0);
		ReaderTestBook.waitFor("the quiz", () -> shown() instanceof EnhancedQuizTab);
		WebView quiz = (WebView) reader.findViewById(R.id.wv_quiz);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(quiz).getLastLoadDataWithBaseURL();
		assertNotNull("the quiz page is shown decrypted", load);
		assertTrue(load.data, load.data.contains(EnhancedTestBook.QUIZ_TEXT));

		// Passes the URL with which the quiz page signals it is done to the quiz's own web client,
		// as the page would; the tab answers by going back to the dashboard.
		shadowOf(quiz).getWebViewClient().shouldOverrideUrlLoading(quiz, "closegenericmedia://done");
		ReaderTestBook.waitFor("the dashboard again", () -> shown() instanceof EnhancedReaderFragment);
	}
}
