/*
 * Declares five callbacks for loading web view content: two take a book path, one a TOCItem, two
 * nothing.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.TOCItem;

public interface WebViewLoadListener {

	void onLoadWebviewWithNBHNavigation(String bookpath);

	void onLoadWebviewWithAnchorLink(String bookpath);

	void onLoadWebViewForSpineNavigation();

	void onLoadWebViewSetting();

	void onLoadWebviewForTOCItem(TOCItem item);

}
