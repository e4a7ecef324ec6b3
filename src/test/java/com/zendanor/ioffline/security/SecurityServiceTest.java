/*
 * Sends the power-connected broadcast, checks that it starts SecurityService, and runs the
 * service's onHandleIntent directly. Whether a book folder, the sign-in and the process survive
 * depends on whether RootTools finds an su in its search paths. The rooted case writes an su
 * script into a temporary folder and points RootTools.searchPaths at it, and tearDown restores the
 * saved paths. expiryRules checks DateUtility's date parsing and its expired, nearly-expired and
 * not-expired thresholds.
 */
package com.zendanor.ioffline.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.stericson.RootTools.RootTools;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Power connected: the receiver starts the security service, which checks the device for root
 * (RootTools) and, on a rooted device, wipes the books, signs the user out and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * RootTools.searchPaths is static, so its original value is copied here and restored in
	 * tearDown, keeping the rooted test's su folder out of later tests.
	 */
	private final List<String> searchPaths = new ArrayList<String>(RootTools.searchPaths);
	private StoreServer store;
	private File books;

	@Before
	public void setUp() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(app);
		// Book "101" with one page is the content a wipe must remove. The mkdirs assert requires
		// that the folder did not already exist.
		books = new File(Utility.getDefaultDownloadPath(), "101");
		assertTrue(books.mkdirs());
		Files.write(new File(books, "page1.xhtml").toPath(), "<p>page</p>".getBytes());
		// Clearing the killed-process record means wasKilled reflects only this test.
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		RootTools.searchPaths = searchPaths;
		store.stop();
	}

	/** The power-connected broadcast as the system sends it, and the service it starts, run. */
	private void powerConnected() {
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Idling the main looper lets the receiver handle the broadcast and start the service
		// before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SecurityService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called on the test thread, so the root check runs inside this call.
		Robolectric.buildService(SecurityService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void notRootedDeviceKeepsItsBooksAndTheApp() {
		powerConnected();

		assertTrue(new File(books, "page1.xhtml").exists());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void rootedDeviceLosesItsBooksItsSignInAndTheApp() throws Exception {
		ServiceClient client = BookstoreClient.getInstance(app);
		// The sign-in gives the sign-out check something to observe.
		client.login("reader@example.com", "river-path");
		assertTrue(client.isSignedUp());
		// The device's su, as RootTools finds it: it runs commands as root.
		File bin = Files.createTempDirectory("system-xbin").toFile();
		File su = new File(bin, "su");
		// When its second argument is id, the script prints a root uid; otherwise it runs that
		// argument with sh.
		Files.write(su.toPath(), "#!/bin/sh\n[ \"$2\" = id ] && echo 'uid=0(root) gid=0(root)' && exit 0\nexec sh -c \"$2\"\n".getBytes());
		assertTrue(su.setExecutable(true));
		RootTools.searchPaths = java.util.Collections.singletonList(bin.getPath());

		powerConnected();

		// The download folder may go away only after the service call returns, so the test polls
		// for up to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (new File(Utility.getDefaultDownloadPath()).exists() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse("books wiped", new File(Utility.getDefaultDownloadPath()).exists());
		assertFalse("signed out", client.isSignedUp());
		assertTrue("app ended", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Subscription expiry as the shelf asks it: findExpired(now, end of subscription), dates in
	 * dd-MM-yy|HH:mm|z. Past the end it is expired; under three whole days before it, nearly.
	 */
	@Test
	public void expiryRules() throws Exception {
		// formateDate must agree with SimpleDateFormat on the dd-MM-yy|HH:mm|z pattern.
		Date now = DateUtility.formateDate("10-06-24|12:00|UTC");
		assertEquals(new SimpleDateFormat("dd-MM-yy|HH:mm|z").parse("10-06-24|12:00|UTC"), now);
		assertEquals(DateUtility.EXPIRED, (int) DateUtility.findExpired(now, DateUtility.formateDate("09-06-24|12:00|UTC")));
		assertEquals(DateUtility.NEARLY_EXPIRE, (int) DateUtility.findExpired(now, now));
		// An end 2 days 23 hours away is nearly expired, an end exactly 3 days away is not, and an
		// end equal to now also counts as nearly expired.
		assertEquals(DateUtility.NEARLY_EXPIRE, (int) DateUtility.findExpired(now, DateUtility.formateDate("13-06-24|11:00|UTC")));
		assertEquals(DateUtility.NOT_EXPIRED, (int) DateUtility.findExpired(now, DateUtility.formateDate("13-06-24|12:00|UTC")));
		// A null end of subscription is never expired.
		assertEquals(DateUtility.NOT_EXPIRED, (int) DateUtility.findExpired(now, null));
		// formatRetailDate reads seconds: "1000" becomes 1,000,000 ms.
		assertEquals(new Date(1000000L), DateUtility.formatRetailDate("1000"));
	}
}
