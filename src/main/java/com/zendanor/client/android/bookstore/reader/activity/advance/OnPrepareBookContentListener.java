/*
 * Callback interface with one method that receives a book's AdvNavMap.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;

public interface OnPrepareBookContentListener {
	
	public void onPrepareBookContent(AdvNavMap bookAdvNavMap);

}
