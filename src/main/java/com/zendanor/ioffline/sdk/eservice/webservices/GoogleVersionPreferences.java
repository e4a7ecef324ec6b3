/*
 * Keeps the app's saved settings in one private SharedPreferences file named googleplay_version,
 * reached through a single lazily created instance. It holds the stored version code and old app
 * id, which Verification compares with the installed package, and an encrypted random identifier
 * that setMasterUUID creates once and decrypts into the static randomUUID. It also keeps formatted
 * update dates and per-book reader settings keyed by a prefix plus the book id. Every setter
 * writes with commit, so the value is on disk when it returns, except the two language setters,
 * which use apply. Dates are kept as strings in the pattern dd-MM-yy|HH:mm|z and parsed back with
 * the same pattern before they are compared.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GoogleVersionPreferences {

	/**
	 * The one shared instance; it keeps the Context given when it was first created.
	 */
	private static GoogleVersionPreferences mGoogleAppVersion;
	private static final String TAG = GoogleVersionPreferences.class.getSimpleName();
	private SharedPreferences mVersionPreferences;
	private SharedPreferences mMigratedPDFPreferences;
	private static final String RANDOM_UUID = "randomUUID";
	private static final String VIEWNAME = "viewname";
	private Context mContext;
	int versionCode;
	String vesrionName;
	/**
	 * Decrypted identifier filled by setMasterUUID; it stays null until that method runs, so
	 * getRandomUUID returns null before then.
	 */
	public static String randomUUID = null;
	private static final String CATALOG_MIGRATION = "catalog_migration";
	private static final String BOOKSHELF_MIGRATION = "bookshelfs_migration";
	private static final String UNIQUE_IDENTIFIER="androidId";
	private static final String AUTOPAGE_OPEN_CHAPTER_INDEX ="auto_pageopenchapter_no";
	private static final String AUTOPAGE_OPEN_PERCENT_SCROLL ="auto_pageopen_percent";
	private static final String AUTOBOOK_OPEN ="auto_pageopen";
	private static final String CPBOOKS_UID = "cpBooksUid";
	private static final String UID = "UID";
	private static final String LANG_TYPE = "SELECTED_LANGUAGE";
	private static final String POSITION_TYPE = "POSITION_TYPE";
	private static final String ATTACHMENT_COUNT = "mail_attachment_count";
	private static final String READER_LAYOUT_SETTING = "reader_layout_setting";
	private static final String READER_NAVIGATION_SETTING = "reader_navigation_setting";
	private static final String READER_FONT_TYPE = "reader_font_type";
	private static final String READER_FONT_SIZE = "reader_font_size";
	private static final String READER_ALIGN_TYPE = "reader_align_type";
	private static final String READER_BRIGHTNESS_AUTO = "reader_brightness_auto";
	private static final String READER_BRIGHTNESS = "reader_brightness";
	private static final String SWIPE_MODE ="swipe_mode";
  	private static final String DAYMODE ="daymode";
	private static final String FACINGCOVER = "facing_cover";
	private static final String ISSPREADVIEW = "spread_view";
  	private static final String CPSTATUS ="cpstatus";
	private static final String LOADBOOKSHELF = "loadbookshelf";
	private static final String LOGINTYPE = "logintype";
	private static final String INFOSCREEN_ONFIRSTLAUNCH ="showInfoScreenBookshelfOnFirstLaunch";

	/**
	 * Key under which setPreviousUId stores the previous user id; unlike the other keys it is
	 * public.
	 */
	public static final String PREVIOUS_USER_ID = "PreviousUserID";

	/**
	 * Private, so the only way to build the object is getGoogleAppVersion(Context).
	 */
	private GoogleVersionPreferences(Context context) {
		this.mContext = context;
		mVersionPreferences = context.getSharedPreferences("googleplay_version", Context.MODE_PRIVATE);
		mMigratedPDFPreferences = context.getSharedPreferences("migrated_pdf", Context.MODE_PRIVATE);
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call,
	 * ignoring the Context passed then.
	 */
	public static GoogleVersionPreferences getGoogleAppVersion(Context context) {
		if (mGoogleAppVersion == null) {
			Log.d(TAG, "Create Google app version preferences");
			mGoogleAppVersion = new GoogleVersionPreferences(context);
			return mGoogleAppVersion;
		} else {

			return mGoogleAppVersion;
		}
	}
	/*get the current App Version*/
	public int getCurrentAppVersion() {
		if (mVersionPreferences != null) {
			Log.d(TAG, "getCurrentAppVersion::");
			// -1 means no version code has been stored yet; Verification treats a stored value
			// lower than the installed one as an upgrade.
			return mVersionPreferences.getInt("googleplay_versioncode", -1);
		} else
			return -1;
	}

	public void setCurrentAppVersion(int googleAppVersion) {
		if (mVersionPreferences != null) {
			Log.d(TAG, "setCurrentAppVersion::");
			mVersionPreferences.edit().putInt("googleplay_versioncode", googleAppVersion).commit();
		}
	}
	// Getting the Google App Version
	private PackageManager mPackageManager;

	public int getGoogleAppVersion() {
		if (mPackageManager != null) {
			try {
				// Reads versionCode of this app's own installed package; -1 is returned if the
				// lookup fails, and then the upgrade test in Verification is false when nothing is
				// stored (-1 < -1).
				return mPackageManager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	public void setLastTimeStamp(String lastUpdatedTimeStamp, String type) {
		// The first argument is the key and the second the stored value, so getLastTimeStamp(k)
		// returns the value written by setLastTimeStamp(k, v).
		mVersionPreferences.edit().putString(lastUpdatedTimeStamp, type).commit();
	}

	public String getLastTimeStamp(String type) {
		return mVersionPreferences.getString(type, null);
	}

	public Date getDateFromLastUpdateTimeStamp(String timeStampType) {
		// Returns the later of the cached current date and the date saved for this type, as worked
		// out in changetimeStampToDate.
		return changetimeStampToDate(timeStampType);
	}

	public void setDateFromTimestamp(String timeStampType, String timeStamp) {
		SimpleDateFormat formatter;
		String dateCurrentDate;

		if (mVersionPreferences != null) {
			// The pattern keeps minutes and a zone name but no seconds and only a two-digit year;
			// changetimeStampToDate parses with the same pattern.
			formatter = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
			// The timestamp is in seconds and Date takes milliseconds, so "90" becomes 90000 ms; a
			// null or non-numeric string throws NumberFormatException out of this method.
			Date date = new Date(Long.valueOf(timeStamp) * 1000);
			dateCurrentDate = formatter.format(date);
			// Stored under "date" plus the type, which keeps these formatted values apart from the
			// raw entry keyed by the type itself.
			mVersionPreferences.edit().putString("date" + timeStampType, dateCurrentDate).commit();
		}
	}

	public String getDateFromTimeStamp(String timeStampType) {
		return mVersionPreferences.getString("date" + timeStampType, null);
	}

	/**
	 * Cached formatted device time; set by setCurrentDate, cleared by setCurrentDateToNull, and
	 * read directly by changetimeStampToDate.
	 */
	private String dateCurrentDate;

	public String setCurrentDate() {

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		// Overwrites the cache with the device clock at this moment each time it is called.
		dateCurrentDate = formatter.format(Calendar.getInstance().getTime());

        return dateCurrentDate;	

	}

	public String getCurrentDate() {
		// Fills the cache only when it is empty, so repeated calls return the same moment until
		// setCurrentDateToNull clears it.
		if (dateCurrentDate == null) {
			setCurrentDate();
		}
		return dateCurrentDate;
	}

	/**
	 * Compares the cached current date with the saved date for the type and returns whichever is
	 * later; when they are equal, compareTo gives 0 and the saved date is returned.
	 */
	private Date changetimeStampToDate(String timeStampType) {
		Date lastUpdatedDate = null;
		SimpleDateFormat df;
		try {
			df = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
			String previosUpdateDate;
			try {
				Date saveDate;

				// Called only to make sure dateCurrentDate is filled before it is parsed below;
				// its return value is not needed.
				getCurrentDate();
				previosUpdateDate = getDateFromTimeStamp(timeStampType);
				// falls back to the current date if the saved date cannot be read
				lastUpdatedDate = df.parse(dateCurrentDate);
				// A missing saved value passes null to parse; the exception this throws is caught
				// by the outer catch, which keeps the current date already parsed as the result.
				saveDate = df.parse(previosUpdateDate);
				// Both dates went through the same pattern, so seconds are gone before the
				// comparison and two times in the same minute compare equal.
				int num = lastUpdatedDate.compareTo(saveDate);
				if (num > 0) {
					return lastUpdatedDate;
				} else {
					return saveDate;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastUpdatedDate;
	}
	
	public void setCurrentDateToNull()
	{
		// Forces the next getCurrentDate or changetimeStampToDate call to read the clock again.
		dateCurrentDate = null;
	}

	public void setUniqueDeviceIdentifier(String name) {
		mVersionPreferences.edit().putString(UNIQUE_IDENTIFIER, name).commit();
	}

	public String getUniqueDeviceIdentifier() {
		return mVersionPreferences.getString(UNIQUE_IDENTIFIER, null);
	}
	private static final String DEFAULT_APP_ID = "default-app-id-placeholder";
	/**
	 * synchronized on the shared instance, so two concurrent calls cannot both find no stored
	 * value and each write a different identifier.
	 */
	public synchronized void setMasterUUID() {
		if(getEncryptedRandomUUID() == null){
			// A new identifier is generated, encrypted with EncryptionTool and stored only when no
			// encrypted value exists, so it stays the same until the preferences file is cleared.
			String uniqueIdentifier = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(generateRandomUUID());
			Logger.debug(getClass(), "Master key is generated");
			mVersionPreferences.edit().putString(RANDOM_UUID, uniqueIdentifier).commit();
			randomUUID = getDecryptedRandomUUID();
		} else {
			// randomUUID is filled here from the existing encrypted value, and on the call that
			// generates the value it is filled from the value just stored.
			randomUUID = getDecryptedRandomUUID();
		}
		
	}

	private String getEncryptedRandomUUID() {
		return mVersionPreferences.getString(RANDOM_UUID, null);	
	}
	public String getDecryptedRandomUUID() {
		String decryptedUUID;
		// Decrypts whatever is stored under randomUUID; before setMasterUUID has stored a value,
		// the argument passed to DecryptionTool is null.
		decryptedUUID = DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(mVersionPreferences.getString(RANDOM_UUID, null));
		return decryptedUUID;
	}
	
	public String getRandomUUID(){
		return randomUUID;
	}
	
	private String generateRandomUUID() {
		// Only the upper 64 bits of a random UUID are used; Long.toHexString prints them as an
		// unsigned value without leading zeros, so the result has at most 16 hex digits, and
		// exactly 16 when the top bit is set.
		return Long.toHexString(UUID.randomUUID().getMostSignificantBits());
	}

	public void setUniqueBookIdentifier(String bookName, String uuId) {

		// The book name itself is the key, in the same file as the fixed keys and the per-user
		// timestamp keys.
		mVersionPreferences.edit().putString(bookName, uuId).commit();

	}

	public String getUniqueBookIdentifier(String bookName) {
		if(mVersionPreferences != null)
		{
	           return mVersionPreferences.getString(bookName, null);
		}
		
		return null;
	}

	public void setcpUid(String cpId) {
		mVersionPreferences.edit().putString(CPBOOKS_UID, cpId).commit();
	}

	public String getcpUid() {
		if (mVersionPreferences != null) {
			return mVersionPreferences.getString(CPBOOKS_UID, null);
		}
		return null;
	}
	
	public void setuId(String Uid) {
		mVersionPreferences.edit().putString(UID, Uid).commit();
	}

	public String getuId() {
		if (mVersionPreferences != null) {
			return mVersionPreferences.getString(UID, null);
		}
		return null;
	}
	/*
	 * This method is used to set value of brightness for reader
	 */
	public void setReaderBrightness(int value){		
		mVersionPreferences.edit().putInt(READER_BRIGHTNESS, value).commit();
	}
	
	/*
	 * This method is used to get value of brightness for reader
	 */
	public int getReaderBrightness(){
		// 10 is returned when no brightness has been saved.
		return mVersionPreferences.getInt(READER_BRIGHTNESS,10);
	}
	
	
	/*
	 * This method is used to set the auto page open value for reader
	 */
	public void setReaderAutoPageOpen(String value){		
		mVersionPreferences.edit().putString(AUTOBOOK_OPEN, value).commit();
	}
	
	/*
	 * This method is used to get the auto page open value of reader
	 */
	public String getReaderAutoPageOpen(){
		return mVersionPreferences.getString(AUTOBOOK_OPEN,null);
	}
	
	/*
	 * This method is used to set current chapter number
	 */
	public void setReaderAutoPageChapter(String value){
		Logger.debug(getClass(), "setReaderAutoPageChapter::"+value);
		mVersionPreferences.edit().putString(AUTOPAGE_OPEN_CHAPTER_INDEX, value).commit();
	}
	
	/*
	 * This method is used to get current chapter number
	 */
	public String getReaderAutoPageChapter(){
		return mVersionPreferences.getString(AUTOPAGE_OPEN_CHAPTER_INDEX,null);
	}
	
	/*
	 * This method is used to set current percent of scrolling
	 */
	public void setReaderAutoPagePercent(String value){
		Logger.debug(getClass(), "setReaderAutoPagePercent::"+value);
		mVersionPreferences.edit().putString(AUTOPAGE_OPEN_PERCENT_SCROLL, value).commit();
	}
	
	/*
	 * This method is used to get current percent of scrolling
	 */
	public String getReaderAutoPagePercent(){
		return mVersionPreferences.getString(AUTOPAGE_OPEN_PERCENT_SCROLL,null);
	}
	
	public String getOnlineHilitesTimestamp(String string){
		// Returns "0" when nothing is stored for the key, so callers get a numeric string even on
		// first use.
		return	mVersionPreferences.getString(string,"0");
	}
	
	public String getOnlineBookmarkTimestamp(String string){
		// The key is only the given string, the same kind of key getOnlineHilitesTimestamp reads,
		// so highlight and bookmark timestamps share an entry unless callers pass different keys.
		return	mVersionPreferences.getString(string,"0");
	}
	
	public void setCatalogsMigration(boolean migrationStatus){
		mVersionPreferences.edit().putBoolean(CATALOG_MIGRATION, migrationStatus).commit();
	}
	
	public boolean getCatalogMigration(){
		if(mVersionPreferences != null){
			return mVersionPreferences.getBoolean(CATALOG_MIGRATION, false);
		}
		return false;
	}
	
	public void setBookshelfsMigration(boolean migrationStatus){
		mVersionPreferences.edit().putBoolean(BOOKSHELF_MIGRATION, migrationStatus).commit();
	}
	
	public boolean getBookshelfsMigration(){
		if(mVersionPreferences != null){
			return mVersionPreferences.getBoolean(BOOKSHELF_MIGRATION, false);
		}
		return false;
	}

	public void setOnlineBookmarkTimestamp(String userName, String timeStamp) {
		// A null timestamp is ignored, so the previous value is kept instead of being replaced.
		if (timeStamp != null) {
			mVersionPreferences.edit().putString(userName, timeStamp).commit();
		}
		
	}

	public void setOnlineHilitesTimestamp(String username, String timeStamp) {
		if (timeStamp != null) {
			mVersionPreferences.edit().putString(username, timeStamp).commit();
		}
		
	}
	
	public void setEpubLayoutSetting(String bookId,int layoutType) {
		// Per-book key: the setting prefix with the book id appended, so book id "42" gives
		// reader_layout_setting42.
		mVersionPreferences.edit().putInt(READER_LAYOUT_SETTING+bookId, layoutType).commit();
	}

	public void setEpubNavigationSetting(String bookId,int navigationType) {
		mVersionPreferences.edit().putInt(READER_NAVIGATION_SETTING+bookId, navigationType).commit();
		
	}
	
	public int getEpubLayoutSetting(String bookId) {
		// Defaults when nothing is stored for the book: layout 3 here, navigation 1, font size 22,
		// and null for font type and alignment.
		return mVersionPreferences.getInt(READER_LAYOUT_SETTING+bookId, 3);
		
	}

	public int getEpubNavigationSetting(String bookId) {
		return mVersionPreferences.getInt(READER_NAVIGATION_SETTING+bookId, 1);
		
	}
	
	public int getEpubFontSizeSetting(String bookId) {
		return mVersionPreferences.getInt(READER_FONT_SIZE+bookId, 22);
		
	}

	public void setEpubFontSizeSetting(String bookId,int fontSize) {
		mVersionPreferences.edit().putInt(READER_FONT_SIZE+bookId, fontSize).commit();
	}

	public void setEpubFontStyleSetting(String bookId,String fontStyle) {
		mVersionPreferences.edit().putString(READER_FONT_TYPE+bookId, fontStyle).commit();
	}
	
	public String getEpubFontTypeSetting(String bookId) {
		return mVersionPreferences.getString(READER_FONT_TYPE+bookId, null);
		
	}
	
	public void setTextAlignSetting(String bookId,String alignType) {
		mVersionPreferences.edit().putString(READER_ALIGN_TYPE+bookId, alignType).commit();
	}
	
	public String getTextAlignSetting(String bookId) {
		return mVersionPreferences.getString(READER_ALIGN_TYPE+bookId, null);
		
	}
	
	public void setReaderBrightnessAutoCheck(boolean isAutoCheck) {
		mVersionPreferences.edit().putBoolean(READER_BRIGHTNESS_AUTO, isAutoCheck).commit();
	}
	
	public boolean getReaderBrightnessAutoCheck() {
		return mVersionPreferences.getBoolean(READER_BRIGHTNESS_AUTO, false);
	}
	
	public String getOldAppId(){
		if(mVersionPreferences != null){
			// DEFAULT_APP_ID is returned when no old app id was stored; during an upgrade
			// Verification sends it only if it differs from the configured appId.
			return mVersionPreferences.getString("appId", DEFAULT_APP_ID);
		}
		return DEFAULT_APP_ID;
	}
	
	public void setOldAppId(String applicationId){
		if(mVersionPreferences != null){
			 mVersionPreferences.edit().putString("appId", applicationId).commit();
		}
	}
	
	public boolean isAllBookShelfUpdated()
	{
		return mVersionPreferences.getBoolean("all_book_update", false);
	}
	
	public void setAllBookShelfUpdate(boolean doUpdate)
	{
		mVersionPreferences.edit().putBoolean("all_book_update", doUpdate).commit();
	}
	
	public void setInfoScreenBookshelfOnFirstLaunch(boolean enableInfoscreen){
		mVersionPreferences.edit().putBoolean(INFOSCREEN_ONFIRSTLAUNCH, enableInfoscreen).commit();
	}
	
	public boolean getInfoScreenBookshelfOnFirstLaunch(){
		if(mVersionPreferences != null){
			// A first launch counts as enabled: true is the default when nothing is stored.
			return mVersionPreferences.getBoolean(INFOSCREEN_ONFIRSTLAUNCH, true);
		}
		return false;
	}
	public void setCPStatus(boolean CPstatus){	
		mVersionPreferences.edit().putBoolean(CPSTATUS, CPstatus).commit();
	}
	public void setonbookshelf(boolean loadbookshelf){
		mVersionPreferences.edit().putBoolean(LOADBOOKSHELF, loadbookshelf).commit();
	} 
	public boolean getCPStatus(){
		if (mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(CPSTATUS, false);
		}
		return false;
	}	 
	public boolean getonbookshelf(){
		if (mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(LOADBOOKSHELF, false);
		}
		return false;
	}
	
	public int getAttachmentCount(){
		// Not a pure read: it increments and saves the counter before returning, so the first call
		// returns 1, the next 2, and so on across restarts.
		int count = mVersionPreferences.getInt(ATTACHMENT_COUNT, 0);
		mVersionPreferences.edit().putInt(ATTACHMENT_COUNT, ++count).commit();
		return count;
	}

	public void setSwipeOrScroll(boolean isSwipe){
		mVersionPreferences.edit().putBoolean(SWIPE_MODE, isSwipe).commit();
		
	}
	
	public boolean getSwipeOrScroll(){
		// Swipe mode is the default when nothing is stored.
		return mVersionPreferences.getBoolean(SWIPE_MODE, true);
	}
  public boolean getISSPREADVIEW(){
		return mVersionPreferences.getBoolean(ISSPREADVIEW, false);
	}
  public void setISSPREADVIEW(boolean isspread){
	mVersionPreferences.edit().putBoolean(ISSPREADVIEW, isspread).commit();	
     }
  
  public boolean getFACINGCOVER(){
	return mVersionPreferences.getBoolean(FACINGCOVER, false);
  }

   public void setFACINGCOVER(boolean facingcover){
	mVersionPreferences.edit().putBoolean(FACINGCOVER, facingcover).commit();
    }
  public boolean getDAYMODE(){
	  return mVersionPreferences.getBoolean(DAYMODE, true);
  }
  public void setDAYMODE(boolean daymode){
	  mVersionPreferences.edit().putBoolean(DAYMODE, daymode).commit();
  }
  public boolean getViewName(){
	  return mVersionPreferences.getBoolean(VIEWNAME, true);
	  
  }
  public void setViewName(boolean viewname){
	  mVersionPreferences.edit().putBoolean(VIEWNAME, viewname).commit();
  }

	public void setGigyaLogin(boolean value) {
		mVersionPreferences.edit()
				.putBoolean(LOGINTYPE, value).commit();
	}

	public boolean isGigyaLoginEnabled() {
		return mVersionPreferences.getBoolean(LOGINTYPE,
				false);
	}

  public void setSelectedLanguagePosition(int position) {
		// apply writes to disk asynchronously, unlike the commit used elsewhere; the new value is
		// still visible to getSelectedLanguagePosition at once.
		mVersionPreferences.edit()
				.putInt(POSITION_TYPE, position).apply();

		}
  public int getSelectedLanguagePosition() {
		// -1 means no language position has been chosen.
		return mVersionPreferences.getInt(POSITION_TYPE,
			  -1);
		}
  public void setSelectedLanguage(String language) {
		mVersionPreferences.edit()
				.putString(LANG_TYPE, language).apply();
	}
  public String getSelectedLanguage() {
		// English ("en") is returned when no language has been chosen.
		return mVersionPreferences.getString(LANG_TYPE,
				"en");
	}

	public void setPreviousUId(String uId) {
		mVersionPreferences.edit().putString(PREVIOUS_USER_ID, uId).commit();

	}

	public String getPreviousUId() {
		if (mVersionPreferences != null) {
			return mVersionPreferences.getString(PREVIOUS_USER_ID, null);
		}
		return null;
	}
}
