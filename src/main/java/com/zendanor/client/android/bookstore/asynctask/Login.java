/*
 * Runs a sign-in on a background thread and reacts to the outcome on the UI thread. doInBackground
 * calls socialLogin or login on the ServiceClient, depending on isGigyaLoginEnabled. When the
 * client then reports it is signed up, it saves the user name in the "account" preferences and may
 * switch to Bookshelf. A failure is returned as the task result rather than thrown. onPostExecute
 * always broadcasts a UI refresh and then sorts any error by its message text: deregister, log
 * out, or alert. On success it records analytics.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A null result means success; a non-null BookstoreException carries the failure from
 * doInBackground to onPostExecute.
 */
public class Login extends AsyncTask<Void, String, BookstoreException> {
	private Context context;
	private GoogleVersionPreferences mVersionPreferences; 
	private SharedPreferences settings;
	private ServiceClient client;
	private String username = null;
	private String password = null;
	private BaseActivity base;
	private JSONObject jsonObject;
	private Intent mGigyaIntent = new Intent("GigyaLoginHandler");

	/**
	 * jsonObject stays null with this constructor; the six-argument one supplies it for the
	 * socialLogin path.
	 */
	public Login(Context context, ServiceClient client, String userId,
			String password, BaseActivity base) {
		this.context = context;
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);
		// Mode 0 is Context.MODE_PRIVATE; NewAccount and logout write the same "UserName" key in
		// this "account" file.
		this.settings = context.getSharedPreferences("account", 0);
		this.client = client;
		this.username = userId;
		this.password = password;
		this.base = base;
	}
	
	public Login(Context context, ServiceClient client, String userId,
			String password, BaseActivity base, JSONObject jsonObject) {
		this.context = context;
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);
		this.settings = context.getSharedPreferences("account", 0);
		this.client = client;
		this.username = userId;
		this.password = password;
		this.base = base;
		this.jsonObject = jsonObject;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			// The preference object was read in the constructor, so this choice follows its value
			// at construction time.
			if (mVersionPreferences.isGigyaLoginEnabled()) {
				client.socialLogin(jsonObject,username,password);
			} else {
				client.login(username, password);
			}
			// A login call that returns without throwing but leaves isSignedUp false saves nothing
			// and navigates nowhere.
			if(client.isSignedUp()){
				SharedPreferences.Editor editor = this.settings.edit();
				editor.putString("UserName", username);
				editor.commit();
				// The bookshelfbool flag is true when login was started from the bookshelf; then
				// Bookshelf is opened and the calling activity finished, otherwise the current
				// screen stays.
				if(this.settings.getBoolean(BaseActivity.bookshelfbool, false)) {
					Log.i("", "from bookshelf");
					Intent intent=new Intent();
					intent.setClass(this.context,Bookshelf.class);
					this.context.startActivity(intent);
					this.base.finish();
				} else {
					Log.i("", "from bookinfo");
				}
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			// Returning the exception hands it to onPostExecute, which chooses the alert.
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		super.onPostExecute(result);
		// Sent for both success and failure, before any dialog is built.
		context.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.refresh.ui"));
		if(result != null) {
			// Errors are told apart only by substring matches on the message, checked in this
			// order.
			if(result.getMessage().contains("Server Error")) {
				// If the client still counts as signed up, it is deregistered and AuthSettings is
				// dropped from both the in-memory settings and storage; a failing deRegister is
				// ignored so that the cleanup still runs.
				if(client.isSignedUp()){
					try {
						client.deRegister();
					} catch (BookstoreException e) {
						
					}
					client.getSetting().put("AuthSettings", null);
					StorageFactory.getInstance(context).getStorage().deleteSetting("AuthSettings");
				}
				showAlertMessage(context.getString(R.string.error_login_failed),
						context.getString(R.string.error_alertbox_heading));
			}else if(result.getMessage().contains(context.getString(R.string.max_device_limit_exceeded))){
				// Starts a new logout task with the same client and activity instead of showing an
				// alert.
				new logout(context, client, base).execute();
			} else {
				showAlertMessageAndCallAccLoginDialog(result.getMessage(), context.getString(R.string.error_alertbox_heading));
			}
		} else {
			// On success, a LOGIN event is recorded with the user name under USER_ID.
			Map<String, String> params = new HashMap<String, String>();
			params.put("USER_ID", username);
			FlurryImpl.recordAnalytics("LOGIN", params);
		}
	}
	
	/**
	 * Builds a non-cancelable dialog whose OK button only dismisses it; the context must be able
	 * to host a dialog.
	 */
	public void showAlertMessage(String message, String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message).setCancelable(false).
			setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dia = alertDialog.create();
		dia.show();	
	}

	 
	public void showAlertMessageAndCallAccLoginDialog(String message, String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message).setCancelable(false).
			setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                // The account login dialog (SCREEN_ACCOUNT) is reopened only when isGigyaLoginEnabled() is
                // false.
                if (!mVersionPreferences.isGigyaLoginEnabled()) {
    				base.showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                }
			}
		});
		AlertDialog dia = alertDialog.create();
		dia.show();	
	}
	
	/**
	 * Login creates no progress dialog, so there is nothing to stop here.
	 */
	public void stopProgressDialog() {
	}
}
