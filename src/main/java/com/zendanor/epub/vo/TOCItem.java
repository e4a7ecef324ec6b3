package com.zendanor.epub.vo;

/**
 * An NCX navPoint: its id, label, content href (relative to the OPF folder, may carry a
 * #fragment) and nesting level (0 for top-level entries).
 */
public class TOCItem {

	private String id;

	private String title;

	private String completeHref;

	private int level;

	public TOCItem(String id, int level) {
		this.id = id;
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompleteHref() {
		return completeHref;
	}

	public void setCompleteHref(String completeHref) {
		this.completeHref = completeHref;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return title;
	}
}
