package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The manual sync screen, and the profile screen of a single-sign-on user with its sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndProfileTest extends StoreUiTestBase {

	@Test
	public void theSyncScreenSyncsAndCloses() throws Exception {
		client().login(USER, PASSWORD);
		// Waiting for book 101 means the sign-in's sync is done, so only the sync screen can pick
		// up the entitlement change below.
		waitFor("the shelf", () -> client().getShelfItem("101") != null);
		final List<Intent> refreshes = new ArrayList<Intent>();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; every refresh is
		// collected so the list can be scanned once the activity closes.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes.add(intent);
			}
		}, new IntentFilter("com.zendanor.aha.android.bookstore.refresh.ui"), Context.RECEIVER_NOT_EXPORTED);
		// the store gives the user book 103 and takes away 102 after the sign-in's sync
		Files.write(new File(StoreStandIn.data, "entitlements.json").toPath(), "{\"U1\": [\"101\", \"103\"]}".getBytes());
		final SyncNotificationActivity sync = start(SyncNotificationActivity.class, new Intent(app, SyncNotificationActivity.class));

		waitFor("the end of the sync", () -> sync.isFinishing());
		// One refresh whose SyncIntent extra is syncIntent is enough; other refreshes may arrive
		// too.
		boolean fromSync = false;
		for (Intent refresh : refreshes) {
			fromSync |= "syncIntent".equals(refresh.getStringExtra("SyncIntent"));
		}
		assertTrue(fromSync);
		// Two books remain: 101 kept and 103 added, while 102 is gone.
		assertEquals(2, client().getBookselfItemsCount());
		assertEquals(null, client().getShelfItem("102"));
		assertEquals("Harbour Lights", client().getShelfItem("103").getName());
	}

	@Test
	public void theProfileShowsTheUserAndSignsOut() throws Exception {
		client().login(USER, PASSWORD);
		// With this flag set, the account menu starts GigyaLoginActivity instead of showing the
		// account dialog.
		GoogleVersionPreferences.getGoogleAppVersion(app).setGigyaLogin(true);
		app.getSharedPreferences("account", 0).edit().putString("firstName", "Rita").putString("lastName", "Reader")
				.putString("email", USER).commit();
		StoreHome store = start(StoreHome.class, new Intent(app, StoreHome.class));
		Shadows.shadowOf(store).clickMenuItem(R.id.store_account);
		// The profile comes as a started activity, so its intent is taken from the shadow and
		// started by hand.
		Intent profileIntent = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(GigyaLoginActivity.class.getName(), profileIntent.getComponent().getClassName());

		GigyaLoginActivity profile = start(GigyaLoginActivity.class, profileIntent);
		// The full name is the stored first and last names joined by a space.
		assertEquals("Rita Reader", ((TextView) profile.findViewById(R.id.full_name)).getText().toString());
		assertEquals(USER, ((TextView) profile.findViewById(R.id.email_id)).getText().toString());
		profile.findViewById(R.id.log_out_button).performClick();
		// The sign-out button only starts StoreHome with fromAccount set to true; starting
		// StoreHome with that intent is what signs the client out.
		Intent signOut = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(StoreHome.class.getName(), signOut.getComponent().getClassName());
		assertTrue(signOut.getBooleanExtra("fromAccount", false));

		start(StoreHome.class, signOut);
		waitFor("the sign-out", () -> !client().isSignedUp());
		assertFalse(client().isSignedUp());
	}
}
