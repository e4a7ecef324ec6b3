package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.content.pm.PackageManager;

/**
 * The storage permissions the app asks for at start, and the check of a permission request's
 * result.
 */
public class PermissionUtil {

	public static final String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * True when every permission of the request was granted; an empty (cancelled) request is not
	 * granted.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults == null || grantResults.length < 1) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
