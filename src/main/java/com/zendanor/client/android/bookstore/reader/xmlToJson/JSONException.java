package com.zendanor.client.android.bookstore.reader.xmlToJson;

/**
 * Thrown when a key is missing or holds a value of another type. Unchecked, as the playlist
 * parser calls the getters outside any try block.
 */
public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
