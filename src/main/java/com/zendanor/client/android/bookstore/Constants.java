/*
 * Shared constant values for the bookstore client: keys for stored settings and bundles, intent
 * action names, status strings, numeric result codes, sort-order codes and analytics event names.
 * Every member of the interface is implicitly public static final, so implementing or importing
 * classes read them without qualification and none can be reassigned.
 */
package com.zendanor.client.android.bookstore;

public interface Constants {

	/*
	 * Server related constants
	 */

	String DEV_API_Key = "YOUR_GIGYA_DEV_API_KEY";
	String QA_API_Key = "YOUR_GIGYA_QA_API_KEY";
	String PROD_API_Key = "YOUR_GIGYA_PROD_API_KEY";
	/*
	 * Device limit screen constants
	 */
	String ACCOUNT_EXPIRED = "expired";
	/**
	 * Together with ACCOUNT_EXPIRED above, these are the account and device status strings. Each
	 * one is a distinct literal, and any comparison against them depends on exact case and
	 * underscores.
	 */
	String DEVICE_LIMIT_EXCEED = "device_limit_exceeded";
	String DEVICE_REVOKED = "device_revoked";
	String CHECK_PUBLISHER = "not_belongs_publisher";

	String SHOW_LOGOUT_SCREEN = "ShowLogoutScreen";
	String SHOW_BOOK_SHELF = "ShowBookShelf";

	String GIGYA_LOGIN_HANDLER = "GigyaLoginHandler";
	String HANDLE_LOGIN_LOGOUT = "HandleLoginLogout";
	String LAUNCH = "notipef";
	/**
	 * Server time, device time and device time at close are kept under three separate key names,
	 * so one never overwrites another.
	 */
	String SERVER_TIME_STAMP = "ServerTimeStamp";
	String DEVICE_TIME_STAMP = "DeviceTimeStamp";
	String CLOSE_DEVICE_TIME_STAMP = "CloseDeviceTimeStamp";
	String TEMP_IPEF = "temp.ipef";
	String LAUNCH_IPEF = "ipef";
	/**
	 * Settings keys are dotted lower-case names. Each value must stay unique among them, because
	 * two keys with one value would read and write the same entry.
	 */
	String SETTINGS_KEY_APP_VERSION = "app.version";
	String SETTINGS_KEY_SERVER_URL = "server.url";
	String SETTINGS_KEY_SHOW_BUY_BUTTON = "display.buy";
	String SETTINGS_KEY_LOGIN_URL = "login.url";
	String SETTINGS_KEY_PRODUCT_URL = "product.url";
	String SETTINGS_KEY_LOCALE = "application.locale";
	String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	String SETTINGS_KEY_SERVER_CP_URL = "server.cp.siteId";
	String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	String SETTINGS_KEY_FORGETPASSWORD_URL = "forgetpassword.url";
	String SETTINGS_KEY_PRIVATE_KEY = "privatekey";

	/**
	 * One sync anchor and one page limit key per synced list. A value stored under one of these
	 * strings can be found again only through that exact string.
	 */
	String SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";

	String KEY_BOOK_ID = "app.bookid";
	String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";
	String PREFS_USER_NAME = "UserName";
	/**
	 * The action names in this group share one dotted prefix and differ in their last segments.
	 * INTENT_OPEN_EPUB is the only one here without the bookstore segment.
	 */
	String INTENT_LOAD_BOOKSHELF_VIEW = "com.zendanor.aha.android.bookstore.refresh.bookshelf";
	String INTENT_DEAUTHORIZE = "com.zendanor.aha.android.bookstore.deauthorize";
	String INTENT_REFRESH_VIEW = "com.zendanor.aha.android.bookstore.refresh.ui";
	String INTENT_URL_NOT_FOUND = "com.zendanor.aha.android.bookstore.refresh.urlnotfound";
	String INTENT_DELETE_BOOK = "com.zendanor.aha.android.bookstore.deletebook";
	String INTENT_DOWNLOAD_BOOK = "com.zendanor.aha.android.bookstore.downloadbook";
	String INTENT_DOWNLOAD_IMAGE = "com.zendanor.aha.android.bookstore.downloadimage";
	String INTENT_DOWNLOAD_IMAGESHELF = "com.zendanor.aha.android.bookstore.downloadimageshelf";
	String INTENT_OPEN_EPUB = "com.zendanor.aha.android.epub.reader";
	String INTENT_OPEN_BOOK_SHELF = "com.zendanor.aha.android.bookstore.reader.shelf";
	String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.aha.android.bookstore.reader.catalog";

	String DOWNLOAD_ITEM_BOOK = "book.id";
	String READER_BOOK_PATH = "reader.book.path";
	String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
	String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	String DOWNLOAD_BOOK_ID = "download.book.id";
	String BUNDLE_CHAPTER_PERCENT = "percentage";
	/**
	 * DEFAULT_PARENT_ID is the string "0", not an int, so it matches only ids held as strings.
	 */
	String DEFAULT_PARENT_ID = "0";
	/**
	 * "_data" is the file-path column name used by Android's media and download providers, and
	 * N_URI_STRING is the public downloads content URI.
	 */
	String URI_DATA = "_data";
	String N_URI_STRING = "content://downloads/public_downloads";
	String MIGRATED_PDF_LIST = "migrated_pdf";
	String FILE_PATH = "file.path";
	String VERSION_PREFERENCE = "googleplay_version";
	String VERSION_CODE = "googleplay_versioncode";
	String VERSION_NAME = "googleplay_versionname";
	String INFO_BUILD_VERSION = "buildVersion";
	String INFO_APPLICATION_VERSION = "applicationVersion";
	String INFO_DEVICE_OS = "deviceOS";
	String INFO_DEVICE_OS_NAME = "deviceOSName";
	String INFO_DEVICE_MODEL = "deviceModel";
	String INFO_DEVICE_NAME = "deviceName";
	/*
	 * Flurry event and parameter names
	 */
	String FLURRY_USER_ID = "USER_ID";
	String FLURRY_NEW_USER_ID = "NEW_USER_ID";
	String FLURRY_LOGIN = "LOGIN";
	String FLURRY_NEW_ACCOUNT = "NEW_ACCOUNT_CLICKED";
	String FLURRY_BOOK_ID = "BOOK_ID";
	String FLURRY_BOOK_DOWNLOAD = "BOOK_DOWNLOAD";

	String ERROR_CODE = "errorCode";
	String APP_ID = "appId";
	int CPBOOKACCNTID = 0;
	String BUNDLE_CHAPTER_ID = "chapter_id";
	String BUNDLE_CHAPTER_INDEX = "chapter_index";

	/*
	 * Constants for sorting the bookID:-SORTBY_ALL -> All Books
	 * SORTBY_DOWNLOADED -> Downloaded SORTBY_YETTODOWNLOAD -> Yet to download
	 * SORTBY_CATEGORY -> Title SORTBY_LIKE -> Favorites SORTBY_TITLE_ASC ->
	 * Title A-Z SORTBY_TITLE_DESC -> Title Z-A SORTBY_AUTHOR_ASC -> Author A-Z
	 * SORTBY_AUTHOR_DESC -> Author Z-A SORTBY_NAME_ASC -> Modified Date Old to
	 * New SORTBY_NAME_DESC -> Modified Date New to Old
	 */

	int SORTBY_ALL = 0; // All Books
	/**
	 * The numbers do not follow list order: yet-to-download is 1 and downloaded 2, author
	 * descending 9 comes before ascending 10, and the later codes jump to 20, 21, 40 and 41. All
	 * fifteen values are distinct, so they can serve as switch case labels.
	 */
	int SORTBY_DOWNLOADED = 2; // Downloaded
	int SORTBY_YETTODOWNLOAD = 1;// Yet to download
	int SORTBY_CATEGORY = 4; // Title
	int SORTBY_LIKE = 3; // Favorites
	int SORTBY_TITLE_ASC = 5; // Title A-Z
	int SORTBY_TITLE_DESC = 6; // Title Z-A
	int SORTBY_AUTHOR_ASC = 10; // Author A-Z
	int SORTBY_AUTHOR_DESC = 9; // Author Z-A
	int SORTBY_NAME_ASC = 7; // Modified Date Old to New
	int SORTBY_NAME_DESC = 8; // Modified Date New to Old
	int SORTBY_INSTITUTIONAL_BOOK = 20; // institutional
	// Recent downloads
	int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	// publication date asc and desc
	int SORTBY_PUBLISHED_DATE_ASC = 40;
	int SORTBY_PUBLISHED_DATE_DSC = 41;
	/**
	 * Numeric result codes. No value repeats another code here, including OPERATION_CANCELED
	 * further down, so each can be matched on its own.
	 */
	int INVALID_LOGINID = 403042;
	int LOGIN_IDENTIFIER_EXISTS = 403043;
	int LOGIN_ID_DOES_NOT_EXIST = 403047;
	int ACCOUNT_PENDING_REGISTRATION = 206001;
	int ACCOUNT_PENDING_VERIFICATION = 206002;
	int GENERAL_SERVER_ERROR = 500001;
	String SORT_TYPE_INTENT = "sort_order";
	String ALL_BOOKS_STRING = "ALL BOOKS";
	String ALL_BOOKS_STRING_FILTER = "QUERY_EBOOKS_TABLE";

	String SCREEN_SET_SSO = "SingleSignOn-RegistrationLogin";
	String SCREEN_SET_DEFAULT = "DefaultMobile-RegistrationLogin";
	String SCREEN_SET_SSO_EBOOK = "SingleSignOn-RegistrationLogin-eBook";
	String SCREEN_SET_TYPE = "screenSet";

	String CP_BOOK_INFO6 = "CP";
	String CPUSER_BOOK_INFO6 = "CP-USER";

	/**
	 * Four mode strings: login paired with bookshelf or logout, or one action alone.
	 */
	String LOGIN_OR_BOOKSHELF = "Login_OR_Bookshelf";
	String LOGIN_OR_LOGOUT = "Login_OR_Logout";
	String ONLY_LOGIN = "Only_Login";
	String ONLY_LOGOUT = "Only_Logout";

	/*
	 * Flurry analytics.
	 */
	String FLURY_API_KEY = "YOUR_FLURRY_API_KEY";

	String PRODUCT_NOT_SUBSCRIBED = "ipc.webcall.error.product_not_subscribed";
	/*
	 * Download limit exceeded.
	 */
	String DOWNLOAD_LIMIT_JSON_ERROR_MESSAGE = "download_limit_exceeded";
	String DOWNLOAD_LIMIT_EXCEED_KEY = "limit_exceeded";

	int OPERATION_CANCELED = 200001;

	/**
	 * INVALID_USER, SERVER_ERROR and MAX_DEVICE_LIMIT hold readable English messages rather than
	 * keys, unlike most strings in this interface.
	 */
	String INVALID_USER = "Invalid user credentials";
	String CONNECTION_CHANG = "com.zendanor.aha.android.bookstore.activity.connection.change";
	String SERVER_ERROR = "Server Error";

	String BOOK_SIZE = "book_size";

	String PREFS_ACCOUNT_NAME = "account";

	int SPLASH = 3333;

	String BK_STRING = "BK_string";
	String BOOK_KEY_STRING = "key_string";
	String BOOK_IV_STRING = "iv_string";
	String BOOK_DOWNLOAD_URLS = "pending_download_url";

	String BOOK_TITLE = "book_title";

	String UPDATE_ALL_BOOK_SHELF = "all_book_update";

	String MAIL_ATTACHMENT = "Attachment";

	String MAX_DEVICE_LIMIT = "Maximum device limit exceeded !";
}
