/*
 * Shares the content provider authority and the ebook column names among the table classes.
 * Bookshelfs and Catalogs inherit these constants by implementing it, and _ID comes from
 * BaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.provider.BaseColumns;

public interface EbookBaseColumns extends BaseColumns {

	/**
	 * Implicitly public static final. Every URI in this package is built from this text, except in
	 * AdditionalInfos, which repeats it literally.
	 */
	String AUTHORITY = "com.zendanor.aha.android.bsa";

	public static final String _ANDROID_MARKET_ID = "android_market_id";

	public static final String _AUTHORS = "authors";

	public static final String _CATEGORIES = "categories";

	public static final String _DESCRIPTION = "description";

	public static final String _DOWNLOAD_PERCENTAGE = "download_percentage";

	public static final String _DOWNLOAD_STATUS = "download_status";

	public static final String _DOWNLOADED_FILE_LOCATION = "downloaded_file_location";

	public static final String _EXTRAS = "extras";

	public static final String _FORMAT = "format";

	public static final String _ISBN = "isbn";

	public static final String _MEDIUM_IMAGE_URI = "medium_image_uri";

	public static final String _MEDIUM_IMAGE_URL = "medium_image_url";

	public static final String _NAME = "name";

	public static final String _PRODUCT_URL = "product_url";

	public static final String _PUBLISHED_DATE = "published_date";

	public static final String _RATING = "rating";

	public static final String _SHORT_TITLE = "short_title";

	public static final String _THUMB_IMAGE_URI = "thumb_image_uri";

	public static final String _THUMB_IMAGE_URL = "thumb_image_url";

	/**
	 * Same column text as Bookshelfs._VIDEO_ENABLED.
	 */
	public static final String _ISVIDEO = "video_enabled";
}
