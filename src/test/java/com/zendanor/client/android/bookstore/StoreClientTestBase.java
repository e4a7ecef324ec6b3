package com.zendanor.client.android.bookstore;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Each test gets a fresh app, a fresh stand-in store on loopback and the app's settings pointing at it. */
public abstract class StoreClientTestBase {

	protected static final String USER = "reader@example.com";
	protected static final String PASSWORD = "river-path";

	protected Application app;
	protected StoreServer store;
	final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void startStore() throws Exception {
		app = RuntimeEnvironment.getApplication();
		store = StoreStandIn.start(app);
	}

	@After
	public void stopStore() {
		store.stop();
	}

	/** The client as the app gets it; the first call syncs the catalogue's first page. */
	protected ServiceClient client() {
		return BookstoreClient.getInstance(app);
	}

	void record(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** Runs the main looper (broadcasts, receivers) until the condition holds, for at most 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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
}
