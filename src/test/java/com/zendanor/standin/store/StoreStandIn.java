package com.zendanor.standin.store;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.StorageFactory;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Runs the stand-in store server (stubs/) for tests and the start, and points the app at it.
 * The app finds the store through its server.url setting: on the first run BookstoreClient copies
 * assets/deviceconfig.properties into its settings table. pointAppAt writes the same settings
 * with the stand-in's base URL in place of the asset's (server.url, forgetpassword.url,
 * imageshelf.url) before the client is first made.
 */
public final class StoreStandIn {

	private StoreStandIn() {
	}

	/** The data folder of the last stand-in started: a fresh copy of stubs/store-data that a test may change. */
	public static File data;

	/** A fresh stand-in over a copy of stubs/store-data, with the app's store client forgotten and pointed at it. */
	public static StoreServer start(Context context) throws IOException {
		// a thread left from the previous test may have made the data provider between two apps
		ShadowContentResolver.reset();
		forgetClient();
		useExternalStorage();
		if (data == null) {
			data = Files.createTempDirectory("store-data").toFile();
		}
		FileUtils.cleanDirectory(data);
		FileUtils.copyDirectory(new File("stubs/store-data"), data);
		StoreServer server = StoreServer.start(data);
		pointAppAt(context, server.baseUrl());
		return server;
	}

	public static void pointAppAt(Context context, String baseUrl) throws IOException {
		Properties asset = new Properties();
		try (InputStream in = context.getAssets().open("deviceconfig.properties")) {
			asset.load(in);
		}
		String assetUrl = asset.getProperty("server.url");
		Map<String, String> settings = new HashMap<String, String>();
		for (String key : asset.stringPropertyNames()) {
			settings.put(key, asset.getProperty(key).replace(assetUrl, baseUrl));
		}
		StorageFactory.getInstance(context).getStorage().addSettings(settings);
	}

	/**
	 * The app keeps its external-storage paths in static fields, so every test of the process
	 * gets the same, emptied, external storage folder.
	 */
	public static void useExternalStorage() throws IOException {
		if (external == null) {
			external = Files.createTempDirectory("external-storage");
		}
		try (Stream<Path> files = Files.walk(external)) {
			files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(external)).forEach(path -> path.toFile().delete());
		}
		ShadowEnvironment.setExternalStorageDirectory(external);
	}

	private static Path external;

	/** The client and its stores are process-wide singletons; each test's app gets new ones. */
	public static void forgetClient() {
		clear("com.zendanor.client.android.bookstore.BookstoreClient", "instance");
		clear("com.zendanor.client.android.bsa.dao.StorageFactory", "factory");
		clear("com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences", "mGoogleAppVersion");
		clear("com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager", "instance");
	}

	private static void clear(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
