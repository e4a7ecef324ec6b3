/*
 * Signs a user in through ServiceClient on a background thread while a progress indicator is
 * shown. If the client then reports a signed-up state, it stores the user name in the account
 * preferences, writes IS_LOGIN as "false" in the AHA_EBOOK preferences and, when the bookshelf
 * flag is set, opens Bookshelf and finishes the base activity. doInBackground returns any
 * BookstoreException thrown by login. onPostExecute broadcasts a UI refresh, hides the progress
 * indicator and then reacts to the error by its message text.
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
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.ProgressBarHandler;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * This async task used to handle the login server access in background thread
 * through web service from client application
 */
public class AHALogin extends AsyncTask<Void, String, BookstoreException> {

    private String username = null;
    private String password = null;

    /**
     * The account preferences. The UserName written here is cleared to an empty string by
     * DeauthorizeTask.
     */
    private SharedPreferences settings;
    private Context context;
    private ServiceClient client;
    private BaseActivity base;
    ProgressBarHandler progress;
    /**
     * Preference file and key names exposed as public constants so other classes use the same
     * strings.
     */
    public static final String AHA_EBOOK = "AHA_EBOOK";
    public static final String IS_LOGIN = "IS_LOGIN";
    private GoogleVersionPreferences mVersionPreferences;
    /**
     * Construct the AhaLogin specified with context, client, username and
     * password
     */
    public AHALogin(Context context, ServiceClient client, String username, String password, BaseActivity base) {
        this.context = context;
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);
        settings = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        this.client = client;
        this.username = username;
        this.password = password;
        this.base = base;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressBarHandler(context);
        // Shown before the background work starts. onPostExecute hides it whatever the result.
        progress.show();
    }

    /**
     * log in to the given bookstore using given username and password
     */
    @Override
    protected BookstoreException doInBackground(Void... params) {
        try {
            // A BookstoreException thrown here becomes the task result. Success is judged
            // afterwards through isSignedUp, not through a return value.
            client.login(username, password);
            if (client.isSignedUp()) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("UserName", username);
                editor.commit();
                // Reads the flag stored under the key held in BaseActivity.bookshelfbool,
                // defaulting to false, so Bookshelf opens only when that flag was saved as true.
                if (settings.getBoolean(BaseActivity.bookshelfbool, false)) {
                    Log.i("", "from bookshelf");
                    Intent intent = new Intent();
                    intent.setClass(context, Bookshelf.class);
                    context.startActivity(intent);
                    base.finish();
                }

                // IS_LOGIN is stored as the string "false", not as a boolean, so readers must
                // compare strings.
                context.getSharedPreferences(AHA_EBOOK, Context.MODE_PRIVATE).edit().putString(IS_LOGIN, "false").commit();
                editor.commit();
            }

        } catch (BookstoreException e) {
            e.printStackTrace();
            return e;
        }
        // Null tells onPostExecute there is nothing to report. This includes a login that threw
        // nothing but left isSignedUp false.
        return null;
    }

    /**
     * show the result
     */
    @Override
    protected void onPostExecute(BookstoreException result) {
        super.onPostExecute(result);
        // Sent for every outcome, so listeners refresh the UI whether or not login failed.
        Intent intent = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");
        context.sendBroadcast(intent);
        Log.v("AHALogin", "result is:" + result);
        if (progress != null) {
            progress.hide();
        } else {
            // If no handler exists yet, a new one is created only so that hide can be called on
            // it.
            progress = new ProgressBarHandler(context);
            progress.hide();
        }

        // The error is chosen by message text. "Server Error" deregisters and clears AuthSettings,
        // the client's device-limit message runs the logout task, and any other error shows its
        // message and reopens the SCREEN_ACCOUNT dialog.
        if (result != null) {
            if (result.getMessage().contains("Server Error")) {
                // Deregistration is tried only while still signed up. If it throws, the error is
                // logged and AuthSettings are cleared anyway.
                if (client.isSignedUp()) {
                    try {
                        client.deRegister();
                    } catch (BookstoreException e) {
                        e.printStackTrace();
                    }
                    // Clears the setting both in the client's in-memory map and in persistent
                    // storage.
                    client.getSetting().put("AuthSettings", null);
                    StorageFactory.getInstance(context).getStorage().deleteSetting("AuthSettings");
                }
                showAlertMessage(
                        context.getString(R.string.error_login_failed),
                        context.getString(R.string.error_alertbox_heading));
            } else if (result.getMessage().contains(context.getString(R.string.max_device_limit_exceeded))) {
                // The logout task runs on its own and handles this case without showing an alert
                // here.
                new logout(context, client, base).execute();
            } else {
                showAlertMessageAndCallAccLoginDialog(
                        result.getMessage(), context.getString(R.string.error_alertbox_heading));
            }
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button only dismisses it.
     */
    public void showAlertMessage(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After OK, the SCREEN_ACCOUNT dialog is shown on base so the user can try again.
     */
    public void showAlertMessageAndCallAccLoginDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        base.showDialog(FullScreenDialog.SCREEN_ACCOUNT);

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
