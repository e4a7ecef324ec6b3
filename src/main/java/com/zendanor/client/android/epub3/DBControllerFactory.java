package com.zendanor.client.android.epub3;

import android.content.Context;

/**
 * Hands out the database controller of a reader kind: 0 for EPUB books, 1 for PDF books.
 */
public class DBControllerFactory {

	public static final int EPUB = 0, PDF = 1;

	private DBControllerFactory() {
	}

	public static Controller getDBController(int type, Context context) {
		switch (type) {
		case EPUB:
			return EpubController.getEpubController(context);
		case PDF:
			return PDFController.getPDFController(context);
		default:
			return null;
		}
	}
}
