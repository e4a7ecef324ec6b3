/*
 * Provides the lifecycle and dialogs shared by the store screens. onCreate applies the saved
 * language, gets the store client and settings, lets the subclass build its views through
 * createView and ViewUpdate, and then registers one receiver for the refresh, connection and
 * image-shelf broadcasts. The subclass supplies the paged adapter and, optionally, the arrow views
 * through setters; resuming and each refresh broadcast reload the current page, let the subclass
 * update its status, and then enable or dim the arrows. The static baseCont follows the store
 * screen most recently created or resumed. Dialogs are managed by id and lead into one another,
 * and picking a sort, category or search resets the adapter to its first page.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.RateApp.RateDialog;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.asynctask.AHALogin;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.asynctask.NewAccount;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.auth.Auth;
import com.zendanor.client.android.bookstore.auth.AuthManager;
import com.zendanor.client.android.bookstore.auth.LoginAuthActivity;
import com.zendanor.client.android.bookstore.auth.SharedPreferencesRepository;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the store screens (StoreHome, Bookshelf): the paged book adapter and its navigation, the
 * store's full-screen dialogs (sign-in, register, forgot password, sign-out, sort, category,
 * search, about, FAQ, support), the broadcasts that refresh the list or fetch a book's image-shelf
 * configuration, and the language of the screens.
 */
public abstract class BaseActivity extends Activity {

	/** Display names of the languages the store offers, parallel to suppotedLanguages. */
	public static String[] Languages = { "English", "German", "Italian", "Japanese", "Korean", "Polish", "Portugese",
			"Spanish" };
	public static String[] suppotedLanguages = { "en", "de", "it", "ja", "ko", "pl", "pt", "es" };
	public static Map<String, String> langToLocaleMap = new HashMap<String, String>();
	static {
		// Pairs the two arrays by index, e.g. index 1 maps "German" to "de". suppotedLanguages
		// must be at least as long as Languages.
		for (int i = 0; i < Languages.length; i++) {
			langToLocaleMap.put(Languages[i], suppotedLanguages[i]);
		}
	}

	/** Sort order shared by the store and the shelf: SORTBY_TITLE_ASC or SORTBY_TITLE_DESC. */
	public static int currentSortOrder = Constants.SORTBY_TITLE_ASC;
	/** Key of the "account" preference that sends the user to the bookshelf after sign-in. */
	public static String bookshelfbool = "bookshelfbool";
	/**
	 * Set true by onConfigurationChanged. As a static it outlives each activity instance.
	 */
	public static boolean config_change = false;
	public static boolean Back_key = false;
	/**
	 * Set true by onPrepareDialog whenever the sign-in dialog is about to show.
	 */
	public static boolean mAccountDialogIsVisible = false;
	/** Preferences that hold the server time and the time the shelf was last closed. */
	public static final String SETTINGS = "settings";

	/**
	 * The store screen most recently created or resumed. AlertDialogActivity reads it through
	 * getBaseCont.
	 */
	private static BaseActivity baseCont;

	protected ServiceClient client;
	protected Context context;
	/**
	 * Header label of the list. It starts as a space plus the "all" string, becomes a space plus
	 * the category name after a pick, and becomes the "all" string, ">>" and the query after a
	 * search.
	 */
	protected String catename;
	protected boolean enablehome;
	/**
	 * Set by the subclass through setAdapter. The receiver and resume() check it for null, but the
	 * sort, category and search handlers need it to be set.
	 */
	protected BaseAdapter adapter;
	/**
	 * Whether dialogs offer a back control. onPrepareDialog forces it on for the register, confirm
	 * and forgot-password dialogs.
	 */
	protected boolean showBackOnDialog = false;
	protected SharedPreferences settings;
	protected boolean isVideoBookExits;
	public boolean isEntered;

	/**
	 * Optional page arrows set by the subclass. setNavigation skips any arrow left null.
	 */
	private ImageView leftArrow;
	private ImageView rightArrow;
	/** Category the list is filtered by; null for all books. */
	private String categoryId;
	/** User name and password of the registration waiting for the password confirmation. */
	private String newUserName;
	private String newPassword;

	/**
	 * Handles all five actions registered in onCreate, and ignores every broadcast until the
	 * subclass has set an adapter.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter == null) {
				return;
			}
			String action = intent.getAction();
			// A download URL was not found: the adapter is given the item id and URL, and the page
			// then refreshes like the other actions.
			if ("com.zendanor.aha.android.bookstore.refresh.urlnotfound".equals(action)) {
				adapter.setItemId(intent.getStringExtra("ItemId"));
				adapter.setConnectionId(intent.getStringExtra("DownloadUrl"));
			} else if ("com.zendanor.aha.android.bookstore.downloadimageshelf".equals(action)) {
				CatalogItem item = (CatalogItem) intent.getSerializableExtra("book.id");
				// every open store screen hears the broadcast; the current one alone fetches
				if (item != null && baseCont == BaseActivity.this) {
					new DownloadConfig(BaseActivity.this, client, item.getId())
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId());
				}
				// The image-shelf broadcast never refreshes the page.
				return;
			}
			// The page is refreshed before the status and the arrows, because setNavigation reads
			// the adapter's new first, last and total positions.
			adapter.refreshPage();
			updateNavigationStatus();
			setNavigation();
			// Only a connection change also updates the connection alert.
			if ("com.zendanor.aha.android.bookstore.activity.connection.change".equals(action)) {
				setConnectionAlert();
			}
		}
	};

	public static BaseActivity getBaseCont() {
		return baseCont;
	}

	public static void setmAccountDialogIsVisible(boolean visible) {
		mAccountDialogIsVisible = visible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any view is built, so the screen inflates with the
		// strings of the saved language.
		languageCheck();
		super.onCreate(savedInstanceState);
		baseCont = this;
		context = this;
		client = BookstoreClient.getInstance(this);
		settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		catename = " " + getString(R.string.all);
		// The subclass builds its views and sets its adapter here, before ViewUpdate and before
		// the receiver can deliver any refresh.
		createView(savedInstanceState);
		ViewUpdate(savedInstanceState);

		IntentFilter refresh = new IntentFilter();
		refresh.addAction("com.zendanor.aha.android.bookstore.refresh.ui");
		refresh.addAction("com.zendanor.aha.android.bookstore.refresh.bookshelf");
		refresh.addAction("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
		refresh.addAction("com.zendanor.aha.android.bookstore.activity.connection.change");
		refresh.addAction("com.zendanor.aha.android.bookstore.downloadimageshelf");
		// Registered here and unregistered in onDestroy, so broadcasts still arrive while the
		// screen is in the background; the baseCont check in the receiver relies on this.
		register(refreshReceiver, refresh);
		setConnectionAlert();
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// The flag form exists from Android 13 on. RECEIVER_NOT_EXPORTED lets only this app's own
		// broadcasts in, and older versions use the call without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen coming to the front takes over baseCont, so only this screen runs image-shelf
		// fetches.
		baseCont = this;
		resume();
		new RateDialog(this).showIfDue(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before destroyView, so no broadcast can reach views that are already torn
		// down.
		unregisterReceiver(refreshReceiver);
		destroyView();
		// Another screen may already have set baseCont in its onCreate or onResume, so the
		// reference is cleared only if it still points to this screen.
		if (baseCont == this) {
			baseCont = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		config_change = true;
		super.onConfigurationChanged(newConfig);
		// Reapplied after super so the saved language wins over the locale of the new
		// configuration.
		languageCheck();
	}

	/** Applies the language saved in LangPref ("locale") to this screen's resources. */
	private void languageCheck() {
		SharedPreferences languagePref = getSharedPreferences("LangPref", 0);
		// Works on a copy, so the Configuration held by Resources is not changed in place.
		Configuration config = new Configuration(getResources().getConfiguration());
		// Falls back to "en" when no language has been saved.
		config.locale = new Locale(languagePref.getString("locale", "en"));
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/** Builds the screen's views and its adapter. */
	protected abstract void createView(Bundle savedInstanceState);

	/** Shows the first page's header: category name, no previous page. */
	public void createView() {
	}

	/**
	 * This method and the empty methods below are hooks for subclasses. They are empty here so the
	 * resume and refresh paths can call them without checks.
	 */
	protected void ViewUpdate(Bundle savedInstanceState) {
	}

	protected void destroyView() {
	}

	/**
	 * Without an adapter nothing happens; with one, the refresh runs in the same order as in the
	 * receiver.
	 */
	protected void resume() {
		if (adapter != null) {
			adapter.refreshPage();
			updateNavigationStatus();
			setNavigation();
		}
	}

	public void pause() {
	}

	public void moveToTop() {
	}

	public void updateNavigationStatus() {
	}

	public void setConnectionAlert() {
	}

	public void deleteDownloaded() {
	}

	public void handleClickEvents(View v) {
	}

	/**
	 * The alert can't be cancelled, so only OK closes it. The first argument is shown as the
	 * message and the second as the title.
	 */
	public void showAlert(String title, String subTitle) {
		new AlertDialog.Builder(this).setTitle(subTitle).setMessage(title).setCancelable(false)
				.setPositiveButton(R.string.txt_ok, null).create().show();
	}

	public void showAlertMessage(String title, String subTitle) {
		showAlert(title, subTitle);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setleftArrow(ImageView leftArrow) {
		this.leftArrow = leftArrow;
	}

	public void setrightArrow(ImageView rightArrow) {
		this.rightArrow = rightArrow;
	}

	/** Enables the arrow to the previous page after the first page, and to the next one before the last. */
	public void setNavigation() {
		if (adapter == null) {
			return;
		}
		// Positions count from 1. With 10 books per page and 25 in total, rows 11–20 enable both
		// arrows, and rows 21–25 enable only the left one.
		boolean previous = adapter.getFirstPosition() > 1;
		boolean next = adapter.getLastPosition() < adapter.getTotalItemsCount();
		if (leftArrow != null) {
			leftArrow.setEnabled(previous);
			// ImageView.setAlpha(int) takes 0–255: 255 is fully opaque and 50 shows the arrow
			// dimmed.
			leftArrow.setAlpha(previous ? 255 : 50);
		}
		if (rightArrow != null) {
			rightArrow.setEnabled(next);
			rightArrow.setAlpha(next ? 255 : 50);
		}
	}

	public boolean isOnline() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr == null ? null : conMgr.getActiveNetworkInfo();
		// A missing connectivity service or no active network counts as offline. A network that is
		// still connecting counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void saveLastClosedDeviceTime() {
		// commit() writes synchronously, so the time is stored before the caller continues.
		settings.edit().putLong("CloseDeviceTimeStamp", System.currentTimeMillis()).commit();
	}

	/** Lists the sub-categories of catId in the category dialog; "0" lists the top level. */
	public void showSubCategory(String catId) {
		// Refreshes both category dialogs that exist and skips ids that haven't been created yet.
		for (int id : new int[] { FullScreenDialog.SCREEN_CATEGORY, FullScreenDialog.DOWNLOAD_CATEGORY }) {
			FullScreenDialog dialog = dialogs.get(id);
			if (dialog != null) {
				dialog.category.refreshPage(catId);
				dialog.category.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The latest dialog built for each id. onCreateDialog replaces the entry when a removed dialog
	 * is built again.
	 */
	private final Map<Integer, FullScreenDialog> dialogs = new HashMap<Integer, FullScreenDialog>();

	/** Reloads the first page after the sort, category or search changed. */
	private void reloadFirstPage() {
		// The subclass hooks run first, then the arrows, which read the adapter's new positions.
		createView();
		updateNavigationStatus();
		setNavigation();
	}

	private void applySortAndCategory() {
		// Goes back to offset 0 and page 1 before re-sorting, so the new order is shown from its
		// first book.
		adapter.setOffSet(0);
		adapter.setCurrentPage(1);
		adapter.resetCurrentBooksCount();
		// null means all books. "yettodownload" and "downloaded" are pseudo-categories mapped to
		// sort modes, and any other id filters by that category.
		if (categoryId == null) {
			adapter.sortBy(Constants.SORTBY_ALL, null, currentSortOrder);
		} else if ("yettodownload".equals(categoryId)) {
			adapter.sortBy(Constants.SORTBY_YETTODOWNLOAD, null, currentSortOrder);
		} else if ("downloaded".equals(categoryId)) {
			adapter.sortBy(Constants.SORTBY_DOWNLOADED, null, currentSortOrder);
		} else {
			adapter.filterByCategory(1, categoryId, currentSortOrder);
		}
		reloadFirstPage();
	}

	private static String text(Dialog dialog, int id) {
		// Trimmed, so "  bob " becomes "bob" and whitespace-only input becomes empty. The id must
		// name an EditText inside the dialog.
		return ((EditText) dialog.findViewById(id)).getText().toString().trim();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final FullScreenDialog dialog;
		// Runs once per id until removeDialog is called, and each handler below works on the
		// dialog instance built in its case.
		switch (id) {
		case FullScreenDialog.SCREEN_ACCOUNT:
			dialog = new FullScreenDialog(this, id, 0, showBackOnDialog);
			dialog.findViewById(R.id.store_account_signin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the sign-in task starts, and the task gets the
					// trimmed field values.
					dialog.dismiss();
					new AHALogin(BaseActivity.this, client, text(dialog, R.id.store_account_username),
							text(dialog, R.id.store_account_password), BaseActivity.this).execute();
				}
			});
			dialog.findViewById(R.id.store_account_register).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
				}
			});
			dialog.findViewById(R.id.store_account_forgot).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDialog(FullScreenDialog.SCREEN_FORGOT_PASSWORD);
				}
			});
			break;
		case FullScreenDialog.SCREEN_NEW_ACCOUNT:
			dialog = new FullScreenDialog(this, id, 0, true);
			dialog.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Kept in fields because the confirm dialog compares the password and then
					// submits both values.
					newUserName = text(dialog, R.id.register_username);
					newPassword = text(dialog, R.id.register_password);
					dialog.dismiss();
					// removeDialog drops the managed confirm dialog, so showDialog builds a new
					// one with an empty field.
					removeDialog(FullScreenDialog.SCREEN_CONFIRM_PASSWORD);
					showDialog(FullScreenDialog.SCREEN_CONFIRM_PASSWORD);
				}
			});
			break;
		case FullScreenDialog.SCREEN_CONFIRM_PASSWORD:
			dialog = new FullScreenDialog(this, id, 0, true);
			dialog.findViewById(R.id.confirm_password_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On a mismatch the dialog stays open for another try.
					if (!text(dialog, R.id.confirm_password_field).equals(newPassword)) {
						Toast.makeText(BaseActivity.this, R.string.password_mismatch, Toast.LENGTH_LONG).show();
						return;
					}
					dialog.dismiss();
					// blank input must not reach createNewAccount
					if (!newUserName.isEmpty() && !newPassword.isEmpty()) {
						new NewAccount(BaseActivity.this, client, newUserName, newPassword, BaseActivity.this).execute();
					}
				}
			});
			break;
		case FullScreenDialog.SCREEN_FORGOT_PASSWORD:
			dialog = new FullScreenDialog(this, id, 0, true);
			dialog.findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// the client sends nothing for a blank address, so nothing is reported either
					if (!text(dialog, R.id.forgot_password_email).isEmpty()) {
						new ForgotPassword().execute(text(dialog, R.id.forgot_password_email));
					}
				}
			});
			break;
		case FullScreenDialog.SCREEN_SIGNOUT:
			dialog = new FullScreenDialog(this, id, 0, showBackOnDialog);
			dialog.findViewById(R.id.signout_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Starts the sign-out task with this screen as its context.
					new logout(BaseActivity.this, client, BaseActivity.this).execute();
				}
			});
			break;
		case FullScreenDialog.SCREEN_SORT:
			dialog = new FullScreenDialog(this, id, 0, showBackOnDialog);
			((ListView) dialog.findViewById(R.id.store_sort_list)).setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							// Row 0 sorts ascending and every other row descending. The order is
							// static, so other store screens use it too.
							currentSortOrder = position == 0 ? Constants.SORTBY_TITLE_ASC : Constants.SORTBY_TITLE_DESC;
							dialog.sorting.notifyDataSetChanged();
							dialog.dismiss();
							applySortAndCategory();
						}
					});
			break;
		case FullScreenDialog.SCREEN_CATEGORY:
		case FullScreenDialog.DOWNLOAD_CATEGORY:
			// Both ids build the same category screen, but the dialogs map still stores it under
			// the id that was asked for.
			dialog = new FullScreenDialog(this, FullScreenDialog.SCREEN_CATEGORY, 0, showBackOnDialog);
			((ListView) dialog.findViewById(R.id.store_category_list)).setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							Category category = (Category) dialog.category.getItem(position);
							// A category with id "all" clears the filter.
							categoryId = "all".equals(category.getId()) ? null : category.getId();
							catename = " " + category.getName();
							dialog.dismiss();
							applySortAndCategory();
						}
					});
			break;
		case FullScreenDialog.SEARCH:
			dialog = new FullScreenDialog(this, id, 0, showBackOnDialog);
			dialog.findViewById(R.id.search_dialog_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before dismissing. An empty query closes the dialog and leaves the list
					// unchanged.
					String query = text(dialog, R.id.search_dialog_text);
					dialog.dismiss();
					if (query.length() == 0) {
						return;
					}
					// A search for "cats" labels the header with the "all" string followed by
					// ">>cats".
					catename = getString(R.string.all) + ">>" + query;
					adapter.setOffSet(0);
					adapter.setCurrentPage(1);
					adapter.resetCurrentBooksCount();
					adapter.sortBy(3, query);
					reloadFirstPage();
					// Checked after the reload, once the adapter holds the total of the search.
					if (adapter.getTotalItemsCount() == 0) {
						Toast.makeText(BaseActivity.this, R.string.search_results_not_found, Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		default:
			// Any other id gets a plain dialog with no handlers.
			dialog = new FullScreenDialog(this, id, 0, showBackOnDialog);
			break;
		}
		dialogs.put(id, dialog);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, while onCreateDialog runs only when a dialog is built.
		super.onPrepareDialog(id, dialog);
		FullScreenDialog screen = (FullScreenDialog) dialog;
		// These three are opened from the sign-in dialog, so they always offer a way back.
		screen.showBack = showBackOnDialog || screen.getDialogId() == FullScreenDialog.SCREEN_NEW_ACCOUNT
				|| screen.getDialogId() == FullScreenDialog.SCREEN_CONFIRM_PASSWORD
				|| screen.getDialogId() == FullScreenDialog.SCREEN_FORGOT_PASSWORD;
		if (id == FullScreenDialog.SCREEN_CATEGORY || id == FullScreenDialog.DOWNLOAD_CATEGORY) {
			// Each opening starts at the top level ("0"), whatever sub-category was shown last.
			screen.category.refreshPage("0");
			screen.category.notifyDataSetChanged();
		}
		if (id == FullScreenDialog.SCREEN_ACCOUNT) {
			setmAccountDialogIsVisible(true);
		}
	}

    /** Starts the single-sign-on request; the answer comes back to LoginAuthActivity. */
    protected void doAuth() {
        // The configuration, client id, response type, redirect URI and scope of the request all
        // come from AuthManager.
        AuthManager authManager = AuthManager.getInstance(this);
        AuthorizationService authService = authManager.getAuthService();
        Auth auth = authManager.getAuth();
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                authManager.getAuthConfig(),       // the authorization service configuration
                auth.getClientId(), // the client ID
                auth.getResponseType(), // the response_type value
                Uri.parse(auth.getRedirectUri())); // the redirect URI to which the auth response is sent

        authRequestBuilder.setScope(auth.getScope());
        // The code verifier is saved before the request starts, so the activity that gets the
        // redirect can read it for the token exchange.
        String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();

        SharedPreferencesRepository sharedPreferencesRepository = new SharedPreferencesRepository(this);
        sharedPreferencesRepository.saveCodeVerifier(codeVerifier);

        authRequestBuilder.setCodeVerifier(codeVerifier);

        AuthorizationRequest authRequest = authRequestBuilder.build();
        Intent intent = new Intent(this, LoginAuthActivity.class);
        // The request's hash code is used as the PendingIntent request code, so different requests
        // get different PendingIntents.
        // Mutable: AppAuth fills the authorization response into this intent.
        authService.performAuthorizationRequest(authRequest, PendingIntent.getActivity(this, authRequest.hashCode(), intent, PendingIntent.FLAG_MUTABLE));
    }

	/** Sends the forgot-password mail request off the UI thread and tells the user the outcome. */
	private class ForgotPassword extends AsyncTask<String, Void, BookstoreException> {
		@Override
		protected BookstoreException doInBackground(String... email) {
			try {
				client.forgotPassword(email[0]);
			} catch (BookstoreException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(BookstoreException result) {
			if (result == null) {
				// showAlert shows its first argument as the message and its second as the title.
				showAlert(getString(R.string.forgot_password_sent), getString(R.string.alertbox_heading));
			} else {
				showAlert(result.getMessage(), getString(R.string.error_alertbox_heading));
			}
		}
	}
}
