/*
 * Provides the shared base for the book reader screens: it sets up the action bar and locale,
 * reads the launching Intent into the shared EPUBManager, sets the title, and then hands screen
 * building to createView in a subclass. Touch gestures are classified here and forwarded to
 * abstract swipe, scroll, tap and click hooks that each subclass implements. The chapter position
 * lives in the EPUBManager singleton, not in this activity, so setChapterIndex and getChapterIndex
 * only work after onCreate has assigned manager. Font size and style are static, so every reader
 * instance in the process sees the same values.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.util.Locale;

public abstract class ReaderBase extends FragmentActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/* Gesture listener constants */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Minimum fling speed in px/s on the swipe axis; onFling also needs more than
	 * SWIPE_MIN_DISTANCE (120 px) of travel on that axis before it reports a directional swipe.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;
	/**
	 * These are the subclass hooks: createView runs at the end of onCreate once the Intent is
	 * parsed, each onSwipe method receives onTouchView and its return value is passed back from
	 * onFling, and handleOnClick receives header menu clicks.
	 */
	public abstract void createView(Bundle savedInstanceState);
	public abstract boolean onSwipeLeft(View rdrv);
	public abstract boolean onSwipeRight(View rdrv);
	public abstract boolean onSwipeUp(View rdrv);
	public abstract boolean onSwipeDown(View rdrv);
	public abstract boolean onScrolling(int dx, int dy);
	public abstract void ondoubletap();
	public abstract void handleOnClick(View v);
	public abstract void startBookPageCount();
	public abstract void onLongclick(MotionEvent e);
	public abstract String lastProgressPercent();
	public abstract String getBookMarkPercent();

	protected ServiceClient client;
	protected GestureDetector detector;
	protected View onTouchView;
	protected TOCItem tocItem;
	protected ClipData.Item chapterItem;
	protected ShelfItem mBookItem;

	private Intent intent;
	protected int chapterIndex = 0;
	private int brightness;
	private String bookId;

	public EPUBManager manager;
	public Itemref mSpineItem;
	/**
	 * Holds the absolute vertical fling velocity from the last onFling, capped at 3000; for
	 * example, a fling at -4500 px/s stores 3000.
	 */
	public int yv=0;
	/**
	 * Holds the reading position from the Intent's LAST_PERCENT extra, or the server-synced
	 * selection range when one exists.
	 */
	public String percentage="";
	public String lastprogress="";
	/**
	 * Set true whenever the Intent carries LAST_PERCENT. getLocalChapterIndex clears it, but that
	 * runs earlier in extractIntent, so the LAST_PERCENT step has the final say.
	 */
	public boolean isbookmark=false;
	
	/**
	 * Static, so a change made by one reader is visible to every later reader in the same process
	 * until it is set again.
	 */
	public static int fontsize=24;
	public static String fontstyle="Lato";
	public static String theme ="White";

	/**
	 * Parallel to suppotedLanguages: languageCheck loops over this array's length but reads the
	 * other array, so both must keep the same number of entries.
	 */
	protected static String[] Languages = { "English", "German", "Italian", "Japanese", "Korean","Polish", "Portugese", "Spanish" };
	protected static String[] suppotedLanguages = { "en", "de", "it", "ja", "ko","pl", "pt", "es" };
	GoogleVersionPreferences mGooglePreferences;
	public String iv_string;
	public String key_string;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before any content is set, which is why it comes before
		// super.onCreate and createView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (this.getActionBar() != null && Build.VERSION.SDK_INT >= 11) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(false);
			this.getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.reader_header));
		}
		// Applies the stored or device locale to the base context's resources before the activity
		// is created, so strings loaded afterwards use that language.
		languageCheck();
		super.onCreate(savedInstanceState);
		
		client = BookstoreClient.getInstance(this);
		manager = EPUBManager.getInstance();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		// Resets the manager's chapter index to this field's starting value of 0 before the Intent
		// is read; extractIntent may then replace it.
		setChapterIndex(chapterIndex);
		manager.setReaderMode(ReaderConstants.READER_MODE_VERTICAL);
		
		// Must run before the title is set, because mBookItem is only filled in here, from the
		// catalog extra.
		extractIntent(getIntent());
		String book_name = mBookItem.getName();
		// Replaces the right single quote entity, so "Don&#8217;t" becomes "Don't".
		if(book_name.contains("&#8217;")){
			book_name=book_name.replaceAll("&#8217;", "'");
			this.setTitle(book_name);
		} else {
			this.setTitle(book_name);
		}
		// Runs last so the subclass builds its views with the manager, reader mode, chapter and
		// title already in place.
		createView(savedInstanceState);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, including the home-as-up arrow enabled in onCreate, acts as Back.
		this.onBackPressed();
		return true;
	}


	
	/**
	 * Shows a dialog that cannot be cancelled, with message as its title and bookID as its body.
	 * For IDs starting with "not@ipc" on a non-enhanced book, the book's row is deleted at once,
	 * before the user answers.
	 */
	protected void showAlert(String message,String bookID) {
		if (mBookItem.getId().startsWith("not@ipc")&& !EPUBManager.getInstance().isEnhancedBook()) {
		client.deleteBookFromBooksTable(mBookItem.getId());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setMessage(bookID)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String uid ;
								// IDs without an underscore use the regular user ID and IDs with
								// one use the cp user ID; for example "123" uses getuId() and
								// "cp_123" uses getcpUid().
								if(!mBookItem.getId().contains("_")){
									uid = mGooglePreferences.getuId();
								}else{
									uid = mGooglePreferences.getcpUid();
								}
								// The book folder is DEFAULT_PATH/uid/bookId. It is deleted only
								// for non-enhanced books, and the activity finishes either way.
								String bookDirName = DownloadBookQueue.DEFAULT_PATH
										+ File.separatorChar + uid + File.separatorChar
										+ mBookItem.getId();
								if(!EPUBManager.getInstance().isEnhancedBook()){
								File bookDirFile = new File(bookDirName);
								if (	manager.deleteDir(bookDirFile)) {
									Log.i("ReaderBase", "File deleted::"
											+ bookDirName);
								}
								
								}
								dialog.dismiss();
								finish();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

	public static int getFontsize() {
		return fontsize;
	}

	public static void setFontsize(int fontsizein) {
		ReaderBase.fontsize = fontsizein;
	}

	public static String getFontstyle() {
		return fontstyle;
	}

	public static void setFontstyle(String fontstylein) {
		ReaderBase.fontstyle = fontstylein;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	/**
	 * Delegates to the shared EPUBManager, so the index outlives this activity and is seen by any
	 * other code using the manager.
	 */
	public void setChapterIndex(int mChapterIndex) {
		manager.setChapterindex(mChapterIndex);
	}

	public int getChapterIndex() {
		return manager.getChapterindex();
	}
	

	/* Single Gesture Listener Methods */
	
	public void onHeaderMenu(View v){
		v.getId();
		
		handleOnClick(v);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		yv	= (int) Math.abs(velocityY);
		if(yv>3000){
			yv=3000;
		}
		// Horizontal swipes are checked before vertical ones, so a diagonal fling that passes both
		// thresholds counts as left or right. For example, start x=500 and end x=300 with
		// velocityX -400 gives a 200 px move and calls onSwipeLeft.
		try {
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Logger.isInfoLevel();
				return onSwipeLeft(onTouchView);
			}
			// left to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Logger.isInfoLevel();
				return onSwipeRight(onTouchView);
			}
			// bottom to top swipe
			else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Logger.isInfoLevel();
				return onSwipeUp(onTouchView);
			}
			// top to bottom swipe
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Logger.isInfoLevel();
				return onSwipeDown(onTouchView);
			}
			else {
			
				// No threshold was met, so any upward or downward displacement, however small or
				// slow, still counts as a vertical swipe. A fling with no vertical movement falls
				// through and returns true.
				int fling_height =(int) (e1.getY() - e2.getY());
				int fling_down =(int)  (e2.getY() - e1.getY());
				
				if(fling_height>0)
				{
					
					Logger.isInfoLevel();
					return onSwipeUp(onTouchView);
				}
				else if(fling_down>0)
				{
					Logger.isInfoLevel();
					return onSwipeDown(onTouchView);
				}
			}
		} catch (Exception e) {
		}
		// Reached when no branch applied or a hook threw; the exception is dropped and the fling
		// is still reported as handled.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// More than 10 px of vertical travel from the gesture start, in either direction,
		// refreshes the options menu and returns false; smaller moves return true and leave the
		// menu alone.
		int fling_height =(int) (e1.getY() - e2.getY());
		int fling_down =(int)  (e2.getY() - e1.getY());
		if(fling_height>10){
			Logger.isInfoLevel();
			ActivityCompat.invalidateOptionsMenu(this);
			return false;
		}
		else if(fling_down>10)
		{
			Logger.isInfoLevel();
			ActivityCompat.invalidateOptionsMenu(this);
			return false;
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ondoubletap();
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies the launching Intent's extras into fields and into the shared manager. The
	 * last-synced page is looked up for the manager's current shelf item before mBookItem is
	 * replaced from this Intent, so it refers to whatever book the manager already holds.
	 */
	protected void extractIntent(Intent i)
	{	this.manager =  EPUBManager.getInstance();
		EpubSelectionItem lastReadPage = null;
		
		if(manager!=null && manager.getShelfItem()!=null){			Logger.debug(ReaderBase.class, "extractIntent() -last read page is not null");
		lastReadPage = manager.getLastSyncPage(manager.getShelfItem().getId());
		}
		else{
		
			Logger.debug(ReaderBase.class, "extractIntent() -last read page is null");
		}
		
		if(Logger.isDebugLevel()) {
			String action = i.getAction();
			Logger.debug(ReaderBase.class, "extractIntent() -" + action);
		}
		if(i.hasExtra("com.zendanor.aha.android.bookstore.reader.catalog"))
		{
			mBookItem = (ShelfItem) i.getSerializableExtra("com.zendanor.aha.android.bookstore.reader.catalog");
			// IDs starting with "drop" call setIsDropbox(true) on the manager; every other catalog
			// item clears that flag.
			if(mBookItem.getId().startsWith("drop")) {
				manager.setIsDropbox(true);
			} else {
				manager.setIsDropbox(false);
			}
			
		}
		else if(i.hasExtra("app.bookid")) {
			bookId = i.getStringExtra("app.bookid");
		}
		else
		{
			if(Logger.isDebugLevel()) {
				Logger.debug(getClass(), " BookId/Book not found ");
			}
		}
		
		// The chapter is resolved only when the Intent carries a chapter index; a synced page is
		// preferred and the Intent's value is the fallback.
		if(i.hasExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX))
		{
			
			 chapterIndex = getLastReadSyncPage(lastReadPage);
		    Logger.debug(getClass(),"extractIntent()last read chapter index is "+chapterIndex);
		}
		
		if(i.hasExtra(ReaderConstants.READER_MODE)){
			// If the extra has the wrong type, the default READER_MODE_VERTICAL is used; the same
			// value sets both the reader mode and the navigation.
			int read_mode = i.getIntExtra(ReaderConstants.READER_MODE, ReaderConstants.READER_MODE_VERTICAL);
			this.manager.setReaderMode(read_mode);
			this.manager.setReaderNavigation(read_mode);
		}
		
		if(i.hasExtra(ReaderConstants.LAST_PERCENT)){
			// A synced selection range overrides the percentage passed in the Intent.
			if (lastReadPage == null) {
				percentage= i.getStringExtra(ReaderConstants.LAST_PERCENT);
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is "+percentage);
			} else {
				percentage = lastReadPage.getSelectionRange();
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is "+percentage);
			}
			isbookmark=true;
		}
		
		// Each string is forwarded to the manager only when present; when it is absent, whatever
		// the manager held before is kept.
		if(i.hasExtra("iv_string")){
			iv_string = i.getStringExtra("iv_string");
			manager.setIvString(iv_string);
		}
		if(i.hasExtra("key_string")){
			key_string = i.getStringExtra("key_string");
			manager.setKeyString(key_string);
		}
		if(Logger.isDebugLevel())
		{
			Logger.debug(getClass(),"Opening Book Name " + (mBookItem!=null?mBookItem.getName():null));
		}
		
	}

	
	
	/**
	 * Chooses the server-synced chapter when a synced page exists, otherwise the Intent's chapter
	 * index.
	 */
	private int getLastReadSyncPage(EpubSelectionItem lastPageInfo) {
		if(lastPageInfo != null) {
			return syncServerReadChapter(lastPageInfo);
		} else {
			return getLocalChapterIndex();
		}
		
	}

	/**
	 * Reads the chapter index from the Intent (0 if absent) and looks up that spine entry. The
	 * manager's index is set to the spine item's own index, while the value returned is the raw
	 * Intent index. A NullPointerException during the lookup is ignored, leaving the manager's
	 * state unchanged.
	 */
	private int getLocalChapterIndex() {
		Intent i = getIntent();
		chapterIndex = i.getIntExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, 0);
		isbookmark = false;
		try {
		mSpineItem = EPUBManager.getInstance().getSpineList().get(chapterIndex);
		setChapterIndex((mSpineItem!=null) ?mSpineItem.getIndex().intValue():0);
		EPUBManager.getInstance().setTocItem(mSpineItem);
	} catch (NullPointerException e) {
		
	}
		return chapterIndex;
	}

	/**
	 * Uses the synced page's OPF id to find the spine item. A missing id, a missing table of
	 * contents or no matching spine item each fall back to getLocalChapterIndex.
	 */
	private int syncServerReadChapter(EpubSelectionItem lastPageInfo) {
		if(manager != null && lastPageInfo.getOpfId() != null && (manager.getEPub().getTableOfContents() !=null)) {
			mSpineItem = manager.getSpineItemFromOpfId(lastPageInfo.getOpfId());
			if(mSpineItem != null) {
				chapterIndex = mSpineItem.getIndex();
				setChapterIndex(chapterIndex);
			} else {
				return getLocalChapterIndex();
			}
		} else {
			return getLocalChapterIndex();
		}
		return chapterIndex;
	}
	/**
	 * Picks the UI locale. If no "locale" is stored (the default text "null") or
	 * deviceLangSupportEnabled is on, the device language is stored when it contains a supported
	 * code, and "en" is stored only when nothing was stored before; otherwise the stored locale is
	 * applied unchanged. For example, a device in "fr" with nothing stored stores and applies
	 * "en", while a device in "de" stores "de".
	 */
	protected void languageCheck() {
		SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
		String userSeletedLanguage = prefs.getString("locale", "null");
		Locale locale =getResources().getConfiguration().locale;
		String l = Locale.getDefault().getLanguage().toString();
		
		if (userSeletedLanguage.contains("null")||prefs.getBoolean("deviceLangSupportEnabled", true)) {
			boolean isDeviceLanguageSupported = false;
			
			for (int Langiterator = 0; Langiterator < Languages.length; Langiterator++) {

				// Matching is by substring, so the flag is set if the device code contains any
				// supported code; the loop does not stop at the first hit.
				if (!l.contains(suppotedLanguages[Langiterator])) {
				}else{ isDeviceLanguageSupported =true;}
			}
			
			if(isDeviceLanguageSupported){
				prefs.edit().putString("locale",l).commit();
			}else if(userSeletedLanguage.contains("null")){
				prefs.edit().putString("locale","en").commit();
			}
			
			
			Log.d("currentDeviceLang",""+l);

			// Forced back to true, so this branch runs again on every later call unless other code
			// clears the flag.
			prefs.edit().putBoolean("deviceLangSupportEnabled", true).commit();
			
			Configuration config = new Configuration();
			config.locale = new Locale(prefs.getString("locale", "en"));
			getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}else{
			Configuration config = new Configuration();
			config.locale = new Locale(userSeletedLanguage);
			getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("XXXReaderBase.onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("XXXReaderBase.onPause");
	}


}
