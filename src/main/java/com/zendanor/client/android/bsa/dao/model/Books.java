package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * Content URIs interface to retrieve the book details from the different urls
 * and paramters
 * 
 *
 */
public class Books implements BooksInterface{
	/**
	 * Implementing BooksInterface gives this class its column-name constants and AUTHORITY.
	 */
	public static final String TABLE_NAME = "books";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BooksInterface.AUTHORITY + "/books");

	/**
	 * Limit parameter
	 * 
	 * @param limit
	 * @return Uri
	 */
	public static Uri getLimitUri(String limit) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/lim/" + limit);
	}

	/**
	 * id parameter
	 * 
	 * @param id
	 * @return Uri
	 */
	public static Uri getIdUri(String id) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/bookId/" + id);
	}

	/**
	 * Book title parameter
	 * 
	 * @param bookTitle
	 * @return Uri
	 */
	public static Uri getBookTitleUri(String bookTitle) {
		// Titles may hold spaces or '/', which pass unencoded into the path; a '/' adds an extra
		// segment.
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/bookTitle/" + bookTitle);
	}

	/**
	 * Book format parameter
	 * 
	 * @param bookFormat
	 * @return Uri
	 */
	public static Uri getBookFormatUri(int bookFormat) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/bookFormat/" + bookFormat);
	}

	/**
	 * Book downloadStatus parameter
	 * 
	 * @param downloadStatus
	 * @return Uri
	 */
	public static Uri getBookDownLoadStatusUri(int downloadStatus) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/downloadStatus/" + downloadStatus);
	}

	/**
	 * Books author parameter
	 * 
	 * @param author
	 * @return Uri
	 */
	public static Uri getBookAuthorUri(String author) {
		return Uri.parse("content://" + BooksInterface.AUTHORITY
				+ "/books/author/" + author);
	}

}
