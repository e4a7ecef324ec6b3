/*
 * Spinner whose dialog-choice handler skips the default selection and instead posts performClick,
 * reopening the dropdown on a later turn of the message loop.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SettingSpinner extends Spinner {

	public SettingSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.post(new Runnable() {

			@Override
			public void run() {
				dropDownPopUp();
			}
		});

	}

	public void dropDownPopUp() {
		performClick();
	}

}
