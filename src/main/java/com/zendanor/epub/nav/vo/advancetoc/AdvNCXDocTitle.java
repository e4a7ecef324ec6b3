package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The docTitle of an advance-TOC NCX.
 */
public class AdvNCXDocTitle {

	private AdvText advText;

	public void setAdvText(AdvText advText) {
		this.advText = advText;
	}
}
