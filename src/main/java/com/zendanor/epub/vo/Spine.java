package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The spine (reading order) of the OPF package document.
 */
public class Spine {

	private String id;

	private String toc;

	private String pageProgressionDirection;

	private List<Itemref> itemrefs = new ArrayList<Itemref>();

	private List<Itemref> linearItemRefs = new ArrayList<Itemref>();

	private List<Itemref> nonLinearItemRefs = new ArrayList<Itemref>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToc() {
		return toc;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	public void setPageProgressionDirection(String pageProgressionDirection) {
		this.pageProgressionDirection = pageProgressionDirection;
	}

	public List<Itemref> getItemrefs() {
		return itemrefs;
	}

	public List<Itemref> getLinearItemRefs() {
		return linearItemRefs;
	}

	public List<Itemref> getNonLinearItemRefs() {
		return nonLinearItemRefs;
	}

	/** The itemref at the given position of the whole spine, or null when out of range. */
	public Itemref getSpineItemFromIndex(int index) {
		if (index < 0 || index >= itemrefs.size()) {
			return null;
		}
		return itemrefs.get(index);
	}
}
