package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zendanor.android.commons.log.Logger;

public final class Util {

	private Util() {
	}

	/** Turns debug logging on when the app is built debuggable. */
	public static boolean isDebugMode(Context context) {
		boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (debuggable) {
			Logger.setLogLevel(Logger.DEBUG);
		}
		return debuggable;
	}
}
