/*
 * One playable video of a media point: its stream href, subtitle path, pause points, download path
 * and content length. parse sets all but contentLength.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class Videotag {
	
	String contentLength;
	/**
	 * hls-href when non-empty, otherwise href.
	 */
	String href;
	String srtPath;
	/**
	 * Either the JSON text of a pauseAt array, e.g. "[5,12]", or the raw string value. Null when
	 * pauseAt is missing or empty.
	 */
	String pauseAt;
	/**
	 * Starts from videotag's downloadPath and is replaced by a downloadtag href when one lines up
	 * with this videotag by index.
	 */
	String downloadPath;
	
	public String getContentLength() {
		return contentLength;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	 
	public String getSrtPath() {
		return srtPath;
	}

	public void setSrtPath(String srtPath) {
		this.srtPath = srtPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getPauseAt() {
		return pauseAt;
	}

	public void setPauseAt(String pauseAt) {
		this.pauseAt = pauseAt;
	}

}
