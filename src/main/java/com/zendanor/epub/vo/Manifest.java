package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest section of the OPF package document.
 */
public class Manifest {

	public static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";

	public static final String VIDEO_NCX_MEDIA_TYPE = "application/x-ipcvideoncx+xml";

	private String id;

	private List<Item> items = new ArrayList<Item>();

	private List<Item> bookcontentsItems = new ArrayList<Item>();

	public void setId(String id) {
		this.id = id;
	}

	public List<Item> getItems() {
		return items;
	}

	/** The XHTML items of the manifest. */
	public List<Item> getBookcontentsItems() {
		return bookcontentsItems;
	}

	/** Href of the book's NCX (media type application/x-dtbncx+xml), or null. */
	public String getNCXFilename() {
		for (Item item : items) {
			if (NCX_MEDIA_TYPE.equalsIgnoreCase(item.getMediaType())) {
				return item.getHref();
			}
		}
		return null;
	}

	/**
	 * Href of the enhanced book's advance TOC: an NCX-format item ("...ncx+xml") other than the
	 * book's NCX and the video NCX, e.g. application/x-ipcadvancencx+xml. Null for other books.
	 */
	public String getAdvanceTocNCXFileName() {
		for (Item item : items) {
			String type = item.getMediaType();
			if (type != null && type.toLowerCase().endsWith("ncx+xml")
					&& !NCX_MEDIA_TYPE.equalsIgnoreCase(type)
					&& !VIDEO_NCX_MEDIA_TYPE.equalsIgnoreCase(type)) {
				return item.getHref();
			}
		}
		return null;
	}

	/** The item with the given manifest id, or null. */
	public Item getItemById(String itemId) {
		for (Item item : items) {
			if (itemId != null && itemId.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}
}
