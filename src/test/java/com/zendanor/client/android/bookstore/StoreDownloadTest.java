/*
 * Starts downloads the way the store screens do, by sending the downloadbook and downloadimage
 * broadcasts. It then polls the client's shelf and catalogue records until work done on other
 * threads shows up. Files are checked under the app's folder on external storage, against the
 * copies under stubs/store-data that the store serves. The base class's record helper collects the
 * refresh and urlnotfound broadcasts, and finishedBroadcast scans them.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecureUUID;
import com.zendanor.ioffline.security.SecurityProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Book and cover downloads, started by the broadcasts the store screens send to DownloadReceiver. */
@RunWith(RobolectricTestRunner.class)
public class StoreDownloadTest extends StoreClientTestBase {

	private static File appData(String path) {
		// Every expected file path is built under Android/data/<package>/ on external storage.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.aha.androidAhaeubooks/" + path);
	}

	private void download(final ServiceClient client, final String bookId) throws Exception {
		// the sign-in's shelf sync waits for a catalogue sync still running to finish
		waitFor("the shelf", () -> client.getShelfItem(bookId) != null);
		// The whole ShelfItem goes as the book.id extra, not only its id.
		app.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.downloadbook")
				.putExtra("book.id", client.getShelfItem(bookId)));
	}

	private boolean finishedBroadcast(String bookId) {
		for (Intent intent : broadcasts) {
			// A broadcast counts as finished only when its item extra equals the book id and
			// download_book is 100; the 0 default keeps broadcasts without that extra from
			// matching.
			if (bookId.equals(intent.getStringExtra("item")) && intent.getIntExtra("download_book", 0) == 100) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aStoreEpubIsDownloadedAndUnpacked() throws Exception {
		record("com.zendanor.aha.android.bookstore.refresh.ui");
		// the start screen makes the device's master key, which keeps each book's key
		((SecureUUID) SecurityProvider.getSecurityModule(app, 0)).createMasterKey();
		final ServiceClient client = client();
		client.login(USER, PASSWORD);

		download(client, "101");

		// Status 2 is what marks the end of the download here; both paths are made absolute so
		// they are compared in the same form.
		waitFor("the EPUB download", () -> client.getShelfItem("101").getDownloadStatus() == 2);
		assertEquals(appData("ebooks/101.epub").getAbsolutePath(),
				new File(client.getShelfItem("101").getDownloadedFileLocation()).getAbsolutePath());
		// The EPUB is unpacked into book/<user id>/<book id>, so container.xml lies in U1/101.
		assertTrue(appData("book/U1/101/META-INF/container.xml").isFile());
		// the pages are kept encrypted with the book's own key
		String page = new String(Files.readAllBytes(appData("book/U1/101/OEBPS/chapter1.xhtml").toPath()), "ISO-8859-1");
		// ISO-8859-1 maps every byte to one char, so encrypted bytes can be searched as text
		// without decoding errors.
		assertFalse(page.contains("The path followed the river"));
		// A stored unique identifier for book 101 shows that its key was recorded.
		assertNotNull(GoogleVersionPreferences.getGoogleAppVersion(app).getUniqueBookIdentifier("101"));
		waitFor("the finished broadcast", () -> finishedBroadcast("101"));
	}

	@Test
	public void aStorePdfIsDownloaded() throws Exception {
		record("com.zendanor.aha.android.bookstore.refresh.ui");
		final ServiceClient client = client();
		client.login(USER, PASSWORD);

		download(client, "102");

		waitFor("the PDF download", () -> client.getShelfItem("102").getDownloadStatus() == 2);
		File pdf = appData("ebooks/102.pdf");
		// The PDF must match the served file byte for byte, with no unpacking or encryption.
		assertArrayEquals(Files.readAllBytes(new File("stubs/store-data/books/102.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		assertTrue(client.getShelfItem("102").getDownloadedFileLocation().endsWith("102.pdf"));
		waitFor("the finished broadcast", () -> finishedBroadcast("102"));
	}

	@Test
	public void aPartFileLeftByAnEarlierAttemptIsReplaced() throws Exception {
		final ServiceClient client = client();
		client.login(USER, PASSWORD);
		File part = appData("ebooks/102.tmp");
		part.getParentFile().mkdirs();
		// A leftover 102.tmp with other content must not end up in the finished PDF.
		Files.write(part.toPath(), "partial".getBytes());

		download(client, "102");

		waitFor("the PDF download", () -> client.getShelfItem("102").getDownloadStatus() == 2);
		assertArrayEquals(Files.readAllBytes(new File("stubs/store-data/books/102.pdf").toPath()),
				Files.readAllBytes(appData("ebooks/102.pdf").toPath()));
	}

	@Test
	public void aBookTheUserHasNotGotIsRefusedWithTheStoresReason() throws Exception {
		// The refusal is reported on the urlnotfound action, so only that action is recorded.
		record("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
		final ServiceClient client = client();
		client.login(USER, PASSWORD);
		// 103 is in the catalogue but not on this user's shelf
		app.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.downloadbook")
				.putExtra("book.id", client.getCatalogBook("103")));

		// The first broadcast carries the refused id in ItemId and the store's error key in
		// DownloadUrl.
		waitFor("the refusal", () -> !broadcasts.isEmpty());
		assertEquals("103", broadcasts.get(0).getStringExtra("ItemId"));
		assertEquals("ipc.webcall.error.product_not_subscribed", broadcasts.get(0).getStringExtra("DownloadUrl"));
		// The catalogue record of 103 is left at status 6 after the refusal.
		assertEquals(6, client.getCatalogBook("103").getDownloadStatus());
	}

	@Test
	public void aCoverIsFetchedAndRecordedForTheBook() throws Exception {
		record("com.zendanor.aha.android.bookstore.refresh.ui");
		final ServiceClient client = client();
		// Image type 1 with a cover URL on the store's base URL must end with getThumbImageURI
		// turning into a file URI.
		app.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.downloadimage")
				.putExtra("download.book.id", "101").putExtra("catalog.image.type", 1)
				.putExtra("catalog.image.url", store.baseUrl() + "/covers/101.png"));

		waitFor("the cover", () -> String.valueOf(client.getCatalogBook("101").getThumbImageURI()).startsWith("file:///"));
		File cover = new File(client.getCatalogBook("101").getThumbImageURI().substring("file://".length()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/store-data/covers/101.png").toPath()), Files.readAllBytes(cover.toPath()));
		waitFor("the refresh broadcast", () -> !broadcasts.isEmpty());

		// another book whose cover has the same file name keeps its own file
		app.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.downloadimage")
				.putExtra("download.book.id", "102").putExtra("catalog.image.type", 1)
				.putExtra("catalog.image.url", store.baseUrl() + "/covers/101.png"));
		waitFor("the second cover", () -> String.valueOf(client.getCatalogBook("102").getThumbImageURI()).startsWith("file:///"));
		// Both requests fetched the same covers/101.png, yet each book must record a different
		// file.
		assertNotEquals(client.getCatalogBook("101").getThumbImageURI(), client.getCatalogBook("102").getThumbImageURI());
	}
}
