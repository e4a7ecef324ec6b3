package com.zendanor.client.android.bookstore.reader.parser;

import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;

/**
 * A menu reference to a media point: its idref (a MediaPoint id) and a title.
 */
public class MediaRef {
	private String idRef;
	private String title;

	public MediaRef(JSONObject object) {
		idRef = object.optString("idref", "");
		title = object.optString("title", "");
	}

	public String getIdRef() {
		return idRef;
	}

	public String getTitle() {
		return title;
	}
}
