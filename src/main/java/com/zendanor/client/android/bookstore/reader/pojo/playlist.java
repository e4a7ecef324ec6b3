/*
 * Gson target for one entry in the response's playlist array, carrying id, title, state, replay
 * and next-play strings plus a nested list of subsections. Each field is public and bound to its
 * JSON key through @SerializedName, and the accessors only read and write those fields.
 */
package com.zendanor.client.android.bookstore.reader.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class playlist {

	@SerializedName("id")
	public String id;

	@SerializedName("title")
	public String title;

	/**
	 * The key keeps its underscore and capital S; Gson matches keys case-sensitively, so a payload
	 * spelling it ipanel_state would leave this field null.
	 */
	@SerializedName("ipanel_State")
	public String ipanelState;

	@SerializedName("replay")
	public String replay;

	@SerializedName("nextvideoPlay")
	public String nextvideoplay;

	@SerializedName("subsections")
	public List<subsections> subsections;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIpanelState() {
		return ipanelState;
	}

	public void setIpanelState(String ipanelState) {
		this.ipanelState = ipanelState;
	}

	public String getReplay() {
		return replay;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public String getNextvideoplay() {
		return nextvideoplay;
	}

	public void setNextvideoplay(String nextvideoplay) {
		this.nextvideoplay = nextvideoplay;
	}

	public List<subsections> getSubsections() {
		return subsections;
	}

	public void setSubsections(List<subsections> subsections) {
		this.subsections = subsections;
	}

}
