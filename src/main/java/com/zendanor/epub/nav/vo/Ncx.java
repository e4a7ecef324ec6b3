package com.zendanor.epub.nav.vo;

import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCX table of contents: its navPoints in document order.
 */
public class Ncx {

	private List<TOCItem> items = new ArrayList<TOCItem>();

	public List<TOCItem> getItems() {
		return items;
	}

	/**
	 * Index of the TOC entry whose id is the given one; 0 (the first entry) when none matches.
	 */
	public int getPageNumber(String id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() != null && items.get(i).getId().equals(id)) {
				return i;
			}
		}
		return 0;
	}
}
