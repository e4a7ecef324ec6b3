/*
 * Covers the app's first screen. One test resolves the launcher activity through the package
 * manager, starts SplashScreen, polls its shadow for the activity it starts next, then starts
 * StoreHome with that same intent and checks the synced catalogue. The other denies the storage
 * permissions, hands the denial to SplashScreen and follows its alert to the app details settings.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** The app's start: the launcher's SplashScreen on a fresh install lands on the store's synced catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StoreStartTest extends StoreUiTestBase {

	@Test
	public void theLauncherOpensTheStoreWithTheSyncedCatalogue() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher match is taken, so SplashScreen must be that entry.
		String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		assertEquals(SplashScreen.class.getName(), launcher);

		final SplashScreen splash = start(SplashScreen.class, launch.setClass(app, SplashScreen.class));
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda pass the started intent out of the poll, since a
		// lambda may capture only effectively final locals.
		waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(StoreHome.class.getName(), next[0].getComponent().getClassName());
		assertEquals("notipef", next[0].getStringExtra("launch"));
		assertTrue(splash.isFinishing());

		waitForTheWholeCatalogue();
		// The intent SplashScreen built is reused, so its launch extra reaches StoreHome.
		StoreHome store = start(StoreHome.class, next[0]);
		List<String> shown = texts((ListView) store.findViewById(R.id.store_home_listview));
		assertTrue(shown.toString(), shown.contains("A Winter Garden"));
		assertEquals("1 - 4 of 22", ((TextView) store.findViewById(R.id.store_navigator_text2)).getText().toString().trim());
		assertNotNull(client().getCatalogBook("122"));
	}

	@Test
	public void refusedStoragePermissionAsksToOpenTheAppInfo() throws Exception {
		Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashScreen splash = start(SplashScreen.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreen.class));
		splash.onRequestPermissionsResult(1, PermissionUtil.PERMISSIONS_STORAGE,
				new int[] { android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED });
		android.app.AlertDialog alert = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent settings = Shadows.shadowOf(splash).getNextStartedActivity();
		// A permission request intent may be recorded first; it is skipped so the next one is the
		// settings intent.
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(settings.getAction())) {
			settings = Shadows.shadowOf(splash).getNextStartedActivity();
		}
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		// The intent's data is the package URI of this app.
		assertEquals("package:" + app.getPackageName(), settings.getData().toString());
	}
}
