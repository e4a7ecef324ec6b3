/*
 * Lists the bookmarks of one book, whose id comes from the launching intent, in a ListView fed by
 * BookmarksPDFAdapter, and uses an edit button to show or hide delete icons. mEditButtonClicked
 * holds the mode: 0 while editing and -1 otherwise; onClick flips it, and changeButtonText and
 * refreshList apply it to the button and the list. On rotation, onRetainNonConfigurationInstance
 * packs the mode into MyBackup and onCreate reads it back. The DAO is created in onStart and
 * closed in onPause, and the Flurry session runs from onResume to onStop.
 */
package com.zendanor.bowker.android;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.adapter.BookmarksPDFAdapter;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.db_client.BookmarksHelper;
import com.zendanor.bowker.android.reader.common.Utility;

public class BookmarkActivity extends Activity  {
	BookmarksPDFAdapter adapter ;
	public  ListView mList;
	private Button btnEdit;
	private Button btnAdd;
	private String bookid;
	private BookmarksDAO datasource;
	private Cursor bookmarkCursor;
	private BookmarksHelper bookmarkHelper;	
	/**
	 * Static, so the value survives this activity instance and other code can read whether a
	 * bookmark was picked.
	 */
	public static boolean bookmarkFlag;
	private TextView bookmark_textview_head;
	
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookmarks);
		
		btnEdit = (Button) findViewById(R.id.edit_bookmarks);
		bookmark_textview_head = (TextView) findViewById(R.id.bookmark_textview_head);
		Typeface face_lato = Typeface.createFromAsset(getAssets(), "fonts/lato_regular.ttf");
		bookmark_textview_head.setTypeface(face_lato);
		mList = (ListView) findViewById(android.R.id.list);
		
		Bundle extras = getIntent().getExtras();
		// getExtras() must not be null, that is, the intent has to carry a "bookid" extra.
		bookid = extras.getString("bookid");
		
		MyBackup back = (MyBackup) getLastNonConfigurationInstance();
	// Restore the value of list icons and visible holder if the bookmark screen is as a result of rotation
		if(back != null){
		mShowIcon = back.getShowIcon();
		adapter = new BookmarksPDFAdapter(this,mShowIcon,bookid);
		adapter.setVisibleHolder(back.getBackupHolder()); 
		adapter.setList(mList);
		
		mEditButtonClicked = back.editButtonClicked;
			changeButtonText(mEditButtonClicked);
		
			
		}
		else{
		adapter = new BookmarksPDFAdapter(this,bookid);
		}
		mList.setAdapter(adapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView <?> parent,View view,int position,long id)
			{
				// Taps navigate only outside edit mode; while mEditButtonClicked is 0 they are
				// ignored.
				if(mEditButtonClicked != 0){
					int index = findCurrentPosition(position,mList);
					String item = getBookmarkItemText(index,false);
					// Cover entries carry no number, so they map to page 0. For example, "Page
					// Cover " loses its first five characters, becomes "Cover " and then "0".
					if (item.equalsIgnoreCase("Cover ") || item.equalsIgnoreCase("Page Cover ")){
						item="0";
					}
					// Any remaining text that is not an integer makes parseInt throw
					// NumberFormatException.
					goTo(Integer.parseInt(item));
					if (Logger.isDebugLevel())
						Log.i("BookmarkActivity", "List Has been clicked");
					}
				}
			});
	
		Utility.setBrightness(BookmarkActivity.this, getIntent());
		
	}
	
	/**
	 * position is an index among the visible child views, not an adapter position. With checkDigit
	 * false the first five characters are dropped, so "Page 12" gives "12"; text shorter than five
	 * characters makes substring throw.
	 */
	String getBookmarkItemText(int position,boolean checkDigit)
	{
		TextView tv_bookmark_text = null;
		View innerView = mList.getChildAt(position);
		tv_bookmark_text = (TextView) innerView.findViewById(R.id.bookmark_text);
		Typeface face_lato = Typeface.createFromAsset(getAssets(), "fonts/lato_regular.ttf");
		tv_bookmark_text.setTypeface(face_lato);
		String text = (String) tv_bookmark_text.getText();
		
		if(checkDigit){
		return text;
		}else{
		return text.substring(5, text.length());
		}
		
	}
	
	int findCurrentPosition(int position,ListView listaux){		
		// Turns an adapter position into a child index. For example, position 7 with first visible
		// position 5 and no headers gives child 2.
		int currentIndex = position - (listaux.getFirstVisiblePosition()
				- listaux.getHeaderViewsCount());		
		// Check if we can get the view:
		if (currentIndex < 0 || currentIndex >= listaux.getChildCount()) {
			// If we can't, the bottom line is that it's not visible
			Log.w("BookmarkActivity","Unable to get view for desired position, because it's not being displayed on screen.");
			return -1;
		}
		return currentIndex;
	}
	
	void goTo(int choice){		
		bookmarkFlag=true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_bookmarks:
				// Each click toggles between edit mode (0, delete icons shown) and normal mode
				// (-1, icons hidden).
				if(mEditButtonClicked != 0){
					mEditButtonClicked = 0;
					mShowIcon = true;
				}else{
					mEditButtonClicked = -1;
					mShowIcon = false;
				}
				changeButtonText(mEditButtonClicked);
				refreshList(mShowIcon, mList);
				break;
		}
	}
	
	/**
	 * Change text and background of edit button on the basis of which click
	 * 
	 * @param id Button edit clicked
	 */
	private void changeButtonText(int id){
		switch(id){
		//change text to delete
		case 0:
			btnEdit.setText(R.string.btn_txt_done);
			btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
		break;
		default:
			btnEdit.setText(R.string.btn_txt_delete);
			btnEdit.setBackgroundResource(R.drawable.store_button_selector_bookmark);
		break;
		}
	}
	
	
	private void refreshList(boolean showIcon,ListView list){
		
		adapter.setImgDelete(showIcon);
		// Clearing the visible holder drops any state restored from rotation, so the adapter
		// rebuilds its rows for the new icon setting.
		adapter.setVisibleHolder(null);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onStart() {
		// A new DAO is created on every start, to pair with the close in onPause.
		datasource = new BookmarksDAO(BookmarkActivity.this);		   
        super.onStart();
		
	}

	@Override
	protected void onResume() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onResume is called");
		super.onResume();
		FlurryImpl.startFlurry(this);
	}	

	@Override
	protected void onPause() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onPause is called");		
		datasource.close();
		// closeDatabase is also called from onStop, so it runs on both pause and stop.
		adapter.closeDatabase();		 
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onStop is called");
		adapter.closeDatabase();
		FlurryImpl.endFlurry(this);
		super.onStop();
	}

	@Override	
	public Object onRetainNonConfigurationInstance() { 
		super.onRetainNonConfigurationInstance();  
		// onCreate restores only showIcon, backupHolder and editButtonClicked from this object;
		// the ListView reference is stored in it but not read back.
		return new MyBackup().createBackup(mShowIcon,adapter.getVisibleHolder(),mList,mEditButtonClicked);
	}
 
	@Override
	protected void onDestroy() {
		ActivityCompat.invalidateOptionsMenu(this);	
		super.onDestroy();		
	}
	/**
	 * Carries the edit-mode state from the old activity instance to the new one across a
	 * configuration change.
	 */
	class MyBackup {
	Boolean showIcon = false;
	Object backupHolder;
	ListView listView;
	int editButtonClicked = -1;
	MyBackup createBackup(boolean visible ,Object visibleHolder,ListView list,int editButtonClicked){
			this.showIcon = visible;
			this.backupHolder = visibleHolder;
			this.listView = list;
			this.editButtonClicked = editButtonClicked;
			return this;
		}
	public Boolean getShowIcon(){
			return this.showIcon;
		}
	public Object getBackupHolder(){
			return this.backupHolder;
		}
	}
	
	
}
