/*
 * Persists two values in the private "account" preferences file: the PKCE code verifier and the
 * AuthState serialized as JSON. Writes go through one editor created in the constructor and are
 * committed synchronously, while reads come straight from the preferences object.
 */
package com.zendanor.client.android.bookstore.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public class SharedPreferencesRepository {
    private Context mContext;
    private final SharedPreferences settings;
    SharedPreferences.Editor editor;

    public SharedPreferencesRepository(Context context){
        this.mContext = context;
        settings = context.getSharedPreferences("account",Context.MODE_PRIVATE);
        editor = settings.edit();
    }
    public void saveCodeVerifier(String code_verifier){
        editor.putString("Auth.CodeVerifier",code_verifier);
        editor.commit();
    }

    public String getCodeVerifier(){
        return settings.getString("Auth.CodeVerifier",null);
    }

    public void saveAuthState(AuthState authState){
        editor.putString("AuthState",authState.jsonSerializeString());
        editor.commit();
    }
    /**
     * Returns null both when nothing was saved and when the saved JSON no longer deserializes, so
     * callers cannot tell these two cases apart.
     */
    public AuthState getAuthState(){
        String authData = settings.getString("AuthState",null);
        if (authData != null){
            try {
                return AuthState.jsonDeserialize(authData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
