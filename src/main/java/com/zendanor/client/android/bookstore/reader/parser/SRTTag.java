/*
 * Holds the href of a subtitle track; parse fills it from vtttag or srttag.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class SRTTag {
	String href;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
