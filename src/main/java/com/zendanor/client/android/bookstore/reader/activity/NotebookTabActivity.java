/*
 * Shows the notebook as a centred, dialog-themed window with Highlights, Notes and Bookmarks tabs.
 * Each tab hosts its own activity, which is started by an intent that carries the current book id.
 * onCreate fades the layout in and wraps it in a TabHeaderFooterView, which is kept in a static
 * field for getHeaderFooterView. It then adds the tabs in a fixed order and styles them by child
 * index. setEpubSelectionListener passes a listener to the three hosted activity classes, and a
 * configuration change closes the window instead of rebuilding it.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TabHost;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;

public class NotebookTabActivity extends TabActivity {

	/**
	 * The tags also serve as the visible tab labels.
	 */
	private static final String H_LIST = "Highlights";
	private static final String N_LIST = "Notes";
	private static final String B_LIST = "Bookmarks";
	/**
	 * Assigned directly to the tab views' layout params, so the values are in pixels.
	 */
	private static int H_height = 45;
	private static int N_height = 45;
	private static int B_height = 45;
	/**
	 * Static and overwritten by each onCreate, so it refers to the view of the most recently
	 * created instance.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private AlphaAnimation appear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fades from 30% to full opacity over 1500 ms; fillAfter keeps the view fully opaque once
		// the fade ends.
		appear = new AlphaAnimation(0.3f, 1.0f);
		appear.setDuration(1500);
		appear.setFillAfter(true);
		// The theme is set before super.onCreate so that it applies to the window and the layout
		// inflated next.
		setTheme(R.style.NoteBookDialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		final View view = findViewById ( R.id.tab_main_layout );
		view.setAnimation(appear);
		mHeaderFooterView = new TabHeaderFooterView ( view );

		// ColorDrawable(0) is fully transparent; together with the wrap-content size and centre
		// gravity, the window floats over the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);		
		final TabHost tabHost =  getTabHost();

		Intent hilightIntent = new Intent().setClass ( this, HighlightActivity.class );
		hilightIntent.putExtra("bookid", getIntent().getStringExtra("bookid"));
		TabHost.TabSpec hilightSpec = tabHost.newTabSpec ( H_LIST );
		hilightSpec.setIndicator(H_LIST);
		hilightSpec.setContent(hilightIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(hilightSpec);

		// A tab's child view exists only after addTab, so each background is set right after its
		// tab is added, and indexes 0, 1 and 2 follow the order of addTab calls.
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.Notebook_background));

		Intent noteIntent = new Intent().setClass(this, NoteActivity.class);
		noteIntent.putExtra("bookid", getIntent().getStringExtra("bookid"));
		TabHost.TabSpec noteSpec = tabHost.newTabSpec(N_LIST);
		noteSpec.setIndicator(N_LIST);
		noteSpec.setContent(noteIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(noteSpec);

		tabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.Notebook_background));

		Intent bookmarkIntent = new Intent().setClass(this, BookmarkList.class);
		bookmarkIntent.putExtra("bookid", getIntent().getStringExtra("bookid"));
		TabHost.TabSpec bookmarkSpec = tabHost.newTabSpec(B_LIST);
		bookmarkSpec.setIndicator(B_LIST);
		bookmarkSpec.setContent(bookmarkIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(bookmarkSpec);

		tabHost.getTabWidget().getChildAt(2).setBackgroundColor(getResources().getColor(R.color.Notebook_background));

		// The heights are set only after all three tabs exist, because each index must already
		// have a child.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = H_height;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = N_height;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = B_height;
	}	

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}	

	public static void setEpubSelectionListener(final EpubSelectionListener epubSelectionListener){
		NoteActivity.setEpubSelectionListener(epubSelectionListener);
		HighlightActivity.setEpubSelectionListener(epubSelectionListener);
		BookmarkList.setEpubSelectionListener(epubSelectionListener);
	}

	@Override
	public void onConfigurationChanged ( Configuration config ) {
		Logger.debug ( this.getClass (), "onConfigurationChanged::" );
		super.onConfigurationChanged ( config );
		// The window is closed rather than recreated when the configuration changes, for example
		// on rotation.
		finish ();
	}

}
