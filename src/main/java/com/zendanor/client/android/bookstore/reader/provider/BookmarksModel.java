package com.zendanor.client.android.bookstore.reader.provider;

/**
 * A row of the EPUB bookmark table: the PDF bookmark model plus the chapter (opf id) and the
 * position in it.
 */
public class BookmarksModel extends com.zendanor.bowker.android.db_client.BookmarksModel {

	private String opfId;
	private String percentage;

	public long getmColoumId() {
		return getId();
	}

	public void setmColoumId(long id) {
		setId(id);
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
}
