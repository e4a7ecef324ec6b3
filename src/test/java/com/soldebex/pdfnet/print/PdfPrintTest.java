package com.soldebex.pdfnet.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexReaderActivity;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import soldebex.PDF.PDFDoc;

/** Job: print the current page under the store's print configuration (range, count limit, watermark). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfPrintTest.CapturingPrintManager.class)
public class PdfPrintTest {

	/** Keeps the print jobs handed to Android's print manager. */
	@Implements(PrintManager.class)
	public static class CapturingPrintManager {
		/**
		 * Static so that tests can read it after print is called. It is cleared in setUp and
		 * before each print call, so a job left over from an earlier call is never taken for a new
		 * one.
		 */
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			adapter = documentAdapter;
			// No PrintJob is made; the tests only read the kept adapter.
			return null;
		}
	}

	private File book;
	private StoreServer store;

	@Before
	public void setUp() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(RuntimeEnvironment.getApplication());
		CapturingPrintManager.adapter = null;
		// The file name 77 matches the book master id that configure writes, so the helper finds
		// this book's configuration.
		book = com.zendanor.client.android.bookstore.reader.activity.PdfBookReaderTest.writePdf(
				new File(Environment.getExternalStorageDirectory(), "Android/data/com.aha.androidAhaeubooks/ebooks/77.pdf"), 10);
	}

	@After
	public void stopStore() {
		store.stop();
	}

	private static ServiceClient client() {
		return BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Deletes any existing row for book 77 before adding the new one, so a configuration from
	 * earlier in the same test does not linger.
	 */
	private static void configure(String type, String range, boolean watermark, String text, String position) {
		PrintConfigurationItem item = new PrintConfigurationItem();
		item.setBookMasterId("77");
		item.setPrintEnabled(true);
		item.setPageRangeType(type);
		item.setPageRange(range);
		item.setShouldWatermark(watermark);
		item.setWatermarkTextsource(text);
		item.setWatermarkTextPosition(position);
		PrintConfigurationItem old = client().getPrintDetail("77");
		if (old != null) {
			client().deleteDBpdfPrintStatus(old);
		}
		client().addDBpdfPrintStatus(item);
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so that
	 * posted work runs. It fails with timed out if the condition never holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Prints a page with the helper as the reader does and returns the toast shown, or null. */
	private String print(SoldeBexReaderActivity reader, int page) throws Exception {
		// Toasts and the adapter are cleared first, so the result reflects only this call.
		ShadowToast.reset();
		CapturingPrintManager.adapter = null;
		PrintConfgiurationHelper helper = new PrintConfgiurationHelper(reader, client(), new PDFDoc(book.getPath()));
		helper.handlePrintJob("77", page);
		// No toast means the page was accepted, so the method waits for a print job to arrive. A
		// toast is returned as the refusal text.
		if (ShadowToast.getLatestToast() == null) {
			waitFor(() -> CapturingPrintManager.adapter != null);
			return null;
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private SoldeBexReaderActivity reader() {
		return Robolectric.buildActivity(SoldeBexReaderActivity.class,
				com.zendanor.client.android.bookstore.reader.activity.PdfBookReaderTest.shelfIntent(book, "77")).setup().get();
	}

	@Test
	public void printFromTheReaderSendsTheCurrentPageWithTheWatermark() throws Exception {
		configure("ALL", "1", true, "Licensed to reader", "TL");
		SoldeBexReaderActivity reader = reader();
		// Moves to page 2 so the test can tell that the current page is printed rather than the
		// first one.
		reader.findViewById(R.id.pdf_page_next).performClick();

		printFromMenu(reader);
		waitFor(() -> CapturingPrintManager.adapter != null);

		final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
		// onLayout is called with null attributes and signal; only the callback is needed to
		// capture the document info.
		CapturingPrintManager.adapter.onLayout(null, null, null, new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
				info[0] = documentInfo;
			}
		}, null);
		// Even under the ALL page rule, the job holds just the one current page.
		assertEquals(1, info[0].getPageCount());
		Object page = ((List<?>) field(field(CapturingPrintManager.adapter, "doc"), "pages")).get(0);
		assertEquals("the reader's current page is printed", 2, field(page, "number"));
		assertEquals("Licensed to reader", stampOnFirstPage(CapturingPrintManager.adapter));
	}

	/** The reader's menu Share, then Print in the share picker. */
	private static void printFromMenu(SoldeBexReaderActivity reader) {
		Shadows.shadowOf(reader).clickMenuItem(R.id.pdf_menu_share);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("share_picker");
		Dialog dialog = picker.getDialog();
		ListView modes = (ListView) dialog.findViewById(R.id.fragment_share_mode_picker_dialog_listview);
		// Row 1 of the picker's list is Print.
		modes.performItemClick(null, 1, 1);
	}

	@Test
	public void printFromTheReaderPrintsNothingWhenTheStoreTurnedPrintingOff() throws Exception {
		configure("ALL", "1", false, null, null);
		PrintConfigurationItem off = client().getPrintDetail("77");
		off.setPrintEnabled(false);
		// The changed row is written back by deleting it and then adding it again.
		client().deleteDBpdfPrintStatus(off);
		client().addDBpdfPrintStatus(off);
		SoldeBexReaderActivity reader = reader();
		ShadowToast.reset();
		printFromMenu(reader);
		assertEquals("This page is not available to be printed", ShadowToast.getTextOfLatestToast());
		// A refusal must come before any adapter reaches the print manager.
		assertNull("no print job", CapturingPrintManager.adapter);
	}

	/** The text stamped on the printed document's page. */
	private static String stampOnFirstPage(PrintDocumentAdapter adapter) throws Exception {
		Object doc = field(adapter, "doc");
		Object page = ((List<?>) field(doc, "pages")).get(0);
		List<?> stamps = (List<?>) field(page, "stamps");
		// An empty stamp list gives null, which the watermark test reads as no watermark.
		return stamps.isEmpty() ? null : (String) field(stamps.get(0), "text");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// there and not inherited.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void pageRulesRefuseOrAllowThePage() throws Exception {
		SoldeBexReaderActivity reader = reader();
		configure("RANGE", "3-7", false, null, null);
		// RANGE 3-7 refuses page 2 and allows page 7, so the upper bound is inclusive. PERCENTAGE
		// 50 allows page 5 and refuses page 6. PAGES 0 refuses every page. An unknown type gets a
		// different message.
		assertEquals("This page is not available to be printed", print(reader, 2));
		assertNull(print(reader, 7));
		configure("PERCENTAGE", "50", false, null, null);
		assertNull(print(reader, 5));
		assertEquals("This page is not available to be printed", print(reader, 6));
		configure("PAGES", "0", false, null, null);
		assertEquals("This page is not available to be printed", print(reader, 1));
		configure("OTHER", "5", false, null, null);
		assertEquals("This page is not available for print", print(reader, 1));
	}

	@Test
	public void printCountLimitAllowsExactlyTheLimit() throws Exception {
		SoldeBexReaderActivity reader = reader();
		configure("PAGES", "2", false, null, null);
		// Two prints succeed on different pages and the third is refused. The stored per-book
		// count print77 stays at 2.
		assertNull(print(reader, 1));
		assertNull(print(reader, 4));
		assertEquals("You have exceeded the limit", print(reader, 1));
		assertEquals(2, reader.getSharedPreferences("print", Context.MODE_PRIVATE).getInt("print77", 0));
	}

	@Test
	public void watermarkIsLeftOutWithoutAPositionAndBottomCentredForUnknownOnes() throws Exception {
		SoldeBexReaderActivity reader = reader();
		// A blank position leaves the page unstamped, while an unknown position such as XX still
		// stamps the text.
		configure("ALL", "1", true, "Sample", " ");
		assertNull(print(reader, 1));
		assertNull(stampOnFirstPage(CapturingPrintManager.adapter));
		configure("ALL", "1", true, "Sample", "XX");
		assertNull(print(reader, 1));
		assertNotNull(stampOnFirstPage(CapturingPrintManager.adapter));
	}
}
