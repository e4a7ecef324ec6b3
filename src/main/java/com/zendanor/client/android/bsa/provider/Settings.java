/*
 * Names the settings table, a key/value store with a user_id column, and builds its whole-table
 * URI or a row URI from an id, e.g. getUri("4") gives .../settings/4.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Settings implements BaseColumns {

    public static final String TABLE_NAME = "settings";
    public static final Uri CONTENT_URI = Uri.parse(new StringBuilder()
            .append("content://").append(EbookBaseColumns.AUTHORITY)
            .append("/").append(TABLE_NAME).toString());

    public static Uri getUri(String id) {
        return Uri.parse(new StringBuilder().append("content://")
                .append(EbookBaseColumns.AUTHORITY).append("/settings/")
                .append(id).toString());
    }

    public static final String _KEY = "key";
    public static final String _VALUE = "value";
    public static final String _USER_ID = "user_id";
}
