package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

/**
 * A media point of an advance TOC: a picture, video, table, slide show, quiz … (type "IMG",
 * "VID", "TAB", "SLID", "GEN", "ALGO", …) with its files.
 */
public class MediaPoint {

	private String id;

	private String type;

	private String mediaType;

	private String mediaSize;

	private String order;

	private String href;

	private String title;

	private String parentNavId;

	private Description description;

	private List<MediaPath> mediaPathList = new ArrayList<MediaPath>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentNavId() {
		return parentNavId;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	/** Adds a file to this media point. */
	public void setMediaPath(MediaPath mediaPath) {
		mediaPathList.add(mediaPath);
	}

	public List<MediaPath> getMediaPathList() {
		return mediaPathList;
	}

	/** Source of the first file, or null. */
	public String actualImageSrc() {
		return mediaPathList.isEmpty() ? null : mediaPathList.get(0).getMediaSrc();
	}

	/** Thumbnail of the first file, or null. */
	public String getThumbnailSrc() {
		return mediaPathList.isEmpty() ? null : mediaPathList.get(0).getMediaThumbSrc();
	}

	/** The description text, or null. */
	public String getMediaDecription() {
		return description == null ? null : description.getDesc();
	}
}
