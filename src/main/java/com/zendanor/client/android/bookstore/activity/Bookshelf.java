/*
 * Shows the user's downloaded books, and video books where present, as a paged grid backed by
 * BookshelfAdapter and MultiPageListView. createView builds the views and the adapter. Tab
 * buttons, search (SearchView or ACTION_SEARCH intents), category menu items and the page arrows
 * all change the adapter's filter, sort or page and then call updateNavigationStatus and
 * setNavigation to redraw the header. Each onResume checks the device clock against a stored
 * server time and the last close time, then either rebuilds the adapter or shows a blocking alert.
 * The static mShelfInst and isVideo fields carry state across instances.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.adapters.BookshelfAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PermissionsUtil;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class Bookshelf extends BaseActivity {
	private MultiPageListView listView;
	private BookshelfAdapter baseAdapter;
	private ImageView storeButtonImage,bookshelfButtonImage,bookshelf_banner,bookshelfArrowleft,bookshelfArrowImage,bookshelfArrowright;
	private RelativeLayout storeLayout,bookshelfLayout,store_page_navigator;
	private FrameLayout bookshelfBorderLayout,storeBorderLayout;
	private TextView  navigationStatus2, navigationStatus;
	private AlertDialog deviceSettingChangedAlterDialog;
	private View mLayout;
	private SharedPreferences mDownloadUrlPreferences;
	private GoogleVersionPreferences mVersionPreferences;

  /**
   * Set to true by showDeviceSettingChangedAlert and back to false when the clock checks pass. It
   * is passed into every new BookshelfAdapter, and while true onStop skips
   * saveLastClosedDeviceTime.
   */
  private boolean isDeviceSettingChanged = false;
  private static Bookshelf mShelfInst;

  public static Bookshelf getBookShelfInst() {
    return mShelfInst;
  }

	public PermissionsUtil permission;
	final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 20;
	private Activity activity;

	/**
	 * createView resets state and laststate to false each time it runs.
	 */
	boolean state = false;
	boolean laststate = false;
	boolean rghtstate = false;
	/**
	 * Set when a query is submitted. updateNavigationStatus consumes it once to show a "not found"
	 * toast when the result is empty.
	 */
	boolean searched;
	Button btn_book;
	Button btn_video;

	RelativeLayout rl_tab_holder;
	LinearLayout mybookhelf_items;

	/**
	 * Empty at first and null after the search view is closed or collapsed, so the tab handlers
	 * test for both before reapplying a filter.
	 */
	String SearchFilterString ="";

	MenuItem menuItem =null;

	String TAG=Bookshelf.class.getSimpleName();
	/**
	 * Swipe thresholds in pixels, scaled from density-independent values at the end of createView.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	WindowManager.LayoutParams layout_;

	/**
	 * Static, so the selected tab ("yes" for video, "no" for books) outlives any one instance;
	 * ViewUpdate reads it to restore the tab styling.
	 */
	public static String isVideo= "no";

	@Override
	protected void createView(Bundle savedInstanceState) {
		setContentView(R.layout.mybookshelf);
		// Each new shelf replaces the shared instance. getBookShelfInst returns null until the
		// first one is created and after the current one is destroyed.
		mShelfInst=this;
		mDownloadUrlPreferences= getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
            mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
            activity=this;
              permission=new PermissionsUtil(activity,this);
              // Kept so resume can change screenBrightness on the same attributes object and
              // reapply it to the window.
              layout_= getWindow().getAttributes();
		Typeface tfLStroke = Typeface.createFromAsset(context.getAssets(),
		          "fonts/lato_regular.ttf");
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
		navigationStatus.setText(catename);
		navigationStatus2 = (TextView) findViewById(R.id.store_navigator_text2);
		navigationStatus.setTypeface(tfLStroke);
		navigationStatus2.setTypeface(tfLStroke);
		bookshelfLayout = (RelativeLayout) findViewById(R.id.bookshelf_button_layout);
		bookshelfBorderLayout = (FrameLayout) findViewById(R.id.bookshelf_button_border);
		bookshelf_banner = (ImageView) findViewById(R.id.store_header_banner);
		// The header banner stays visible only when the stored version preferences enable it for
		// the bookshelf.
		if(!mVersionPreferences.getonbookshelf()){
			bookshelf_banner.setVisibility(View.GONE);
		}
		bookshelfArrowImage = (ImageView) findViewById(R.id.bookshelf_button_arrowimage);
		bookshelfButtonImage = (ImageView) findViewById(R.id.bookshelf_button_imageview);
		bookshelfArrowleft = (ImageView) findViewById(R.id.store_page_leftnavigator);
		setleftArrow(bookshelfArrowleft);
		bookshelfArrowright = (ImageView) findViewById(R.id.store_page_rightnavigator);
		setrightArrow(bookshelfArrowright);

		storeLayout = (RelativeLayout) findViewById(R.id.store_button_layout);
		storeBorderLayout = (FrameLayout) findViewById(R.id.store_button_border);
		storeButtonImage = (ImageView) findViewById(R.id.store_button_imageview);
		btn_book=(Button) findViewById(R.id.btn_book);
		btn_video=(Button) findViewById(R.id.btn_video);

		rl_tab_holder=(RelativeLayout)findViewById(R.id.rl_tab_holder);
		store_page_navigator=(RelativeLayout) findViewById(R.id.store_page_navigator);
		mybookhelf_items=(LinearLayout)findViewById(R.id.mybookhelf_items);

		// The tab row, page navigator and item container start hidden; setVisibilityTab reveals
		// them.
		rl_tab_holder.setVisibility(View.GONE);
		store_page_navigator.setVisibility(View.GONE);
		mybookhelf_items.setVisibility(View.GONE);

		// Book tab: with an active search filter it restarts at page 1, offset 0, resets the book
		// count and reapplies the filter. Otherwise it only refreshes the current page and
		// restores the category title.
		btn_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVideo="no";
				btn_book.setBackgroundResource(R.drawable.tab_bg_selected);
				btn_book.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_book_selected, 0, 0, 0);
				btn_video.setBackgroundResource(R.drawable.tab_bg);
				btn_video.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_video,0,0,0);
				if(SearchFilterString!=null && !(SearchFilterString.isEmpty())){
					    baseAdapter.setCurrentPage(1);
						baseAdapter.setOffSet(0);
						baseAdapter.resetCurrentBooksCount();
					baseAdapter.sortBy(3,SearchFilterString);
					baseAdapter.refreshPage();
					updateNavigationStatus();
					setNavigation();
					}else{
				baseAdapter.refreshPage();
				navigationStatus.setText(catename);
				updateNavigationStatus();
                 }
			}
		});
		// Video tab: the filtered branch matches the book tab. The unfiltered branch also returns
		// to page 1 and offset 0 and recomputes the arrows with setNavigation.
		btn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isVideo="yes";
				btn_book.setBackgroundResource(R.drawable.tab_bg);
				btn_book.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_book,0,0,0);
				btn_video.setBackgroundResource(R.drawable.tab_bg_selected);
				btn_video.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_video_selected,0,0,0);
				if(SearchFilterString!=null && !(SearchFilterString.isEmpty())){
					 baseAdapter.setCurrentPage(1);
					 baseAdapter.setOffSet(0);
					 baseAdapter.resetCurrentBooksCount();
				     baseAdapter.sortBy(3,SearchFilterString);
					baseAdapter.refreshPage();
					updateNavigationStatus();
					setNavigation();
					}else{

						baseAdapter.setCurrentPage(1);
		     			baseAdapter.setOffSet(0);
        				baseAdapter.refreshPage();
        				updateNavigationStatus();

        				setNavigation();
         			}
			}
		});

		listView = (MultiPageListView) findViewById(R.id.mybookhelf_listview);
		// The adapter is sized from the list view's page item count, column count and maximum row
		// height. When one already exists it is resized instead of rebuilt.
		if (baseAdapter == null) {
			baseAdapter = new BookshelfAdapter(activity, this, client,listView.getPageItemCount(), listView.getPageColumnCount(), listView.getMaxRowHeight(),isDeviceSettingChanged);
			setAdapter(baseAdapter);
		} else
			baseAdapter.update(listView.getPageItemCount(),listView.getPageColumnCount(), listView.getMaxRowHeight());

		listView.setAdapter(baseAdapter);
		listView.setSmoothScrollbarEnabled(true);
		listView.setAnimationCacheEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		updateNavigationStatus();

		// The no-argument createView resets the title and disables the left arrow for the first
		// page. setNavigation then recomputes the arrows.
		createView();
		setNavigation();

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp to pixels and adds 0.5 so the int cast rounds. At densityDpi 320, 120 * 320
		// / 160 = 240 px, the off-path limit becomes 500 px and the velocity threshold 400 px.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);
	}

	@Override
	public void createView() {
		// ImageView.setAlpha(int) takes 0 to 255, so 50 leaves the disabled left arrow at about a
		// fifth of full opacity.
		navigationStatus.setText(catename);
		enablehome = false;
		bookshelfArrowleft.setEnabled(enablehome);
		bookshelfArrowleft.setAlpha(50);
		state = false;
		laststate = false;
	}
	@Override
	public void setConnectionAlert(){
	  // The offline alert appears only when both the shelf and the catalogs are empty; with any
	  // local content the user can still browse.
	  if(client.getBookselfItemsCount() == 0 && client.getCatalogsCount() == 0
				  && !isOnline()){
		  showAlert(
				  getResources().getString(R.string.network_not_available),
				  getResources().getString(R.string.network));
	  }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The clock check runs on every return to the foreground, not only at creation.
		verifyDeviceSettingChanged();
	}

	/* (non-Javadoc)
	 * @see com.zendanor.client.android.bookstore.activity.BaseActivity#destroyView()
	 */
	@Override
	protected void destroyView() {
		if(Logger.isDebugLevel())
			Logger.debug(getClass(), "destroyView method -");
		// Cleared only when this is still the registered instance, so destroying an older shelf
		// doesn't wipe a newer shelf's reference.
		if (mShelfInst == this)
			mShelfInst = null;
		setResult(RESULT_OK);
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	if(Logger.isDebugLevel())
			Logger.debug(getClass(), "onNewIntent method -"+intent.getAction());
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Search results arrive here as ACTION_SEARCH. The title becomes the "all" label, ">>" and
        // the query; if the title view was never bound, it is looked up and given only the query
        // and the font.
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(action)) {
        String query = intent.getStringExtra(SearchManager.QUERY);
       if(navigationStatus!=null){
			navigationStatus.setText(getResources().getString(R.string.all)+">>"
					+query);
        }else{
        	navigationStatus=(TextView)findViewById(R.id.store_navigator_text1);
        	navigationStatus.setText(query);
        	Typeface tfLStroke = Typeface
					.createFromAsset(context.getAssets(),
					"fonts/lato_regular.ttf");
			navigationStatus.setTypeface(tfLStroke);
        }
        // Each single quote is doubled, so O'Brien becomes O''Brien. The escaped text is stored in
        // SearchFilterString as well, so the tab handlers reapply the same escaped form.
        query = query.replace("'", "''");
        baseAdapter.setCurrentPage(1);
			baseAdapter.setOffSet(0);
        SearchFilterString = query;
        baseAdapter.sortBy(3, query);
        updateNavigationStatus();
		    	setNavigation();
        }
    }

	@Override
	public void updateNavigationStatus() {
		// For example, first 1, last 12 and total 40 give "1 - 12 of 40 ", with "of" taken from
		// resources. A total of zero shows the placeholder text instead and, right after a
		// submitted search, a toast.
		String nStatus = baseAdapter.getFirstPosition() + " - "
				+ baseAdapter.getLastPosition() + " "
				+getResources().getString(R.string.of)+" "
				+ baseAdapter.getTotalItemsCount()+" ";
		if (baseAdapter.getTotalItemsCount() != 0) {
			navigationStatus2.setText(nStatus);
			moveToTop();
		} else {
			navigationStatus2.setText(R.string.txt_showing);
			if (searched) {
				searched = false;
				Toast.makeText(getApplicationContext(),
						R.string.search_results_not_found, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void showAlert(String title, String subTitle) {
		// The subTitle argument becomes the dialog title and title becomes the message body.
		// setConnectionAlert therefore shows network_not_available as the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(subTitle);
		builder.setMessage(title)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shelfmenu_cp, menu);
		SearchManager searchManager = (SearchManager)
        getSystemService(Context.SEARCH_SERVICE);
		// From Honeycomb on, search is an action-bar SearchView; older versions fall back to
		// onSearchRequested in onOptionsItemSelected.
		if (AndroidVersion.getVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			SearchView searchView =
	        (SearchView) menu.findItem(R.id.search_icon_new_shelf).getActionView();
	    menuItem = menu.findItem(R.id.search_icon_new_shelf);
     searchView.setSearchableInfo(
              searchManager.getSearchableInfo(getComponentName()));
     searchView.setIconifiedByDefault(true);
     searchView.setSubmitButtonEnabled(true);
     // Collapsing the search item clears the filter, resets the offset, sorts all items in the
     // current order and restores the title. Expansion is always allowed.
     menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			        @Override
			        public boolean onMenuItemActionExpand(MenuItem item) {
			            return true;
			         }
			        @Override
			        public boolean onMenuItemActionCollapse(MenuItem item) {
			        	SearchFilterString=null;
			        	baseAdapter.setOffSet(0);
						baseAdapter.sortBy( Constants.SORTBY_ALL, null,
								currentSortOrder);
							baseAdapter.refreshPage();
							navigationStatus.setText(catename);

					updateNavigationStatus();
			    		setNavigation();

			            return true;
			        }
     });

     // Closing the search view performs the same reset as collapsing. Returning false lets
     // SearchView also run its default close behaviour.
     searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				SearchFilterString=null;
				baseAdapter.setOffSet(0);
					baseAdapter.sortBy(
						Constants.SORTBY_ALL, null, currentSortOrder);
										baseAdapter.refreshPage();

					navigationStatus.setText(catename);

					updateNavigationStatus();
		    		setNavigation();
					System.out
							.println("Bookshelf.onCreateOptionsMenu(...).new OnCloseListener() {...}.onClose()");
				return false;
			}
		});
     // Submit only marks that a search happened. Returning false lets SearchView run its default
     // action and send the search intent, whose query is applied in onNewIntent.
     searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searched = true;
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});
		}
		return true;
	}
	/*
	 * Handling the Events On click of Menu Items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// removeDialog before showDialog drops the cached managed dialog, so the support screen is
		// built again each time.
		case R.id.support_shelf: {
			showBackOnDialog = false;
			removeDialog(FullScreenDialog.SCREEN_SUPPORT);
			showDialog(FullScreenDialog.SCREEN_SUPPORT);
			return true;
		}
		// The application-wide bookShelfSync flag is set before SyncNotificationActivity starts;
		// offline users get the network alert and no sync.
		case R.id.shelf_sync: {
			if (!isOnline()) {
				showAlert(
						getResources().getString(
								R.string.network_not_available),
						getResources().getString(R.string.network));
			} else {
				 ((AhaApplication)
				 context.getApplicationContext()).bookShelfSync=true;

				startActivity(new Intent(this,SyncNotificationActivity.class));
			}
			return true;
		}
		case R.id.search_icon_new_shelf: {
			if(Logger.isDebugLevel())
				Logger.debug(getClass(), "Search Button clicked =");
			if (AndroidVersion.getVersion() < Build.VERSION_CODES.HONEYCOMB)
				onSearchRequested();
		 return true;
		}
		case R.id.sort_icon_new_shelf: {
			showDialog(FullScreenDialog.SCREEN_SORT);
			return true;
		}
		case R.id.category_icon_new_shelf: {
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			updateNavigationStatus();
			return true;
		}
		// Restyles the store and bookshelf buttons, opens StoreHome with the current sort order
		// and then finishes this activity through pause().
		case R.id.catalog_icon_new_shelf: {
			storeButtonImage.setImageResource(R.drawable.button_store_normal);
			storeBorderLayout.setBackgroundResource(R.drawable.button_bg);
			storeLayout.setSelected(true);
			bookshelfArrowImage.setVisibility(View.VISIBLE);
			bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_highlighted);
			bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
			bookshelfLayout.setSelected(true);
			isVideo = "no";
			System.out.println("Bookshelf.onOptionsItemSelected()");
			Intent intent = new Intent(this, StoreHome.class);
			intent.putExtra("sort_order", currentSortOrder);
			startActivity(intent);
			pause();
			return true;
		}

		case R.id.account_icon_new_shelf: {

			// Signed-up users get the sign-out screen and everyone else gets the account screen.
			if(client.isSignedUp())
			{
				showDialog(FullScreenDialog.SCREEN_SIGNOUT);
			}else
			{
				showDialog(FullScreenDialog.SCREEN_ACCOUNT);
			}
			return true;



		}
		case R.id.aboutus_shelf: {
			showBackOnDialog = false;
			showDialog(FullScreenDialog.SCREEN_ABOUT_US);
			return true;
		}

		// Each category item updates catename, resets the offset, asks the adapter for that
		// category in the current sort order, then refreshes the title and navigation.
		case R.id.Show_institutional_icon_new_shelf:
		{
			catename= getResources().getString(R.string.Show_institutional);
			adapter.setOffSet(0);
			adapter.sortBy( Constants.SORTBY_INSTITUTIONAL_BOOK, null,
					currentSortOrder);
			navigationStatus.setText(catename);
			updateNavigationStatus();setNavigation();
			return true;
		}
		case R.id.recent_download_icon_new_shelf:
		{
			catename = getResources().getString(R.string.recent_download);
			adapter.setOffSet(0);
			adapter.sortBy( Constants.SORTBY_RECENT_DOWNLOAD_BOOK, null,
					currentSortOrder);
			navigationStatus.setText(catename);
			updateNavigationStatus();setNavigation();
			return true;
		}
		case R.id.all_books_icon_new_shelf:
		{
			catename = " "+ getResources().getString(R.string.all);
			adapter.setOffSet(0);
			adapter.sortBy(Constants.SORTBY_ALL, null,	currentSortOrder);
			navigationStatus.setText(catename);
			updateNavigationStatus();setNavigation();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}


	/*
	 * Handle onclick events for shelf
	 */
	@Override
	public void handleClickEvents(View v) {
		if(Logger.isDebugLevel())
		Logger.debug(this.getClass(),"$$handleClickEvents ="+v.getId());
		switch(v.getId()){
		// The bookshelf button only restyles the two buttons, because this screen is already the
		// bookshelf.
		case R.id.bookshelf_button_border:
		case R.id.bookshelf_button_imageview:{
			if(Logger.isDebugLevel())
				Logger.debug(this.getClass(),"Start the bookshelf activity =" +v.getId());
			storeButtonImage.setImageResource(R.drawable.button_store_normal);
			storeBorderLayout.setBackgroundResource(R.drawable.button_bg);
			storeLayout.setSelected(false);
			bookshelfArrowImage.setVisibility(View.VISIBLE);
			bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
			bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_white);
			bookshelfLayout.setSelected(true);
		}break;
		// The left arrows and the first header text step back a page; the right arrows and the
		// second header text step forward.
		case R.id.leftarrow:
		case R.id.store_navigator_text1:

		case R.id.store_page_leftnavigator: {
			if(Logger.isDebugLevel())
				Logger.debug(this.getClass()," Scroll to previous page  =" +v.getId());
			baseAdapter.movePrevious();
			updateNavigationStatus();setNavigation();
		}break;

		case R.id.rightarrow:
		case R.id.store_navigator_text2:
		case R.id.store_page_rightnavigator: {
			if(Logger.isDebugLevel())
				Logger.debug(this.getClass()," Scroll to next page  =" +v.getId());
			baseAdapter.moveNext();
			updateNavigationStatus();setNavigation();
		}break;
	// Unlike the menu item, this path starts StoreHome without a sort_order extra, then finishes
	// this activity.
	case R.id.store_button_border:
	case R.id.store_button_imageview:{
		if(Logger.isDebugLevel())
			Logger.debug(this.getClass(),"Show Bookinfo dialog =" +v.getId());
		storeButtonImage.setImageResource(R.drawable.button_store_normal);
		storeBorderLayout.setBackgroundResource(R.drawable.button_bg);
		storeLayout.setSelected(true);
		bookshelfArrowImage.setVisibility(View.VISIBLE);
		bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_highlighted);
		bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
		bookshelfLayout.setSelected(true);
		startActivity(new Intent(this,StoreHome.class));
		pause();
	}break;
		case R.id.store_category_button:{
			if(Logger.isDebugLevel())
				Logger.debug(this.getClass(),"Category Button clicked ="+v.getId());
			showDialog(FullScreenDialog.DOWNLOAD_CATEGORY);
		}break;
		default:{
			if(Logger.isDebugLevel())
				Logger.debug(this.getClass(), "onClick id=" + v.getId());
		}break;
		}
	}

	/*
	 * Asks for confirmation before deleting the books marked for deletion.
	 */
	@Override
	public void showAlertMessage(String title, String subTitle) {
		// OK deletes the marked items through the client and then clears the marked list. Cancel
		// clears the list without deleting. The list is empty after either button, and the clear
		// must follow deleteBook, which receives that same list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(subTitle);
		builder.setMessage(title)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								client.deleteBook(baseAdapter
								.getMarkedDeleteItems());
								baseAdapter.getMarkedDeleteItems()
								.clear();
								dialog.dismiss();
							}
						});
		builder.setNegativeButton(R.string.txt_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						baseAdapter.getMarkedDeleteItems().clear();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void deleteDownloaded(){
		baseAdapter.deleteDownloadedItem();
	}

	@Override
  protected void resume() {
	  // A set bookshelfbool flag in the "account" preferences is cleared and committed. On every
	  // resume the stored reader brightness is then applied to the window, the page is refreshed
	  // and Flurry tracking starts, paired with endFlurry in onStop.
	  SharedPreferences settings = context.getSharedPreferences("account", 0);
      SharedPreferences.Editor editor = settings.edit();
     boolean bookshelfActive =  settings.getBoolean(bookshelfbool, false);
    if(bookshelfActive){
			editor.putBoolean(bookshelfbool, false);
			editor.commit();
    String pkgName = context.getPackageName();
    Intent intent = new Intent(pkgName);
    intent.setClassName(context, Bookshelf.class.getSimpleName());
    intent.putExtra(StoreHome.class.getSimpleName(), "GiglyaLogin");
		}
    layout_.screenBrightness = mVersionPreferences.getReaderBrightness();
    getWindow().setAttributes(layout_);
    adapter.refreshPage();
    FlurryImpl.startFlurry(this);
	}

	@Override
  public void pause() {
	// Finishing here means leaving for the store removes the shelf from the back stack.
	finish();
	}

	@Override
	protected void onStop() {

	super.onStop();
	FlurryImpl.endFlurry(this);
	// While the clock is flagged as altered, saveLastClosedDeviceTime is skipped.
	if(!isDeviceSettingChanged)
            saveLastClosedDeviceTime();
	}

	@Override
	public void onBackPressed() {

		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();

	}
	/**
	 * The server stamp is stored in seconds and multiplied by 1000; 43200000 ms is 12 hours. With
	 * no stored server stamp nothing changes. If now is more than 12 hours from server time, the
	 * alert shows: server "1000000" gives 1,000,000,000 ms, so a now of 1,050,000,000 is
	 * 50,000,000 ms off and triggers it. Otherwise, a last close time of 0 passes, and a last
	 * close within 12 hours of now passes. A pass clears the flag and rebuilds the adapter; a
	 * failed close-time check shows the alert.
	 */
	public void verifyDeviceSettingChanged() {
		long mLastClosedDeviceTime = settings.getLong("CloseDeviceTimeStamp", 0);
		String serverTimeStamp = settings.getString("ServerTimeStamp", "");
		long serverTimeStampLong = 0;
		long currentTimeStampMilli = System.currentTimeMillis();

		if (serverTimeStamp != null && serverTimeStamp.length() > 0) {
			serverTimeStampLong = Long.parseLong(serverTimeStamp) * 1000;
			if(currentTimeStampMilli >= (serverTimeStampLong - 43200000L)
				&& currentTimeStampMilli <= (serverTimeStampLong + 43200000L)) {
				//Current time falls within twelve hours before or after server time
				if (mLastClosedDeviceTime != 0) {
					if((mLastClosedDeviceTime + 43200000L) >= currentTimeStampMilli
					   && currentTimeStampMilli >= (mLastClosedDeviceTime - 43200000L)) {
						isDeviceSettingChanged = false;
									refreshView();
					}
					else
					  showDeviceSettingChangedAlert();
			}
			else {
				isDeviceSettingChanged = false;
				refreshView();
			}
			}
			else
			 showDeviceSettingChangedAlert();
		}
	}

	public void showDeviceSettingChangedAlert() {
		// The flag is set first, so the refreshView from the OK button builds an adapter that sees
		// the altered clock. A dialog already showing is dismissed so repeated resumes don't stack
		// alerts.
		isDeviceSettingChanged = true;
		if(deviceSettingChangedAlterDialog != null && deviceSettingChangedAlterDialog.isShowing())
			deviceSettingChangedAlterDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Device Time Altered");
		builder.setMessage("It appears that your device date is not set to the current time. Please correct the device date and try again")
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								refreshView();
							}
						});
		deviceSettingChangedAlterDialog = builder.create();
		deviceSettingChangedAlterDialog.show();
	}
	private void refreshView() {
		// Builds a new adapter that carries the current isDeviceSettingChanged and the list's
		// current page geometry, then registers it with both setAdapter and the list view.
		baseAdapter=new BookshelfAdapter(activity,this,client,
				listView.getPageItemCount(),
				listView.getPageColumnCount(),
	      listView.getMaxRowHeight(),
	      isDeviceSettingChanged);
		setAdapter(baseAdapter);
		listView.setAdapter(baseAdapter);
	}

	@Override
	public void moveToTop() {
		// Called by updateNavigationStatus whenever the page has items, so each page change starts
		// at the top.
		listView.setSelectionAfterHeaderView();
	}

	@Override
	protected void ViewUpdate(Bundle savedInstanceState)
	{
		// Restores the tab styling from the static isVideo, then refreshes the page and the header
		// counts for that tab.
		if(isVideo.equals("yes"))
		{

			btn_book.setBackgroundResource(R.drawable.tab_bg);
			btn_video.setBackgroundResource(R.drawable.tab_bg_selected);
			btn_book.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_book, 0, 0, 0);
			btn_video.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_video_selected,0,0,0);


					baseAdapter.refreshPage();
			updateNavigationStatus();

		}
		else
		{
			btn_book.setBackgroundResource(R.drawable.tab_bg_selected);
			btn_video.setBackgroundResource(R.drawable.tab_bg);
			btn_book.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_book_selected,0,0,0);
			btn_video.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_video, 0, 0, 0);

			baseAdapter.refreshPage();
			updateNavigationStatus();

		}
		}
	/**
	 * Reveals the three containers hidden in createView. The video tab stays visible only when the
	 * client reports video books on the shelf.
	 */
	public void setVisibilityTab(){
		rl_tab_holder.setVisibility(View.VISIBLE);
		store_page_navigator.setVisibility(View.VISIBLE);
         mybookhelf_items.setVisibility(View.VISIBLE);
		
	isVideoBookExits=client.getBookselfItemsContainVideoBooks();
		if(isVideoBookExits){
		btn_video.setVisibility(View.VISIBLE);
		}else{
			btn_video.setVisibility(View.GONE);
		}

	}
}
