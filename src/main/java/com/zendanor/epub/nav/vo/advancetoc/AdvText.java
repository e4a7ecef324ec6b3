package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The text of an advance-TOC label or document title.
 */
public class AdvText {

	private String tilte;

	public String getTilte() {
		return tilte;
	}

	public void setTilte(String tilte) {
		this.tilte = tilte;
	}
}
