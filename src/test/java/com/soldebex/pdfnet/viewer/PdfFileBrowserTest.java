/*
 * Exercises the main PDF browser activity on external storage. The test writes minimal PDF files
 * and one non-PDF file, starts the activity with a shelf intent, then switches between the files,
 * folders and recent views, tapping and long-pressing list rows. Lists fill asynchronously, so
 * each check polls the list while idling the main looper. Opened files are read from the
 * activities the browser starts.
 */
package com.soldebex.pdfnet.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.zendanor.standin.store.StoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job: browse local PDFs (recent, files, folders), open one, share one. */
@RunWith(RobolectricTestRunner.class)
public class PdfFileBrowserTest {

	@Before
	public void emptyExternalStorage() throws IOException {
		StoreStandIn.useExternalStorage();
	}

	private static File pdf(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds only a header, one page object and an end marker. It is written as
			// ISO-8859-1 so each character becomes exactly one byte.
			out.write("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		return file;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static ListView list(SoldeBexMainActivity main) {
		// Looked up again on every call, so polling loops always see whichever fragment currently
		// fills browser_container.
		ListFragment fragment = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.browser_container);
		return fragment.getListView();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every list item is cast to FileInfo; an item of another type would throw
			// ClassCastException.
			names.add(((FileInfo) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		// A real row view is built from the adapter so the click listener receives a view; the
		// position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Uri openedUri(SoldeBexMainActivity main) {
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		// Fails unless the next started activity is the reader, then returns the file URI the
		// reader was given.
		assertEquals(SoldeBexReaderActivity.class.getName(), started.getComponent().getClassName());
		return started.getData();
	}

	@Test
	public void browsesRecentFilesAndFoldersAndOpensAndSharesPdfs() throws Exception {
		File book = pdf("Android/data/com.aha.androidAhaeubooks/ebooks/77.pdf");
		File a = pdf("Books/a.pdf");
		pdf("Books/b.PDF");
		File c = pdf("c.pdf");
		new File(a.getParentFile(), "readme.txt").createNewFile();

		Intent shelf = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
		shelf.putExtra("ReaderConstants.BOOK_ID", "77");
		final SoldeBexMainActivity main = Robolectric.buildActivity(SoldeBexMainActivity.class, shelf).setup().get();
		// Starting with a shelf intent hands the book straight on to the reader.
		assertEquals(Uri.fromFile(book), openedUri(main));

		// All PDF files, by folder then path.
		main.findViewById(R.id.browser_files).performClick();
		// All four PDFs are listed, including b.PDF, so the extension is matched regardless of
		// case; readme.txt is left out.
		waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 4);
		// The order is folder then path: c.pdf at the root first, then 77.pdf in the Android/data
		// ebooks folder, then the two files in Books.
		assertEquals(List.of("c.pdf", "77.pdf", "a.pdf", "b.PDF"), names(list(main)));
		tap(list(main), 2);
		Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(a), opened.getData());
		// Files opened from the browser carry no store book id extra.
		assertNull("a local file is no store book", opened.getStringExtra("ReaderConstants.BOOK_ID"));

		// Long press, then share from the contextual bar.
		ListView files = list(main);
		// The long-press listener is called directly on row 0, which is c.pdf, so that row is the
		// one the contextual bar shares.
		files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
		main.findViewById(R.id.cab_file_share).performClick();
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", share.getType());
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is shared through the app's FileProvider authority rather than as a plain file
		// URI.
		assertEquals("com.aha.androidAhaeubooks.fileprovider", shared.getAuthority());
		assertTrue(shared.getPath().endsWith("/c.pdf"));

		// Folders: folders first, then PDFs; into a folder and back.
		main.findViewById(R.id.browser_folders).performClick();
		// The folder view lists subfolders before PDFs, and readme.txt is hidden here too.
		waitFor(() -> names(list(main)).equals(List.of("Android", "Books", "c.pdf")));
		tap(list(main), 1);
		// Inside a folder, row 0 is the .. entry, which leads back up.
		waitFor(() -> names(list(main)).equals(List.of("..", "a.pdf", "b.PDF")));
		tap(list(main), 0);
		waitFor(() -> names(list(main)).equals(List.of("Android", "Books", "c.pdf")));
		tap(list(main), 2);
		assertEquals(Uri.fromFile(c), openedUri(main));

		// Recent files, newest first.
		main.findViewById(R.id.browser_recent).performClick();
		// Recent files run from newest opened to oldest: c.pdf, then a.pdf, then the shelf book
		// opened at start.
		waitFor(() -> names(list(main)).equals(List.of("c.pdf", "a.pdf", "77.pdf")));
		assertFalse(main.isFinishing());
	}
}
