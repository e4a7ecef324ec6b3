/*
 * Drives an .ipef licence file through the app against the server that StoreStandIn.start serves
 * at store.baseUrl(). The file is opened with ACTION_VIEW on SplashScreen, and the main looper is
 * polled until the next activity starts. The test then checks the Bookshelf launch, the failure
 * toast and the saved verify URL, and that a later normal start stores the server time. A second
 * test calls BackgroundProcess.doInBackground directly on two files with different end points. The
 * server is started before each test and stopped after it.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.activity.SplashScreen;

import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An .ipef file opened with the app, up to the licence server's refusal, and the device verification it enables. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

	private Application app;
	private StoreServer store;

	@Before
	public void startStore() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test gets its own server and base URL, which ipef writes into the file.
		store = StoreStandIn.start(app);
	}

	@After
	public void stopStore() {
		store.stop();
	}

	private File ipef(String endPoint) throws Exception {
		// The item fields are encrypted with the shared key and IV. The portal end point is the
		// entitlement end point plus "/portal".
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ipef><item>"
				+ "<itemSystemID>" + EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("5001") + "</itemSystemID>"
				+ "<itemSiteID>" + EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("77") + "</itemSiteID>"
				+ "<itemFormat>" + EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("EPUB") + "</itemFormat>"
				+ "<nonce>" + EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("n-1") + "</nonce></item>"
				+ "<entitlementEndPoint>" + endPoint + "</entitlementEndPoint>"
				+ "<portalEndPoint>" + endPoint + "/portal</portalEndPoint></ipef>";
		// The file is always written as book.ipef in the files folder, so a second call replaces
		// the first.
		File file = new File(app.getFilesDir(), "book.ipef");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void anIpefOpenedWithTheAppEndsAtTheLicenceRefusalAndThenTheDeviceVerifies() throws Exception {
		// Storage permissions are granted before the splash screen is built.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ipef(store.baseUrl()))).setClass(app, SplashScreen.class);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, open).setup().get();

		Intent next = null;
		// The file is processed off the main thread. The loop idles the main looper every 50 ms,
		// for up to 20 seconds, until the splash screen starts its next activity.
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(splash).getNextStartedActivity();
		}
		// the licence server refused the entitlement: the shelf opens and "authentication failed" shows
		assertEquals(Bookshelf.class.getName(), next.getComponent().getClassName());
		assertEquals("ipef", next.getStringExtra("launch"));
		assertEquals(app.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
		// The verify URL is saved under url_verify in "urlpersist", derived from the file's
		// entitlement end point plus /api/1.0/device/verify.
		assertEquals(store.baseUrl() + "/api/1.0/device/verify",
				app.getSharedPreferences("urlpersist", 0).getString("url_verify", null));

		// a later start verifies the device at the same end point and keeps the server's time for
		// the shelf's clock check
		splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreen.class)).setup().get();
		// The second start is a plain ACTION_MAIN launch, polled the same way until the splash
		// screen moves on.
		for (long end = System.currentTimeMillis() + 20000; Shadows.shadowOf(splash).getNextStartedActivity() == null
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		String serverTime = app.getSharedPreferences(BaseActivity.SETTINGS, 0).getString("ServerTimeStamp", "");
		// The server time must be ten digits of Unix seconds and within 60 seconds of the local
		// clock.
		assertTrue(serverTime, serverTime.matches("\\d{10}") && Math.abs(Long.parseLong(serverTime) - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void anIpefFromAnotherEndPointIsAPortalMismatch() throws Exception {
		// The first run uses the server's own end point. The second file names another end point
		// under the same host, and that run returns the mismatch status.
		new BackgroundProcess(app).doInBackground(ipef(store.baseUrl()).getAbsolutePath());
		String status = new BackgroundProcess(app).doInBackground(ipef(store.baseUrl() + "/other").getAbsolutePath());
		assertEquals("END_PORTEL_MISMATCH", status);
	}
}
