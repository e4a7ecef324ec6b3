/*
 * Shows the signed-in account's name, email and profile photo, all read from the "account"
 * preferences, and offers a logout button. When a network connection is active, the button sets
 * the application's signOutIntent flag to false and restarts StoreHome in a fresh task with
 * "fromAccount" set. On resume and on configuration changes, the language stored under "locale" in
 * "LangPref" (default "en") is reapplied and the two translatable texts are reloaded. The class
 * also holds an authorization-request builder that uses a code verifier, and an AsyncTask image
 * downloader that shares the progress dialog and photo view with the activity.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.android.volley.RequestQueue;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.auth.Auth;
import com.zendanor.client.android.bookstore.auth.AuthManager;
import com.zendanor.client.android.bookstore.auth.LoginAuthActivity;
import com.zendanor.client.android.bookstore.auth.SharedPreferencesRepository;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.view.AHAtextView;

import java.io.InputStream;
import java.util.Locale;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class  GigyaLoginActivity extends Activity implements View.OnClickListener 
{
	private Context mContext;
	private AHAtextView mTitle;
	private Button mLogout;
	private String mPhotoUrl;
	private ServiceClient mSerClient;
	/**
	 * Computed per instance from the runtime class, so a subclass would report its own name.
	 */
	public String TAG = getClass().getSimpleName();
	private SharedPreferences mAccountPrefs;
	private JSONObject mUserObj;
	private RoundedImageView mProfileImage;
	RequestQueue requestQueue;
	private AHAtextView mEmail;
	private ImageLoader imgLoader;
	/**
	 * Fallback photo, used when "photoURL" is absent or stored as an empty string.
	 */
	private String defaultUrl = "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=500";
	private AHAtextView mLogoutInformText;
	private SharedPreferences mLanguagePref;
	/**
	 * Shared by DownloadImage: created and shown in onPreExecute, then dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private WebView mWebview;
	private String sampleUrl = "https://photos.example/sample/photo.jpg?sz=500";
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_screen);
		mContext = this;

		// Must be assigned here because onResume, which always follows onCreate, reads it without
		// a null check.
		mLanguagePref = getSharedPreferences("LangPref", MODE_PRIVATE);
		// Only phones are locked to portrait; large and extra-large screens may rotate.
		if (!isTablet(mContext)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		imgLoader= new ImageLoader(mContext);
		mSerClient = BookstoreClient.getInstance(mContext);
		mAccountPrefs = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
		mProfileImage=(RoundedImageView)findViewById(R.id.profile_image);
		mTitle = (AHAtextView) findViewById(R.id.full_name);
		mEmail = (AHAtextView) findViewById(R.id.email_id);
		mLogoutInformText = (AHAtextView) findViewById(R.id.gen_infor_text2);
		mLogout = (Button) findViewById(R.id.log_out_button);
		mLogout.setBackgroundColor(Color.rgb(233, 80, 14));
		mLogout.setOnClickListener(this);
		// "UserName" is used only when the "firstName" key is absent. A missing last name leaves a
		// trailing space, so "Ana" gives "Ana ".
		mTitle.setText(mAccountPrefs.getString("firstName", mAccountPrefs.getString("UserName", "")) + " " 
						+ mAccountPrefs.getString("lastName", ""));
		mEmail.setText(mAccountPrefs.getString("email", ""));

		mPhotoUrl = mAccountPrefs.getString("photoURL", defaultUrl);
		// The getString default covers only a missing key, so a stored empty string is caught here
		// instead.
		if (mPhotoUrl.isEmpty()) {
		mPhotoUrl = defaultUrl;
		}
		imgLoader.displayImage(mPhotoUrl, mProfileImage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		getMenuInflater().inflate(R.menu.gigya_menu, menu);
		// Posting defers the lookup until after the menu has been laid out; the null check covers
		// the case where no view for the item exists yet. The listener returns false, so the long
		// press is not consumed.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				View decor = findViewById(R.id.gigya_close);
				if (decor != null) {
					decor.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});
				}
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.gigya_close)
			finish();
		// Returns true for every item, so any selection counts as handled even when it is not the
		// close item.
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.log_out_button) 
		{
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This can be null when no network exists, which is why it is checked before
			// isConnected.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) 
			{
				((AhaApplication)getApplicationContext()).signOutIntent = false;

				Intent intent = new Intent(getApplicationContext(),StoreHome.class);
				intent.putExtra("fromAccount", true);
				// NEW_TASK combined with CLEAR_TASK discards the existing task, so Back cannot
				// return to this account screen after logout.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} 
			else
			{
				Toast.makeText(mContext, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("unused")
	private void callLogoutAPI() throws JSONException 
	{
	}

	private void doAuth() {
		AuthManager authManager = AuthManager.getInstance(this);
		AuthorizationService authService = authManager.getAuthService();
		Auth auth = authManager.getAuth();
		// Client id, response type, redirect URI and scope all come from the Auth held by
		// AuthManager; the endpoints come from its config.
		AuthorizationRequest.Builder authRequestBuilder =
				new AuthorizationRequest.Builder(
						authManager.getAuthConfig(),
						auth.getClientId(),
						auth.getResponseType(),
						Uri.parse(auth.getRedirectUri()))
						.setScope(auth.getScope());

		// The verifier is saved before the request starts, since the same value has to accompany
		// the later code exchange.
		String code = CodeVerifierUtil.generateRandomCodeVerifier();
		SharedPreferencesRepository sharedPreferencesRepository = new SharedPreferencesRepository(this);
		sharedPreferencesRepository.saveCodeVerifier(code);

		authRequestBuilder.setCodeVerifier(code);

		AuthorizationRequest authRequest = authRequestBuilder.build();

		Intent intent = new Intent(this, LoginAuthActivity.class);
		// The request's hashCode serves as the PendingIntent request code, and the result is
		// delivered to LoginAuthActivity.
		authService.performAuthorizationRequest(
				authRequest,
				PendingIntent.getActivity(this, authRequest.hashCode(), intent, 0));
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while the network read in
	 * doInBackground runs off it, so views are touched only in the first two.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(mContext);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... URL) {

			String imageURL = URL[0];

			// On any failure the bitmap stays null. onPostExecute then sets null on the image
			// view, which clears it, and still dismisses the dialog.
			Bitmap bitmap = null;
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Set the bitmap into ImageView
			mProfileImage.setImageBitmap(result);
			// Close progressdialog
			mProgressDialog.dismiss();
		}
	}

	public static boolean isTablet(Context context) 
	{
		// Masks out the size bits and compares them: NORMAL (2) fails, while LARGE (3) and XLARGE
		// (4) pass.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		// Replaces the incoming config's locale with the stored language, so a system locale
		// change does not override the app's chosen language.
		mLanguagePref = getSharedPreferences("LangPref", MODE_PRIVATE);
		String language = mLanguagePref.getString("locale", "en");
		config.locale = new Locale(language);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// These views keep the text they already hold, so after the locale update their strings
		// must be reloaded explicitly.
		mLogout.setText(mContext.getResources().getText(R.string.gigya_log_out));
		mLogoutInformText.setText(mContext.getResources().getText(R.string.logout_confirmation_text));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the stored language each time the screen becomes visible, so a language chosen
		// on another screen shows here when the user returns.
		Configuration config = new Configuration();
		String language = mLanguagePref.getString("locale", "en");
		config.locale = new Locale(language);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		mLogout.setText(mContext.getResources().getText(R.string.gigya_log_out));
		mLogoutInformText.setText(mContext.getResources().getText(R.string.logout_confirmation_text));
	}
}
