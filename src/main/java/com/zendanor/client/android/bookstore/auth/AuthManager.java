/*
 * Holds one shared set of OAuth/OpenID client objects. It reads a JSON client configuration from a
 * raw resource into an Auth value and builds the authorization service configuration from that
 * value's endpoint URIs. It then restores the last saved AuthState from shared preferences and
 * creates the AuthorizationService used for token requests. Callers change the state only through
 * setAuthState or updateAuthState, and each writes the state back to preferences so the stored
 * copy follows the one in memory.
 */
package com.zendanor.client.android.bookstore.auth;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.aha.androidAhaeubooks.R;

import java.io.IOException;
import java.nio.charset.Charset;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    /**
     * Created lazily by getInstance. The first caller's Context supplies the resources and
     * preferences used by every later caller.
     */
    private static AuthManager instance;
    private SharedPreferencesRepository mSharedPrefRep;
    private JSONObject mConfigJson;
    private AuthorizationService mAuthService;
    private Auth mAuth;
    private Resources mResources;
    private AuthorizationServiceConfiguration mAuthConfig;
    private AuthState mAuthState;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static AuthManager getInstance(Context context){
        if(instance == null)
            instance = new AuthManager(context);
        return instance;
    }

    /**
     * setAuthData must run before the endpoint configuration is built, because both endpoint URIs
     * are read from the Auth it fills in. A configuration failure is only printed here.
     */
    private AuthManager(Context context){
        mSharedPrefRep = new SharedPreferencesRepository(context);
        mResources = context.getResources();

        try {
            setAuthData();
        }catch (InvalidConfigurationException e){
            e.printStackTrace();
        }

        mAuthConfig = new AuthorizationServiceConfiguration(
                Uri.parse(mAuth.getAuthorizationEndpointUri()),
                Uri.parse(mAuth.getTokenEndpointUri()),
                null // registration endpoint
        );
        // Null when nothing was saved or when the saved JSON fails to deserialize; see
        // SharedPreferencesRepository.getAuthState.
        mAuthState = mSharedPrefRep.getAuthState();
        AppAuthConfiguration appAuthConfiguration = new AppAuthConfiguration.Builder().build();
        mAuthService = new AuthorizationService(
                context,
                appAuthConfiguration);

    }
    public AuthorizationServiceConfiguration getAuthConfig(){
        return mAuthConfig;
    }

    /**
     * Reloads the configuration only while no Auth has been built; after one successful load the
     * same object is returned each time. If loading fails again, null is returned.
     */
    public Auth getAuth(){
        if(mAuth == null){
            try {
                setAuthData();
            }catch (InvalidConfigurationException e){
                e.printStackTrace();
            }
        }
        return  mAuth;
    }

    public AuthState getAuthState(){
        return mAuthState;
    }

    /**
     * Merges a token response or error into the current state in place and then persists it. A
     * state must already exist, set by setAuthState or restored from preferences, because
     * mAuthState is dereferenced directly.
     */
    public void updateAuthState(TokenResponse response,AuthorizationException exception){
        mAuthState.update(response,exception);
        mSharedPrefRep.saveAuthState(mAuthState);
    }

    /**
     * A new state is created from each authorization result. It replaces any existing state and is
     * saved.
     */
    public void setAuthState(AuthorizationResponse response, AuthorizationException ex){
        mAuthState = new AuthState(response,ex);
        mSharedPrefRep.saveAuthState(mAuthState);
    }

    public AuthorizationService getAuthService() {
        return mAuthService;
    }

    /**
     * Reads the whole raw resource into memory and decodes it as UTF-8 JSON before copying the
     * named string properties into a new Auth. Read and parse errors are both rethrown as
     * InvalidConfigurationException carrying only the cause's message. The finally block closes
     * the source on every path and ignores errors from closing.
     */
    private  void setAuthData() throws InvalidConfigurationException{
        BufferedSource configSource = Okio.buffer(Okio.source(mResources.openRawResource(R.raw.auth_config)));
        Buffer configData = new Buffer();
        try {
            configSource.readAll(configData);
            mConfigJson = new JSONObject(configData.readString(Charset.forName("UTF-8")));
        } catch (IOException ex) {
            throw new InvalidConfigurationException("Failed to read configuration: " + ex.getMessage());
        } catch (JSONException ex) {
            throw new InvalidConfigurationException("Unable to parse configuration: " + ex.getMessage());
        } finally {
            try {
                configSource.close();
            } catch (IOException ignored) {
            }
        }
        // Each setter receives null for a key that is missing or blank, through getConfigString.
        mAuth = new Auth();
        mAuth.setClientId(getConfigString("client_id"));
        mAuth.setPostLogoutRedirectUri(getConfigString("post_logout_redirect_uri"));
        mAuth.setAuthorizationEndpointUri(getConfigString("authorization_endpoint_uri"));
        mAuth.setClientSecret(getConfigString("client_secret"));
        mAuth.setRedirectUri(getConfigString("redirect_uri"));
        mAuth.setScope(getConfigString("scope"));
        mAuth.setTokenEndpointUri(getConfigString("token_endpoint_uri"));
        mAuth.setResponseType(getConfigString("response_type"));
        mAuth.setUserDetails(getConfigString("user_details_url"));
        mAuth.setLogoutEndSessionUrl(getConfigString("logout_end_session_url"));
    }

    /**
     * optString gives an empty string for a missing key, so after trimming, a missing, empty or
     * whitespace-only value comes back as null. For example, "  openid  " becomes "openid", and "
     * " becomes null.
     */
    String getConfigString(String propName) {
        String value = mConfigJson.optString(propName);
        if (null == value) {
            return null;
        }

        value = value.trim();
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return value;
    }

    public static final class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String message) {
            super(message);
        }

        InvalidConfigurationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
