/*
 * Checks the rate-app prompt in two ways: end to end, by opening books in ReaderActivity and then
 * launching StoreHome, and directly, through RateDialog's methods against a bare Activity. Both
 * paths share state through the app's SharedPreferences, where dueIn writes the prompt's due date
 * under DatePref. The book count and read flag come from the reader or from bookIdInsertion and
 * setBookReadState. A store server is started before each test and stopped after it.
 */
package com.zendanor.client.android.RateApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rating prompt: each book opened in the reader counts; back in the store, once three books
 * were opened and the prompt's date has come, it asks for a rating and opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer store;

	@Before
	public void setUp() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(app);
	}

	@After
	public void tearDown() {
		store.stop();
	}

	/**
	 * Only create() runs, for a ShelfItem that carries just an id and a name; the test relies on
	 * creation alone making the book count.
	 */
	private void openBook(String id) {
		ShelfItem book = new ShelfItem();
		book.setId(id);
		book.setName("Book " + id);
		Robolectric.buildActivity(ReaderActivity.class,
				new Intent(app, ReaderActivity.class).putExtra("com.zendanor.aha.android.bookstore.reader.catalog", book)).create();
	}

	/** The prompt's date, as if its 30 days had passed (or not). */
	private void dueIn(long days) {
		// Stores now plus days × 86,400,000 ms as dd/MM/yy HH:mm:ss text. For example, dueIn(-1)
		// gives a moment one day back, so the date has come, while dueIn(2) lies two days ahead.
		app.getSharedPreferences("DatePref", 0).edit().putString("DatePref",
				new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L))).commit();
	}

	@Test
	public void afterThreeBooksAndItsDateTheStoreAsksForARatingAndOpensTheStorePage() {
		openBook("101");
		openBook("102");
		// Book 101 is opened twice, so the four opens hold only three distinct ids.
		openBook("101");
		openBook("103");
		dueIn(-1);

		Robolectric.buildActivity(StoreHome.class).setup();

		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// Drains every intent started so far, so the intent read after the click is the one the
		// prompt's positive button starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the store opened by itself
		}
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The positive answer must open a market: details URI built from the app's own package
		// name.
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
	}

	/** Each condition holds the prompt back on its own; an answer moves the date 30 days on. */
	@Test
	public void promptWaitsForABookReadEnoughBooksAndItsDate() {
		// A bare Activity is enough to host the dialog, so showIfDue is checked without the store
		// screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		RateDialog rate = new RateDialog(app);
		for (String id : new String[] {"1", "2"}) {
			rate.bookIdInsertion(id);
		}
		rate.setBookReadState(true);
		dueIn(-1);
		// Each false result here comes from one failing condition. Because the check on the next
		// line expects the read flag to be cleared by every showIfDue call, setBookReadState(true)
		// is repeated before each later check.
		assertFalse("two books", rate.showIfDue(screen));

		rate.bookIdInsertion("3");
		assertFalse("no book read since the last check", rate.showIfDue(screen));

		rate.setBookReadState(true);
		dueIn(2);
		assertFalse("date not come", rate.showIfDue(screen));

		rate.setBookReadState(true);
		// dueIn(0) stores the current moment, which has passed by the time of the check and so
		// counts as due.
		dueIn(0);
		assertTrue(rate.showIfDue(screen));
		// RateDialog.dialog is a static field holding the shown dialog; the negative answer must
		// start no activity, yet the last check shows the date still moves on.
		RateDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		rate.setBookReadState(true);
		assertFalse("later: 30 days on", rate.showIfDue(screen));
	}
}
