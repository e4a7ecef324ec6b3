/*
 * Makes sure the saved access token is fresh, then reports the outcome in a broadcast whose action
 * is PACKAGE_NAME and whose RESULT extra is RESULT_OK or RESULT_CANCELED. It reads the state from
 * the shared AuthManager. When a refresh is due, it sends a refresh request authenticated with the
 * client secret. On success it updates and persists the state and copies the new ID token into
 * StoreHome.Token, and on failure it broadcasts a cancelled result.
 */
package com.zendanor.client.android.bookstore.auth;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zendanor.client.android.bookstore.activity.StoreHome;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class TokenService extends IntentService {
    /**
     * Starts as RESULT_CANCELED and is set to RESULT_OK only on the paths that then broadcast it;
     * the failure path broadcasts RESULT_CANCELED directly.
     */
    private int result = Activity.RESULT_CANCELED;
    public static final String PACKAGE_NAME = "com.zendanor.client.android.bookstore.auth";
    public static final String RESULT = "result";


    public TokenService() {
        super("TokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AuthManager authManager = AuthManager.getInstance(this);
        // A stored state is required here, because authState is dereferenced straight away.
        final AuthState authState = authManager.getAuthState();
        Log.d("Token Refresh","Checking auth state");
        if(authState.getNeedsTokenRefresh()){
            ClientAuthentication clientAuth = new ClientSecretPost(authManager.getAuth().getClientSecret());
            TokenRequest request = authState.createTokenRefreshRequest();
            authManager.getAuthService().performTokenRequest(
                    request,
                    clientAuth,
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                TokenResponse tokenResponse, AuthorizationException ex) {
                            // On failure a cancelled result is broadcast to the waiting receiver.
                            if (ex != null) {
                                ex.printStackTrace();
                                Log.d("Token", ex.errorDescription);
                                sendAuthBroadCast(Activity.RESULT_CANCELED);
                            } else {
                                Log.d("Token Test","Refresh token received");
                                authManager.updateAuthState(tokenResponse,ex);
                                // authState is the manager's instance, which updateAuthState
                                // changes in place unless setAuthState replaced it in the
                                // meantime, so this reads the ID token from the refresh that just
                                // completed.
                                StoreHome.Token = authState.getIdToken();
                                Log.d("Token Refresh","Auth state updated");
                                result = Activity.RESULT_OK;
                                sendAuthBroadCast(result);
                            }
                        }
                    });
        }else{
            Log.d("Token Refresh else","Token still valid");
            result = Activity.RESULT_OK;
            sendAuthBroadCast(result);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service and deliver the same
        // intent again if its process is killed before the intent has been handled.
        return TokenService.START_REDELIVER_INTENT;
    }
    private void sendAuthBroadCast(int result) {

        Intent intent = new Intent(PACKAGE_NAME);
        // setPackage limits delivery to receivers in this app, which is what the non-exported
        // receiver in LoginAuthActivity needs.
        intent.setPackage(getPackageName());
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);

    }
}
