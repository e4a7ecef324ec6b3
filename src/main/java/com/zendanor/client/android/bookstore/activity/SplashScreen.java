/*
 * Splash activity that prepares the app and then hands off to the bookshelf or the store home
 * screen. onCreate applies the saved locale and reader brightness, records device details, and
 * closes at once if the root check reports root access; otherwise it creates the master key and
 * shows the splash layout. Once storage permission is held, in onStart or in the permission
 * callback, it prepares the download folder and starts InitTask unless a pdf or epub file opened
 * the app. InitTask gets the bookstore client off the main thread and either processes an .ipef
 * file the app was opened with or runs a verification call. Its status string then picks the toast
 * and the next screen.
 */
package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.Util;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.DeviceInfo;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.security.RootAccess;
import com.zendanor.ioffline.security.SecureUUID;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class SplashScreen extends Activity {
	private String file_path = "";
	/**
	 * Bookstore client; it is assigned inside InitTask.doInBackground, so it is null until that
	 * background step has run.
	 */
	ServiceClient client;
	/**
	 * Written on the worker thread in doInBackground and read back in onPostExecute to choose the
	 * ipef routing; reset to false after each hand-off.
	 */
	private boolean isLaunchedthroughIpef = false;
	/**
	 * Intent extra key whose value, "ipef" or "notipef", tells the next screen how the app was
	 * launched.
	 */
	static String LAUNCH = "launch";
	private String mDownloadDirectory;
	private BookstoreHttpClient mBookstoreHttpClient;
	private SharedPreferences mDownloadUrlPreferences;
	/**
	 * Path of the .ipef file found from the launch intent; set by LaucnchedThroughIpefClick or
	 * extractContentUri and passed to BackgroundProcess.
	 */
	private String launchedFile = null;
	private GoogleVersionPreferences mGooglePreferences;
	WindowManager.LayoutParams layout_;
	private ProgressBar progressBar;
	private Security mSecurity;
	private SharedPreferences languagePref;

	// APP launch through IPEF click verification
	private boolean LaucnchedThroughIpefClick(Intent mIntent) {
		// Runs on the InitTask worker thread. It returns true only when a file or content URI
		// resolves to a file that exists on disk.
		Uri uri = mIntent.getData();
		String intentType = mIntent.getType();
		String strUri = String.valueOf(uri);

		Logger.debug(SplashScreen.class, "Pick completed:uri.. " + strUri + " " + intentType);
		if (uri != null) {
			final String strScheme = uri.toString();
			if (strScheme != null && (strScheme.toLowerCase().startsWith("file://"))) {
				launchedFile = uri.toString().replace("file://", "");
				Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
				if (!checkPhysicalFile(launchedFile)) {

					return false;
				} else {
					return true;
				}

			}
			// returns false if application opened with pdf/epub intent type
			else if (strScheme != null && (strScheme.toLowerCase().startsWith("content://"))) {
				// Content URIs typed as pdf or epub are not .ipef launches, so they are rejected
				// before any copy is made.
				if ("application/pdf".equals(intentType) || "application/epub+zip".equals(intentType)) {

					return false;
				} else {
					// Other content URIs are copied to local storage first, because
					// checkPhysicalFile and BackgroundProcess work on a file path.
					launchedFile = extractContentUri(uri);
					Logger.debug(SplashScreen.class, "Uri not null pick completed path is : " + launchedFile);
					if (launchedFile == null) {

						return false;
					}
					if (!checkPhysicalFile(launchedFile)) {

						return false;
					} else {
						return true;
					}

				}

			} else if (strScheme != null && strScheme.startsWith("http://")) {
				// An http link is downloaded to temp.ipef inside the folder set by
				// initDownoadDirectory, so that method must have run first; the returned path is
				// kept in launchedFile.
				File file = new File(mDownloadDirectory + File.separator + "temp.ipef");
				launchedFile = mBookstoreHttpClient.downloadIpefFile(file, strScheme);

			}

		}
		return false;

	}

	/**
	 * Maps existing books to the all-books shelf once per install; the GoogleVersionPreferences
	 * flag guards against running again.
	 */
	private void updateBooksToShelfMappingForAllBooks() {
		List<ShelfItem> bookList = client.getAllFromBooksTable();
		Logger.debug(getClass(), "book list"
				+ ((bookList != null) ? bookList.size() : ("book list is null")));
		boolean isUpdated = mGooglePreferences.isAllBookShelfUpdated();
		if (!isUpdated) {

			createAllBooksShelfandMapExistingBooks(bookList);
		}

	}

	private void createAllBooksShelfandMapExistingBooks(List<ShelfItem> bookList) {

		addAllBooksToAllBookShelf(bookList);

	}

	/**
	 * A null list skips shelf creation and deletion, yet the done flag is still set. The bookshelf
	 * table is cleared only for two or more books: one book keeps it, three books clear it.
	 */
	private void addAllBooksToAllBookShelf(List<ShelfItem> bookList) {
		if (bookList != null) {

			createAllBooksAndOtherShelf(bookList);

		}
		if (bookList != null && bookList.size() > 1) {
			deleteAllBooksFromTable();
		}
		updateAllBooksAccountId(bookList);

		mGooglePreferences.setAllBookShelfUpdate(true);

	}

	private void createAllBooksAndOtherShelf(List<ShelfItem> bookList) {

	}

	private void deleteAllBooksFromTable() {

		Logger.debug(getClass(), "delete  books table");
		client.deleteAllFromBookshelfTable();
	}

	private void updateAllBooksAccountId(List<ShelfItem> books) {

	}

	/**
	 * Reports a missing file to the user. The toast goes through runOnUiThread because this is
	 * reached from doInBackground, off the main thread.
	 */
	private boolean checkPhysicalFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SplashScreen.this, "ipef file is not available", Toast.LENGTH_SHORT).show();

				}
			});

			return false;
		}
		return true;
	}

	private String extractContentUri(Uri uri) {
		try {
			Log.d("SpalshScreen", "extractContentUri" + uri);
			String path = null;
			String uriSegments[] = uri.toString().split("/");
			String fileName = uriSegments[uriSegments.length - 1];

			path = Environment.getExternalStorageDirectory() + "/Download/AHA/" + fileName;
			File file = new File(path);

			Log.d("SplashScreen", "aftre file create" + file.getPath());
			InputStream is = getContentResolver().openInputStream(uri);
			// If the resolver gives no stream, the method falls through and returns null, which
			// LaucnchedThroughIpefClick treats as a failed launch.
			if (is != null) {
				Log.d("SplashScreen", "inside inputstream");
				FileUtils.copyInputStreamToFile(is, file);

				Log.d("SplashScreen", "path" + file.getPath());
				Log.d("SplashScreen", "absolute" + file.getAbsolutePath());
				path = file.getPath();

				launchedFile = path;
				return launchedFile;
			}
		} catch (Exception e) {
			Log.d("SplashScreen", "exception" + e.getMessage());
			// On a failed copy it returns whatever launchedFile held before this call, not a fresh
			// path.
			return launchedFile;
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onActivityResult method -");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate and before any layout inflation, so
		// resources load in the chosen language.
		languageCheck();
		Util.isDebugMode(SplashScreen.this);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		mDownloadUrlPreferences = getSharedPreferences("pending_download_url", MODE_PRIVATE);
		layout_ = getWindow().getAttributes();
		// Restores the reader's saved screen brightness for this window; it takes effect only once
		// the attributes are set back on the next line.
		layout_.screenBrightness = mGooglePreferences.getReaderBrightness();

		getWindow().setAttributes(layout_);

		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onCreate method -");
		super.onCreate(savedInstanceState);


		setDeviceInfo();

		// Security module 1 is cast to RootAccess for the root check; the activity finishes on
		// rooted devices without creating a key or setting a layout.
		mSecurity = (RootAccess) SecurityProvider.getSecurityModule(this, 1);
		if (mSecurity.isRootAccessGiven()) {
			// Calling finish inside onCreate makes Android go straight to onDestroy, so onStart
			// never starts the permission and InitTask flow.
			finish();

		} else {

			// On the normal path module 0, a SecureUUID, creates the master key before any screen
			// content is set.
			mSecurity = (SecureUUID) SecurityProvider.getSecurityModule(this, 0);
			mSecurity.createMasterKey();
			initScreenObjects();
		}
	}

	/**
	 * It reads the activity's own intent, not the argument. Only file-scheme URIs are classified,
	 * by extension: "/x/b.epub" gives "epub". Content URIs and other extensions give "".
	 */
	private String extractIntent(Intent myintent) {
		Intent intent = getIntent();
		Uri data = intent.getData();
		String intentType = intent.getType();
		if (data != null) {

			if (data != null && data.getScheme().equals("file")) {
				file_path = data.getPath();
				if (file_path.endsWith(".pdf")) {
					return "pdf";
				} else if (file_path.endsWith(".epub")) {

					return "epub";
				} else if (file_path.endsWith(".ipef")) {

					return "ipef";
				}
			}

		}
		return "";
	}

	/**
	 * Ensures the ebooks/ief folder exists under the app's external data folder and stores its
	 * absolute path as the download directory used for http .ipef downloads.
	 */
	private void initDownoadDirectory() {
		String root = Environment.getExternalStorageDirectory() + "/Android/data/com.aha.androidAhaeubooks/ebooks/";
		File ebookdirectory = new File(root + File.separator + "ief");

		if (!ebookdirectory.exists()) {
			System.out.println("Directory not found: creating..");
			ebookdirectory.mkdirs();

		} else {

			System.out.println("Directory found: ..");

		}
		// initialises the downloaddirectory
		mDownloadDirectory = ebookdirectory.getAbsolutePath();

		// A .nomedia file tells the media scanner to skip this folder, so downloaded book files
		// stay out of gallery and media apps. A failed create is only printed.
		File file = new File(root + File.separator + ".nomedia");

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves legacy book folders into the app's external data folder by renaming. The old ebooks
	 * folder wins if both old folders exist; renameTo failures are ignored.
	 */
	public void copyFilesOnMigration() {
		String AHAEBOOKS_ROOT_FOLDER_OLD = Environment.getExternalStorageDirectory() + "/ebooks/";
		String AHAEBOOKS_ROOT_FOLDER = Environment.getExternalStorageDirectory() + "/book/";
		String AHA_FOLDER = Environment.getExternalStorageDirectory() + "/Android/data/com.aha.androidAhaeubooks/";
		File destDir = new File(AHA_FOLDER);
		File oldAhaDir = new File(AHAEBOOKS_ROOT_FOLDER_OLD);
		File bookDir = new File(AHAEBOOKS_ROOT_FOLDER);
		if (oldAhaDir.exists())
			oldAhaDir.renameTo(destDir);
		else if (bookDir.exists())
			bookDir.renameTo(destDir);

	}

	private void initScreenObjects() {
		setContentView(R.layout.store_splash);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onConfigurationChanged method -");
		// The layout is set again so configuration-specific resources apply after rotation.
		initScreenObjects();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onDestroy method -");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onKeyDown method keyCode=" + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so the Back key does not close the splash while initialisation runs.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Runtime permission checks apply only from Android M onwards; older versions hold storage
		// permission from install and go straight to setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				Log.e("storage_permissions", "user is not granted the storgae permissions till now in splash screen");
				// Setup resumes in onRequestPermissionsResult once the user answers.
				requestStoragePermissions();

			} else {

				initDownoadDirectory();

				String pickMode = extractIntent(getIntent());
				// Launches from a pdf or epub file stop here: no InitTask runs, so the activity
				// stays on the splash layout.
				if (pickMode == null || pickMode.equals("pdf") || pickMode.equals("epub"))
					return;
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

			}
		} else {
			initDownoadDirectory();

			String pickMode = extractIntent(getIntent());
			if (pickMode == null || pickMode.equals("pdf") || pickMode.equals("epub"))
				return;

			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		languageCheck();

	}

	/**
	 * Picks the UI locale. With a saved locale and "deviceLangSupportEnabled" stored as false, the
	 * saved locale is applied. Otherwise the device language is saved if a supported language code
	 * is found in it. If not, "en" is saved, but only when nothing was saved yet.
	 */
	private void languageCheck() {
		boolean flag = false;
		languagePref = getSharedPreferences("LangPref", 0);
		String localeLang = languagePref.getString("locale", "null");
		Locale d1 = getResources().getConfiguration().locale;
		String currentDeviceLang = Locale.getDefault().getLanguage().toString();
		// The flag defaults to true and the else branch writes true, so the first branch runs only
		// if another part of the app stores false.
		boolean once_flag = languagePref.getBoolean("deviceLangSupportEnabled", true);

		if (!localeLang.contains("null") && !once_flag) {
			// apply the locale already saved in sharedpref
			Configuration config = new Configuration();
			config.locale = new Locale(localeLang);
			getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		} else {
			// need to check for device locale supportable or not supportable
			// for first time run
			for (int i = 0; i < BaseActivity.Languages.length; i++) {
				// Substring match: device language "fr" matches a supported entry "fr", and an
				// unmatched language such as "xx" with no saved locale falls back to "en".
				if (currentDeviceLang.contains(BaseActivity.suppotedLanguages[i])) {
					flag = true;
					break;
				}
			}
			if (flag)
				languagePref.edit().putString("locale", currentDeviceLang).commit();
			else if (localeLang.contains("null"))
				languagePref.edit().putString("locale", "en").commit();

			// change the locale to locale saved in sharedpref
			Log.d("currentDeviceLang", "" + currentDeviceLang);

			languagePref.edit().putBoolean("deviceLangSupportEnabled", true).commit();
			Configuration config = new Configuration();
			// Reads back the value just committed, so the device language or the "en" fallback is
			// what gets applied.
			config.locale = new Locale(languagePref.getString("locale", "en"));
			getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 matches the code used by requestStoragePermissions.
		if (requestCode == 1) {
			boolean isGranted = PermissionUtil.verifyPermissions(grantResults);
			Log.e("storage_permissions", " storage permisisons length=" + grantResults.length);
			for(int i=0;i<permissions.length;i++){
				Log.e("storage_permissions", " storage permisisons =" + permissions[i]);
			}
			// On API level 15 the grant result is treated as granted whatever the array holds.
			if (android.os.Build.VERSION.SDK_INT == 15) {
				isGranted = true;
			}
			// Runs the same setup sequence as onStart, because onStart does not run again after
			// the permission dialog closes.
			if (isGranted) {

				initDownoadDirectory();

				String pickMode = extractIntent(getIntent());
				if (pickMode == null || pickMode.equals("pdf") || pickMode.equals("epub"))
					return;
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

			} else {
				showPermissionAlert();

			}
		}
	}

	/**
	 * Asks for PermissionUtil.PERMISSIONS_STORAGE with request code 1; the answer comes back
	 * through onRequestPermissionsResult.
	 */
	private void requestStoragePermissions() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(SplashScreen.this,
					PermissionUtil.PERMISSIONS_STORAGE,
					1);

		} else {

			ActivityCompat.requestPermissions(SplashScreen.this,
					PermissionUtil.PERMISSIONS_STORAGE,
					1);

		}

	}

	/**
	 * The dialog cannot be cancelled by touch or Back, so the user must open the app settings page
	 * or close the app.
	 */
	private void showPermissionAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(getResources().getString(R.string.storage_alert));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Go to app info", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent appInfoIntent = new Intent(
						"android.settings.APPLICATION_DETAILS_SETTINGS");
				// The "package:" URI makes Android open this app's own settings page, where
				// storage permission can be granted by hand.
				appInfoIntent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(appInfoIntent);

			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Close App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				SplashScreen.this.finish();
			}
		});
		alertDialog.show();
	}


	/**
	 * Background start-up task. The worker thread fills client, the launch flags and
	 * WebServiceStatus, and onPostExecute reads them on the main thread to choose the next screen.
	 */
	class InitTask extends AsyncTask<String, Integer, Exception> {
		/**
		 * Result string of the ipef processing or of the verification call; it stays "" if neither
		 * ran.
		 */
		private String WebServiceStatus = "";

		@Override
		protected void onPostExecute(Exception exception) {
			super.onPostExecute(exception);
			Log.d("SplashScreen", " InitTask onPostExecute");
			Intent i;
			// When the bookshelf preference is false, a sync runs first and non-ipef launches go
			// to StoreHome; when true, every launch goes to Bookshelf.
			if (!mGooglePreferences.getonbookshelf()) {
				Log.d("SplashScreen", " InitTask onPostExecute getonbookshelf");
				Log.d("SplashScreen", " InitTask onPostExecute migration");
				try {

					// Sync failures are only printed, so navigation still goes ahead.
					client.doSyncForSplashScreen();
				} catch (BookstoreException e) {
					e.printStackTrace();
				}

				if (isLaunchedthroughIpef) {
					i = new Intent(SplashScreen.this, Bookshelf.class);
					i.putExtra(LAUNCH, "ipef");
					// Each status check is a separate if, so only the toast for the matching
					// status appears and the others are skipped.
					if (WebServiceStatus.equals("not_belongs_publisher")) {
						Log.d("SplashScreen", "not_belongs_publisher");
						Toast.makeText(SplashScreen.this, R.string.authentication_failed, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}
					if (WebServiceStatus.equals("processed")) {
						Toast.makeText(SplashScreen.this, R.string.book_already_exist, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);
					}

					if (WebServiceStatus.equals("expired")) {
						Toast.makeText(SplashScreen.this, R.string.book_expired, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("expired today")) {
						Toast.makeText(SplashScreen.this, R.string.book_expire_today, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
						Toast.makeText(SplashScreen.this, R.string.authentication_failed, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

						// Finishing here does not stop the code below: the Bookshelf intent is
						// still started and finish is called again.
						finish();

					}
					// Every status except "ES_1006" and "Url_Not_Proper" ends with
					// REORDER_TO_FRONT set; "ES_1006" instead adds the app_upgrade extra for
					// Bookshelf.
					if (WebServiceStatus.equals("ES_1006")) {
						Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
						i.putExtra("app_upgrade", true);
						i.putExtra("Splash", 3333);
					} else {
						if (WebServiceStatus.equals("Url_Not_Proper")) {
							Toast.makeText(SplashScreen.this, R.string.improper_url, Toast.LENGTH_SHORT).show();
							i.putExtra("Splash", 3333);

						} else {
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							i.putExtra("Splash", 3333);

						}

					}

				} else {
					i = new Intent(SplashScreen.this, StoreHome.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.putExtra("Splash", 3333);
					i.putExtra(LAUNCH, "notipef");
				}
				startActivity(i);
				// The flag is reset before finishing, so a later task run does not reuse a stale
				// ipef result.
				isLaunchedthroughIpef = false;
				finish();
			} else {

				// Same status handling as the branch above, but no sync runs and the target is
				// always Bookshelf.
				i = new Intent(SplashScreen.this, Bookshelf.class);

				if (isLaunchedthroughIpef) {
					i.putExtra(LAUNCH, "ipef");
					if (WebServiceStatus.equals("not_belongs_publisher")) {
						Log.d("SplashScreen", "not_belongs_publisher");
						Toast.makeText(SplashScreen.this, R.string.authentication_failed, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}
					if (WebServiceStatus.equals("processed")) {
						Toast.makeText(SplashScreen.this, R.string.book_already_exist, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("expired")) {
						Toast.makeText(SplashScreen.this, R.string.book_expired, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("expired today")) {
						Toast.makeText(SplashScreen.this, R.string.book_expire_today, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
						Toast.makeText(SplashScreen.this, R.string.authentication_failed, Toast.LENGTH_LONG).show();
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.putExtra("Splash", 3333);

						finish();

					}
					if (WebServiceStatus.equals("ES_1006")) {
						Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
						i.putExtra("app_upgrade", true);
						i.putExtra("Splash", 3333);
					} else {
						if (WebServiceStatus.equals("Url_Not_Proper")) {
							Toast.makeText(SplashScreen.this, R.string.improper_url, Toast.LENGTH_SHORT).show();
							i.putExtra("Splash", 3333);
						} else {
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							i.putExtra("Splash", 3333);

						}

					}
				}
				startActivity(i);
				isLaunchedthroughIpef = false;
				finish();

			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Exception doInBackground(String... params) {
			// Gets the client on the first pass, then sleeps 200 ms on each of the next four, so
			// the task waits 800 ms in total before checking the intent.
			for (int i = 0; i < 5; i++) {
				try {
					if (i == 0)
						client = BookstoreClient.getInstance(SplashScreen.this);
					else {
						Thread.sleep(200);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Needs client and mDownloadDirectory set by now; the http branch of the launch check
			// uses both.
			isLaunchedthroughIpef = LaucnchedThroughIpefClick(getIntent());
			if (isLaunchedthroughIpef && launchedFile != null) {
				BackgroundProcess bFP = new BackgroundProcess(SplashScreen.this);
				// The ipef file is processed only when the launch check succeeded and gave a path.
				WebServiceStatus = bFP.doInBackground(launchedFile);

			} else if (!isLaunchedthroughIpef) {
				Verification bFP = new Verification(SplashScreen.this);

				WebServiceStatus = bFP.doWebService();
				// the server's time (not an error code) is what Bookshelf checks the device clock against
				if (WebServiceStatus.matches("\\d+")) {
					getSharedPreferences(BaseActivity.SETTINGS, MODE_PRIVATE).edit()
							.putString(Constants.SERVER_TIME_STAMP, WebServiceStatus).commit();
				}

			}
			return null;
		}
	}

	/**
	 * Gives the shared DeviceInfo singleton the model, OS release, phone or tablet type (from
	 * R.bool.isTab) and app version. Any failure, such as a missing package info, is only logged.
	 */
	private void setDeviceInfo() {

		try {
			String deviceModel = Build.MODEL;
			String osversion = Build.VERSION.RELEASE;
			String OSType = "Android";
			String deviceType = "Android Tablet";
			if (!this.getResources().getBoolean(R.bool.isTab)) {
				deviceType = "Android Phone";
			}
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String AppVersion = info.versionName;
			int AppVersionCode = info.versionCode;
			DeviceInfo.getInstance().setDeviceInfo(deviceModel, osversion, OSType, deviceType, AppVersion, AppVersionCode);
		} catch (Exception e) {
			Log.d("SplashScreen", "setDeviceInfo:" + e.toString());
		}
	}

	/**
	 * Sets TextSizeChangeRequired to 1 for medium and TV densities; low density and all other
	 * densities leave the preference as it is.
	 */
	private void deviceDensityCheck() {
		languagePref = getSharedPreferences("LangPref", 0);
		int dd = getResources().getDisplayMetrics().densityDpi;
		switch (dd) {
		case DisplayMetrics.DENSITY_LOW:
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			languagePref.edit().putInt("TextSizeChangeRequired", 1).commit();
			break;
		case DisplayMetrics.DENSITY_TV:
			languagePref.edit().putInt("TextSizeChangeRequired", 1).commit();
			break;
		}

	}

	/**
	 * True only for URIs from the external storage documents provider, compared by authority.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * True only for URIs from the downloads documents provider, compared by authority.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * Queries the "_data" column for the URI and returns the first row's value, or null if there
	 * are no rows or the column is rejected. The cursor is closed in finally on every path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
