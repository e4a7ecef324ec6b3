/*
 * Holds one bookmark row as its id, page number and book id, with the page number serving as its
 * text form.
 */
package com.zendanor.bowker.android.db_client;

public class BookmarksModel {
	private long id;
	private String pageno;
	private String bookid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPageno() {
		return pageno;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}
	
	public String getBookId() {
		return bookid;
	}

	public void setBookId(String bookid) {
		this.bookid = bookid;
	}
	

	@Override
	public String toString() {
		// Anything rendering the object as text, such as an ArrayAdapter, shows just the page
		// number.
		return pageno;
	}
}
