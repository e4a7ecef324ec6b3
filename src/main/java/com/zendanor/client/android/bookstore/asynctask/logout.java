/*
 * Signs the user out on a background thread while a progress bar is shown. First it makes a
 * best-effort cleanup of application download state; its own failures are only logged. Then it
 * calls client.logout. If the client no longer counts as signed up, it blanks the saved user name
 * and opens StoreHome when the client reports no CP books. onPostExecute hides the progress bar
 * and broadcasts a UI refresh. It then either shows the error or clears the "print" preferences
 * and resets the catalog. callLogoutAPI separately builds an AppAuth request aimed at the
 * end-session URL.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.auth.Auth;
import com.zendanor.client.android.bookstore.auth.AuthManager;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.view.ProgressBarHandler;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;

public class logout extends AsyncTask<Void, String, BookstoreException> {
	private Context context;
	private BaseActivity base;

	private GoogleVersionPreferences mVersionPreferences;
	/**
	 * Set in doInBackground from the application context.
	 */
	public AhaApplication ahaapp;

	ProgressBarHandler progress;

	private static final String TAG = logout.class.getSimpleName();
	private ProgressDialog mDialog;
	private ServiceClient client;

	public logout(Context context, ServiceClient client, BaseActivity base) {		
		this.context = context;
		this.client = client;
		this.base = base;
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created before doInBackground runs; onPostExecute also handles the case where it was
		// never created.
		progress = new ProgressBarHandler(context);
		progress.show();
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			// This inner try catches every Exception, so a failure in download or video cleanup
			// never stops the server logout below.
			try{

				ahaapp = (AhaApplication)context.getApplicationContext();


				if( ahaapp.getNewPlayListModelData() != null){
					// Sent only when the application holds playlist data; the action string goes
					// out exactly as written, trailing space included.
					Intent i = new Intent(context,DownLoadVideoService.class); // explicit intent
					i.setAction("stop down load ");
					context.startService(i);

				}


				// The download flag and queue are reset whether or not the service was told to
				// stop.
				ahaapp.setDownloading(false);
				ahaapp.setDownloadVideoQueue(null);
				String currentuId = GoogleVersionPreferences.getGoogleAppVersion(context).getuId();

				// Return values of -1 and 0 keep the stored video data. Any other value, for
				// example 1, clears the book id and calls deleteAllDataAfterLogout before closing
				// the helper.
				int userdstatus = client.isPreviousUser(currentuId);

				if(userdstatus  == -1 || userdstatus  == 0 ) {
					Log.d(TAG, "user is same then no need to delete");

				}else{
					Log.d(TAG, "user is diffrent need to delete video");
					ahaapp.setBookId(null);
					VideoInformations video = new VideoInformations(context);
					video.deleteAllDataAfterLogout();
					video.close();

				}
			}catch(Exception e ){
				e.printStackTrace();
			}
			// Outside the inner try: a BookstoreException from logout reaches the outer catch and
			// becomes the task result.
			client.logout();
			if (!client.isSignedUp()) {
				Log.d(TAG, "Logout doInBackground inside !isSignedUp");
				SharedPreferences settings = context.getSharedPreferences(
						"account", 0);
				SharedPreferences.Editor editor = settings.edit();
				// The name is set to an empty string, not removed, so readers of "UserName" get ""
				// rather than their default.
				editor.putString("UserName", "");
				editor.commit();

				// StoreHome is opened only when getCPBooksCount returns zero or less; otherwise
				// the user stays on the current screen.
				if(client.getCPBooksCount() <=0 ){
					Intent intent = new Intent();
					intent.setClass(context, StoreHome.class);
					context.startActivity(intent);
				}
			} 
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		super.onPostExecute(result);
		// A handler is still hidden even if onPreExecute never created one; a new one is made just
		// to hide it.
		if(progress !=null)
			progress.hide();
		else{
			progress = new ProgressBarHandler(context);
			progress.hide();
		}
		context.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.refresh.ui"));
		if (result != null) {
			Log.d(TAG, "DeAuthorizeReceiver logout result not null ...." + result.getMessage());
			// Any exception while building or showing the alert is logged instead of escaping
			// onPostExecute.
			try {
				showAlertMessage(result.getMessage(), context.getString(R.string.error_alertbox_heading));
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DeAuthorizeReceiver logout result not null exception...." + e.getMessage());
			}
		}else{
            Log.d(TAG, "DeAuthorizeReceiver logout result  null ....");
            // On success, the entire "print" preferences file is cleared and the client catalog is
            // reset.
            context.getSharedPreferences("print", 0).edit().clear().commit();
			client.resetCatalog();

		}
	}

	/**
	 * Non-cancelable alert whose OK button only dismisses it.
	 */
	public void showAlertMessage(String message, String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dia = alertDialog.create();
		dia.show();
	}

	/**
	 * Does nothing when AuthManager has no Auth. Otherwise it builds an AppAuth configuration that
	 * uses the end-session URL as its authorization endpoint and reuses the current token
	 * endpoint. The request carries the client id, response type, post-logout redirect URI, scope
	 * and the state of the last authorization response. It then performs the request with no
	 * completion intent. Any exception, including a missing last response, is only logged.
	 */
	private void callLogoutAPI() throws JSONException {
		try {
			AuthManager authmanager = AuthManager.getInstance(context);
			AuthorizationService authservice = authmanager.getAuthService();

			Auth auth = authmanager.getAuth();

			if (auth != null) {
				net.openid.appauth.AuthState mAuthState = authmanager.getAuthState();
				AuthorizationServiceConfiguration mServiceConfig = mAuthState.getAuthorizationServiceConfiguration();
				String logoutEndSessionEndPoint = auth.getLogoutEndSessionUrl();
				Uri logoutEndSessionUri = Uri.parse(logoutEndSessionEndPoint);
				AuthorizationServiceConfiguration authConfig = new AuthorizationServiceConfiguration(logoutEndSessionUri, mServiceConfig.tokenEndpoint, null);
				AuthorizationRequest.Builder authRequest = new AuthorizationRequest.Builder(authConfig, auth.getClientId(), auth.getResponseType(), Uri.parse(auth.getPostLogoutRedirectUri()));
				String state = authmanager.getAuthState().getLastAuthorizationResponse().state;
				authRequest.setState(state);
				authRequest.setScope(auth.getScope());
				authservice.performAuthorizationRequest(authRequest.build(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AlertDialogActivity", "logout exception");
		}
	}

}
