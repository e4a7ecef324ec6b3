/*
 * Runs a whole single sign-on under Robolectric. setUp starts a local store server and identity
 * provider and registers a fake browser. signIn then follows the intents from the store's account
 * menu through AppAuth's management and redirect activities to LoginAuthActivity and TokenService.
 * Robolectric never launches what the app starts, so each step takes the next started intent off
 * the application's shadow and builds that activity or service by hand, in the order the app
 * started them. The provider is given the client id and secret the app's own Auth reports, read
 * after the AuthManager singleton is reset, so the app's requests match what it expects.
 */
package com.zendanor.client.android.bookstore.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.sso.IdentityProvider;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Single sign-on: the store's account action with the login.gigya setting on sends the user to the
 * identity provider (stand-in on loopback) in the browser; its answer comes back through AppAuth's
 * redirect activity to LoginAuthActivity, which exchanges the code, has TokenService check the
 * token, fetches the user's details and signs in at the store, then opens the bookshelf.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthSignInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer store;
	private IdentityProvider idp;

	@Before
	public void setUp() throws Exception {
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(app);
		installBrowser();
		// Clears AuthManager's private static "instance" by reflection so getInstance builds a
		// fresh manager for this test rather than reusing one left by an earlier test in the same
		// JVM.
		Field instance = AuthManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Auth auth = AuthManager.getInstance(app).getAuth();
		// The provider is started with the fresh Auth's credentials, so the token exchange and
		// refresh the app sends are accepted.
		idp = new IdentityProvider(auth.getClientId(), auth.getClientSecret()).start();
	}

	@After
	public void tearDown() {
		// Stopped in reverse order of starting.
		idp.stop();
		store.stop();
	}

	/** A browser on the device, as AppAuth looks for one. */
	private void installBrowser() throws Exception {
		// A signature is set because the browser package is read together with its signatures when
		// AppAuth describes it.
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
		shadowOf(app.getPackageManager()).installPackage(browser);
		ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		// VIEW with BROWSABLE and DEFAULT over http and https is what an authorization URL
		// resolves against; without this filter no activity handles the browse intent.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/**
	 * Polls for up to 20000 ms. Before each check it runs the main looper's pending tasks, so work
	 * a background thread posted back can finish, then sleeps 50 ms: about 400 rounds at most
	 * before it fails with the given description. Exceptions from the condition propagate.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	private Intent nextStarted(Class<?> type) {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// start and callers must take starts in the order they happened.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("started " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** From the store's account action to the bookshelf; returns LoginAuthActivity's controller. */
	private ActivityController<LoginAuthActivity> signIn() throws Exception {
		Activity storeHome = Robolectric.buildActivity(StoreHome.class).setup().get();
		// The setting is read when the account item is clicked, so setting it after the store
		// screen is built is enough.
		GoogleVersionPreferences.getGoogleAppVersion(app).setGigyaLogin(true);
		// Empties the queue so that the next started intent is the one the click produces.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens the store opened by itself
		}
		// clickMenuItem returns whether the item was handled.
		assertTrue(shadowOf(storeHome).clickMenuItem(R.id.store_account));

		ActivityController<AuthorizationManagementActivity> management =
				Robolectric.buildActivity(AuthorizationManagementActivity.class, nextStarted(AuthorizationManagementActivity.class)).setup();
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());

		// the browser: the provider signs the user in and redirects to the app's scheme
		HttpURLConnection page = (HttpURLConnection) new URL(browse.getData().toString()).openConnection();
		// Redirects stay off so the 302's Location, the app's own redirect URI, is read rather
		// than followed.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri redirect = Uri.parse(page.getHeaderField("Location"));
		Intent view = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest routes the redirect to AppAuth's receiver, as a real browser's
		// redirect would be routed.
		assertEquals(RedirectUriReceiverActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// Only create is needed: the receiver hands the response back by starting the management
		// activity again, which the next line picks up.
		Robolectric.buildActivity(RedirectUriReceiverActivity.class, view).create();
		// The paused management activity gets the response through newIntent and, on resume,
		// starts the completion intent, which is LoginAuthActivity.
		management.pause().newIntent(nextStarted(AuthorizationManagementActivity.class)).resume();

		ActivityController<LoginAuthActivity> login =
				Robolectric.buildActivity(LoginAuthActivity.class, nextStarted(LoginAuthActivity.class)).setup();
		// The code exchange runs off the main thread and starts the token service only when it
		// finishes, so the test polls.
		waitFor("the token service", () -> shadowOf(app).peekNextStartedService() != null);
		Intent tokenCheck = shadowOf(app).getNextStartedService();
		assertEquals(TokenService.class.getName(), tokenCheck.getComponent().getClassName());
		// onHandleIntent is called directly on this thread with the same intent, since the started
		// service is not run.
		Robolectric.buildService(TokenService.class, tokenCheck).create().get().onHandleIntent(tokenCheck);
		// The bookshelf starts only after the user's details are fetched and the store sign-in
		// completes.
		waitFor("the bookshelf", () -> shadowOf(app).peekNextStartedActivity() != null);
		nextStarted(Bookshelf.class);
		// Returned so a test can pause the login screen and go on from the signed-in state.
		return login;
	}

	@Test
	public void accountActionSignsInThroughTheProviderAndOpensTheBookshelf() throws Exception {
		assertFalse(BookstoreClient.getInstance(app).isSignedUp());

		signIn();

		assertTrue(BookstoreClient.getInstance(app).isSignedUp());
		// the provider's user is the store's reader@example.com, with the books 101 and 102
		assertEquals("The River Path", BookstoreClient.getInstance(app).getShelfItem("101").getName());
		assertEquals(2, BookstoreClient.getInstance(app).getBookselfItemsCount());
		assertEquals("false", app.getSharedPreferences(LoginAuthActivity.AHA_EBOOK, 0).getString(LoginAuthActivity.IS_LOGIN, null));
		// A new repository reads what was persisted, so this checks storage and not the in-memory
		// state.
		AuthState saved = new SharedPreferencesRepository(app).getAuthState();
		assertTrue("sign-in kept", saved != null && saved.isAuthorized());
	}

	@Test
	public void tokenServiceRefreshesAnExpiredToken() throws Exception {
		ActivityController<LoginAuthActivity> login = signIn();
		login.pause();
		AuthState state = AuthManager.getInstance(app).getAuthState();
		String before = state.getAccessToken();
		// Marks the current access token stale, so the service's next use of the state must go to
		// the provider's token endpoint with the refresh token.
		state.setNeedsTokenRefresh(true);
		// A one-element array because the anonymous receiver can only capture effectively final
		// locals; 0 means no result yet.
		final int[] result = {0};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = intent.getIntExtra(TokenService.RESULT, 0);
			}
		}, new IntentFilter(TokenService.PACKAGE_NAME), Context.RECEIVER_NOT_EXPORTED);

		Intent refresh = new Intent(app, TokenService.class);
		Robolectric.buildService(TokenService.class, refresh).create().get().onHandleIntent(refresh);

		waitFor("the refreshed token", () -> result[0] == Activity.RESULT_OK);
		// Exactly one refresh request reached the provider.
		assertEquals(1, idp.refreshCount);
		assertNotEquals(before, AuthManager.getInstance(app).getAuthState().getAccessToken());
		// The refreshed ID token is also copied into StoreHome's static Token.
		assertEquals(AuthManager.getInstance(app).getAuthState().getIdToken(), StoreHome.Token);
		assertEquals(AuthManager.getInstance(app).getAuthState().getAccessToken(),
				new SharedPreferencesRepository(app).getAuthState().getAccessToken());
	}

	/** Opened without an answer, or with the provider's refusal, the sign-in goes back to the store. */
	@Test
	public void noAnswerOrARefusalGoesBackToTheStore() {
		// The error intent AppAuth delivers when the provider answers access_denied, aimed at
		// LoginAuthActivity.
		Intent refused = AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent()
				.setClass(app, LoginAuthActivity.class);
		// The first intent carries neither a response nor an error.
		for (Intent intent : new Intent[] {new Intent(app, LoginAuthActivity.class), refused}) {
			// Each case finishes during setup and starts StoreHome, which nextStarted checks and
			// consumes before the next case runs.
			assertTrue(Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get().isFinishing());
			nextStarted(StoreHome.class);
		}
		assertFalse(BookstoreClient.getInstance(app).isSignedUp());
	}
}
