package com.zendanor.client.android.bookstore.reader.parser;

/**
 * The playlist's root/metadata: the book title, the number of videos and the theme colour.
 */
public class MetaData {
	private int noOfVideos;
	private String title;
	private Theme theme;

	public int getNoOfVideos() {
		return noOfVideos;
	}

	public void setNoOfVideos(int noOfVideos) {
		this.noOfVideos = noOfVideos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}
}
