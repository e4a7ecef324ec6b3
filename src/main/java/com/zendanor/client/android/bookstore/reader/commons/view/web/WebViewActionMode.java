/*
 * The ActionMode callback for the reader's text-selection bar. Creating the mode inflates
 * webview_action_menu, sets its title, keeps the mode and tags it true; destroying it tags it
 * false and then, below API 23, clears the page view's focus, or from API 23 up makes it
 * focusable. Menu clicks either make a highlight and open its popup or open the note view.
 * finishActionMode reads the tag so it only finishes a mode that is still active.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.HighlightAndNotesUIHelper;

public class WebViewActionMode implements ActionMode.Callback {

	private EPUBReader reader;
	public boolean isEnable = false;
	HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	private ActionMode mWebviewActionMode;

	public WebViewActionMode(EPUBReader reader) {
		this.reader = reader;
		this.reader.getWindowManager().getDefaultDisplay();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		if (!hasMarshmellow()) {
			System.out.println("inside ---  !hasmarsh() ");
			reader.mWebViewFragment.mWebview.clearFocus();
		} else {
			System.out.println("inside ---  else !hasmarsh() ");
			reader.mWebViewFragment.mWebview.setFocusable(true);
		}
		isEnable = false;
		// The tag records whether the mode is active; finishActionMode reads it.
		mode.setTag(isEnable);

	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		System.out.println("Inside onCreateActionMode ");
		isEnable = true;
		mode.setTag(isEnable);
		mode.setTitle(reader.getResources().getString(R.string.text_selection));
		mWebviewActionMode = mode;
		reader.getMenuInflater().inflate(R.menu.webview_action_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try {
			int itemId = item.getItemId();
			// Creates the highlight in the page first, then opens the highlight popup.
			if (itemId == R.id.color_icon) {
				reader.mWebViewFragment.mWebview.makeHilight();
				reader.mHighlightUIHelper.showHighlightPopView(null);
			} else if (itemId == R.id.action2) {
				reader.mHighlightAndNotesHelper.noteDisplay(null, false);
			}

			// pre-KitKat devices other than Amazon close the action mode here
			if (!hasKitkat() && !android.os.Build.MANUFACTURER.equals("Amazon")) {
				mode.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false tells the platform the click was not handled here, so standard menu item
		// handling continues.
		return false;
	}

	public void finishActionMode() {
		// The tag is unboxed from Boolean, so it must have been set by onCreateActionMode or
		// onDestroyActionMode before this runs.
		if (mWebviewActionMode != null && ((Boolean)mWebviewActionMode.getTag()) == true) {
			mWebviewActionMode.finish();
		}
	}
	
	/**
	 * True from API 19 upward.
	 */
	public static boolean hasKitkat() {
		boolean isSupportsKitkat = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			isSupportsKitkat = true;
		}

		return isSupportsKitkat;

	}

	/**
	 * True from API 23 upward.
	 */
	public static boolean hasMarshmellow() {
		boolean isSupportsM = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isSupportsM = true;
		}
		return isSupportsM;
	}
}
