package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the activity and context that ask for runtime permissions.
 */
public class PermissionsUtil {

	private final Activity activity;
	private final Context context;

	public PermissionsUtil(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
}
