package com.zendanor.client.android.bookstore.reader.parser;

import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONArray;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;

import java.util.ArrayList;

/**
 * A subsection of a disc: its title and its media references. "mediaRef" is a JSONArray when it
 * repeats and a JSONObject when it occurs once; getMediaRefs() is null when there is none.
 */
public class Subsection {
	private String title;
	private ArrayList<MediaRef> mediaRefs;

	public Subsection(JSONObject subsection) {
		title = subsection.optString("title", "");
		Object refs = subsection.opt("mediaRef");
		if (refs != null) {
			mediaRefs = new ArrayList<>();
			if (refs.getClass() == JSONArray.class) {
				JSONArray refArray = (JSONArray) refs;
				for (int i = 0; i < refArray.length(); i++) {
					mediaRefs.add(new MediaRef(refArray.getJSONObject(i)));
				}
			} else if (refs.getClass() == JSONObject.class) {
				mediaRefs.add(new MediaRef((JSONObject) refs));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<MediaRef> getMediaRefs() {
		return mediaRefs;
	}
}
