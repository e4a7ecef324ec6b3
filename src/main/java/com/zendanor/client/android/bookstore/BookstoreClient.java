/*
 * Connects the app's local Storage to a remote JSON service as the one ServiceClient that
 * getInstance returns. Construction loads settings from storage or the bundled
 * deviceconfig.properties asset and derives the server URLs; when no catalogue rows exist, it
 * blocks until a background catalogue sync stores its first page. Login paths save the returned
 * user id in the settings map and storage, wipe a different earlier user's data, then call doSync,
 * which pages the catalogue and then refreshes categories and the bookshelf. Selection sync builds
 * insert, update and delete arrays from local bookmarks, highlights and PDF notes, posts them and
 * saves the returned timestamp. Most other methods forward to storage.
 */
package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.Categories;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the single instance through getInstance. Fields here are read and written both by
 * the calling thread and by the worker threads this class starts: the first sync, account creation
 * and selection sync. Only the first-page handshake in init uses a lock.
 */
public class BookstoreClient implements ServiceClient {

	/**
	 * host is the bare server root from 'server.url'. Selection, print and social-login endpoints
	 * append their own full paths to it. The catalogue, bookshelf, category, login, register and
	 * deregister calls use serverURL instead.
	 */
	private String host;
	private GoogleVersionPreferences mVersionPreferences;
	private Storage storage;
	/**
	 * Computed once when the class loads, from the external storage root at that moment.
	 */
	protected static final String DOWNLOAD_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/ebooks/";
	public static final String PREFS_EMAIL = "email";
	public static final String AUTH_SETTINGS = "AuthSettings";
	private static final String PARAM_USERID = "userId";
	private static final String PARAM_VERSION = "version";
	/**
	 * jParser parses the login, account, catalogue, category, bookshelf and deregister responses.
	 */
	private JSONParser jParser;
	/**
	 * jsonParser parses the bookmark, highlight, PDF note and print-configuration responses. Those
	 * parse calls also receive this client, or instance, so they can write their results back
	 * through it.
	 */
	private JSONParser jsonParser;
	private String serverURL;
	private String devicelocalId;
	/**
	 * Guards doSync and doSyncForSplash against re-entry. It is set before the first page request
	 * and cleared when the sync finishes or a page fails, so a later call can run again.
	 */
	private boolean isSyncInProgress;
	/**
	 * Set by the init worker once the first catalogue page arrives, or when that worker ends. The
	 * constructing thread waits on lock until it is true.
	 */
	private boolean isFirstPageSynched;
	/**
	 * Written by createBookMarkRequest and createBookMarkPDFRequest. The matching sender reads it
	 * right afterwards and skips the post when all three arrays are empty.
	 */
	private boolean isBookmarkEmptyRequest;
	/**
	 * The same handshake, between createHighlightRequest or createNotesPDFRequest and its sender.
	 */
	private boolean isHighlightEmptyRequest;
	/**
	 * Size in bytes of the read buffer and of the BufferedInputStream used for configuration
	 * downloads and streams.
	 */
	private static final int CHUNK_SIZE = 8192;
	/**
	 * Filled from the settings map in init. locale is sent in the EPUB offline sync requests and
	 * in the online PDF requests, and androidDeviceId is sent as the device id of selection sync
	 * requests.
	 */
	private String apiVersion,loginURL,privatekey,forgetPasswordURL,
	                              androidDeviceId,locale,downloadDirectory;
	/**
	 * Base preference keys for the last online sync timestamps. Every read and write in this class
	 * appends '@', so the key actually stored is this text plus '@'.
	 */
	public static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
	public static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";
	private Context context;
	private AuthSettings auth;
	/**
	 * Created on the first addToDownloadBasket call with the request body, endpoint and download
	 * directory of that moment, then reused for every later book.
	 */
	public DownloadBookQueue basket;
	/**
	 * Created lazily by addToImageDownloadBasket and reused by every later call.
	 */
	private DownloadImageQueue imageBasket;
	private List<ShelfItem> backup;
	/**
	 * The single client that getInstance returns. The PDF and print parse calls receive this
	 * reference directly.
	 */
	private static ServiceClient instance;
	private static final String URI_MYBOOKSHELF = "/mybookshelf";
	private static final String URI_SYNCCATALOGUE = "/synccatalogue";
	private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
	private static final String URI_REGISTER = "/register";
	private static final String URI_USER_LOGIN = "/login";
	private static final String URI_GETUSERACCOUNTINFO = "/getuseraccountinfo";
	private static final String URI_UPDATEUSERACCOUNT = "/updateUserAccount";
	private static final String URI_GETCATEGORIES = "/getcategories";
	private static final String URI_GETBANNER = "/getbanner";
	private static final String URI_VALIDATEAPPPURCHASE = "/valdiateapppurchase";
	private static final String URI_VERIFYTRANSACTIONRECEIPT = "/verifytransactionreceipt";
	private static final String URI_DEREGISTER = "/deregisterdevice";
	private static final String URI_RATINGBOOK = "/ratingabook";
	private static final String URI_PRODUCT = "/product";
	private static final String URIDEREGISTERDEVICE = "/updateuseraccount";
	/**
	 * In-memory copy of the stored settings. Code that changes a setting writes both this map and
	 * storage, so reads such as isSignedUp can use the map alone. logout stores null values here
	 * rather than removing keys.
	 */
	private Map<String, String> settings;
	/**
	 * Static counter, incremented only for the category sync log lines.
	 */
	static int count = 0;
	private static final String TAG = BookstoreClient.class.getSimpleName();
	/**
	 * Sent as 'appVer' in most request bodies.
	 */
	private Object appVersion = "5.7";
	/**
	 * Sent as 'version' only by getJSONRequestObjectForProtectedEbooks, the body handed to the
	 * download queue.
	 */
	private Object apiVersion_download = "5.1";
	private static final String URI_SYNC_ONLINE_HIGHLITES = "/api/v2.0/epub/syncOnlineHighlights";
	private static final String URI_SYNC_OFFLINE_HIGHLITES = "/api/v2.0/epub/syncOfflineHighlights";
	private static final String URI_SYNC_ONLINE_BOOKMARKS = "/api/v2.0/epub/syncOnlineBookmarks";
	private static final String URI_SYNC_OFFLINE_BOOKMARKS = "/api/v2.0/epub/syncOfflineBookmarks";
	private static final String URI_PRINT_CONFIGURATION = "/api/v2.0/epub/getOfflinePrintConfiguration";
	private static final String SYNC_PARAMS_APP_VER = "appVer";
	private static final String SYNC_PARAM_DEV_ID = "devId";
	private static final String LOGIN_PARAMS_APP_VER = "appVer";
	private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
	private static final String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
	private static final String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
	private static final String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
	private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
	private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
	private static final String LOGIN_PARAMS_LOCAL = "local";
	private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
	private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
	private static final String SYNC_PARAM_API_KEY = "apiKey";
	private static final String LOGIN_PARAMS_LOCALE = "local";
	private static final String LOGIN_PARAMS_USERNAME = "username";
	private static final String LOGIN_PARAMS_PASSWORD = "password";
	private static final String LOGIN__API_VER = "version";
	/**
	 * Sent as 'local' by the two getJSONRequest* builders.
	 */
	private Object local = "en";
	/**
	 * Monitor for the first-page handshake between init and its sync thread.
	 */
	private Object lock = new Object();
	private String displayBuyButton;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Holds the single 'publisher_update' flag behind setLatestsyncAnchor and getPublisherUpdated.
	 */
	private SharedPreferences mPublisherUpdatePreferences;
	/**
	 * Handed out through the getters below, together with isDownloadLocked, which starts as true.
	 */
	public Object downloadLock=new Object();
	public Boolean isDownloadLocked=true;	
	public String username;
	/**
	 * Returned by getBooksCacheDirectory. The per-user book folders that the delete methods clean
	 * sit under this same path.
	 */
	private String DEFAULT_PATH = 
			Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/com.aha.androidAhaeubooks" + 
			"/book";
			public ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();

        			public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue()
        			{
        				return concurrentLinkedQueue;
        			}
        			public Object getDownloadLock()
        			{
        				return downloadLock;
        			}

        			public Boolean getIsDownloadLocked()
        			{
        				return isDownloadLocked;
        			}
        			public void setIsDownloadLocked(Boolean isDownloadLocked)
        			{
        				this.isDownloadLocked=isDownloadLocked;
        			}






        			/**
        			 * Broadcast after a sync, a delete or logout so that screens reload. The login
        			 * paths put a 'login' extra on this same shared Intent, so that extra also
        			 * travels with every later broadcast of it.
        			 */
        			public Intent refreshIntent = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");

	/**
	 * Sent by the login paths just before their doSync call.
	 */
	public Intent loadBookshelfIntent = new Intent("com.zendanor.aha.android.bookstore.refresh.bookshelf");

	/**
	 * storage must be set before init, because init reads settings from it and may start the first
	 * sync. init can block this constructor, and so the first getInstance call, until the first
	 * catalogue page is stored. initDownoadDirectory runs last and sets downloadDirectory, which
	 * addToDownloadBasket passes to the download queue.
	 */
	private BookstoreClient(Context context) {
		System.out.println("MigrationCrash"+" BookstoreClient"+" Constructor");
		this.context = context;
		jParser = new JSONParser(context);
		jsonParser = new JSONParser(context);
		storage = StorageFactory.getInstance(context).getStorage();
		mSecurity = SecurityProvider.getSecurityModule(context, 0);
		mVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		mPublisherUpdatePreferences = context.getSharedPreferences(
				"pubslisher_date", Context.MODE_PRIVATE);

		// Sets up the thumbnail cache once, before any image download can be queued.
		ThumbnailManager.setCacheMemory(context);
		System.out.println("MigrationCrash"+" BookstoreClient"+" Constructor"+" storage = "+storage);
		init();
		initDownoadDirectory();
	}

	/**
	 * Null until a login or account-creation call has parsed a response.
	 */
	public AuthSettings getAuthSettings() {
		return auth;
	}

	/**
	 * Creates the client lazily on the first call. Later calls return the same object and ignore
	 * their Context, so the Context kept is the one passed by the first caller.
	 */
	public static ServiceClient getInstance(Context c) {
		if (instance == null) {
			instance = new BookstoreClient(c);
		}
		return instance;
	}

	@Override
	public void updateSettingsDB() {
		// Sets the cpUid preference to a fixed value. deleteBook later reads cpUid to build the
		// folder path of book ids that contain '_'.
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setcpUid("1111");

	}

	/**
	 * Loads the settings and derives the connection fields. Stored settings are used as they are,
	 * except that a store missing 'display.buy' or 'display.cp' has those flags, and the login
	 * flag, refreshed from the asset. Runs from the constructor and blocks when the catalogue
	 * table is empty.
	 */
	@Override
	public void init() {

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "init :- Storage");
		}

		// A NullPointerException from getAllSettings leads to the asset defaults. Any other
		// exception is only printed and leaves settings at its earlier value. On the first call
		// that value is null, so the defaults branch still runs.
		try {
			System.out.println("MigrationCrash "+" BookstoreClient"+" init storage= "+storage);
			settings = storage.getAllSettings();
		} catch (NullPointerException npe) {

			settings = null;
		} catch(Exception e){
			e.printStackTrace();
		}

		// First run, or settings that could not be read. Every asset property goes into the map,
		// three of them are also mirrored into preferences, and the whole map is saved with one
		// addSettings call after the loop. If the asset cannot be opened or read, nothing is saved
		// and the map stays empty.
		if (null == settings) {
			settings = new HashMap<String, String>();
			try {

				InputStream is = context.getAssets().open(
						"deviceconfig.properties");
				Properties prop = new Properties();
				prop.load(is);
				is.close();
				// Properties.keySet is a Set<Object>. The double cast lets the loop treat the keys
				// as strings, which holds because load produces only string keys.
				for (String key : (Set<String>) (Set) prop.keySet()) {
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), "Loading Default Property :"
								+ "key=" + key + ",value="
								+ prop.getProperty(key));
					}
					settings.put(key, prop.getProperty(key));

					// Only 'true', in any letter case, turns the login flag on. Any other value,
					// such as 'yes', turns it off.
					if (key.equalsIgnoreCase("login.gigya")) {
						Log.i(TAG, "login.gigya");
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						if (prop.getProperty(key).equalsIgnoreCase("true")) {
							mGooglePreferences.setGigyaLogin(true);
							Log.i(TAG, "login.gigya=true");
						} else {
							mGooglePreferences.setGigyaLogin(false);
							Log.i(TAG, "login.gigya=false");
							
						}
					}

					// Here the test is reversed: only 'false', in any case, sets the status off.
					// 'no' or an empty value set it on.
					if (key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						if (prop.getProperty(key).equalsIgnoreCase("false")) {
							mGooglePreferences.setCPStatus(false);
						} else
							mGooglePreferences.setCPStatus(true);

					}

					// Same rule as for display.cp: only 'false' turns the bookshelf flag off.
					if (key.equalsIgnoreCase("display.bookshelf")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						if (prop.getProperty(key).equalsIgnoreCase("false"))
							mGooglePreferences.setonbookshelf(false);
						else
							mGooglePreferences.setonbookshelf(true);

					}

				}
				// Reached only when the asset was read, so all defaults reach storage in this one
				// call.
				storage.addSettings(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// androidDeviceId and locale are also assigned below, after the settings are loaded,
			// so launches that find stored settings set them as well.
			androidDeviceId = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			locale = settings.get("application.locale");
		}

		else if(!settings.containsKey("display.buy") || !settings.containsKey("display.cp")){
			try {
				InputStream is = context.getAssets().open("deviceconfig.properties");
				Properties prop = new Properties();
				prop.load(is);
				is.close();
				for (String key : (Set<String>) (Set) prop.keySet()) {
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), "Loading Default Property :"
								+ "key=" + key + ",value="
								+ prop.getProperty(key));
					}
					
					
					// Re-applies the login flag from the asset and overwrites any stored value for
					// it.
					if (key.equalsIgnoreCase("login.gigya")) {
						settings.put(key, prop.getProperty(key));
						storage.addSetting(key, prop.getProperty(key));
						Log.i(TAG, "login.gigya");
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						if (prop.getProperty(key).equalsIgnoreCase("true")) {
							mGooglePreferences.setGigyaLogin(true);
							Log.i(TAG, "login.gigya=true");
						} else {
							mGooglePreferences.setGigyaLogin(false);
							Log.i(TAG, "login.gigya=false");
							
						}
					}
					
					
					// Fills 'display.buy', from which displayBuyButton is read below.
					if (key.equalsIgnoreCase("display.buy")) {
						settings.put(key, prop.getProperty(key));
						storage.addSetting(key, prop.getProperty(key));
					}

					if (key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						if (prop.getProperty(key).equalsIgnoreCase("false")) {
							mGooglePreferences.setCPStatus(false);
						} else
							mGooglePreferences.setCPStatus(true);
						}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}


		// A non-numeric level throws inside the try and is ignored, which keeps the logger's
		// current level.
		String logLevel = settings.get("app.log.level");
		if (logLevel != null) {
			try {
				Logger.setLogLevel(Integer.parseInt(logLevel));

			} catch (Exception e) {
			}
		}

		// These fields are refreshed on every init from the map, whichever branch filled it.
		host = settings.get("server.url");

		apiVersion = settings.get("server.api.version");
		privatekey = settings.get("privatekey");
		loginURL = settings.get("login.url");
		forgetPasswordURL = settings.get("forgetpassword.url");
		Log.v("@@@@@@@", "forgetPasswordURL is:"+forgetPasswordURL);
		displayBuyButton = settings.get("display.buy");
		// Concatenated without a separator. With host 'H' and version '/V' the result is 'H/V',
		// and doSync then posts to 'H/V/synccatalogue'.
		this.serverURL = host + this.apiVersion;
		// ANDROID_ID is used as the device id in catalogue-side and login requests and, through
		// androidDeviceId, in selection sync.
		this.devicelocalId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		androidDeviceId = devicelocalId;
		locale = settings.get("application.locale");
		// An empty catalogue table triggers a full sync on a new thread. The current thread then
		// waits until the listener reports the first page, so callers find at least one page of
		// catalogue rows when construction returns, unless the sync failed.
		if (storage.getCatalogsCount() == 0) {

			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "initial FULL SYNC  ");
			}

			new Thread(new Runnable() {
				public void run() {
					try {
						doSync(new SyncListener() {

							@Override
							public void sendingItems(int totalCount,
									int processed, String message) {}

							@Override
							public void receivingItems(int totalCount,
									int processed, String message) {
								// doSync reports progress after storing each page, so this first
								// call means the first page is already in storage. Later calls see
								// the flag already true and skip the lock.
								if (!isFirstPageSynched) {
									synchronized (lock) {
										isFirstPageSynched = true;
										lock.notify();
									}
								}
							}
						});
					} catch (BookstoreException e) {
						e.printStackTrace();
					} finally {
						// also wakes the constructor when the sync failed or never started
						synchronized (lock) {
							isFirstPageSynched = true;
							lock.notify();
						}
					}
				}
			}).start();

			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Fired FULL SYNC   ");
			}

			// The loop re-checks the flag after each wake-up, so a spurious wake-up does not end
			// the wait. An interrupt does end it early, possibly with the flag still false.
			synchronized (lock) {
				try {
					while (!isFirstPageSynched) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Creates the tmp subfolder under the app's ebooks folder, which also creates the ebooks
	 * folder itself. It then stores the ebooks path, with a trailing '/', in downloadDirectory.
	 * Runs from the constructor and before each login, so the folder reappears if it was removed.
	 */
	private void initDownoadDirectory() {
	String ebooksFolderPath = Environment.getExternalStorageDirectory()+ "/Android/data/com.aha.androidAhaeubooks" + "/ebooks/";
         File tmpFolder= new File(Environment.getExternalStorageDirectory()
		 + "/Android/data/com.aha.androidAhaeubooks/ebooks/" + "tmp");
         if (!tmpFolder.exists()) {             
		 System.out.println("Directory not found: creating..");
         tmpFolder.mkdirs();         } else {
		 System.out.println("Directory found: ..");
                       }
	
	downloadDirectory = ebooksFolderPath;
		}

	/**
	 * Adds the device id, a fixed locale and app version, and the email as username to the
	 * caller's own JSONObject, then posts it to a fixed path on host. The 'e' field of the answer
	 * decides the outcome. 'device_revoked' only broadcasts to DeauthorizeReceiver and logs nobody
	 * in. 'device_limit_exceeded' throws, and anything else counts as a login. A missing 'e' field
	 * makes getString throw, and the catch below turns that, like every other failure, into a
	 * BookstoreException.
	 */
	@Override
	public void socialLogin(JSONObject socialuserdetails,String Provider,String Socialemail ) throws BookstoreException {
		Log.d(TAG,"Bookstore Client socialLogin");
		try {
			initDownoadDirectory();
			socialuserdetails.put("deviceId", devicelocalId);
			socialuserdetails.put("local", "en");
			socialuserdetails.put("appVer", "194REYE032");
			socialuserdetails.put("username", Socialemail);
			
			String url = host + "/custom/applogin/ahasamllogin";
			
			PostRequest postrequest = new PostRequest(url,socialuserdetails, null);
			ByteArrayOutputStream response = postrequest.execute();
			if (response != null) {
				JSONObject jsonobject = new JSONObject(response.toString());
				if(jsonobject.getString("e").contains("device_revoked")) {
					
					Intent i = new Intent();
					i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
					i.setComponent(new ComponentName(context.getPackageName(),
							"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					context.sendBroadcast(i);
				}else if(jsonobject.getString("e").contains("device_limit_exceeded")) {
					throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
				} else {
				// Both branches leave the new user id in the map and in storage. When an id is
				// already present, the old stored row is deleted before the new one is added.
				auth = jParser.parserLoginResponse(response.toString());

				if (settings.get(AUTH_SETTINGS) == null) {
					settings.put(AUTH_SETTINGS, auth.getuId());
					storage.addSetting(AUTH_SETTINGS, auth.getuId());
				} else {
					storage.deleteSetting(AUTH_SETTINGS);
					settings.put(AUTH_SETTINGS, auth.getuId());
					storage.addSetting(AUTH_SETTINGS, auth.getuId());
				}

				refreshIntent.putExtra("login", true);
				mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
				mGooglePreferences.setuId(auth.getuId());
				// Compares the new id with the id saved at the last logout. If an earlier user was
				// different, their shelf, anchors, bookmarks and files are removed before the sync
				// below refills them.
				deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());
				// put the user profile in preferences
				SharedPreferences pref = context.getSharedPreferences("account", 0);
				SharedPreferences.Editor editor = pref.edit();

				editor.putString("UserName", Socialemail);

				String photoOrignalURL = socialuserdetails.optString("photoURL",
						null);
				String thumbnailURL = socialuserdetails.optString("thumbnailURL",
						null);
				String profileURL = socialuserdetails.optString("profileURL",
						null);

				String firstName = socialuserdetails.optString("firstName", null);
				String lastName = socialuserdetails.optString("lastName", null);
				String email = socialuserdetails.optString("email", null);
				
				
				editor.putString("photoURL", photoOrignalURL);
				editor.putString("thumbnailURL", thumbnailURL);
				editor.putString("profileURL", profileURL);

				editor.putString("firstName", firstName);
				editor.putString("lastName", lastName);
				editor.putString("email", email);

				editor.commit();


				// doSync runs on the calling thread, so this call returns only after the
				// catalogue, categories and bookshelf have synced. Any sync failure surfaces as
				// this method's BookstoreException.
				context.sendBroadcast(loadBookshelfIntent);
				doSync(null);
				
			}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}
	
	/**
	 * Does nothing, and raises no error, when either argument is blank; both values are trimmed
	 * before sending. A configured 'login.url' replaces the default serverURL plus '/login'
	 * endpoint. A null response also ends quietly. Otherwise the steps match socialLogin from the
	 * user id onward.
	 */
	@Override
	public void login(String userName, String password)
			throws BookstoreException {
		try {
			initDownoadDirectory();
			if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {
				username = userName;
				JSONObject param = new JSONObject();
				param.put(LOGIN_PARAMS_USERNAME, userName.trim());
				param.put(LOGIN_PARAMS_PASSWORD, password.trim());
				// Read again from the map on each call, so a setting changed after init takes
				// effect.
				loginURL = settings.get("login.url");

				PostRequest postrequest;
				if(loginURL != null && !loginURL.isEmpty()){
					postrequest = new PostRequest(loginURL,param, null);
				}else{
					postrequest = new PostRequest(serverURL+URI_USER_LOGIN,param, null);
				}

				ByteArrayOutputStream response = postrequest.execute();
				if (response != null) {
					auth = jParser.parserLoginResponse(response.toString());
					
					if (settings.get(AUTH_SETTINGS) == null) {
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					} else {
						storage.deleteSetting(AUTH_SETTINGS);
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					}

					refreshIntent.putExtra("login", true);
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					mGooglePreferences.setuId(auth.getuId());
					deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());
					// put the user profile in preferences
					SharedPreferences pref = context.getSharedPreferences("account", 0);
					SharedPreferences.Editor editor = pref.edit();
					
					editor.putString("UserName", userName);					

					
					// param holds only the username and password, so each of these optString calls
					// yields null. After a password login the stored profile fields are therefore
					// null.
					String photoOrignalURL = param.optString("photoURL",null);
					String thumbnailURL = param.optString("thumbnailURL",null);
					String profileURL = param.optString("profileURL",null);					
					String firstName = param.optString("firstName", null);
					String lastName = param.optString("lastName", null);
					String email = param.optString("email", null);
					
					
					editor.putString("photoURL", photoOrignalURL);
					editor.putString("thumbnailURL", thumbnailURL);
					editor.putString("profileURL", profileURL);
					
					editor.putString("firstName", firstName);
					editor.putString("lastName", lastName);
					editor.putString("email", email);
					
					editor.commit();
					

					context.sendBroadcast(loadBookshelfIntent);						
					doSync(null);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Posts the trimmed name as 'email' only when 'forgetpassword.url' is set; with no URL
	 * configured it returns without a request. The value parserForgetResponse returns is
	 * discarded, so callers learn only of failures, through BookstoreException.
	 */
	@Override
	public void forgotPassword(String userName)
			throws BookstoreException {
		try {
			if (StringUtil.isNotBlank(userName)) {
				username = userName;
				JSONObject param = new JSONObject();
				param.put("email", userName.trim());
				forgetPasswordURL = settings.get("forgetpassword.url");

				Log.v("@@@@@@@", "@forgetPasswordURL is:"+forgetPasswordURL);
				if(forgetPasswordURL != null && !forgetPasswordURL.isEmpty()){

					PostRequest postrequest = new PostRequest(forgetPasswordURL,param, null);
					ByteArrayOutputStream response = postrequest.execute();
					if (response != null) {

						jParser.parserForgetResponse(response.toString());
					}	
				}


			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}
	/**
	 * Holds the stream from the last getConfigurationStream call, which closeConfigFileStream
	 * closes. DownloadConfigurationFile declares a local with the same name, so it does not touch
	 * this field.
	 */
	BufferedInputStream bis = null;

	
	/**
	 * Base request body for catalogue-side calls. When the user is signed out the uid value is
	 * null. org.json's put with a null value removes the key, so such a request carries no uid at
	 * all.
	 */
	private JSONObject getJSONRequestObject() throws JSONException,
	BookstoreException {
		JSONObject params = new JSONObject();
		params.put(LOGIN_PARAMS_DEVICE_ID, devicelocalId);
		params.put("local", local);
		params.put(LOGIN_PARAMS_APP_VER, this.appVersion);
		params.put("uid", settings.get(AUTH_SETTINGS));

		return params;

	}
	/**
	 * The same body plus 'version'. It is built once, when the download queue is created, so its
	 * uid is the one signed in at that moment.
	 */
	private JSONObject getJSONRequestObjectForProtectedEbooks() throws JSONException,
	BookstoreException {
		JSONObject params = new JSONObject();
		params.put(LOGIN_PARAMS_DEVICE_ID, devicelocalId);
		
		params.put("local", local);
		params.put(LOGIN_PARAMS_APP_VER, this.appVersion);
		params.put("uid", settings.get(AUTH_SETTINGS));
		params.put(LOGIN__API_VER, this.apiVersion_download);

		return params;

	}


	/**
	 * Reads only the in-memory map. After logout the key maps to null, so this returns false.
	 */
	@Override
	public boolean isSignedUp() {
		if (settings.get(AUTH_SETTINGS) != null) {
			// User is signed up
			Log.d(TAG, "settings:=" + settings.get(AUTH_SETTINGS));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Local sign-out happens only when the server confirms deregistration. A false answer changes
	 * nothing, and a failure surfaces from deRegister as a BookstoreException. The user id is
	 * saved as the previous user, so a later login by the same user keeps the local data. Both
	 * online timestamps return to '0', so the next online sync asks for everything.
	 */
	@Override
	public void logout() throws BookstoreException {
		if (deRegister()) {
			// Clears, in place, the list object that getBackup returns.
			if (storage.getBackup() != null) {
				Log.d(TAG, "logout getbackup data is there");
				storage.getBackup().clear();
			}
			storage.deleteSetting(AUTH_SETTINGS);
			settings.put(AUTH_SETTINGS, null);
			settings.put("app.catlogs.syncanchor", null); // Also make the
			// anchor value empty
			storage.deleteSetting("app.catlogs.syncanchor");
			
			// Resets the stored download states; logout itself deletes no files.
			storage.updateDownloadStatus();	
			
			//Storing logged out user to preference
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);
			String uid = mGooglePreferences.getuId();
			if (uid != null) {

				Log.d(TAG, "logout :uid" + uid);
				mVersionPreferences.setPreviousUId(uid);

			}else{
				Log.d(TAG, "User id is null");
			}
			
			mVersionPreferences.setOnlineBookmarkTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", "0");
			mVersionPreferences.setOnlineHilitesTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", "0");
			
			context.sendBroadcast(refreshIntent);
		}

	}
	/**
	 * Returns 0 when the id matches the id saved at the last logout, 1 when it differs, -1 when
	 * either id is null, and 2 when mGooglePreferences has not been set yet. For example, a saved
	 * 'u1' and a current 'u2' give 1. deletePreviousUserData treats every value except -1 and 0 as
	 * a different user, so 2 also leads to a wipe.
	 */
	public int isPreviousUser(String currentUserId){

		if(mGooglePreferences == null){
			Log.d(TAG, "mGooglePreferences is  null");
			return 2;
		}
		
		String prevUserId = mGooglePreferences.getPreviousUId();
		Log.d(TAG, "isPreviousUser :prevUserId"+prevUserId+ "current user id:-"+currentUserId);
		if(currentUserId != null &&  prevUserId != null){
			
			if (prevUserId != null && currentUserId.equals(prevUserId)) {
				Log.d(TAG, "isPreviousUser Same User");
				return 0;
			}else{
				Log.d(TAG, "isPreviousUser Different User");
				return 1;
			}
		}else{
			Log.d(TAG, "isPreviousUser User null");
			return -1;

		}

	}
	/**
	 * Returns true only for the same user; -1 returns false with nothing removed. For a different
	 * user it clears the catalogue anchor in the map, the bookshelf rows, both anchors in storage,
	 * all bookmarks and the download states. It then removes the earlier user's book folder, a PDF
	 * named after that user, and the shared video and subtitle folders, and returns false.
	 */
	public boolean deletePreviousUserData(int status, String prevUserId) {

		Log.d(TAG, "deletePreviousUserData");

		if(status == -1){
			Log.d(TAG, " deletePreviousUserData:user is not available");	
			return false;
		}
		else if(status == 0){
			
			Log.d(TAG, "deletePreviousUserData:previous user");
			return true;
			
		}else{
			Log.d(TAG, "deletePreviousUserData: different user");
			// Storing null instead of removing the key keeps the key present. doSync reads the
			// null as having no anchor.
			settings.put("app.catlogs.syncanchor", null); // reset the catalogue anchor
			storage.deleteMyBookshelf(0);
			storage.deleteSetting("app.bookshelf.syncanchor"); // reset sync anchor
			storage.deleteSetting("app.catlogs.syncanchor");
			deleteAllBookmarkDatabase();
			storage.updateDownloadStatus();
			// Paths built from the earlier user's id go through deleteAppFiles, which checks
			// containment. The shared folders below use deleteFiles directly.
			deleteAppFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/book" + "/" + prevUserId);
			deleteAppFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/ebooks/" + prevUserId
					+ ".pdf");
			deleteFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/ebooks/"
					+ "evideos");
			deleteFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/book/" + "evideos");
			deleteFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/book/" + "srt");
			return false;
		}


	}
	/**
	 * Opens the bookmarks database, deletes every bookmark row through deleteBookmark(), and
	 * closes the database again.
	 */
	private void deleteAllBookmarkDatabase() {

		BookmarksDAO epubBookmark = new BookmarksDAO(context);
		epubBookmark.open();
		epubBookmark.deleteBookmark();

		epubBookmark.close();

	}
	/**
	 * Resolves both paths with getCanonicalPath, which removes '..' segments, and deletes only a
	 * target strictly inside the app's data folder. For example, a book id of '../../x' resolves
	 * outside that folder and is skipped. The folder itself also fails the test, because the
	 * prefix check requires a separator after it. Resolution errors are logged and nothing is
	 * deleted.
	 */
	private static void deleteAppFiles(String path) {
		try {
			String base = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				deleteFiles(target);
			} else {
				Log.d(TAG, "error in deletion");
			}
		} catch (IOException e) {
			Log.d(TAG, "error in deletion");
		}
	}

	/**
	 * Starts 'rm -r' as a separate process and returns without waiting for it, so the path may
	 * still exist when this method returns. A path that does not exist is ignored.
	 */
	public static void deleteFiles(String path) {

		File file = new File(path);

		if (file.exists()) {
			Runtime runtime = Runtime.getRuntime();
			try {
				// pass the path as a single argument so spaces cannot split it
				runtime.exec(new String[] { "rm", "-r", path });
			} catch (IOException e) {
				Log.d(TAG, "error in deletion");
			}

		}

	}

	@Override
	public List<Category> getCategories() {
		return storage.getCategories();
	}

	@Override
	public List<Category> getSubCategories(String categoryId) {
		return storage.getSubCategories(categoryId);
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Appends the id directly to '/product' with no separator, so id '42' gives host +
	 * '/product42'. The signed-in check does not change the result.
	 */
	@Override
	public String getBooKWebURL(String bookId) {
		String userId = settings.get(AUTH_SETTINGS);
		if (userId != null) {
			return host + URI_PRODUCT+bookId;
		}
		return host + URI_PRODUCT+bookId;

	}

	/**
	 * Pulls the catalogue page by page into storage, syncs categories and, when signed in, the
	 * bookshelf, then broadcasts refreshIntent. A call made while another sync runs returns at
	 * once. With a saved anchor, only changes since it are requested, starting at index 0. Without
	 * one, the request resumes at the number of rows already stored. A set catalogue-migration
	 * flag forces index 0 once and is then cleared.
	 */
	@Override
	public void doSync(SyncListener listener) throws BookstoreException {

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		if (isSyncInProgress) {
			return;
		}

		isSyncInProgress = true;
		String url = serverURL + URI_SYNCCATALOGUE;
		int totalCount = 0;
		int processedCount = 0;
		int startIndex = 0;
		String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
		if (lastSyncAnchor != null) {
			startIndex = 0;
			
		} 
		else {
			if(!mGooglePreferences.getCatalogMigration())
				startIndex = storage.getCatalogsCount();
			else {
				
				mGooglePreferences.setCatalogsMigration(false);	
					startIndex = 0;
				
			}
		}
		SyncCatlog catlog = null;

		// Pages of PAGE_LIMIT (20). Starting from 0 with a server total of 45, pages of 20, 20 and
		// 5 bring startIndex to 45 and end the loop. The total is taken from the first
		// response that reports a positive count.
		do {
			boolean pageStored = false;
			try {
				JSONObject params = new JSONObject();
				// With no anchor, the null value removes 'lastUpdated' from the body, which asks
				// for the full catalogue.
				params.put("lastUpdated", lastSyncAnchor);
				params.put("startIndex", startIndex);
				params.put("count", PAGE_LIMIT);

				PostRequest postrequest = new PostRequest(url, params, null);
				ByteArrayOutputStream response = postrequest.execute();
				final String res = response.toString();
				
				JSONObject jsonobject = new JSONObject(res);
				// A revoked device only triggers a broadcast; the page is still parsed and stored.
				// This broadcast uses the bare action 'device_revoked' with the 'fromBookShelf'
				// extra, and its explicit component routes it to DeauthorizeReceiver.
				if(jsonobject.getString("e").contains("device_revoked"))
				{
					Intent i = new Intent();
					i.setAction("device_revoked");
					i.setComponent(new ComponentName(context.getPackageName(),
							"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					i.putExtra("fromBookShelf", true);
					context.sendBroadcast(i);
				}
				
				catlog = jParser.parserSyncCatalogue(response.toString());
				// totalCount is taken from the first page that reports a positive count. Later
				// pages cannot change it.
				if (totalCount <= 0)
					totalCount = catlog.getTotalCount();
				List<CatalogItem> bookList = catlog.getBooklist();
				int fetchedBooks = bookList.size();
				Log.d(TAG,"doSync: Books size "+bookList.size());
				

				storage.getAllSettings();
				storage.addCatlogBooks(bookList);
				processedCount = processedCount + fetchedBooks;
				System.out.println("startIndex********" + processedCount);
				if (listener != null) {
					listener.receivingItems(totalCount, processedCount,
							"Syncing Catalogue ...");
				}
				// the next page starts after the items received so far
				startIndex = startIndex + fetchedBooks;
				pageStored = true;
				// An empty page ends the loop even when startIndex is still below totalCount. A
				// server total larger than the items it actually returns therefore cannot keep the
				// loop running.
				if (fetchedBooks == 0)
					break;
				
				} catch (JSONException je) {
				je.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			}finally{
				// A failed page leaves pageStored false, so isSyncInProgress is cleared here and
				// the next call can try again. The exception then propagates as
				// BookstoreException('Server Error').
				if (!pageStored)
					isSyncInProgress = false;
			}
		} while (startIndex < totalCount);

		// The anchor row is updated when one existed and added otherwise, and the map is kept in
		// step. catlog holds the last page, whose anchor the next sync sends.
		if (lastSyncAnchor != null) {
			storage.updateSetting("app.catlogs.syncanchor",
					catlog.getSyncAnchor());
		} else {
			storage.addSetting("app.catlogs.syncanchor", catlog.getSyncAnchor());
		}

		settings.put("app.catlogs.syncanchor", catlog.getSyncAnchor());
		// Cleared before categories and the bookshelf run, so a later sync can start even if a
		// category failure below ends this call. A category failure propagates, while bookshelf
		// failures are only printed.
		isSyncInProgress = false;
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					" next Sync Anchor" + catlog.getSyncAnchor());
		}

		doSyncCategories(listener);
		if (isSignedUp()) {
			try {
				doSyncMybookshelf(listener);
				System.out.println("doSyncMybookshelf()");

			} catch (BookstoreException e) {
				e.printStackTrace();
			}
		}

		context.sendBroadcast(refreshIntent);
		isSyncInProgress = false;

	}


	/**
	 * Same catalogue paging as doSync, without progress reporting, for use at startup. Its
	 * broadcasts carry 'fromSplash', and it calls the splash variants for categories and the
	 * bookshelf. Once the catalogue is stored, only the category step can still fail the call.
	 */
	@Override
	public void doSyncForSplashScreen() throws BookstoreException {

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		if (isSyncInProgress) {
			return;
		}

		isSyncInProgress = true;
		String url = serverURL + URI_SYNCCATALOGUE;
		int totalCount = 0;
		int processedCount = 0;
		int startIndex = 0;
		String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
		if (lastSyncAnchor != null) {
			startIndex = 0;
		} else {
			if(!mGooglePreferences.getCatalogMigration())
				startIndex = storage.getCatalogsCount();
			else {
				
				mGooglePreferences.setCatalogsMigration(false);	
					startIndex = 0;
			}
		}
		SyncCatlog catlog = null;

		do {
			boolean pageStored = false;
			try {
				JSONObject params = new JSONObject();
				params.put("lastUpdated", lastSyncAnchor);
				params.put("startIndex", startIndex);
				params.put("count", PAGE_LIMIT);

				PostRequest postrequest = new PostRequest(url,params, null);
				ByteArrayOutputStream response = postrequest.execute();
				final String res = response.toString();
				
				JSONObject jsonobject = new JSONObject(res);
				// Here the revoked-device broadcast uses the deauthorize action with the
				// 'fromSplash' extra. As in doSync, the page is still stored.
				if(jsonobject.getString("e").contains("device_revoked")) {
					Intent i = new Intent();
					i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
					i.setComponent(new ComponentName(context.getPackageName(),
							"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					i.putExtra("fromSplash", true);
					context.sendBroadcast(i);
				}

				catlog = jParser.parserSyncCatalogue(response.toString());
				if (totalCount <= 0)
					totalCount = catlog.getTotalCount();
				List<CatalogItem> bookList = catlog.getBooklist();
				int noBooks = bookList.size();

				storage.getAllSettings();
				storage.addCatlogBooks(bookList);
				processedCount = processedCount + noBooks;
				System.out.println("startIndex********" + processedCount);
				// the next page starts after the items received so far
				startIndex = startIndex + noBooks;
				pageStored = true;
				if (noBooks == 0)
					break;

			} catch (JSONException je) {
				je.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			}finally{
				if (!pageStored)
					isSyncInProgress = false;
			}
		} while (startIndex < totalCount);

		if (lastSyncAnchor != null) {
			storage.updateSetting("app.catlogs.syncanchor",
					catlog.getSyncAnchor());
		} else {
			storage.addSetting("app.catlogs.syncanchor", catlog.getSyncAnchor());
		}

		settings.put("app.catlogs.syncanchor", catlog.getSyncAnchor());
		isSyncInProgress = false;
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					" next Sync Anchor" + catlog.getSyncAnchor());
		}

		doSyncCategoriesforSplash();
		if (isSignedUp()) {
			try {
				doSyncMybookshelfForSplash();
				System.out.println("doSyncMybookshelf()");

			} catch (BookstoreException e) {
				e.printStackTrace();
			}
		}

		context.sendBroadcast(refreshIntent);
		isSyncInProgress = false;

	}
	/**
	 * Posts the base request body. Unless the answer reports 'device_limit_exceeded', it deletes
	 * each returned category by id and then adds the list. Returned categories thus replace stored
	 * ones with the same ids, while stored categories the server did not return remain. A limit
	 * error broadcasts the url-not-found refresh, with 'DownloadUrl' set to the error text, and
	 * throws with the localized limit message.
	 */
	private void doSyncCategories(SyncListener listeners)
			throws BookstoreException {
		String url = serverURL + URI_GETCATEGORIES;
		Categories categories;
		try {
			System.out.println("Syncing Categories ,,,,,,count==>" + ++count);
			if (listeners != null) {
				listeners.receivingItems(0, 0, "Syncing Categories ...");
			}
			
			JSONObject params = getJSONRequestObject();
			
			final PostRequest postrequest = new PostRequest(url,params, null);
			ByteArrayOutputStream response = postrequest.execute();
			final String res = response.toString();
			

			JSONObject jsonobject = new JSONObject(res);
			if(jsonobject.getString("e").contains("device_revoked")) {
				Intent i = new Intent();
				i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
				i.setComponent(new ComponentName(context.getPackageName(),
						"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
				i.putExtra("fromBookShelf", true);
				context.sendBroadcast(i);
			}
			
			// A revoked device does not stop this step. Only the limit error skips the category
			// update.
			if(!jsonobject.getString("e").contains("device_limit_exceeded")) {

			categories = jParser.parseCategories(response.toString());
			Log.v("Bookstoreclient", "categories"+categories);
			Log.v("Bookstoreclient", "@@categories"+categories.getCategories().size());
			List<Category> list = categories.getCategories();
			for (Category category : list) {
				storage.deleteCategory(category.getId());
			}
			storage.addCategories(list);
			} else {
				Log.d(TAG,"result has error device_limit_exceeded");
				Intent intent = new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
				intent.putExtra("DownloadUrl", "device_limit_exceeded");
				context.sendBroadcast(intent);
				throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
			}
		} catch (JSONException je) {
			je.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}

	/**
	 * Splash variant. Here the limit check comes first and throws before anything is stored;
	 * otherwise categories are replaced by id as in doSyncCategories.
	 */
	private void doSyncCategoriesforSplash() throws BookstoreException {
		String url = serverURL + URI_GETCATEGORIES;
		Categories categories;
		try {
			System.out.println("Syncing Categories ,,,,,,count==>" + ++count);
			JSONObject params = getJSONRequestObject();

			final PostRequest postrequest = new PostRequest(url,params, null);
			ByteArrayOutputStream response = postrequest.execute();
			final String res = response.toString();
			
			JSONObject jsonobject = new JSONObject(res);
			Log.d(TAG,"response "+jsonobject);
			if(jsonobject.getString("e").contains("device_revoked")) {
				
				Intent i = new Intent();
				i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
				i.setComponent(new ComponentName(context.getPackageName(),
						"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
				i.putExtra("fromSplash", true);
				context.sendBroadcast(i);
			}

			if(jsonobject.getString("e").contains("device_limit_exceeded")) {

				Intent intent = new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
				intent.putExtra("DownloadUrl", "device_limit_exceeded");
				context.sendBroadcast(intent);
				throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
			}
			categories = jParser.parseCategories(response.toString());

			List<Category> list = categories.getCategories();
			for (Category category : list) {
				storage.deleteCategory(category.getId());
			}
			storage.addCategories(list);
		} catch (JSONException je) {
			je.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}

	}

	/**
	 * Fetches shelf changes since the stored bookshelf anchor, removes the ids the response lists
	 * for deletion, adds the returned books and saves the new anchor. The anchor is read from
	 * storage, not from the settings map. mGooglePreferences must already be set, which doSync
	 * does before calling this.
	 */
	public void doSyncMybookshelf(SyncListener listener)
			throws BookstoreException {
		try {
			if (listener != null) {
				listener.receivingItems(0, 0, "Syncing Mybookshelf ...");
			}
			String url = serverURL + URI_MYBOOKSHELF;
			String lastSyncAnchor=null;

			if(storage.getSettings("app.bookshelf.syncanchor" ) !=null)
			{ 
				lastSyncAnchor=storage.getSettings(
						"app.bookshelf.syncanchor" ).get(
								"app.bookshelf.syncanchor" );
			}

			JSONObject params = getJSONRequestObject();
						
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
						+lastSyncAnchor);
			}
			
			// Without an anchor the request has no 'lastUpdated'. The bookshelf migration flag, if
			// set, is then cleared, so it affects only the first full fetch.
			if (lastSyncAnchor != null){
				params.put("lastUpdated", lastSyncAnchor);
			}else if(mGooglePreferences.getBookshelfsMigration()) {
				
				mGooglePreferences.setBookshelfsMigration(false);
			}

			final PostRequest postrequest = new PostRequest( url,params, null);
			ByteArrayOutputStream response = postrequest.execute();
			final String res = response.toString();
			
			JSONObject jsonobject = new JSONObject(res);
			// A revoked device is broadcast, but parsing and storing the shelf still go ahead.
			if(jsonobject.getString("e").contains("device_revoked")) {
				
				Intent i = new Intent();
				i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
				i.setComponent(new ComponentName(context.getPackageName(),
						"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
				i.putExtra("fromBookShelf", true);
				context.sendBroadcast(i);
			}
			Mybookshelf mybookshelf = jParser.parserMyBookshelf(response
					.toString());
			String syncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ lastSyncAnchor);
	          }
			List<ShelfItem> bookList = mybookshelf.getBooklist();
			// Deletion runs before the additions below, so a book listed both for deletion and in
			// the book list ends up stored. Parse or delete errors here are printed, and the sync
			// continues with the additions.
			try
			{
				Set<String> deleteBooks = jParser.parsemybookfordelete( response.toString() ) ;
			    if(deleteBooks.size()<=0 )
			    {
			    	Log.e("remove", "dno books to remove" );
			    }
			    else
			    {
			    Iterator<String> ii =deleteBooks.iterator() ;
			    while( ii.hasNext() ) 
		          {
		          
		          storage.deleteBookshelfBook( ""+ii.next() );
		          }
			    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			storage.addBookshelfBooks(bookList);
			// Whether the row is updated or added depends on whether an anchor row existed when
			// the sync began. The map is not touched; the next bookshelf sync reads the anchor
			// back from storage.
			if (lastSyncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
			}

		} catch (JSONException je) {
			je.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}

	}

	/**
	 * Splash variant of doSyncMybookshelf, without progress reporting and without the deletion
	 * step. Books that the server lists for removal stay on the local shelf until a non-splash
	 * bookshelf sync runs.
	 */
	public void doSyncMybookshelfForSplash() throws BookstoreException {
		try {
			String url = serverURL + URI_MYBOOKSHELF;
			String lastSyncAnchor=null;

			if(storage.getSettings("app.bookshelf.syncanchor" ) !=null)
			{ 
				lastSyncAnchor=storage.getSettings(
						"app.bookshelf.syncanchor" ).get(
								"app.bookshelf.syncanchor" );
			}

			JSONObject params = getJSONRequestObject();

			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
						+lastSyncAnchor);
			}
			
			if (lastSyncAnchor != null){
				params.put("lastUpdated", lastSyncAnchor);
			}else if(mGooglePreferences.getBookshelfsMigration()) {
				
				mGooglePreferences.setBookshelfsMigration(false);
			}

			final PostRequest postrequest = new PostRequest( url,params, null);
			ByteArrayOutputStream response = postrequest.execute();
			final String res = response.toString();
			
			JSONObject jsonobject = new JSONObject(res);
			if(jsonobject.getString("e").contains("device_revoked")) {
				Intent i = new Intent();
				i.setAction("com.zendanor.aha.android.bookstore.deauthorize");
				i.setComponent(new ComponentName(context.getPackageName(),
						"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
				i.putExtra("fromSplash", true);
				context.sendBroadcast(i);
			}

			Mybookshelf mybookshelf = jParser.parserMyBookshelf(response
					.toString());
			String syncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ lastSyncAnchor);
			}
			List<ShelfItem> bookList = mybookshelf.getBooklist();
			storage.addBookshelfBooks(bookList);
			if (lastSyncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
			}

		} catch (JSONException je) {
			je.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}

	}
	// Queue image downloads and run them on a worker thread.
	@Override
	public void addToImageDownloadBasket(ImageDownloadTask task) {
		// debug has an empty body, so this builds the message but logs nothing.
		debug("addToImageDownloadBasket :-" + task.getBookId());
		// The queue is created once and shared by later calls. Each call made while the queue is
		// not stopped starts a new Thread over that same queue object.
		if (imageBasket == null) {
			imageBasket = new DownloadImageQueue(context, storage);
		}
		imageBasket.enqueueItem(task);

		if (!imageBasket.isStopped()) {
			new Thread(imageBasket).start();
		}
	}
	public Storage getStorage() {
		return storage;
	}
	@Override
	public void addToDownloadBasket(CatalogItem catalogItem) {
		// The first call fixes the queue's request body, endpoint and download directory. If
		// building the body throws, the error is printed and basket stays null.
		if (basket == null) {
			try {
				basket = new DownloadBookQueue(context,storage,getJSONRequestObjectForProtectedEbooks(),serverURL + URI_BOOKDOWNLOADURL, downloadDirectory);

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (BookstoreException e2) {
				
				e2.printStackTrace();
			}
		}

		// Passes the live settings map on every call, so the queue sees the current user id even
		// though its request body was built earlier.
		basket.setUserId(this.settings);
		basket.enqueueItem(catalogItem);
		// Start a worker only when the queue is not already running.
		if (!basket.isRunning()) {
			// The thread is named after the id of the book that started it.
			new Thread(basket, catalogItem.getId()).start();
		}

	}

	@Override
	public boolean isrun() {
		if (basket != null) {
			return basket.isRunning();
		} else {
			return false;
		}
	}

	/**
	 * Registers the user with the name and a password AES-encrypted with the configured
	 * 'privatekey'. The returned id is then handled as in the login paths, and doSync starts on a
	 * new thread without being awaited. Blank input and a null response both reach the
	 * NullPointerException at the end. Any exception inside the try, including JSON and network
	 * errors, becomes a BookstoreException.
	 */
	public void createNewAccount(String userName, String password)
			throws BookstoreException {

		if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {
			try {

				JSONObject params = getJSONRequestObject();
				params.put("newusername", userName);
				String password_final = AESEncryption.encrypt(password,
						this.privatekey);
				params.put("newpassword", password_final);
				String url = serverURL + URI_REGISTER;
				PostRequest postrequest = new PostRequest( url,params, null);
				ByteArrayOutputStream response = postrequest.execute();
				if (response != null) {
					auth = jParser
							.parserCreateAccountResponse(response.toString());

					if (settings.get(AUTH_SETTINGS) == null) {
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					} else {
						storage.deleteSetting(AUTH_SETTINGS);
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					}
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					mGooglePreferences.setuId(auth.getuId());
					deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());

					new Thread(new Runnable() {
						public void run() {
							try {
								doSync(null);
							} catch (BookstoreException e) {
								e.printStackTrace();
							}
						}
					}).start();
					return;

				}
			} catch (Exception e) {
				throw new BookstoreException(e.getMessage());
			}

		}
		throw new NullPointerException(
				"UserName and password should not be null");
	}

	@Override
	public int getCatalogsCount() {
		return storage.getCatalogsCount();
	}
	@Override
	public int getCategoryCount(int sort, String categoryid, String sortby,
			String sortDir) {
		return storage.getCategoryCount(sort, categoryid, sortby, sortDir);

	}

	@Override
	public List<CatalogItem> getCatalogs(int index, int count, int sort,
			String categoryid, String sortby, String sortDir) {
		return storage.getCatalogBooks(index, count, sort, categoryid,
				sortby, sortDir);
	}

	@Override
	public List<ShelfItem> getBookselfItems(int index, int count, int sort,
			String categoryid, String sortby, String sortDir) {
		return storage.getBookselfItems(index, count, sort, categoryid,
				sortby, sortDir);

	}

	@Override
	public int getBookselfItemsCount() {
		return storage.getBookselfItemsCount();
	}

	@Override
	public CatalogItem getCatalogBook(String bookId) {
		return storage.getCatalogBook(bookId);
	}

	/**
	 * Calls updateDownloadStatus(id, 7, 0, null) for each shelf item. When an item has a download
	 * location, its folder under the user's book folder and its video and subtitle folders are
	 * also deleted. refreshIntent is broadcast once, after the loop; a null list does nothing.
	 */
	@Override
	public void deleteBook(List<ShelfItem> shelfArray) {
		if (shelfArray != null) {
			for (ShelfItem shelfItem : shelfArray) {
				storage.updateDownloadStatus(shelfItem.getId(),
						7, 0, null);
				if (shelfItem.getDownloadedFileLocation() != null) {
					
					String uId=null;
					mGooglePreferences = GoogleVersionPreferences
							.getGoogleAppVersion(context);
					// Ids without '_' live under the signed-in user's id, and ids with '_' under
					// the cpUid preference.
					if(!shelfItem.getId().contains("_")){
						uId = mGooglePreferences.getuId();
					} else {
						uId = mGooglePreferences.getcpUid();
					}
					deleteAppFiles(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.aha.androidAhaeubooks/book" + "/" + uId + "/"
							+ shelfItem.getId());
					deleteAppFiles(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.aha.androidAhaeubooks/book" + "/" + "evideos"
							+ "/" + shelfItem.getId());
					deleteAppFiles(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.aha.androidAhaeubooks/ebooks/"
							+ "evideos" + "/" + shelfItem.getId());
					deleteAppFiles(Environment.getExternalStorageDirectory()
							+ "/Android/data/com.aha.androidAhaeubooks/book/"
							+ "srt" + "/" + shelfItem.getId());

					
				}
			}

			context.sendBroadcast(refreshIntent);
		}
	}

	/**
	 * With destroyed set, only the partial '<id>.tmp' download is removed. Otherwise contentPath
	 * goes through deleteFiles, and an id containing '_' first loses its books-table row. Every
	 * case then removes the book's folders and its bookmarks, broadcasts refreshIntent, and
	 * deletes its image-shelf rows last.
	 */
	@Override
	public void deleteBook(String bookId,String contentPath,boolean destroyed) {
		storage.updateDownloadStatus(bookId, 7, 0,null);

		String uId=null;
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (destroyed) {
			deleteAppFiles(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.aha.androidAhaeubooks/ebooks/" + bookId
					+ ".tmp");
		} else if (!bookId.contains("_")) {
			deleteFiles(contentPath);
		} else { 
			deleteBookFromBooksTable(bookId);
			deleteFiles(contentPath);
		}
		
		if(!bookId.contains("_")){
			uId = mGooglePreferences.getuId();
		} else {
			uId = mGooglePreferences.getcpUid();
		}

		deleteAppFiles(Environment.getExternalStorageDirectory()+ "/Android/data/com.aha.androidAhaeubooks/book" + "/" + uId + "/"+ bookId);
		deleteAppFiles(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.aha.androidAhaeubooks/book" + "/" + "evideos"
				+ "/" + bookId);
		deleteAppFiles(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.aha.androidAhaeubooks/ebooks/"
				+ "evideos" + "/" + bookId);
		deleteAppFiles(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.aha.androidAhaeubooks/book/"
				+ "srt" + "/" + bookId);

		deleteIndividualBookmarkDatabase(bookId);
		context.sendBroadcast(refreshIntent);
		deleteImageShelf(bookId);

	}
	/**
	 * Deletes the bookmark rows of one book id, opening and closing the database around the call.
	 */
	private void deleteIndividualBookmarkDatabase(String bookId) {

		BookmarksDAO epubBookmark = new BookmarksDAO(context);
		epubBookmark.open();
		epubBookmark.deleteBookmark(bookId);

		epubBookmark.close();

	}
	@Override
	public ShelfItem getShelfItem(String bookID) {
		return storage.getBookshelfItem(bookID);

	}

	public Context getContext() {
		return context;
	}

	@Override
	public String getBooksCacheDirectory() {
		return DEFAULT_PATH;
	}

	@Override
	public DownloadBookQueue getDownloadBasket() {
		return basket;
	}

	@Override
	public int getShelfCategoryCount(int isDownloaded, String text,
			String categoryId, String id) {
		return storage.getShelfCategoryCount(isDownloaded, text, categoryId,
				id);
	}

	@Override
	public List<ShelfItem> getBackup() {
		return storage.getBackup();
	}
	@Override
	public Map<String, String> getSetting() {
		return settings;
	}

	/**
	 * Number of items requested per catalogue page.
	 */
	private static final int PAGE_LIMIT = 20;

	/**
	 * Posts the base request body and returns the parser's verdict; logout clears local data only
	 * on a true result. Every failure, including a null response, becomes a BookstoreException.
	 */
	@Override
	public boolean deRegister() throws BookstoreException {

		try {
			String url = serverURL + URI_DEREGISTER;
			PostRequest postrequest = new PostRequest(url, getJSONRequestObject(), null);
			ByteArrayOutputStream response = postrequest.execute();
			boolean deResister = jParser
					.parseDeregisterResponse(response.toString());
			System.out.println("deResister=>" + deResister);
			return deResister;
		} catch (Exception e) {
			throw new BookstoreException(e.getMessage());
		}

	}

	/**
	 * Returns true when the server copy of the book's configuration XML has a positive
	 * last-modified time that differs from the one stored locally. An unreachable server yields 0,
	 * which gives false. For example, id '12_3' asks the server for '12.xml' and compares that
	 * with the stored date for '12_3'.
	 */
	@Override
	public boolean checkIfFileGotUpdated(String bookId){

		long serverTimeStamp = 0;
		long localTimeStamp = 0;

		if(!bookId.contains("_")){
			serverTimeStamp = getServerStamp(bookId);
			localTimeStamp = getLastUpdatedTimestampFromDB(bookId);
			Log.i("Config File Download", "from serverTimeStamp:"+ serverTimeStamp);
			Log.i("Config File Download", "from localTimeStamp" +localTimeStamp);
			if(serverTimeStamp > 0 && serverTimeStamp != localTimeStamp){
				return true;
			}
		}	else{	// the server file is named after the part of the id before the first underscore
					serverTimeStamp = getServerStamp(bookId.substring(0, bookId.indexOf("_")));
					localTimeStamp = getLastUpdatedTimestampFromDB(bookId);
					Log.i("Config File Download", "from serverTimeStamp:"+ serverTimeStamp);
					Log.i("Config File Download", "from localTimeStamp" +localTimeStamp);
					if(serverTimeStamp > 0 && serverTimeStamp != localTimeStamp){
						return true;
					}
		}
		return false;
	}

	/**
	 * HttpURLConnection.getLastModified returns 0 when the header is missing, and I/O errors also
	 * leave 0. checkIfFileGotUpdated reads 0 as 'no update'.
	 */
	public long getServerStamp(String bookId){
		long lastUpdatedTimestamp = 0;
		try {
			HttpURLConnection mConnection = getServerConnection(bookId);
			lastUpdatedTimestamp = mConnection.getLastModified();
			disconnectServerConnection(mConnection);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lastUpdatedTimestamp;
	}

	long getLastUpdatedTimestampFromDB(String bookId){		
		return storage.getLastUpdatedDate(bookId);		
	}

	void disconnectServerConnection(HttpURLConnection mConnection){
		mConnection.disconnect();
	}

	/**
	 * Opens a GET to '<imageshelf.url>/<bookId>.xml' with caching off and an 8-second connect
	 * timeout; no read timeout is set. It returns the connected connection, which the caller must
	 * disconnect.
	 */
	HttpURLConnection getServerConnection(String bookId) throws MalformedURLException, IOException{

		URL url = new URL(getDownloadUrl(bookId));
		HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
		mConnection.setDoInput(true);
		mConnection.setDoOutput(true);
		mConnection.setUseCaches(false);
		mConnection.setRequestMethod("GET");
		mConnection.setConnectTimeout(8000);
		mConnection.connect();
		return mConnection;
	}

	String getDownloadUrl(String bookId){
		return getServerUrl()+File.separator+bookId+".xml";
	}

	String getServerUrl(){
		return settings.get("imageshelf.url");
	}
	/**
	 * Has no trailing separator, unlike downloadDirectory, so callers add '/'.
	 */
	String getDownloadDirectory(){
		return Environment.getExternalStorageDirectory()+"/Android/data/com.aha.androidAhaeubooks"+"/ebooks";
	}
	
	/**
	 * Downloads '<imageshelf.url>/<argument>.xml' into a temp file under the ebooks folder. If the
	 * last progress value reached 100, it moves the file to the config.xml that getConfigFileName
	 * names, under testbooks/AAO/<argument>. Errors are printed and rethrown. For example, two
	 * 8192-byte reads of a 16384-byte file give 50 and then 100, so the rename happens. A server
	 * that sends no length reports -1, the percentages come out negative and the temp file stays.
	 */
	@Override
	public void DownloadConfigurationFile( final String imageServerURL) throws Exception {

		int noBytes = 0;
		long sofar = 0;
		int oldPer = 0;
		int per = 0;
		
		BufferedInputStream bis = null;
		HttpURLConnection mConnection= null;
		FileOutputStream bos = null;
		String downloadFile;
		String downloadDirectory = getDownloadDirectory();
		try {
				// The temp file name is the argument with ':' and '/' removed, so "a/b:c" gives
				// "abc.tmp". The stream truncates any leftover .tmp from an earlier attempt.
				String id = imageServerURL.replace(":","");
				String fileName = id.replace("/", "");
				downloadFile = downloadDirectory+ "/" + fileName + ".tmp";
			    mConnection = getServerConnection(imageServerURL);
				long fileSize = mConnection.getContentLength();
				try {

					bos = new FileOutputStream(downloadFile);

				} catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
					Log.i("Config File Download", "from FileNotFoundException block");
					throw fnfe;
				}

				bis = new BufferedInputStream(mConnection.getInputStream(), CHUNK_SIZE);
				byte b[] = new byte[CHUNK_SIZE];
				while ((noBytes = bis.read(b, 0, CHUNK_SIZE)) > 0) {
					sofar = sofar + noBytes;
					// Integer percent of the declared length. sofar is a long, so multiplying it
					// by 100 does not overflow for large files.
					per = (int) ((sofar * 100) / fileSize);
					Log.d("Config File Download", "progress****=" + per);
					
					bos.write(b, 0, noBytes);

					if (per % 1 == 0 && oldPer != per) {

						Log.e("JSONTransportClient", "total = " + per);
						oldPer = per;
						 
					}
				}

				bos.flush();
				bos.close();
				bis.close();
				
				// Only a download whose byte count reached the declared length is installed. A
				// short read leaves the temp file in place.
				if (oldPer == 100) {
					File newFile = new File(downloadFile);
					Log.i("Config File Download", "from "+getUnzippedLocation()+File.separator+"AAO");
					boolean filecheck = createDirectoryIfNotExists(getUnzippedLocation() + File.separator+ "AAO" + File.separator + imageServerURL);
					
					if (!filecheck) {
						
						throw new Exception("Unable to create directory on SD Card");
					}

					// The result of renameTo is only logged, so a failed move raises no error.
					File oldFile = new File(getConfigFileName(imageServerURL));

					Log.i("Config File Download", "from permission"+oldFile.canWrite());
					Log.i("Config File Download", "from permission granted"+oldFile.setWritable(true));
					Log.i("Config File Download", "from renamed" + newFile.renameTo(oldFile));

				}
				
			 } catch (Exception ex) {
					ex.printStackTrace();
					Log.i("Config File Download", "from generic exception block");
					throw ex;
			 } finally {
				 // The finally block pauses 300 ms, disconnects, and closes the streams again with
				 // any error ignored, so streams still open after an exception get closed too.
				 try {
					Thread.sleep(300);
				 } catch (InterruptedException e) {
					e.printStackTrace();
				 }
				 if (mConnection != null) {
					disconnectServerConnection(mConnection);
				 }
				 try {
					bos.flush();
					bos.close();
					bis.close();
				 } catch (Exception e) {
				  
				 }
			 }
	}
	
	/**
	 * Closes the stream from getConfigurationStream only while available() reports unread bytes.
	 * An I/O error is printed.
	 */
	@Override
	public void closeConfigFileStream() {
			try {
				if(bis != null && bis.available() >0){
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	}

	/**
	 * Opens the same '<imageshelf.url>/<argument>.xml' address and returns a buffered stream over
	 * it, keeping the stream in bis for closeConfigFileStream. The connection itself is not
	 * disconnected here.
	 */
	@Override
	public InputStream getConfigurationStream(String URL) throws Exception {
		HttpURLConnection mConnection = getServerConnection(URL);
		bis = new BufferedInputStream(mConnection.getInputStream(), CHUNK_SIZE);
		return bis;
	}
	
	/**
	 * Root folder of the config files. getConfigFileName and DownloadConfigurationFile build the
	 * same AAO subpath under it.
	 */
	String getUnzippedLocation(){
		return Environment.getExternalStorageDirectory()+File.separator+"testbooks";
	}
	
	@Override
	public String getConfigFileName(String bookId) {
		
		return getUnzippedLocation()+File.separator+"AAO"+File.separator+bookId+File.separator+"config.xml";
		
	}
	
	/**
	 * Returns true when the path already exists or could be created. A failed mkdirs still counts
	 * as success if the directory exists by then, for example because another thread created it.
	 */
	boolean createDirectoryIfNotExists(String dir) {

		File appDirectory = new File(dir);

		if (!appDirectory.exists()) {
			if (!appDirectory.mkdirs()) {
				if (!appDirectory.isDirectory()) {
					Log.i("Config File Download", "from creating directoryfalse");
					return false;
				}
			}
			Log.i("Config File Download", "from creating directorytrue");
		}

		return true;
	}
	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> mOperations) {
		return storage.addImageShelf(mOperations);
		
	}

	@Override
	public List<String> getChapterListForImageShelf(String BookId) {
		
		return storage.getChapterListForImageShelf(BookId);
	}
	
	@Override
	public List<String> getImageListOfChapterForImageShelf(String BookId,
			String chapterName) {

		return storage.getImageListOfChapterForImageShelf(BookId,chapterName);
	}
	
	@Override
	public int deleteImageShelf(String bookId) {

		int iRows= storage.deleteImageShelf(bookId);
		Log.d("IMAGESHELF", "BookshelfAdapter deleteImageShelf = "+iRows);
		Log.i("Config File Download", "from deleteImageShelf"+iRows);
		return iRows;
	}
	
	@Override
	public String getImageDescription(String BookId, String chapter) {

		return storage.getImageDescription(BookId,chapter);
	}
	
	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId,
			String chapterName) {
		
		return storage.getImageListOfChapter(bookId,chapterName);
	}

	/**
	 * Resets the stored download states through the same storage call that logout uses; no files
	 * are touched.
	 */
	@Override
	public void resetCatalog() {
		storage.updateDownloadStatus();
		
	}
	

	@Override
	public ShelfItem getBookItemFromBooksTable(String BookID) {
		return storage.getBookshelfItem(BookID);
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem epubNotesAndHighlightsItem) {
		
			return storage.updateEpubSelection(epubNotesAndHighlightsItem);
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return storage.deleteEpubSelection(selectionId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String BookID,
			int selectionType) {
		return storage.getAllEpubSelectionsForBook(BookID,selectionType);
	}

	/**
	 * Increments the count on the caller's object and then saves that object, so both copies
	 * agree.
	 */
	@Override
	public void updateBookReadCount(ShelfItem shelfItem) {
		
		int readCount = shelfItem.getReadCount();
		shelfItem.setReadCount(++readCount);
		storage.updateBookshelfBook(shelfItem);
	}

	/**
	 * Stores the current time in GMT with the pattern 'dd-MM-yy|HH:mm|z': two-digit day, month and
	 * year, then hours and minutes, then the zone name, separated by '|'.
	 */
	@Override
	public void updateBookLastViewedDate(ShelfItem shelfItem) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date currentDate = c.getTime();
		SimpleDateFormat currentDateFormatWithTime = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		String currentDateAndTime = currentDateFormatWithTime.format(currentDate);
		shelfItem.setLastReadDate(currentDateAndTime);
		storage.updateBookshelfBook(shelfItem);		
	}
	@Override
	public void updateBookContentUpdated(ShelfItem shelfItem) {
		
		// Clears the content-modified marker by storing an empty string.
		shelfItem.setContentModified("");
		storage.updateBookshelfBook(shelfItem);
	}

	@Override
	public int deleteBookFromBooksTable(String bookID) {
	
		return storage.deleteBookFromBooksTable(bookID);
	}
	@Override
	public EpubSelectionItem isBookmarkExist(String bookId, String opfId ,String tagId ,int selectionType) {
		return storage.isBookmarkExist(bookId,opfId,tagId,selectionType);
	}

	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		
		return storage.addEpubSelection(item);
	}

	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId) {
		return storage.getEpubSelectionItemfromTable(selectionId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		
		return storage.getAllEpubNotesAndHighlights(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String BookID) {
		return storage.getAllEpubSelectionsForBook(BookID);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
			String opfId) {
		return storage.getAllEpubNotesAndHighlights(bookId,opfId);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> selectionItemList) {
		return storage.addEpubSelectionsViaSync(selectionItemList);
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> item) {
		return storage.deleteEpubSelectionViaSync(item);
	}

	@Override
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> item) {
		return storage.updateEpubSelectionViaSync(item);
	}

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> item) {
		return storage.updateEpubSelections(item);
	}

	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(
			EpubSelectionItem epubItem, int i) {
		return storage.getEpubItemfromTableForSync(epubItem,i);
	}
	
	/**
	 * Keeps the book's selections of the given type whose opfId matches case-insensitively.
	 * Returns null, not an empty list, when nothing matches, so callers must check for null.
	 */
	@Override
	public List<EpubSelectionItem> getSelectionList(String bookId,
			String opfId, int selectionType){
		
		List<EpubSelectionItem> selectionList = getAllEpubSelectionsForBook(bookId,selectionType);
	
        List<EpubSelectionItem> cfiList = new ArrayList<EpubSelectionItem>();
              
        if(selectionList.size() > 0){
        	for (EpubSelectionItem item : selectionList) {
				if(item.getOpfId().equalsIgnoreCase(opfId)){
					cfiList.add(item);
				}
			}
        }
        if(cfiList.size() > 0){
        	return cfiList;
        }
        else{
        	return null;
        }
       
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookID) {
		return storage.getAllEpubBookmarks(bookID);
	}

	
	/**
	 * Pulls highlights changed since the stored online timestamp and passes the answer to the
	 * parser with this client, so the parser can store them. The timestamp the parser leaves in
	 * EpubSelectionMapping is then saved for the next call. Network and JSON errors are printed
	 * rather than thrown, and the method returns null in every case.
	 */
	@Override
	public List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException{
		
		JSONObject params = createEpubOnlineJsonRequest(SelectionType.ONLINE_HIGHLITES); 
		
		// The selection endpoints hold their full path, so they are appended to host rather than
		// to serverURL.
		PostRequest postrequest = new PostRequest(host + URI_SYNC_ONLINE_HIGHLITES, params, null);
		
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser.parseHighlightsJsonResponse(resonse.toString(),false,this);
				mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOnlineHighlightTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		return null;
	}
	
	/**
	 * Bookmark counterpart of syncOnlineHighlights, with the same error handling and the same
	 * timestamp update.
	 */
	@Override
	public void syncOnlineBookMarks() throws BookstoreException {
		
		JSONObject params = createEpubOnlineJsonRequest(SelectionType.ONLINE_BOOKMARK);
		
		PostRequest postrequest = new PostRequest(host + URI_SYNC_ONLINE_BOOKMARKS, params, null);
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser.parseEpubBookmarkJsonResponse(resonse.toString(),false,this);
				mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		return;
	}
	
	/**
	 * Builds the apiKey, userId, lastSyncTime and devId fields. lastSyncTime is '0' after logout,
	 * which asks the server for everything.
	 */
	private JSONObject createEpubOnlineJsonRequest(SelectionType type) throws BookstoreException{
		JSONObject params = new JSONObject();
		
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			params.put(SYNC_PARAM_API_KEY,
					IWebService.ipc_Constants.get("apiKey"));
			params.put(PARAM_USERID, mGooglePreferences.getuId());
			params.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(type));
			params.put(SYNC_PARAM_DEV_ID, "3");
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	
	
	/**
	 * Offline types read the same preference keys as their online types, so both directions share
	 * one timestamp per kind. NONE and every PDF type return null, because the switch has no case
	 * for the PDF values.
	 */
	private String getTimeStamp(SelectionType type){
		String timestamp = null;
		switch (type) {

		case ONLINE_HIGHLITES:

			timestamp = mVersionPreferences
					.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;
		case ONLINE_BOOKMARK:
			
			timestamp = mVersionPreferences
			.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;

		case OFFLINE_HIGHLITES:
			timestamp = mVersionPreferences
					.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;
		case OFFLINE_BOOKMARK:
			
			timestamp = mVersionPreferences
			.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;
		case NONE:
			break;
		}
		return timestamp;
	}

	/**
	 * createOfflineBookMarkJsonRequest sets isBookmarkEmptyRequest while building the body, so the
	 * flag must be read right after that call. When there is nothing to insert, update or delete,
	 * no request is sent.
	 */
	@Override
	public void syncOfflineBookMarks(ShelfItem item) throws BookstoreException{
		
		JSONObject params = createOfflineBookMarkJsonRequest(item,SelectionType.OFFLINE_BOOKMARK);
		if(!isBookmarkEmptyRequest){
		PostRequest postrequest = new PostRequest(host + URI_SYNC_OFFLINE_BOOKMARKS, params, null);
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				// The true argument marks the answer as coming from an offline push rather than an
				// online pull.
				jsonParser.parseEpubBookmarkJsonResponse(resonse.toString(),true,this);
				mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		}else{
			Logger.debug(getClass(), "syncOfflineBookmarks:: Request is empty please check");
		}
		return;
	}

	@Override
	public void syncOfflineHighlights(ShelfItem item) throws BookstoreException{
		JSONObject params = createOfflineHighlightJsonRequest(item,SelectionType.OFFLINE_HIGHLITES);
		if(!isHighlightEmptyRequest){
			PostRequest postrequest = null;
			postrequest = new PostRequest(host + URI_SYNC_OFFLINE_HIGHLITES, params, null);
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser.parseHighlightsJsonResponse(resonse.toString(),true,this);
				mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOnlineHighlightTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}else{
			Logger.debug(getClass(), "syncOfflineHighlights:: Request is empty please check");
		}
		return;
	}

	/**
	 * Same fields as the online request, plus deviceId, locale, appVer and the insert, update and
	 * delete arrays under 'bookmarks'.
	 */
	private JSONObject createOfflineBookMarkJsonRequest(ShelfItem item,SelectionType type) throws BookstoreException{
		JSONObject params = new JSONObject();
		try {
			
			
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			params.put(SYNC_PARAM_API_KEY,
					IWebService.ipc_Constants.get("apiKey"));
			params.put(PARAM_USERID, mGooglePreferences.getuId());
			params.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
			params.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(type));
			params.put(SYNC_PARAM_DEV_ID, "3");
			params.put(LOGIN_PARAMS_LOCALE, locale);
			params.put(LOGIN_PARAMS_APP_VER, appVersion);
			params.put(SYNC_PARAM_BOOKMARKS, createBookMarkRequest(item));

			
		} catch (JSONException e) {
		
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}

	private JSONObject createOfflineHighlightJsonRequest(ShelfItem item,SelectionType type) throws BookstoreException{
		JSONObject params = new JSONObject();
		try {
		
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			params.put(SYNC_PARAM_API_KEY,
					IWebService.ipc_Constants.get("apiKey"));
			params.put(PARAM_USERID, mGooglePreferences.getuId());
			params.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
			params.put(SYNC_PARAM_LAST_SYNC, getTimeStamp(type));
			params.put(SYNC_PARAM_DEV_ID, "3");
			params.put(LOGIN_PARAMS_LOCALE, locale);
			params.put(LOGIN_PARAMS_APP_VER, appVersion);
			params.put(SYNC_PARAM_HIGHLIGHTS, createHighlightRequest(item));
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	/**
	 * Sorts the book's bookmarks by server id and state. Id 0 means never sent and goes to insert.
	 * A positive id with status 1 and getUpdated() false goes to update, and a positive id with
	 * status 0 goes to delete; anything else is left out. For example, bookmarks with ids 0, 7
	 * (status 1, not updated) and 9 (status 0) give one entry in each array. The empty flag is
	 * reset first and set from the three lengths at the end.
	 */
	private JSONObject createBookMarkRequest(ShelfItem item) throws JSONException {

		List<EpubSelectionItem> listBookmarks = getAllEpubBookmarks(item.getId());
		
		JSONObject subJsonRequestObj = new JSONObject();
		isBookmarkEmptyRequest = false;
		
		JSONArray jNotesAndHighlightsInsertObj = new JSONArray();
		JSONArray jNotesAndHighlightsUpdateObj = new JSONArray();
		JSONArray jNotesAndHighlightsDeleteObj = new JSONArray();
		
		for (int i = 0; listBookmarks != null && i < listBookmarks.size(); i++) {
			
			
			JSONObject subBookmarkObject = new JSONObject();
			
			EpubSelectionItem item1 = listBookmarks.get(i);
			
			int servreId = (int)(item1.getServerId());
			
			// An insert entry sends the local selection id as 'offlineId' and 'OFFLINE' as its
			// origin.
			if(servreId == 0){
				
				subBookmarkObject.put("damsId",
						item1.getBookId());
				subBookmarkObject.put("serverId",
						item1.getServerId());
				subBookmarkObject.put("actBookmark",
						item1.getSelectionRange());
				subBookmarkObject.put("opfId",
						item1.getOpfId());
				subBookmarkObject.put("offlineId",
						Integer.toString(item1.getSelectionId()));
				subBookmarkObject.put("origin", 
						"OFFLINE");
				subBookmarkObject.put("createdDate",
						item1.getSelectionCreationDate());
				subBookmarkObject.put("modifiedDate",
						null);
				subBookmarkObject.put("selectionTitle",
						item1.getSelectionDisplayTitle());
				

				jNotesAndHighlightsInsertObj.put(subBookmarkObject);
			}else if(servreId > 0 && (!item1.getUpdated()) && item1.getStatus() == 1){
				
				subBookmarkObject.put("opfId",
						item1.getOpfId());
				subBookmarkObject.put("damsId",
						item1.getBookId());
				subBookmarkObject.put("actBookmark",
						item1.getSelectionRange());
				subBookmarkObject.put("serverId",
						item1.getServerId());
				subBookmarkObject.put("createdDate",
						item1.getSelectionCreationDate());
				subBookmarkObject.put("offlineId",
						Integer.toString(item1.getSelectionId()));
				subBookmarkObject.put("modifiedDate",
						item1.getSelectionCreationDate());
				subBookmarkObject.put("selectionTitle",
						item1.getSelectionDisplayTitle());
				subBookmarkObject.put("status", "1");
				subBookmarkObject.put("path", "DEVICE");

				jNotesAndHighlightsUpdateObj.put(subBookmarkObject);
			}else if((item1.getStatus() == 0)&& (servreId > 0)){
				
				
				// A delete entry needs only the server id, sent as a string, and the book id.
				subBookmarkObject.put("serverId",
						Integer.toString(item1.getServerId()));
				subBookmarkObject.put("damsId",
						item1.getBookId());
				
				jNotesAndHighlightsDeleteObj.put(subBookmarkObject);
			}
		}
		subJsonRequestObj.put(SYNC_PARAM_INSERT_BOOKMARK, 
				jNotesAndHighlightsInsertObj);
		subJsonRequestObj.put(SYNC_PARAM_UPDATE_BOOKMARK, 
				jNotesAndHighlightsUpdateObj);
		subJsonRequestObj.put(SYNC_PARAM_DELETE_BOOKMARK, 
				jNotesAndHighlightsDeleteObj);
		

		isBookmarkEmptyRequest = (jNotesAndHighlightsInsertObj.length() == 0 &&
				jNotesAndHighlightsUpdateObj.length() == 0 &&
				jNotesAndHighlightsDeleteObj.length() == 0);
		return subJsonRequestObj;
	}

	/**
	 * Applies the same sorting as createBookMarkRequest to the book's notes and highlights, adding
	 * each selection's text, color and type. The three arrays use the bookmark key names.
	 */
	private JSONObject createHighlightRequest(ShelfItem item) throws JSONException{
		List<EpubSelectionItem> listHighlights = getAllEpubNotesAndHighlights(item.getId());
		
		isHighlightEmptyRequest = false;
		
		JSONObject subJsonRequestObj = new JSONObject();
		JSONArray jNotesAndHighlightsInsertObj = new JSONArray();
		JSONArray jNotesAndHighlightsUpdateObj = new JSONArray();
		JSONArray jNotesAndHighlightsDeleteObj = new JSONArray();
		
		for (int i = 0; listHighlights != null && i < listHighlights.size(); i++) {
			JSONObject subHighlightObject = new JSONObject();
			EpubSelectionItem item1 = listHighlights.get(i);
			if(item1.getServerId() == 0){
				
				subHighlightObject.put("damsId",
						item1.getBookId());
				subHighlightObject.put("serverId",
						item1.getServerId());
				subHighlightObject.put("highlightValue",
						item1.getSelectionRange());
				subHighlightObject.put("highlightText",
						item1.getSelectionDisplayText());
				subHighlightObject.put(EpubSelectionMapping.COLOR_CODE,
						item1.getSelectionColor());
				subHighlightObject.put("opfId",
						item1.getOpfId());
				subHighlightObject.put("offlineId",
						Integer.toString(item1.getSelectionId()));
				subHighlightObject.put("origin", 
						"OFFLINE");
				subHighlightObject.put("createdDate",
						item1.getSelectionCreationDate());
				subHighlightObject.put("modifiedDate",
						null);
				subHighlightObject.put("selectionTitle",
						item1.getSelectionDisplayTitle());
				// A highlight is sent as "H" and a note as "N" with its note text. Every other type is
				// sent as "SB".
				if(item1.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){
					subHighlightObject.put("type", 
							"H");
				}else if(item1.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE){
					subHighlightObject.put("type", "N");
					subHighlightObject.put("noteText", 
							item1.getSelectionNotes());
				}else{
					
					subHighlightObject.put("type", 
							"SB");
				}

				jNotesAndHighlightsInsertObj.put(subHighlightObject);
			}else if(item1.getServerId() > 0 && (!item1.getUpdated()) && item1.getStatus() == 1){
				subHighlightObject.put("opfId",
						item1.getOpfId());
				subHighlightObject.put("damsId",
						item1.getBookId());
				subHighlightObject.put("highlightValue",
						item1.getSelectionRange());
				subHighlightObject.put("highlightText",
						item1.getSelectionDisplayText());
				subHighlightObject.put("serverId",
						item1.getServerId());
				subHighlightObject.put(EpubSelectionMapping.COLOR_CODE,
						item1.getSelectionColor());
				subHighlightObject.put("createdDate",
						item1.getSelectionCreationDate());
				subHighlightObject.put("offlineId",
						Integer.toString(item1.getSelectionId()));
				if(item1.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){

					subHighlightObject.put("type", 
							"H");
				} else if(item1.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE){

					subHighlightObject.put("type", "N");
					subHighlightObject.put("noteText", 
							item1.getSelectionNotes());
				}
				else {

					subHighlightObject.put("type", 
							"SB" );
				}

				subHighlightObject.put("modifiedDate",
						item1.getSelectionCreationDate());
				subHighlightObject.put("status", "1");
				subHighlightObject.put("path", "DEVICE");

				jNotesAndHighlightsUpdateObj.put(subHighlightObject);
			}else if((item1.getStatus() == 0)&& (item1.getServerId() > 0)){
				subHighlightObject.put("serverId",
						Integer.toString(item1.getServerId()));
				subHighlightObject.put("damsId",
						item1.getBookId());
				jNotesAndHighlightsDeleteObj.put(subHighlightObject);
			}
		}
		subJsonRequestObj.put(SYNC_PARAM_INSERT_BOOKMARK, 
				jNotesAndHighlightsInsertObj);
		subJsonRequestObj.put(SYNC_PARAM_UPDATE_BOOKMARK, 
				jNotesAndHighlightsUpdateObj);
		subJsonRequestObj.put(SYNC_PARAM_DELETE_BOOKMARK, 
				jNotesAndHighlightsDeleteObj);
		isHighlightEmptyRequest = (jNotesAndHighlightsInsertObj.length() == 0 &&
				jNotesAndHighlightsUpdateObj.length() == 0 &&
				jNotesAndHighlightsDeleteObj.length() == 0);

		return subJsonRequestObj;
	}
	 
	/**
	 * Chooses which stored timestamp getTimeStamp returns. The PDF request builders take one of
	 * the PDF values but read their timestamps from preferences directly.
	 */
	private enum SelectionType{
		ONLINE_BOOKMARK,ONLINE_HIGHLITES,OFFLINE_BOOKMARK,OFFLINE_HIGHLITES,NONE,
		                                   OFFLINE_PDF_BOOKMARK,ONLINE_PDF_BOOKMARK,ONLINE_PDF_HIGHLIGHTS,OFFLINE_PDF_HIGHLIGHTS,ONLINE_PDF_NOTES,OFFLINE_PDF_NOTES;
	}
	/**
	 * The lock on this client covers only starting the thread. The sync itself runs on the new
	 * thread after this method has returned.
	 */
	@Override
	public void syncOfflineServices(ShelfItem item) {
		
		synchronized(this){
			
			new SyncOfflineBookmarkAndHighlightsThread(item).start();
		}
		
	}
	/**
	 * Pulls online bookmarks before pushing offline ones, then does the same for highlights, so
	 * server changes and the newest timestamp are stored before local changes go up. A
	 * BookstoreException from a request builder skips the remaining steps. Network and JSON errors
	 * are caught inside each step and do not.
	 */
	public class SyncOfflineBookmarkAndHighlightsThread extends Thread{
		
		ShelfItem item;
		
		public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) {
			this.item = item;
		}
		@Override
		public void run() {
			try {
				syncOnlineBookMarks();
				syncOfflineBookMarks(item);
				syncOnlineHighlights();
				syncOfflineHighlights(item);
				
				
			} catch (BookstoreException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookID, String opfId) {
		
		return storage.getAllBookMarksForEpub(bookID,opfId);
	}
	@Override
	public EpubSelectionItem getLastReadSyncPage(String BookID) {
		return storage.getLastReadSyncPage(BookID);
	}

	@Override
	public void openProductPage(String productPage) {
		if (!productPage.startsWith("http://")&&!productPage.startsWith("https://")) {
			productPage="http://"+productPage;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(productPage));
		context.startActivity(browserIntent);	
		
	}
	/**
	 * True when the 'display.buy' value contains 'true'. The match is case-sensitive, so 'TRUE'
	 * gives false, and a missing value also gives false.
	 */
	@Override
	public boolean isBuyButtonEnabled() {
		return displayBuyButton!=null?displayBuyButton.contains("true") : false;
	}
	/**
	 * Stores the flag in the 'pubslisher_date' preferences file. getPublisherUpdated reads it
	 * back, with false as the default.
	 */
	@Override
	public void setLatestsyncAnchor(boolean status) {
		
		mPublisherUpdatePreferences.edit().putBoolean("publisher_update", status).commit();		
	}
	@Override
	public boolean getPublisherUpdated() {
		
		
		return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
	}
	
	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookID) {
		
		return storage.getBookshelfItemFromBookshelfTable(bookID);
	}

	@Override
	public int updateBooksTable(ShelfItem shelfItem) {
		
		return storage.updateBooksTable(shelfItem);
	}

	@Override
	public int addBookshelfBook(ShelfItem shelfItem) {
		
		return storage.addBookshelfBook(shelfItem);
	}

	@Override
	public void addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMapping) {
		
		 storage.addMappingToShelfToBookTable( shelfToBookMapping);
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account mAccount) {
		
		return storage.getBookItemsByAccount(mAccount);
	}
	
	
	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		
		return storage.getAllFromBooksTable();
	}
	
	/**
	 * Removes all bookshelf rows through deleteMyBookshelf(0), the same call made when a different
	 * user logs in.
	 */
	@Override
	public void deleteAllFromBookshelfTable() {
		
		deleteBookshelfData();
		
	}
	
	private void deleteBookshelfData() {
		
		storage.deleteMyBookshelf(0);
	}
	
	public int getCPBooksCount(){		
		return storage.getCPBooksCount();
	}	
	
	
	@Override
	public int updateBookamrksBasedonTocOpfId(String bookId, String oldTocOpfId,String newTocOpfId  ) {
		return storage.updateBookamrksBasedonTocOpfId(bookId, oldTocOpfId, newTocOpfId);
	}

	private static final String SYNC_PARAM_NOTES = "notes";
	private static final String SYNC_PARAM_NOTES_API_KEY = "apikey";
	private static final String SYNC_PARAM__UID = "uid";
	private static final String SYNC_PARAM__LASTSYNC = "lastsynctime";
	private static final String SYNC_PARAM__IPCMODALBOOKID = "IPCMODALBOOKID";
	private static final String SYNC_PARAM__LOCAL = "local";
	private static final String SYNC_PARAM__DEVICE = "deviceId";
	private static final String SYNC_PARAM__DEVID = "devId";
	private static final String SYNC_PARAM__APPVER = "appVer";
	private static final String SYNC_PARAM__IPC_ACCOUNT_ID = "AccountId";
	private static final String URI_SYNC_PDF_ONLINE_BOOKMARKS = "/webcall/synconlineuserbookmarks";
	private static final String URI_SYNC_PDF_ONLINE_NOTES = "/webcall/synconlineusernotes";
	private static final String URI_SYNC_PDF_OFFLINE_BOOKMARKS = "/webcall/syncofflineuserbookmarks";
	private static final String URI_SYNC_PDF_OFFLINE_NOTES = "/webcall/syncofflineusernotes";
	
	private Security mSecurity;
	
	/**
	 * Starts a thread that pushes PDF bookmarks and then PDF notes. Unlike the EPUB thread, it
	 * does no online pull first.
	 */
	@Override
	public void syncOfflineServicesPDF(ShelfItem item) {
		
		synchronized(this){
			
			new SyncOfflineBookmarkAndNotesThreadPDF(item).start();
		}
		
	}
	
	public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread{
		
		ShelfItem item;
		
		public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item) {
			this.item = item;
		}
		@Override
		public void run() {
			try {
				syncOfflineBookMarksPDF(item);
				syncOfflineNotesPDF(item);
				
				
			} catch (BookstoreException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Pulls one book's PDF notes changed since the stored highlight timestamp, which notes and
	 * highlights share. The singleton instance, not this, is passed to the parser; they are the
	 * same object when the client came from getInstance. Errors are printed and null is returned.
	 */
	@Override
	public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem item) throws BookstoreException{
		JSONObject params = createOnlinePDFNotesJsonRequest(SelectionType.ONLINE_PDF_NOTES,item); 
		
		PostRequest postrequest = new PostRequest(host + URI_SYNC_PDF_ONLINE_NOTES, params, null);
		System.out.println("pdfsync : pdfOnotes request = "+postrequest.toString());
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				System.out.println("pdfsync : pdfOnotes response = "+resonse.toString());
				jsonParser.PdfparseNotesJsonResponse(resonse.toString(),false,instance, false);
				mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOnlineHighlightTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		return null;
	}
	/**
	 * The item's id is sent as IPCMODALBOOKID and the installed package's versionName as
	 * 'version'. When the package lookup fails, that key is left out.
	 */
	private JSONObject createOnlinePDFNotesJsonRequest(SelectionType type, ShelfItem item) throws BookstoreException{
		JSONObject params = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			
			params.put(SYNC_PARAM__UID,mGooglePreferences.getuId());
			params.put(SYNC_PARAM__LASTSYNC, mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@"));
			params.put(SYNC_PARAM__IPCMODALBOOKID,item.getId());
			params.put(SYNC_PARAM__APPVER,appVersion);
			params.put(SYNC_PARAM__IPC_ACCOUNT_ID,44);
			params.put(SYNC_PARAM__DEVID,"3");
			try {
				params.put("version",
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName );
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			params.put(SYNC_PARAM__DEVICE,androidDeviceId);
			params.put(SYNC_PARAM__LOCAL,locale);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	/**
	 * Bookmark twin of the notes request; here lastsynctime comes from the bookmark timestamp key.
	 */
	private JSONObject createOnlinePDFBookmarksJsonRequest(SelectionType type, ShelfItem item) throws BookstoreException{
		JSONObject params = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			
			params.put(SYNC_PARAM__UID,mGooglePreferences.getuId());
			params.put(SYNC_PARAM__LASTSYNC, mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@"));
			params.put(SYNC_PARAM__IPCMODALBOOKID,item.getId());
			params.put(SYNC_PARAM__APPVER,appVersion);
			params.put(SYNC_PARAM__IPC_ACCOUNT_ID,44);
			params.put(SYNC_PARAM__DEVID,"3");
			try {
				params.put("version",
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName );
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			params.put(SYNC_PARAM__DEVICE,androidDeviceId);
			params.put(SYNC_PARAM__LOCAL,locale);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	


	/**
	 * Pulls PDF bookmarks changed since the bookmark timestamp and saves the new timestamp that
	 * the parser leaves in EpubSelectionMapping.
	 */
	@Override
	public void syncOnlineBookMarksPDF(ShelfItem item) throws BookstoreException {
		
		JSONObject params = createOnlinePDFBookmarksJsonRequest(SelectionType.ONLINE_PDF_BOOKMARK,item);
		
		PostRequest postrequest = new PostRequest(host + URI_SYNC_PDF_ONLINE_BOOKMARKS, params, null);
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser
						.PdfparseBookmarkJsonResponse(resonse.toString(),false,instance, false);
				mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		return;
	}
	
	/**
	 * createOfflineBookMarkJsonRequestPDF sets isBookmarkEmptyRequest, which decides whether
	 * anything is posted.
	 */
	private void syncOfflineBookMarksPDF(ShelfItem item) throws BookstoreException{
		
		JSONObject params = createOfflineBookMarkJsonRequestPDF(item,SelectionType.OFFLINE_PDF_BOOKMARK);
		if(!isBookmarkEmptyRequest){
		PostRequest postrequest = new PostRequest(host + URI_SYNC_PDF_OFFLINE_BOOKMARKS, params, null);
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser
						.PdfparseBookmarkJsonResponse(resonse.toString(),true,instance, false);				
				mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			
		}else{
			Logger.debug(getClass(), "syncOfflineBookmarks:: Request is empty please check");
		}
		return;
	}
	
	/**
	 * Uses 'uid' rather than 'userId' as the user key, and sends a fixed 'en' locale instead of
	 * the configured one.
	 */
	private JSONObject createOfflineBookMarkJsonRequestPDF(ShelfItem item,SelectionType type) throws BookstoreException{
		JSONObject params = new JSONObject();
		try {
			
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			params.put(SYNC_PARAM_API_KEY,
					IWebService.ipc_Constants.get("apiKey"));
			params.put(SYNC_PARAM__UID, mGooglePreferences.getuId());
			params.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
			params.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@"));
			params.put(SYNC_PARAM__DEVID, "3");
			params.put(SYNC_PARAM__IPC_ACCOUNT_ID, 44);
			params.put(SYNC_PARAM_LOCALE, "en");
			params.put(SYNC_PARAMS_APP_VER, appVersion);
			params.put(SYNC_PARAM_BOOKMARKS, createBookMarkPDFRequest(item));

			
		} catch (JSONException e) {
		
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	/**
	 * Uses the same insert, update and delete rules as createBookMarkRequest, with PDF field
	 * names. damsId is put first for every bookmark, so delete entries carry both damsId and the
	 * server id as a string. 'bookmarkPageNumber' is added only when the page tag is not empty.
	 */
	private JSONObject createBookMarkPDFRequest(ShelfItem item) throws JSONException {

		List<EpubSelectionItem> listBookmarks = getAllEpubBookmarks(item.getId());
		
		JSONObject subJsonRequestObj = new JSONObject();
		isBookmarkEmptyRequest = false;
		
		JSONArray jNotesAndHighlightsInsertObj = new JSONArray();
		JSONArray jNotesAndHighlightsUpdateObj = new JSONArray();
		JSONArray jNotesAndHighlightsDeleteObj = new JSONArray();
		
		for (int i = 0; listBookmarks != null && i < listBookmarks.size(); i++) {
			
			
			JSONObject subBookmarkObject = new JSONObject();
			
			EpubSelectionItem item1 = listBookmarks.get(i);
			subBookmarkObject.put("damsId", item1.getBookId());
			int servreId = (int)(item1.getServerId());
			
			if(servreId == 0){
				
				subBookmarkObject.put("offlinebookmarkid", Integer.toString(item1.getSelectionId()));
				subBookmarkObject.put("damsId",	item1.getBookId());
				
				subBookmarkObject.put("bookmarktitle", "");
				subBookmarkObject.put("bookmarkdescription",	"");
				if(!item1.getPageTag().isEmpty()){
					subBookmarkObject.put("bookmarkPageNumber",item1.getPageTag());
					
				}
				subBookmarkObject.put("origin", "OFFLINE");
				subBookmarkObject.put("createdDate",item1.getSelectionCreationDate());
				subBookmarkObject.put("modifiedDate",null);
				subBookmarkObject.put("serverId", item1.getServerId() ); 

				jNotesAndHighlightsInsertObj.put(subBookmarkObject);
			}else if(servreId > 0 && (!item1.getUpdated()) && item1.getStatus() == 1){
				
				subBookmarkObject.put("offlinebookmarkid", Integer.toString(item1.getSelectionId()));
				subBookmarkObject.put("damsId",	item1.getBookId());
				
				subBookmarkObject.put("bookmarktitle", "");
				subBookmarkObject.put("bookmarkdescription",	"");
				if(!item1.getPageTag().isEmpty()){
					subBookmarkObject.put("bookmarkPageNumber",item1.getPageTag());
				}
				subBookmarkObject.put("origin", "OFFLINE");
				subBookmarkObject.put("createdDate",item1.getSelectionCreationDate());
				subBookmarkObject.put("modifiedDate",null);
				subBookmarkObject.put("serverId", item1.getServerId() );
				subBookmarkObject.put("status", "1");
				
				jNotesAndHighlightsUpdateObj.put(subBookmarkObject);
			}else if((item1.getStatus() == 0)&& (servreId > 0)){
				
				
				subBookmarkObject.put("serverId",Integer.toString(item1.getServerId()));
				jNotesAndHighlightsDeleteObj.put(subBookmarkObject);
			}
		}
		subJsonRequestObj.put(SYNC_PARAM_INSERT_BOOKMARK, 
				jNotesAndHighlightsInsertObj);
		subJsonRequestObj.put(SYNC_PARAM_UPDATE_BOOKMARK, 
				jNotesAndHighlightsUpdateObj);
		subJsonRequestObj.put(SYNC_PARAM_DELETE_BOOKMARK, 
				jNotesAndHighlightsDeleteObj);
		

		isBookmarkEmptyRequest = (jNotesAndHighlightsInsertObj.length() == 0 &&
				jNotesAndHighlightsUpdateObj.length() == 0 &&
				jNotesAndHighlightsDeleteObj.length() == 0);
		return subJsonRequestObj;
	}
	/**
	 * Posts PDF notes only when createNotesPDFRequest found something to send, using
	 * isHighlightEmptyRequest as the shared flag.
	 */
	private void syncOfflineNotesPDF(ShelfItem item) throws BookstoreException{
		
		JSONObject params = createOfflineNotesJsonRequestPDF(item,SelectionType.OFFLINE_PDF_NOTES);
		if(!isHighlightEmptyRequest){
			PostRequest postrequest = null;
			
			postrequest = new PostRequest(host + URI_SYNC_PDF_OFFLINE_NOTES, params, null);
		
			try {
				ByteArrayOutputStream resonse = postrequest.execute();
				jsonParser
						.PdfparseNotesJsonResponse(resonse.toString(),true,instance, false);
				mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOnlineHighlightTimestamp());
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}else{
			Logger.debug(getClass(), "syncOfflineNotes:: Request is empty please check");
		}
		return;
	}
	
	/**
	 * Builds the offline PDF note body. lastSync comes from the highlight timestamp key, and the
	 * locale is fixed to 'en'.
	 */
	private JSONObject createOfflineNotesJsonRequestPDF(ShelfItem item,SelectionType type) throws BookstoreException{
		JSONObject params = new JSONObject();
		try {
		
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			params.put(SYNC_PARAM_API_KEY,
					IWebService.ipc_Constants.get("apiKey"));
			params.put(SYNC_PARAM__UID, mGooglePreferences.getuId());
			params.put(SYNC_PARAM_DEVICE_ID, androidDeviceId);
			params.put(SYNC_PARAM_LAST_SYNC, mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@"));
			params.put(SYNC_PARAM__DEVID, "3");
			params.put(SYNC_PARAM__IPC_ACCOUNT_ID, 44);
			params.put(SYNC_PARAM_LOCALE, "en");
			params.put(SYNC_PARAMS_APP_VER, appVersion);
			params.put(SYNC_PARAM_NOTES, createNotesPDFRequest(item));
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
		return params;
	}
	/**
	 * Each note's selection range must hold at least four comma-separated parts, optionally
	 * wrapped in parentheses. For example, '(10, 20, 300, 400)' gives x1 '10', y1 '20', x2 '300'
	 * and y2 '400'. An insert entry then sends notePageWidth '300,400', an update entry only
	 * '300'. The insert, update and delete rules match createBookMarkRequest.
	 */
	private JSONObject createNotesPDFRequest(ShelfItem item) throws JSONException{
		List<EpubSelectionItem> listHighlights = getAllPdfNotesForBook(item.getId());
		
		isHighlightEmptyRequest = false;
		
		JSONObject subJsonRequestObj = new JSONObject();
		JSONArray jNotesAndHighlightsInsertObj = new JSONArray();
		JSONArray jNotesAndHighlightsUpdateObj = new JSONArray();
		JSONArray jNotesAndHighlightsDeleteObj = new JSONArray();
		
		for (int i = 0; listHighlights != null && i < listHighlights.size(); i++) {
			
			JSONObject subHighlightObject = new JSONObject();
			EpubSelectionItem item1 = listHighlights.get(i);
			// Splitting happens before the server-id checks, so even notes headed for the delete
			// array need a well-formed range.
			String[] splitArray = (item1.getSelectionRange()).split(",");
			
			String point_x1 = splitArray[0].trim();
			if(point_x1.contains("(")){
				point_x1 = point_x1.replace("(", "").trim();
			}
			
			String point_y1 = splitArray[1].trim();
			
			String point_x2 = splitArray[2].trim();
			
			String point_y2 = splitArray[3].trim();
			if(point_y2.contains(")")){
				point_y2 = point_y2.replace(")", "").trim();
			}
			
			
			if(item1.getServerId() == 0){
				
				Log.d(TAG, "createNotesPDFRequest: server id zero "+item1.getSelectionId());
				
					// The answer's offlineId names the local row (its selection id) to update.
					subHighlightObject.put("offlineId", Integer.toString(item1.getSelectionId()));
					subHighlightObject.put("noteYcoordinate", point_y1);
					subHighlightObject.put("notePageNumber", item1.getPageTag());
					subHighlightObject.put("createdDate",item1.getSelectionCreationDate());
					subHighlightObject.put("noteXcoordinate",	point_x1);
					subHighlightObject.put("noteDescription",item1.getSelectionDisplayText());
					subHighlightObject.put("notePageWidth",point_x2 + "," + point_y2 );
					subHighlightObject.put("damsId",	item1.getBookId());
					subHighlightObject.put("modifiedDate","");
					subHighlightObject.put("selectionTitle","");

					subHighlightObject.put("notewindowcolor", "");
					subHighlightObject.put("serverId", item1.getServerId() );
					
					jNotesAndHighlightsInsertObj.put(subHighlightObject);
				
			}else if(item1.getServerId() > 0 && (!item1.getUpdated()) && item1.getStatus() == 1){

				Log.d(TAG, "createNotesPDFRequest: server id  > zero "+item1.getSelectionId());
				subHighlightObject.put("offlineId", Integer.toString(item1.getSelectionId()));
				subHighlightObject.put("noteYcoordinate", point_y1);
				subHighlightObject.put("notePageNumber", item1.getPageTag());
				subHighlightObject.put("createdDate",item1.getSelectionCreationDate());
				subHighlightObject.put("noteXcoordinate",	point_x1);
				subHighlightObject.put("noteDescription",item1.getSelectionDisplayText());
				subHighlightObject.put("notePageWidth",point_x2);
				subHighlightObject.put("damsId",	item1.getBookId());
				
				subHighlightObject.put("modifiedDate", "");
				subHighlightObject.put("selectionTitle","");

				subHighlightObject.put("notewindowcolor", "");
				subHighlightObject.put("serverId", item1.getServerId() );
				subHighlightObject.put("status", "1");

				
				jNotesAndHighlightsUpdateObj.put(subHighlightObject);
			}else if((item1.getStatus() == 0)&& (item1.getServerId() > 0)){

				Log.d(TAG, "createNotesPDFRequest: adding to delete array "+item1.getSelectionId());
				subHighlightObject.put("serverId", Integer.toString(item1.getServerId()));
				
				jNotesAndHighlightsDeleteObj.put(subHighlightObject);
			}
		}
		subJsonRequestObj.put(SYNC_PARAM_INSERT_BOOKMARK, 
				jNotesAndHighlightsInsertObj);
		subJsonRequestObj.put(SYNC_PARAM_UPDATE_BOOKMARK, 
				jNotesAndHighlightsUpdateObj);
		subJsonRequestObj.put(SYNC_PARAM_DELETE_BOOKMARK, 
				jNotesAndHighlightsDeleteObj);
		isHighlightEmptyRequest = (jNotesAndHighlightsInsertObj.length() == 0 &&
				jNotesAndHighlightsUpdateObj.length() == 0 &&
				jNotesAndHighlightsDeleteObj.length() == 0);

		return subJsonRequestObj;
	}

	@Override
	public EpubSelectionItem getPDFSelectionItemfromTable(long selectionId) {
		return storage.getPDFSelectionItemfromTable(selectionId);
	}

	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem item,long type) {
		return storage.updatePDFNotesAndHighlights(item,type);
	}

	@Override
	public int addSoldebexBookmark(EpubSelectionItem item) {
		return storage.addSoldebexBookmark(item);
		
	}

	@Override
	public int deleteSoldebexBookmark(Integer selectionId) {
		
		return storage.deleteSoldebexBookmark( selectionId);
		
	}

	@Override
	public int updateSoldebexBookmark(EpubSelectionItem item) {
		return storage.updateSoldebexBookmark( item);
	}

	@Override
	public EpubSelectionItem getSoldebexBookMark(String pageNumber,int type) {
		
		return storage.getSoldebexBookMark( pageNumber,type);
		
	}

	@Override
	public int deleteSoldebexAnnot(Integer selectionId) {
		
		return storage.deleteSoldebexAnnot(selectionId);
	}

	@Override
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(
			String bookID) {
		return storage.getAllActiveSoldebexBookmarksForBook(bookID);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String bookID) {
		return storage.getAllPdfNotesForBook(bookID);
	}
		@Override
	public boolean getBookselfItemsContainVideoBooks() {
		return storage.getBookselfItemsContainVideoBooks();
	}
		private static final String SYNC_PARAM_LOCALE = "local";
		
		/**
		 * Posts the user and book id to the print-configuration endpoint and lets the parser store
		 * the result for damsID. Errors are printed, not thrown.
		 */
		@Override
		public void offlinePrintPdf(ShelfItem item,String damsID) throws BookstoreException {
			
			
			JSONObject params = createPrintConfigurationReq(item,damsID);
			Log.i(TAG, "offlinePrintPdf request="+params.toString());
			PostRequest postrequest = new PostRequest(host + URI_PRINT_CONFIGURATION, params, null);
			try {
				ByteArrayOutputStream response = postrequest.execute();
			    Log.i(TAG, "offlinePrintPdf resposne="+response.toString());
				jsonParser.parsePrintConfiguration(response.toString(),true,instance,damsID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			return;
			
		}
		private static final String SYNC_PARAMETER_USER_ID = "userId";
		private static final String SYNC_PARAMETER_BOOK_ID = "bookId";
		/**
		 * Ids without '_' use the signed-in user's id, and ids with '_' use the user id stored on
		 * the item. Any exception is printed, and the body is returned with whatever had been set
		 * before it.
		 */
		private JSONObject createPrintConfigurationReq(ShelfItem item,String damsID)  {
			
			JSONObject params = new JSONObject();
			try{
				mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
				if(!item.getId().contains("_")){
					params.put(SYNC_PARAMETER_USER_ID, mGooglePreferences.getuId());
				} else {
					params.put(SYNC_PARAMETER_USER_ID, item.getUserId());
				}
				
				params.put(SYNC_PARAMETER_BOOK_ID, damsID);

			} catch (Exception e) {
				System.out.println("exception:"+e.getMessage());
			}
			return params;
		}
		
		@Override
		public String getPrintStatus(String damsId) {
			return storage.getPrintStatus(damsId);
		}
		@Override
		public PrintConfigurationItem getPrintDetail(String printID) {
			return storage.getPrintPdfDetail(printID);
		}
		@Override
		public int deleteDBpdfPrintStatus(PrintConfigurationItem item) {
			
			return 	storage.deleteSoldebexPrint(item);
		}
		@Override
		public int addDBpdfPrintStatus(PrintConfigurationItem item) {
			
			return storage.addSoldebexPrint(item);
		}
		@Override
		public String getServerCpUrlSettings(String url) {

	        return storage.getServerCpUrlSettings(url);
		}
		
		/**
		 * Has an empty body, so messages passed here are dropped.
		 */
		private void debug(String msg) {
			
		}
	

}
