/*
 * Gives the ebooks table its content URIs, building on the shared AUTHORITY and columns of
 * EbookBaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class Catalogs implements EbookBaseColumns {

    public static final String TABLE_NAME = "ebooks";
    public static final Uri CONTENT_URI = Uri.parse(new StringBuilder()
            .append("content://").append(AUTHORITY).append("/")
            .append(TABLE_NAME).toString());

    public static Uri getUri(String id) {
        return Uri.parse(new StringBuilder().append("content://")
                .append(AUTHORITY).append("/ebooks/").append(id).toString());
    }
    
    /**
     * Produces exactly the URI getUri would for the same string, .../ebooks/<limit>; only the
     * value tells them apart.
     */
    public static Uri getLimitUri(String limit) {
        return Uri.parse(new StringBuilder().append("content://")
                .append(AUTHORITY).append("/ebooks/").append(limit).toString());
    }

}
