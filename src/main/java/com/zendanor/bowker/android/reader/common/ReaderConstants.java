/*
 * Shared reader keys and values: intent extra names, the provider authority, toast durations, a
 * font asset path, and brightness settings. The brightness preference names are derived from
 * BOOK_NAME.
 */
package com.zendanor.bowker.android.reader.common;

public class ReaderConstants {

	public static final String BOOK_ID = "bookid";

	public static final String BOOK_NAME = "bowker_test_pdf_book_2.pdf";

	public static final String BOOK_PATH = "/sdcard/";

	/**
	 * Same value as the AUTHORITY in BookMarksContentprovider.
	 */
	public static final String CONTENT_PROVIDER = "com.zendanor.aha.android.bookstore.reader.epub.provider";

	public static final String PAGENO = "com.zendanor.bowker.android.reader.pageno";

	public static final String TITLE = "PDF Reader";

	public static final int TOAST_SHOWTIME = 500;

	public static final int ERROR_TOAST_SHOWTIME = 1000;

	public static final String BOOKMARK_PREFIX = "Page ";

	public static final String COVER_PAGE_PREFIX = "Cover ";

	public static final String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";

	public static final String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";

	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";

	public static final String LIST_ITEM_FONT = "fonts/lato_regular.ttf";

	/**
	 * Floor and default for window brightness in Utility.setBrightness, as a 0 to 1 fraction.
	 */
	public static final float MIN_BRIGHTNESS = .2f;

	public static final String APP_BRIGHTNESS = "app_brightness";

	/**
	 * Both prefs file and key embed BOOK_NAME, so changing it means earlier stored brightness is
	 * no longer found.
	 */
	public static final String PREFS_BRIGHTNESS = BOOK_NAME + "brightness";

	public static final String PREFS_BRIGHTNESS_LEVEL = BOOK_NAME
			+ "brightness level";
	
	
}
