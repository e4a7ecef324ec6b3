package com.zendanor.client.android.bsa.provider;

/**
 * One downloadable part of a video (a row of VideoInformations' media_path table).
 */
public class SequenceContent {

	private String url;
	private String contentLength;
	private String videoId;
	private Integer mediaOrder;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setMediaOrder(Integer mediaOrder) {
		this.mediaOrder = mediaOrder;
	}
}
