package com.zendanor.epub.nav.vo;

import java.util.HashMap;

/**
 * The EPUB 3 navigation document: its page list, page href (without #fragment) to page label.
 */
public class Nav {

	private HashMap<String, String> pageListMap = new HashMap<String, String>();

	public HashMap<String, String> getPageListMap() {
		return pageListMap;
	}
}
