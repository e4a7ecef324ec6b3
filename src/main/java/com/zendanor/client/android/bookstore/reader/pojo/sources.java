/*
 * Holds three path strings behind getters and setters; the fields are package-private and carry no
 * @SerializedName, so any name-based mapping uses the field names as they stand.
 */
package com.zendanor.client.android.bookstore.reader.pojo;

public class sources {
	String path;
	String srtPath;
	String downloadPath;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

}
