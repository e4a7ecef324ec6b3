package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The label of an advance-TOC navPoint.
 */
public class AdvNavLabel {

	private AdvText text;

	public AdvText getText() {
		return text;
	}

	public void setText(AdvText text) {
		this.text = text;
	}
}
