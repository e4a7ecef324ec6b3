/*
 * Supplies rows for a table of contents list. Each TOCItem title is parsed as HTML, prefixed with
 * one tab per nesting level and drawn in the Lato font. The highlighted row is kept in a static
 * field that every instance shares; setSelectedPos writes it and getView compares each position
 * against it. The spine list is read from EPUBManager when the adapter is built.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

public class TOCAdapter extends BaseAdapter {

	private List<TOCItem> items;
	private Context context;
	List<Itemref> spineList;
	public static  int selected;

	
	public TOCAdapter(Context ctx, List<TOCItem> lstItems) {
		this.items = lstItems;
		context = ctx;
		spineList = EPUBManager.spineList;
	}
	
	public TOCAdapter() {
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items !=null?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so a row's id changes when items are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View rowView = inflater.inflate(com.zendanor.client.android.bookstore.reader.R.layout.epub_toc_item,
				null);
		
		TextView chapterTV =  (TextView) rowView
				.findViewById(R.id.toc_item_chapter_name);
		
		// The context and items used here are set only by the two-argument constructor, so getView
		// needs the adapter to have been built with it.
		Typeface	typeface = Typeface.createFromAsset(context
    			.getAssets(), "fonts/lato_regular.ttf");
		
		chapterTV.setTypeface(typeface);
		
		// Only the selected row gets the alpha-180 background and white text. Every row is freshly
		// inflated, so the other rows need no reset.
		if(position==getSelectedPos()){
			rowView.setBackgroundColor(Color.argb(180, 101, 126, 170));
			chapterTV.setTextColor(Color.WHITE);
		}

		TOCItem tocItem = items.get(position);
		// Level 0 entries get no prefix, and deeper entries get one tab per level; for example,
		// level 2 puts two tabs before the title.
		if (tocItem.getLevel() == 0) {
			chapterTV.setText(Html.fromHtml(tocItem.getTitle()));
		} else {
			chapterTV.setText(Html.fromHtml(getTab(tocItem.getLevel()) + tocItem.getTitle()));
		}

		return rowView;
	}
	
	public void setSelectedPos(int pos) {
		// This writes the static field, so the selection applies to every TOCAdapter. The list
		// must redraw, for example through notifyDataSetChanged, before the change shows.
		TOCAdapter.selected = pos;
	}
	
	public int getSelectedPos() {
		return selected;
	}
	
	/**
	 * Builds n tab characters; an n of zero or less returns an empty string.
	 */
	private String getTab(int n) {
		String prefix = "";
		for (int i = 0; i < n; i++) {
			prefix += "\t";
		}
		return prefix;
	}

	public static class ViewHolder {
		TextView chapterTextview;
	}
	
}
