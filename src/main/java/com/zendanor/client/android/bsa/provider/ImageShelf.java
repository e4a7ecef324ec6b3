/*
 * Describes the imageshelf table and builds URIs for the whole table, a limit, one book, one image
 * and an image description. It does not extend BaseColumns, so it declares _ID itself.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class ImageShelf {

	public static final String _ID="_id";
	public static final String _BOOK_ID="book_id";
	public static final String _CHAPTER_ID="chap_id";
	public static final String _IMAGE_ID="image_id";
	public static final String _IMAGE_URI="image_uri";
	public static final String _TITLE="title";
	/**
	 * The stored column name is spelled desecription, so queries must use this constant.
	 */
	public static final String _DESCRIPTION="desecription";
	public static final String _MEDIA_TYPE="media_type";
	public static final String _LAST_UPDATED_DATE="last_updated";
	public static final Uri CONTENT_URI = Uri.parse(new StringBuilder()
			.append("content://").append(EbookBaseColumns.AUTHORITY)
			.append("/imageshelf").toString());
	/**
	 * Separate from the literal /imageshelf inside CONTENT_URI; the two are not linked.
	 */
	public static final String _TABLE_NAME ="imageshelf";
	
	public static Uri getLimitUri(String limit) {

		return Uri.parse(new StringBuilder().append("content://")
				.append(EbookBaseColumns.AUTHORITY).append("/imageshelf/").append(limit)
				.toString());
	}
	/**
	 * No slash follows book: getBookUri("7") gives .../imageshelf/book7.
	 */
	public static Uri getBookUri(String id) {
		return Uri.parse(new StringBuilder()
				.append("content://").append(EbookBaseColumns.AUTHORITY)
				.append("/imageshelf/book").append(id).toString());
	}
	/**
	 * Puts imageId before bookId, e.g. book 3, image 9 gives .../imageshelf/image9/3, the reverse
	 * of the description URI.
	 */
	public static Uri getImageUri(String bookId,String imageId){
		return Uri.parse(new StringBuilder()
				.append("content://").append(EbookBaseColumns.AUTHORITY)
				.append("/imageshelf/image").append(imageId).append("/").append(bookId).toString());
	}

	/**
	 * Orders bookId first: book 3, image 9 gives .../imageshelf/description3/9.
	 */
	public static Uri getImageDescriptionUri(String bookId, String imageId) {
		return Uri.parse(new StringBuilder()
				.append("content://").append(EbookBaseColumns.AUTHORITY)
				.append("/imageshelf/description").append(bookId).append("/").append(imageId).toString());
	}
}
