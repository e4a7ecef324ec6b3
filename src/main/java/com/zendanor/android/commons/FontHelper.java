/*
 * Loads one typeface through UiUtil and walks the view tree depth first, setting it on each
 * TextView it reaches.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.bowker.android.reader.common.UiUtil;

/** Sets a font from the assets on every TextView below a view. */
public final class FontHelper {

	private FontHelper() {
	}

	public static void applyFont(Context context, View root, String fontPath) {
		applyFont(root, UiUtil.get(context, fontPath));
	}

	private static void applyFont(View view, Typeface typeface) {
		// A ViewGroup is only descended into and not styled itself. Views that are neither a group
		// nor a TextView are left as they are.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i), typeface);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}
	}
}
