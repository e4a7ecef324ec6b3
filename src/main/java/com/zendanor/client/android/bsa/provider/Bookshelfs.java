/*
 * Defines the bookshelf table contract for the content provider: the whole-table URI, builders for
 * a row URI or a limit URI, and the table's own column names. The shared ebook columns and
 * AUTHORITY come from EbookBaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class Bookshelfs implements EbookBaseColumns {

    public static final String VERSION = "version";

    public static final String TABLE_NAME = "bookshelf";
    public static final Uri CONTENT_URI = Uri.parse(new StringBuilder()
            .append("content://").append(AUTHORITY).append("/")
            .append(TABLE_NAME).toString());

    public static Uri getLimitUri(String limit) {

        return Uri.parse(new StringBuilder().append("content://")
                .append(AUTHORITY).append("/bookshelf/").append(limit)
                .toString());
    }

    public static Uri getUri(String id) {
        System.out.println("XXXBookshelfs.getUri  ==>" + "content://"
                + AUTHORITY + "/bookshelf/" + id);
        return Uri.parse(new StringBuilder().append("content://")
                .append(AUTHORITY).append("/bookshelf/").append(id).toString());
    }

    public static final String _AUTHOR = "author";

    public static final String _FILE_SIZE = "fileSize";

    public static final String _SERVER_URL = "serverUrl";

    public static final String _UNIQUE_KEY = "uniqueKey";

    public static final String _READ_COUNT = "read_count";

    public static final String _USER_ID = "user_id";

    public static final String _LAST_READ_PAGE = "last_read_page";

    public static final String _SITE_ID = "siteId";

    public static final String _LAST_READ_DATE = "last_read_date";

    public static final String _DOWNLOAD_DATE = "download_date";

    public static final String _BOOK_TYPE = "bookType";

    public static final String _ENCRYPTION_KEY = "encKey";
   
    /**
     * Column names are used exactly as written here, mixed case included, as in account_Id and
     * ContentModified.
     */
    public static final String _ACCOUNT_ID = "account_Id";

    public static final String _INSTITUTION_ID = "institutionID";

    public static final String _SUBSCRIPTION_START_DATE = "subscription_start_date";

    public static final String _SUBSCRIPTION_END_DATE = "subscription_end_date";

    public static final String _LAST_READ_PERCENT = "lastReadPercent";

    public static final String _READ_STATUS = "read_status";

    public static final String _USER_RATING = "user_rating";

    /**
     * Same text as EbookBaseColumns._ISVIDEO, which this class also inherits, so both names refer
     * to one column.
     */
    public static final String _VIDEO_ENABLED = "video_enabled";

    public static final String _CONTENT_MODIFIED = "ContentModified";

    public static final String _ENTITLEMENT_URL = "entitlementUrl";
}
