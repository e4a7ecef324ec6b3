package com.zendanor.client.android.bookstore.reader.adapter;

import com.zendanor.epub.vo.Itemref;

/**
 * One search result row: a chapter of the book and the number of hits in it.
 */
public class SearchData {

	private String chapterId;
	private String chapterName;
	private Itemref ref;
	private int count;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Itemref getRef() {
		return ref;
	}

	public void setRef(Itemref ref) {
		this.ref = ref;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
