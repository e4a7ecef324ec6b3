package com.zendanor.client.android.bsa.dao.model;

/**
 * One row of the shelfToBook table: a book placed on a shelf.
 */
public class ShelfToBookMapping {

	private Integer shelfId;
	private String bookId;

	public ShelfToBookMapping(Integer shelfId, String bookId) {
		this.shelfId = shelfId;
		this.bookId = bookId;
	}

	public Integer getShelfId() {
		return shelfId;
	}

	public String getBookId() {
		return bookId;
	}
}
