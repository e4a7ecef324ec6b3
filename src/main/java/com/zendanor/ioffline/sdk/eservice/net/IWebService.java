package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A call to the entitlement web service: the shared request objects, the application's
 * constants (api key, application id) and the two steps every service performs.
 */
public interface IWebService {

	Map<String, String> ipc_Constants = new HashMap<String, String>() {
		{
			put("apiKey", "YOUR_API_KEY");
			put("appId", "com.aha.androidAhaeubooks");
		}
	};

	JSONObject req_Param = new JSONObject();

	JSONObject sub_GroupRequest = new JSONObject();

	String doWebService();

	JSONObject readServerResponse();
}
