/*
 * Creates a new account on a background thread while a progress dialog is shown. onPreExecute
 * opens the dialog, and onPostExecute dismisses it, so they depend on running in that order.
 * doInBackground calls createNewAccount and, if the client reports it is signed up, saves the user
 * name in the "account" preferences. A failure comes back as the task result. onPostExecute
 * broadcasts a UI refresh and turns known server error codes in the message into localized alerts.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class NewAccount extends AsyncTask<Void, String, BookstoreException> {
	private Context context;

    private GoogleVersionPreferences mVersionPreferences; 
	private ServiceClient client;
	private String username = null;
	private String password = null;
	/**
	 * Assigned in onPreExecute and dismissed in onPostExecute.
	 */
	protected ProgressDialog mDialog;
	BaseActivity base;

	public NewAccount(Context context, ServiceClient client, String userId,
			String password,BaseActivity base) {
		this.context = context;
        this.mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);
		this.client = client;
		this.username = userId;
		this.password = password;
		this.base = base;
	}
	@Override
	protected void onPreExecute() {
		// Shown with no title before doInBackground starts.
		mDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.txt_creating_new_account));
		super.onPreExecute();
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.createNewAccount(username, password);
			// As in Login, the name is saved only when the client confirms sign-up; mode 0 is
			// Context.MODE_PRIVATE.
			if (client.isSignedUp()) {
				SharedPreferences settings = context.getSharedPreferences("account", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("UserName", username);
				editor.commit();
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			// The caught exception becomes the result passed to onPostExecute.
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		super.onPostExecute(result);
		// Dismissed on both success and failure, before any alert is shown.
		mDialog.dismiss();

		context.sendBroadcast(new Intent("com.zendanor.aha.android.bookstore.refresh.ui"));
		if(result != null) {
			// The first matching code wins. For example, a message containing IPDREG004 shows the
			// invalid-mail alert, and any message with none of the three codes gets the generic
			// registration-failed alert.
			if(result.getMessage().contains("IPDREG002")) {
				showAlertMessage(context.getString(R.string.error_usename_already_exists),
						context.getString(R.string.alertbox_heading));
			} else if(result.getMessage().contains("IPDREG004")){
				showAlertMessage(context.getString(R.string.error_invalid_mail_address),
						context.getString(R.string.error_alertbox_heading));
			} else if(result.getMessage().contains("IPDREG006")){
				showAlertMessage(context.getString(R.string.error_white_space),
						context.getString(R.string.error_alertbox_heading));
			} else {
				showAlertMessage(context.getString(R.string.error_registration_failed),
						context.getString(R.string.error_alertbox_heading));
			}
		} else {
            mVersionPreferences.isGigyaLoginEnabled();
		}
	}
	
	/**
	 * Non-cancelable alert whose OK button only dismisses it.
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
}
