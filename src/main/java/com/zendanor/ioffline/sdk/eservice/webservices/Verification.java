/*
 * Sends one device verification request and keeps the parsed reply. doWebService reads the verify
 * URL from persistent storage and, when an entitlement endpoint is known, checks the URL against
 * it. It then posts a JSON body built by createRequest from the stored UUID, an app id and the
 * apiKey. It returns the server's timestamp, or its error code when that code is ES_1006 or the
 * timestamp cannot be read, END_PORTEL_MISMATCH, or an empty string on failure. The reply stays in
 * m_Receive_Response for readServerResponse and getVerificationTimeStamp, so doWebService must run
 * before them.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <Description> Verifies the UUID and application identifier with server
 *
 */
@SuppressWarnings("deprecation")
public class Verification implements IWebService{

	private JSONObject m_Receive_Response = null;
	private Context m_context = null;
	/**
	 * Name of the preference store passed to createPreference for the verify URL;
	 * m_UUID_PERSISTENCE names the store for the UUID.
	 */
	public final String  m_URL_PERSISTENCE = "urlpersist";
	public final String  m_UUID_PERSISTENCE = "uuid";
	private PersistentStorage m_urlpersist;
	private IpcPreEntitlement m_ipef = null;
	private GoogleVersionPreferences mGooglePreferences;

	public Verification(Context context){
		this.m_context =context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(m_context);

	}

	/**
	 * When this IpcPreEntitlement has an endpoint, the verify URL must match it before any request
	 * is sent.
	 */
	public Verification(Context context , IpcPreEntitlement ipef){

		this.m_context =context;
		this.m_ipef = ipef;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(m_context);
	}

	private JSONObject createRequest() throws JSONException
	{
		boolean appIdFlag = false;

		// The old app id is considered only after an upgrade, when the stored version code is
		// below the installed one: stored 5, installed 6, old id A and configured id B sends A,
		// while equal versions always send the configured id.
		if(mGooglePreferences.getCurrentAppVersion() < mGooglePreferences.getGoogleAppVersion()) {
			appIdFlag =  mGooglePreferences.getOldAppId().equals(ipc_Constants.get("appId"))?false:true;
		}

		sub_GroupRequest.put("uuid", getUUID());
		sub_GroupRequest.put("appId", appIdFlag ?mGooglePreferences.getOldAppId():(String) ipc_Constants.get("appId"));
		req_Param.put("apiKey", ipc_Constants.get("apiKey"));
		req_Param.put("appDetails",sub_GroupRequest);
		return req_Param;
	}

	@Override
	public String doWebService()
	{
		return (VerificationWebService(getVerificationURL()));
	}
	/**
     * <Description> connects to the server to verify UUID and application Identifier, also collects time stamp for next request.
     * @param strPath  for web service url
     * @return  returns the time stamp or an error code
     */
	private String VerificationWebService(String strPath)
	{
		String returnString = "";
		if(m_ipef != null && m_ipef.getEntitlementEndPoint() != null) {
			// The expected URL is the endpoint plus /api/1.0/device/verify, trimmed after joining;
			// any other stored URL returns END_PORTEL_MISMATCH without a network call.
			String  verifyEndPoint = m_ipef.getEntitlementEndPoint().concat("/api/1.0/device/verify").trim();
			if(!strPath.equals(verifyEndPoint)){
				return "END_PORTEL_MISMATCH";
			}
		}

		try
		{
			DefaultHttpClient m_httpClient = new DefaultHttpClient();
			HttpPost reqPost = new HttpPost(strPath);

			StringEntity se = new StringEntity(createRequest().toString());
			se.setContentType("application/json");
			reqPost.setEntity(se);

			HttpResponse response = m_httpClient.execute(reqPost);
			BufferedReader bfr = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String strOut = "";
			// Each line read replaces the stored object, so only the JSON on the last line is
			// kept.
			while( (strOut = bfr.readLine()) != null)
				m_Receive_Response = new JSONObject(strOut);

			// the error code is returned if the time stamp cannot be read
			returnString = m_Receive_Response.getString("errorCode");
			// ES_1006 is returned as it is; any other code, including an empty one, is replaced by
			// the timestamp as a decimal string, so 12345 becomes "12345".
			returnString = (returnString.equals("ES_1006") && !returnString.equals("") )?returnString:Long.toString(m_Receive_Response.getLong("timestamp"));
			m_httpClient.getConnectionManager().shutdown();

		}
		catch (ClientProtocolException cpe)
		{
			System.out.println("Protocol Error in Verification "+cpe);
		}
		catch (UnsupportedEncodingException uee)
		{
			System.out.println("UnsupportedEncodingException in Verification "+uee);
		}
		catch (JSONException jr)
		{
			System.out.println("JSONException in Verification "+jr);
		}
		catch (IOException ioe)
		{
			System.out.println("IOException in Verification "+ioe);
		}
		catch (Exception e )
		{
			System.out.println("IOException in Verification "+e);
		}

		// Any exception thrown before errorCode is read leaves the initial empty string as the
		// result.
		return (returnString);
	}
	/**
     * <Description> get the verification URL from the persistence store.
     * @return String
     */
	private String getVerificationURL() {
		String verifyURL = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_verify");
		return verifyURL;
	}
	/**
     * <Description> get the verification time stamp.
     * @return String
     */
	public String getVerificationTimeStamp() throws JSONException
	{
		// Needs an earlier doWebService call that stored a response; before that,
		// m_Receive_Response is null.
		return (m_Receive_Response.getString("timestamp"));
	}

	/**
     * <Description> get the UUID from the persistence store
     * @return String
     */
	private String getUUID() {
		String uuid = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");
		return uuid;
	}
	@Override
	public JSONObject readServerResponse(){
		return(m_Receive_Response);
	}

}
