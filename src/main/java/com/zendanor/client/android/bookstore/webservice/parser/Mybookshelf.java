package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/** The user's bookshelf as answered by the store, with the next sync anchor. */
public class Mybookshelf {

	private String syncAnchor;
	private final List<ShelfItem> booklist = new ArrayList<ShelfItem>();

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public List<ShelfItem> getBooklist() {
		return booklist;
	}
}
