/*
 * Checks under Robolectric that the application object is the app's AhaApplication and that
 * app_name resolves to the built value. Together these show that the build's resources and
 * application class reach the test runtime.
 */
package com.aha.androidAhaeubooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.zendanor.client.android.bookstore.reader.application.AhaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void appResourcesAndApplicationComeFromTheBuild() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		assertTrue(context instanceof AhaApplication);
		assertEquals("AHA eBooks", context.getString(R.string.app_name));
	}
}
