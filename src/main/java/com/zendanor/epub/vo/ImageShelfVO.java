/*
 * A plain mutable holder for one shelf picture's fields, all strings except the int media type.
 * Each field starts as null (or 0) and is read and written only through its getter and setter.
 */
package com.zendanor.epub.vo;

/**
 * A picture of a book's image shelf (table imageshelf).
 */
public class ImageShelfVO {

	private String imageId;

	private String title;

	private String bookId;

	private String description;

	private String chapterId;

	/**
	 * Kept as a string, so no date format is parsed or checked here.
	 */
	private String downloadedDate;

	private String path;

	/**
	 * An int, unlike the string media type of MediaPoint. No values are defined here.
	 */
	private int mediaType;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getDownloadedDate() {
		return downloadedDate;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
}
