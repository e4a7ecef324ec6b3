/*
 * Gson maps a playback response onto this class: a list of playlist entries plus state, caption,
 * selected-video and flow-type values, each bound to its JSON key by @SerializedName. The fields
 * are public, and the getters and setters only read and write them directly.
 */
package com.zendanor.client.android.bookstore.reader.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {

	@SerializedName("playlist")
	public List<playlist> playlist;

	@SerializedName("state")
	public String state;

	@SerializedName("caption")
	public boolean caption;

	/**
	 * The JSON key stays selectedVideo even though the field and its accessors use selectedvideo.
	 */
	@SerializedName("selectedVideo")
	public String selectedvideo;

	@SerializedName("flowtype")
	public String flowtype;

	public List<playlist> getPlaylist() {
		return playlist;
	}

	public void setPlaylist(List<playlist> playlist) {
		this.playlist = playlist;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isCaption() {
		return caption;
	}

	public void setCaption(boolean caption) {
		this.caption = caption;
	}

	public String getSelectedvideo() {
		return selectedvideo;
	}

	public void setSelectedvideo(String selectedvideo) {
		this.selectedvideo = selectedvideo;
	}

	public String getFlowtype() {
		return flowtype;
	}

	public void setFlowtype(String flowtype) {
		this.flowtype = flowtype;
	}

}
