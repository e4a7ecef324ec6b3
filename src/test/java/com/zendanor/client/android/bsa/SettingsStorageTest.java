/*
 * Takes settings through one Storage from StorageTestSupport.freshStorage: two settings added as a
 * map and one added singly, then read back, counted, updated and deleted, with each check
 * depending on the writes before it.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bsa.dao.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Settings (server url, AuthSettings, sync anchors) kept by the BSA provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

	@Test
	public void settingsAreAddedReadUpdatedAndDeleted() {
		Storage storage = StorageTestSupport.freshStorage();
		// The two map entries and the single AuthSettings entry make three keys, and the size
		// check below expects exactly that. So the table must hold no settings before the test.
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("server.url", "http://localhost:8080");
		settings.put("server.api.version", "v1");
		storage.addSettings(settings);
		storage.addSetting("AuthSettings", "user-7");

		// getSettings returns a map keyed by setting name, not the bare value, so the value is
		// read out under the same key.
		assertEquals("user-7", storage.getSettings("AuthSettings").get("AuthSettings"));
		assertEquals(3, storage.getAllSettings().size());

		// The updated value is read back through getServerCpUrlSettings rather than getSettings,
		// so both paths must see the same row.
		storage.updateSetting("server.url", "http://localhost:9090");
		assertEquals("http://localhost:9090", storage.getServerCpUrlSettings("server.url"));

		storage.deleteSetting("AuthSettings");
		// Once a key is deleted, getSettings returns null rather than an empty map.
		assertNull(storage.getSettings("AuthSettings"));
	}
}
