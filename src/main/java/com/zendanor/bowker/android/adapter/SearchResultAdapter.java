/*
 * Shows search hits as rows reading "Page <pageNumber> (<results>)" from two parallel public
 * arrays that callers fill in. The row count follows the length of pageNumber. Setting
 * clearSearchResult blanks each row's text without changing the count. resultPage holds a page
 * number that starts at currentPage in the four-argument constructor and can be read or changed by
 * callers.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.log.Logger;

public class SearchResultAdapter extends BaseAdapter {
	
	private Context context;
	public String[] pageNumber;
	/**
	 * Must be at least as long as pageNumber, and is read at the same index.
	 */
	public String[] results;
	public boolean clearSearchResult=false;
	int currentPage, totalPage, totalHighlightedPage;
	public int resultPage; 
	private ViewHolder holder;	
	private static class ViewHolder {
		TextView pageNumber;
		int position;
	}
	
	public SearchResultAdapter(Context context){
		this.context = context;
		pageNumber = new String[0];
		results = new String[0];
	}
	
	/**
	 * Unlike the one-argument constructor, this one leaves both arrays null, so they must be
	 * assigned before the list asks for its count.
	 */
	public SearchResultAdapter(Context context,int currenPage, int totalPage, int totalHighlightedPage){
		this.context = context;
		this.currentPage = currenPage;
		this.totalPage = totalPage;
		this.totalHighlightedPage = totalHighlightedPage;
		this.resultPage = currenPage;
		if( Logger.isDebugLevel() )
			Log.d("SearchResultAdapter", "SearchResultAdapter:constructor"); 
	}

	@Override
	public int getCount() {
		return pageNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if( view == null ) {
			// The typeface is loaded from assets only when a new row is inflated; recycled rows
			// keep it.
			holder = new ViewHolder();
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.search_result_item_layout, parent, false);
			
			holder.pageNumber = (TextView) view.findViewById(R.id.search_result_page);
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
            holder.pageNumber.setTypeface(myTypeface);
			holder.position = position;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Example: pageNumber[0] "12" with results[0] "3" shows "Page 12 (3)".
		if(clearSearchResult == false)
			holder.pageNumber.setText("Page " + pageNumber[position] + " (" + results[position] + ")");
		else
			holder.pageNumber.setText("");
		
		return view;
	}
	
	public int getResultPage() {
		return resultPage;
	}

	public void setResultPage(int resultPage) {
		this.resultPage = resultPage;
	}

}
