package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.advance.ContentViewerFragment;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedQuizTab;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.advance.OnPrepareBookContentListener;
import com.zendanor.client.android.bookstore.reader.activity.advance.PrepareEnhancedContentTask;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reflowable EPUB reader. Hosts EPUBReaderFragment (the chapter WebView), the page dialog and
 * the background page count, and handles the reader menu: bookmark, notebook, search, go to page,
 * reading mode and the settings window.
 */
public class EPUBReader extends ReaderBase implements View.OnTouchListener, EpubSelectionListener,
		WebViewLoadListener, BookmarkLoadListener, OnPrepareBookContentListener {

	/** Managed dialog id of the page dialog (showDialog / dismissDialog / removeDialog). */
	static final int PAGE_DIALOG = 3;

	public EPUBReaderFragment mWebViewFragment;
	public PageDialog mPageDialog;
	public PageCountHandler mPageCountHandler;
	public Dialog gotoDialog;
	public HighlightUIHelper mHighlightUIHelper;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;

	EpubSettingsWindow mSettingsWindow;
	private GoogleVersionPreferences mSharedPreferences;
	private boolean switchedFromEnhanced = false;
	private boolean seekbarChanged = false;
	private String enhancedAnchorLink;
	private boolean offerLastRead;
	private boolean quizOpenFromReaderMode = false;
	private boolean quizScreenShowing = false;
	private String quizPath;
	private MediaPoint selectedMediaPoint;

	/* Enhanced books: the media dashboard, its chapter drawer and the media viewer. */
	static final String CONTENT_VIEWER = "content_viewer";
	public AdvNavPoint selectedNavPoint;
	private AdvNavMap bookContent;
	private ArrayList<MediaPoint> bookMediaList;
	private EnhancedReaderFragment mEnhancedReaderFragment;
	private boolean groupClicked;
	private boolean searchGroupClicked;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.epubreader_main);
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		offerLastRead = !getIntent().hasExtra(ReaderConstants.LAST_PERCENT);
		// The page count handler must exist before the fragment's init builds the page dialog.
		mPageCountHandler = new PageCountHandler(this);
		mHighlightUIHelper = new HighlightUIHelper(this);
		mHighlightAndNotesHelper = new HighlightAndNotesUIHelper(this);
		// The fragment is a static singleton; a new reader starts with a new one.
		EPUBReaderFragment.mFragment = null;
		mWebViewFragment = EPUBReaderFragment.createInstance(getChapterIndex());
		NotebookActivity.setEpubSelectionListener(mWebViewFragment);
		replaceWebviewFragment();
	}

	public void replaceWebviewFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.webview_container, mWebViewFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		resetautoPageToNull();
		manager.setReaderInstance(this);
		super.onPostCreate(savedInstanceState);
		// A book opened with no local position but a synced last-read page offers to go there.
		if (offerLastRead && manager.getShelfItem() != null
				&& manager.getLastSyncPage(manager.getShelfItem().getId()) != null) {
			LastReadPageNavigateDialog.newInstance(this, 0).show(getFragmentManager(), "last_read");
		}
	}

	/** Re-lays out the open chapter after a reading-mode or layout change. */
	public void init() {
		if (mWebViewFragment != null && mWebViewFragment.mWebview != null) {
			mWebViewFragment.init();
			ActivityCompat.invalidateOptionsMenu(this);
		}
	}

	/** Keeps the current position so that the next load returns to it. */
	public void setLastConfiguration() {
		String progress = lastProgressPercent();
		if (progress != null) {
			percentage = progress;
			isbookmark = true;
		}
	}

	/**
	 * Keeps the paragraph on screen (its page-mapper class, e.g. "IPCPGMAPPER12"): the next load
	 * scrolls to it (scrollToParagraph).
	 */
	public void setLastParagraphConfig(String paragraphId) {
		if (paragraphId == null || paragraphId.length() == 0) {
			setLastConfiguration();
			return;
		}
		percentage = paragraphId;
		isbookmark = true;
	}

	/** The page script reports the paragraph on screen before the orientation changes. */
	public void getTagNameOnOrientation(String className) {
		if (mWebViewFragment != null && mWebViewFragment.mWebview != null) {
			mWebViewFragment.mWebview.pWebviewClassName = className;
		}
	}

	void resetautoPageToNull() {
		if (mSharedPreferences != null) {
			mSharedPreferences.setReaderAutoPageOpen(null);
			mSharedPreferences.setReaderAutoPageChapter(null);
			mSharedPreferences.setReaderAutoPagePercent(null);
		}
	}

	void setGestureDetector() {
		// Modes 2 and 3 turn pages by swipes; mode 1 scrolls and changes chapters.
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE) {
			detector = new GestureDetector(this, new HorizontalNavigation(this));
		} else {
			detector = new GestureDetector(this, this);
			detector.setOnDoubleTapListener(this);
		}
	}

	void setReaderNavigation() {
		int orientation = getResources().getConfiguration().orientation;
		// Navigation 3 picks the paged mode by orientation.
		if (manager.getReaderNavigation() == 3) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				manager.setReaderMode(ReaderConstants.READER_MODE_HORIZONTAL);
			} else {
				manager.setReaderMode(ReaderConstants.READER_MODE_TWOPAGE);
			}
		}
	}

	void setSystemUIChangeListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && getActionBar() != null) {
							getActionBar().show();
						}
					}
				});
	}

	public void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		if (getActionBar() != null) {
			getActionBar().show();
		}
	}

	public void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	public void hideActionBarWithActionMode() {
		if (getActionBar() != null && getActionBar().isShowing()) {
			hideSystemUI();
		}
	}

	public void showOrHideActionBarWithActionMode() {
		if (getActionBar() != null && getActionBar().isShowing()) {
			hideSystemUI();
		} else {
			showSystemUI();
		}
		ActivityCompat.invalidateOptionsMenu(this);
	}

	/** A swipe that turns or scrolls the page closes the bars. */
	public void dissmissSystemUIForSwipe() {
		hideActionBarWithActionMode();
	}

	/*
	 * Called when the page fragment's view goes and when a quiz opened from the page closes. Nothing
	 * shows: the dashboard, quiz and media viewer fill webview_container with their own background.
	 */
	public void showBackgroundEnhanceScreen() {
	}

	public void hideBackgroundEnhanceScreen() {
	}

	public void startActivityWithAnimation(Intent intent) {
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public boolean isSwitchedFromEnhanced() {
		return switchedFromEnhanced;
	}

	public void setSwitchedFromEnhanced(boolean switchedFromEnhanced) {
		this.switchedFromEnhanced = switchedFromEnhanced;
	}

	public boolean isSeekbarChanged() {
		return seekbarChanged;
	}

	public void setSeekbarChanged(boolean seekbarChanged) {
		this.seekbarChanged = seekbarChanged;
	}

	public String getEnhancedReaderAnchorLink() {
		return enhancedAnchorLink;
	}

	public void setEnhancedAnchorLink(String anchorLink) {
		this.enhancedAnchorLink = anchorLink;
	}

	/* Quiz page: a quiz a chapter links to opens over the page (EnhancedQuizTab). */

	public void replaceQuizFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_container, EnhancedQuizTab.createInstance(quizPath))
				.addToBackStack("quiz").commit();
	}

	public void removeQuizFromStack() {
		getSupportFragmentManager().popBackStack("quiz", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/** Shows the reader's bars again when a quiz closes. */
	public void Showorhide() {
		showSystemUI();
	}

	public boolean isQuizOpenFromReaderMode() {
		return quizOpenFromReaderMode;
	}

	public void setQuizOpenFromReaderMode(boolean quizOpenFromReaderMode) {
		this.quizOpenFromReaderMode = quizOpenFromReaderMode;
	}

	public String getQuizpath() {
		return quizPath;
	}

	public void setQuizpath(String quizPath) {
		this.quizPath = quizPath;
	}

	public void setQuizScreenShowing(boolean quizScreenShowing) {
		this.quizScreenShowing = quizScreenShowing;
	}

	public MediaPoint getSelectedMediaPoint() {
		return selectedMediaPoint;
	}

	public void setSelectedMediaPoint(MediaPoint selectedMediaPoint) {
		this.selectedMediaPoint = selectedMediaPoint;
	}

	/** The enhanced book's contents, loaded (PrepareEnhancedContentTask): the dashboard replaces the page. */
	@Override
	public void onPrepareBookContent(AdvNavMap bookAdvNavMap) {
		bookContent = bookAdvNavMap;
		mEnhancedReaderFragment = EnhancedReaderFragment.createInstance(0);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_container, mEnhancedReaderFragment).commit();
	}

	public AdvNavMap getBookContent() {
		return bookContent;
	}

	public ArrayList<MediaPoint> getBookMediaList() {
		return bookMediaList;
	}

	public void setBookMediaList(ArrayList<MediaPoint> bookMediaList) {
		this.bookMediaList = bookMediaList;
	}

	/** A chapter or section picked in the drawer: the dashboard shows its media. */
	public void refreshMediaContent(AdvNavPoint navPoint, String title) {
		selectedNavPoint = navPoint;
		mEnhancedReaderFragment.setSelectedChapterTitle(navPoint);
		mEnhancedReaderFragment.refreshMediaList(navPoint, title);
	}

	public boolean isGroupClicked() {
		return groupClicked;
	}

	public void setGroupClicked(boolean groupClicked) {
		this.groupClicked = groupClicked;
	}

	public boolean isSearchGroupClicked() {
		return searchGroupClicked;
	}

	public void setSearchGroupClicked(boolean searchGroupClicked) {
		this.searchGroupClicked = searchGroupClicked;
	}

	/** The media viewer over the dashboard, opened at getSelectedMediaPoint(). */
	public void replaceContentViewerFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_container, new ContentViewerFragment())
				.addToBackStack(CONTENT_VIEWER).commit();
	}

	public void removeContentViewerFragment() {
		getSupportFragmentManager().popBackStack(CONTENT_VIEWER,
				androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/* Menu */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.reader_mainmenu_bookmark) {
			toggleBookmark();
		} else if (id == R.id.reader_mainmenu_notebook) {
			openNotebook();
		} else if (id == R.id.reader_mainmenu_search) {
			new SearchDialog(this).show();
		} else if (id == R.id.reader_mainmenu_goto) {
			showDialog(PAGE_DIALOG);
		} else if (id == R.id.reader_mainmenu_mode) {
			new ReadingModeDialog(this).show();
		} else if (id == R.id.reader_mainmenu_settings) {
			showSettingsWindow();
		} else if (id == android.R.id.home && mEnhancedReaderFragment != null && mEnhancedReaderFragment.isResumed()) {
			// On the dashboard the home button is its chapter drawer's (EnhancedReaderFragment).
			return false;
		} else if (id == R.id.reader_mainmenu_enhanced) {
			new PrepareEnhancedContentTask(this).execute();
		} else if (id == R.id.reader_mainmenu_imageshelf) {
			Intent shelf = new Intent(this, com.zendanor.client.imageshelf.MainActivity.class);
			shelf.putExtra("bookId", mBookItem.getId());
			shelf.putExtra("image_default_path", manager.getCacheDirectory());
			startActivity(shelf);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void openNotebook() {
		NotebookActivity.setEpubSelectionListener(mWebViewFragment);
		Intent intent = new Intent(this, NotebookActivity.class);
		intent.putExtra("bookid", mBookItem.getId());
		intent.putExtra("chapter_index", getChapterIndex());
		startActivity(intent);
	}

	void showSettingsWindow() {
		if (mSettingsWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.fonts, null);
			mSettingsWindow = new EpubSettingsWindow(view.getContext(), this, view);
		}
		mSettingsWindow.setFocusable(true);
		mSettingsWindow.setOutsideTouchable(true);
		mSettingsWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/** Adds a bookmark for the page on screen, or removes the one it has. */
	void toggleBookmark() {
		String bookmarkPercent = getBookMarkPercent();
		if (bookmarkPercent == null || mSpineItem == null) {
			return;
		}
		int sep = bookmarkPercent.indexOf("@");
		String range = bookmarkPercent.substring(0, sep);
		String pageTag = "Page " + bookmarkPercent.substring(sep + 1);
		if (mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(pageTag)) {
			mWebViewFragment.removeBookmark(pageTag, null);
		} else {
			EpubSelectionItem item = new EpubSelectionItem();
			item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			item.setBookId(mBookItem.getId());
			item.setOpfId(mSpineItem.getIdref());
			item.setSelectionRange(range);
			item.setSelectionDisplayText(pageTag);
			TOCItem toc = manager.getTocItem();
			if (toc != null) {
				item.setSelectionDisplayTitle(toc.getTitle());
			}
			item.setSelectionCreationDate("" + System.currentTimeMillis());
			item.setServerId(0);
			item.setStatus(1);
			item.setSelectionId(manager.addEpubSelection(item));
			mWebViewFragment.addNewBookmark(pageTag, item);
		}
		ActivityCompat.invalidateOptionsMenu(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PAGE_DIALOG) {
			gotoDialog = mPageDialog;
			return mPageDialog;
		}
		return super.onCreateDialog(id);
	}

	/* Text selection: the WebView's selection mode becomes the highlight/note action mode. */

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		if (mWebViewFragment == null || mWebViewFragment.mWebview == null || callback instanceof WebViewActionMode) {
			return super.onWindowStartingActionMode(callback, type);
		}
		mWebViewFragment.myactioncallback = new WebViewActionMode(this);
		mWebViewFragment.mMode = super.onWindowStartingActionMode(mWebViewFragment.myactioncallback,
				ActionMode.TYPE_PRIMARY);
		return mWebViewFragment.mMode;
	}

	public void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/* Gestures */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTouchView = v;
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onSwipeLeft(View rdrv) {
		return false;
	}

	@Override
	public boolean onSwipeRight(View rdrv) {
		return false;
	}

	@Override
	public boolean onSwipeUp(View rdrv) {
		return mWebViewFragment.onSwipeUp(rdrv);
	}

	@Override
	public boolean onSwipeDown(View rdrv) {
		return mWebViewFragment.onSwipeDown(rdrv);
	}

	@Override
	public boolean onScrolling(int dx, int dy) {
		return false;
	}

	@Override
	public void ondoubletap() {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		showOrHideActionBarWithActionMode();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongclick(MotionEvent e) {
	}

	@Override
	public void handleOnClick(View v) {
	}

	/* Page count, progress */

	@Override
	public void startBookPageCount() {
		mPageCountHandler.startBookPageCount();
	}

	@Override
	public String lastProgressPercent() {
		return mWebViewFragment == null ? null : mWebViewFragment.lastProgressPercent();
	}

	@Override
	public String getBookMarkPercent() {
		return mWebViewFragment == null ? null : mWebViewFragment.getBookMarkPercent();
	}

	/* Listeners: forwarded to the fragment */

	@Override
	public void onLoadPageFinished(String opfId, String bookId, float total, float single) {
		mWebViewFragment.onLoadPageFinished(opfId, bookId, total, single);
	}

	@Override
	public void onStartPageLoad(String opfId, String bookId) {
		mWebViewFragment.onStartPageLoad(opfId, bookId);
	}

	@Override
	public void addNewBookmark(String pageTag, EpubSelectionItem item) {
		mWebViewFragment.addNewBookmark(pageTag, item);
	}

	@Override
	public void removeBookmark(EpubSelectionItem item) {
		mWebViewFragment.removeBookmark(item);
	}

	@Override
	public void removeBookmark(String pageTag, EpubSelectionItem item) {
		mWebViewFragment.removeBookmark(pageTag, item);
	}

	@Override
	public void onDelete(EpubSelectionItem item, int selectionType, String opfId) {
		mWebViewFragment.onDelete(item, selectionType, opfId);
	}

	@Override
	public void onNavigate(HashMap<String, String> hrefMap) {
		mWebViewFragment.onNavigate(hrefMap);
	}

	@Override
	public void onNavigateTOC(TOCItem navItem) {
		mWebViewFragment.onNavigateTOC(navItem);
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String resourceId) {
		mWebViewFragment.onLoadWebviewWithNBHNavigation(resourceId);
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String link) {
		mWebViewFragment.onLoadWebviewWithAnchorLink(link);
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		mWebViewFragment.onLoadWebViewForSpineNavigation();
	}

	@Override
	public void onLoadWebViewSetting() {
		mWebViewFragment.onLoadWebViewSetting();
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem item) {
		mWebViewFragment.onLoadWebviewForTOCItem(item);
	}

	@Override
	public void onStop() {
		// The fragment has saved the last read page; the book's selections go up to the store and
		// the store's come down.
		super.onStop();
		client.syncOfflineServices(mBookItem);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPageCountHandler != null) {
			mPageCountHandler.stopBookPageCount();
		}
		if (EPUBReaderFragment.mFragment == mWebViewFragment) {
			EPUBReaderFragment.mFragment = null;
		}
		resetautoPageToNull();
	}
}
