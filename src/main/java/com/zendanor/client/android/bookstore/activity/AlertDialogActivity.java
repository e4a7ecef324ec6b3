package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.logout;

/**
 * Opened after the sign-in was refused (device limit exceeded, account expired) with the extra
 * "signout": signs the user out of the store; the sign-out then opens the store home.
 */
public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("signout", false)) {
			new logout(this, BookstoreClient.getInstance(this), BaseActivity.getBaseCont()).execute();
		}
		finish();
	}
}
