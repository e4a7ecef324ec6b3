package com.soldebex.pdfnet.util;

import com.zendanor.android.commons.FlurryImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The PDF file browser's analytics: each event is handed on to the app's Flurry analytics
 * (FlurryImpl), with the category as the event id and the action as its parameter.
 */
public class AnalyticsHandler {

	private static AnalyticsHandler instance;

	public static synchronized AnalyticsHandler getInstance() {
		if (instance == null) {
			instance = new AnalyticsHandler();
		}
		return instance;
	}

	public void sendEvent(String category, String action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		FlurryImpl.recordAnalytics(category, params);
	}
}
