/*
 * A plain holder for one media file's id, source path, thumbnail path, title and caption, filled
 * through setters. Each field is null until it is set.
 */
package com.zendanor.epub.nav.vo.advancetoc;

/**
 * A file of an advance-TOC mediaPoint: its source, thumbnail and caption.
 */
public class MediaPath {

	private String mediaId;

	private String mediaSrc;

	private String mediaThumbSrc;

	private String title;

	private MediaPathCaption caption;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaSrc() {
		return mediaSrc;
	}

	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}

	public String getMediaThumbSrc() {
		return mediaThumbSrc;
	}

	public void setMediaThumbSrc(String mediaThumbSrc) {
		this.mediaThumbSrc = mediaThumbSrc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The caption has a setter but no getter here, so nothing outside this object can read it
	 * back.
	 */
	public void setCaption(MediaPathCaption caption) {
		this.caption = caption;
	}
}
