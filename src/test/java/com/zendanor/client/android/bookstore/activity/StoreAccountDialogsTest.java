package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.store.StoreStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The account dialogs of the store: sign in, register, forgot password, sign out, device revoked. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountDialogsTest extends StoreUiTestBase {

	/**
	 * Set anew by openStore before each test; every helper below shows its dialogs on this
	 * activity.
	 */
	private StoreHome store;

	@Before
	public void openStore() {
		store = start(StoreHome.class, new Intent(app, StoreHome.class));
	}

	/**
	 * Returns the most recently shown dialog, which is the one just requested only if showDialog
	 * shows it at once under Robolectric.
	 */
	private Dialog dialog(int id) {
		store.showDialog(id);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The cast throws if the id is not an EditText, and findViewById gives null if the id is
	 * absent, so a layout change fails here rather than typing nowhere.
	 */
	private static void type(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	/**
	 * The click only starts the sign-in, so callers must wait for its result; the account dialog
	 * is returned so they can inspect it.
	 */
	private Dialog signIn(String password) {
		Dialog account = dialog(FullScreenDialog.SCREEN_ACCOUNT);
		type(account, R.id.store_account_username, USER);
		type(account, R.id.store_account_password, password);
		account.findViewById(R.id.store_account_signin).performClick();
		return account;
	}

	@Test
	public void signInWithTheRightPassword() throws Exception {
		// Signed out, the account menu item must open a FullScreenDialog, the sign-in screen that
		// signIn then reopens by id.
		Shadows.shadowOf(store).clickMenuItem(R.id.store_account);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);

		signIn(PASSWORD);

		// The sign-in finishes in the background; the saved UserName is the polled sign that it is
		// done, and isSignedUp is checked only after that.
		waitFor("the sign-in", () -> USER.equals(app.getSharedPreferences("account", 0).getString("UserName", "")));
		assertTrue(client().isSignedUp());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheSignInOpensAgain() throws Exception {
		signIn("wrong");

		// waitForAlert passes over the ProgressDialog, so this is the store's answer; the message
		// doubles as the assertion text so a failure shows what came back.
		AlertDialog refusal = waitForAlert("the refusal");
		assertTrue(Shadows.shadowOf(refusal).getMessage().toString(),
				Shadows.shadowOf(refusal).getMessage().toString().contains("Invalid username/password"));
		assertFalse(client().isSignedUp());
		// Confirming the refusal must bring back the account screen; idling the main looper runs
		// whatever the click posted before the latest dialog is read.
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(FullScreenDialog.SCREEN_ACCOUNT, ((FullScreenDialog) ShadowDialog.getLatestDialog()).getDialogId());
	}

	@Test
	public void aUserAtTheDeviceLimitIsSignedOutAgain() throws Exception {
		// waitForTheWholeCatalogue polls until the client holds all 22 catalogue entries before
		// this sign-in starts.
		waitForTheWholeCatalogue();
		Dialog account = dialog(FullScreenDialog.SCREEN_ACCOUNT);
		type(account, R.id.store_account_username, "busy@example.com");
		type(account, R.id.store_account_password, "two-devices");
		account.findViewById(R.id.store_account_signin).performClick();

		// The default is null here, unlike the sign-in test, so an absent key keeps the wait
		// going; only a UserName emptied on purpose counts as signed out.
		waitFor("the sign-out", () -> "".equals(app.getSharedPreferences("account", 0).getString("UserName", null)));
		assertFalse(client().isSignedUp());
		// No alert was shown at any point: the sign-out happens without a message the user must
		// dismiss.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Register, user name and password, then the confirmation: first mistyped, then right. */
	private void register(String user, String password) {
		// Starts from the account screen and its register button, as a user would, rather than
		// opening the registration screen by id.
		Dialog account = dialog(FullScreenDialog.SCREEN_ACCOUNT);
		account.findViewById(R.id.store_account_register).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		type(register, R.id.register_username, user);
		type(register, R.id.register_password, password);
		register.findViewById(R.id.register_button).performClick();

		// The registration click opens a separate confirmation dialog, so the latest dialog is
		// read again.
		Dialog confirm = ShadowDialog.getLatestDialog();
		type(confirm, R.id.confirm_password_field, "other");
		confirm.findViewById(R.id.confirm_password_button).performClick();
		// A mismatched confirmation only shows the password_mismatch toast and leaves the client
		// signed out, and the same confirmation dialog stays usable for the retyped password.
		assertEquals(store.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
		assertFalse(client().isSignedUp());

		type(confirm, R.id.confirm_password_field, password);
		// The matching click only starts the registration; callers poll for its outcome.
		confirm.findViewById(R.id.confirm_password_button).performClick();
	}

	@Test
	public void registerANewAccountAfterConfirmingThePassword() throws Exception {
		register("new@example.com", "fresh-key");
		// the user name is saved just after the client is signed up
		waitFor("the new account", () -> "new@example.com".equals(app.getSharedPreferences("account", 0).getString("UserName", "")));
		assertTrue(client().isSignedUp());
	}

	@Test
	public void anAccountRegisteredAfterASignOutIsItsOwn() throws Exception {
		// Signs in through the client, without the dialogs, and waits until book 101 is on the
		// shelf, so the old user's books are present before the sign-out.
		client().login(USER, PASSWORD);
		waitFor("the shelf", () -> client().getShelfItem("101") != null);
		// The signed-in user owns two books; the account registered later must start with none of
		// them.
		assertEquals(2, client().getBookselfItemsCount());
		Shadows.shadowOf(store).clickMenuItem(R.id.store_account);
		// While signed in, the account menu shows the sign-out screen, whose button is clicked on
		// the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.signout_button).performClick();
		waitFor("the sign-out", () -> !client().isSignedUp());

		register("new@example.com", "fresh-key");
		// the stand-in numbers a registered user after its three users
		waitFor("the new account's empty shelf", () -> client().isSignedUp() && client().getBookselfItemsCount() == 0);
		// The client keeps the signed-in user's id in GoogleVersionPreferences; R4 is the key used
		// in the entitlements and bookmark checks below.
		assertEquals("R4", GoogleVersionPreferences.getGoogleAppVersion(app).getuId());

		// the store gives the new user book 101; a bookmark in it goes up under the new uid only
		Files.write(new File(StoreStandIn.data, "entitlements.json").toPath(),
				"{\"U1\": [\"101\", \"102\"], \"R4\": [\"101\"]}".getBytes());
		// a sync still running from the registration makes doSync return at once
		waitFor("book 101 on the new shelf", () -> {
			// doSync is called again on each poll, with a null argument, until book 101 shows up
			// on the new shelf.
			client().doSync(null);
			return client().getShelfItem("101") != null;
		});
		// A bookmark is built by hand in chapter ch1 of book 101, stored locally through
		// addEpubSelection, then pushed with syncOfflineBookMarks for that shelf item.
		EpubSelectionItem bookmark = new EpubSelectionItem();
		bookmark.setBookId("101");
		bookmark.setOpfId("ch1");
		bookmark.setSelectionType(3);
		bookmark.setSelectionRange("0.5");
		bookmark.setStatus(1);
		client().addEpubSelection(bookmark);
		client().syncOfflineBookMarks(client().getShelfItem("101"));
		// Asking the store as each uid shows the bookmark went up under R4 and nothing was written
		// under the previous user U1.
		assertEquals(1, storeBookmarks("R4").length());
		assertEquals(0, storeBookmarks("U1").length());
	}

	/** The EPUB bookmarks the stand-in store holds for a user, as any device asks for them. */
	private JSONArray storeBookmarks(String uid) throws Exception {
		JSONObject request = new JSONObject().put("userId", uid).put("lastSyncTime", "0");
		return new JSONObject(new PostRequest(super.store.baseUrl() + "/api/v2.0/epub/syncOnlineBookmarks", request, null)
				.execute().toString()).getJSONObject("data").getJSONArray("insertRecord");
	}

	@Test
	public void registeringAnExistingUserNameIsRefused() throws Exception {
		store.showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
		Dialog register = ShadowDialog.getLatestDialog();
		type(register, R.id.register_username, USER);
		type(register, R.id.register_password, "any-key");
		register.findViewById(R.id.register_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		type(confirm, R.id.confirm_password_field, "any-key");
		confirm.findViewById(R.id.confirm_password_button).performClick();

		// The refusal text must equal the error_usename_already_exists string exactly, not just
		// contain it.
		assertEquals(store.getString(R.string.error_usename_already_exists),
				Shadows.shadowOf(waitForAlert("the refusal")).getMessage().toString());
	}

	@Test
	public void emptyFieldsInRegistrationAndForgotPasswordSendNothing() throws Exception {
		// Every field is left empty; the empty registration click must still open the confirmation
		// dialog, or the next line finds no confirm button and throws.
		store.showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
		ShadowDialog.getLatestDialog().findViewById(R.id.register_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_password_button).performClick();
		store.showDialog(FullScreenDialog.SCREEN_FORGOT_PASSWORD);
		ShadowDialog.getLatestDialog().findViewById(R.id.forgot_password_button).performClick();
		// A fixed half-second sleep gives any background request time to start, and idling the
		// main looper then runs what it posted before nothing is asserted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();

		// neither a progress dialog nor an answer
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(client().isSignedUp());
	}

	@Test
	public void forgotPasswordSendsTheMail() throws Exception {
		// The forgot-password screen is reached through the account screen's forgot button rather
		// than opened by id.
		Dialog account = dialog(FullScreenDialog.SCREEN_ACCOUNT);
		account.findViewById(R.id.store_account_forgot).performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		type(forgot, R.id.forgot_password_email, USER);
		forgot.findViewById(R.id.forgot_password_button).performClick();

		// The progress dialog is passed over, and the answer must equal forgot_password_sent
		// exactly.
		assertEquals(store.getString(R.string.forgot_password_sent),
				Shadows.shadowOf(waitForAlert("the answer")).getMessage().toString());
	}

	@Test
	public void signOut() throws Exception {
		// Signed in through the client, so the account menu opens the sign-out screen, which
		// getDialogId confirms, instead of the sign-in one.
		client().login(USER, PASSWORD);
		Shadows.shadowOf(store).clickMenuItem(R.id.store_account);
		Dialog signOut = ShadowDialog.getLatestDialog();
		assertEquals(FullScreenDialog.SCREEN_SIGNOUT, ((FullScreenDialog) signOut).getDialogId());
		signOut.findViewById(R.id.signout_button).performClick();

		// A null default keeps the wait going while the key is absent; only a UserName set to
		// empty counts.
		waitFor("the sign-out", () -> "".equals(app.getSharedPreferences("account", 0).getString("UserName", null)));
		assertFalse(client().isSignedUp());
	}

	@Test
	public void aRefusedSingleSignOnSignsOut() throws Exception {
		client().login(USER, PASSWORD);
		// AlertDialogActivity is started with the boolean extra signout set to true, and the
		// client must then sign out with no further click.
		start(AlertDialogActivity.class, new Intent(app, AlertDialogActivity.class).putExtra("signout", true));

		waitFor("the sign-out", () -> !client().isSignedUp());
	}

	@Test
	public void aRevokedDeviceIsSignedOut() throws Exception {
		client().login(USER, PASSWORD);
		// The explicit component sends the broadcast to DeauthorizeReceiver by class, so delivery
		// does not depend on an intent filter for this action.
		Intent revoked = new Intent("com.zendanor.aha.android.bookstore.deauthorize").setComponent(
				new ComponentName(app.getPackageName(), DeauthorizeReceiver.class.getName()));
		app.sendBroadcast(revoked);

		waitFor("the sign-out", () -> !client().isSignedUp());
		// Besides signing out, the revocation must tell the user through the device_revoked toast.
		assertEquals(store.getString(R.string.device_revoked), ShadowToast.getTextOfLatestToast());
	}
}
