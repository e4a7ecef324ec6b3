/*
 * Opens the enhanced test book in the reader, takes the JavaScriptInterface registered as
 * "TextSelection" on the reader's web view, and calls its methods directly as the page's script
 * would. Each call should start a viewer activity or put a fragment over the page. started() pulls
 * the next start, checks its class, and builds and returns that activity so its views can be
 * checked. Table, quiz and link cases read what the viewer's WebView was last given through its
 * shadow.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedQuizTab;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * A book page's taps as its script reports them through the "TextSelection" bridge: figures open
 * zoomable, tables decrypted, links in the web viewer, quizzes over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPageViewersTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();
	private EPUBReader reader;
	private JavaScriptInterface page;

	@Before
	public void setUp() throws Exception {
		reader = ReaderTestBook.open(EnhancedTestBook.install(app), false);
		page = (JavaScriptInterface) shadowOf((WebView) reader.mWebViewFragment.mWebview)
				.getJavascriptInterface("TextSelection");
		// Drops the starts made while opening the book, so a test's first getNextStartedActivity
		// is the one its tap caused.
		shadowOf(app).clearNextStartedActivities();
	}

	/** The screen the page's tap started, built and shown. */
	private <T extends Activity> T started(Class<T> type) {
		// Runs the main looper first so a start posted by the bridge happens before the queue is
		// read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("a viewer starts", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String shownData(WebView web) {
		// Null when nothing went through loadDataWithBaseURL, for instance when content was loaded
		// by URL.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		return load == null ? null : load.data;
	}

	@Test
	public void figureOpensZoomableWithItsLabelAndCaption() throws Exception {
		// Arguments are the image path, the caption and the label, which the assertions find in
		// two text views.
		page.showImages("images/fig1.png", "The mill", "Figure 1");
		EpubReaderImageEnhanced figure = started(EpubReaderImageEnhanced.class);
		assertEquals("Figure 1", ((TextView) figure.findViewById(R.id.epubreader_imagewebview)).getText().toString());
		assertEquals("The mill", ((TextView) figure.findViewById(R.id.epubreader_imagewebview1)).getText().toString());
		// A drawable means the image was read from the extracted book folder.
		assertNotNull(((ImageView) figure.findViewById(R.id.epubreader_image)).getDrawable());
		figure.findViewById(R.id.backButton).performClick();
		assertTrue(figure.isFinishing());
		// Opened with nothing to show, the screen still resumes.
		assertEquals(android.view.View.VISIBLE, Robolectric.buildActivity(EpubReaderImageEnhanced.class)
				.setup().get().findViewById(R.id.backButton).getVisibility());

		// The plain viewer gets a file:/// address, which ImageView reads through the content
		// resolver (under Robolectric that needs java.io opened to it), so only its start is checked.
		page.showImagesNormal("images/fig1.png");
		ShadowLooper.idleMainLooper();
		Intent plain = shadowOf(app).getNextStartedActivity();
		assertEquals(EpubReaderImageNormal.class.getName(), plain.getComponent().getClassName());
		assertEquals("file:///" + new File(EnhancedTestBook.root(), "OEBPS/images/fig1.png").getCanonicalPath(),
				plain.getStringExtra(EpubReaderImageNormal.EPUB_IMAGE_PATH_NORMAL));
	}

	@Test
	public void tableOpensDecrypted() {
		// The table page is encrypted at extraction, so finding TABLE_TEXT in the loaded data
		// shows it was decrypted.
		page.showTables("table1.xhtml");
		EpubreaderTable table = started(EpubreaderTable.class);
		String shown = shownData((WebView) table.findViewById(R.id.epubreader_table));
		assertTrue(shown, shown.contains(EnhancedTestBook.TABLE_TEXT));

		// A "bigView" table links its page relative to the chapter.
		page.showTablesNormal("table1.xhtml#t1");
		table = started(EpubreaderTable.class);
		shown = shownData((WebView) table.findViewById(R.id.epubreader_table));
		assertTrue(shown, shown.contains(EnhancedTestBook.TABLE_TEXT));
		// A link out of the book's folder opens nothing.
		page.showTablesNormal("../../../../secret.xhtml");
		ShadowLooper.idleMainLooper();
		// The path leaves the book's folder, so no viewer is started.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linksOpenInTheWebViewerAndPdfsThroughTheViewerService() {
		page.showWebview("https://example.org/rivers.html");
		// The ordinary link is loaded by URL as given.
		EpubreaderWebview link = started(EpubreaderWebview.class);
		assertEquals("https://example.org/rivers.html",
				shadowOf((WebView) link.findViewById(R.id.epubreader_table)).getLastLoadedUrl());

		page.showWebview("https://example.org/map.pdf");
		link = started(EpubreaderWebview.class);
		// A link ending in .pdf is not loaded as is but wrapped as the url parameter of the viewer
		// service address.
		assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https://example.org/map.pdf",
				shadowOf((WebView) link.findViewById(R.id.epubreader_table)).getLastLoadedUrl());
	}

	@Test
	public void quizOpensOverThePageDecrypted() throws Exception {
		page.showQuiz("quiz1.xhtml");
		// The quiz is a fragment put into webview_container over the page, not a new activity, so
		// the test waits for it.
		ReaderTestBook.waitFor("the quiz", () -> reader.getSupportFragmentManager()
				.findFragmentById(R.id.webview_container) instanceof EnhancedQuizTab);
		String shown = shownData((WebView) reader.findViewById(R.id.wv_quiz));
		assertTrue(shown, shown.contains(EnhancedTestBook.QUIZ_TEXT));
	}
}
