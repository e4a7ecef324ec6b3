/*
 * Callback through which the language chooser reports a new selection; position is -1 when the
 * device language is followed.
 */
package com.zendanor.client.android.bookstore.view;

public interface LanguageListener {
	
	public void getModifiedData(int position, String lang);

}
