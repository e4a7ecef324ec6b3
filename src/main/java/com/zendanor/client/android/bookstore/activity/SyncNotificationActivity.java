/*
 * Shows the sync notification screen and immediately runs a Sync task with the bookstore client
 * and sync icon; pressing back cancels it and closes the screen.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.Sync;

public final class SyncNotificationActivity extends Activity {

	Sync sync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_notification);
		final View syncIcon = findViewById(R.id.store_home_sync);
		sync = new Sync(SyncNotificationActivity.this,
				BookstoreClient.getInstance(this), syncIcon, this);

		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this one
		// run beside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {

			sync.execute();

		}
	}

	@Override
	public void onBackPressed() {
		sync.cancel(true);
		this.finish();
	}

}
