package com.zendanor.android.commons;

import static org.junit.Assert.fail;

import android.app.Application;

import com.soldebex.pdfnet.util.AnalyticsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.stream.Stream;

/**
 * Analytics: Flurry started as the screens start it, and an event of the PDF file browser handed
 * on through AnalyticsHandler and FlurryImpl to Flurry, which records it in its event stream
 * (names and parameters are Base64 in its frames).
 * Flurry keeps the first app it was started with for the whole process, so this test runs in a
 * sandbox of its own (Flurry's classes loaded afresh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.flurry")
public class AnalyticsTest {

	@Test
	public void fileBrowserEventIsRecordedByFlurry() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FlurryImpl.startFlurry(app);

		AnalyticsHandler.getInstance().sendEvent("File Browser", "Item share clicked");

		Base64.Encoder b64 = Base64.getEncoder();
		String event = "\"fl.event.name\":\"" + b64.encodeToString("File Browser".getBytes(StandardCharsets.UTF_8)) + "\"";
		String action = "\"" + b64.encodeToString("action".getBytes(StandardCharsets.UTF_8)) + "\":\""
				+ b64.encodeToString("Item share clicked".getBytes(StandardCharsets.UTF_8)) + "\"";
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			String stream = stream(new File(app.getFilesDir(), ".fstreaming"));
			if (stream.contains(event) && stream.contains(action)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("Flurry recorded no File Browser event");
	}

	private static String stream(File dir) throws Exception {
		if (!dir.exists()) {
			return "";
		}
		StringBuilder all = new StringBuilder();
		try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			for (Object path : files.filter(Files::isRegularFile).toArray()) {
				all.append(new String(Files.readAllBytes((java.nio.file.Path) path), StandardCharsets.ISO_8859_1));
			}
		}
		return all.toString();
	}
}
