package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedBookIndexList;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedQuizTab;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedReaderFragment;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in store's book 101 (stubs/store-data/books/101, two chapters) put on the device as
 * the downloads leave it, and opened from the shelf through ReaderActivity.
 */
final class ReaderTestBook {

	static final File BOOK = new File("stubs/store-data/books/101");
	static final String CP_KEY = "0123456789abcdef";
	static final String CP_IV = "fedcba9876543210";
	static final String CHAPTER1_TEXT = "past the mill and the old bridge";

	private ReaderTestBook() {
	}

	/**
	 * Each test's fresh stand-in store, started before the test's own set-up with the previous
	 * test's reader forgotten, and stopped after it.
	 */
	static TestRule standInStore() {
		return new ExternalResource() {
			private StoreServer store;

			@Override
			protected void before() throws Throwable {
				store = StoreStandIn.start(RuntimeEnvironment.getApplication());
				forgetReader();
			}

			@Override
			protected void after() {
				store.stop();
			}
		};
	}

	/** The process-wide reader and enhanced-dashboard singletons hold the previous test's book and app. */
	static void forgetReader() {
		clear(EPUBManager.class, "epubManager");
		clear(EPUBReaderFragment.class, "mFragment");
		clear(EnhancedReaderFragment.class, "mEnhancedReaderFragment");
		clear(EnhancedBookIndexList.class, "f");
		clear(EnhancedQuizTab.class, "mEnhancedQuizTab");
	}

	private static void clear(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A store book as a download leaves it: on the signed-in user's shelf, unzipped, its pages
	 * encrypted with a random key.
	 */
	static ShelfItem retailBook(Context context) throws Exception {
		return retailBook(context, BOOK);
	}

	/** The store book with a non-linear notes page in its spine between the two chapters. */
	static ShelfItem retailBookWithNotes(Context context) throws Exception {
		File book = new File(context.getCacheDir(), "101-notes");
		copyDir(BOOK, book, false);
		File opf = new File(book, "OEBPS/content.opf");
		String text = new String(Files.readAllBytes(opf.toPath()), StandardCharsets.UTF_8)
				.replace("</manifest>", "<item id=\"notes\" href=\"notes.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>")
				.replace("<itemref idref=\"ch2\"/>", "<itemref idref=\"notes\" linear=\"no\"/><itemref idref=\"ch2\"/>");
		Files.write(opf.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(book, "OEBPS/notes.xhtml").toPath(),
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Notes</p></body></html>".getBytes(StandardCharsets.UTF_8));
		return retailBook(context, book);
	}

	private static ShelfItem retailBook(Context context, File book) throws Exception {
		// The app's start (SplashScreen) makes the device's master key that book keys are kept under.
		SecurityProvider.getSecurityModule(context, 0).createMasterKey();
		final ServiceClient client = BookstoreClient.getInstance(context);
		client.login("reader@example.com", "river-path");
		waitFor("the shelf", () -> client.getShelfItem("101") != null);
		ShelfItem item = client.getShelfItem("101");
		String uid = GoogleVersionPreferences.getGoogleAppVersion(context).getuId();
		File zip = new File(context.getCacheDir(), "101.epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			zipDir(out, book, "");
		}
		String dir = Environment.getExternalStorageDirectory().getPath() + "/book/" + uid + "/101/";
		new ExtractEpub(dir, zip.getPath(), context, "101").read(zip.getPath());
		return item;
	}

	/** A content-provider book: its pages come encrypted with the key and IV the shelf hands on. */
	static ShelfItem cpBook(Context context) throws Exception {
		GoogleVersionPreferences.getGoogleAppVersion(context).setcpUid("1111");
		File dir = new File(Environment.getExternalStorageDirectory(), "book/1111/7_101");
		copyDir(BOOK, dir, true);
		return shelfItem("7_101", "The River Path", "0");
	}

	/** A book of the signed-in user's shelf, as the shelf's rows hand it on. */
	static ShelfItem shelfItem(String id, String title, String account) {
		ShelfItem item = new ShelfItem();
		item.setId(id);
		item.setName(title);
		item.setBookTitle(title);
		item.setAccountId(account);
		item.setBookType(7);
		return item;
	}

	static void zipDir(ZipOutputStream out, File dir, String prefix) throws Exception {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				zipDir(out, f, prefix + f.getName() + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
		}
	}

	private static void copyDir(File from, File to, boolean encryptPages) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyDir(f, target, encryptPages);
			} else {
				byte[] data = Files.readAllBytes(f.toPath());
				if (encryptPages && f.getName().endsWith(".xhtml")) {
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					cipher.init(Cipher.ENCRYPT_MODE,
							new SecretKeySpec(CP_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
							new IvParameterSpec(CP_IV.getBytes(StandardCharsets.UTF_8)));
					data = cipher.doFinal(data);
				}
				Files.write(target.toPath(), data);
			}
		}
	}

	/** The shelf's tap on a book (BookshelfAdapter): ReaderActivity with the shelf extras. */
	static Intent shelfIntent(ShelfItem item, boolean withKeys) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ReaderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("com.zendanor.aha.android.bookstore.reader.catalog", item);
		intent.putExtra("app.bookid", item.getId());
		intent.putExtra("app.mybookshelfitem", item);
		if (withKeys) {
			intent.putExtra("iv_string", CP_IV);
			intent.putExtra("key_string", CP_KEY);
		}
		return intent;
	}

	/** Opens the book from the shelf and returns the reader that ReaderActivity started. */
	static EPUBReader open(ShelfItem item, boolean withKeys) throws Exception {
		return openController(item, withKeys).get();
	}

	/** Opens the store book from the shelf with its first page loaded. */
	static EPUBReader openAtFirstPage(Context context) throws Exception {
		EPUBReader reader = open(retailBook(context), false);
		pageFinished(reader);
		return reader;
	}

	/** The reading-mode setting for paged (horizontal) reading, as the reader keeps it. */
	static void pagedMode(Context context) {
		context.getSharedPreferences(ReaderConstants.EPUB_BOOK_SETTING, Context.MODE_PRIVATE).edit()
				.putString(ReaderConstants.READER_SETTING, "2@null@0@").commit();
	}

	static ActivityController<EPUBReader> openController(ShelfItem item, boolean withKeys) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity opener = Robolectric.buildActivity(ReaderActivity.class, shelfIntent(item, withKeys)).setup().get();
		final Intent[] started = new Intent[1];
		waitFor("the reader to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(EPUBReader.class.getName(), started[0].getComponent().getClassName());
		assertEquals("the opener closes itself", true, opener.isFinishing());
		ActivityController<EPUBReader> controller = Robolectric.buildActivity(EPUBReader.class, started[0]).setup();
		// lets the window lay the page out
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(controller.get().mWebViewFragment.mWebview);
		return controller;
	}

	/** The text the reader put into its page WebView last. */
	static String pageData(EPUBReader reader) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) reader.mWebViewFragment.mWebview)
				.getLastLoadDataWithBaseURL();
		return load == null ? null : load.data;
	}

	static String pageBaseUrl(EPUBReader reader) {
		return shadowOf((WebView) reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().baseUrl;
	}

	/** The page's part once it has loaded: the WebViewClient's onPageFinished. */
	static void pageFinished(EPUBReader reader) {
		CustomWebView web = reader.mWebViewFragment.mWebview;
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) web).getLastLoadDataWithBaseURL();
		web.webViewClient.onPageFinished(web, load.baseUrl);
		// the client's follow-up work is posted with delays of up to a second
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Robolectric's WebView has no engine and keeps a zero frame whatever its layout says: the
	 * page gets the size of its container, as the engine would give it.
	 */
	static void layOutPage(EPUBReader reader) throws Exception {
		CustomWebView web = reader.mWebViewFragment.mWebview;
		View container = (View) web.getParent();
		Field right = View.class.getDeclaredField("mRight");
		Field bottom = View.class.getDeclaredField("mBottom");
		right.setAccessible(true);
		bottom.setAccessible(true);
		right.setInt(web, container.getWidth());
		bottom.setInt(web, container.getHeight());
	}

	/** A private field of one of the reader's helpers (its popup views). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
