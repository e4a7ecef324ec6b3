/*
 * Hosts the reader's video-enabled chapter view: a fragment, attached to an EpubVideo activity,
 * that inflates a layout holding a custom WebView, turns on JavaScript and DOM storage, and loads
 * the current spine chapter after decrypting its HTML. onCreateView drives the flow: it takes the
 * shelf item from the EPUBManager singleton, marks it video-enabled, runs init() to bind views and
 * settings, and init() calls loadBookPage() when the book is not enhanced. When a page finishes
 * loading, a JavaScript event listener is registered once per attach. Activity results are passed
 * into the page as a navigateToPanel script call. Static fields share the single instance, the
 * current book id and the WebView transport with other classes.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomVideoWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;
import java.util.HashMap;

public class EpubVideoFragment extends Fragment implements EpubSelectionListener,WebViewLoadListener 
{
	
	/**
	 * Single shared instance handed out by createInstance; once set it is never replaced here.
	 */
	public static EpubVideoFragment mFragment;
	/**
	 * Overwritten with the bookId passed to onLoadPageFinished each time a page finishes loading.
	 */
	public static String currentBookId;

	private EpubVideo mEpubVideo;
	private EpubSettingsWindow mSettingsWindow;

	private GoogleVersionPreferences mSharedPreferences;
	
	
	private Security mSecurity;

    public  CustomVideoWebView mWebview;
	private  View mEpubVideoView;
    
	/**
	 * Reset to null by onLoadPageFinished after each page load.
	 */
	public static String stateReturn;
    
    VideoInformations videohelper;
    Activity activity;
    
	int numOFRowsSelected;
   
	ImageView bookmarkImageView;
	
	private ShelfItem mBookItem;
	private ProgressDialog downloadDialog;
	private ServiceClient client;
	
	public TextView mPageNoView, chap_number, chap_number_top;
	public TextView mTilteView;
	public ImageView next_arrow, next_arrow_top;
    
	public LinearLayout mWebviewLinearLayout;
    public RelativeLayout before_swipe_up_bottom;
    public RelativeLayout before_swipe_up_top;
    public WebSettings webSettings;

    private EPUBManager manager;
	SharedPreferences myReaderPreferences;
	/**
	 * Wraps mWebview; rebuilt on each init() call so it refers to the current view.
	 */
	public static WebView.WebViewTransport mWebViewTransport;
	/**
	 * Guards the one-time listener registration in onLoadPageFinished; reset in onAttach so a
	 * reattached fragment registers the listener again.
	 */
	private boolean panelListenerAdded = false;	
	
	
	/**
	 * Creates the fragment with the index argument only when no instance exists, so later indexes
	 * are ignored: createInstance(3) followed by createInstance(5) returns the same fragment,
	 * whose arguments still hold index 3.
	 */
	public static EpubVideoFragment createInstance(int selectedIndex)
	{	
	
		if (mFragment==null) {
			mFragment = new EpubVideoFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", selectedIndex);
			mFragment.setArguments(bundle);
			
		}
			
		
		return mFragment;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		
	
		setHasOptionsMenu(true);
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{	
		System.out.println("EpubVideoFragment.onAttach");
		
		// The cast throws ClassCastException unless the host activity is an EpubVideo, and the
		// rest of the class relies on that type.
		mEpubVideo = (EpubVideo)activity;
		
		this.activity = activity;
		panelListenerAdded = false;
		super.onAttach(activity);
	}
	
	private Handler pauseAtHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{			
	
		System.out.println("XXXEpubVideoFragment.onCreateView() testFlag==> "+panelListenerAdded);
		// Inflated without a parent; initWebViewUI() looks up every child view from this root, so
		// it must be set before init() runs.
		mEpubVideoView = inflater.inflate(R.layout.videowebview_fragment, null); 
		// Shared by setProgressVisible and setProgressInVisible; onResume and onPause both dismiss
		// it.
		downloadDialog = new ProgressDialog(activity);
        downloadDialog.setMessage("Please wait...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false); 
		
        mEpubVideo = (EpubVideo)getActivity();
		
		
        client = BookstoreClient.getInstance(mEpubVideo);
		
		
		manager = EPUBManager.getInstance();


		
		// The manager's shelf item may be null; the security module and the read-count update are
		// only set up when it exists.
		mBookItem = (ShelfItem) manager.getShelfItem();
		
		if(mBookItem!=null) {
			mBookItem.setVideo_enabled("yes");
		}

	
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubVideo);
		myReaderPreferences = mEpubVideo.getSharedPreferences("EpubBookSettings", 0);
		

		if (mBookItem!= null) {
			mSecurity = SecurityProvider.getSecurityModule(mEpubVideo, 0);
			client.updateBookReadCount(mBookItem);
		}

		// init() needs mEpubVideoView, mBookItem and mEpubVideo already assigned, and for
		// non-enhanced books it also starts the chapter load.
		init();
		
		
		
			if (mBookItem!= null) {
				// Clear this book's entries from the web view's local storage
				String script = "var _= {bookId:" + mBookItem.getId() + "};";
				// Any localStorage key whose text contains the book id is removed; i is stepped
				// back after each removal because the remaining keys shift down one index, and
				// skipping that step would miss the next key.
				script += "for ( var i = 0;i<localStorage.length; i++ ){var key = localStorage.key(i);if(key.indexOf(_.bookId) > -1){localStorage.removeItem(key);i--;}};";
				
				loadJavaScript(script, mWebview);
				
				Log.v("postDelayedpostDelayed", "postDelayed.........");
				
				
			}
		
		mEpubVideo.resetautoPageToNull();
		
		// Registers this activity as the reader on the manager only after loading has been
		// started.
		manager.setReaderInstance(mEpubVideo);
		
		return mEpubVideoView;
	}

	
	
	
	
	/**
	 * Looks up the stored reader brightness in the settings window's progress map and applies the
	 * resulting float to the window, so mSettingsWindow must already exist from init().
	 */
	private void getWindowBrightness() {
		// retrieving window attributes.
		WindowManager.LayoutParams layoutParams = mEpubVideo.getWindow().getAttributes();
		
		// setting window brightness from the progress map using the user's
		// reader brightness
		layoutParams.screenBrightness = mSettingsWindow.mProgressHashMap.get(GoogleVersionPreferences.getGoogleAppVersion(mEpubVideo).getReaderBrightness()).floatValue();
		// setting window attributes
		mEpubVideo.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * <p>Description: Method to Load EPUB
	 */
	void init() {
		
		// Fetches the manager when init() runs before onCreateView has assigned it.
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		
		
		
		mEpubVideo.setReaderNavigation();
		
		manager.setActivity(mEpubVideo);		
		

		manager.setBookintialized(true);
		
		// The view lookups come first because everything below uses mWebview, mTilteView and
		// bookmarkImageView.
		initWebViewUI();                                        
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fonts, null);
		
		mSettingsWindow = new EpubSettingsWindow(v.getContext(), mEpubVideo, v);

		
		// Inner-class construction ties the transport to this web view instance.
		mWebViewTransport  = mWebview.new WebViewTransport();
		mWebViewTransport.setWebView(mWebview);


		// KitKat and later render the web view on a hardware layer, older releases on a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		
			mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			
			mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			
		}

		
	
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		

		mEpubVideo.setGestureDetector();
		// Depends on manager, mBookItem and the views bound in initWebViewUI.
		setTitleandPageNoViewVisibility();
		
		

		  webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		

		webSettings.setUseWideViewPort(true);
		// Database storage goes to the app-private "databases" directory; mode 0 is
		// Context.MODE_PRIVATE.
		String databasePath = mWebview.getContext()
				.getDir("databases", 0).getPath();
		webSettings.setDatabasePath(databasePath);

			// The listener consumes every long press, and long clicks are also switched off, so
			// long presses on the page are swallowed.
			mWebview.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View v) {
					return true;

				}
			});

			mWebview.setLongClickable(false);

		// Enhanced books skip the automatic chapter load here.
		if (manager.isEnhancedBook() == false) {

			
			loadBookPage();

		} 
	}


	/**
	 * <p>Description: Method to initialize the Book Reader Webview UI
	 */
	private void initWebViewUI() {
		
	
		mWebviewLinearLayout = (LinearLayout) mEpubVideoView.findViewById(R.id.webview_layout);
		mWebview = (CustomVideoWebView) mEpubVideoView.findViewById(R.id.reader_webview);
		
		bookmarkImageView = (ImageView) mEpubVideoView.findViewById(R.id.bookmark_page);
		

		mTilteView = (TextView) mEpubVideoView.findViewById(R.id.epubreader_title);
	       // A single Lato typeface loaded from assets is shared by the title, page number and top
	       // chapter label.
	       Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/lato_regular.ttf"); 
	      
	      mTilteView.setTypeface(robotoRegular);
       
        before_swipe_up_bottom = (RelativeLayout) mEpubVideoView.findViewById(R.id.chapter_view_main);
        before_swipe_up_top = (RelativeLayout) mEpubVideoView.findViewById(R.id.chapter_view_main_top);
        mPageNoView = (TextView) mEpubVideoView.findViewById(R.id.epubreader_pageno);
        
        mPageNoView.setTypeface(robotoRegular);     

        chap_number_top = (TextView) mEpubVideoView.findViewById(R.id.chapter_view_top);
        chap_number_top.setTypeface(robotoRegular);     
        next_arrow_top = (ImageView) mEpubVideoView.findViewById(R.id.next_chap_view_top);
        
        mWebview.setSoundEffectsEnabled(true);
		

	}
	
	void setTitleandPageNoViewVisibility() {
		
		// Vertical mode hides title and page number and pads the bookmark icon 60px from the top;
		// other modes show the page number, and show the title only when the book has one.
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
			mTilteView.setVisibility(View.GONE);
			mPageNoView.setVisibility(View.GONE);
			bookmarkImageView.setPadding(0, 60, 0, 0);
			
		} else {


			if(mBookItem.getBookTitle()!=null){
				mTilteView.setVisibility(View.VISIBLE);
				
				String bookIdTitle = mBookItem.getBookTitle();
				// The HTML entity for a right single quote becomes a plain apostrophe, so
				// "Reader&#8217;s Guide" is shown as "Reader's Guide".
				if(bookIdTitle.contains("&#8217;"))
				{
					bookIdTitle = bookIdTitle.replaceAll("&#8217;", "'");
					mTilteView.setText(bookIdTitle);
					
				}
				else
				{
					mTilteView.setText(bookIdTitle);
				}
				
				
			}else{
				// INVISIBLE rather than GONE keeps the title's space in the layout.
				mTilteView.setVisibility(View.INVISIBLE);
			}
			mPageNoView.setVisibility(View.VISIBLE);

		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("XXXEpubVideoFragment.onResume()");
			
		// Any progress dialog still showing is dismissed when the fragment returns to the
		// foreground.
		setProgressInVisible();

		
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("XXXEpubVideoFragment.onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		System.out.println("XXXEpubVideoFragment.onStop()");
		
		if(mBookItem!=null)
		{
			// Records the last-viewed date on every stop while a book is loaded.
			client.updateBookLastViewedDate(mBookItem);
		} 
		super.onStop();
	}
	
	/**
	 * Builds a new super-bookmark for the last read position: the CFI goes in the selection range,
	 * the chapter index in the display text and the current time in epoch milliseconds in the
	 * creation date, with server id 0 and status 1, and the item is then added through the
	 * manager.
	 */
	private void createLastReadSyncPage(String lastPageCfi, String chapterIndex) {
		
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem lastReadItem = new EpubSelectionItem();
		TOCItem tocItem = manager.getTocItem();
		if (tocItem != null)
			lastReadItem.setSelectionDisplayTitle(tocItem.getTitle());
		lastReadItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		lastReadItem.setBookId(manager.getShelfItem().getId());
		
     	
		lastReadItem.setOpfId(mEpubVideo.mSpineItem.getIdref());
		lastReadItem.setSelectionRange(lastPageCfi);
	lastReadItem.setSelectionDisplayText(chapterIndex);
		lastReadItem.setSelectionCreationDate(todaysDateString());
		lastReadItem.setServerId(0);
		lastReadItem.setStatus(1);
		manager.addEpubSelection(lastReadItem);
	}
	
	/**
	 * Sets the same fields as createLastReadSyncPage on an existing item, marks it not updated and
	 * saves it with updateEpubSelection instead of adding it.
	 */
	private void updateLastReadSyncPage(EpubSelectionItem lastReadSyncItem,
			String lastPageCfi, String chapterIndex) {
		EPUBManager manager = EPUBManager.getInstance();
		 
		TOCItem tocItem = manager.getTocItem();
		if (tocItem != null)
			lastReadSyncItem.setSelectionDisplayTitle(tocItem.getTitle());
		lastReadSyncItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		lastReadSyncItem.setBookId(manager.getShelfItem().getId());
	
		
		lastReadSyncItem.setOpfId(mEpubVideo.mSpineItem.getIdref());
		
		
		lastReadSyncItem.setSelectionRange(lastPageCfi);
		lastReadSyncItem.setSelectionDisplayText(chapterIndex);
		lastReadSyncItem.setSelectionCreationDate(todaysDateString());
		lastReadSyncItem.setUpdated(false);
		lastReadSyncItem.setStatus(1);
		manager.updateEpubSelection(lastReadSyncItem);
		
	}
	
	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {

	}
	
	/**
	 * <p>Description: Method To Load Last Read Index.
	 */
	public void loadBookPage() {
			
		// Resets the page counter, then copies a pending bookmark position from the activity to
		// the web view and clears the activity's flag so it applies only once; a null percentage
		// becomes an empty string.
		manager.setCurrentpage(0);
		if (mEpubVideo.isbookmark) {
			mWebview.isbookmark = true;
			mEpubVideo.isbookmark = false;
			if (mEpubVideo.percentage == null) {
				mWebview.percentage = "";
			}
			else {
				mWebview.percentage = mEpubVideo.percentage;
			}
		}
	
		// onLoadWebViewSetting is empty here, so the spine navigation load is the only effect.
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();
		
	}
	
	private void loadChapterBasedOnBookType(String url){

		// Account id "0" decrypts with the activity's key and IV strings; any other id, or a null
		// one, decrypts with a per-user id that the security module reads from preferences, and
		// also turns on file access.
		if (mBookItem.getAccountId() != null
				&& mBookItem.getAccountId().equals(Integer.toString(0))) {
			
				String encryptedPageData = DecryptionTool.decryptEpubBookPage(
						url, mEpubVideo.key_string, mEpubVideo.iv_string,
						mEpubVideo);
				System.out.println("Base URL : "+url);
				// The chapter URL is the base URL, so relative links in the decrypted HTML resolve
				// against the chapter's location.
				mWebview.loadDataWithBaseURL(url, encryptedPageData,
						"text/html", "utf-8", "");
		} else {
				GoogleVersionPreferences mSharedPreferences = GoogleVersionPreferences
						.getGoogleAppVersion(mEpubVideo);
				String userId = mSecurity
						.decryptUserId(mSharedPreferences
								.getUniqueBookIdentifier(ReaderActivity.bookId));
				String encryptedPageData = DecryptionTool
						.decryptEpubBookPageWithRandomKeyAndSharedIV(url,
								mEpubVideo, userId);
				
				System.out.println("Else Base URL: "+url);
				webSettings.setAllowFileAccess(true);
				mWebview.loadDataWithBaseURL(url, encryptedPageData,
						"text/html", "utf-8", "");
		}
	
}

	/**
	 * Loads the activity's current spine item: records its idref, TOC entry and index on the
	 * manager, notes any #anchor for the web view unless a search is active, clears history and
	 * cache, and passes the URL to the decrypting loader. A NullPointerException anywhere in that
	 * chain is shown to the user as a corrupted-book alert.
	 */
	@Override
	public void onLoadWebViewForSpineNavigation() {
		bookmarkImageView.setVisibility(View.INVISIBLE);
		try {
			FlurryImpl.FlURRY_INFO("ChapterOpenEvent", "Reading chapter :: "	+ mEpubVideo.mSpineItem.getIdref());
			String chapterId = mEpubVideo.mSpineItem.getIdref();
		
			String url = manager.getCompleteChapterUrl(mEpubVideo.mSpineItem);
			
			manager.setOpfId(mEpubVideo.mSpineItem.getIdref());
			manager.setTocItem(mEpubVideo.mSpineItem);
			manager.setChapterindex(mEpubVideo.mSpineItem.getIndex());
			
			
			url.lastIndexOf("/");
						
			if (!mWebview.isSearch) {
				// For "chapter3.xhtml#sec2" the stored anchor is "#sec2", hash included, cut from
				// the last '#'.
				if (url.contains("#")) {
					int replace = url.lastIndexOf("#");
					
					mWebview.isanchorLink = true;
					mWebview.anchortag = url
							.substring(replace);
				} else {
					mWebview.isanchorLink = false;
				}	 
			}			
			
			mWebview.clearHistory();
			mWebview.clearCache(true);
			onStartPageLoad(chapterId, mBookItem.getId());
			if (Logger.isDebugLevel()) {
				Logger.debug(EPUBReader.class, " EPUB URL :- "
						+ url);
			}
			String bookType = String.valueOf(mBookItem.getBookType());
			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);
		
			loadChapterBasedOnBookType(url);				
		} catch (NullPointerException e) {
			System.out.println("EpubVideoFragment.onLoadWebViewForSpineNavigation");
			mEpubVideo.showAlert("Error",getString(R.string.book_currupted));
		}
		
		Logger.debug(getClass(),
				"loadChapterToWebview::Invalidate Options Menu");

	}
	
	public void onStartPageLoad(String chapterId, String bookId) {
	

	}
	
	@Override
	public void onNavigate(HashMap<String, String> params) {
		
	}

	public void onLoadPageFinished(String url, String bookId, float currentscrollPosition, float currentscrollHeight) {
		System.out.println("XXXEPUBReaderFragment.onLoadPageFinished() bookId==>"+bookId);
		
		currentBookId = bookId;

		System.out.println("XXXEpubVideoFragment.onLoadPageFinished testFalg==> "+panelListenerAdded);
		// Runs once per attach. The listener serializes each newVdpOptionSelected event's detail
		// data to JSON and passes it to the page's TextSelection.videoXmlParseWithResult.
		if (!panelListenerAdded) {
			System.out.println("XXXjson+ EPUBReaderFragment.onLoadPageFinished()");
			panelListenerAdded=true;
			
			String script = "javascript:window.addEventListener(\"newVdpOptionSelected\", function (e) {var result = e.detail.data;TextSelection.videoXmlParseWithResult(JSON.stringify(result));});";
			loadJavaScript(script, mWebview);
		}
			
		if (stateReturn != null) {
			
			stateReturn = null;
			
			
		}

		System.out.println("EPUBReaderFragment.onLoadPageFinished() 2");
	}
	
	/**
	 * Every script in this class goes through JavaScriptInterface.loadJavascript with the given
	 * web view.
	 */
	private static void loadJavaScript(String js, WebView mWebView) {
		
		JavaScriptInterface.loadJavascript(js, mWebView);

		
	}
	
	@Override
	public void onNavigateTOC(TOCItem tocItem) {
		
		
	}

	@Override
	public void onLoadWebViewSetting() {

	}

	private String todaysDateString() {
		// Dates are stored as epoch milliseconds in decimal text, so a time 1500 ms after the
		// epoch becomes "1500".
		return new Date().getTime() + "";
	}

	
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		System.out.println("EpubVideoFragment.onActivityResult() requestCode==>"+requestCode);
		System.out.println("EpubVideoFragment.onActivityResult() resultCode==>"+resultCode);
		// Only request code 101 with a non-null intent is handled. Its values are placed inside
		// single quotes in the script, so state "open" and id "v7" produce
		// window.navigateToPanel('open','v7').
		switch (requestCode) {
	   	case 101:
	   		if (data == null) {
	   			break;
	   		}
	   		String Ipanel_state = data.getStringExtra("Ipanel_state");
	   		String currentId = data.getStringExtra("currentVideoId");
	   		System.out.println("EpubVideoFragment.onActivityResult() Ipanel_state==>"+Ipanel_state+"    currentId==>"+currentId);
	   		
	   		String script = "window.navigateToPanel('" + Ipanel_state + "','"+ currentId + "')";
			
			loadJavaScript(script, mWebview);
			break;

		}
		
	}
	
	
	
	/**
	 * Builds the same script as the 101 result path, for callers that receive the result in the
	 * activity instead of the fragment.
	 */
	public void onActivityResultFromActivity(String Ipanel_state,String currentId) {
		
		String script = "window.navigateToPanel('" + Ipanel_state + "','"+ currentId + "')";
		
		loadJavaScript(script, mWebview);
		
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String navigateIndex) {

		
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String navigateIndex) {
		
	}

	@Override
	public void onDelete(EpubSelectionItem selectionToEdit, int position,
			String selText) {
		

	}

	@Override
	public void onPause()
	{
		
		super.onPause();
		System.out.println("XXXEpubVideoFragment.onPause");
    	setProgressInVisible();
    	
	}
	
	public void setProgressVisible()
	{
		System.out.println("EpubVideoFragment.setProgressVisible");
		// Needs downloadDialog, which onCreateView creates.
		downloadDialog.show();
	}
	
	public void setProgressInVisible()
	{
		System.out.println("EpubVideoFragment.setProgressInVisible");
		downloadDialog.dismiss();
	}
	
	
}
