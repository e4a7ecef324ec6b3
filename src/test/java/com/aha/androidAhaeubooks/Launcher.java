package com.aha.androidAhaeubooks;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import android.Manifest;
import android.app.Application;

import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on its Android host (Robolectric): finds the manifest's MAIN/LAUNCHER activity,
 * starts it on a fresh app state, follows each activity it starts, prints their names and writes
 * a picture of each screen to target/screens/. Run with {@code mvn -q -Pstart test}.
 * The stand-in store server (stubs/) runs on loopback and the app's server.url setting points at it;
 * the storage permissions the start asks for are granted, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private static final int MAX_SCREENS = 6;

	@Test
	public void start() throws Exception {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			fail("The manifest declares no MAIN/LAUNCHER activity yet: the launcher activity does not compile yet.");
		}
		String name = launchers.get(0).activityInfo.name;
		Class<? extends Activity> first;
		try {
			first = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			fail("The launcher activity " + name + " is not in the build yet.");
			return;
		}
		StoreServer store = StoreStandIn.start(context);
		Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent intent = main.setComponent(new ComponentName(context, first));
		for (int step = 1; intent != null && step <= MAX_SCREENS; step++) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// A screen's work (sync, covers) runs on other threads: wait until it starts the next
			// screen, or at most 8 s.
			Intent next = null;
			for (int i = 0; i < 80 && next == null; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
				next = Shadows.shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("screen " + step + ": " + screen.getName());
			picture(activity, new File(screens, step + "-" + screen.getSimpleName() + ".png"));
			intent = next;
			if (intent != null && intent.getComponent() == null) {
				System.out.println("  then starts " + intent);
				intent = null;
			}
		}
		store.stop();
	}

	private static void picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
