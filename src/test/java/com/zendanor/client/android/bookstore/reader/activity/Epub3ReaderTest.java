/*
 * Robolectric tests that drive the EPUB3Reader activity from the shelf through page turning, the
 * thumbnail strip, bookmarks, read-aloud, settings, export, links, video and a downloaded store
 * book. setUp writes a five-page pre-paginated book under external storage, with its pages
 * encrypted using ReaderTestBook's key and IV, and registers both audio files with
 * ShadowMediaPlayer. Each test goes through open: it lets ReaderActivity handle the shelf intent,
 * captures the intent it starts, builds EPUB3Reader from it, then finishes the measuring web view
 * and reports a page size through its JavaScript bridge. Robolectric web views never load
 * anything, so finishLoad and finishSpread replay the page callbacks, and assertions read the HTML
 * each web view was last handed. Tests that reopen the book destroy the controller, null it and
 * call ReaderTestBook.forgetReader first.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.epub3.CurlView;
import com.zendanor.client.android.epub3.CustomEpub3WebView;
import com.zendanor.client.android.epub3.Epub3JavaScriptInterface;
import com.zendanor.client.android.epub3.Epub3TOCItem;
import com.zendanor.client.android.epub3.HorizontalListView;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fixed-layout EPUB 3 reader on a five-page picture book the test writes: spreads [p1],
 * [p2, p3], [p4, p5]; p2 and p3 are read aloud from SMIL media overlays.
 */
@RunWith(RobolectricTestRunner.class)
public class Epub3ReaderTest {

	/**
	 * Used as the book's folder name under book/1111/, as the shelf item id, as the key for
	 * bookmark lookups and as the suffix of the reader's preferences file name.
	 */
	private static final String BOOK_ID = "7_301";

	private Application app;
	private File bookDir;
	private ActivityController<EPUB3Reader> controller;
	private EPUB3Reader reader;
	/** The page each web view was last told it had finished loading. */
	private final Map<WebView, ShadowWebView.LoadDataWithBaseURL> finished = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		ReaderTestBook.forgetReader();
		app = RuntimeEnvironment.getApplication();
		// The cp uid set here matches the 1111 folder that bookDir is built under below.
		GoogleVersionPreferences.getGoogleAppVersion(app).setcpUid("1111");
		bookDir = new File(Environment.getExternalStorageDirectory(), "book/1111/" + BOOK_ID);
		// Pages are written encrypted, so the reader can only show them with the keys that open
		// passes by default in the shelf intent.
		writeBook(bookDir, true);
		// The shadow player is given duration 1000 ms and preparation delay 0 for each audio file,
		// so the read-aloud timings in the tests depend on the SMIL clip times rather than on real
		// MP3 data.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio("p2").getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio("p3").getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Null when setUp or open failed before building the reader, or when a test has already
		// destroyed it and cleared the field; destroying twice is avoided that way.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Mirrors the audio src in each SMIL file, which is relative to OEBPS/Smil and therefore lands
	 * in OEBPS/Audio.
	 */
	private File audio(String page) {
		return new File(bookDir, "OEBPS/Audio/" + page + ".mp3");
	}

	// ---------------------------------------------------------------- the book

	private static void write(File file, String text, boolean encrypt) throws Exception {
		// Files.write does not create directories, so the parent chain is made first; existing
		// files are overwritten.
		file.getParentFile().mkdirs();
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// The key and IV strings are used as their UTF-8 bytes; AES requires a 16, 24 or 32 byte
		// key and a 16 byte IV for CBC, otherwise init throws.
		if (encrypt) {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(ReaderTestBook.CP_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(ReaderTestBook.CP_IV.getBytes(StandardCharsets.UTF_8)));
			data = cipher.doFinal(data);
		}
		Files.write(file.toPath(), data);
	}

	/**
	 * Every page declares a 600 by 800 viewport; open checks for "viewport" in the page loaded
	 * into the measuring view.
	 */
	private static String page(String id, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
				+ "<meta name=\"viewport\" content=\"width=600, height=800\"/><title>" + id + "</title></head><body>"
				+ body + "</body></html>";
	}

	/**
	 * Each overlay has two clips on the same audio file: w1 from 0 to 400 ms and w2 from 400 to
	 * 900 ms. The read-aloud test idles against these times, for example 50 ms lands in w1 and 450
	 * ms lands in w2.
	 */
	private static String smil(String page) {
		return "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>"
				+ "<par><text src=\"../html/" + page + ".xhtml#w1\"/><audio src=\"../Audio/" + page
				+ ".mp3\" clipBegin=\"0:00:00.000\" clipEnd=\"0:00:00.400\"/></par>"
				+ "<par><text src=\"../html/" + page + ".xhtml#w2\"/><audio src=\"../Audio/" + page
				+ ".mp3\" clipBegin=\"0:00:00.400\" clipEnd=\"0:00:00.900\"/></par>"
				+ "</seq></body></smil>";
	}

	/**
	 * Also called with encryptPages false by the store-book test, which zips the plain folder and
	 * has the download code encrypt it. Only the five XHTML pages follow the flag; container,
	 * package, NCX, nav, SMIL and audio are always written plain.
	 */
	static void writeBook(File dir, boolean encryptPages) throws Exception {
		write(new File(dir, "META-INF/container.xml"), "<?xml version=\"1.0\"?>"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
				+ "</rootfiles></container>", false);
		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		// Builds manifest items p1 to p5 and the matching spine order; only i = 2 and 3 get a
		// media-overlay attribute, for example item p2 points at overlay s2, which is declared
		// later in the manifest.
		for (int i = 1; i <= 5; i++) {
			String overlay = i == 2 || i == 3 ? " media-overlay=\"s" + i + "\"" : "";
			manifest.append("<item id=\"p" + i + "\" href=\"html/p" + i
					+ ".xhtml\" media-type=\"application/xhtml+xml\"" + overlay + "/>");
			spine.append("<itemref idref=\"p" + i + "\"/>");
		}
		// pre-paginated layout with spread auto is what makes the reader pair pages into the
		// spreads [p1], [p2, p3], [p4, p5].
		write(new File(dir, "OEBPS/content.opf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Fox Pages</dc:title>"
				+ "<dc:identifier id=\"bookid\">urn:fox-pages</dc:identifier><dc:language>en</dc:language>"
				+ "<meta property=\"rendition:layout\">pre-paginated</meta>"
				+ "<meta property=\"rendition:spread\">auto</meta></metadata><manifest>"
				+ "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
				+ "<item id=\"s2\" href=\"Smil/p2.smil\" media-type=\"application/smil+xml\"/>"
				+ "<item id=\"s3\" href=\"Smil/p3.smil\" media-type=\"application/smil+xml\"/>"
				+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>", false);
		// The NCX holds only one nav point, while the nav document's page list names every page;
		// the thumbnail labels asserted in the tests match the page list.
		write(new File(dir, "OEBPS/toc.ncx"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
				+ "<docTitle><text>Fox Pages</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\">"
				+ "<navLabel><text>Cover</text></navLabel><content src=\"html/p1.xhtml\"/></navPoint></navMap></ncx>",
				false);
		write(new File(dir, "OEBPS/nav.xhtml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"page-list\"><ol><li><a href=\"html/p1.xhtml\">Cover</a></li>"
				+ "<li><a href=\"html/p2.xhtml\">1</a></li><li><a href=\"html/p3.xhtml\">2</a></li>"
				+ "<li><a href=\"html/p4.xhtml\">3</a></li><li><a href=\"html/p5.xhtml\">4</a></li></ol></nav>"
				+ "</body></html>", false);
		write(new File(dir, "OEBPS/html/p1.xhtml"), page("p1", "<h1>The Fox</h1>"), encryptPages);
		write(new File(dir, "OEBPS/html/p2.xhtml"),
				page("p2", "<p><span id=\"w1\">The</span> <span id=\"w2\">fox</span></p>"), encryptPages);
		write(new File(dir, "OEBPS/html/p3.xhtml"),
				page("p3", "<p><span id=\"w1\">runs</span> <span id=\"w2\">home</span></p>"), encryptPages);
		// p4 links to an anchor on p5, and p5 carries that anchor id.
		write(new File(dir, "OEBPS/html/p4.xhtml"),
				page("p4", "<p>See <a href=\"p5.xhtml#end\">the end</a></p>"), encryptPages);
		write(new File(dir, "OEBPS/html/p5.xhtml"), page("p5", "<p id=\"end\">The end</p>"), encryptPages);
		write(new File(dir, "OEBPS/Smil/p2.smil"), smil("p2"), false);
		write(new File(dir, "OEBPS/Smil/p3.smil"), smil("p3"), false);
		// The audio files hold only a short text; playback in tests comes from the media info
		// registered in setUp.
		write(new File(dir, "OEBPS/Audio/p2.mp3"), "audio", false);
		write(new File(dir, "OEBPS/Audio/p3.mp3"), "audio", false);
	}

	/**
	 * The server url is what the export test expects to find in the portal address; the book type
	 * is passed through unchanged by each test.
	 */
	private static ShelfItem shelfItem(int bookType) {
		ShelfItem item = new ShelfItem();
		item.setId(BOOK_ID);
		item.setName("Fox Pages");
		item.setBookTitle("Fox Pages");
		item.setAccountId("0");
		item.setBookType(bookType);
		item.setServerUrl("books.example.org");
		return item;
	}

	// ---------------------------------------------------------------- helpers

	private EPUB3Reader open(int bookType) throws Exception {
		// Opens with keys in the intent, which the encrypted pages of the default book need.
		return open(shelfItem(bookType), true);
	}

	/** The shelf's tap on the book: ReaderActivity opens it and starts the EPUB 3 reader. */
	private EPUB3Reader open(ShelfItem item, boolean withKeys) throws Exception {
		// The shelf activity is set up first; the intent it starts is captured in a one-element
		// array because the lambda cannot assign a local variable, and its component must be
		// EPUB3Reader before the reader is built from it.
		Robolectric.buildActivity(ReaderActivity.class, ReaderTestBook.shelfIntent(item, withKeys)).setup();
		final Intent[] started = new Intent[1];
		ReaderTestBook.waitFor("the reader to start",
				() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(EPUB3Reader.class.getName(), started[0].getComponent().getClassName());
		controller = Robolectric.buildActivity(EPUB3Reader.class, started[0]).setup();
		reader = controller.get();
		// The first page to show goes into the hidden screenshot view to measure the page.
		CustomEpub3WebView measure = web(R.id.web_view_screenshot);
		// The first page must have been handed to the hidden screenshot view before its load can
		// be finished; finishLoad would fail on a view with no load.
		assertTrue(loaded(measure).contains("viewport"));
		finishLoad(measure);
		// The page script reports the size of a page on screen.
		Epub3JavaScriptInterface page = (Epub3JavaScriptInterface) shadowOf((WebView) measure)
				.getJavascriptInterface("Epub3Reader");
		// The size is passed as strings, the way a page script calls the bridge; the looper is
		// then drained so work posted after the measurement runs before the test continues.
		page.setWebviewWidthAndHeight("300", "400", "0.5");
		ShadowLooper.idleMainLooper();
		return reader;
	}

	/** Lets the given time pass on the main thread. */
	private static void idle(long millis) {
		// idleFor advances the shadow clock and runs tasks posted with delays up to that time,
		// unlike idleMainLooper, which runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private CustomEpub3WebView web(int id) {
		return (CustomEpub3WebView) reader.findViewById(id);
	}

	/**
	 * Returns an empty string for a view that was never loaded, so a contains check fails instead
	 * of throwing.
	 */
	private static String loaded(WebView web) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		return load == null ? "" : load.data;
	}

	/** What the WebView does once its page has loaded: the client's page callbacks. */
	private static void finishLoad(WebView web) {
		// Needs a prior loadDataWithBaseURL on the view. The base URL is pushed to the shadow
		// history between the start and finish callbacks, and 900 ms are then idled so delayed
		// work scheduled after the page finishes can run.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		web.getWebViewClient().onPageStarted(web, load.baseUrl, null);
		shadowOf(web).pushEntryToHistory(load.baseUrl);
		web.getWebViewClient().onPageFinished(web, load.baseUrl);
		idle(900);
	}

	/** Loads the spread shown: its web views finish loading, right page last. */
	private void finishSpread() {
		// The cover spread loads only the right view, so the left view is finished only when it
		// has a load that has not yet been finished; the right view is always finished, and last.
		CustomEpub3WebView left = web(R.id.web_view_left);
		if (shadowOf((WebView) left).getLastLoadDataWithBaseURL() != null && loadedSinceFinish(left)) {
			finishLoad(left);
		}
		finishLoad(web(R.id.web_view_right));
	}

	/**
	 * Map.put returns the previous value, and a new LoadDataWithBaseURL object appears with every
	 * load, so the identity check is true on the first call (null versus the load) and after each
	 * reload, and false when the same load is seen again; the call also records the load.
	 */
	private boolean loadedSinceFinish(WebView web) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		return finished.put(web, load) != load;
	}

	/**
	 * Sends down, a move to the midpoint and up, 50 ms apart at a fixed y of 50; when fromX equals
	 * toX the gesture is a tap, which the thumbnail test relies on.
	 */
	private void drag(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 50, 0));
		ShadowLooper.idleMainLooper();
	}

	private String rightPage() {
		return loaded(web(R.id.web_view_right));
	}

	private String leftPage() {
		return loaded(web(R.id.web_view_left));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void opensFromTheShelfAndTurnsSingleAndDoublePages() throws Exception {
		// Curl indexes 0, 1 and 2 stand for the spreads [p1], [p2, p3] and [p4, p5].
		open(11);
		finishSpread();
		assertEquals(View.GONE, reader.findViewById(R.id.epub3_progress_layout).getVisibility());
		assertTrue(rightPage().contains("The Fox"));

		// A tap on the right edge: the spread of p2 and p3.
		reader.findViewById(R.id.epub3_reader_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(leftPage().contains("fox"));
		assertTrue(rightPage().contains("runs"));

		// A drag from right to left on the page-curl view: the last spread.
		CurlView curl = (CurlView) reader.findViewById(R.id.curl_view);
		// Dragging from x 250 to x 20 is a right-to-left swipe that turns forward one spread, from
		// index 1 to 2.
		drag(curl, 250, 20);
		assertTrue(leftPage().contains("See"));
		assertTrue(rightPage().contains("The end"));
		assertEquals(2, curl.getCurrentIndex());

		// Past the last spread nothing turns.
		reader.findViewById(R.id.epub3_reader_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("No more chapters", ShadowToast.getTextOfLatestToast());

		// The page's swipe to the right curls back one spread.
		Epub3JavaScriptInterface page = (Epub3JavaScriptInterface) shadowOf((WebView) web(R.id.web_view_right))
				.getJavascriptInterface("Epub3Reader");
		page.previousPage();
		idle(600);
		assertTrue(rightPage().contains("runs"));
		assertEquals(1, curl.getCurrentIndex());

		// The spread read last is where the book opens next time.
		controller.pause().stop().destroy();
		controller = null;
		ReaderTestBook.forgetReader();
		open(11);
		finishSpread();
		assertTrue(rightPage().contains("runs"));
	}

	@Test
	public void jumpsThroughTheThumbnailStrip() throws Exception {
		// All three spreads become thumbnails in the strip.
		open(11);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_toc).performClick();
		idle(600);
		View toc = reader.findViewById(R.id.toc_layout);
		assertTrue(toc.getVisibility() != View.GONE);
		HorizontalListView strip = (HorizontalListView) reader.findViewById(R.id.toc_list);
		// The strip is measured and laid out at a fixed 1000 by 200 here, so its child views exist
		// and have positions that the tap below can hit.
		strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 1000, 200);
		assertEquals(3, strip.getChildCount());
		// Labels come from the book's page list: the second spread holds pages 1 and 2.
		View second = strip.getChildAt(1);
		assertEquals("1", ((TextView) second.findViewById(R.id.toc_left_text)).getText());
		assertEquals("2", ((TextView) second.findViewById(R.id.toc_right_text)).getText());

		View third = strip.getChildAt(2);
		// A tap at the horizontal centre of the third thumbnail jumps to spread index 2 and hides
		// the strip.
		drag(strip, third.getLeft() + third.getWidth() / 2f, third.getLeft() + third.getWidth() / 2f);
		assertEquals(View.GONE, toc.getVisibility());
		assertTrue(rightPage().contains("The end"));
		assertEquals(2, ((CurlView) reader.findViewById(R.id.curl_view)).getCurrentIndex());
	}

	@Test
	public void addsListsAndRemovesBookmarks() throws Exception {
		open(11);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_right).performClick();
		ShadowLooper.idleMainLooper();
		ImageView bookmark = (ImageView) reader.findViewById(R.id.epub3_reader_bookmark);
		// The bookmark is stored for the left page of the spread, p2, with selection type 3; the
		// icon switches to its selected drawable.
		bookmark.performClick();
		assertEquals(R.drawable.epub3_bookmark_selected, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		List<EpubSelectionItem> saved =
				reader.manager.getAllEpubBookmarks(BOOK_ID);
		assertEquals(1, saved.size());
		assertEquals("p2", saved.get(0).getOpfId());
		assertEquals(3, (int) saved.get(0).getSelectionType());

		// Back on the cover, the bookmark list jumps to the bookmarked spread.
		reader.findViewById(R.id.epub3_reader_left).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rightPage().contains("The Fox"));
		// The bookmark list opens in a popup window, and clicking its only row jumps back to the
		// bookmarked spread, where the icon shows as selected again.
		reader.findViewById(R.id.epub3_reader_bookmark_list).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bookmark_list_view);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(rightPage().contains("runs"));
		assertEquals(R.drawable.epub3_bookmark_selected, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

		// Opened again, the book still has it; a second tap removes it.
		controller.pause().stop().destroy();
		controller = null;
		ReaderTestBook.forgetReader();
		// After reopening, the icon must show as selected from stored data alone; a second tap
		// removes the only bookmark and restores the plain icon.
		open(11);
		finishSpread();
		bookmark = (ImageView) reader.findViewById(R.id.epub3_reader_bookmark);
		assertEquals(R.drawable.epub3_bookmark_selected, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		bookmark.performClick();
		assertEquals(R.drawable.epub3_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		assertEquals(0, reader.manager.getAllEpubBookmarks(BOOK_ID).size());
	}

	@Test
	public void readsAloudWithWordHighlightAndTurnsThePage() throws Exception {
		// Moves to the [p2, p3] spread, the only one with overlays, and finishes its loads so the
		// pages are ready before play.
		open(11);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_right).performClick();
		ShadowLooper.idleMainLooper();
		finishSpread();
		View play = reader.findViewById(R.id.epub3_reader_play);
		View pause = reader.findViewById(R.id.epub3_reader_pause);
		assertEquals(View.VISIBLE, play.getVisibility());
		WebView left = web(R.id.web_view_left);
		WebView right = web(R.id.web_view_right);

		// Timeline against the SMIL clips: at 50 ms w1 is highlighted on the left page, and at 450
		// ms w2 is. Pausing holds w2 even after a further 1000 ms. Playing on for 700 ms ends p2,
		// clears w2 and highlights w1 on p3.
		play.performClick();
		idle(50);
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals("highlight('w1')", shadowOf(left).getLastEvaluatedJavascript());
		idle(400);
		assertEquals("highlight('w2')", shadowOf(left).getLastEvaluatedJavascript());

		// Paused, the words stay where they are.
		pause.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		idle(1000);
		assertEquals("highlight('w2')", shadowOf(left).getLastEvaluatedJavascript());

		// Played on: the left page ends and the right page is read.
		play.performClick();
		idle(700);
		assertEquals("removeClass('w2')", shadowOf(left).getLastEvaluatedJavascript());
		assertEquals("highlight('w1')", shadowOf(right).getLastEvaluatedJavascript());

		// After the last word the page turns by itself.
		idle(1500);
		assertTrue(rightPage().contains("The end"));

		// Stop goes back to the cover.
		reader.findViewById(R.id.epub3_reader_stop).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rightPage().contains("The Fox"));
	}

	@Test
	public void setsVolumeBrightnessAndPageFlip() throws Exception {
		open(11);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_settings).performClick();
		View settings = shadowOf(app).getLatestPopupWindow().getContentView();
		// The preferences file name is per book, formed from a fixed prefix and BOOK_ID.
		SharedPreferences prefs = reader.getSharedPreferences("Epub3Preferences" + BOOK_ID,
				Context.MODE_PRIVATE);

		// The popup's buttons name onViewClick in android:onClick; on a device their context is
		// the reader. Robolectric gives the popup's inflater another context, so the call is made
		// here as the button would make it.
		reader.onViewClick(settings.findViewById(R.id.settings_volume_mute));
		// Mute stores volume 0 and moves the seek bar to 0; full stores 99.
		assertEquals(0, prefs.getInt("Volume", -1));
		assertEquals(0, ((SeekBar) settings.findViewById(R.id.settings_volume_seekbar)).getProgress());
		reader.onViewClick(settings.findViewById(R.id.settings_volume_full));
		assertEquals(99, prefs.getInt("Volume", -1));

		reader.onViewClick(settings.findViewById(R.id.settings_brigtness_low));
		// Low brightness sets the window brightness to 0.5 and stores level 1; high sets it to
		// 1.0.
		assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(1, prefs.getInt("Brightness", 0));
		reader.onViewClick(settings.findViewById(R.id.settings_brigtness_high));
		assertEquals(1.0f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// Auto-flip is checked by default; one click stores false.
		Switch flip = (Switch) settings.findViewById(R.id.settings_page_flip);
		assertTrue(flip.isChecked());
		flip.performClick();
		assertFalse(prefs.getBoolean("PageAutoFlip", true));
	}

	@Test
	public void exportsBookmarksToThePortal() throws Exception {
		open(11);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_bookmark_list).performClick();
		View export = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.epub3export);
		assertEquals(View.VISIBLE, export.getVisibility());
		export.performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://books.example.org/mysettings/epubbookmarks", browser.getDataString());
	}

	@Test
	public void exportOpensNothingForABookWithNoPortalAddress() throws Exception {
		// With book type BOOK_TYPE_CP, pressing export starts no activity.
		open(ShelfItem.BOOK_TYPE_CP);
		finishSpread();
		reader.findViewById(R.id.epub3_reader_bookmark_list).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.epub3export).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void followsLinksAndOpensVideosInPages() throws Exception {
		open(11);
		finishSpread();
		WebView right = web(R.id.web_view_right);
		String base = shadowOf(right).getLastLoadDataWithBaseURL().baseUrl;
		// Keeps the base URL up to and including its last slash; for a base of a/b/p1.xhtml that
		// is a/b/, the page folder the links below are built in.
		String folder = base.substring(0, base.lastIndexOf('/') + 1);

		// A link into the book's html folder, with a fragment: the spread that holds the page.
		right.getWebViewClient().shouldOverrideUrlLoading(right, folder + "p5.xhtml#end");
		assertTrue(rightPage().contains("The end"));
		// A file that is no page of the book leaves the spread as it is.
		right.getWebViewClient().shouldOverrideUrlLoading(right, folder + "missing.xhtml");
		assertTrue(rightPage().contains("The end"));

		// A web link opens in the browser.
		right.getWebViewClient().shouldOverrideUrlLoading(right, "http://books.example.org/about");
		assertEquals("http://books.example.org/about", shadowOf(app).getNextStartedActivity().getDataString());

		// A video tapped in the page plays full screen.
		finishSpread();
		Epub3JavaScriptInterface page = (Epub3JavaScriptInterface) shadowOf(web(R.id.web_view_right))
				.getJavascriptInterface("TextSelection");
		page.showVideoPath("../video/fox.mp4");
		ShadowLooper.idleMainLooper();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(FullScreenVideo.class.getName(), video.getComponent().getClassName());
		assertEquals(new File(bookDir, "OEBPS/video/fox.mp4").getPath(),
				new File(video.getStringExtra("ComletePath").replace("file://", "")).getPath());
	}

	/**
	 * A store book: a plain id and no account id on the shelf, no keys in the extras; the download
	 * unzipped it and encrypted its pages, the nav document among them, with the book's own key.
	 */
	@Test
	public void opensAStoreBookWhosePagesTheDownloadEncrypted() throws Exception {
		// A master key is created and the uid set to 2222 before extraction, and ExtractEpub
		// writes into book/2222/612/, the folder the reader uses for this book.
		SecurityProvider.getSecurityModule(app, 0).createMasterKey();
		GoogleVersionPreferences.getGoogleAppVersion(app).setuId("2222");
		File plain = new File(app.getCacheDir(), "612");
		writeBook(plain, false);
		File zip = new File(app.getCacheDir(), "612.epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			ReaderTestBook.zipDir(out, plain, "");
		}
		new ExtractEpub(Environment.getExternalStorageDirectory() + "/book/2222/612/", zip.getPath(), app, "612")
				.read(zip.getPath());
		// Id 612, a null account id and no keys in the intent make this a store book, so the
		// reader must read pages that the download itself encrypted.
		ShelfItem item = shelfItem(11);
		item.setId("612");
		item.setAccountId(null);
		open(item, false);
		finishSpread();
		assertTrue(rightPage().contains("The Fox"));
		reader.findViewById(R.id.epub3_reader_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rightPage().contains("runs"));
		// The thumbnail labels come from the nav document's page list.
		Epub3TOCItem cover = (Epub3TOCItem) ((HorizontalListView) reader.findViewById(R.id.toc_list)).getAdapter()
				.getItem(0);
		assertEquals("Cover", cover.getLeftTitle());
	}
}
