/*
 * Holds the keys, defaults and codes shared by the reader screens: Intent extra names read in
 * ReaderBase.extractIntent, preference names, reader mode and theme codes, and the list font path.
 * Everything is a compile-time constant except brightness, a static float read and written through
 * getBrightness and setBrightness, so its value is shared by every caller in the process.
 */
package com.zendanor.client.android.bookstore.reader.activity;

public class ReaderConstants {

	public static final String BOOK_PATH = "/sdcard/";

	public static final String TITLE = "PDF Reader";
	
	public static final String CONTENT_PROVIDER = "com.zendanor.aha.android.bookstore.reader.epub.provider";
	
	public static final String EPUB_BOOK_SETTING = "EpubBookSettings";
	
	/**
	 * Intent extra key; its presence alone makes ReaderBase resolve a starting chapter, read with
	 * a default of 0.
	 */
	public static final String BUNDLE_CHAPTER_INDEX = "chapter_index";
	public static final String ENHANCED_LAST_SELECTED_GROUP = "selected_group";
	public static final String ENHANCED_LAST_SELECTED_CHILD_PARENT = "selected_child_parent";
	public static final String BUNDLE_CHAPTER_ID = "chapter_id";
	public static final String ENHANCED_LAST_SELECTED_CHILD = "selected_child";
	public static final String ENHANCED_TOC_LAST_OPENED_GROUP = "enhanced_last_opend_group";
	public static final String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";
	public static final String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";
	public static final String PAGENO =	"com.zendanor.bowker.android.reader.pageno";
	public static final String BOOK_NAME = "bookname";
	public static final String BOOK_FONT_STYLE="fontstyle";
	public static final String BOOK_FONT_SIZE="fontsize";
	public static final String BOOK_LASTPAGE="Lastpage";
	public static final String BOOK_ID="bookid";
	
	
	public static final String PREFS_BRIGHTNESS = "booknamebrightness";
	public static final String PREFS_BRIGHTNESS_LEVEL = "booknamebrightness level";
	public static final int TOAST_SHOWTIME = 500;
	public static final int ERROR_TOAST_SHOWTIME = 1000;
	/**
	 * Mode codes 1 to 3 match ReadingModeDialog's list order, which stores position+1, so Vertical
	 * Mode gives 1 and Two Page Mode gives 3.
	 */
	public static final int READER_MODE_VERTICAL=1;
	public static final int READER_MODE_HORIZONTAL=2;
	public static final int READER_MODE_TWOPAGE=3;
	public static final int NVIGATION_VERTICAL=4;
	public static final int NVIGATION_HORIZONTAL=5;
	public static final int READER_THEME_WHITE=0;
	public static final int READER_THEME_SEPIA=1;
	public static final int READER_THEME_BLACK=2;
	public static final String LAST_OPENED_BOOK_ID = "opened_book_id";
	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";
	
	/**
	 * Intent extra key whose presence sets the reader's bookmark flag; its string is used only
	 * when no synced page exists.
	 */
	public static final String LAST_PERCENT = "last_percent";
	/**
	 * Intent extra key for the starting mode, read as an int that defaults to
	 * READER_MODE_VERTICAL.
	 */
	public static final String READER_MODE="Reader_Mode";
	public static final String READER_THEME="reader_theme";
	public static final String BOOKMARK_PREFIX = "Page No ";
	public static final String APP_BRIGHTNESS = "app_brightness";
	public static final String READER_SETTING = "Reader_Setting";
	public static final String READER_BRIGHTNESS = "Reader_Brightness";
	public static final float MIN_BRIGHTNESS = 0.2f;
	public static final boolean isFirstTimeLoading=true;
	/**
	 * The only mutable member; it is 0 until setBrightness is called.
	 */
	public static float brightness;
	
	public static float getBrightness() {
		return brightness;
	}

	public static void setBrightness(float brightness) {
		ReaderConstants.brightness = brightness;
	}
	
	/**
	 * Asset path from which ReadingModeDialog loads the typeface for its header and rows.
	 */
	public static final String LIST_ITEM_FONT = "fonts/lato_regular.ttf";

}
