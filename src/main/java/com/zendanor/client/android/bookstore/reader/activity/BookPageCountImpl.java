/*
 * Background thread that loads one decrypted EPUB chapter into a WebView so its pages can be
 * counted. The constructor copies layout values and the book's font size from the reader's manager
 * and preferences, then attaches BookPageWebViewClient. run decrypts the chapter off the UI thread
 * and posts the WebView load to the UI thread. When the load finishes, the client injects scripts,
 * applies the stored font and alignment rules, and signals PageCountHandler with
 * PAGE_COUNT_FINISH.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.List;

public class BookPageCountImpl extends Thread {
	private String FONT = "font-family: %s!important";
	public static boolean isInterrupted;
	private WebView mWebview;
	private BookPageWebViewClient mBookPageWebViewClient;
	public Itemref mSpineItem;
	private PageCountHandler mPageCountHandler;
	List<Itemref> spineList;
	float width;
	float height;
	int readerMode;
	private EPUBReader reader;
	private CatalogItem mBookItem;
	private GoogleVersionPreferences mSharedPreferences;
	Security mSecurity;
	private static String TEXTALIGN = "text-align: %s!important";
	private static final String TAG = "BookPageCount";

	/**
	 * mSharedPreferences and mBookItem are set before initWebView, which reads both to look up the
	 * font size for this book id.
	 */
	BookPageCountImpl(EPUBReader reader, PageCountHandler pageCountHandler,
			WebView mWebview, Itemref spineItem) {
		this.reader = reader;
		mSecurity = SecurityProvider.getSecurityModule(reader,
				Constants.SWITCHCONSTANT);
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(reader);
		mBookItem = reader.manager.getShelfItem();
		this.mPageCountHandler = pageCountHandler;
		this.mWebview = mWebview;
		this.mBookPageWebViewClient = new BookPageWebViewClient();
		this.mWebview.setWebViewClient(mBookPageWebViewClient);
		this.mSpineItem = spineItem;
		setView();
		initWebView();
	}

	@Override
	public void run() {
		// If counting was stopped before this thread ran, nothing is loaded and the WebView is
		// left untouched.
		if (!this.mPageCountHandler.isBookPageCountStop) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			loadWebviewForBackGroundPageCalculation();

		}
		super.run();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setDefaultFontSize(
				mSharedPreferences.getEpubFontSizeSetting(mBookItem
						.getId()));
		
	}

	private void setView() {
		spineList = reader.manager.getSpineList();
		width = reader.manager.getWebviewWidth();
		height = reader.manager.getWebviewHeight();
		readerMode = reader.manager.getReaderMode();

	}

	public void loadWebviewForBackGroundPageCalculation() {
		final String url = reader.manager.getCompleteChapterUrl(mSpineItem);
		ShelfItem mBookItem = reader.mBookItem;
		// An account id equal to "0" (CPBOOKACCNTID as a string) selects the reader's own key and
		// IV. A null or any other id takes the per-book key path below.
		if (mBookItem.getAccountId() != null
				&& mBookItem.getAccountId().equals(
						Integer.toString(Constants.CPBOOKACCNTID))) {
			final String urldata = DecryptionTool.decryptEpubBookPage(url,
					reader.key_string, reader.iv_string, reader);
			// Decryption stays on this background thread; only the WebView call is posted, since
			// WebView methods must run on the UI thread.
			reader.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Using the chapter URL as the base URL lets relative links inside the
					// chapter, such as images and style sheets, resolve against its location.
					mWebview.loadDataWithBaseURL(url, urldata,
							"application/xhtml+xml", "utf-8", "");
				}
			});
		} else {
			GoogleVersionPreferences mSharedPreferences = GoogleVersionPreferences
					.getGoogleAppVersion(reader);
			// The stored per-book identifier is itself encrypted; the security module decrypts it
			// into the key used with the shared IV.
			String bookEncKey = mSharedPreferences
					.getUniqueBookIdentifier(ReaderActivity.bookId);
			final String bookKey = mSecurity.decryptUserId(bookEncKey);

			final String urldata = DecryptionTool
					.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader,
							bookKey);
			reader.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebview.loadDataWithBaseURL(url, urldata,
							"application/xhtml+xml", "utf-8",
							"");
				}
			});

		}

	}

	void loadCSSFontRule() {
		String font = mSharedPreferences
				.getEpubFontTypeSetting(mBookItem.getId());
		if (font != null) {
			// With font Georgia this injects javascript:setCSSRule('*','font-family:
			// Georgia!important'). Times New Roman also gets a src url to the bundled asset font.
			// The doubled backslashes in Java become \' in the script, so those quotes nest inside
			// the single-quoted JavaScript argument.
			if (!font.equals("Times New Roman")) {
				loadJavascript("setCSSRule('*','" + String.format(FONT, font)
						+ "')", mWebview);
			} else {
				loadJavascript("setCSSRule('*','"
						+ String.format(
								FONT,
								font
										+ ";src: url(\\'file:///android_asset/"
										+ Constants.REGULAR_FONT + "\\');")
						+ "')",
						mWebview);
			}
		}
	}

	private void loadCSSTextAlignRule() {
		String align = mSharedPreferences
				.getTextAlignSetting(mBookItem.getId());
		// A null setting adds no rule; justify, for instance, becomes text-align:
		// justify!important on every element.
		if (align != null) {
			loadJavascript("setCSSRule('*','" + String.format(TEXTALIGN, align)
					+ "')", mWebview);
		}
	}

	public final void loadJavascript(String script, WebView webview) {
		// The javascript: scheme runs the script in the page already loaded instead of navigating
		// away.
		webview.loadUrl("javascript:" + script);
	}

	/**
	 * Installed in the constructor, so its onPageFinished fires when the chapter loaded by this
	 * thread finishes.
	 */
	class BookPageWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Script injection is queued first, then font, then alignment. PAGE_COUNT_FINISH is sent 50 ms
			// later, after these loads are queued.
			mPageCountHandler.injectJavaScript();
			loadJavascript("addJavascript()", mWebview);
			loadCSSFontRule();
			loadCSSTextAlignRule();
			mPageCountHandler
					.sendEmptyMessageDelayed(
							PageCountHandler.PAGE_COUNT_FINISH,
							50);
			super.onPageFinished(view, url);

		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			
			super.onScaleChanged(view, oldScale, newScale);
		}

	};

}
