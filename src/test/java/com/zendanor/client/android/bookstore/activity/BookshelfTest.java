/*
 * Drives the Bookshelf screen for a user who is signed in before each test. It works through the
 * adapter, navigator text, dialogs and menu items, and through the shelf records held by the
 * client and by StorageFactory's storage. Most tests find a book by sending a search to the
 * running controller and taking the first cover. They then click or long-click it and poll the
 * download status that background work sets. setStatus writes a status straight into storage and
 * refreshes the page, so covers built afterwards reflect it.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The signed-in user's bookshelf: its pages, tabs, search, sort, category, filters, sync, downloads and alerts. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest extends StoreUiTestBase {

	/**
	 * Kept so that later intents, such as searches, reach the same running screen.
	 */
	private ActivityController<Bookshelf> controller;
	private Bookshelf shelf;
	private ListView list;

	@Before
	public void signIn() throws Exception {
		client().login(USER, PASSWORD);
		waitFor("the shelf", () -> client().getShelfItem("101") != null);
	}

	private void openShelf() {
		controller = Robolectric.buildActivity(Bookshelf.class, new Intent(app, Bookshelf.class)).setup();
		shelf = controller.get();
		list = (ListView) shelf.findViewById(R.id.mybookhelf_listview);

	}

	private String status() {
		// The navigator text has the form first - last of total, for example 1 - 2 of 2.
		return ((TextView) shelf.findViewById(R.id.store_navigator_text2)).getText().toString().trim();
	}

	/** The cover of the page's n-th book, as the list shows it. */
	private View cover(int n) {
		// Each row holds three covers, so book n lies in row n / 3 at column n % 3; n = 4 gives
		// row 1, column 1. getView builds the row afresh with no view to reuse.
		View row = list.getAdapter().getView(n / 3, null, list);
		return ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(n % 3)
				.findViewById(R.id.bookshelf_item_booktemplate);
	}

	private ShelfItem book(String id) {
		return client().getShelfItem(id);
	}

	private void setStatus(String id, int status) {
		// The remaining arguments are 0 and null; refreshPage then rereads the page so that covers
		// built afterwards see the new status.
		StorageFactory.getInstance(app).getStorage().updateDownloadStatus(id, status, 0, null);
		shelf.adapter.refreshPage();
	}

	@Test
	public void pagesTabsAndSearch() {
		openShelf();
		assertEquals("1 - 2 of 2", status());
		// After update(1, 1, 200) the pages hold one book each, as the next status check shows.
		shelf.adapter.update(1, 1, 200);
		shelf.adapter.refreshPage();
		// The navigator text is rewritten explicitly before it is read.
		shelf.updateNavigationStatus();
		assertEquals("1 - 1 of 2", status());
		shelf.findViewById(R.id.store_page_rightnavigator).performClick();
		assertEquals("2 - 2 of 2", status());
		shelf.findViewById(R.id.store_page_leftnavigator).performClick();
		assertEquals("1 - 1 of 2", status());
		shelf.adapter.update(6, 3, 260);

		shelf.findViewById(R.id.btn_video).performClick();
		// The video tab sets the static isVideo to yes and lists none of the shelf's books; the
		// book tab brings both back.
		assertEquals("yes", Bookshelf.isVideo);
		assertEquals(0, shelf.adapter.getTotalItemsCount());
		shelf.findViewById(R.id.btn_book).performClick();
		assertEquals(2, shelf.adapter.getTotalItemsCount());

		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "River");
		// newIntent delivers the search to the running screen, and only one shelf book matches
		// River.
		controller.newIntent(search);
		assertEquals("1 - 1 of 1", status());
		// Going back to the book tab keeps the search, so the status and the All>>River trail
		// stay.
		shelf.findViewById(R.id.btn_book).performClick();
		assertEquals("1 - 1 of 1", status());
		assertEquals("All>>River", ((TextView) shelf.findViewById(R.id.store_navigator_text1)).getText().toString());
	}

	@Test
	public void sortCategoryAndFilters() {
		openShelf();
		shelf.showDialog(FullScreenDialog.SCREEN_SORT);
		Dialog sort = ShadowDialog.getLatestDialog();
		// Item 1 of the sort list sets the static currentSortOrder to 6, and the page still holds
		// both books.
		Shadows.shadowOf((ListView) sort.findViewById(R.id.store_sort_list)).performItemClick(1);
		assertEquals(6, BaseActivity.currentSortOrder);
		assertEquals("1 - 2 of 2", status());

		Shadows.shadowOf(shelf).clickMenuItem(R.id.category_icon_new_shelf);
		ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.store_category_list);
		// Looking up Poetry by its label keeps the test independent of the category order.
		List<String> names = texts(categories);
		Shadows.shadowOf(categories).performItemClick(names.indexOf("Poetry"));
		// Neither shelf book is in Poetry, so the filtered shelf is empty.
		assertEquals(0, shelf.adapter.getTotalItemsCount());

		Shadows.shadowOf(shelf).clickMenuItem(R.id.all_books_icon_new_shelf);
		assertEquals(2, shelf.adapter.getTotalItemsCount());
		// No book has been downloaded yet, so the recent-downloads filter shows none.
		Shadows.shadowOf(shelf).clickMenuItem(R.id.recent_download_icon_new_shelf);
		assertEquals(0, shelf.adapter.getTotalItemsCount());
		Shadows.shadowOf(shelf).clickMenuItem(R.id.Show_institutional_icon_new_shelf);
		assertEquals(2, shelf.adapter.getTotalItemsCount());
	}

	@Test
	public void syncFromTheMenuOpensTheSyncScreen() {
		openShelf();
		Shadows.shadowOf(shelf).clickMenuItem(R.id.shelf_sync);

		assertEquals(SyncNotificationActivity.class.getName(),
				Shadows.shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		// The app is cast to AhaApplication to read bookShelfSync, which the sync menu item must
		// set.
		assertTrue(((AhaApplication) app).bookShelfSync);
	}

	@Test
	public void tapADownloadThenReadIt() throws Exception {
		// StoreHome is started under the shelf, so its receiver is also present when the book is
		// opened.
		start(StoreHome.class, new Intent(app, StoreHome.class));
		openShelf();
		// A tap on a book not yet downloaded starts its download.
		coverOf("River").performClick();

		waitFor("the download", () -> book("101").getDownloadStatus() == 2);
		// Idling lets pending main-thread work run before the cover is built again, so the second
		// tap finds status 2 and opens the reader.
		ShadowLooper.idleMainLooper();
		coverOf("River").performClick();

		Intent read = Shadows.shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("101", ((ShelfItem) read.getSerializableExtra("com.zendanor.aha.android.bookstore.reader.catalog")).getId());
		// opening the book fetches its image-shelf configuration once (the store below the shelf
		// hears the broadcast too) and stores the pictures by chapter
		waitFor("the image shelf", () -> client().getChapterListForImageShelf("101").size() == 2
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// The wait above also requires the AsyncTask pool to have no active task, so the pictures
		// read here are complete.
		List<ImageShelfVO> pictures = client().getImageListOfChapter("101", "ch1");
		assertEquals(1, pictures.size());
		assertEquals("The river", pictures.get(0).getTitle());
	}

	@Test
	public void deleteADownloadedBook() throws Exception {
		openShelf();
		coverOf("River").performClick();
		waitFor("the download", () -> book("101").getDownloadStatus() == 2);
		// The page is reread so that the cover reflects the downloaded state before the long
		// click.
		shelf.adapter.refreshPage();

		// A long click on a downloaded book asks for confirmation; after the positive answer, the
		// test waits for status 7.
		coverOf("River").performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		waitFor("the deletion", () -> book("101").getDownloadStatus() == 7);
	}

	@Test
	public void stopARunningDownload() throws Exception {
		openShelf();
		coverOf("Field").performClick();
		waitFor("a first download", () -> book("102").getDownloadStatus() == 2);
		// the worker waits 300 ms after a download before it looks at the queue again; a book
		// queued before it exits is downloaded at once, and its stop would come too late
		waitFor("the download worker to exit", () -> !client().isrun());
		// Queueing 101 with status 3 set by hand makes the shelf treat it as running while no
		// worker is active, so the stop comes before any download begins.
		client().getConcurrentLinkedQueue().add("101");
		setStatus("101", 3);

		// A tap on the running book must ask first, with a message that starts with the
		// stop_download_confirmation_msg_prefix string.
		coverOf("River").performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(confirm).getMessage().toString().startsWith(shelf.getString(R.string.stop_download_confirmation_msg_prefix)));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		waitFor("the stop", () -> book("101").getDownloadStatus() == 7);
	}

	@Test
	public void cancelAQueuedDownload() {
		openShelf();
		// With 102 queued at status 5, the tap must remove it from the queue and set status 7 at
		// once.
		client().getConcurrentLinkedQueue().add("102");
		setStatus("102", 5);
		coverOf("Field").performClick();

		assertFalse(client().getConcurrentLinkedQueue().contains("102"));
		assertEquals(7, book("102").getDownloadStatus());
	}

	@Test
	public void aFailedDownloadShowsWhy() {
		openShelf();
		// Status 6 together with a urlnotfound broadcast that carries DownloadUrl connection must
		// make the next cover show the network error alert.
		setStatus("101", 6);
		app.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound")
				.putExtra("ItemId", "101").putExtra("DownloadUrl", "connection"));
		ShadowLooper.idleMainLooper();
		// Building the cover is what shows the alert; the returned view is not used.
		coverOf("River");

		assertEquals(shelf.getString(R.string.error_network),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aListedBookWithNoFileIsRefused() throws Exception {
		// the store gives the user book 103, which it has no file for
		Files.write(new File(StoreStandIn.data, "entitlements.json").toPath(), "{\"U1\": [\"101\", \"102\", \"103\"]}".getBytes());
		// doSync reads the rewritten entitlements, so 103 joins the user's shelf before the screen
		// opens.
		client().doSync(null);
		openShelf();
		// Searching for Harbour is expected to find book 103 alone.
		coverOf("Harbour").performClick();
		waitFor("the refusal", () -> book("103").getDownloadStatus() == 6);
		// The cover is built again after status 6, so it shows the download error.
		coverOf("Harbour");

		assertEquals(shelf.getString(R.string.error_download),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anExpiredBookIsNotOpened() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		// The current date goes into the uuid preference in the same format as the end date, which
		// is set 5 × 86,400,000 ms back.
		PersistentStorage.newInstance(app).createPreference("uuid").edit().putString("Date", format.format(new Date())).commit();
		ShelfItem river = book("101");
		river.setSubscriptionEndDate(format.format(new Date(System.currentTimeMillis() - 5L * 86400000L)));
		river.setDownloadStatus(2);
		// Status 2 is stored with the past end date, so the tap meets the expiry check on a
		// downloaded book.
		StorageFactory.getInstance(app).getStorage().updateBookshelfBook(river);
		openShelf();

		coverOf("River").performClick();
		assertEquals(shelf.getString(R.string.book_expired),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No reader is started for the expired book.
		assertEquals(null, Shadows.shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void anAlteredDeviceClockIsReported() {
		// The server time stamp is kept in seconds: now minus 172,800 s, two days, which the
		// screen must report as an altered clock.
		long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
		app.getSharedPreferences(BaseActivity.SETTINGS, 0).edit().putString("ServerTimeStamp", String.valueOf(twoDaysAgo)).commit();
		openShelf();

		assertEquals("Device Time Altered", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The cover of the one book that a search of the shelf for the title finds. */
	private View coverOf(String title) {
		// Each call sends a new search, so the page holds just the matching book and cover(0) is
		// its cover.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, title));
		return cover(0);
	}
}
