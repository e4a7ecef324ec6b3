/*
 * Runs the checks in a fixed order and returns the first failure status. The end point must start
 * with http, and a configured store site id must match the item's. The verify URL and the device
 * UUID are stored on first use before Verification runs. Only then is the shelf checked for the
 * item and the entitlement request POSTed, and the returned ief is parsed into a pending-download
 * record and a new shelf item.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.security.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Processes an .ipef entitlement file opened with the app: checks that it is for this store,
 * verifies the device at the file's entitlement end point, asks that end point for the item's
 * entitlement (.ief) and puts the item on the shelf, ready to download. The result is the status
 * the start screen shows: "Url_Not_Proper", "not_belongs_publisher" (also when the entitlement is
 * refused), "END_PORTEL_MISMATCH", "ES_1006", "processed" (already on the shelf), "expired",
 * "expired today" or "success".
 */
public class BackgroundProcess {

	private static final String ENTITLEMENT_PATH = "/api/1.0/entitlement";

	private final Context context;

	public BackgroundProcess(Context context) {
		this.context = context;
	}

	public String doInBackground(String ipefPath) {
		IpcPreEntitlement ipef;
		String endPoint;
		try {
			ipef = new IpcPreEntitlement(ipefPath);
			endPoint = ipef.getEntitlementEndPoint();
		} catch (RuntimeException e) {
			return "Url_Not_Proper";
		}
		// The test is on the trimmed text, so leading spaces in the end point are tolerated here
		// and trimmed again wherever it is used.
		if (endPoint == null || !endPoint.trim().startsWith("http")) {
			return "Url_Not_Proper";
		}
		ServiceClient client = BookstoreClient.getInstance(context);
		String siteId = client.getSetting().get("server.cp.siteId");
		String itemSiteId = ipef.getItemSiteID();
		// When the store has no site id the check is skipped; when it has one, a null item site id
		// fails the check.
		if (siteId != null && !siteId.equals(itemSiteId)) {
			return "not_belongs_publisher";
		}

		// The first entitlement file tells where this device is verified; the device gets its UUID.
		PersistentStorage persist = PersistentStorage.newInstance(context);
		SharedPreferences urls = persist.createPreference("urlpersist");
		// Written only while unset, so the end point of the first entitlement file stays the
		// verify address for later files, even ones naming other end points.
		if (persist.getPersistValue(urls, "url_verify") == null) {
			urls.edit().putString("url_verify", endPoint.trim() + "/api/1.0/device/verify").commit();
		}
		SharedPreferences ids = persist.createPreference("uuid");
		// Generated once and then reused as the uuid field of every later entitlement request.
		if (persist.getPersistValue(ids, "UUID") == null) {
			ids.edit().putString("UUID", UUID.randomUUID().toString()).commit();
		}
		String verified = new Verification(context, ipef).doWebService();
		// Any other Verification result, including a successful one, lets processing go on.
		if ("END_PORTEL_MISMATCH".equals(verified) || "ES_1006".equals(verified)) {
			return verified;
		}

		// The shelf id joins the item's system id and site id with an underscore; for example,
		// system id 77 and site id 3 give 77_3.
		String bookId = ipef.getItemSystemID() + "_" + itemSiteId;
		if (client.getShelfItem(bookId) != null) {
			return "processed";
		}
		try {
			JSONObject request = new JSONObject();
			request.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			request.put("uuid", persist.getPersistValue(ids, "UUID"));
			request.put("itemSystemID", ipef.getItemSystemID());
			request.put("itemSiteID", itemSiteId);
			request.put("itemFormat", ipef.getItemFormat());
			request.put("nonce", ipef.getNonce());
			JSONObject response = new JSONObject(
					new PostRequest(endPoint.trim() + ENTITLEMENT_PATH, request, null).execute().toString());
			// A non-empty errorCode or a response without an ief field is reported the same way as
			// a refusal.
			if (response.optString("errorCode").length() > 0 || !response.has("ief")) {
				return "not_belongs_publisher";
			}
			return addEntitledItem(bookId, ipef, new IefParserData(response.getString("ief")));
		} catch (Exception e) {
			e.printStackTrace();
			return "not_belongs_publisher";
		}
	}

	private String addEntitledItem(String bookId, IpcPreEntitlement ipef, IefParserData ief) throws Exception {
		Date expires = DateUtility.formatRetailDate(ief.getExpires());
		Calendar today = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.setTime(expires);
		// An expiry already in the past is rejected. If it fell earlier on the current calendar
		// day the status is expired today; for example, an expiry at 09:00 checked at 15:00 on the
		// same day.
		if (end.before(today)) {
			boolean sameDay = end.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& end.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			return sameDay ? "expired today" : "expired";
		}
		ShelfItem item = new ShelfItem();
		item.setId(bookId);
		item.setName(ief.getItemName());
		item.setShortTitle(ief.getItemName());
		item.setDescription(ief.getItemDescription());
		// Any format other than PDF, compared without regard to case, becomes an EPUB item.
		item.setFormat("PDF".equalsIgnoreCase(ipef.getItemFormat()) ? ShelfItem.TYPE_PDF : ShelfItem.TYPE_EPUB);
		item.setThumbImageDownloadURL(ief.getItemCoverArtURL());
		item.setMediumImageDownloadURL(ief.getItemCoverArtURL());
		item.setAccountId("0");
		// Stored as text in the form day-month-two-digit-year, a bar, hour:minute, a bar, then the
		// time zone.
		item.setSubscriptionEndDate(new SimpleDateFormat("dd-MM-yy|HH:mm|z").format(expires));
		item.setVideo_enabled("no");
		item.setDownloadStatus(7);
		// The content pack, bk and biv are joined with @ into one string, which is kept under the
		// book id in the pending_download_url preferences.
		context.getSharedPreferences("pending_download_url", 0).edit()
				.putString(bookId, ief.getItemContentPack() + "@" + ief.getBk() + "@" + ief.getBiv()).commit();
		BookstoreClient.getInstance(context).updateSettingsDB();
		BookstoreClient.getInstance(context).addBookshelfBook(item);
		return "success";
	}
}
