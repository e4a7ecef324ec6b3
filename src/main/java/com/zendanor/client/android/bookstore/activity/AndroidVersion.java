package com.zendanor.client.android.bookstore.activity;

import android.os.Build;

/**
 * The API level of the device the app runs on.
 */
public class AndroidVersion {

	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}
}
