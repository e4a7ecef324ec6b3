package com.zendanor.client.android.bookstore.reader.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One subsection of a playlist entry as parsed by Gson: a title and the ids of its media points.
 * The play options, when present, override the entry's own.
 */
public class subsections {

	@SerializedName("title")
	public String title;

	@SerializedName("medias")
	public List<String> medias;

	@SerializedName("nextvideoPlay")
	public String nextvideoplay;

	@SerializedName("replay")
	public String replay;

	@SerializedName("ipanel_State")
	public String ipanelState;

	public String getTitle() {
		return title;
	}

	public List<String> getMedias() {
		return medias;
	}

	public String getNextvideoplay() {
		return nextvideoplay;
	}

	public String getReplay() {
		return replay;
	}

	public String getIpanelState() {
		return ipanelState;
	}
}
