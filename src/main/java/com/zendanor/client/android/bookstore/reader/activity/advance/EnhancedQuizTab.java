/*
 * Shows a quiz page full screen in a WebView and returns the reader to its normal state when the
 * page asks to close. onCreateView picks the page path, either the reader's quiz path or the first
 * media source of the selected media point. It decrypts the page with a value derived from the
 * book id and loads the text, or loads the file itself when decryption yields null. While the view
 * exists the action bar is hidden and the reader's quiz flag is set; onDestroyView undoes both.
 * Orientation is locked to landscape while the fragment is visible.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.PageDialog;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.commons.view.web.CustomWebView;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;

public class EnhancedQuizTab extends Fragment {

	private View mEnhancedQuizView;
	private CustomWebView wv_quiz;
	private EPUBReader mEpubReader;
	private EPUBManager mEpubManager;
	/**
	 * Cached instance from createInstance; onDestroy clears it only while it is still this
	 * fragment.
	 */
	static EnhancedQuizTab mEnhancedQuizTab;
	private Security security;
	public PageDialog mPageDialog;



	String quizPath = null;
	String urldata = "";
	String htmPath = null;
	/**
	 * Any URL containing this text closes the quiz.
	 */
	private String STR_CLOSE = "closegenericmedia://";

	/**
	 * Returns the one cached fragment until it is destroyed; path is not used.
	 */
	public static EnhancedQuizTab createInstance(String path) {

		if (mEnhancedQuizTab == null) {
			mEnhancedQuizTab = new EnhancedQuizTab();

		}
		return mEnhancedQuizTab;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an EPUBReader; the reader and the security module are fetched once here
		// and used by every later view.
		mEpubReader = (EPUBReader) getActivity();
		security = SecurityProvider.getSecurityModule(mEpubReader,
				0);
		mEpubManager = EPUBManager.getInstance();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mEnhancedQuizView = inflater.inflate(R.layout.enhanced_quiz, null);
		wv_quiz = (CustomWebView) mEnhancedQuizView.findViewById(R.id.wv_quiz);

		mEpubReader.setQuizScreenShowing(true);
		mEpubReader.getActionBar().hide();

		// mPageDialog is public and set elsewhere; an open dialog is closed before the quiz shows,
		// and a failure to dismiss is only printed.
		if(mPageDialog!=null) {
			if (mPageDialog.isShowing()) {
				try {
					mPageDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// JavaScript and DOM storage are on for the quiz script; file URLs may not read other
		// files or other origins, while plain file access stays on.
		WebSettings webSettings = wv_quiz.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		wv_quiz.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		wv_quiz.setWebViewClient(new EnhancedWebViewClient());
		// Page scripts reach the JavaScriptInterface under the name Quiz.
		wv_quiz.addJavascriptInterface(new JavaScriptInterface(wv_quiz), "Quiz");
		if (mEpubReader.isQuizOpenFromReaderMode()) {
			htmPath = "file:////" + mEpubReader.getQuizpath();
		}else{
			ArrayList<MediaPath> listmedia=(ArrayList<MediaPath>) mEpubReader.getSelectedMediaPoint().getMediaPathList();
			htmPath = "file:////" +mEpubManager.getDirectoryPath() + "/" +listmedia.get(0).getMediaSrc();
		}

		Log.d("Content", "HTMPath - " + htmPath);
		// The identifier stored for ReaderActivity.bookId is decrypted by the security module, and
		// the result is passed to the page decryption.
		String decryptionKey = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader).getUniqueBookIdentifier(ReaderActivity.bookId);
		String unqIdVal = security.decryptUserId(decryptionKey);
		try {


			urldata = DecryptionTool
					.decryptEpubBookPageWithRandomKeyAndSharedIV(htmPath, mEpubReader,
							unqIdVal);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A page encrypted at extraction shows its decrypted text; QnA pages stay plain
		// (ExtractEpub) and fail to decrypt, so the file itself is loaded.
		if (urldata != null) {
			// Using htmPath as the base URL lets relative links and images resolve against the
			// page's own folder.
			wv_quiz.loadDataWithBaseURL(htmPath, urldata, "application/xhtml+xml", "utf-8", "");
		} else {
			wv_quiz.loadUrl(htmPath);
		}
		Log.d("Content", "HTMPath - " + htmPath);
		Log.d("Content", "URLData length - " + (urldata != null ? urldata.length() : 0));

		
		mEpubReader.dissmissSystemUIForSwipe();

		return mEnhancedQuizView;
	}

	public class EnhancedWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns true for every URL, so the WebView never follows a link itself; only a close
			// URL acts, removing the quiz and calling Showorhide.
			if (url.contains(STR_CLOSE)) {

				mEpubReader.removeQuizFromStack();
				mEpubReader.Showorhide();
			}

			return true;
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}


	}




	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The null checks cover calls made before onCreate has set mEpubReader; hiding the
		// fragment returns to full-sensor rotation.
		if (isVisibleToUser) {

			if(mEpubReader!=null) {
				mEpubReader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {

			if(mEpubReader!=null) {
				mEpubReader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class MyJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(String html) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mEpubReader.getActionBar().show();
		mEpubReader.setQuizScreenShowing(false);

		// Quizzes opened from reader mode also clear that flag and hide the background enhance
		// screen.
		if (mEpubReader.isQuizOpenFromReaderMode()) {
			mEpubReader.setQuizOpenFromReaderMode(false);
			mEpubReader.hideBackgroundEnhanceScreen();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mEnhancedQuizTab == this) {
			mEnhancedQuizTab = null;
		}
	}
}
