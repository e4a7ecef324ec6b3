/*
 * Finishes sign-in from an authorization redirect. It stores an AuthState built from the response,
 * exchanges the authorization code for tokens, then starts TokenService and waits for its
 * broadcast. On a RESULT_OK broadcast it calls the user-details endpoint with the access token,
 * passes the returned JSON to the bookstore client's socialLogin and opens the bookshelf. Failures
 * return to the store home, except two recognised login errors that show a dialog leading to
 * sign-out. The receiver is registered only between onResume and onPause, so a broadcast sent
 * while the activity is paused does not reach it.
 */
package com.zendanor.client.android.bookstore.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.aha.androidAhaeubooks.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.AlertDialogActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.activity.StoreHome;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

public class LoginAuthActivity extends Activity {

    private Auth mAuth;
    /**
     * Key and preferences file name written after a successful login. The flag is stored as the
     * string "false", not as a boolean.
     */
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String AHA_EBOOK = "AHA_EBOOK";
    private static final String USER_DETAILS_URL = "https://sso.example/connect/userinfo";
    private ProgressBar progressBar;
    private ServiceClient client;
    Context mContext;
    private AuthorizationService mAuthService;
    AuthManager authManager;
    /**
     * Created lazily in the receiver just before callUserDetailsAPI, which adds to it without a
     * null check. The user-details request therefore has to be made from that path.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        client  = BookstoreClient.getInstance(this);
        // Both values are null when the activity is started with an intent that carries no
        // authorization result.
        AuthorizationResponse resp = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException ex = AuthorizationException.fromIntent(getIntent());
        authManager = AuthManager.getInstance(this);
        mAuth = authManager.getAuth();
        // The state is stored before the exchange so that updateAuthState can apply the token
        // response to it. Opened without a result, there is nothing to store.
        if(resp != null || ex != null)
            authManager.setAuthState(resp,ex);

        // The exchange authenticates with the client secret sent in the POST body. The code
        // verifier read from preferences must match the challenge sent with the authorization
        // request, or the token endpoint rejects the code.
        if(resp != null) {
            ClientAuthentication clientAuth = new ClientSecretPost(authManager.getAuth().getClientSecret());
            TokenRequest tokenRequest = new TokenRequest.Builder(
                    authManager.getAuthConfig(),
                    authManager.getAuth().getClientId())
                    .setAuthorizationCode(resp.authorizationCode)
                    .setRedirectUri(Uri.parse(authManager.getAuth().getRedirectUri()))
                    .setCodeVerifier(new SharedPreferencesRepository(this).getCodeVerifier())
                    // The ID token must carry the nonce that went out with the request.
                    .setNonce(resp.request.nonce)
                    .build();
            mAuthService = authManager.getAuthService();
            mAuthService.performTokenRequest(
                    tokenRequest,
                    clientAuth,
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                TokenResponse response,
                                AuthorizationException ex) {
                            // On success the token response is merged into the stored state and
                            // TokenService is started. The activity stays open with the progress
                            // bar showing until the service's broadcast reaches the receiver.
                            if(ex == null){
                                Log.d("LoginAuthActivity","mAuthService response received");
                                authManager.updateAuthState(response,ex);
                                progressBar.setVisibility(View.VISIBLE);
                                Intent service = new Intent(LoginAuthActivity.this, TokenService.class);
                                startService(service);
                            } else {
                                Log.d("Token", ""+ex);
                                Intent intent = new Intent(LoginAuthActivity.this, StoreHome.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        } else{
            // No authorization response, whether the intent carried only an error or nothing at
            // all: go straight to the store home.
            startActivity(new Intent(this, StoreHome.class));
            this.finish();
        }

    }


    /**
     * Receives TokenService's result broadcast. getInt returns 0 when the extra is missing, and 0
     * is RESULT_CANCELED (RESULT_OK is -1), so a broadcast without a result is handled as a
     * failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                if (resultCode == Activity.RESULT_OK) {

                    Log.d("volley","Inside Broadcast recevier");
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(getApplicationContext());
                    // The access token is read from the manager's current state, which
                    // TokenService has just refreshed or found still valid.
                    callUserDetailsAPI(authManager.getAuthState().getAccessToken());


                } else {
                    Intent intent1 = new Intent(LoginAuthActivity.this, StoreHome.class);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The action is TokenService.PACKAGE_NAME, matching the intent the service broadcasts. On
        // Android 13 and later the receiver is registered as not exported, which still delivers
        // here because the service restricts its broadcast to this app's package.
        IntentFilter filter = new IntentFilter(TokenService.PACKAGE_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered once while the
        // activity is resumed and not at all while it is paused.
        unregisterReceiver(receiver);
    }

    /**
     * Sends a GET with no body to the configured user-details URL, passing the access token as a
     * bearer Authorization header. The JSON reply drives the login, and any network or HTTP error
     * returns to the store home.
     */
    private void callUserDetailsAPI(final String accessToken) {
        Log.d("volley","Requesting user details");

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, mAuth.getUserDetails(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Process the response
                        Log.d("volley",response.toString());
                        try{
                            // A BookstoreException thrown here is sorted by its message in the
                            // catch block below; the preference write and the bookshelf are
                            // reached only when socialLogin returns normally.
                            client.socialLogin(response,"","");
                            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the
                            // flag is stored before the bookshelf opens.
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AHA_EBOOK, 0).edit();
                            editor.putString(IS_LOGIN, "false");
                            editor.commit();

                            Intent intent = new Intent(LoginAuthActivity.this, Bookshelf.class);
                            startActivity(intent);
                            finish();
                        } catch (BookstoreException e) {
                            e.printStackTrace();
                            Log.d("LoginAuthActivity","Device Limit Exceeded!");
                            // Errors are told apart only by their message text, compared
                            // case-insensitively. Any other message shows no dialog and
                            // returns to the store home.
                            if(e.getMessage().equalsIgnoreCase(getResources().getString(R.string.max_device_limit_exceeded)))
                                showAlert("Device Limit Exceeded!",getResources().getString(R.string.max_device_limit_exceeded));
                            else if(e.getMessage().equalsIgnoreCase("Account Expired!!")){
                                // showAlert takes the message first and the title second, so this
                                // dialog shows the message "Account Expired!!" under the title
                                // "Alert".
                                showAlert("Account Expired!!", "Alert");
                            } else {
                                startActivity(new Intent(LoginAuthActivity.this, StoreHome.class));
                                finish();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("volley", "Error: " + error.getMessage());
                        Intent intent = new Intent(LoginAuthActivity.this, StoreHome.class);
                        startActivity(intent);
                        finish();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        requestQueue.add(mRequest);
    }

    /**
     * Parameter order is message, then title. The dialog cannot be cancelled, so OK is the only
     * way out: it opens AlertDialogActivity in a new task with the signout extra set to true, then
     * finishes this activity.
     */
    public void showAlert(String alert,String title)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(alert)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(LoginAuthActivity.this, AlertDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("signout", true);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert1 = dialogBuilder.create();
        alert1.show();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress bar, which is shown after a successful token exchange, whenever the
        // activity leaves the screen.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
