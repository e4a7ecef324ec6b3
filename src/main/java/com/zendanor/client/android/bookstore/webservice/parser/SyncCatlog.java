package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.util.ArrayList;
import java.util.List;

/** One page of the catalogue sync: its books, the server's total count and the next sync anchor. */
public class SyncCatlog {

	private String syncAnchor;
	private int totalCount;
	private final List<CatalogItem> booklist = new ArrayList<CatalogItem>();

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<CatalogItem> getBooklist() {
		return booklist;
	}
}
