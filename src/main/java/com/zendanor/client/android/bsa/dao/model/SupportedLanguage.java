/*
 * Gives the supported languages table's name, its content URI and its two columns, language and
 * bookId.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class SupportedLanguage {
	public static final String TABLE_NAME = "supportedLanguages";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME);
	
	public static final String LANGUAGE = "language";
	public static final String BOOK_ID = "bookId";

}
