/*
 * Supplies list rows for search results, where each row shows one SearchData entry's chapter name
 * and its count in the Lato regular font loaded from the app assets. The list given to the
 * constructor is kept by reference and read on each getCount, getItem and getView call, so later
 * changes to that list appear once the list view redraws.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	private Context context;
	ArrayList<SearchData> search_data_list;
	public static  int selected;

	
	public SearchAdapter(ArrayList<SearchData> chapterlist) {
		
		search_data_list= chapterlist;
	}
	
	public SearchAdapter() {
		
	}

	@Override
	public int getCount() {
		// A null list, as the no-argument constructor leaves it, counts as zero rows, so the list
		// view draws nothing instead of failing.
		return search_data_list != null ? search_data_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return search_data_list !=null?search_data_list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call because convertView is not reused. The null root
		// means the layout's root layout params are not applied.
		View rowView = inflater.inflate(R.layout.epub_search_item,
				null);
		
		Typeface	typeface = Typeface.createFromAsset(parent.getContext()
    			.getAssets(), "fonts/lato_regular.ttf");
		
		// Any failure while filling the row, such as a missing view id or a null list, is printed,
		// and the row is still returned with whatever text it had received.
		try {
			
			TextView chapterTV =  (TextView) rowView
					.findViewById(R.id.chapter_name);
			chapterTV.setTypeface(typeface);
			TextView countTV =  (TextView) rowView
					.findViewById(R.id.search_count);
			countTV.setTypeface(typeface);
			
			SearchData searchData = search_data_list.get(position);
				
			chapterTV.setText(searchData.getChapterName());
			// Concatenating with an empty string turns the count into a CharSequence for setText.
			countTV.setText(searchData.getCount() + "");
			
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rowView;
	
	}
	
}
