package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, registration, forgotten password, sign-out and the bookshelf of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest extends StoreClientTestBase {

	@Test
	public void signInBringsTheUsersBookshelfAndSignOutDeregistersTheDevice() throws Exception {
		record("com.zendanor.aha.android.bookstore.refresh.bookshelf");
		ServiceClient client = client();
		assertFalse(client.isSignedUp());

		client.login(USER, PASSWORD);

		assertTrue(client.isSignedUp());
		assertEquals("U1", client.getSetting().get("AuthSettings"));
		assertEquals(USER, app.getSharedPreferences("account", 0).getString("UserName", null));
		assertEquals(2, client.getBookselfItemsCount());
		assertEquals("Field Notes", client.getShelfItem("102").getName());
		assertEquals(7, client.getShelfItem("101").getDownloadStatus());
		waitFor("the bookshelf broadcast", () -> !broadcasts.isEmpty());

		client.logout();
		assertFalse(client.isSignedUp());
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		ServiceClient client = client();
		assertRefused(client, USER, "wrong", "Invalid username/password");
		assertRefused(client, "nobody@example.com", PASSWORD, "User does not exist");
		assertFalse(client.isSignedUp());
	}

	private static void assertRefused(ServiceClient client, String user, String password, String message) {
		try {
			client.login(user, password);
			fail("signed in with " + user + "/" + password);
		} catch (BookstoreException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void aRegisteredUserCanSignInLaterButNotRegisterTwice() throws Exception {
		ServiceClient client = client();
		client.createNewAccount("new.reader@example.com", "fresh-pages");
		assertTrue(client.isSignedUp());
		String uid = client.getSetting().get("AuthSettings");
		assertNotNull(uid);

		client.logout();
		client.login("new.reader@example.com", "fresh-pages");
		assertEquals(uid, client.getSetting().get("AuthSettings"));

		try {
			client.createNewAccount("new.reader@example.com", "other-pages");
			fail("registered twice");
		} catch (BookstoreException e) {
			assertEquals("IPDREG002", e.getMessage());
		}
	}

	@Test
	public void forgottenPasswordIsSentOnlyForAKnownUser() throws Exception {
		ServiceClient client = client();
		client.forgotPassword(USER);
		try {
			client.forgotPassword("nobody@example.com");
			fail("mail sent to an unknown user");
		} catch (BookstoreException e) {
			assertEquals("Invalid email id", e.getMessage());
		}
	}
}
