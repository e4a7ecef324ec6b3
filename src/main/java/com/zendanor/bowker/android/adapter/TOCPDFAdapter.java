/*
 * Table-of-contents list adapter that shows each string in values as one row in the Lato typeface.
 * The typeface is fetched once in the constructor and reused for every row. getView inflates a new
 * row on every call and does not reuse convertView.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.reader.common.UiUtil;

public class TOCPDFAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	Typeface myTypeface;

	public TOCPDFAdapter(Context context,  String[] values) {
		super(context, R.layout.toc, values);
		this.context = context;
		this.values = values;
		// The result can be null, which getView checks before applying it.
		myTypeface =  UiUtil.get(context, "fonts/lato_regular.ttf");
		if(Logger.isDebugLevel())
		Log.e("TOCPDFAdapter", "myTypeface"+myTypeface);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.toc_item_layout, parent, false);
		TextView label_ToC = (TextView) rowView.findViewById(R.id.toc_item_chapter_name);
		// When the typeface is null, the row keeps the layout's default font.
		if(myTypeface!=null)
		label_ToC.setTypeface(myTypeface);
		label_ToC.setText(values[position]);
		return rowView;
	}
}
