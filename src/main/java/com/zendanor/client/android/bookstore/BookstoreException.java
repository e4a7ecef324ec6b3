/*
 * The checked exception of the store client. It carries either a message, which callers may show
 * to the user, or an underlying cause.
 */
package com.zendanor.client.android.bookstore;

public class BookstoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public BookstoreException(String message) {
		super(message);
	}

	public BookstoreException(Throwable cause) {
		super(cause);
	}
}
