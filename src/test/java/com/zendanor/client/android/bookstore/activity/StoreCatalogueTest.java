package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The store's catalogue as a user works it: pages, sort, category, language, search, book details. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest extends StoreUiTestBase {

	private StoreHome store;
	/**
	 * Looked up once; its adapter is read again after every action, so it always gives the current
	 * page.
	 */
	private ListView list;

	@Before
	public void openStore() throws Exception {
		// The whole catalogue is synced first, so every pager count starts from 22.
		waitForTheWholeCatalogue();
		store = start(StoreHome.class, new Intent(app, StoreHome.class));
		list = (ListView) store.findViewById(R.id.store_home_listview);
	}

	/**
	 * Trimmed, so comparisons ignore any whitespace around the pager text.
	 */
	private String status() {
		return ((TextView) store.findViewById(R.id.store_navigator_text2)).getText().toString().trim();
	}

	private Dialog dialog(int id) {
		store.showDialog(id);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void pagesGoForwardAndBack() {
		// On the first page the back arrow is disabled.
		assertEquals("1 - 4 of 22", status());
		assertFalse(store.findViewById(R.id.store_page_leftnavigator).isEnabled());

		store.findViewById(R.id.store_page_rightnavigator).performClick();
		assertEquals("5 - 8 of 22", status());
		// Page two must include a book from positions 5 to 8 and no longer show the first page's
		// first book.
		List<String> page2 = texts(list);
		assertTrue(page2.toString(), page2.contains("Harbour Lights"));
		assertFalse(page2.contains("A Winter Garden"));
		assertTrue(store.findViewById(R.id.store_page_leftnavigator).isEnabled());

		store.findViewById(R.id.store_page_leftnavigator).performClick();
		assertEquals("1 - 4 of 22", status());
		assertTrue(texts(list).contains("A Winter Garden"));
	}

	@Test
	public void theLastPageDisablesNext() {
		// Five forward clicks walk the page starts 5, 9, 13, 17 and 21; with 22 books that last
		// page holds only books 21 and 22.
		for (int i = 0; i < 5; i++) {
			store.findViewById(R.id.store_page_rightnavigator).performClick();
		}
		assertEquals("21 - 22 of 22", status());
		assertFalse(store.findViewById(R.id.store_page_rightnavigator).isEnabled());
	}

	@Test
	public void sortZtoA() {
		Dialog sort = dialog(FullScreenDialog.SCREEN_SORT);
		// Row 1 of the sort list sets currentSortOrder from the 5 set before each test to 6, and
		// "The River Path" comes first.
		Shadows.shadowOf((ListView) sort.findViewById(R.id.store_sort_list)).performItemClick(1);

		assertEquals(6, BaseActivity.currentSortOrder);
		assertEquals("The River Path", texts(list).get(0));
	}

	@Test
	public void filterByCategoryAndSubCategory() {
		Dialog category = dialog(FullScreenDialog.SCREEN_CATEGORY);
		ListView categories = (ListView) category.findViewById(R.id.store_category_list);
		// Row texts of the category list, with All as the first entry.
		List<String> names = texts(categories);
		assertEquals("All", names.get(0));
		assertTrue(names.toString(), names.contains("Poetry"));

		// Poetry narrows the list to seven books, four on the first page, and the navigator's
		// first text shows the category name.
		Shadows.shadowOf(categories).performItemClick(names.indexOf("Poetry"));
		assertEquals("1 - 4 of 7", status());
		assertTrue(texts(list).contains("Harbour Lights"));
		assertEquals("Poetry", ((TextView) store.findViewById(R.id.store_navigator_text1)).getText().toString().trim());

		category = dialog(FullScreenDialog.SCREEN_CATEGORY);
		categories = (ListView) category.findViewById(R.id.store_category_list);
		// The Fiction row is built through the adapter so its image can be clicked; that click
		// adds the subcategories to the same list, which is read again.
		View fiction = categories.getAdapter().getView(texts(categories).indexOf("Fiction"), null, categories);
		fiction.findViewById(R.id.category_row_layout_imageView).performClick();
		assertTrue(texts(categories).contains("Short stories"));
		Shadows.shadowOf(categories).performItemClick(texts(categories).indexOf("Short stories"));
		// The subcategory also holds seven books.
		assertEquals("1 - 4 of 7", status());
		assertTrue(texts(list).contains("Field Notes"));
	}

	@Test
	public void changingTheLanguageOnALaterPageShowsThatLanguagesFirstPage() {
		// Two forward clicks reach page three, books 9 to 12.
		store.findViewById(R.id.store_page_rightnavigator).performClick();
		store.findViewById(R.id.store_page_rightnavigator).performClick();
		assertEquals("9 - 12 of 22", status());
		Shadows.shadowOf(store).clickMenuItem(R.id.store_language);
		// Idling the main looper lets the language dialog appear before its list is read; row 1
		// picks a language with six books, and the list goes back to its first page.
		ShadowLooper.idleMainLooper();
		Shadows.shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cust_list_view)).performItemClick(1);

		assertEquals("1 - 4 of 6", status());
		List<String> shown = texts(list);
		assertEquals(shown.toString(), "Morning Songs", shown.get(0));
		assertFalse(shown.contains("A Winter Garden"));
	}

	@Test
	public void searchByKeyword() {
		Dialog search = dialog(FullScreenDialog.SEARCH);
		((EditText) search.findViewById(R.id.search_dialog_text)).setText("Winter");
		search.findViewById(R.id.search_dialog_button).performClick();

		// Winter matches one book, so the pager shows 1 - 1 of 1.
		assertEquals("1 - 1 of 1", status());
		assertEquals("A Winter Garden", texts(list).get(0));
	}

	@Test
	public void aBooksPaneOpensItsDetails() {
		// The first row is built by the adapter and its left pane clicked; the started intent
		// carries that book's CatalogItem as a serializable extra under app.bookid.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.store_home_book_info_leftpane).performClick();

		Intent details = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(BookInfo.class.getName(), details.getComponent().getClassName());
		assertEquals("A Winter Garden", ((CatalogItem) details.getSerializableExtra("app.bookid")).getName());
	}
}
