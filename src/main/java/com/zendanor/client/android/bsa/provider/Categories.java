/*
 * Names the categories table, its URI and its columns. It extends BaseColumns rather than
 * EbookBaseColumns, so AUTHORITY is reached by qualified name; the column strings spell catogery
 * as stored.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Categories implements BaseColumns {

    public static final String TABLE_NAME = "categories";

    public static final String _NAME = "catogery_name";

    public static final String _PARENTID = "parent_id";

    public static final Uri CONTENT_URI = Uri.parse(new StringBuilder()
            .append("content://").append(EbookBaseColumns.AUTHORITY)
            .append("/").append(TABLE_NAME).toString());

    public static final String _LEVEL = "catogery_level";
}
