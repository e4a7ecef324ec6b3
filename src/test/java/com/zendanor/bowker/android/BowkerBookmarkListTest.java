/*
 * Drives BookmarkActivity against bookmarks written directly through BookmarksDAO. Two bookmarks
 * are stored for book 77, and the activity is opened for that book with a brightness extra. The
 * test then enters edit mode, deletes the first row, leaves edit mode and taps the row that
 * remains. The list count, the window brightness, the toast and the static bookmarkFlag show the
 * results.
 */
package com.zendanor.bowker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.bowker.android.db_client.BookmarksDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job: the bowker PDF bookmark list: list a book's bookmarks, delete one, tap one. */
@RunWith(RobolectricTestRunner.class)
public class BowkerBookmarkListTest {

	@Test
	public void listsTheBooksBookmarksAndDeletesOne() {
		BookmarksDAO dao = new BookmarksDAO(RuntimeEnvironment.getApplication());
		// The DAO must be open for createBookmark, and it is closed again before the activity is
		// started.
		dao.open();
		dao.createBookmark("Page 3", "77");
		dao.createBookmark("Page 9", "77");
		dao.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class);
		intent.putExtra("bookid", "77");
		intent.putExtra("app_brightness", 0.6f);
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
		// Idling the main looper runs work posted to the main thread during setup, before the list
		// is inspected.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.mList;
		assertEquals(2, list.getAdapter().getCount());
		// The 0.6f passed as app_brightness must reach the window's screenBrightness; the 0.001
		// delta absorbs float rounding.
		assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		// Edit shows the row icons; the icon reveals Delete; Delete removes the row.
		activity.findViewById(R.id.edit_bookmarks).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is expected to be Page 3, the bookmark created first.
		View row = list.getChildAt(0);
		assertEquals("Page 3", ((TextView) row.findViewById(R.id.bookmark_text)).getText().toString());
		row.findViewById(R.id.iconShow).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals("Bookmark has been deleted", ShadowToast.getTextOfLatestToast());
		// The deleted row leaves the adapter at once, so one of the two bookmarks remains.
		assertEquals(1, list.getAdapter().getCount());

		// Done, then a tap on a bookmark marks it as the page to go to.
		activity.findViewById(R.id.edit_bookmarks).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The second click on edit_bookmarks ends edit mode; position 0 and id 0 then point at the
		// remaining bookmark, Page 9.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(BookmarkActivity.bookmarkFlag);
	}
}
