package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.StoreClientTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** StoreClientTestBase's fresh app and stand-in store, with the storage permissions granted. */
abstract class StoreUiTestBase extends StoreClientTestBase {

	@Before
	public void grantStorage() {
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BaseActivity.currentSortOrder = 5;
		Bookshelf.isVideo = "no";
	}

	/** The store client syncs the catalogue's first page at once and the rest in the background. */
	void waitForTheWholeCatalogue() throws Exception {
		waitFor("the whole catalogue", () -> client().getCatalogsCount() == 22);
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the app's next alert; a task's ProgressDialog is an AlertDialog too, but no answer. */
	static AlertDialog waitForAlert(String what) throws Exception {
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts a list shows, row by row, as its adapter builds them. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
