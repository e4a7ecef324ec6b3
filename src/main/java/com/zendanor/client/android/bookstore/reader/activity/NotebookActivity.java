/*
 * Shows one book's notebook as swipeable pages of contents, highlights, notes and bookmarks, and
 * leaves out the contents page when EPUBManager reports an enhanced book. onCreate builds the
 * fragment list and pager adapter, then adds one action bar tab per page. The page-change listener
 * and onTabSelected keep the pager, the tab bar and currentPosition in step, and each one rebuilds
 * the options menu. onPrepareOptionsMenu maps the current page onto the *_INT constants so the
 * search item appears only for highlights and notes. The search view's listeners pass typed text
 * to the static search methods of those two fragments.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.Locale;

public  class NotebookActivity extends FragmentActivity implements
		ActionBar.TabListener {


	/**
	 * Static, so one listener is shared by every instance; it is set only through
	 * setEpubSelectionListener and is read by onDelete.
	 */
	private static EpubSelectionListener mEpubSelectionListener;

	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * bookId and chapter_index come from the launching intent in onCreate and reach the fragments
	 * through their argument bundle.
	 */
	private static String bookId;
	private static int chapter_index;
	/**
	 * Page positions for a normal book; for an enhanced book the pager index is shifted up by
	 * HIGHLIGHTS_INT so the same constants still apply.
	 */
	private static final int CONTENT_INT =0;
	private static final int HIGHLIGHTS_INT =1;
	private static final int NOTES_INT =2;
	private static final int BOOKMARKS_INT =3;
	/**
	 * Parallel to suppotedLanguages, but languageCheck only matches against the codes in
	 * suppotedLanguages.
	 */
	private static String[] Languages = {"English","German","Italian","Japanese","Korean","Polish","Portugese","Spanish"};
	private static String[] suppotedLanguages = {"en","de","it","ja","ko","pl","pt","es"};
	/**
	 * Logical page position compared against the *_INT constants; it is written by swipes, tab
	 * taps and onPrepareOptionsMenu.
	 */
	private int currentPosition;
	private ArrayList<Fragment> fragmentList;
	private String[] normalEpubTitles;
	private String[] advanceEpubTitles;
	private EPUBManager epubManager ;
	private GoogleVersionPreferences mSharedPreferences;
	WindowManager.LayoutParams layoutParams;
	private MenuItem searchMenuItem = null;
	/**
	 * Starts at 0 for each new instance; onPrepareOptionsMenu advances it.
	 */
	private int screenLoadTabValue = 0;
	private SearchView search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notebook_layout);
		// Runs before the title arrays are read, so they are looked up after the locale
		// configuration has been updated.
		languageCheck();
		normalEpubTitles = getResources().getStringArray(R.array.normal_Epub_Titles);
		advanceEpubTitles = getResources().getStringArray(R.array.advance_Epub_Titles);
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);	
		epubManager = EPUBManager.getInstance();
		layoutParams = getWindow().getAttributes();
		// Window brightness follows the stored reader preference.
		layoutParams.screenBrightness = mSharedPreferences.getReaderBrightness();
		getWindow().setAttributes(layoutParams); 
		bookId = getIntent().getStringExtra("bookid");
		chapter_index = getIntent().getIntExtra ( "chapter_index", 0 );

		// One bundle object is shared by all fragments, so for a normal book every fragment also
		// gets chapter_index; for an enhanced book they get only bookid.
		Bundle bundle = new Bundle();
		bundle.putString("bookid",bookId);
		fragmentList = new ArrayList<Fragment>();
		//Tab fragments are created here.
		if(!epubManager.isEnhancedBook())
		{
			TOCFragment tocFragment = new TOCFragment();
			bundle.putInt ( "chapter_index", chapter_index );
			tocFragment.setArguments(bundle);
			fragmentList.add(tocFragment);
		}
		HighlightsFragment hilghlightsFragment = new HighlightsFragment();
		hilghlightsFragment.setArguments(bundle);
		fragmentList.add(hilghlightsFragment);
		NotesFragment notesFragment = new NotesFragment();
		notesFragment.setArguments(bundle);
		fragmentList.add(notesFragment);
		BookmarksFragment bookmarksFragment = new BookmarksFragment();
		bookmarksFragment.setArguments(bundle);
		fragmentList.add(bookmarksFragment);

		// Create the adapter that will return a fragment for each of the sections.
		if(!epubManager.isEnhancedBook())
			mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),normalEpubTitles,fragmentList);
		else
			mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), advanceEpubTitles, fragmentList);


		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		// Tab navigation mode must be set for the tabs added at the end of onCreate to show.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.notebook_pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// For an enhanced book this stores the raw pager index, for example 0 for
				// highlights; invalidateOptionsMenu then leads to onPrepareOptionsMenu, which
				// shifts it to 1.
				currentPosition = position;
				invalidateOptionsMenu();

				// Keeps the tab bar in step with a swipe; if this fires onTabSelected, that sets
				// the pager to the page it already shows.
				actionBar.setSelectedNavigationItem(position);
				                  
			}
		});
		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}
	/**
	 * recreate rebuilds the tabs and fragments through onCreate; languageCheck then reapplies the
	 * chosen locale to the base context's resources.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("checking","onconfig changed notebook");
		recreate();
		languageCheck();
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		currentPosition = tab.getPosition();
		// Here currentPosition is the tab index, so for an enhanced book it stays unshifted until
		// the onPrepareOptionsMenu call that this triggers.
		invalidateOptionsMenu();
		// If the page changes, this fires onPageSelected, which selects the same tab again.
		mViewPager.setCurrentItem(tab.getPosition());

	}
	/**
	 * Leaving or tapping the current tab again needs no action.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Fragment Pager Adapter for Tabs
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the activity's own list object, so pager positions are indices into the list
		 * onCreate built.
		 */
		private ArrayList<Fragment> fragmentList;
		private String[] titles;

		/**
		 * titles and fragmentList must line up by index, because getPageTitle and getItem use the
		 * same position.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.titles = titles;
		}

		// Return the Fragment associated with a specified position.
		@Override
		public Fragment getItem(int position) {
			// Returns the instance already built in onCreate; FragmentPagerAdapter calls getItem
			// only for a position it holds no fragment for.
			return fragmentList.get(position);
		}

		// Return the number of views available.
		@Override
		public int getCount() {
			return fragmentList.size();
		}
		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate( R.menu.notebook_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.notebook_search);
		// Collapsing the search view reloads the full highlight or note list, which drops the
		// filter; on other pages collapsing does nothing.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Returning true lets the search view expand.
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				switch(currentPosition) {
				case HIGHLIGHTS_INT:
					HighlightsFragment.refreshHighlightList();					
					break;
				case NOTES_INT:
					NotesFragment.refreshNoteList();				
					break;
				}
				return true;
			}
		});
		// The searchable configuration is looked up for this activity's own component, and turning
		// off iconified mode shows the text field straight away.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setContentDescription(getResources().getString (R.string.search_hint_hn));

		// Lists are filtered on every keystroke. Returning false from onQueryTextSubmit leaves the
		// submit to SearchView's default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// The contents and bookmarks pages have no search, so text typed there is ignored.
				switch(currentPosition) {
				case BOOKMARKS_INT:
					break;
				case HIGHLIGHTS_INT:
					HighlightsFragment.searchHighlights(newText);					
					break;
				case NOTES_INT:
					NotesFragment.searchNotes(newText);
					break;
				case CONTENT_INT:
					break;
				}
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Found again on every call and stored, so the visibility changes below act on the current
		// menu.
		searchMenuItem = menu.findItem(R.id.notebook_search); // search view instance
		// The state goes 0 to 1 on the first call, 1 to 2 on the second, and then stays 2. For
		// enhanced books the position is taken from the pager page plus one on every call. For
		// example, page 0 gives position 1, which is HIGHLIGHTS_INT.
		if(screenLoadTabValue == 0 || screenLoadTabValue == 2) {

			if(screenLoadTabValue !=2) {
				screenLoadTabValue = 1;
			}
			// Enhanced books have no contents tab, so positions are shifted by one.
			if(epubManager.isEnhancedBook()){
				currentPosition = mViewPager.getCurrentItem() + HIGHLIGHTS_INT;
			}
		}
		else if(screenLoadTabValue == 1 ) {
			screenLoadTabValue = 2;

		}
		// For a normal book currentPosition already equals the tab index; for example, tapping tab
		// 2 gives NOTES_INT and the search item is shown.
		if(!epubManager.isEnhancedBook())
		{
			switch (currentPosition) {
			case CONTENT_INT:
				// Hiding alone would leave an expanded search view open; collapsing it also fires
				// onMenuItemActionCollapse, which does nothing at this position.
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
				break;
			case HIGHLIGHTS_INT:
				searchMenuItem.setVisible(true);
				break;
			case NOTES_INT:
				searchMenuItem.setVisible(true);
				break;
			case BOOKMARKS_INT:
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
				break;
			}
		}
		else
		{
			// Recomputed on every call, whatever the counter says; for example, pager page 2 gives
			// 3, which is BOOKMARKS_INT, so search is hidden.
			currentPosition = mViewPager.getCurrentItem() + HIGHLIGHTS_INT;
			switch (currentPosition) {
			case HIGHLIGHTS_INT:
				searchMenuItem.setVisible(true);
				break;
			case NOTES_INT:
				searchMenuItem.setVisible(true);
				break;
			case BOOKMARKS_INT:
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
				break;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Static, so it can be called without an activity instance; the listener is also passed to the
	 * static setter of each fragment class.
	 */
	public static void setEpubSelectionListener(final EpubSelectionListener epubSelectionListener){
		mEpubSelectionListener = epubSelectionListener;
		TOCFragment.setEpubSelectionListener(mEpubSelectionListener);
		NotesFragment.setEpubSelectionListener(mEpubSelectionListener);
		HighlightsFragment.setEpubSelectionListener(mEpubSelectionListener);
		BookmarksFragment.setEpubSelectionListener(mEpubSelectionListener);
	}

	/**
	 * Passes a delete request on to the selection listener.
	 * @param item
	 * @param chapterIndex
	 * @param sectionPath
	 */
	public void onDelete ( EpubSelectionItem item, int chapterIndex,String sectionPath ) {
		// setEpubSelectionListener must have been called first, because the field is used here
		// without a null check.
		mEpubSelectionListener.onDelete ( item, chapterIndex,sectionPath  );
	}

	/**
	 * Chooses and applies the app locale. If no locale is saved (the literal "null" default) or
	 * following the device language is on (default true), the device language is stored when it
	 * contains a supported code; otherwise "en" is stored, but only if nothing was saved. Example:
	 * device "fr" with nothing saved stores "en"; device "fr" with "ja" saved keeps "ja"; device
	 * "de" stores "de". In every other case the saved locale is applied as it is.
	 */
	private void languageCheck() {
		SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
		String savedLocale = prefs.getString("locale", "null");
		Locale currentlocale = getResources().getConfiguration().locale;
		String currentDeviceLang = Locale.getDefault().getLanguage().toString();

		if (savedLocale.contains("null") || prefs.getBoolean("deviceLangSupportEnabled", true)) {

			Boolean deviceLangSupport = false;
			for(int i = 0; i < Languages.length; i++) {
				// contains is used rather than an exact match, so any device language string that
				// includes a listed code counts as supported.
				if(currentDeviceLang.contains(suppotedLanguages[i]) ) {
					deviceLangSupport = true;
				} 
			}
			if(deviceLangSupport) {
				prefs.edit().putString("locale", currentDeviceLang).commit();
			} else if(savedLocale.contains("null")) {
				prefs.edit().putString("locale", "en").commit(); 
			}


			Log.d("currentDeviceLang", ""+currentDeviceLang);
			// Set to true each time this branch runs, so later calls take this branch again while
			// the flag stays true.
			prefs.edit().putBoolean("deviceLangSupportEnabled", true).commit();
			Configuration config = new Configuration();
			// Reads back the value just written, or the earlier saved one; "en" is used only when
			// the preference holds nothing.
			config.locale = new Locale(prefs.getString("locale", "en"));
			getBaseContext().getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());

		} else {
			Configuration config = new Configuration();
			config.locale=new Locale(savedLocale); 
			getBaseContext().getResources().updateConfiguration (config,
					getResources().getDisplayMetrics());
		}
	}
}
