/*
 * Stand-in for the store's web service, which can't be had here. It serves, on this machine's
 * loopback, the paths the app's store client calls: sign-in, registration, forgotten password,
 * device deregistration, social sign-in, the catalogue in pages, categories, the user's bookshelf,
 * book download URLs and the book and cover files, the books' image-shelf configurations, EPUB and
 * PDF selection sync, the offline print configuration and device verification. Each answer is
 * computed from a data folder (users, catalogue, categories, entitlements, book files, covers,
 * image-shelf configurations; see stubs/store-data) and from what was posted before (registered
 * users, devices, synced selections), kept in memory. entitlements.json is read again when it
 * changes: a book added to a user's list counts as given then, one gone from it as taken away then.
 * The entitlement call behind .ipef files stands for a licence server: it always refuses.
 *
 * Alone: StoreServer <data folder> [port]  (port 0 or none = a free port); it prints its base URL.
 * In code: StoreServer.start(dataFolder) gives a running server; baseUrl() is what the app's
 * server.url setting must hold.
 */
package com.zendanor.standin.store;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StoreServer extends LoopbackServer {

	private final File data;
	private final Properties config = new Properties();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	/** uid to the user's books and when each was given (0: in entitlements.json from the start). */
	private final Map<String, Map<String, Long>> given = new HashMap<String, Map<String, Long>>();
	/** uid to the books taken away from the user and when. */
	private final Map<String, Map<String, Long>> taken = new HashMap<String, Map<String, Long>>();
	private String entitlementsText;
	private final Map<String, List<JSONObject>> selections = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> deletedSelections = new HashMap<String, JSONObject>();
	private int nextServerId = 1;
	private int nextUserId = 1;

	private StoreServer(File data) throws IOException, JSONException {
		this.data = data;
		try (InputStream in = Files.newInputStream(new File(data, "store.properties").toPath())) {
			config.load(in);
		}
		JSONArray userArray = new JSONArray(read("users.json"));
		for (int i = 0; i < userArray.length(); i++) {
			users.add(userArray.getJSONObject(i));
		}
		nextUserId = users.size() + 1;
	}

	/** Starts the stand-in on a free loopback port over the given data folder. */
	public static StoreServer start(File dataFolder) throws IOException {
		return start(dataFolder, 0);
	}

	public static StoreServer start(File dataFolder, int port) throws IOException {
		StoreServer store;
		try {
			store = new StoreServer(dataFolder);
		} catch (JSONException e) {
			throw new IOException("unreadable store data in " + dataFolder, e);
		}
		store.listen(port);
		return store;
	}

	public static void main(String[] args) throws IOException {
		StoreServer store = start(new File(args.length > 0 ? args[0] : "stubs/store-data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(store.baseUrl());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				serveFile(exchange, path);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, request);
			}
			if (answer == null) {
				send(exchange, 404, "{\"e\":\"not_found\"}", "application/json");
			} else {
				send(exchange, answer.optInt("httpStatus", 200), answerText(answer), "application/json");
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, "{\"s\":0,\"e\":\"bad_request\"}", "application/json");
		}
	}

	private String answerText(JSONObject answer) {
		answer.remove("httpStatus");
		return answer.toString();
	}

	private JSONObject answer(String path, JSONObject request) throws JSONException {
		switch (path) {
		case "/api/login":
			return login(request.optString("username"), request.optString("password"));
		case "/custom/applogin/ahasamllogin":
			return socialLogin(request);
		case "/api/register":
			return register(request);
		case "/api/forgotpassword":
			return forgotPassword(request.optString("email"));
		case "/api/deregisterdevice":
			return deregister(request);
		case "/api/synccatalogue":
			return catalogue(request);
		case "/api/getcategories":
			// the first call of a signed-in device (the sync after a password sign-in) counts it
			return new JSONObject().put("s", 1).put("timeStamp", anchor())
					.put("e", deviceError(findUid(request.optString("uid")), request.optString("deviceId")))
					.put("data", new JSONArray(read("categories.json")));
		case "/api/mybookshelf":
			return bookshelf(request);
		case "/api/bookdownloadurl":
			return downloadUrl(request);
		case "/api/v2.0/epub/getOfflinePrintConfiguration":
			return printConfiguration(request);
		case "/api/1.0/device/verify":
			return verify(request);
		case "/api/1.0/entitlement":
			// the licence server: no entitlement is ever granted here
			return new JSONObject().put("httpStatus", 403).put("errorCode", "ES_1003")
					.put("message", "entitlement refused");
		default:
			return syncSelections(path, request);
		}
	}

	// --- accounts ---

	private JSONObject findUser(String name) {
		for (JSONObject user : users) {
			if (user.optString("username").equalsIgnoreCase(name.trim())) {
				return user;
			}
		}
		return null;
	}

	private JSONObject findUid(String uid) {
		for (JSONObject user : users) {
			if (user.optString("uid").equals(uid)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject login(String name, String password) throws JSONException {
		JSONObject user = findUser(name);
		if (user == null) {
			return new JSONObject().put("status", "Failed").put("message", "User does not exist").put("e", "");
		}
		if (!user.optString("password").equals(password)) {
			return new JSONObject().put("status", "Failed").put("message", "Invalid username/password").put("e", "");
		}
		return new JSONObject().put("status", "Success").put("message", "User authenticated")
				.put("userId", user.getString("uid")).put("e", "");
	}

	/** The identity provider has already checked who this is (its user info's e-mail): a new e-mail gets an account. */
	private JSONObject socialLogin(JSONObject request) throws JSONException {
		String email = request.optString("email");
		JSONObject user = findUser(email);
		if (user == null) {
			user = newUser(email, null);
		}
		return new JSONObject().put("status", "Success").put("message", "User authenticated")
				.put("userId", user.getString("uid")).put("e", deviceError(user, request.optString("deviceId")));
	}

	/** Counts the device against the user's device limit: "device_limit_exceeded" when it is full, else "". */
	private String deviceError(JSONObject user, String device) throws JSONException {
		if (user == null) {
			return "";
		}
		JSONArray devices = user.optJSONArray("devices");
		if (devices == null) {
			devices = new JSONArray();
			user.put("devices", devices);
		}
		if (!contains(devices, device)) {
			if (devices.length() >= Integer.parseInt(config.getProperty("devices.per.user", "5"))) {
				return "device_limit_exceeded";
			}
			devices.put(device);
		}
		return "";
	}

	private JSONObject newUser(String name, String password) throws JSONException {
		JSONObject user = new JSONObject().put("uid", "R" + nextUserId++).put("username", name.trim());
		if (password != null) {
			user.put("password", password);
		}
		users.add(user);
		return user;
	}

	private JSONObject register(JSONObject request) throws JSONException {
		String name = request.optString("newusername");
		String password = decryptPassword(request.optString("newpassword"));
		if (name.isEmpty() || password == null) {
			return new JSONObject().put("s", 0).put("e", "IPDREG001");
		}
		if (findUser(name) != null) {
			return new JSONObject().put("s", 0).put("e", "IPDREG002");
		}
		if (!name.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return new JSONObject().put("s", 0).put("e", "IPDREG004");
		}
		if (password.trim().isEmpty() || !password.equals(password.replaceAll("\\s", ""))) {
			return new JSONObject().put("s", 0).put("e", "IPDREG006");
		}
		JSONObject user = newUser(name, password);
		return new JSONObject().put("s", 1).put("e", "").put("data", new JSONObject().put("uid", user.getString("uid")));
	}

	/** The app sends the password AES-encrypted (first 16 bytes of the shared private key, Base64). */
	private String decryptPassword(String encrypted) {
		try {
			byte[] key = new byte[16];
			byte[] secret = config.getProperty("privatekey").getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(secret, 0, key, 0, Math.min(16, secret.length));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject forgotPassword(String email) throws JSONException {
		if (email.isEmpty()) {
			return new JSONObject().put("status", "Failed")
					.put("message", "Missing Parameter Value OR Not proper format in request body");
		}
		if (findUser(email) == null) {
			return new JSONObject().put("status", "Failed").put("message", "User does not exist");
		}
		return new JSONObject().put("status", "Success").put("message", "mail sent");
	}

	private JSONObject deregister(JSONObject request) throws JSONException {
		JSONObject user = findUid(request.optString("uid"));
		if (user == null) {
			return new JSONObject().put("s", 0).put("e", "user_not_signed_in");
		}
		JSONArray devices = user.optJSONArray("devices");
		if (devices != null) {
			for (int i = devices.length() - 1; i >= 0; i--) {
				if (devices.getString(i).equals(request.optString("deviceId"))) {
					devices.remove(i);
				}
			}
		}
		return new JSONObject().put("s", 1).put("e", "");
	}

	// --- catalogue, categories, bookshelf, downloads ---

	private List<JSONObject> books() throws JSONException {
		JSONArray array = new JSONArray(read("catalogue.json"));
		List<JSONObject> books = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			books.add(array.getJSONObject(i));
		}
		return books;
	}

	/** The sync anchor: the latest change time in the catalogue. */
	private String anchor() throws JSONException {
		long latest = 0;
		for (JSONObject book : books()) {
			latest = Math.max(latest, book.getLong("updated"));
		}
		return Long.toString(latest);
	}

	private static boolean after(long time, String anchor) {
		return anchor == null || anchor.isEmpty() || "null".equals(anchor) || time > Long.parseLong(anchor);
	}

	private JSONObject describe(JSONObject book, boolean forShelf) throws JSONException {
		String bid = book.getString("bid");
		JSONObject item = new JSONObject(book.toString());
		item.remove("updated");
		item.remove("print");
		item.put("thumbImageURL", baseUrl() + "/covers/" + bid + ".png");
		item.put("mediumImageURL", baseUrl() + "/covers/" + bid + ".png");
		item.put("productURL", baseUrl() + "/product/" + bid);
		if (!forShelf) {
			item.put("categories", book.getJSONArray("categories").toString());
		}
		return item;
	}

	private JSONObject catalogue(JSONObject request) throws JSONException {
		String lastUpdated = request.isNull("lastUpdated") ? null : request.optString("lastUpdated");
		List<JSONObject> changed = new ArrayList<JSONObject>();
		for (JSONObject book : books()) {
			if (after(book.getLong("updated"), lastUpdated)) {
				changed.add(book);
			}
		}
		int start = Math.max(0, request.optInt("startIndex", 0));
		int end = Math.min(changed.size(), start + Math.max(0, request.optInt("count", 20)));
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++) {
			page.put(describe(changed.get(i), false));
		}
		return new JSONObject().put("e", "").put("timeStamp", anchor())
				.put("data", new JSONObject().put("totalCount", changed.size()).put("catalogue", page));
	}

	/** The user's books and when each was given, after reading entitlements.json again if it changed. */
	private Map<String, Long> entitled(String uid) throws JSONException {
		String text = read("entitlements.json");
		if (!text.equals(entitlementsText)) {
			long now = entitlementsText == null ? 0 : tick();
			entitlementsText = text;
			JSONObject granted = new JSONObject(text);
			for (Map.Entry<String, Map<String, Long>> user : given.entrySet()) {
				JSONArray books = granted.optJSONArray(user.getKey());
				for (java.util.Iterator<String> bids = user.getValue().keySet().iterator(); bids.hasNext();) {
					String bid = bids.next();
					if (books == null || !contains(books, bid)) {
						bids.remove();
						books(taken, user.getKey()).put(bid, now);
					}
				}
			}
			for (java.util.Iterator<String> uids = granted.keys(); uids.hasNext();) {
				String user = uids.next();
				JSONArray books = granted.getJSONArray(user);
				for (int i = 0; i < books.length(); i++) {
					if (!books(given, user).containsKey(books.getString(i))) {
						books(given, user).put(books.getString(i), now);
						books(taken, user).remove(books.getString(i));
					}
				}
			}
		}
		return books(given, uid);
	}

	private static Map<String, Long> books(Map<String, Map<String, Long>> byUser, String uid) {
		Map<String, Long> books = byUser.get(uid);
		if (books == null) {
			books = new HashMap<String, Long>();
			byUser.put(uid, books);
		}
		return books;
	}

	/** The user's books given, and those taken away, since the sync anchor (this server's clock). */
	private JSONObject bookshelf(JSONObject request) throws JSONException {
		String uid = request.optString("uid");
		String lastUpdated = request.has("lastUpdated") ? request.optString("lastUpdated") : null;
		Map<String, Long> owned = entitled(uid);
		JSONArray shelf = new JSONArray();
		for (JSONObject book : books()) {
			Long when = owned.get(book.getString("bid"));
			if (when != null && after(when, lastUpdated)) {
				shelf.put(describe(book, true));
			}
		}
		JSONArray deleted = new JSONArray();
		for (Map.Entry<String, Long> gone : books(taken, uid).entrySet()) {
			if (after(gone.getValue(), lastUpdated)) {
				deleted.put(gone.getKey());
			}
		}
		return new JSONObject().put("e", "").put("timeStamp", Long.toString(tick())).put("data", shelf)
				.put("booksToBeDeleted", deleted);
	}

	private JSONObject downloadUrl(JSONObject request) throws JSONException {
		String bid = request.optString("bid");
		if (!entitled(request.optString("uid")).containsKey(bid)) {
			return new JSONObject().put("s", 0).put("e", "ipc.webcall.error.product_not_subscribed");
		}
		if (!new File(data, "books/" + bid).isDirectory() && !new File(data, "books/" + bid + ".pdf").isFile()) {
			return new JSONObject().put("s", 0).put("e", "book_file_not_found");
		}
		String file = new File(data, "books/" + bid).isDirectory() ? bid + ".epub" : bid + ".pdf";
		return new JSONObject().put("s", 1).put("e", "").put("data", baseUrl() + "/files/" + file)
				.put("bk", JSONObject.NULL).put("dictionaryURL", "");
	}

	private JSONObject printConfiguration(JSONObject request) throws JSONException {
		for (JSONObject book : books()) {
			if (book.getString("bid").equals(request.optString("bookId")) && book.has("print")
					&& entitled(request.optString("userId")).containsKey(book.getString("bid"))) {
				return new JSONObject().put("status", 1).put("errorCode", JSONObject.NULL).put("data", book.get("print"));
			}
		}
		return new JSONObject().put("status", 1).put("errorCode", JSONObject.NULL)
				.put("data", new JSONObject().put("printEnabled", "false"));
	}

	private JSONObject verify(JSONObject request) throws JSONException {
		JSONObject app = request.optJSONObject("appDetails");
		String appId = app == null ? "" : app.optString("appId");
		for (String revoked : config.getProperty("revoked.apps", "").split(",")) {
			if (!revoked.trim().isEmpty() && revoked.trim().equals(appId)) {
				return new JSONObject().put("errorCode", "ES_1006");
			}
		}
		if (app == null || app.optString("uuid").isEmpty()) {
			return new JSONObject().put("errorCode", "ES_1001");
		}
		return new JSONObject().put("errorCode", "").put("timestamp", System.currentTimeMillis() / 1000);
	}

	// --- selections (bookmarks, highlights, notes) ---

	/** Paths: EPUB /api/v2.0/epub/sync{Online,Offline}{Bookmarks,Highlights}; PDF /webcall/sync{on,off}lineuser{bookmarks,notes}. */
	private JSONObject syncSelections(String path, JSONObject request) throws JSONException {
		boolean pdf = path.startsWith("/webcall/sync");
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		if (!(path.startsWith("/api/v2.0/epub/sync") || pdf)) {
			return null;
		}
		boolean offline = name.contains("offline");
		String kind = name.contains("bookmark") ? "bookmarks" : name.contains("highlight") ? "highlights" : "notes";
		String uid = pdf ? request.optString("uid") : request.optString("userId");
		String key = (pdf ? "pdf-" : "epub-") + kind + "@" + uid;
		List<JSONObject> stored = selections.get(key);
		if (stored == null) {
			stored = new ArrayList<JSONObject>();
			selections.put(key, stored);
		}
		long now = tick();
		JSONObject result = new JSONObject();
		JSONArray inserted = new JSONArray();
		JSONArray updated = new JSONArray();
		JSONArray deleted = new JSONArray();
		if (offline) {
			JSONObject changes = request.optJSONObject(kind);
			if (changes == null) {
				changes = new JSONObject();
			}
			JSONArray inserts = changes.optJSONArray("insertRecord");
			for (int i = 0; inserts != null && i < inserts.length(); i++) {
				JSONObject record = new JSONObject(inserts.getJSONObject(i).toString());
				if (record.has("offlinebookmarkid")) {
					// a PDF bookmark's local id: the answer gives it back as offlineId, as for the rest
					record.put("offlineId", record.get("offlinebookmarkid"));
				}
				record.put("serverId", nextServerId++).put("changed", now).put("created", now);
				stored.add(record);
				inserted.put(visible(record));
			}
			JSONArray updates = changes.optJSONArray("updateRecord");
			for (int i = 0; updates != null && i < updates.length(); i++) {
				JSONObject change = updates.getJSONObject(i);
				JSONObject record = find(stored, change.optString("serverId"));
				if (record != null) {
					for (java.util.Iterator<String> fields = change.keys(); fields.hasNext();) {
						String field = fields.next();
						if (!"serverId".equals(field)) {
							record.put(field, change.get(field));
						}
					}
					record.put("changed", now);
					updated.put(visible(record));
				}
			}
			JSONArray deletes = changes.optJSONArray("deleteRecord");
			for (int i = 0; deletes != null && i < deletes.length(); i++) {
				JSONObject record = find(stored, deletes.getJSONObject(i).optString("serverId"));
				if (record != null) {
					stored.remove(record);
					record.put("changed", now);
					deletedSelections.put(key + "#" + record.get("serverId"), record);
					deleted.put(visible(record));
				}
			}
		} else {
			long since = parseTime(request.optString(pdf ? "lastsynctime" : "lastSyncTime", "0"));
			String book = request.optString("IPCMODALBOOKID", null);
			for (JSONObject record : stored) {
				if (record.getLong("changed") > since && (book == null || book.equals(record.optString("damsId")))) {
					(record.getLong("created") > since ? inserted : updated).put(visible(record));
				}
			}
			for (Map.Entry<String, JSONObject> gone : deletedSelections.entrySet()) {
				JSONObject record = gone.getValue();
				if (gone.getKey().startsWith(key + "#") && record.getLong("changed") > since && record.getLong("created") <= since) {
					deleted.put(visible(record));
				}
			}
		}
		JSONObject records = new JSONObject().put("insertRecord", inserted).put("updateRecord", updated).put("deleteRecord", deleted);
		if (pdf) {
			result.put("s", 1).put("e", JSONObject.NULL);
		} else {
			result.put("status", 1).put("errorCode", JSONObject.NULL);
		}
		return result.put("timeStamp", now).put("data", records);
	}

	private long lastTime;

	/** This server's clock in ms, strictly rising from call to call. */
	private long tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static long parseTime(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject find(List<JSONObject> stored, String serverId) throws JSONException {
		for (JSONObject record : stored) {
			if (record.get("serverId").toString().equals(serverId)) {
				return record;
			}
		}
		return null;
	}

	private static JSONObject visible(JSONObject record) throws JSONException {
		JSONObject copy = new JSONObject(record.toString());
		copy.remove("changed");
		copy.remove("created");
		copy.remove("origin");
		return copy;
	}

	// --- files ---

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = null;
		String type = "application/octet-stream";
		if (path.startsWith("/covers/") && new File(data, "covers/" + name).isFile()) {
			body = Files.readAllBytes(new File(data, "covers/" + name).toPath());
			type = "image/png";
		} else if (path.startsWith("/files/") && name.endsWith(".epub")
				&& new File(data, "books/" + name.substring(0, name.length() - 5)).isDirectory()) {
			body = epub(new File(data, "books/" + name.substring(0, name.length() - 5)));
			type = "application/epub+zip";
		} else if (path.startsWith("/files/") && name.endsWith(".pdf") && new File(data, "books/" + name).isFile()) {
			body = Files.readAllBytes(new File(data, "books/" + name).toPath());
			type = "application/pdf";
		} else if (path.startsWith("/contents/imageshelf/config_xml/") && new File(data, "imageshelf/" + name).isFile()) {
			File config = new File(data, "imageshelf/" + name);
			body = Files.readAllBytes(config.toPath());
			type = "text/xml";
			// the app fetches a book's configuration again only when this date changes
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
					.format(Instant.ofEpochMilli(config.lastModified()).atZone(ZoneOffset.UTC)));
		}
		if (body == null) {
			send(exchange, 404, "not found", "text/plain");
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Packs a book folder as an EPUB: the mimetype entry first and stored, the rest deflated. */
	private static byte[] epub(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			zip.closeEntry();
			addFolder(zip, folder, "");
		}
		return bytes.toByteArray();
	}

	private static void addFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addFolder(zip, file, prefix + file.getName() + "/");
			} else if (!(prefix.isEmpty() && file.getName().equals("mimetype"))) {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}

	// --- helpers ---

	private String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static boolean contains(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
