/*
 * Opens the about, FAQ and support pages from StoreHome's menu and reads the URL that each
 * fullscreen dialog's WebView last loaded, first under the default language and then after the
 * stored locale becomes de.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import com.aha.androidAhaeubooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The about, FAQ and support pages open from the store's menu, in the store's language. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest extends StoreUiTestBase {

	/**
	 * Reads the latest dialog, so it relies on the menu click showing the page dialog at once.
	 */
	private String pageOf(StoreHome store, int menuItem) {
		Shadows.shadowOf(store).clickMenuItem(menuItem);
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.fullscreen_dialog_webview);
		return Shadows.shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void aboutFaqAndSupportPagesOpen() throws Exception {
		StoreHome store = start(StoreHome.class, new Intent(app, StoreHome.class));
		assertEquals("file:///android_asset/aboutus.html", pageOf(store, R.id.store_about));
		assertEquals("file:///android_asset/faq-en.html", pageOf(store, R.id.store_faq));
		assertEquals("file:///android_asset/support-en.html", pageOf(store, R.id.store_support));
		// Opening both asset files shows they exist in the app; open throws if a file is absent.
		app.getAssets().open("faq-en.html").close();
		app.getAssets().open("support-de.html").close();

		// commit writes synchronously, so the next menu click already reads de from LangPref.
		app.getSharedPreferences("LangPref", 0).edit().putString("locale", "de").commit();
		assertEquals("file:///android_asset/support-de.html", pageOf(store, R.id.store_support));
	}
}
