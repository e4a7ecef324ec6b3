/*
 * Opens BookInfo through StoreUiTestBase.start with a catalogue item taken from the client, then
 * reads its fields and its button. One test sets the language preferences to German and checks the
 * title, file size, date and Buy label of book 102 with no one signed in. The other signs in and
 * follows Download through the downloadbook broadcast. Once the download is done, the same button
 * must read Read and start ReaderActivity with the shelf item.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A book's details page as the store opens it: what it shows, and its Buy, Download and Read button. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoTest extends StoreUiTestBase {

	private BookInfo open(String bookId) {
		CatalogItem item = client().getCatalogBook(bookId);
		// The screen takes the whole CatalogItem under app.bookid.
		return start(BookInfo.class, new Intent(app, BookInfo.class).putExtra("app.bookid", item));
	}

	private static String text(BookInfo info, int id) {
		// trim() drops padding around the shown text so exact comparisons hold.
		return ((TextView) info.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void detailsInTheStoresLanguage() {
		// With device language support turned off, the test expects the stored de locale to decide
		// the format.
		app.getSharedPreferences("LangPref", 0).edit().putString("locale", "de")
				.putBoolean("deviceLangSupportEnabled", false).commit();
		BookInfo info = open("102");

		assertEquals("Field Notes", text(info, R.id.book_title_field));
		// The size uses the German decimal comma and the date the dd.MM.yyyy form; the shown text
		// is the assertion message, so a failure reports it.
		assertTrue(text(info, R.id.book_page_count_field), text(info, R.id.book_page_count_field).contains("Dateigröße: 2,1 MB"));
		assertTrue(text(info, R.id.publishedDate_field), text(info, R.id.publishedDate_field).endsWith("15.02.2011"));
		assertEquals(info.getString(R.string.btn_buy), text(info, R.id.bookinfo_button));
	}

	@Test
	public void signedInDownloadThenRead() throws Exception {
		client().login(USER, PASSWORD);
		waitFor("the shelf", () -> client().getShelfItem("101") != null);
		final List<Intent> sent = new ArrayList<Intent>();
		// This receiver only records the broadcast; the download itself is left to
		// DownloadReceiver.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.zendanor.aha.android.bookstore.downloadbook"), Context.RECEIVER_NOT_EXPORTED);
		BookInfo info = open("101");
		assertEquals(info.getString(R.string.txt_download), text(info, R.id.bookinfo_button));
		// the manifest's DownloadReceiver alone takes the download broadcasts, once each
		assertEquals(1, Shadows.shadowOf(app).getReceiversForIntent(new Intent("com.zendanor.aha.android.bookstore.downloadbook"))
				.stream().filter(receiver -> receiver instanceof DownloadReceiver).count());

		// The click must send the broadcast with the CatalogItem under book.id and finish the
		// screen.
		info.findViewById(R.id.bookinfo_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("101", ((CatalogItem) sent.get(0).getSerializableExtra("book.id")).getId());
		assertTrue(info.isFinishing());

		// After status 2 the screen is opened anew, and the new instance must show Read.
		waitFor("the download", () -> client().getShelfItem("101").getDownloadStatus() == 2);
		info = open("101");
		assertEquals(info.getString(R.string.btn_read), text(info, R.id.bookinfo_button));
		info.findViewById(R.id.bookinfo_button).performClick();
		// shadowOf(info) returns the intent this screen started.
		Intent read = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("101", ((ShelfItem) read.getSerializableExtra("com.zendanor.aha.android.bookstore.reader.catalog")).getId());
	}
}
