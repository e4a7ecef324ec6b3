package com.zendanor.client.android.bookstore.reader.activity;

import android.net.Uri;
import android.os.Bundle;

import com.zendanor.client.android.bookstore.reader.EPUBManager;

/**
 * Plays a book's video full screen from a page. The extra VIDEOPATHSTREAM is a URL, an absolute
 * path, or a path relative to the open book's directory; it is resolved and played by
 * FullScreenVideo.
 */
public class FullScreenVideoAAo extends FullScreenVideo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String path = getIntent().getStringExtra("VIDEOPATHSTREAM");
		if (path != null && Uri.parse(path).getScheme() == null && !path.startsWith("/")) {
			path = EPUBManager.getInstance().getDirectoryPath() + "/" + path;
		}
		getIntent().putExtra("ComletePath", path);
		super.onCreate(savedInstanceState);
	}
}
