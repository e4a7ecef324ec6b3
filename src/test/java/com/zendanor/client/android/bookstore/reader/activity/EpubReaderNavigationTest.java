/*
 * Tests moving through a two-chapter book in scroll mode and, after ReaderTestBook.pagedMode, in
 * paged mode, where EPUBManager reports mode 2. Swipes are fed straight into the reader's onTouch
 * as one down, four moves and one up, then the main looper is idled so delayed steps finish. The
 * chapter reached is read back from the page data by matching known chapter text. Other tests
 * drive the go-to dialogs' seek bars and the page's link handling. Further tests close and reopen
 * a book to check its last-read position, and one uses a book whose spine holds a non-linear notes
 * page.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Moving through the book: chapters and pages in both modes, go-to dialogs, links, last read page. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderNavigationTest {

	/**
	 * Text found only in chapter 2's page, used to tell which chapter is loaded.
	 */
	static final String CHAPTER2_TEXT = "the lights of the harbour";

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A finger swipe on the page, as the page's touch listener (the reader) receives it. */
	static void swipe(EPUBReader reader, float fromX, float fromY, float toX, float toY) throws Exception {
		// Two seconds of idle let the page's animation and any chapter load finish before the
		// caller reads the page.
		fling(reader, fromX, fromY, toX, toY);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * The page is laid out first so touch points fall inside a sized view. Events share one time
	 * base: down at t, moves at t+10 to t+40, each a quarter nearer the end point, and up at t+50.
	 * From x 300 to 50 the moves go to 237.5, 175, 112.5 and 50. Nothing is idled here, so a
	 * caller can step the animation itself.
	 */
	private static void fling(EPUBReader reader, float fromX, float fromY, float toX, float toY) throws Exception {
		ReaderTestBook.layOutPage(reader);
		View page = reader.mWebViewFragment.mWebview;
		long t = SystemClock.uptimeMillis();
		reader.onTouch(page, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			reader.onTouch(page, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
		}
		reader.onTouch(page, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void menu(EPUBReader reader, int id) {
		reader.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void verticalSwipesChangeChapterAfterTheBanner() throws Exception {
		EPUBReader reader = ReaderTestBook.openAtFirstPage(app);
		// An upward swipe at the chapter's end first shows the banner; only a second one opens
		// chapter 2. Two downward swipes likewise bring back chapter 1.
		swipe(reader, 200, 400, 200, 100);
		assertEquals("the first swipe at the end shows the next-chapter banner", View.VISIBLE,
				reader.mWebViewFragment.before_swipe_up_bottom.getVisibility());
		swipe(reader, 200, 400, 200, 100);
		assertTrue(ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));

		swipe(reader, 200, 100, 200, 400);
		swipe(reader, 200, 100, 200, 400);
		assertTrue(ReaderTestBook.pageData(reader).contains(ReaderTestBook.CHAPTER1_TEXT));
	}

	@Test
	public void horizontalFlingsTurnPagesThenChapters() throws Exception {
		ReaderTestBook.pagedMode(app);
		EPUBReader reader = ReaderTestBook.open(ReaderTestBook.retailBook(app), false);
		assertEquals(2, EPUBManager.getInstance().getReaderMode());
		ReaderTestBook.pageFinished(reader);
		// the page script has laid the chapter out in two pages
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().setPageCount("2", "320", "480", "640");
		ShadowLooper.idleMainLooper();

		// Tasks are run one at a time, at most 40, and the lowest translationX is kept. This
		// catches the slide while it is running, because the page is back in place once the
		// animation ends.
		fling(reader, 300, 200, 50, 200);
		float leftmost = 0;
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			leftmost = Math.min(leftmost, reader.mWebViewFragment.mWebview.getTranslationX());
		}
		assertTrue("the page slides out to the left", leftmost < 0);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// After one fling the current page reads 1 and the first chapter is still loaded.
		assertEquals(1, EPUBManager.getInstance().getCurrentpage());
		assertTrue(ReaderTestBook.pageData(reader).contains(ReaderTestBook.CHAPTER1_TEXT));
		// A further left swipe past the chapter's last page opens chapter 2, and a right swipe
		// returns to chapter 1.
		swipe(reader, 300, 200, 50, 200);
		assertTrue("past the last page comes the next chapter", ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));
		swipe(reader, 50, 200, 300, 200);
		assertTrue(ReaderTestBook.pageData(reader).contains(ReaderTestBook.CHAPTER1_TEXT));
	}

	@Test
	public void nextChapterFollowsTheLinearSpinePastANonLinearPage() throws Exception {
		// This book's spine has a non-linear notes page between the chapters.
		ShelfItem book = ReaderTestBook.retailBookWithNotes(app);
		ActivityController<EPUBReader> first = ReaderTestBook.openController(book, false);
		EPUBReader reader = first.get();
		ReaderTestBook.pageFinished(reader);
		// The usual banner-then-move pair goes from chapter 1 straight to chapter 2.
		swipe(reader, 200, 400, 200, 100);
		swipe(reader, 200, 400, 200, 100);
		assertTrue("the non-linear notes page is skipped", ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));
		// the last linear chapter: no banner, the chapter stays
		swipe(reader, 200, 400, 200, 100);
		swipe(reader, 200, 400, 200, 100);
		assertEquals(View.GONE, reader.mWebViewFragment.before_swipe_up_bottom.getVisibility());
		assertEquals(app.getString(R.string.no_more_chapter), ShadowToast.getTextOfLatestToast());
		// The reader stays on "ch2", the last linear chapter.
		assertEquals("ch2", reader.mSpineItem.getIdref());
		// Closing the reader fully lets it keep its position, and the next open starts there.
		first.pause().stop().destroy();

		// paged reading, opened where it was left: past the last page of the last linear chapter
		ReaderTestBook.pagedMode(app);
		reader = ReaderTestBook.open(book, false);
		ReaderTestBook.pageFinished(reader);
		// Chapter 2 reports a single page, so a left swipe is already past its last page.
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().setPageCount("1", "320", "480", "640");
		ShadowLooper.idleMainLooper();
		swipe(reader, 300, 200, 50, 200);
		assertEquals("ch2", reader.mSpineItem.getIdref());
		// A right swipe from chapter 2 is expected to go back to chapter 1.
		swipe(reader, 50, 200, 300, 200);
		assertTrue(ReaderTestBook.pageData(reader).contains(ReaderTestBook.CHAPTER1_TEXT));
	}

	@Test
	public void goToDialogsAndLinksOpenTheChapter() throws Exception {
		EPUBReader reader = ReaderTestBook.openAtFirstPage(app);
		menu(reader, R.id.reader_mainmenu_goto);
		GoToDialog dialog = (GoToDialog) reader.mPageDialog;
		assertTrue(dialog.isShowing());
		// the finger lifts at the bottom of the upright bar: the last chapter
		dialog.seekBar.layout(0, 0, 40, 400);
		long t = SystemClock.uptimeMillis();
		// Down at y 390 and up at y 400, the bar's bottom end.
		dialog.seekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 390, 0));
		dialog.seekBar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 400, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));

		// a link in the page to the first chapter
		CustomWebView page = reader.mWebViewFragment.mWebview;
		// The page's base URL is cut after its last '/' so only the file name changes; a base
		// ending in "/chapter2.xhtml" gives ".../chapter1.xhtml".
		String base = ReaderTestBook.pageBaseUrl(reader);
		page.webViewClient.shouldOverrideUrlLoading(page, base.substring(0, base.lastIndexOf('/') + 1) + "chapter1.xhtml");
		assertTrue(ReaderTestBook.pageData(reader).contains(ReaderTestBook.CHAPTER1_TEXT));
		// A link with a fragment, "#top", is expected to open the chapter file all the same.
		page.webViewClient.shouldOverrideUrlLoading(page, base.substring(0, base.lastIndexOf('/') + 1) + "chapter2.xhtml#top");
		assertTrue("a link to the last manifest item", ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));
	}

	@Test
	public void horizontalGoToDialogOpensTheChapter() throws Exception {
		ReaderTestBook.pagedMode(app);
		EPUBReader reader = ReaderTestBook.openAtFirstPage(app);
		menu(reader, R.id.reader_mainmenu_goto);
		HorizontalGoToDialog dialog = (HorizontalGoToDialog) reader.mPageDialog;
		assertTrue(dialog.isShowing());
		android.widget.SeekBar bar = (android.widget.SeekBar) dialog.findViewById(R.id.goto_seekbar);
		// The calls run as a drag would: start tracking, move to the maximum, stop tracking.
		// Releasing at the end is expected to open chapter 2.
		dialog.onStartTrackingTouch(bar);
		bar.setProgress(bar.getMax());
		dialog.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertTrue(ReaderTestBook.pageData(reader).contains(CHAPTER2_TEXT));
	}

	@Test
	public void lastReadPageIsKeptAndOffered() throws Exception {
		ShelfItem book = ReaderTestBook.retailBook(app);
		ActivityController<EPUBReader> first = ReaderTestBook.openController(book, false);
		EPUBReader reader = first.get();
		ReaderTestBook.pageFinished(reader);
		// Two upward swipes, the banner and then the move, leave the reader on chapter 2 before it
		// closes.
		swipe(reader, 200, 400, 200, 100);
		swipe(reader, 200, 400, 200, 100);
		first.pause().stop().destroy();

		// Reopening is expected to start on chapter 2 with no question asked.
		EPUBReader again = ReaderTestBook.open(book, false);
		assertTrue("the book opens where it was left", ReaderTestBook.pageData(again).contains(CHAPTER2_TEXT));
		again.finish();

		// a device that only has the synced last-read page asks before going there
		app.getSharedPreferences(ReaderConstants.EPUB_BOOK_SETTING, Context.MODE_PRIVATE).edit().clear().commit();
		EPUBReader asked = ReaderTestBook.open(book, false);
		// With the local position cleared, the reader offers the synced page in a dialog fragment
		// tagged "last_read".
		DialogFragment offer = (DialogFragment) asked.getFragmentManager().findFragmentByTag("last_read");
		assertNotNull("the last read page is offered", offer);
		((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ReaderTestBook.pageData(asked).contains(CHAPTER2_TEXT));
		assertEquals("ch2", EPUBManager.getInstance().getOpfId());
	}
}
