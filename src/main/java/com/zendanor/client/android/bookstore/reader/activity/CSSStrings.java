/*
 * Pushes reader styling into the book's web view. Per-book font and text-alignment preferences,
 * plus the background colours of the theme classes, become CSS declarations. Each is applied by
 * running a JavaScript setCSSRule(selector, declaration) call. The constructor captures the EPUB
 * manager, the preferences store and the web view from the EPUBReader once. Preferences are looked
 * up by the id of the shelf item currently open.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class CSSStrings {
	/**
	 * The same background declarations appear as literals inside loadthemeCss.
	 */
	private static final String THEME_DEFAULT=" background:#ffffff !important; ";
	private static final String THEME_SEPIA=" background:#f9f0de !important; ";
	private static final String THEME_BLACK=" background:#000000 !important; ";

	
	/**
	 * The preference value replaces %s. The !important flag lets the rule win over the book's own
	 * styles.
	 */
	private static final String FONT = "font-family: %s!important";
	private static final String TEXTALIGN = "text-align: %s!important";
	private GoogleVersionPreferences mEpubPreferences;
	private CustomWebView customWebView;
	private EPUBManager manager;
	EPUBReader context;
	public CSSStrings(EPUBReader context) {

		this.context=context;
		manager=context.manager;
		mEpubPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		 // The reader's web view fragment must already hold its web view, because the reference is
		 // taken only here.
		 this.customWebView=context.mWebViewFragment.mWebview;
	}
	    
	private final String LOAD_HIGHLIGHT_COLOR_STRING[] = {
			".highlight { background-color: #ffffd6!important; }",
			".highlight1 { background-color: #f0ddff !important",
			".highlight2{ background-color: #dcebfb !important }",
			".highlight3 { background-color: #d5f9d1 !important }",
			".highlight4 {background-color: #ffffd6 !important }",
			".highlight5 { background-color: #ffdcdc !important }" };
	/**
	 * A null preference means nothing was chosen, and the web view is left unchanged. For example,
	 * "Georgia" produces setCSSRule('*','font-family: Georgia!important').
	 */
	public void loadCSSFontRule() {
		String fontType = mEpubPreferences.getEpubFontTypeSetting(manager
				.getShelfItem().getId());

		if (fontType != null) {

			if (!fontType.equals("Times New Roman")) {
				JavaScriptInterface.loadJavascript(
						"setCSSRule('*','"
								+ String.format(FONT, fontType) + "')",
								customWebView);

			} else {
				// For "Times New Roman", a src declaration pointing at the bundled
				// lato_regular.ttf is appended after the family name inside the same rule.
				JavaScriptInterface
						.loadJavascript(
								"setCSSRule('*','"
										+ String.format(
												FONT,
												fontType
														+ ";src: url(file:///android_asset/fonts/lato_regular.ttf);")
										+ "')", customWebView);

			}

		}
	}

	public void loadCSSTextAlignRule() {
		String textAlign = mEpubPreferences.getTextAlignSetting(manager
				.getShelfItem().getId());
		// For example, "justify" yields setCSSRule('*','text-align: justify!important'). A null
		// value applies nothing.
		if (textAlign != null) {
			JavaScriptInterface.loadJavascript("setCSSRule('*','"
					+ String.format(TEXTALIGN, textAlign) + "')", customWebView);

		}

	}
	
	
	/**
	 * Defines backgrounds for the sepiaMode, nightMode and defaultMode classes on each call,
	 * regardless of which theme is active.
	 */
	public void loadthemeCss() {
		
			JavaScriptInterface.loadJavascript("setCSSRule('.sepiaMode',' background:#f9f0de !important; ')", customWebView);
			JavaScriptInterface.loadJavascript("setCSSRule('.nightMode',' background:#000000 !important; ')", customWebView);
			JavaScriptInterface.loadJavascript("setCSSRule('.defaultMode',' background:#ffffff !important; ')", customWebView);

	}
}
