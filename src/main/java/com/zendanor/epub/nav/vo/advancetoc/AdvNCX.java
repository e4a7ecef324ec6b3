package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The head data of an advance-TOC NCX.
 */
public class AdvNCX {

	private AdvNCXDocTitle mAdvDocTitle;

	public void setmAdvDocTitle(AdvNCXDocTitle mAdvDocTitle) {
		this.mAdvDocTitle = mAdvDocTitle;
	}
}
