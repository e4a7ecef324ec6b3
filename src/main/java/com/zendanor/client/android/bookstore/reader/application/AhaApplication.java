package com.zendanor.client.android.bookstore.reader.application;

import android.app.Application;

import com.zendanor.android.commons.MigrationPreference;

/**
 * The app's Application: state shared between the store, the readers and the download code.
 */
public class AhaApplication extends Application {

	/** True while the bookshelf asks the sync screen for a bookshelf sync. */
	public boolean bookShelfSync;

	/** False once the user signed out from the profile screen. */
	public boolean signOutIntent = true;

	private String bookId;

	@Override
	public void onCreate() {
		super.onCreate();
		MigrationPreference.init(this);
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
