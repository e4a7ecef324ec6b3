package com.zendanor.ioffline.sdk.eservice.json;

/**
 * The JSON error of the ioffline web services (an org.json error).
 */
public class JSONException extends org.json.JSONException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
