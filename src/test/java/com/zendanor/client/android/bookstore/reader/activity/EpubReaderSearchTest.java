/*
 * Runs a whole-book search for "river" from the reader's menu through the search dialog and its
 * hidden WebView. For each of the two chapters the test waits for new data in that view and fires
 * onPageFinished. It then waits for the "search('river')" script and answers through the dialog's
 * script interface with a count it works out from the loaded data. The result list must then hold
 * two chapter rows. Clicking the second row must close the dialog, open chapter 2 and leave the
 * page set to mark the word.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Searching the whole book from the reader's menu, hits listed by chapter, a hit opened. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderSearchTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each search restarts one character past the last match, so overlapping matches count: "aaa"
	 * holds "aa" twice. Text without the word gives 0.
	 */
	private static int hits(String text, String word) {
		int n = 0;
		for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void searchListsChaptersWithHitsAndOpensOne() throws Exception {
		EPUBReader reader = ReaderTestBook.openAtFirstPage(app);
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_search));
		final SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_edit)).setText("river");
		dialog.findViewById(R.id.search_button).performClick();

		// the hidden search page: each chapter is loaded, then searched by the page's script
		final ShadowWebView page = shadowOf(dialog.temp_webview);
		String previous = null;
		for (int chapter = 0; chapter < 2; chapter++) {
			// A final copy of the previous chapter's data lets the lambda wait for a different
			// load, so the same chapter is not answered twice.
			final String before = previous;
			ReaderTestBook.waitFor("chapter " + chapter + " in the search page", () -> page.getLastLoadDataWithBaseURL() != null
					&& !page.getLastLoadDataWithBaseURL().data.equals(before));
			ShadowWebView.LoadDataWithBaseURL load = page.getLastLoadDataWithBaseURL();
			previous = load.data;
			page.getWebViewClient().onPageFinished(dialog.temp_webview, load.baseUrl);
			ReaderTestBook.waitFor("the search script", () -> "search('river')".equals(page.getLastEvaluatedJavascript()));
			// The count goes back to the dialog as a string, as the page's script would send it.
			dialog.scriptinterface.searchCount(String.valueOf(hits(load.data, "river")));
		}
		final ListView list = (ListView) dialog.findViewById(R.id.search_list);
		ReaderTestBook.waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView chapterName = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_name);
		// The second row is expected to show the chapter title "Evening".
		assertEquals("Evening", chapterName.getText().toString());

		// The click passes no view, only position and id 1.
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(!dialog.isShowing());
		assertTrue(ReaderTestBook.pageData(reader).contains("the lights of the harbour"));
		assertTrue("the page marks the word", reader.mWebViewFragment.mWebview.isSearch);
		assertEquals("river", reader.mWebViewFragment.mWebview.search_word);
	}
}
