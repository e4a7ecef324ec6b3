/*
 * A non-instantiable class whose package-level static accessor returns a Controller reference.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;

public class EpubController {
	
	private static EpubController mEpubDBController;
	private EpubController(Context mcontext) {
	}

	static final Controller getEpubController(Context context) {
		return null;

	}

}
