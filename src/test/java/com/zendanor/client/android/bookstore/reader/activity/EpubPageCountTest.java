/*
 * Checks the background page count that paged mode uses for the go-to bar. The test switches to
 * paged mode, opens the reader and reports a first layout through the visible page's script
 * interface, which starts the count in a hidden WebView held by PageCountHandler. For each of the
 * two chapters it waits until that view has loaded the chapter, fires onPageFinished, checks a
 * getScrollwidth script followed and answers through the hidden view's "AndroidFunction" bridge.
 * The totals 3 + 2 = 5 must then show in the handler, its per-chapter map, EPUBManager and the
 * go-to dialog.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** In paged mode the reader counts the pages of every chapter in the background for the go-to bar. */
@RunWith(RobolectricTestRunner.class)
public class EpubPageCountTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pagesOfEveryChapterAreCounted() throws Exception {
		ReaderTestBook.pagedMode(app);
		EPUBReader reader = ReaderTestBook.openAtFirstPage(app);
		// the page's first layout reports its size; the background count starts
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().setPageCount("3", "320", "480", "960");
		ShadowLooper.idleMainLooper();

		// The hidden WebView sits in a private field, so it is reached by reflection; renaming
		// mTempWebView breaks this test.
		Field field = PageCountHandler.class.getDeclaredField("mTempWebView");
		field.setAccessible(true);
		WebView counter = (WebView) field.get(reader.mPageCountHandler);
		ShadowWebView hidden = shadowOf(counter);
		JavaScript bridge = (JavaScript) hidden.getJavascriptInterface("AndroidFunction");
		String[] chapterTexts = {ReaderTestBook.CHAPTER1_TEXT, "the lights of the harbour"};
		int[] pages = {3, 2};
		for (int i = 0; i < 2; i++) {
			final String text = chapterTexts[i];
			// Chapters are loaded one after another into the same view, so the wait ends only when
			// this chapter's text is in the latest load.
			ReaderTestBook.waitFor("chapter " + i + " in the counting page", () -> hidden.getLastLoadDataWithBaseURL() != null
					&& hidden.getLastLoadDataWithBaseURL().data.contains(text));
			hidden.getWebViewClient().onPageFinished(counter, hidden.getLastLoadDataWithBaseURL().baseUrl);
			// A short timed idle runs the delayed step after onPageFinished that loads the
			// getScrollwidth script.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertTrue(hidden.getLastLoadedUrl(), hidden.getLastLoadedUrl().contains("getScrollwidth"));
			// the counting page's script reports the chapter's pages
			bridge.setPageCount(String.valueOf(pages[i]));
			ShadowLooper.idleMainLooper();
		}

		// The per-chapter answers 3 and 2 add up to 5.
		assertEquals(5, reader.mPageCountHandler.getTotalPageCount());
		assertEquals(Integer.valueOf(3), reader.mPageCountHandler.getBookPageCountHashMap().get("ch1"));
		assertEquals(Integer.valueOf(2), reader.mPageCountHandler.getBookPageCountHashMap().get("ch2"));
		assertEquals(5, EPUBManager.getInstance().getBackgroundCount());

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_goto));
		ShadowLooper.idleMainLooper();
		TextView pageNumber = (TextView) reader.mPageDialog.findViewById(R.id.pageNumber);
		// The go-to dialog's page label must end with the counted total.
		assertTrue(pageNumber.getText().toString(), pageNumber.getText().toString().endsWith("of 5"));
	}
}
