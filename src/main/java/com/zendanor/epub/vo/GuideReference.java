/*
 * Holds the href, type and title of one guide entry, which are written only through setters.
 */
package com.zendanor.epub.vo;

public class GuideReference {

	private String href;

	private String type;

	private String title;

	public void setHref(String href) {
		this.href = href;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
