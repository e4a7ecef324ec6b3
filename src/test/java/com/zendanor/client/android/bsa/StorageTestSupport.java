package com.zendanor.client.android.bsa;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * StorageFactory keeps its storage for the life of the process; each Robolectric test has a new
 * application and database, so the kept storage is dropped before the test takes its own.
 */
final class StorageTestSupport {

	private StorageTestSupport() {
	}

	static Storage freshStorage() {
		try {
			Field factory = StorageFactory.class.getDeclaredField("factory");
			factory.setAccessible(true);
			factory.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return StorageFactory.getInstance(RuntimeEnvironment.getApplication()).getStorage();
	}
}
