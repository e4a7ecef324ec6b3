package com.zendanor.client.android.bookstore.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * An indeterminate progress spinner laid over the activity's content. Outside an activity there is
 * no window to draw on, and show and hide do nothing.
 */
public class ProgressBarHandler {

	private ProgressBar mProgressBar;

	public ProgressBarHandler(Context context) {
		if (context instanceof Activity) {
			ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
			if (layout != null) {
				mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
				mProgressBar.setIndeterminate(true);
				RelativeLayout overlay = new RelativeLayout(context);
				overlay.setGravity(Gravity.CENTER);
				overlay.addView(mProgressBar);
				layout.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				hide();
			}
		}
	}

	public void show() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
