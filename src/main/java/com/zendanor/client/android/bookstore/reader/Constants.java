/*
 * Collects shared constants for the reader app: intent action names, intent and bundle extra keys,
 * preference and settings keys, integer codes for sort orders, shelves, colours and account ids,
 * plus a few user-visible strings and asset paths. Interface fields are all implicitly public,
 * static and final, including those declared without static, so other classes read them directly
 * as Constants.NAME or by implementing the interface.
 */
package com.zendanor.client.android.bookstore.reader;

public interface Constants {

	// Intent constants
	public static final String INTENT_OPEN_EPUB = "com.zendanor.client.android.epub.reader";
	public static final String INTENT_OPEN_BOOK = "com.zendanor.client.android.bookstore.reader.Reader";
	public static final String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.client.android.bookstore.reader.catalog";
	public static final String INTENT_DELETE_BOOK = "com.zendanor.client.android.bookstore.deletebook";
	public static final String INTENT_OPEN_BOOK_SHELF = "com.zendanor.client.android.bookstore.reader.shelf";
	public static final String INTENT_REFRESH_VIEW = "com.zendanor.client.android.bookstore.reader.REFRESH_UI";

	public static final String CONNECTION_CHANG = "connection.change";
	// Shared Preferences Constants
	public static final String SELECTED_SORT = "sort_type";
	public static final String RESTORE_UI_PREFERENCES = "app_preferences";
	/**
	 * Sort codes are not contiguous: 3 is SORTBY_LIKE further down. Author ascending is 10 and
	 * descending is 9, the reverse of the title and name pairs, where ascending is the lower
	 * number.
	 */
	public static final int SORTBY_ALL = 0;
	public static final int SORTBY_YETTODOWNLOAD = 1;
	public static final int SORTBY_DOWNLOADED = 2;
	public static final int SORTBY_CATEGORY = 4;
	public static final int SORTBY_TITLE_ASC = 5;
	public static final int SORTBY_TITLE_DESC = 6;
	public static final int SORTBY_NAME_ASC = 7;
	public static final int SORTBY_NAME_DESC = 8;
	public static final int SORTBY_AUTHOR_ASC = 10;
	public static final int SORTBY_AUTHOR_DESC = 9;
	public static final int SORTBY_TIME_OF_DOWNLOAD = 11;
	public static final int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	public static final int SORTBY_EXPIRY = 12;
	public static final int SORTBY_MOSTREAD = 13;
	public static final int SORTBY_LASTREAD = 14;
	public static final int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static final int SORTBY_PUBLISHED_DATE_DSC = 41;
	public static final String READER_BOOK_PATH = "reader.book.path";
	/**
	 * ALL_BOOKS shares 0 with SORTBY_ALL and NOW_READ shares 2 with SORTBY_DOWNLOADED, so an int
	 * alone does not tell which of the two sets it came from.
	 */
	public static final int ALL_BOOKS = 0;
	public static final int NOW_READ = 2;
	public static final String SORT_TYPE_INTENT = "sort_order";
	public static final String DROPBOX = "DropBox";
	public static final int DROPBOXBOOKACCNTID = -37;
	/**
	 * BookPageCountImpl compares a shelf item's account id with Integer.toString of this value,
	 * "0". A match selects decryption with the reader's own key and IV instead of the per-book key
	 * path.
	 */
	public static final int CPBOOKACCNTID = 0;
	/**
	 * Passed to SecurityProvider.getSecurityModule when BookPageCountImpl obtains its security
	 * module.
	 */
	public static final int SWITCHCONSTANT = 0;
	public static final String INTENT_DOWNLOAD_BOOK = "com.zendanor.ioffline.downloadbook";
	public static final String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ioffline.downloadimage";
	/**
	 * Extra keys for the download intents above, each a plain name under which the item id, image
	 * type, image URL or book id travels.
	 */
	public static final String DOWNLOAD_ITEM_BOOK = "book.id";
	public static final String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
	public static final String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	public static final String DOWNLOAD_BOOK_ID = "download.book.id";
	public static final String INTENT_URL_NOT_FOUND = "com.zendanor.client.android.bookstore.reader.Refresh.urlnotfound";
	public static final String REMOVE = "Remove";
	public static final String CANCEL = "Cancel";
	public static final String BOOK_SIZE = "book_size";
	public static final String BK_STRING = "BK_string";
	public static final String BOOK_KEY_STRING = "key_string";
	public static final String BOOK_IV_STRING = "iv_string";

	/**
	 * The key strings are what matter at runtime, not the constant names: SETTINGS_KEY_PAGE_LIMIT
	 * holds the catalogs page-limit key, while SETTINGS_KEY_CATELOGS_PAGELIMIT holds the bookshelf
	 * one. Each key is used exactly as written, so changing a string changes which stored entry is
	 * looked up.
	 */
	public static final String SETTINGS_KEY_SERVER_URL = "server.url";
	public static final String SETTINGS_KEY_APP_VERSION = "app.version";
	public static final String SETTINGS_KEY_APPLICATION_VERSION = "application.version";
	public static final String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	public static final String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	public static final String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	public static final String SETTINGS_KEY_BOOKSHEL_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	public static final String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	public static final String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	public static final String SETTINGS_KEY_SERVER_PAGE_CODE = "server.page.code";
	public static final String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
	public static final String SETTINGS_KEY_LOCALE = "application.locale";
	public static final String SETTINGS_KEY_PRIVATE_KEY = "application.privatekey";
	public static final String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	public static final String ACCOUNT_ID = "ACCOUNTID";

	public static final String SERVER_ERROR = "Server Error";

	public static final String ADD = "Add";
	public static final String DELETE = "Delete";

	public static final String APP_ID = "appId";
	public static final String CHAT_APP_KEY = "YOUR_CHAT_APP_KEY";
	public static final String CHAT_APP_ID = "YOUR_CHAT_APP_ID";
	/**
	 * Same text as the string form of CPBOOKACCNTID.
	 */
	public static final String INSTITUTIONAL = "0";
	public static final String RETAILUSER = "RETAILUSER";

	public static final String KEY_BOOK_ID = "app.bookid";
	public static final String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";

	// Licence key
	public final String SOLDEBEX_LICENSE_KEY = "YOUR_SOLDEBEX_LICENSE_KEY";
	public final String NOW_READING = "NOW READING";
	public final String ALL_BOOKS_STRING = "ALL BOOKS";
	public final String ADD_SHELF_STRING = "+ ADD SHELF";
	public final static int ADD_SHELF = 2222;
	public final static int SPLASH = 3333;
	public final static String U_GUIDE = "user@12345";
	public final static String U_COVER_ART = "userguide_cover_art.png";
	public static final String PREFS_DATE = "DatePref";
	public static final String PREFS_BOOKREAD_STATE = "bookReadState";
	public static final String PREFS_BOOK_ID = "bookid";
	/**
	 * A string, unlike the int account id DROPBOXBOOKACCNTID.
	 */
	public static final String SDCARD = "-38";
	/**
	 * Fills the value 3 left open in the sort codes above.
	 */
	public static final int SORTBY_LIKE = 3;
	public static final String SELECTED_COLOR = "color";
	public static final int SELECTED_COLOR1 = 1;
	public static final int SELECTED_COLOR2 = 2;
	public static final int SELECTED_COLOR3 = 3;
	public static final int SELECTED_COLOR4 = 4;
	public static final int SELECTED_COLOR5 = 5;
	public static final String REGULAR_FONT = "fonts/lato_regular.ttf";
	public static final String LAUNCH = "notipef";

	public static final String DATE_LAUNCHED_APP_RATING = "date_firstlaunch";
	public static final String DONT_SHOW_AGAIN = "dontshowagain";
	public static final String LAUNCH_COUNT = "launch_count";
	public static final String VERSION_NAME = "googleplay_versionname";
	public static final String VERSION_CODE = "googleplay_versioncode";
	public static final String LAUNCH_IPEF = "ipef";
	public static final String VERSION_PREFERENCE = "googleplay_version";
	public static final String TEMP_IPEF = "temp.ipef";

	public static final String BOOKMARK_NAVIGATION = "BOOKMARK";
	public static final String HIGHLIGHT_NAVIGATION = "HIGHLIGHT";
	public static final String NOTES_NAVIGATION = "NOTES";
	public static final String SHELF_DELETE_TITLE = "Shelf Delete";
	public static final String SHELF_DELETE_MASSAGE = "Do you want to delete shelf?";
	public static final String MIGRATED_PDF_LIST = "migrated_pdf";
	/**
	 * Same string as SELECTED_SORT, so both names refer to one preference key.
	 */
	public static final String SELECTED_SHELF = "sort_type";
	public static final String DROPBOX_SYNC = "Dropbox Sync";
	public static final String SET_COLOR = "setcolor";

	public static final String SET_LISTCOLOR = "listcolor";
	public static final String U_GUIDE_NAME = "U_GUIDE.pdf";
	public static final String FILE_PATH = "file.path";
	public static final String U_GUIDE_TITLE = "User Manual Ipublish Central";
	public static final String DONE = "Done";
	public static final String UPDATE_ALL_BOOK_SHELF="all_book_update";
	/**
	 * These keys match the literals BookmarkActivity.goTo puts into its result intent, where
	 * "percentage" carries the bookmark's selection range text rather than a number.
	 */
	public static final String BUNDLE_CHAPTER_ID="chapter_id";
	public static final String BUNDLE_CHAPTER_INDEX="chapter_index";
	public static final String BUNDLE_CHAPTER_PERCENT="percentage";
	/**
	 * Cover choices are the strings "1" to "5", while the SELECTED_COLOR choices above are the
	 * ints 1 to 5.
	 */
	public static final String COVER_1="1";
	public static final String COVER_2="2";
	public static final String COVER_3="3";
	public static final String COVER_4="4";
	public static final String COVER_5="5";
}
