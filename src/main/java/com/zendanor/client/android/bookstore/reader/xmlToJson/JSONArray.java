/*
 * A growable list that JSONObject.accumulate fills when an element name repeats. opt returns null
 * outside 0..length-1, while getJSONObject throws JSONException for a bad index or a non-object
 * value. toString writes compact JSON through JSONObject.write.
 */
package com.zendanor.client.android.bookstore.reader.xmlToJson;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of values, as built by {@link XML#toJSONObject(String)} for repeated elements.
 */
public class JSONArray {

	private final List<Object> list = new ArrayList<>();

	public int length() {
		return list.size();
	}

	public Object opt(int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	public JSONObject getJSONObject(int index) {
		Object value = opt(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		JSONObject.write(sb, this, 0, 0);
		return sb.toString();
	}
}
