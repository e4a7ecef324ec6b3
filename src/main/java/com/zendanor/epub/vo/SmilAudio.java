package com.zendanor.epub.vo;

/**
 * The audio clip of a SMIL &lt;par&gt;: the file (absolute path) and the clip bounds in milliseconds.
 */
public class SmilAudio {

	private String src;

	private long clipBegin;

	private long clipEnd;

	public SmilAudio(String src, long clipBegin, long clipEnd) {
		this.src = src;
		this.clipBegin = clipBegin;
		this.clipEnd = clipEnd;
	}

	public String getSrc() {
		return src;
	}

	public long getClipBegin() {
		return clipBegin;
	}

	public long getClipEnd() {
		return clipEnd;
	}
}
