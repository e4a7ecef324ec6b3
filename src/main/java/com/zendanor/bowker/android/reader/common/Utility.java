/*
 * Static helpers for reader screens: window brightness, dialog sizing and a reusable custom-view
 * toast. Brightness comes from an intent extra, clamped to a minimum; getDeviceBrightness prefers
 * a saved preference over the system setting. Every toast overload shares one lazily created
 * Toast, so each new message replaces the previous view. layoutParams is a static overwritten by
 * setBrightness and setDialogDimention, so it holds only the most recent window's attributes.
 */
package com.zendanor.bowker.android.reader.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.log.Logger;

public class Utility {

	static WindowManager.LayoutParams layoutParams;

	/**
	 * Created on the first showToast call and reused afterwards.
	 */
	static Toast toast;

	public static void setBrightness(Activity activity, Intent filledIntent) {
		// Used when the intent has no extras.
		float brightness = ReaderConstants.MIN_BRIGHTNESS;
		if (filledIntent.getExtras() != null) {
			// Bundle.getFloat returns 0 for a missing key, which the clamp below raises to 0.2.
			brightness = filledIntent.getExtras().getFloat(
					ReaderConstants.APP_BRIGHTNESS);
		}

		layoutParams = activity.getWindow().getAttributes();

		// 0.1 becomes 0.2 while 0.7 passes unchanged.
		if (brightness < ReaderConstants.MIN_BRIGHTNESS) {
			brightness = ReaderConstants.MIN_BRIGHTNESS;
		} 
		// screenBrightness overrides brightness for this window only, not the system setting.
		layoutParams.screenBrightness = brightness;
		activity.getWindow().setAttributes(layoutParams);
	}

	public static float getDeviceBrightness(Activity activity) {
		// Stays -1 if the system setting cannot be read.
		float curBrightnessValue = -1f;
		try {
			curBrightnessValue = Settings.System.getInt(
					activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// Converts the 0 to 255 system value to a fraction, e.g. 128 gives about 0.502.
			curBrightnessValue = curBrightnessValue / (float) 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = activity.getSharedPreferences(
				ReaderConstants.PREFS_BRIGHTNESS, Context.MODE_PRIVATE);

		// A saved level wins; the system value is only the fallback.
		float brightnessLevel = prefs.getFloat(
				ReaderConstants.PREFS_BRIGHTNESS_LEVEL, curBrightnessValue);

		if (Logger.isDebugLevel())
			Log.i("", "brightnessLevel from getDeviceBrightness"
					+ brightnessLevel);

		return brightnessLevel;
	}

	public static int[] setDialogDimention(Context context, Activity activity) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int[] dimention = { 0, 0 };
		int width = 0, height = 0;

		// Rotations 90 and 270 take half the current width, 0 and 180 half the current height.
		if (display.getRotation() != Surface.ROTATION_0
				&& display.getRotation() != Surface.ROTATION_180) {

			width = (int) (display.getWidth() * 0.5);
		} else {

			width = (int) (display.getHeight() * 0.5);
		}

		// Height is a third of width, e.g. width 640 gives height 211 after truncation.
		height = (int) (width * 0.33);

		if (Logger.isDebugLevel())
			Log.i("TestDialogWidth", "width" + width + "height" + height
					+ "orientation" + display.getOrientation());

		dimention[0] = width;
		dimention[1] = height;
		// Returned as {width, height}.
		return dimention;
	}

	public static View getToastView(Activity activity, String message) {
		LayoutInflater inflater = LayoutInflater.from(activity
				.getApplicationContext());
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		// The message goes into the R.id.text view of the inflated layout.
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		return layout;
	}

	public static void showToast(Activity activity, String message,
			int toastShowTime) {
		// The first call creates the toast, then recurses once into the non-null branch to show
		// it.
		if (toast != null) {
			toast.setView(getToastView(activity, message));
			toast.setDuration(toastShowTime);
			toast.show();
		} else {
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, message, toastShowTime);
		}
	}

	public static void showToast(Activity activity, int resource,
			int toastShowTime) {

		String msg = "";
		// The string resource is resolved only on the branch that shows the toast.
		if (toast != null) {
			msg = activity.getApplicationContext().getResources()
					.getString(resource);
			toast.setView(getToastView(activity, msg));
			toast.setDuration(toastShowTime);
			toast.show();
		} else {
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, resource, toastShowTime);
		}
	}

	public static void showToast(Dialog dialog, int resource, int toastShowTime) {
		String msg = "";
		// Requires the dialog to have an owner activity, which supplies the context and layout.
		Activity activity = dialog.getOwnerActivity();
		if (toast != null) {
			msg = activity.getApplicationContext().getResources()
					.getString(resource);
			toast.setView(getToastView(activity, msg));
			toast.setDuration(toastShowTime);
			toast.show();
		} else {
			toast = new Toast(activity.getApplicationContext());
			// Recurses into the Activity overload, which shows the toast now that it exists.
			showToast(activity, resource, toastShowTime);
		}
	}

}
