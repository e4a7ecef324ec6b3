/*
 * A message is logged only when the current level is at or below the message's level. The level
 * starts at ERROR, so only errors are logged until setLogLevel lowers it.
 */
package com.zendanor.android.commons.log;

import android.util.Log;

/**
 * Level-gated wrapper over android.util.Log; the tag is the caller's simple class name.
 */
public final class Logger {

	/**
	 * These equal android.util.Log.DEBUG, INFO and ERROR.
	 */
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int ERROR = 6;

	private static int logLevel = ERROR;

	private Logger() {
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static boolean isDebugLevel() {
		// For example, at level INFO (4) debug is off because 4 > 3, while info and error are on.
		return logLevel <= DEBUG;
	}

	public static boolean isInfoLevel() {
		return logLevel <= INFO;
	}

	public static boolean isErrorLevel() {
		return logLevel <= ERROR;
	}

	public static void debug(Class<?> clazz, String message) {
		if (isDebugLevel()) {
			// String.valueOf logs a null message as the text "null".
			Log.d(tag(clazz), String.valueOf(message));
		}
	}

	public static void info(Class<?> clazz, String message) {
		if (isInfoLevel()) {
			Log.i(tag(clazz), String.valueOf(message));
		}
	}

	public static void error(Class<?> clazz, String message) {
		if (isErrorLevel()) {
			Log.e(tag(clazz), String.valueOf(message));
		}
	}

	private static String tag(Class<?> clazz) {
		// A null class gets the tag "Logger".
		return clazz == null ? "Logger" : clazz.getSimpleName();
	}
}
