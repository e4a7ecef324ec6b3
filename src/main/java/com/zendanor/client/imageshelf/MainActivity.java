/*
 * Shows the chapters of one book and the images of a chosen chapter, with a navigation drawer that
 * the action bar's home button toggles. onCreate reads the book id and image folder from the
 * launching intent, then loads the title and chapter list from the bookstore client. On first
 * launch it adds the list fragment, and when the layout has a detail container it makes sure a
 * detail fragment sits there. onChapterSelected either reuses that pane or swaps a new detail
 * fragment into the list container, then gives it the chapter's image paths. onImageSelected uses
 * the detail fragment stored by the last chapter selection, so a chapter must be chosen before an
 * image.
 */
package com.zendanor.client.imageshelf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements
		ListFragment.OnChapterSelectedListener, DetailFragment.HideMe, DetailFragment.ShowMe,
		DetailFragment.OnImageSelectedListener {
	/**
	 * Filled in onCreate with the chapter names the client returns for bookId.
	 */
	public List<String> chapterList;  
	ServiceClient client;
	/**
	 * Set only when the layout has a displayDetail container, meaning two panes; onChapterSelected
	 * uses it to choose between updating that pane and replacing the list.
	 */
	boolean detailPage = false;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	/**
	 * Built from the image_default_path extra plus OEBPS, e.g. "/books/b1" becomes
	 * "/books/b1/OEBPS/"; stays null when the extra is absent.
	 */
	private String imageDir;
	public String bookId = null;
	/**
	 * Static, so its value outlives this activity instance; onStop puts it back to -1.
	 */
	static int oldPosition = -1;
	static String oldURL;
	/**
	 * Assigned only in onChapterSelected; the local variables in onCreate, hide and show shadow it
	 * without setting it.
	 */
	DetailFragment detailFragment;

	/**
	 * Sizes the window to 30% of the display width and 80% of its height, pinned to the right,
	 * e.g. a 1000x2000 display gives a 300x1600 window.
	 */
	void ShrinkPan() {
		int h = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.8);
		int w = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.3);

		getWindow().setLayout(w, h);
		getWindow().setGravity(Gravity.RIGHT);
	}

	/**
	 * Same as ShrinkPan but larger: 1000x2000 gives an 800x1800 window on the right edge.
	 */
	void ExpandPan() {
		int h = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.9);
		int w = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);

		getWindow().setLayout(w, h);
		getWindow().setGravity(Gravity.RIGHT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Main activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshelf);

		ActionBar actionBar;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// Enable ActionBar app icon to behave as action to toggle nav drawer
		actionBar = getActionBar();
		// The up affordance becomes the drawer indicator once mDrawerToggle is synced in
		// onPostCreate.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// Every chapter, title and image lookup below goes through this client.
		client = BookstoreClient.getInstance(this);

        //Check for extras
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bookId")) {
            bookId = intent.getExtras().getString("bookId");
        }

        if (intent != null && intent.hasExtra("image_default_path")) {
            // File.separator keeps the path valid on any platform and ends it with a separator so
            // image names can be appended directly.
            imageDir = intent.getExtras().getString("image_default_path") + File.separator + "OEBPS" + File.separator;
        }

		// bookId comes from the extra read above and is the key for both the title and the chapter
		// list.
		mTitle = client.getCatalogBook(bookId).getName();
		setTitle(mTitle);
		// to list the entries present in the list of chapters
		chapterList = client.getChapterListForImageShelf(bookId);

		// Both callbacks reset the same title and invalidate the options menu, so
		// onPrepareOptionsMenu runs again after every open or close.
		this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
			 	getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// After recreation the FragmentManager restores the list fragment itself, so adding it
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			// Add the fragment1 on launch
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransactionChapter = fragmentManager
					.beginTransaction();
			ListFragment listFragment = new ListFragment();

			fragmentTransactionChapter.add(R.id.displayList, listFragment,
					"List_Fragment");
			fragmentTransactionChapter
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransactionChapter.commit();
		}

		// When in two-pane layout, make sure the detail fragment is present
		if (findViewById(R.id.displayDetail) != null) {
			detailPage = true;
			// The only back-stack entry this activity adds is the single-pane swap of the list for
			// a detail fragment; popping it restores the list when the activity now has two panes.
			getFragmentManager().popBackStack();
			DetailFragment detailFragment = (DetailFragment) getFragmentManager()
					.findFragmentById(R.id.displayDetail);
			// A detail fragment restored into the pane is kept; one is created only when the pane
			// is empty.
			if (detailFragment == null) {				
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransactionDetail = fragmentManager
						.beginTransaction();
				detailFragment = new DetailFragment();
				fragmentTransactionDetail.replace(R.id.displayDetail, detailFragment,
						"Detail_Fragment1");
				fragmentTransactionDetail
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransactionDetail.commit();
			} 
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (this.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onChapterSelected(String chapterName) {
		FragmentManager fragmentManager = getFragmentManager();
		// Closing the drawer first keeps it from covering the images that are about to load.
		mDrawerLayout.closeDrawers();
		if (detailPage) {
			detailFragment = (DetailFragment) fragmentManager
					.findFragmentById(R.id.displayDetail);
		}else{
			// Single pane: the detail fragment replaces the list in displayList and goes on the
			// back stack, so Back returns to the chapter list.
			detailFragment = new DetailFragment();
			FragmentTransaction fragmentTransactionDetail = fragmentManager
					.beginTransaction();			
			fragmentTransactionDetail.replace(R.id.displayList,
					detailFragment, "Detail_Fragment2");
			fragmentTransactionDetail
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransactionDetail.addToBackStack(null);
			fragmentTransactionDetail.commit();
		}
		// pass a list of images to the Detail Fragment using chapter name
		detailFragment.updateImageContent(imageDir, client.getImageListOfChapter(
				bookId, chapterName));
		// In single pane there is no displayDetail fragment, so show returns without doing
		// anything.
		show();
	}

	/**
	 * Sends the launcher's install-shortcut broadcast with an ACTION_MAIN intent that reopens this
	 * activity, under a fixed name and icon.
	 */
	private void addShortcut() {
		// Adding shortcut for MainActivity
		// on Home screen
		Intent shortcutIntent = new Intent(getApplicationContext(),
				MainActivity.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "HelloWorldShortcut");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.ic_launcher_pink));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	@Override
	public void hide() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransactionDetail = fragmentManager
				.beginTransaction();
		DetailFragment detailFragment = (DetailFragment) fragmentManager
				.findFragmentById(R.id.displayDetail);

		fragmentTransactionDetail.setCustomAnimations(R.anim.push_from_right,
				R.anim.push_to_right);
		fragmentTransactionDetail.hide(detailFragment);
		fragmentTransactionDetail.commit();
	}

	@Override
	protected void onStop() {
		oldPosition = -1;
		super.onStop();
	}

	@Override
	public void show() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransactionDetail = fragmentManager
				.beginTransaction();

		fragmentTransactionDetail.setCustomAnimations(R.anim.push_from_right,
				R.anim.push_to_right);

		DetailFragment detailFragment = (DetailFragment) fragmentManager
				.findFragmentById(R.id.displayDetail);
		if (detailFragment == null) {
			return;
		}

		fragmentTransactionDetail.show(detailFragment);
		// The grid is looked up through the fragment's activity, so it must already be in the view
		// hierarchy at this point.
		GridView gridview = (GridView) detailFragment.getActivity()
				.findViewById(R.id.gridview);

		Animation slide = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		slide.setDuration(600);
		gridview.startAnimation(slide);
		fragmentTransactionDetail.commit();
	}

	@Override
	public void onImageSelected(int position) {
		// Forwards the grid position to the fragment chosen in the most recent onChapterSelected
		// call.
		detailFragment.selectChapter(position);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the runtime for a collection; the VM may ignore the request.
		System.gc();
	}
}
