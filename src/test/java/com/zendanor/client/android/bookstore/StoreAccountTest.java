/*
 * Checks account actions of the client that BookstoreClient.getInstance returns, against the store
 * started by the base class. Login must fill settings, preferences and the shelf, and send the
 * bookshelf refresh broadcast; logout ends the signed-up state. createNewAccount is run on a
 * second client instance, and forgotPassword must throw BookstoreException for an unknown address.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, forgotten password, sign-out and the bookshelf of the signed-in user (the dialogs' tests run the rest). */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest extends StoreClientTestBase {

	@Test
	public void signInBringsTheUsersBookshelfAndSignOutDeregistersTheDevice() throws Exception {
		// The receiver is registered before login, so the refresh broadcast sent during the shelf
		// sync is recorded.
		record("com.zendanor.aha.android.bookstore.refresh.bookshelf");
		final ServiceClient client = client();
		assertFalse(client.isSignedUp());

		client.login(USER, PASSWORD);
		waitFor("the shelf", () -> client.getShelfItem("101") != null);

		assertTrue(client.isSignedUp());
		// U1 is the id the store gives USER; the download tests find it again in the unpacked
		// book's folder path.
		assertEquals("U1", client.getSetting().get("AuthSettings"));
		assertEquals(USER, app.getSharedPreferences("account", 0).getString("UserName", null));
		// The user's shelf holds two books, 101 and 102.
		assertEquals(2, client.getBookselfItemsCount());
		assertEquals("Field Notes", client.getShelfItem("102").getName());
		assertEquals(7, client.getShelfItem("101").getDownloadStatus());
		waitFor("the bookshelf broadcast", () -> !broadcasts.isEmpty());

		client.logout();
		assertFalse(client.isSignedUp());
	}

	@Test
	public void anAccountIsCreatedOnALaterLaunch() throws Exception {
		final ServiceClient first = client();
		// Waiting for all three categories makes sure the first client's launch sync has finished
		// before the client is dropped.
		waitFor("the first launch's sync", () -> first.getCategories().size() == 3);
		// a later launch finds the settings and the catalogue stored, and syncs nothing
		StoreStandIn.forgetClient();
		ServiceClient client = client();

		client.createNewAccount("new@example.com", "fresh-key");

		assertTrue(client.isSignedUp());
		// R4 is the id the store issues for the new account, read back through
		// GoogleVersionPreferences.
		assertEquals("R4", GoogleVersionPreferences.getGoogleAppVersion(app).getuId());
	}

	@Test
	public void forgottenPasswordIsSentOnlyForAKnownUser() throws Exception {
		ServiceClient client = client();
		// The request for a known user must return without throwing; only the second call is
		// expected to fail.
		client.forgotPassword(USER);
		try {
			client.forgotPassword("nobody@example.com");
			fail("mail sent to an unknown user");
		} catch (BookstoreException e) {
			assertEquals("Invalid email id", e.getMessage());
		}
	}
}
