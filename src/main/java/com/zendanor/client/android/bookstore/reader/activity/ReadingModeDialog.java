/*
 * Lets the user pick vertical, horizontal or two-page reading from a three-row list and applies
 * the choice to an EPUBReader. Tapping a row only records position+1 in the static selectedMode.
 * Pressing Save passes that value to the reader's EPUBManager, dismisses the dialog, and then
 * calls the reader's setLastConfiguration and init. Because selectedMode is static and never reset
 * here, pressing Save without tapping a row reuses the last choice made in the process, or 0 if
 * none was made.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

public class ReadingModeDialog extends Dialog implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	EPUBReader reader;
	ListView listView;
	ReadingModeAdapter adapter;
	ArrayList<String> modes;
	Button save;
	public static int selectedMode ;
	private TextView modeHeader;

	public ReadingModeDialog(EPUBReader epubReader) {
		super(epubReader, R.style.epub_font_dialog);
		reader = epubReader;
		// List order matters: each row position plus one must equal the matching READER_MODE
		// constant, so inserting a row would shift every stored code.
		modes = new ArrayList<String>(3);
		modes.add("Vertical Mode");
		modes.add("Horizontal Mode");
		modes.add("Two Page Mode");
		setView();
	}

	private void setView() {
		LayoutInflater layoutInflater = LayoutInflater.from(reader);
		View myView = layoutInflater.inflate(
				R.layout.reading_mode,null);
		setContentView(myView);
		modeHeader = (TextView) findViewById(R.id.read_mode_header);
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),
				ReaderConstants.LIST_ITEM_FONT);
		modeHeader.setTypeface(face);
		listView = (ListView) findViewById(R.id.read_mode_list);
		listView.setOnItemClickListener(this);
		adapter = new ReadingModeAdapter();
		listView.setAdapter(adapter);
		save = (Button) findViewById(R.id.read_mode_save);
		save.setOnClickListener(this);
		setContentView(myView);
	}

	/**
	 * Adapter over modes; each row is inflated fresh from fonts_item, and the list font is loaded
	 * from assets for every row.
	 */
	class ReadingModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return modes != null ? modes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return modes != null ? modes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(
					R.layout.fonts_item, null);
			TextView modeTextView= (TextView) convertView.findViewById(R.id.fonts_text);
			modeTextView.setText(modes.get(position));
			modeTextView.setTextColor(parent.getContext().getResources().getColor(R.color.toc_content));
			Typeface face = Typeface.createFromAsset(parent.getContext().getAssets(),
					ReaderConstants.LIST_ITEM_FONT);
			modeTextView.setTypeface(face);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.read_mode_save) {

			// The mode is set before the dialog is dismissed and before setLastConfiguration and
			// init, so those reader calls see the new value.
			reader.manager.setReaderMode(selectedMode);
			this.dismiss();
			reader.setLastConfiguration();
			reader.init();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0, Vertical Mode, stores 1 (READER_MODE_VERTICAL); position 2, Two Page Mode,
		// stores 3.
		selectedMode = position+1;
		
	}

}
