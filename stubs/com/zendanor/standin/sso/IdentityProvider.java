/*
 * Stand-in for the identity provider (the OpenID Connect sign-in service behind res/raw/auth_config),
 * which can't be had here. A small HTTPS server on loopback: /authorize signs in its one account and
 * redirects with a code, /token exchanges the code (client secret and PKCE checked) or a refresh
 * token for tokens, /userinfo answers the account for a valid access token, /logout ends the session.
 * Its certificate is made with the JDK's keytool at start, and this process trusts it, as a device
 * trusts its provider's certificate.
 */
package com.zendanor.standin.sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IdentityProvider {

	public static final int PORT = 8443;
	public static final String ISSUER = "https://127.0.0.1:" + PORT;
	/** The one account that signs in at /authorize. */
	public static final String EMAIL = "reader@example.com";
	public static final String FIRST_NAME = "Test";
	public static final String LAST_NAME = "Reader";

	private final String clientId;
	private final String clientSecret;
	private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Long> accessTokens = new ConcurrentHashMap<String, Long>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpsServer server;
	/** Seconds an access token lives. */
	private static final long EXPIRES_IN = 3600;
	/** Refresh grants answered, for the tests. */
	public int refreshCount;

	public IdentityProvider(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public IdentityProvider start() throws Exception {
		SSLContext ssl = selfSignedContext();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/authorize", this::authorize);
		server.createContext("/token", this::token);
		server.createContext("/userinfo", this::userinfo);
		server.createContext("/logout", this::logout);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static SSLContext selfSignedContext() throws Exception {
		File dir = Files.createTempDirectory("idp").toFile();
		File store = new File(dir, "idp.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "idp", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("idp", keys.getCertificate("idp"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ssl;
	}

	/** Signs the account in and sends the browser back to the client with a code. */
	private void authorize(HttpExchange ex) throws IOException {
		// Any redirect_uri is accepted and sent the browser, unlike an OpenID Connect provider,
		// where the redirect must exactly match one the client registered.
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		if (!clientId.equals(q.get("client_id")) || q.get("redirect_uri") == null) {
			send(ex, 400, "{\"error\":\"invalid_client\"}");
			return;
		}
		StringBuilder to = new StringBuilder(q.get("redirect_uri")).append('?');
		if (!"code".equals(q.get("response_type"))) {
			to.append("error=unsupported_response_type");
		} else {
			String code = newToken();
			// The code is kept with no time limit until /token exchanges it, unlike OAuth 2.0,
			// where a code must expire shortly after it is issued.
			codes.put(code, q);
			to.append("code=").append(code);
		}
		if (q.get("state") != null) {
			to.append("&state=").append(URLEncoder.encode(q.get("state"), "UTF-8"));
		}
		ex.getResponseHeaders().set("Location", to.toString());
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// Client credentials are read only from the form body, so a client that sends them by HTTP
		// Basic authentication gets 401 here, whereas an OAuth 2.0 server must accept Basic for a
		// client that has a secret.
		if (!clientId.equals(f.get("client_id")) || !clientSecret.equals(f.get("client_secret"))) {
			send(ex, 401, "{\"error\":\"invalid_client\"}");
			return;
		}
		Map<String, String> grant;
		if ("authorization_code".equals(f.get("grant_type"))) {
			grant = f.get("code") == null ? null : codes.remove(f.get("code"));
			if (grant == null || !grant.get("redirect_uri").equals(f.get("redirect_uri"))
					|| !challengeMatches(grant, f.get("code_verifier"))) {
				send(ex, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
		} else if ("refresh_token".equals(f.get("grant_type"))) {
			String scope = f.get("refresh_token") == null ? null : refreshTokens.remove(f.get("refresh_token"));
			if (scope == null) {
				send(ex, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			grant = new HashMap<String, String>();
			grant.put("scope", scope);
			refreshCount++;
		} else {
			send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		String access = newToken();
		String refresh = newToken();
		accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
		refreshTokens.put(refresh, grant.get("scope") == null ? "" : grant.get("scope"));
		send(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":" + EXPIRES_IN
				+ ",\"refresh_token\":\"" + refresh + "\",\"scope\":\"" + refreshTokens.get(refresh)
				+ "\",\"id_token\":\"" + idToken(grant.get("nonce")) + "\"}");
	}

	private void userinfo(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Long expiry = auth == null || !auth.startsWith("Bearer ") ? null : accessTokens.get(auth.substring(7));
		if (expiry == null || expiry < System.currentTimeMillis()) {
			send(ex, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		send(ex, 200, "{\"sub\":\"" + EMAIL + "\",\"email\":\"" + EMAIL + "\",\"firstName\":\"" + FIRST_NAME
				+ "\",\"lastName\":\"" + LAST_NAME + "\"}");
	}

	/** Ends the session: every token is dropped and the browser goes to the given redirect. */
	private void logout(HttpExchange ex) throws IOException {
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		accessTokens.clear();
		refreshTokens.clear();
		// The redirect is followed without any check against the client's registered ones, unlike
		// OpenID Connect RP-initiated logout, where post_logout_redirect_uri must have been
		// registered for the client.
		String to = q.get("post_logout_redirect_uri") != null ? q.get("post_logout_redirect_uri") : q.get("redirect_uri");
		if (to == null) {
			send(ex, 200, "{}");
			return;
		}
		ex.getResponseHeaders().set("Location", to + (q.get("state") == null ? "" : "?state=" + URLEncoder.encode(q.get("state"), "UTF-8")));
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static boolean challengeMatches(Map<String, String> grant, String verifier) {
		String challenge = grant.get("code_challenge");
		if (challenge == null) {
			return true;
		}
		if (verifier == null) {
			return false;
		}
		if (!"S256".equals(grant.get("code_challenge_method"))) {
			return challenge.equals(verifier);
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
		} catch (Exception e) {
			return false;
		}
	}

	/** An ID token signed with the client secret (HS256). */
	private String idToken(String nonce) {
		long now = System.currentTimeMillis() / 1000;
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(("{\"iss\":\"" + ISSUER + "\",\"sub\":\"" + EMAIL + "\",\"aud\":\"" + clientId
						+ "\",\"iat\":" + now + ",\"exp\":" + (now + EXPIRES_IN) + ",\"email\":\"" + EMAIL + "\""
						+ (nonce == null ? "" : ",\"nonce\":\"" + nonce + "\"") + "}").getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String newToken() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
