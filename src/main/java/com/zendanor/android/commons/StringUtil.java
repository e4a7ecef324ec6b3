/*
 * Null-safe string comparison and a blank check.
 */
package com.zendanor.android.commons;

public final class StringUtil {

	private StringUtil() {
	}

	/** Null-safe equality. */
	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	public static boolean isNotBlank(String value) {
		// Whitespace-only input such as "  " counts as blank, and so does null.
		return value != null && value.trim().length() > 0;
	}
}
