/*
 * Shows one decrypted EPUB chapter at a time in a WebView hosted by the EPUBReader activity, and
 * turns swipes, page taps and selection events into page or chapter moves. onCreateView fetches
 * the shared EPUBManager and the current shelf item, then init builds the views, the settings
 * window and the page dialog, and loads the first chapter. Most load paths copy the chosen spine
 * item's idref, TOC item and chapter index onto the manager, set anchor, search or highlight flags
 * on the CustomWebView, tell the bookmark helper through onStartPageLoad, and then decrypt the
 * chapter with one of two schemes chosen by the book's account id. The manager's current page and
 * chapter index are shared state: nextPage and previousPage read them, and the load paths write
 * them. onStop saves the reading position to preferences and as a last-read selection entry.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;
import java.util.HashMap;

/**
 * EPUBReaderFragment is a Fragment that loads book content in WebView
 * 
 */
public class EPUBReaderFragment extends Fragment implements EpubSelectionListener,
		BookmarkLoadListener, WebViewLoadListener {
	

	/**
	 * Single static instance reused by createInstance; once it is set, later calls return it
	 * unchanged.
	 */
	public static EPUBReaderFragment mFragment = null;
	/**
	 * Host activity, set in onAttach and again in onCreateView and onLoadWebviewWithAnchorLink;
	 * navigation state such as mSpineItem, the chapter index, the bookmark flags and the
	 * decryption key strings lives on it.
	 */
	private EPUBReader mEpubReader;
	private View mEpubReaderView;
	/**
	 * Book being read, taken from the manager in onCreateView; its id keys the saved settings and
	 * its account id picks the decryption scheme.
	 */
	private ShelfItem mBookItem;
	/**
	 * Created in init; getWindowBrightness reads its progress map, so it must exist before that
	 * call.
	 */
	private EpubSettingsWindow mSettingsWindow;
	public CustomWebView mWebview;
	public RelativeLayout mWebviewLinearLayout;
	ImageView bookmarkImageView;
	public TextView mPageNoView;
	public TextView mTilteView;

	/**
	 * Chapter-change banners at the bottom and top of the page; their visibility decides whether
	 * the next vertical swipe changes chapter or only scrolls.
	 */
	public RelativeLayout before_swipe_up_bottom, before_swipe_up_top;
    public ImageView next_arrow,next_arrow_top;
    public TextView chap_number,chap_number_top;
    
	/**
	 * Codes matched against the selectionType passed to onDelete and parsed from the map in
	 * onNavigate.
	 */
	private static final int HIGHLIGHT = 1;
	private static final int NOTES = 2;
	private static final int BOOK_MARK = 3;
	private ServiceClient client;

	protected static final String TAG = "EPUBReader";
	
	/**
	 * Static transport wrapping mWebview; the horizontal page-turn animations send their scroll
	 * script through it.
	 */
	public static WebView.WebViewTransport mWebViewTransport;
	public WebSettings webSettings;
	/**
	 * Per-book font settings and stored book keys, read by onLoadWebViewSetting,
	 * updateLastReadPercentage and the decryption branches.
	 */
	private GoogleVersionPreferences mSharedPreferences;
	/**
	 * Shared manager holding the current opf id, TOC item, chapter index and page index that the
	 * load and page methods exchange.
	 */
	private EPUBManager manager;

	private ImageView next;
	private ImageView previous;
	/**
	 * "EpubBookSettings" preferences holding saved positions and "reader_theme", which both menu
	 * callbacks read.
	 */
	SharedPreferences myReaderPreferences;
	EpubSelectionListener mEpubslectionListener;
	PermissionsUtil perm;
	private boolean ispagedown = false;
	/**
	 * Security module used to decrypt a book's stored random key when the account id is not "0".
	 */
	private Security mSecurity;
	public ActionMode mMode;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	public WebViewActionMode myactioncallback;
	boolean action_mode_flag = false;
	Dialog dialog = null;
	Dialog gotoDialog=null;
	public int height;
	/**
	 * Bookmark helper, created in initWebViewUI and null before that call.
	 */
	public EpubBookmarkUtil mEpubBookmarkUtil;

	/**
	 * Used by webViewAnimationDown and webViewAnimationUp for both legs of the chapter transition.
	 */
	private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();

	/**
	 * Used by webViewAnimationLeft and webViewAnimationRight for both legs of the page turn.
	 */
	private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * Creates the fragment lazily and stores the index in its arguments. When mFragment is already
	 * set, the new index is dropped: createInstance(0) followed by createInstance(3) returns one
	 * fragment whose arguments still hold 0.
	 */
	public static EPUBReaderFragment createInstance(int index) {
		if (mFragment == null) {
			mFragment = new EPUBReaderFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			mFragment.setArguments(args);
		}
		return mFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Exceptions from getInstance are swallowed here, and manager then stays null until
		// onCreateView fetches it again.
		try {
			if (manager == null) {
				manager = EPUBManager.getInstance();
				Log.e("onCreate", "onCreate if block manager is  null "+ manager);
			}else{
				Log.e("onCreate", "onCreate else block manager is not null "+ manager);
			}
		} catch (Exception e) {

		}
		// The options menu is enabled here only when Utility.hasJellyBean() is false; onCreateView
		// enables it in the other case.
		if (!Utility.hasJellyBean()) {
			setHasOptionsMenu(true);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Any host that is not an EPUBReader throws ClassCastException here.
		mEpubReader = (EPUBReader) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Manager and mBookItem must be set before init, because initWebViewUI, the title logic
		// and loadBookPage all read them.
		mEpubReaderView = inflater.inflate(R.layout.webview_fragment, null);
		mEpubReader = (EPUBReader) getActivity();
		client = BookstoreClient.getInstance(mEpubReader);

        manager = EPUBManager.getInstance();
        mBookItem = (ShelfItem) manager.getShelfItem();
        mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mEpubReader);
		// Video is switched off on the shelf item before anything renders it.
		mBookItem.setVideo_enabled("no");
		myReaderPreferences = mEpubReader.getSharedPreferences(
				"EpubBookSettings", Context.MODE_PRIVATE);
		mSecurity = SecurityProvider.getSecurityModule(mEpubReader, 0);
		// Runs on every onCreateView, so each recreation of the view calls updateBookReadCount
		// again.
		client.updateBookReadCount(mBookItem);
		

		if (Utility.hasJellyBean()) {
			setHasOptionsMenu(true);
		}
		init();
		// Must follow init, because init creates mSettingsWindow and this call reads its map.
		getWindowBrightness();
		mEpubReader.resetautoPageToNull();

		manager.setReaderInstance(mEpubReader);

		return mEpubReaderView;
	}
	

	private void getWindowBrightness() {
		// Looks up the stored reader brightness key in mSettingsWindow.mProgressHashMap and writes
		// the result into screenBrightness. The attributes only take effect once setAttributes
		// hands them back to the window.
		WindowManager.LayoutParams lp = mEpubReader.getWindow()
				.getAttributes();
		lp.screenBrightness = mSettingsWindow.mProgressHashMap
				.get(GoogleVersionPreferences.getGoogleAppVersion(
						mEpubReader).getReaderBrightness());
		mEpubReader.getWindow().setAttributes(lp);
	}

	


	/**
	 * Sets up reader navigation, marks the book initialized on the manager, builds the WebView UI,
	 * the settings window and the transport, and then picks a load path. initWebViewUI must run
	 * before anything that touches mWebview, bookmarkImageView or mTilteView.
	 */
	public void init() {
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		mEpubReader.setReaderNavigation();
		manager.setActivity(mEpubReader);
		manager.setBookintialized(true);
		setSystemUIChangeListener();
		initWebViewUI();

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fonts, null);
		mSettingsWindow = new EpubSettingsWindow(view.getContext(), mEpubReader,
				view);
	    mWebViewTransport = mWebview.new WebViewTransport();
	    mWebViewTransport.setWebView(mWebview);

		// Hardware layers are used from KitKat (API 19) on and software layers below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		mEpubReader.setGestureDetector();

		setTitleandPageNoViewVisibility();
		// Touches go to the activity, which owns the gesture detector set up just above.
		mWebview.setOnTouchListener(mEpubReader);

		webSettings = mWebview.getSettings();  
	    webSettings.setUseWideViewPort(true);
	    	
		// check if book is an enhanced book
		if (manager.isEnhancedBook()) {
			// An enhanced book returning from the enhanced view loads without resetting the page
			// or applying bookmark state. The switch flag is then cleared so the next init takes
			// the normal path.
			if (mEpubReader.isSwitchedFromEnhanced()) {
				loadBookPageForEnhancedReader();
				mEpubReader.setSwitchedFromEnhanced(false);
			} else {
				loadBookPage();
			}
		} else { // Load Normal Book Page
			loadBookPage();
		}
		createPageDialog();
	}

	/**
	 * Replaces the activity's page dialog: a GoToDialog in vertical mode, a HorizontalGoToDialog
	 * otherwise. Each one is registered with the page count handler and set as its own show
	 * listener. In horizontal mode a failure while building the dialog is printed and the field
	 * keeps its earlier value.
	 */
	private void createPageDialog() {
		
		// Captured before the dialog is reassigned below, so the seek bar update runs only when
		// this is the first dialog created.
		boolean mPageDialogExists = true ;
		if(mEpubReader.mPageDialog==null)
			mPageDialogExists=false;
		
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL){
			// this is vertical reader mode
			mEpubReader.mPageDialog = new GoToDialog(mEpubReader);
			mEpubReader.mPageCountHandler.registerListener(mEpubReader.mPageDialog);
			mEpubReader.mPageDialog.setOnShowListener(mEpubReader.mPageDialog);
		} else  {
			// this is horizontal mode
			try {
				mEpubReader.mPageDialog = new HorizontalGoToDialog(mEpubReader);
				mEpubReader.mPageCountHandler.registerListener(mEpubReader.mPageDialog);
				mEpubReader.mPageDialog.setOnShowListener(mEpubReader.mPageDialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (mPageDialogExists == false) {
			mEpubReader.mPageDialog.updateSeekBar();
		}


	}

	/**
	 * Finds the views in the inflated layout and applies the header typeface from assets to the
	 * title and the top chapter label. It also creates the bookmark helper that later load
	 * callbacks and bookmark queries depend on, and reapplies the manager's stored theme.
	 */
	private void initWebViewUI() {
		mWebviewLinearLayout = (RelativeLayout) mEpubReaderView
				.findViewById(R.id.webview_layout);
		mWebview = (CustomWebView) mEpubReaderView
				.findViewById(R.id.reader_webview);
		bookmarkImageView = (ImageView) mEpubReaderView
				.findViewById(R.id.bookmark_page);
		mTilteView =  (TextView) mEpubReaderView.findViewById(R.id.epubreader_title);
		Typeface typefaceHeader = Typeface.createFromAsset(mEpubReader.getAssets(),"fonts/lato_regular.ttf");
		mTilteView.setTypeface(typefaceHeader);
	    
		
		before_swipe_up_bottom = (RelativeLayout) mEpubReaderView.findViewById(R.id.chapter_view_main);
		before_swipe_up_top = (RelativeLayout) mEpubReaderView.findViewById(R.id.chapter_view_main_top);

	    chap_number_top = (TextView) mEpubReaderView.findViewById(R.id.chapter_view_top);
	    chap_number_top.setTypeface(typefaceHeader);
		
	    next_arrow_top = (ImageView)mEpubReaderView.findViewById(R.id.next_chap_view_top);
			
		mEpubBookmarkUtil = new EpubBookmarkUtil(getActivity());
		manager.setTheme(manager.getTheme(getActivity()),getActivity());
		 
		mWebview.setSoundEffectsEnabled(true);
	
		
	}

	/**
	 * Reader mode 1 hides the title and pushes the bookmark icon 60 px down. Otherwise the title
	 * shows with "&#8217;" turned into an apostrophe, or stays invisible when it is null.
	 */
	void setTitleandPageNoViewVisibility() {
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
			mTilteView.setVisibility(View.GONE);
			bookmarkImageView.setPadding(0, 60, 0, 0);
		} else {
			if (mBookItem.getBookTitle() != null) {
				mTilteView.setVisibility(View.VISIBLE);
				String title = mBookItem.getBookTitle();
				// replaceAll takes a regex, but this pattern has no special characters, so it
				// matches literally; for example "Author&#8217;s Tale" becomes "Author's Tale".
				if(title.contains("&#8217;")){
					String newTitle = title.replaceAll("&#8217;", "'");
					mTilteView.setText(newTitle);
				}
				else
					mTilteView.setText(mBookItem.getBookTitle());
				
			} else
				mTilteView.setVisibility(View.INVISIBLE);
		}
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes isFirstTimeLoading = true into the preference file named "true"
	 * (String.valueOf(true)), the same file onStop writes. It then restores the activity's action
	 * bar, system UI and enhanced background before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		Log.d(TAG, "@onDestroyView");
		getContext().getSharedPreferences(String.valueOf(true), Context.MODE_PRIVATE).edit()
				.putBoolean( "isFirstTimeLoading", true).commit();
		 mEpubReader.hideActionBarWithActionMode();
		 mEpubReader.showSystemUI();
		 mEpubReader.showBackgroundEnhanceScreen();
		 super.onDestroyView();		 
	}

	@Override
	public void onStop() {
		// Saves the reading position and records the last viewed date. The first-time flag is
		// reset here as well, so it ends up set whether onStop or onDestroyView runs.
		updateLastReadPercentage();
		client.updateBookLastViewedDate(mBookItem);
		getContext().getSharedPreferences(String.valueOf(true), Context.MODE_PRIVATE).edit()
				.putBoolean( "isFirstTimeLoading", true).commit();
		
		super.onStop();
	}

	/**
	 * Saves the position under the book id in "EpubBookSettings" as
	 * chapterIndex@fontType@fontSize@progress; for example chapter 4, font type 2, size 18 and
	 * progress "37" give "4@2@18@37". It also stores "Reader_Setting" as mode@fontType@fontSize@.
	 * The same string becomes the display text of the book's last-read selection entry.
	 */
	private void updateLastReadPercentage() {
		String progressPercent = lastProgressPercent();
		SharedPreferences.Editor editor = myReaderPreferences.edit();
		String selText = manager.getChapterindex() + "@"
				+ mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId()) + "@"
				+ mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId()) + "@"+ progressPercent;
		editor.putString(mBookItem.getId(), selText);
		editor.putString("Reader_Setting", manager.getReaderMode() + "@"
				+ mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId())
				+ "@" + mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId()) + "@");
		editor.commit();

		
		// If the manager already has a last-sync entry for the book, that entry is updated in
		// place; otherwise a new one is created.
		EpubSelectionItem selectionItem = EPUBManager.getInstance().getLastSyncPage(manager.getShelfItem().getId());
		if(selectionItem!=null){
			updateLastReadSyncPage(selectionItem,progressPercent,selText);
		}else{
			createLastReadSyncPage(progressPercent,selText);
		}

	}
	
	/**
	 * Fills a new entry with the current TOC title if there is one, the spine idref if a spine
	 * item is set, the progress as its range, the settings string as its text and the creation
	 * time. Server id 0 and status 1 are set before the manager adds it.
	 */
	private void createLastReadSyncPage(String progressPercent, String selText){
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem item = new EpubSelectionItem();
		TOCItem currentTOCItem = manager.getTocItem();
		if (currentTOCItem != null) {
			item.setSelectionDisplayTitle(currentTOCItem.getTitle());
		}
		// This selection type marks the last-read entry. The update path sets the same value, so both
		// paths write entries of the same kind.
		item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		item.setBookId(manager.getShelfItem().getId());
		if(mEpubReader.mSpineItem!=null){
			item.setOpfId(mEpubReader.mSpineItem.getIdref());
		}
		item.setSelectionRange(progressPercent);
		item.setSelectionDisplayText(selText);
		item.setSelectionCreationDate(todaysDateString());
		item.setServerId(0);
		item.setStatus(1);
		manager.addEpubSelection(item);
	}
	
	/**
	 * Refreshes the same fields on an existing entry and clears its updated flag before
	 * updateEpubSelection saves it; unlike the create path, the stored server id is left as it is.
	 */
	private void updateLastReadSyncPage(EpubSelectionItem item, String progressPercent, String selText){
		EPUBManager manager = EPUBManager.getInstance();
		TOCItem currentTOCItem = manager.getTocItem();
		if (currentTOCItem != null) {
			item.setSelectionDisplayTitle(currentTOCItem.getTitle());
		}
		item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		item.setBookId(manager.getShelfItem().getId());
		if(mEpubReader.mSpineItem!=null){
			item.setOpfId(mEpubReader.mSpineItem.getIdref());
		}
		item.setSelectionRange(progressPercent);
		item.setSelectionDisplayText(selText);
		item.setSelectionCreationDate(todaysDateString());
		item.setUpdated(false);
		item.setStatus(1);
		manager.updateEpubSelection(item);
	}

	/**
	 * Removes a deleted selection from the page on the UI thread, only when opfID equals the
	 * chapter the manager has open; entries for any other chapter are ignored. Notes and
	 * highlights call the page script with "dt" plus the selection id, so id 42 gives
	 * Hilite.removeHighlight('dt42').
	 */
	@Override
	public void onDelete(final EpubSelectionItem item, final int selectionType,
			final String opfID) {
		mEpubReader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!opfID.equals(manager.getOpfId())) {
					return;
				}
				switch (selectionType) {
				case BOOK_MARK:
					if (item != null) {
						mEpubBookmarkUtil.removeBookmark(item);
						// The menu is invalidated so that onPrepareOptionsMenu recomputes the
						// bookmark icon.
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
					break;

				case NOTES:
					loadJavaScript("Hilite.removeNote('dt"
							+ item.getSelectionId() + "');", mWebview);
					break;
				case HIGHLIGHT:
					loadJavaScript("Hilite.removeHighlight('dt"
							+ item.getSelectionId() + "');", mWebview);
				}
			}
		});
	}

	public WebViewActionMode getWebViewActionMode() {
		return myactioncallback;
	}

	public String lastProgressPercent() {
		// Delegates to the helper created in initWebViewUI, so this needs that call to have
		// happened first.
		return mEpubBookmarkUtil.lastProgressPercent();
	}
	
	public String getBookMarkPercent() {
		// With no helper yet, null makes onPrepareOptionsMenu return before it changes the
		// bookmark icon.
		if(mEpubBookmarkUtil == null) {
			return null;
		}
		return mEpubBookmarkUtil.getBookMarkPercent();
	}

	@Override
	public void onStartPageLoad(String opfId, String bookId) {
		mEpubBookmarkUtil.onStartPageLoad(opfId ,bookId);
	}

	@Override
	public void onLoadPageFinished(String idref, String url, float position_x,
			float position_y) {
		mEpubBookmarkUtil.onLoadPageFinished(idref, url, position_x, position_y);
	}

	@Override
	public void addNewBookmark(String label, EpubSelectionItem item) {
		mEpubBookmarkUtil.addNewBookmark(label, item);
	}

	@Override
	public void removeBookmark(String label, EpubSelectionItem item) {
		mEpubBookmarkUtil.removeBookmark(label, item);
		// Both removal overloads invalidate the menu so that the bookmark icon follows the change.
		ActivityCompat.invalidateOptionsMenu(mEpubReader);
	}

	@Override
	public void removeBookmark(EpubSelectionItem item) {
		mEpubBookmarkUtil.removeBookmark(item);
		ActivityCompat.invalidateOptionsMenu(mEpubReader);
	}

	private void setSystemUIChangeListener() {
		mEpubReader.setSystemUIChangeListener();
	}

	/**
	 * Static, so it needs no fragment instance; the script is run in the given WebView through
	 * JavaScriptInterface.
	 */
	public static void loadJavaScript(String javascript, WebView webView) {
		JavaScriptInterface.loadJavascript(javascript, webView);
	}

	@Override
	public void onNavigateTOC(TOCItem tocItem) {
		// The chapter index is taken from the spine item current before the TOC load replaces it.
		// The page is reset to 0 and the bookmark flag cleared, so a later loadBookPage does not
		// restore a stale bookmark position.
		mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
		manager.setCurrentpage(0);
		mEpubReader.isbookmark = false;
		loadChapterToWebviewFromTOC(tocItem);
	}

	CustomWebView getWebview() {
		return mWebview;

	}

	/**
	 * Starts the chapter in mSpineItem at page 0. A pending bookmark request on the activity (set
	 * by onNavigate) moves onto the WebView as isbookmark and percentage, with a null percentage
	 * turned into "". The activity flag is cleared so the request applies only once.
	 */
	public void loadBookPage() {
		manager.setCurrentpage(0);
		if (mEpubReader.isbookmark) {
			Log.d(TAG,"loadBookPage isBookmark true");
			mWebview.isbookmark = true;
			mEpubReader.isbookmark = false;
			if(mEpubReader.percentage == null) {
				mWebview.percentage = "";
			}else {
				mWebview.percentage = mEpubReader.percentage;
			}
			
		}
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();

	}

	/**
	 * Same load as loadBookPage but keeps the current page and leaves the bookmark flags alone;
	 * init uses it when returning from the enhanced view.
	 */
	public void loadBookPageForEnhancedReader() {

		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();

	}
	
	/**
	 * Decrypts the chapter file at urlData and loads it as XHTML in UTF-8. Account id "0" uses the
	 * activity's key and IV strings. Any other or null account id reads the book's stored
	 * encrypted key for ReaderActivity.bookId, decrypts it through mSecurity, and uses the
	 * random-key scheme.
	 */
	private void loadChapterBasedOnBookType(String urlData) {
		
		String decrptedData;
		if(mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(0))) {
		
			decrptedData = DecryptionTool.decryptEpubBookPage(urlData,
					mEpubReader.key_string, mEpubReader.iv_string, mEpubReader);
			mWebview.loadDataWithBaseURL(urlData, decrptedData,
					"application/xhtml+xml", "utf-8", "");
	
		} else {
			GoogleVersionPreferences version = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
			String encryptedRandomKey = version.getUniqueBookIdentifier(ReaderActivity.bookId);
			String randomKey = mSecurity.decryptUserId(encryptedRandomKey);
			
			decrptedData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(urlData, mEpubReader, randomKey);
	
			String contentUrl = urlData;
			if(contentUrl.contains("xhtml")) {
				String[] str = contentUrl.split(".");
				if(str != null && str.length > 1) {
					 contentUrl = str[0] + "html";
				}
			}
			
			Log.d("Ebook", "UrlData - " + decrptedData);
			Log.d("Ebook", "Html Path - " + contentUrl);
			
			mWebview.loadDataWithBaseURL(contentUrl, decrptedData, "application/xhtml+xml", "utf-8", "");
			
		}
	
	}

	/**
	 * Loads the chapter a TOC entry points to. Its file URL comes from the manager, its spine item
	 * becomes mSpineItem, and the manager's opf id, TOC item and chapter index follow it. Any
	 * NullPointerException on the way, such as a null spine item from the lookup, ends in the
	 * corrupted-book alert.
	 */
	public void loadChapterToWebviewFromTOC(TOCItem tocItem) {
		mEpubReader.hideActionBarWithActionMode();
		// The bookmark marker is hidden during each load; onPrepareOptionsMenu shows it again when
		// the new position is bookmarked.
		bookmarkImageView.setVisibility(View.INVISIBLE);
		try {
			FlurryImpl.FlURRY_INFO("ChapterOpenEvent",
					"Reading chapter :: " + tocItem.getTitle());
			String urlData = manager.getFileSystemURL(tocItem);
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebview before mSpineItem");
			mEpubReader.mSpineItem = manager.getSpineItemFromToc(tocItem);
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebview after mSpineItem");
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem = "+mEpubReader.mSpineItem);
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIdref() = "+mEpubReader.mSpineItem.getIdref());
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIndex() = "+mEpubReader.mSpineItem.getIndex());

			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());

			// Marks a forward load on the WebView; goPreviousChapter sets the flag to true
			// instead.
			mWebview.isprevious = false;

			String chapterDir = urlData.substring(0, urlData.lastIndexOf("/"));

			if (!chapterDir.endsWith("/")) {
				chapterDir.concat("/");
			}
			if (!mWebview.isSearch) {
				// Unless a search is active, the last '#' fragment becomes the WebView's anchor
				// tag; for example ".../ch3.xhtml#sec2" gives "#sec2".
				if (urlData.contains("#")) {
					int anchorIndex = urlData.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = urlData.substring(anchorIndex);
				} else {
					mWebview.isanchorLink = false;
				}
			}

			// History and cache are cleared so that nothing from the previously loaded chapter
			// carries over into this load.
			mWebview.clearHistory();
			mWebview.clearCache(true);
			onStartPageLoad(mEpubReader.mSpineItem.getIdref(), mBookItem.getId());
			String bookType;
			Log.d("CRASH","EPUBReaderFragment onLoadWebviewWithNBHNavigation mBookItem.getAccountId() = "+mBookItem.getAccountId());
			bookType = String.valueOf(mBookItem.getBookType());
			
			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);
			
			// Same two decryption schemes as loadChapterBasedOnBookType, but both branches pass
			// urlData itself as the base URL.
			if (mBookItem.getAccountId() != null
					&& mBookItem.getAccountId().equals(
							Integer.toString(0))) { // iOffLine
				Log.d("CRASH","EPUBReaderFragment loadChapterToWebview true");
				String decrptedData = DecryptionTool.decryptEpubBookPage(
						urlData, mEpubReader.key_string, mEpubReader.iv_string,
						mEpubReader);
				
				mWebview.loadDataWithBaseURL(urlData, decrptedData,
						"application/xhtml+xml", "utf-8", "");
			} else { // BSA
				Log.d("CRASH","EPUBReaderFragment loadChapterToWebview false");
				GoogleVersionPreferences version = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
				String encryptedRandomKey = version.getUniqueBookIdentifier(ReaderActivity.bookId);
				String randomKey = mSecurity.decryptUserId(encryptedRandomKey);
				
				String decrptedData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
						urlData, mEpubReader, randomKey);
				
				mWebview.loadDataWithBaseURL(urlData, decrptedData,
						"application/xhtml+xml", "utf-8", "");
			}
		} catch (NullPointerException e) {
			Log.d("CRASH","EPUBReaderFragment loadChapterToWebviewFromTOC");
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
		}
	}

	/**
	 * Loads from mSpineItem, so callers set mSpineItem first, as goNextChapter and
	 * goPreviousChapter do. The page is reset to 0 and the font size applied before loading.
	 */
	public void loadBookPage(Itemref itemref) {

		manager.setCurrentpage(0);
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();

	}

	
	/**
	 * Sets the search flag and word on the WebView before loading. While isSearch is true,
	 * onLoadWebViewForSpineNavigation skips the anchor handling. The manager's current page is not
	 * reset here.
	 */
	public void loadBookPage(String search_word) {

		onLoadWebViewSetting();
		mWebview.isSearch = true;
		mWebview.search_word = search_word;
		onLoadWebViewForSpineNavigation();

	}

	/**
	 * Passes a target page to the WebView through pagenavigation and pagetonavigate; the manager's
	 * current page is left as it is.
	 */
	public void loadBookPage(int pagetonavigate) {

		onLoadWebViewSetting();
		mWebview.pagenavigation = true;
		mWebview.pagetonavigate = pagetonavigate;
		onLoadWebViewForSpineNavigation();

	}
	
	
	
	/**
	 * Two-stage chapter advance in vertical mode. When the bottom banner is already visible, this
	 * swipe animates to the next chapter if one exists, or shows a toast. Otherwise it measures
	 * how far down the page is: at the end it offers the banner through nextChapter, and elsewhere
	 * it hides the banners and flings down by the activity's yv velocity. It always returns true,
	 * consuming the gesture.
	 */
	public boolean onSwipeUp(View v)
	{
	Log.d(TAG,"onSwipeUp");
		
		boolean isVisible;
		if (before_swipe_up_bottom.getVisibility() == View.VISIBLE) {
			Log.d(TAG,"Visible true");

			isVisible = true;
		} else {
			isVisible = false;
			Log.d(TAG,"Visible false");

		}

		if (isVisible) {
			Log.d(TAG,"swipe up bottom true");

			// index + 1 <= size - 1 means a later spine item exists; index 9 of 10 items fails and
			// shows the toast.
			if ((mEpubReader.mSpineItem.getIndex() + 1) <= (manager
					.getSpineList().size() - 1)) {
				Log.d(TAG,"mSpinItem"+mEpubReader.mSpineItem.getIndex()+"1");

				if (before_swipe_up_bottom.getVisibility() == View.VISIBLE) {
					before_swipe_up_bottom.setVisibility(View.GONE);
				}

				if (before_swipe_up_top.getVisibility() == View.VISIBLE) {
					before_swipe_up_top.setVisibility(View.GONE);
				}
				
				webViewAnimationUp();


			} else {

				Toast toast = Toast.makeText(mEpubReader, getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}

		} else {
			Log.d(TAG,"Else condition");

			int wvTop = 0;
			int wvHeight = 0;
			float realContent = 0;

			float wvContentHeight = mWebview.getContentHeight();
			float scale = mWebview.getScale();
			realContent = (float) Math.floor(wvContentHeight * scale);

			wvTop = mWebview.getScrollY();
			wvHeight = mWebview.getHeight();
			
			// Bottom edge as a percentage of the scaled content. For example, scrollY 2900 and
			// height 1000 against content 1950 at scale 2.0 give 3900 * 100 / 3900 = 100, which
			// reaches 99.5.
			float wvBottomPercentile = ((wvTop + wvHeight) * 100) / realContent;
Log.d(TAG,"onSwipeUp: percentile "+wvBottomPercentile);
			if (wvBottomPercentile >= 99.5) {
				Log.d(TAG,"Going to next chapter");

				nextChapter();
			} else {
				Log.d(TAG,"Not Going to next chapter");

				 before_swipe_up_bottom.setVisibility(View.GONE);
				 before_swipe_up_top.setVisibility(View.GONE);
				
				mEpubReader.dissmissSystemUIForSwipe();
				mWebview.flingScroll(0, mEpubReader.yv);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
	}
	
	/**
	 * Mirror of onSwipeUp. With the top banner visible, the swipe animates to the previous chapter
	 * if the index is above 0. Otherwise, at scrollY 0 the top banner is offered through
	 * previousChapter, and anywhere lower the banners hide and the page flings up by -yv.
	 */
	public boolean onSwipeDown(View v)
	{

		boolean isVisible;
		if (before_swipe_up_top.getVisibility() == View.VISIBLE) {
			isVisible = true;
		} else {
			isVisible = false;

		}

		if (isVisible) {
			if (mEpubReader.mSpineItem.getIndex() - 1 >= 0) {
				
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);

				webViewAnimationDown();
				
				
			} else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();

			}
		} else {
			int wvTop = mWebview.getScrollY();
			if (wvTop <= 0) {
				previousChapter();
				
			} else {
				 before_swipe_up_bottom.setVisibility(View.GONE);
				 before_swipe_up_top.setVisibility(View.GONE);
				
				mEpubReader.dissmissSystemUIForSwipe();
				mWebview.flingScroll(0, -mEpubReader.yv);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
		
	}
	
	/**
	 * Shows the top banner and makes a tap on it hide the banner and run the downward chapter
	 * animation; at index 0 only a toast appears. Each call replaces the click listener.
	 */
	private void previousChapter() {
		if (mEpubReader.mSpineItem.getIndex() - 1 >= 0) {
			before_swipe_up_top
					.setVisibility(View.VISIBLE);

			before_swipe_up_top
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							before_swipe_up_top
									.setVisibility(View.GONE);

							webViewAnimationDown();
							
						}
					});
		} else {

			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();

		}
	}

	/**
	 * Shows the bottom banner, and a tap on it hides the banner and runs the upward chapter
	 * animation. With no later spine item only a toast appears.
	 */
	private void nextChapter() {
		if ((mEpubReader.mSpineItem.getIndex() + 1) <= (manager
				.getSpineList().size() - 1)) {
			before_swipe_up_bottom.setVisibility(View.VISIBLE);

			before_swipe_up_bottom
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							before_swipe_up_bottom
									.setVisibility(View.GONE);
							webViewAnimationUp();
							

						}
					});
		} else {

			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();

		}
	}
	
	/**
	 * Builds a vertical TranslateAnimation from an absolute Y of fromXtype to toXtype pixels, with
	 * X fixed at 0 relative to the view. Despite the X in their names, both values move the view
	 * along Y. It uses a new accelerate interpolator, and the duration and start offset are in
	 * milliseconds.
	 */
	private Animation getVerticalSlideAnimation(int fromXtype,int toXtype,int duration,int startOffset) {
		
		TranslateAnimation animation = new TranslateAnimation (
	            TranslateAnimation.RELATIVE_TO_SELF, 0.0f ,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f ,
		            TranslateAnimation.ABSOLUTE, fromXtype ,
		            TranslateAnimation.ABSOLUTE, toXtype );

		 
		animation.setDuration(duration); 
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(startOffset); 
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			}
		});

		return animation;
	}

	/**
	 * Turns a horizontal page back. Above page 0 the index is decremented first and then the turn
	 * is drawn; for example, page 3 goes to 2. At page 0 the previous chapter loads if the chapter
	 * index is at least 1; otherwise a toast appears.
	 */
	public void previousPage() {

		int currentPage = manager.getCurrentpage();
		if (currentPage > 0) {
			manager.setCurrentpage(--currentPage);
			int sdk = android.os.Build.VERSION.SDK_INT;
			System.out.println("Mode name is " + Build.VERSION.SDK_INT);
			mEpubReader.dissmissSystemUIForSwipe();
			// Animates only above SDK 13 and not on 16; 15 animates, while 13 and 16 call scrollTo
			// directly with the new page index and the WebView width.
			if(sdk > 13 && sdk != 16) {
					webViewAnimationLeft();							
				}
			else {
				loadJavaScript(
						"scrollTo("
								+ manager
										.getCurrentpage()
						+ "," +mWebview.getWidth()+")",
						mWebview);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}

		} else if (currentPage == 0) {

			if ((manager.getChapterindex() - 1) >= 0) {
				goPreviousChapter();
			} else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}

		}

	}

	/**
	 * Two 25 ms legs: the WebView slides right by its measured width, then slides in from one
	 * width to the left back to 0. The scroll to the already decremented page is issued as the
	 * second leg starts, so the new page appears while sliding in.
	 */
	public void webViewAnimationLeft()
	{

		final ObjectAnimator movebackOut = ObjectAnimator.ofFloat(mWebview, "translationX",0, mWebview.getMeasuredWidth());
		movebackOut.setDuration(25);
		
		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationX",-mWebview.getMeasuredWidth(),0);
		moverIn.setDuration(25);
		
		movebackOut.setInterpolator(mAccelerateDecelerateInterpolator);
		moverIn.setInterpolator(mAccelerateDecelerateInterpolator);
		movebackOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				moverIn.start();
				super.onAnimationEnd(animation);
			}
		});
		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mEpubReader.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mWebViewTransport.getWebView().loadUrl("javascript:scrollTo("+ manager.getCurrentpage()+ ","
								+ mWebview.getMeasuredWidth()
								+")");
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		movebackOut.start();
	}

	/**
	 * Previous-chapter transition with 400 ms legs: the view slides down off-screen, is hidden
	 * after the first leg, then slides in from above. goPreviousChapter is called when the second
	 * leg starts, and the view becomes visible again when that leg ends.
	 */
	public void webViewAnimationDown()
	{
		
		final ObjectAnimator movebackOut = ObjectAnimator.ofFloat(mWebview, "translationY",0, mWebview.getMeasuredHeight());
		movebackOut.setDuration(400);
		movebackOut.setInterpolator(mAccelerateInterpolator);
		
		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY",-mWebview.getMeasuredHeight(), 0);
		moverIn.setDuration(400);
		moverIn.setInterpolator(mAccelerateInterpolator);
		
		movebackOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				moverIn.start();
				mWebview.setVisibility(View.INVISIBLE);
				super.onAnimationEnd(animation);
			}
		});
		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				goPreviousChapter();
				ispagedown = true;

				mEpubReader.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});
				
				
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.VISIBLE);
				super.onAnimationEnd(animation);
			}
		});
		movebackOut.start();
	}
	
	/**
	 * Next-chapter transition: the view slides up off-screen in 400 ms, then is hidden, the next
	 * chapter loads, and the view slides in from below over 700 ms. It turns visible and refreshes
	 * the menu at the end. Unlike webViewAnimationDown, the chapter load runs before the second
	 * leg starts.
	 */
	public void webViewAnimationUp()
	{
		
		final ObjectAnimator movebackOut = ObjectAnimator.ofFloat(mWebview, "translationY",0, -mWebview.getMeasuredHeight());
		movebackOut.setDuration(400);
		movebackOut.setInterpolator(mAccelerateInterpolator);
		
		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY",mWebview.getMeasuredHeight(), 0);
		moverIn.setDuration(700);
		moverIn.setInterpolator(mAccelerateInterpolator);
		
		movebackOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.INVISIBLE);
				goNextChapter();
				moverIn.start();
			}
		});
		moverIn.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.VISIBLE);

				mEpubReader.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});
				
				super.onAnimationEnd(animation);
			}
		});
		movebackOut.start();
	}

	public void webViewAnimationRight()
	{
		// The forward page turn mirrors webViewAnimationLeft: out to the left, then back in from
		// the right, at 100 ms per leg.
		final ObjectAnimator movebackOut = ObjectAnimator.ofFloat(mWebview, "translationX",0, -mWebview.getMeasuredWidth());
		movebackOut.setDuration(100);
		
		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationX",mWebview.getMeasuredWidth(),0);
		moverIn.setDuration(100);
		
		movebackOut.setInterpolator(mAccelerateDecelerateInterpolator);
		moverIn.setInterpolator(mAccelerateDecelerateInterpolator);
		movebackOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				moverIn.start();
				super.onAnimationEnd(animation);
			}
		});
		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mEpubReader.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The script gets the page index nextPage has already incremented and the
						// measured width; turning from page 2 runs scrollTo(3, width).
						mWebViewTransport.getWebView().loadUrl("javascript:scrollTo("+ manager.getCurrentpage()+ ","
						+ mWebview.getMeasuredWidth()
						+")");
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
						

					}
				});
		
				super.onAnimationStart(animation);
			}
		
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		movebackOut.start();
	}
	

	/**
	 * Asks the manager for the next spine item and loads it from page 0. A null result leaves
	 * mSpineItem null and shows a toast instead.
	 */
	public void goNextChapter() {
		mWebview.isprevious = false;
		mEpubReader.mSpineItem = manager.getNextChapter();
		if((mEpubReader.mSpineItem) != null){
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			loadBookPage(mEpubReader.mSpineItem);
		}else{

			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			
		}
		
	}

	/**
	 * Flags a backward load on the WebView, then loads the manager's previous spine item from page
	 * 0; callers check that an earlier chapter exists before calling.
	 */
	public void goPreviousChapter() {

		mWebview.isprevious = true;
		mEpubReader.mSpineItem = manager.getPreviousChapter();
		mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
		loadBookPage(mEpubReader.mSpineItem);

	}

	/**
	 * Turns a horizontal page forward. While the page is below chapterPageCount - 1, the index is
	 * incremented and webViewAnimationRight draws the turn. With 5 pages, page 3 goes to 4, and at
	 * page 4 the next chapter loads if the spine has one. Unlike previousPage, the animation runs
	 * on every SDK level.
	 */
	public void nextPage() {

		int currentPage = manager.getCurrentpage();
		if (currentPage < (manager.getChapterPageCount() - 1)) {

			manager.setCurrentpage(++currentPage);
			mEpubReader.dissmissSystemUIForSwipe();
			webViewAnimationRight();

		} 
		else if (mEpubReader.mSpineItem != null) {
			if ((mEpubReader.mSpineItem.getIndex() + 1) <= (manager
					.getSpineList().size() - 1)) {
				goNextChapter();

			} else {

				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();

			}
		} else {

			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();

		}

	}
	
	/**
	 * Decimal string of milliseconds since the epoch, not a formatted date.
	 */
	private String todaysDateString() {
		return new Date().getTime() + "";
	}

	/**
	 * Opens a selection chosen elsewhere. "selectionType" must be an integer string, since
	 * parseInt throws otherwise; bookmarks also need "selectionPercentage". Highlights and notes
	 * reload their chapter targeting the span classId. Bookmarks set the activity's flag and
	 * percentage and go through loadBookPage, which hands them to the WebView. An unknown opfId
	 * leaves mSpineItem null, and nothing loads.
	 */
	@Override
	public void onNavigate(HashMap<String, String> data) {
		Logger.debug(this.getClass(), "the value is" + data.toString());
		int selectionType = Integer.parseInt(data.get("selectionType"));
		String opfId = data.get("opfId");
		String classId = data.get("classId");
		String selectionText = data.get("selectionText");
		mEpubReader.mSpineItem = manager.getSpineItemFromOpfId(opfId);
		if (mEpubReader.getActionBar().isShowing()) {
			mEpubReader.hideActionBarWithActionMode();
		}
		bookmarkImageView.setVisibility(View.INVISIBLE);
		switch (selectionType) {
		case HIGHLIGHT:
			Logger.debug(this.getClass(), "spantagId" + classId);
			if (mEpubReader.mSpineItem != null) {
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
				// onStartPageLoad is called here because onLoadWebviewWithNBHNavigation does not
				// call it itself.
				onStartPageLoad(opfId, mBookItem.getId());
				onLoadWebviewWithNBHNavigation(classId);
			}
			break;

		case NOTES:
			Logger.debug(this.getClass(), "spantagId" + classId);
			if (mEpubReader.mSpineItem != null) {
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();

				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
				onStartPageLoad(opfId, mBookItem.getId());
				onLoadWebviewWithNBHNavigation(classId);
			}
			break;

		case BOOK_MARK:
			mEpubReader.percentage = data.get("selectionPercentage");
			mEpubReader.isbookmark = true;

			Logger.debug(this.getClass(), "The OPF Id is" + opfId);
			if (mEpubReader.mSpineItem != null) {
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
				loadBookPage();
			}

		}
	}

	/**
	 * Main chapter loader. It picks a spine, fixes the URL, copies the opf id, TOC item and
	 * chapter index to the manager, and loads the decrypted chapter through
	 * loadChapterBasedOnBookType. If the chosen spine is null, nothing is loaded. A
	 * NullPointerException anywhere shows the corrupted-book alert.
	 */
	@Override
	public void onLoadWebViewForSpineNavigation() {
		bookmarkImageView.setVisibility(View.INVISIBLE);
		try {
			FlurryImpl.FlURRY_INFO("ChapterOpenEvent",
					"Reading chapter :: " + mEpubReader.mSpineItem.getIdref());
			Itemref spine;
			
			// After a configuration change, the spine saved on the manager is used once. Both
			// static fields are reset so that later loads go back to mSpineItem.
			if(EPUBManager.isConfigurationChanged) {
				spine = EPUBManager.getCurrentSpine();
				EPUBManager.setConfigurationChanged(false);
				EPUBManager.setCurrentSpine(null);
			}
			else {
				spine = mEpubReader.mSpineItem;
			}
			if(spine != null) {
			
				mEpubReader.mSpineItem = spine;
				String idref = spine.getIdref();
				Log.d("Seekbar", "Epub ReaderFragment OPFID- " + idref);
				String urlData = manager.getCompleteChapterUrl(mEpubReader.mSpineItem);
				Log.d("Seekbar", "Epub ReaderFragment HTML path - " +urlData);
				Log.d(TAG, "onLoadWebViewForSpineNavigation:: complete html path is "+urlData);
				
				// For an enhanced book, unless the seek bar moved, a pending anchor from the
				// activity is appended to the chapter URL and then cleared so it applies only
				// once.
				if(!mEpubReader.isSeekbarChanged()) {
					Log.d("Seekbar", "Epub ReaderFragment INSIDE SEEKBAR CHANGED " +mEpubReader.isSeekbarChanged());

					if(manager.isEnhancedBook()) {
						String anchor = mEpubReader.getEnhancedReaderAnchorLink();
						if(anchor != null) {
							urlData = urlData +anchor;
							mEpubReader.setEnhancedAnchorLink(null);
						}
					}
				}
				Log.d("WebView", "Html Path - " +urlData);
				
				manager.setOpfId(mEpubReader.mSpineItem.getIdref());
				Log.d("Seekbar", "Epub ReaderFragment OPFID " +mEpubReader.mSpineItem.getIdref());
				manager.setTocItem(mEpubReader.mSpineItem);
				Log.d("Seekbar", "Epub ReaderFragment TOC ITEM " +mEpubReader.mSpineItem.getId());
				manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
				Log.d("Seekbar", "Epub ReaderFragment CHAPTER INDEX " +mEpubReader.mSpineItem.getIndex());

				urlData.lastIndexOf("/");
				if (!mWebview.isSearch) {
					if (urlData.contains("#")) {
						int anchorIndex = urlData.lastIndexOf("#");
						mWebview.isanchorLink = true;
						mWebview.anchortag = urlData.substring(anchorIndex);
					} else {
						mWebview.isanchorLink = false;
					}
				}

				// Clears the previous chapter's history and cache before the bookmark helper is
				// told about the new page.
				mWebview.clearHistory();
				mWebview.clearCache(true);
				onStartPageLoad(idref, mBookItem.getId());
				
				// load book content on web view
				if (Logger.isDebugLevel()) {
					Logger.debug(EPUBReader.class, " EPUB URL :- " + urlData);
				}
				String bookType;
				
				bookType = String.valueOf(mBookItem.getBookType());
				
				Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);
				
				loadChapterBasedOnBookType(urlData);
			}
				
		} catch (NullPointerException e) {
			Log.d("CRASH","EPUBReaderFragment onLoadWebViewForSpineNavigation e = " + e);
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
		}
		Logger.debug(this.getClass(),
				"loadChapterToWebview::Invalidate Options Menu");

	}
	
	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {
		
	}

	
	/**
	 * Reloads the current spine item's chapter with spantagID appended to its URL. If the result
	 * contains '#' and no search is active, the WebView gets that fragment as its anchor;
	 * ".../ch2.xhtml" plus "#note5" gives "#note5". mEpubReader is refreshed from getActivity()
	 * before use.
	 */
	@Override
	public void onLoadWebviewWithAnchorLink(String spantagID) {
		mEpubReader = (EPUBReader) getActivity();
		try {

			FlurryImpl.FlURRY_INFO("ChapterOpenEvent",
					"Reading chapter :: " + mEpubReader.mSpineItem.getIdref());
			String idref = mEpubReader.mSpineItem.getIdref();
			String urlData = manager
					.getCompleteChapterUrl(mEpubReader.mSpineItem);
			urlData = urlData + spantagID;
			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			urlData.lastIndexOf("/");
			if (!mWebview.isSearch) {
				if (urlData.contains("#")) {
					int anchorIndex = urlData.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = urlData.substring(anchorIndex);
				} else {
					mWebview.isanchorLink = false;
				}
			}

			mWebview.clearHistory();
			mWebview.clearCache(true);

			onStartPageLoad(idref, mBookItem.getId());
			// load book content on web view
			if (Logger.isDebugLevel()) {
				Logger.debug(EPUBReader.class, " EPUB URL :- " + urlData);
			}
			String bookType;
			
			bookType = String.valueOf(mBookItem.getBookType());
			
			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);

				loadChapterBasedOnBookType(urlData);
		} catch (NullPointerException e) {
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
		}

	}

	/**
	 * Reloads the current chapter with an unchanged URL and gives spantagID to the WebView as the
	 * highlight target. Only the TOC item is updated on the manager; onNavigate sets the opf id
	 * and chapter index and calls onStartPageLoad first. Decryption uses the same two schemes,
	 * with urlData as the base URL, and the menu is invalidated afterwards.
	 */
	@Override
	public void onLoadWebviewWithNBHNavigation(String spantagID) {
		try {
			String urlData = manager
					.getCompleteChapterUrl(mEpubReader.mSpineItem);
			mWebview.isHighlightLink = true;
			mWebview.highlighttag = spantagID;
			manager.setTocItem(mEpubReader.mSpineItem);
			Logger.debug(this.getClass(), "Is highlight tag is true "
					+ mWebview.highlighttag);
	
			mWebview.clearHistory();
			mWebview.clearCache(true);
				
			if(mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(0))) { //iOffLine
				
				String decrptedData = DecryptionTool.decryptEpubBookPage(
						urlData, mEpubReader.key_string, mEpubReader.iv_string,
						mEpubReader);
	
				mWebview.loadDataWithBaseURL(urlData, decrptedData,
						"application/xhtml+xml", "utf-8", "");
	
			} else { //BSA
				GoogleVersionPreferences version = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
				String encryptedRandomKey = version.getUniqueBookIdentifier(ReaderActivity.bookId);
				String randomKey = mSecurity.decryptUserId(encryptedRandomKey);
				
				String decrptedData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
						urlData, mEpubReader, randomKey);
				
				mWebview.loadDataWithBaseURL(urlData, decrptedData,
						"application/xhtml+xml", "utf-8", "");
			}
		} catch (NullPointerException e) {
			Log.d("CRASH","EPUBReaderFragment onLoadWebviewWithNBHNavigation NullPointerException");
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
		}
		Logger.debug(this.getClass(),
				"loadChapterToWebview::Invalidate Options Menu");
		ActivityCompat.invalidateOptionsMenu(mEpubReader);

	}

	/**
	 * Applies the stored per-book font size as the WebView default only when it is positive: 18
	 * sets 18, while 0 or a negative value keeps the current setting. It needs webSettings, which
	 * init assigns.
	 */
	@Override
	public void onLoadWebViewSetting() {
		int fontSizeSetting = mSharedPreferences
				.getEpubFontSizeSetting(mBookItem.getId());
		if (fontSizeSetting != 0) {
			if (fontSizeSetting > 0) {
				webSettings.setDefaultFontSize(fontSizeSetting);
			}      
		}
	}
	
	/**
	 * Sets the bookmark menu icon and the on-page marker from the current position. The bookmark
	 * item is at menu index 2 for enhanced books and 1 otherwise.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.e("OnPrepareoption", "onpareoption manager "+ manager);
		MenuItem bookmark_menuItem = null;
		if(manager.isEnhancedBook()) { 
			bookmark_menuItem = menu.getItem(2);
		}
		else {
			bookmark_menuItem = menu.getItem(1);
		}
		
		String selText = getBookMarkPercent();
		
		if(selText == null) {
			return;
		}
		
		// The text after the first "@" gets the prefix "Page "; "5@42" gives "Page 42", the key
		// passed to isPageBookmarked.
		int sepIndex = selText.indexOf("@");
		selText.substring(0, sepIndex);
		String percent = selText.substring(sepIndex + 1);
		percent = percent == null ? "Page " + 0 : "Page " + percent;
		
		if (mEpubBookmarkUtil
				.isPageBookmarked(percent)) {
			bookmarkImageView.setVisibility(View.VISIBLE);
			bookmark_menuItem.setIcon(R.drawable.reader_bookmark_selected);
		} else {
			// When the page is not bookmarked, the icon follows the stored theme; sepia has its
			// own icon, and an unknown theme keeps the current one.
			int theme = myReaderPreferences
					.getInt("reader_theme", 0);
			switch(theme) {
				case ReaderConstants.READER_THEME_WHITE:
					bookmark_menuItem.setIcon(R.drawable.reader_bookmark);
					break;
				case ReaderConstants.READER_THEME_SEPIA:
					bookmark_menuItem.setIcon(R.drawable.sepia_reader_bookmark);
					break;
				case ReaderConstants.READER_THEME_BLACK:
					bookmark_menuItem.setIcon(R.drawable.reader_bookmark);
					break;
				default:
					
					break;
				}
			bookmarkImageView.setVisibility(View.INVISIBLE);
		}	
		
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the menu for the stored theme, choosing the enhanced variant for enhanced books.
	 * White and black share the default menus, sepia has its own, and any other theme inflates
	 * nothing. Nothing happens here before the preferences are loaded.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (myReaderPreferences != null) {
			int theme = myReaderPreferences
					.getInt("reader_theme", 0);
			switch (theme) {
			case ReaderConstants.READER_THEME_WHITE:
				if (manager.isEnhancedBook()) { 
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_default, menu);
				} else {
					inflater.inflate(R.menu.epubreader_mainmenu_default, menu);
				}
				break;
			case ReaderConstants.READER_THEME_SEPIA:
				if (manager.isEnhancedBook()) { 
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_sepia, menu);
				} else {
					inflater.inflate(R.menu.epubreader_mainmenu_sepia, menu);
				}
				break;
			case ReaderConstants.READER_THEME_BLACK:
				if (manager.isEnhancedBook()) { 
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_default, menu);
				} else {
					inflater.inflate(R.menu.epubreader_mainmenu_default, menu);
				}
			break;
			default:
			}
			/*Show options menu item for image shelf*/
			Log.d("IMAGESHELF", "BookshelfAdapter client.getChapterListForImageShelf(mBookItem.getId()).size() = "+client.getChapterListForImageShelf(mBookItem.getId()).size());
			// The image shelf item is shown only when the client reports at least one chapter.
			// Errors here, such as findItem returning null when nothing was inflated, are printed
			// and ignored.
			try{
				if(client.getChapterListForImageShelf(mBookItem.getId())
						.size() > 0){
					menu.findItem(R.id.reader_mainmenu_imageshelf).setVisible(true);
				}
			}catch(Exception Ex){
				Ex.printStackTrace();
			}
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

}
