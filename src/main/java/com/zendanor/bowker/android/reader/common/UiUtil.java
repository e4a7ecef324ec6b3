/*
 * Loads fonts from the app's assets and applies them to views, keeping each loaded Typeface in a
 * process-wide cache keyed by asset path. The public setCustomFont reads the font name from a
 * styled attribute, then hands it to the private overload, which fetches the typeface through get.
 * Load failures are logged only at debug level and yield false or null instead of an exception.
 */
package com.zendanor.bowker.android.reader.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;

import java.util.Hashtable;

public class UiUtil {
	/**
	 * Each asset is loaded once per process; failures are not cached, so a failed name is retried
	 * on the next call.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	public static final String TAG = "UiUtil";

	/**
	 * Reads the string at attrResIndex and recycles the TypedArray afterward; the success flag of
	 * the inner call is discarded.
	 */
	public static void setCustomFont(View view, Context context,
			AttributeSet attrs, int[] attrResource, int attrResIndex) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				attrResource);
		String fontName = typedArray.getString(attrResIndex);
		setCustomFont(view, context, fontName);
		typedArray.recycle();
	}

	private static boolean setCustomFont(View view, Context context,
			String fontName) {
		// A null or empty name leaves the view untouched.
		if (TextUtils.isEmpty(fontName)) {
			return false;
		}
		try {
			Typeface typeface = get(context, fontName);
			if (view instanceof TextView) {
				((TextView) view).setTypeface(typeface);
			} else {
				((Button) view).setTypeface(typeface);
			}

		} catch (Exception e) {
			if (Logger.isDebugLevel())
				Log.e(TAG, "Could not get typeface: " + fontName, e);
			return false;
		}
		return true;
	}

	public static Typeface get(Context context, String fontName) {
		// Locking the cache makes the check, load and put one step, so two threads cannot both
		// load the same font.
		synchronized (cache) {
			if (!cache.containsKey(fontName)) {

				try {
					Typeface tf = Typeface.createFromAsset(
							context.getAssets(), fontName);
					cache.put(fontName, tf);

				} catch (Exception e) {
					if (Logger.isDebugLevel()) {
						Log.e(TAG, "Could not get typeface '" + fontName
								+ "' because " + e.getMessage());

					}
					// Returns null without caching, so the next call tries the asset again.
					return null;
				}
			}
			return cache.get(fontName);
		}
	}

}
