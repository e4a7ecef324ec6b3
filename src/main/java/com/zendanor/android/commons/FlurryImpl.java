/*
 * Routes analytics through FlurryAgent's static API: it starts and ends sessions around activity
 * lifecycles, logs named events with or without parameters, and sets the user id and the agent's
 * log level. When Logger's debug level is on, most entry points first write a logcat line. The
 * public flag FLURRY_DEBUG_LEVEL is false by default; when it is true, the info and warn helpers
 * and disableFlurry do nothing, while the debug and error helpers always send.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zendanor.android.commons.log.Logger;

import java.util.Map;

public class FlurryImpl {


	/**
	 * These values are the event ids sent to Flurry, so changing one changes the event name
	 * recorded in analytics.
	 */
	public interface FLURRY_EVENT {
		String CP_BOOK_CREATE_EVENT = "CpBookCreateEvent";
		String BOOK_SHELF_SYNC_EVENT = "BookShelfSyncEvent";
		String SHELF_CREATED_EVENT = "ShelfCreateEvent";
		String START_DOWNLOAD_EVENT = "DownloadStartEvent";
		String FINISH_DOWNLOAD_EVENT = "FinishDownloadEvent";
		String LOGOUT_EVENT_START = "StartLogoutEvent";
		String LOGOUT_EVENT_END = "FinishLogoutEvent";
		String LOGIN_EVENT_START = "StartLoginEvent";
		String LOGIN_EVENT_END = "FinishLoginEvent";
		String IPEF_FILE_EVENT = "IpefFileProcessEvent";
		String CHAPETR_OPEN_EVENT = "ChapterOpenEvent";
		String BOOK_CLICK_EVENT = "BookClickEvent";
	}

	private static String TAG = "FlurryImpl";

	public static void recordAnalytics(String eventId,
			Map<String, String> params) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "recordAnalytics" + eventId);
		}
		FlurryAgent.logEvent(eventId, params);
	}

	public static void recordAnalytics(String eventId) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "recordAnalytics" + eventId);
		}
		FlurryAgent.logEvent(eventId);
	}

	public static void startFlurry(Context context) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "startFlurry" + context);
		}
        // Builds the agent with the API key before onStartSession, so the agent is set up before
        // the session begins on every start.
        new FlurryAgent.Builder().build(context, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);
	}

	private static void initFlurry(Context context) {
		try {
			// Reports the app's manifest versionName; if the package lookup fails, the error is
			// logged and the remaining settings still apply.
			FlurryAgent.setVersionName(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			if (Logger.isErrorLevel()) {
				Log.e(TAG, e.getMessage());
			}

		}
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.setReportLocation(false);
	}

	public static void endFlurry(Context context) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "endFlurry" + context);
		}
		FlurryAgent.onEndSession(context);
	}

	public static void setUser(String userType) {
		if (Logger.isDebugLevel()) {
			Log.d(TAG, "setUser");
		}
			FlurryAgent.setUserId(userType);
		
	}

	public static void setLogLevelForFlurry(int logLevel) {
		FlurryAgent.setLogLevel(logLevel);
	}

	public static boolean FLURRY_DEBUG_LEVEL;

	/**
	 * The second argument makes this a timed event; the category and message are joined with " ::
	 * " to form the event id.
	 */
	public static void FlURRY_DEBUG(String category, String message) {
		FlurryAgent.logEvent(category + " :: " + message, true);
	}

	public static void FlURRY_ERROR(String category, String message) {
		FlurryAgent.logEvent(category + " :: " + message, true);
	}

	public static void FlURRY_INFO(String category, String message) {
		if (!FLURRY_DEBUG_LEVEL) {
			FlurryAgent.logEvent(category + " :: " + message, true);
		}
	}

	public static void FlURRY_WARN(String category, String message) {
		if (!FLURRY_DEBUG_LEVEL) {
			FlurryAgent.logEvent(category + " :: " + message, true);
		}
	}

	public static void disableFlurry(Context context) {
		if (!FLURRY_DEBUG_LEVEL) {
			FlurryAgent.onEndSession(context);
		}
	}

}
