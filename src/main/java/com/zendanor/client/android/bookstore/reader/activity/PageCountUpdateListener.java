/*
 * Callbacks for a page-counting run: its start, each spine item's count, the finished total, and
 * changes of the current page.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.Itemref;

public interface PageCountUpdateListener {

	public void onPageCountStart(int total_page_count);

	public void onPageCountUpdate(int current_page_count, Itemref spineItem);

	public void onPageCountFinished(int total_page_count);

    public void onPageChanged(int currentPage);
}
