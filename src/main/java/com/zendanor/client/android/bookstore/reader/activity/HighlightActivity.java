/*
 * Lists the highlights of the book whose id arrives in the bookid extra and lets the user jump to
 * one. The adapter is rebuilt from that id on every resume. A tap packs the highlight's location
 * into a string map, hands it to a listener stored statically through setEpubSelectionListener,
 * and closes the list; deletes go to the same listener. A configuration change delivered here also
 * closes the screen.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;

public class HighlightActivity extends Activity {
	public HighlightAdapter h_adapter;
	public ListView mList;
	private TextView bookmark_head;
	private Button btnEdit;
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1;
	/**
	 * Static, so every instance shares it and it must be set before the list is used; nothing here
	 * clears it.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	EPUBReader reader;
	public List<EpubSelectionItem> hselection_list;
	public TabHeaderFooterView buttons;
	public boolean edit = false;
	private String bookid;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_hilitelist);
		mList = (ListView) findViewById(R.id.hlist);
		
	}

	@Override
	protected void onResume() {
		// getExtras() must be non-null; the adapter is built anew on each resume, so it shows the
		// highlights stored at that moment.
		bookid= getIntent().getExtras().getString("bookid");
		HighlightAdapter adapter= new HighlightAdapter(this,bookid);
		adapter.initializeHeaderFooterView();
		mList.setAdapter(adapter);

		mList.setClickable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
					EpubSelectionItem item = (EpubSelectionItem) parent
							.getAdapter().getItem(position);
					// Keys passed to onNavigate: opfId, classId from the page tag, selectionText
					// from the stored range, and selectionType set to the highlight constant.
					HashMap<String, String> tempSelectionData = new HashMap<String, String>();
					tempSelectionData.put("opfId", item.getOpfId());
					tempSelectionData.put("classId", item.getPageTag());
					tempSelectionData.put("selectionText", item.getSelectionRange());
					tempSelectionData.put("selectionType", Integer
							.toString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT));
					// With no listener set, the tap does nothing and the list stays open.
					if (mEpubSelectionListener != null) {
						mEpubSelectionListener
								.onNavigate(tempSelectionData);
						// finishFromChild with this activity itself closes the list once
						// navigation has been handed off.
						finishFromChild(HighlightActivity.this);
					}
			}
		});
		super.onResume();
	}
	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		mEpubSelectionListener = epubSelectionListener;
	}
	           
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {           
		Logger.debug(this.getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// The list closes instead of rebuilding for the new configuration.
		this.finish();
	}


	public void onDelete(EpubSelectionItem epubSelectionItem, int position, String ref) {
		// setEpubSelectionListener must have been called first, since the listener is used here
		// without a null check.
		mEpubSelectionListener.onDelete(epubSelectionItem , position, ref);
	}
}
