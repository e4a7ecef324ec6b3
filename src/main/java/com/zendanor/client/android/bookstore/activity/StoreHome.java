package com.zendanor.client.android.bookstore.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.adapters.CatalogsAdapter;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.LanguageChooser;
import com.zendanor.client.android.bookstore.view.LanguageListener;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * The store: the synced catalogue in pages, with search, sort, category and language, the user's
 * account (sign in, register, sign out, profile), sync, and the about, FAQ and support pages.
 */
public class StoreHome extends BaseActivity implements LanguageListener {

	/** Identity token of the signed-in single-sign-on user, kept fresh by the token service. */
	public static String Token;

	private MultiPageListView listView;
	private CatalogsAdapter catalogsAdapter;
	private TextView navigationStatus;
	private TextView navigationStatus2;
	private ImageView leftArrow;
	private View syncView;
	private GoogleVersionPreferences mVersionPreferences;

	@Override
	protected void createView(Bundle savedInstanceState) {
		setContentView(R.layout.store_home);
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		currentSortOrder = getIntent().getIntExtra("sort_order", currentSortOrder);
		Typeface lato = Typeface.createFromAsset(getAssets(), "fonts/lato_regular.ttf");
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
		navigationStatus2 = (TextView) findViewById(R.id.store_navigator_text2);
		navigationStatus.setTypeface(lato);
		navigationStatus2.setTypeface(lato);
		leftArrow = (ImageView) findViewById(R.id.store_page_leftnavigator);
		setleftArrow(leftArrow);
		setrightArrow((ImageView) findViewById(R.id.store_page_rightnavigator));
		syncView = findViewById(R.id.store_home_sync);

		listView = (MultiPageListView) findViewById(R.id.store_home_listview);
		catalogsAdapter = new CatalogsAdapter(this, client, listView.getPageItemCount(), listView.getPageColumnCount(),
				listView.getMaxRowHeight(), this, false);
		catalogsAdapter.sortBy(Constants.SORTBY_ALL, null, currentSortOrder);
		setAdapter(catalogsAdapter);
		listView.setAdapter(catalogsAdapter);
		createView();
		updateNavigationStatus();
		setNavigation();
		signOutFromAccount(getIntent());
	}

	@Override
	public void createView() {
		navigationStatus.setText(catename);
		leftArrow.setEnabled(false);
		leftArrow.setAlpha(50);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		signOutFromAccount(intent);
	}

	/** The profile screen's sign-out arrives here as "fromAccount". */
	private void signOutFromAccount(Intent intent) {
		if (intent.getBooleanExtra("fromAccount", false)) {
			intent.removeExtra("fromAccount");
			new logout(this, client, this).execute();
		}
	}

	@Override
	public void updateNavigationStatus() {
		if (catalogsAdapter.getTotalItemsCount() != 0) {
			navigationStatus2.setText(catalogsAdapter.getFirstPosition() + " - " + catalogsAdapter.getLastPosition() + " "
					+ getString(R.string.of) + " " + catalogsAdapter.getTotalItemsCount() + " ");
			moveToTop();
		} else {
			navigationStatus2.setText(R.string.txt_showing);
		}
	}

	@Override
	public void moveToTop() {
		listView.setSelectionAfterHeaderView();
	}

	@Override
	public void setConnectionAlert() {
		if (client.getCatalogsCount() == 0 && !isOnline()) {
			showAlert(getString(R.string.network_not_available), getString(R.string.network));
		}
	}

	@Override
	public void handleClickEvents(View v) {
		switch (v.getId()) {
		case R.id.store_page_leftnavigator:
		case R.id.store_navigator_text1:
			catalogsAdapter.movePrevious();
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.store_page_rightnavigator:
		case R.id.store_navigator_text2:
			catalogsAdapter.moveNext();
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.bookshelf_button_border:
		case R.id.bookshelf_button_imageview:
			startActivity(new Intent(this, Bookshelf.class).putExtra("sort_order", currentSortOrder));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.store_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.store_search:
			showDialog(FullScreenDialog.SEARCH);
			return true;
		case R.id.store_sync:
			if (!isOnline()) {
				showAlert(getString(R.string.network_not_available), getString(R.string.network));
			} else {
				new Sync(this, client, syncView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return true;
		case R.id.store_sort:
			showDialog(FullScreenDialog.SCREEN_SORT);
			return true;
		case R.id.store_category:
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			return true;
		case R.id.store_language:
			new LanguageChooser(catalogsAdapter, this, mVersionPreferences.getSelectedLanguagePosition(), this)
					.show(getFragmentManager(), "language");
			return true;
		case R.id.store_bookshelf:
			startActivity(new Intent(this, Bookshelf.class).putExtra("sort_order", currentSortOrder));
			return true;
		case R.id.store_account:
			if (client.isSignedUp()) {
				if (mVersionPreferences.isGigyaLoginEnabled()) {
					startActivity(new Intent(this, GigyaLoginActivity.class));
				} else {
					showDialog(FullScreenDialog.SCREEN_SIGNOUT);
				}
			} else if (mVersionPreferences.isGigyaLoginEnabled()) {
				doAuth();
			} else {
				showDialog(FullScreenDialog.SCREEN_ACCOUNT);
			}
			return true;
		case R.id.store_support:
			removeDialog(FullScreenDialog.SCREEN_SUPPORT);
			showDialog(FullScreenDialog.SCREEN_SUPPORT);
			return true;
		case R.id.store_faq:
			removeDialog(FullScreenDialog.SCREEN_FAQ);
			showDialog(FullScreenDialog.SCREEN_FAQ);
			return true;
		case R.id.store_about:
			showDialog(FullScreenDialog.SCREEN_ABOUT_US);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** The language chooser changed the store's language: the first page shows that language's books. */
	@Override
	public void getModifiedData(int position, String language) {
		catalogsAdapter.setOffSet(0);
		catalogsAdapter.setCurrentPage(1);
		catalogsAdapter.resetCurrentBooksCount();
		catalogsAdapter.loadCatalogPage(position, language);
		catename = " " + getString(R.string.all);
		createView();
		updateNavigationStatus();
		setNavigation();
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
