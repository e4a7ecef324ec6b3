package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The content (page href) of an advance-TOC navPoint.
 */
public class AdvContent {

	private String src;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
