/*
 * Wraps Android's org.json.JSONObject so that parsing and the overridden put, getString and
 * getLong throw this package's JSONException in place of the org.json one, keeping the original
 * message. A parsed object is built by parsing the text with plain org.json, copying each
 * top-level key and value into a map, and passing that map to the superclass constructor.
 */
package com.zendanor.ioffline.sdk.eservice.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The JSON object of the ioffline web services: Android's org.json.JSONObject whose methods throw
 * this package's JSONException.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String json) throws JSONException {
		super(parse(json));
	}

	/**
	 * Nested objects and arrays are carried over as the values the plain org.json parse produced.
	 * Malformed text surfaces as this package's JSONException with the parser's message.
	 */
	private static Map<String, Object> parse(String json) throws JSONException {
		try {
			org.json.JSONObject parsed = new org.json.JSONObject(json);
			Map<String, Object> values = new HashMap<String, Object>();
			Iterator<String> keys = parsed.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, parsed.get(key));
			}
			return values;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public JSONObject put(String name, Object value) throws JSONException {
		try {
			super.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String getString(String name) throws JSONException {
		try {
			return super.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public long getLong(String name) throws JSONException {
		try {
			return super.getLong(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
