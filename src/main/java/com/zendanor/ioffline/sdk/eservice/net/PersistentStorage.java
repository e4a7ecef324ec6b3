/*
 * Opens private SharedPreferences files by name through the stored Context and reads a string from
 * one. An unset key gives null, which BackgroundProcess uses to tell that a value has not been
 * stored yet.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;

/** Named preference files that keep the entitlement values (verify URL, device UUID, dates). */
public class PersistentStorage {

	private final Context context;

	private PersistentStorage(Context context) {
		this.context = context;
	}

	public static PersistentStorage newInstance(Context context) {
		return new PersistentStorage(context);
	}

	public SharedPreferences createPreference(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getPersistValue(SharedPreferences preference, String key) {
		return preference.getString(key, null);
	}
}
