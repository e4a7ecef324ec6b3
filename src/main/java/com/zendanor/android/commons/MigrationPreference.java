/*
 * Writes migration flags into the "migration" preferences. init(context) must run first, because
 * each setter does nothing while preferences is null.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/** Database migration state, kept in the app's shared preferences. */
public final class MigrationPreference {

	private static final String PREFS = "migration";
	private static SharedPreferences preferences;

	private MigrationPreference() {
	}

	public static void init(Context context) {
		// The SharedPreferences object is kept in a static, so the setters need no Context.
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setBookmarkMigration_successful(boolean successful) {
		if (preferences != null) {
			// apply() returns at once and writes to disk in the background.
			preferences.edit().putBoolean("bookmark_migration_successful", successful).apply();
		}
	}

	public static void setDb_version(int version) {
		if (preferences != null) {
			preferences.edit().putInt("db_version", version).apply();
		}
	}
}
