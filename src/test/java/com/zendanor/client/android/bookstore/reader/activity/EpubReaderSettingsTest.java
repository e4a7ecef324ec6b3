/*
 * Each test opens the reader at its first page, selects the settings menu item and works the views
 * inside the settings popup. Changes are checked in three places. These are the per-book
 * preferences for book "101", the reader's WebView (its settings, or the last URL loaded into it),
 * and the reader's own window and views. For themes, the page's callback updateUIForthemeChange is
 * played back by hand. The reading-mode dialog is reached through its own menu item.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The reading settings window and the reading-mode dialog, opened from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderSettingsTest {

	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();
	private EPUBReader reader;
	private View window;

	@Before
	public void setUp() throws Exception {
		reader = ReaderTestBook.openAtFirstPage(app);
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_settings));
		PopupWindow popup = reader.mSettingsWindow;
		assertTrue(popup.isShowing());
		window = popup.getContentView();
	}

	/**
	 * Scripts sent to the page show up as the WebView's last loaded URL, which is what the theme
	 * test reads.
	 */
	private String lastScript() {
		return shadowOf((WebView) reader.mWebViewFragment.mWebview).getLastLoadedUrl();
	}

	/**
	 * The listener is called by hand, once with the current position and once with the new one
	 * after setSelection. The one-second idle then lets any delayed work from the pick run.
	 */
	private static void pick(Spinner spinner, int position) {
		AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
		// the spinner reports its shown item when it appears, then the user's pick
		listener.onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
		spinner.setSelection(position);
		listener.onItemSelected(spinner, null, position, position);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void fontSizeFamilyAndAlignmentAreKeptForTheBook() {
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(app);
		window.findViewById(R.id.font_button_plus).performClick();
		// The size stored after the first press must match the WebView's default font size.
		int size = prefs.getEpubFontSizeSetting("101");
		assertEquals(size, reader.mWebViewFragment.webSettings.getDefaultFontSize());
		window.findViewById(R.id.font_button_plus).performClick();
		// Each plus adds 2 and each minus takes 2 away; a stored 18 would go to 20 and back to 18.
		assertEquals(size + 2, prefs.getEpubFontSizeSetting("101"));
		window.findViewById(R.id.font_button_minus).performClick();
		assertEquals(size, prefs.getEpubFontSizeSetting("101"));

		// Item 1 of the font spinner is stored as "Roboto Slab", and item 1 of the alignment
		// spinner as "Justify".
		pick((Spinner) window.findViewById(R.id.fonts_type_spinner), 1);
		assertEquals("Roboto Slab", prefs.getEpubFontTypeSetting("101"));
		pick((Spinner) window.findViewById(R.id.Text_align_spinner), 1);
		assertEquals("Justify", prefs.getTextAlignSetting("101"));
	}

	@Test
	public void themesColourThePageAndAreKept() {
		window.findViewById(R.id.theme_sepia).performClick();
		// Sepia sends display('1') to the page.
		assertTrue(lastScript(), lastScript().contains("display('1')"));
		// the page script's addTheme reports the theme back
		CustomWebView page = reader.mWebViewFragment.mWebview;
		// Only this callback stores reader_theme and recolours the page layout, so the test plays
		// it back after the click.
		page.getJavaScriptInterface().updateUIForthemeChange("1");
		ShadowLooper.idleMainLooper();
		assertEquals(1, app.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE).getInt("reader_theme", 0));
		assertEquals(app.getResources().getColor(R.color.reader_sepia_backgroud),
				((ColorDrawable) reader.findViewById(R.id.webview_layout).getBackground()).getColor());

		window.findViewById(R.id.theme_black).performClick();
		// Black is reported as theme 2 and gives a black background.
		page.getJavaScriptInterface().updateUIForthemeChange("2");
		ShadowLooper.idleMainLooper();
		assertEquals(2, app.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE).getInt("reader_theme", 0));
		assertEquals(app.getResources().getColor(R.color.Black),
				((ColorDrawable) reader.findViewById(R.id.webview_layout).getBackground()).getColor());
	}

	@Test
	public void layoutBrightnessAndReadingMode() {
		// The horizontal button switches the reader to mode 2 and swaps its go-to dialog for
		// HorizontalGoToDialog.
		window.findViewById(R.id.horizontal).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, EPUBManager.getInstance().getReaderMode());
		assertTrue("paged mode turns pages by swipes", reader.mPageDialog instanceof HorizontalGoToDialog);

		((SeekBar) window.findViewById(R.id.epub_brightness_seekbar)).setProgress(4);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0.25f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(4, GoogleVersionPreferences.getGoogleAppVersion(app).getReaderBrightness());

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_mainmenu_mode));
		ReadingModeDialog dialog = (ReadingModeDialog) ShadowDialog.getLatestDialog();
		ListView modes = (ListView) dialog.findViewById(R.id.read_mode_list);
		// Picking item 0 and saving switches back to mode 1 and the upright GoToDialog.
		modes.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.read_mode_save).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, EPUBManager.getInstance().getReaderMode());
		assertTrue(reader.mPageDialog instanceof GoToDialog);
	}
}
