/*
 * Writes a minimal PDF to external storage and opens it the way the shelf does:
 * SoldeBexMainActivity receives the view intent and starts SoldeBexReaderActivity, which the test
 * builds from the recorded intent. The page label, the next button, the static page setter,
 * ScreenLock and the static instance are checked. A text file named .pdf must make the reader
 * finish.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Job: open a downloaded PDF book from the shelf, see the page count, go to a page. */
@RunWith(RobolectricTestRunner.class)
public class PdfBookReaderTest {

	private StoreServer store;

	/**
	 * Each test starts its own store server, which stopStore shuts down afterwards.
	 */
	@Before
	public void startStore() throws IOException {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStore() {
		store.stop();
	}

	/** Writes a small PDF file with the given number of pages. */
	public static File writePdf(File file, int pages) throws IOException {
		// Creates the nested folders first; opening the output stream fails when the parent is
		// missing.
		file.getParentFile().mkdirs();
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
		StringBuilder kids = new StringBuilder();
		// Page objects are numbered from 3, after the catalog (1) and the page tree (2): for pages
		// = 3 the kids read "3 0 R 4 0 R 5 0 R ".
		for (int i = 0; i < pages; i++) {
			kids.append(3 + i).append(" 0 R ");
		}
		// /Count repeats the page count, which is the total the reader's label shows.
		pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages).append(" >> endobj\n");
		for (int i = 0; i < pages; i++) {
			pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n");
		}
		pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// ISO-8859-1 writes each character as one byte, so the ASCII text lands unchanged.
			out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		return file;
	}

	/** The intent the shelf (BookshelfAdapter) sends for a downloaded PDF book. */
	public static Intent shelfIntent(File book, String bookId) {
		// The book file travels both as the data URI and as filepathbsa; the book id key is the
		// literal string shown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
		intent.putExtra("ReaderConstants.BOOK_ID", bookId);
		intent.putExtra("book-name", "Atlas");
		intent.putExtra("filepathbsa", book.getAbsolutePath());
		intent.putExtra("iv_string", "iv");
		intent.putExtra("key_string", "key");
		intent.putExtra("BK_string", "bk");
		return intent;
	}

	static String pageLabel(SoldeBexReaderActivity reader) {
		return ((TextView) reader.findViewById(R.id.pdf_page_label)).getText().toString();
	}

	@Test
	public void shelfBookOpensInReaderWithPageCountAndPageMoves() throws IOException {
		File book = writePdf(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.aha.androidAhaeubooks/ebooks/77.pdf"), 3);
		SoldeBexMainActivity main = Robolectric.buildActivity(SoldeBexMainActivity.class,
				shelfIntent(book, "77")).setup().get();

		// The main activity hands the book on; the reader is built from the intent it recorded,
		// with the book id carried over.
		Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SoldeBexReaderActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("77", opened.getStringExtra("ReaderConstants.BOOK_ID"));

		ActivityController<SoldeBexReaderActivity> controller =
				Robolectric.buildActivity(SoldeBexReaderActivity.class, opened).setup();
		SoldeBexReaderActivity reader = controller.get();
		assertEquals("Atlas", reader.getTitle().toString());
		assertEquals("Page 1 of 3", pageLabel(reader));

		reader.findViewById(R.id.pdf_page_next).performClick();
		assertEquals("Page 2 of 3", pageLabel(reader));

		// The notebook moves the shared page view, as a tap on a bookmark does.
		SoldeBexReaderActivity.ScreenLock = true;
		// setCurrentPage accepts page 3 of 3 here and rejects page 4 below; the label is read
		// after the pause and resume that follow.
		assertTrue(SoldeBexReaderActivity.getInstance().setCurrentPage(3));
		// The resume applies the page set while ScreenLock was on and clears the flag, as the next
		// two lines check.
		controller.pause().resume();
		assertEquals("Page 3 of 3", pageLabel(reader));
		assertFalse(SoldeBexReaderActivity.ScreenLock);
		assertFalse(SoldeBexReaderActivity.getInstance().setCurrentPage(4));

		controller.pause().stop().destroy();
		// Destroy leaves the static instance null.
		assertNull(SoldeBexReaderActivity.getInstance());
	}

	@Test
	public void fileThatIsNoPdfClosesTheReader() throws IOException {
		// The name ends in .pdf, so only the content shows the reader that it is no PDF.
		File notPdf = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
		try (FileOutputStream out = new FileOutputStream(notPdf)) {
			out.write("plain text".getBytes(StandardCharsets.ISO_8859_1));
		}
		SoldeBexReaderActivity reader = Robolectric.buildActivity(SoldeBexReaderActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(notPdf))).setup().get();
		assertTrue(reader.isFinishing());
	}
}
