package com.zendanor.client.android.bookstore.reader.commons.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * Progress dialog in the retail dialog theme, shown over a transparent window background.
 */
public class TransparentDialog extends ProgressDialog {

	public TransparentDialog(Context context) {
		super(context, R.style.retail_dialog_theme);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	// Back presses are ignored so the dialog cannot be dismissed by the user
	@Override
	public void onBackPressed() {
	}
	
}
