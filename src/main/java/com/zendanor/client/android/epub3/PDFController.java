/*
 * A non-instantiable class whose package-level static accessor getPDFController returns a
 * Controller reference.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;

public class PDFController {

	private static PDFController mPdfReaderDBController;
	private PDFController(Context mcontext) {
	}

	static final Controller getPDFController(Context context) {
		return null;

	}
}
