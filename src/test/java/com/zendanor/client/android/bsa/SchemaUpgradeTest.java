/*
 * Builds a version 10 aha.sqlite by running the current schema and then stepping it back, and
 * opens storage so the upgrade runs. One test checks that the upgrade clears the catalogue sync
 * anchor, replaces the server settings and adds the ContentModified column. The other checks that
 * the upgrade also succeeds when that column is already there.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A version 10 database is brought to version 11 on first use. */
@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {

	@Test
	public void upgradeFromVersion10ResetsSyncAnchorsAndReloadsTheDeviceSettings() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("aha.sqlite", Context.MODE_PRIVATE, null);
		// onCreate writes the current schema into the hand-opened database, which is then changed
		// to look like version 10.
		new SQLLiteHelper(context).onCreate(old);
		// version 10 had no ContentModified column on the bookshelf
		old.execSQL("ALTER TABLE bookshelf DROP COLUMN ContentModified");
		// A sync anchor and an old server URL are seeded, so the test can see whether the upgrade
		// removes or replaces them.
		old.execSQL("INSERT INTO settings (key, value) VALUES ('app.catlogs.syncanchor', '1700000000')");
		old.execSQL("INSERT INTO settings (key, value) VALUES ('server.url', 'http://old.example')");
		// Version 10 makes the next open run the upgrade to 11.
		old.setVersion(10);
		old.close();

		Storage storage = StorageTestSupport.freshStorage();

		assertNull(storage.getSettings("app.catlogs.syncanchor"));
		// The old URL is gone and the reloaded server settings are present, including the API
		// version key that was never seeded.
		assertEquals("http://127.0.0.1:8080", storage.getServerCpUrlSettings("server.url"));
		assertEquals("/api", storage.getServerCpUrlSettings("server.api.version"));
		storage.addBookshelfBooks(Arrays.asList(BookshelfStorageTest.shelfBook("b1", "Cherry", 2)));
		// The empty ContentModified reads back as written, so the column exists after the upgrade.
		assertEquals("", storage.getBookshelfItem("b1").getContentModified());
	}

	@Test
	public void upgradeFromVersion10ThatAlreadyHasContentModifiedSucceeds() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("aha.sqlite", Context.MODE_PRIVATE, null);
		// the 9 to 10 step already added ContentModified
		new SQLLiteHelper(context).onCreate(old);
		// Here the column is kept, so the upgrade must not fail when the column it adds is already
		// present.
		old.setVersion(10);
		old.close();

		Storage storage = StorageTestSupport.freshStorage();

		storage.addBookshelfBooks(Arrays.asList(BookshelfStorageTest.shelfBook("b1", "Cherry", 2)));
		assertEquals("Cherry", storage.getBookshelfItem("b1").getName());
	}
}
