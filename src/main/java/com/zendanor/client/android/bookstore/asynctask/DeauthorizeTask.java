/*
 * Logs the user out in two stages. The background stage stops any video download and drops the
 * app's download queue. It deletes stored video data when the saved user id marks a different
 * user, then calls client.logout. Once signed out, it clears the saved user name and opens
 * StoreHome if no CP books remain. The UI stage broadcasts a refresh, asks the single sign-on
 * provider to end its session through AppAuth, starts the logout task with the activity from
 * BaseActivity.getBaseCont(), and finishes that activity unless fromSplash is true.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.PendingIntent;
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
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;

/**
 * This task used to logout the user from his account.
 */
public class DeauthorizeTask extends AsyncTask<Void, String, BookstoreException> {

    private Context context;
    private ServiceClient client;
    private BaseActivity base;
    private static final String TAG = DeauthorizeTask.class.getSimpleName();
    /**
     * When true, onPostExecute leaves the activity returned by BaseActivity.getBaseCont() running.
     */
    public boolean fromSplash = false;
    public AhaApplication ahaapp;
    private GoogleVersionPreferences mVersionPreferences;

    /**
     * Construct the task with given context and client
     */
    public DeauthorizeTask(Context context, ServiceClient client, BaseActivity base, boolean fromSplash) {
        this.context = context;
        this.client = client;
        this.base = base;
        this.fromSplash = fromSplash;
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Run this task in background
     */
    @Override
    protected BookstoreException doInBackground(Void... params) {
        try {
            // In this inner try, any failure while cleaning up downloads or video data is logged,
            // and logout still goes ahead.
            try {
                ahaapp = (AhaApplication) context.getApplicationContext();
                // The service is sent a stop request only when a playlist is loaded. The
                // downloading flag and queue are cleared either way.
                if (ahaapp.getNewPlayListModelData() != null) {
                    Intent intent1 = new Intent(context, DownLoadVideoService.class);
                    intent1.setAction("stop down load ");
                    context.startService(intent1);
                }
                ahaapp.setDownloading(false);
                ahaapp.setDownloadVideoQueue(null);
                String OLDU_ID = GoogleVersionPreferences.getGoogleAppVersion(context).getuId();
                // A result of -1 or 0 keeps the stored videos. Any other result deletes all video
                // rows and clears the current book id.
                int result = client.isPreviousUser(OLDU_ID);
                if (result == -1 || result == 0) {
                    Log.d(TAG, "user is same then no need to delete");
                } else {
                    Log.d(TAG, "user is diffrent need to delete video");
                    ahaapp.setBookId(null);

                    VideoInformations dbmanager = new VideoInformations(context);
                    dbmanager.deleteAllDataAfterLogout();
                    dbmanager.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call is outside the inner try, so a BookstoreException from logout skips the
            // preference and navigation steps and becomes the task result.
            client.logout();
            if (!client.isSignedUp()) {
                Log.d(TAG, "Logout doInBackground inside !isSignedUp");
                SharedPreferences.Editor editor;
                editor = context.getSharedPreferences("account", Context.MODE_PRIVATE)
                        .edit();
                // UserName is set to an empty string rather than removed, so readers get "" after
                // logout.
                editor.putString("UserName", "");
                editor.commit();
                // StoreHome opens only when the client reports zero or fewer CP books. Otherwise
                // no screen is started here.
                if (client.getCPBooksCount() <= 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, StoreHome.class);
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (base != null) {
                        base.finish();
                    }
                }
            }
        } catch (BookstoreException e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    /**
     * This callback method used to update the result after finishing background
     * operation.
     */
    @Override
    protected void onPostExecute(BookstoreException result) {
        super.onPostExecute(result);
        // Sent regardless of the result, before the provider logout is attempted.
        Intent intent = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");
        context.sendBroadcast(intent);

        try {
            // A user who never signed in through single sign-on has no auth state to end; the
            // logout task below still runs.
            callLogoutAPI();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Uses the activity registered in BaseActivity.getBaseCont() rather than the base passed
        // in.
        new logout(context, client, BaseActivity.getBaseCont()).execute();

        // Finishing happens right after the logout task is started. With fromSplash true, the
        // activity stays open.
        if (!fromSplash) {
            BaseActivity.getBaseCont().finish();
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

    private void callLogoutAPI() throws JSONException {
        AuthManager mAuthManager;
        AuthorizationService mAuthService;
        AuthState mAuthState;
        Auth mAuth;


        mAuthManager = AuthManager.getInstance(context);
        mAuthService = mAuthManager.getAuthService();
        mAuth = mAuthManager.getAuth();
        mAuthState = mAuthManager.getAuthState();
        // Taken from the stored auth state, so the token endpoint is the one that was used at
        // sign-in.
        AuthorizationServiceConfiguration authorizationServiceConfiguration = mAuthState.getAuthorizationServiceConfiguration();
        // The provider's end-session URL comes from the Auth settings.
        Uri uri = Uri.parse(mAuth.getLogoutEndSessionUrl());
        // end session url takes the place of the authorization endpoint
        AuthorizationServiceConfiguration auth = new
                AuthorizationServiceConfiguration(
                uri,
                authorizationServiceConfiguration.tokenEndpoint, null);


        // Reuses the state of the last authorization response and sends the post-logout URI as the
        // redirect, so the provider can return to the app after ending the session.
        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                auth,
                mAuth.getClientId(),
                mAuth.getResponseType(),
                Uri.parse(mAuth.getPostLogoutRedirectUri()))
                .setState(mAuthManager.getAuthState().getLastAuthorizationResponse().state)
                .setScope(mAuth.getScope())
                .build();


        // AppAuth fires this intent when the provider redirects back, which opens StoreHome.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, StoreHome.class), 0);
        // Hands the request to AppAuth to open the provider's page and returns without waiting for
        // the user.
        mAuthService.performAuthorizationRequest(
                authRequest, pendingIntent);
    }
}
