/*
 * Hosts the notebook screen: three action-bar tabs backed by a ViewPager that shows highlights,
 * notes and bookmarks fragments for the book id from the launching intent. Tab taps and page
 * swipes are kept in step through onTabSelected and the page-change listener; both record
 * currentPosition and rebuild the options menu. The search action is shown only on the highlights
 * and notes tabs. Typed text is kept in static searchtxt and passed to the static search method of
 * the current tab's fragment. languageCheck runs before the layout is inflated and again on
 * configuration changes, applying a locale stored in the "LangPref" preferences or taken from the
 * device.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

import java.util.List;
import java.util.Locale;

import soldebex.Common.PDFNetException;

public class PDFNotebookActivity extends FragmentActivity implements
		ActionBar.TabListener {

	
	
	/**
	 * Tab positions shared by the pager adapter, page titles, menu visibility and search switches;
	 * they must stay 0 to 2 to match getCount.
	 */
	private static final int HIGHLIGHTS_INT = 0;
	private static final int NOTES_INT = 1;

	private static final int BOOKMARKS = 2;

	public List<TOCItem> items;
	/**
	 * Index of the visible tab, starting at 0 (highlights); every search and menu decision
	 * switches on it.
	 */
	private int currentPosition;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * Stored here and also forwarded to all three fragments by setEpubSelectionListener.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	private ViewPager mViewPager;
	SearchView searchView;

	/**
	 * Static and set from the intent in onCreate; the pager adapter reads it whenever it creates a
	 * fragment.
	 */
	private static String bookId;
	private static String bookName;
	private static int chapter_index;
	/**
	 * The loop in languageCheck runs to Languages.length but reads suppotedLanguages, so the two
	 * arrays must keep the same length, eight here.
	 */
	private static final String[] Languages = { "English", "German", "Italian",
			"Japanese", "Korean", "Polish", "Portugese", "Spanish" };

	private static final String[] suppotedLanguages = { "en", "de", "it", "ja",
			"ko", "pl", "pt", "es" };
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;

	/**
	 * Public and static, so the last query outlives this activity instance and is restored when
	 * the search item expands again.
	 */
	public static String searchtxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first so the layout and tab titles below are loaded with the chosen locale's
		// resources.
		languageCheck();
		setContentView(R.layout.notebook_layout);

		// The try block only logs the page count; a null viewer throws NullPointerException there,
		// which the generic catch logs.
		mPdfViewCtrl = SoldeBexReaderActivity.getInstance();
		try {
			System.out.println(" mPdfViewCtrl = " + mPdfViewCtrl);
			System.out.println(" mPdfViewCtrl getPageCount = "
					+ mPdfViewCtrl.getDoc().getPageCount());
		} catch (PDFNetException e) {
			System.out.println(" mPdfViewCtrl e = " + e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			System.out.println(" mPdfViewCtrl exc e = " + e.getMessage());
			e.printStackTrace();
		}
		bookId = getIntent().getStringExtra("bookid");
		// Defaults to 0 when the intent has no "chapter_index" extra.
		chapter_index = getIntent().getIntExtra("chapter_index", 0);
		bookName = getIntent().getStringExtra("bookname");

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.notebook_pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding tab.

						currentPosition = position;
						invalidateOptionsMenu();
						actionBar.setSelectedNavigationItem(position);
					}

				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		languageCheck();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

		// Mirrors the swipe path: record the position, rebuild the menu, then move the pager to
		// the same page.
		currentPosition = tab.getPosition();
		invalidateOptionsMenu();
		// When the tab is selected, switch to the corresponding page in the
		// ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			Bundle bundleObj = new Bundle();

			bundleObj.putString("bookid", bookId);

			switch (i) {
			case HIGHLIGHTS_INT:
				Fragment fragment = new PDFHighlightsFragment();
				fragment.setArguments(bundleObj);
				return fragment;

			case NOTES_INT:
				PDFNotesFragment fragObj = new PDFNotesFragment();
				fragObj.setArguments(bundleObj);

				return fragObj;

			case BOOKMARKS:
				PDFBookmarksFragment frgObj = new PDFBookmarksFragment();
				frgObj.setArguments(bundleObj);
				return frgObj;
			}

			return null;
		}

		@Override
		public int getCount() {
			// Show HIGHLIGHTS, NOTES, BOOKMARKS
			return 3;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Generate title based on item position
			switch (position) {
			case HIGHLIGHTS_INT:
				// Titles come from string resources, so they follow the locale applied by
				// languageCheck.
				return getResources().getString(R.string.highlight);

			case NOTES_INT:
				return getResources().getString(R.string.notes);
			case BOOKMARKS:
				return getResources().getString(R.string.bookmarks);
			}
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notebook_menu, menu);
		final MenuItem menuItem = menu.findItem(R.id.notebook_search);
		// Expanding restores the last searchtxt into the current tab's filter; collapsing clears
		// it with "" and, on the highlights tab, also reloads the highlight list.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				setsearchdata(searchtxt);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Also overwrites searchtxt with "", so the next expand starts with an empty
				// filter.
				setsearchdata("");

				switch (currentPosition) {
				case HIGHLIGHTS_INT:
					PDFHighlightsFragment.refreshHighlightList();
					break;

				case NOTES_INT:
					Log.d("PDFNotebookActivity",
							"onMenuItemActionCollapse: NOTES_INT");
					break;

				default:
					break;
				}
				return true;
			}
		});
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Uses this activity's searchable configuration, and setIconifiedByDefault(false) shows
		// the text field directly instead of a search icon.
		searchView = (SearchView) menuItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				setsearchdata(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The typed text is stored as searchtxt and then filters the current tab.
				searchtxt = newText;
				switch (currentPosition) {
				case HIGHLIGHTS_INT:
					// searchtxt was just set to newText, so getSearchtxt returns that text and
					// both branches pass the same text; for example, typing "ab" filters
					// highlights by "ab".
					if (getSearchtxt() != null) {
						PDFHighlightsFragment.searchHighlights(getSearchtxt());
					} else {
						PDFHighlightsFragment.searchHighlights(newText);
					}
					break;

				case NOTES_INT:
					if (getSearchtxt() != null) {
						PDFNotesFragment.searchNotes(getSearchtxt());
					} else {
						PDFNotesFragment.searchNotes(newText);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});

		return true;
	}

	/**
	 * Stores the text and filters only the current tab; on the bookmarks tab the default case
	 * ignores it.
	 */
	public void setsearchdata(String name) {
		searchtxt = name;
		switch (currentPosition) {
		case HIGHLIGHTS_INT:
			PDFHighlightsFragment.searchHighlights(searchtxt);
			break;
		case NOTES_INT:
			PDFNotesFragment.searchNotes(searchtxt);
			break;

		default:
			break;
		}
	}

	public String getSearchtxt() {
		return searchtxt;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.notebook_search);
		// Show the appropriate options based on what tab was selected
		switch (currentPosition) {
		case HIGHLIGHTS_INT:
			item.setVisible(true);
			break;
		case NOTES_INT:
			item.setVisible(true);
			break;
		// Hiding the item also collapses its search view; if it was expanded, that fires the
		// collapse listener, which clears searchtxt.
		case BOOKMARKS:
			item.setVisible(false);
			item.collapseActionView();
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * One call sets the static listener here and in all three notebook fragments.
	 */
	public static void setEpubSelectionListener(
			EpubSelectionListener mEpubSelectionListener) {
		PDFNotebookActivity.mEpubSelectionListener = mEpubSelectionListener;

		PDFNotesFragment.setEpubSelectionListener(mEpubSelectionListener);
		PDFHighlightsFragment.setEpubSelectionListener(mEpubSelectionListener);

		PDFBookmarksFragment.setEpubSelectionListener(mEpubSelectionListener);

	}

	public void onDelete(EpubSelectionItem epubSelectionItem, int pos,
			int fromFlag) {

	}

	private  void languageCheck() {
		String language="";
		boolean deviceLangSupported = false;
		
			SharedPreferences prefs = getSharedPreferences("LangPref",
					MODE_PRIVATE);
			// The literal text "null" is the default when no locale is stored, and the checks
			// below test for it with contains.
			language = prefs.getString("locale", "null");
			Locale current = getResources().getConfiguration().locale;
			String currentDeviceLang = Locale.getDefault().getLanguage()
					.toString();
			// a stored locale is used only when following the device language is turned off
			if (!language.contains("null")
					&& !prefs.getBoolean("deviceLangSupportEnabled", true)) {
				Configuration config = new Configuration();
				config.locale = new Locale(language);
				getBaseContext()
						.getResources()
						.updateConfiguration(config,
								getResources().getDisplayMetrics());
			} else {

				for (int count = 0; count < Languages.length; count++) {
					// Substring match, so a device language of "de" matches the code "de" and
					// marks the device language as supported.
					if (currentDeviceLang.contains(suppotedLanguages[count]))
						deviceLangSupported = true;
				}
				if (deviceLangSupported == true) {
					// A supported device language overwrites the stored locale; an unsupported one
					// such as "fr" stores "en" only when nothing was stored, so an earlier "it" is
					// kept.
					prefs.edit().putString("locale", currentDeviceLang).commit();
				} else {
					if (language.contains("null")) {
						prefs.edit().putString("locale", "en").commit();
					}

				}
				Log.d("currentDeviceLang", "" + currentDeviceLang);
				// Always re-enables following the device language in this branch, so the
				// stored-locale branch above runs only if something else has turned the flag off.
				prefs.edit().putBoolean("deviceLangSupportEnabled", true)
						.commit();
				Configuration config = new Configuration();
				// Reads back the value just committed, with "en" as fallback, and pushes it into
				// the base context's resources so later string lookups use it.
				config.locale = new Locale(prefs.getString("locale", "en"));
				getBaseContext()
						.getResources()
						.updateConfiguration(config,
								getResources().getDisplayMetrics());
			}
		
	}

}
