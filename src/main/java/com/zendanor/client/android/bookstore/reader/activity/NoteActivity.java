/*
 * Shows the notes stored for one book as a list and, when a row is tapped, passes that note's
 * location to a listener held in a static field, then closes. The listener is registered through
 * setEpubSelectionListener and is shared by every instance of the activity. If no listener is
 * registered, a tap does nothing and the list stays open. Deletes are forwarded to the same
 * listener.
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
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class NoteActivity extends Activity {

	private Button btnEdit;
	public ListView mList;
	private TextView bookmark_head;

	private boolean mShowIcon = false;
	private String bookid;
	private NotesAdapter N_adapter;
	private int mEditButtonClicked = -1;
	private static EpubSelectionListener mEpubSelectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_notelist);
		mList = (ListView) findViewById(R.id.notes_list);
	}

	@Override
	protected void onResume() {
		// The intent must carry extras with a "bookid" string. A new adapter is built from it on
		// every resume.
		bookid = this.getIntent().getExtras().getString("bookid");
		NotesAdapter mbookadap = new NotesAdapter(this, bookid);
		mList.setAdapter(mbookadap);
		mList.setClickable(true);
		mbookadap.initializeHeaderFooterView();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter()
						.getItem(position);
				// The location is sent to the listener as string pairs, so even the selection type
				// goes in as text.
				HashMap<String, String> navIds = new HashMap<String, String>();
				navIds.put("opfId", item.getOpfId());
				navIds.put("classId", item.getPageTag());
				navIds.put("selectionText", item.getSelectionRange());
				// 2 marks the selection as a note
				navIds.put(
						"selectionType",
						Integer.toString(EpubSelectionItem.SELECTION_TYPE_NOTE));
				// With no listener registered, the tap is ignored and the activity stays open.
				if (null != mEpubSelectionListener) {
					mEpubSelectionListener.onNavigate(navIds);
					finishFromChild(NoteActivity.this);
				}
			}
		});
		super.onResume();
	}

	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		// Static field: it outlives any single activity instance, and the last registration wins.
		mEpubSelectionListener = epubSelectionListener;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// Any configuration change that reaches this method closes the list instead of laying it
		// out again.
		finish();
	}

	public void onDelete(EpubSelectionItem selectionItem, int i,
			String mBookId) {
		// Precondition: a listener must already be registered, because this call is made without
		// checking for one.
		mEpubSelectionListener.onDelete(selectionItem, i, mBookId);
	}

}
