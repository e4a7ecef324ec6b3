package com.zendanor.client.android.bookstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.DeauthorizeTask;

/**
 * The store server removed this device from the user's account ("device_revoked"): signs the user
 * out. The extra "fromSplash" tells that the revocation came during the start, before any store
 * screen was open.
 */
public class DeauthorizeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseActivity base = BaseActivity.getBaseCont();
		Context screen = base != null ? base : context;
		Toast.makeText(screen, R.string.device_revoked, Toast.LENGTH_LONG).show();
		new DeauthorizeTask(screen, BookstoreClient.getInstance(context), base,
				intent.getBooleanExtra("fromSplash", false)).execute();
	}
}
