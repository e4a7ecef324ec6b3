/*
 * Supplies the two title sort choices, A to Z and Z to A, and marks the selected one with a
 * checkmark. The selection is held in az as 0 or 1 and is kept in step with the static
 * BaseActivity.currentSortOrder, where 5 matches position 0 and 6 matches position 1. The Context
 * constructor picks translated labels from the saved locale preference, while the other two
 * constructors always use English labels.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SortingAdapter extends android.widget.BaseAdapter {
	private List<String> arrayList;

	private Context context;
	/**
	 * Position of the checked row. It defaults to 0, so A to Z is checked when no sort order is
	 * known.
	 */
	public int az = 0;


	/**
	 * These two constructors leave context unset; getView reads the font through the parent's context.
	 */
	public SortingAdapter() {
		arrayList = new ArrayList<String>();
		arrayList.add("By Title (A-Z)");
		arrayList.add("By Title (Z-A)");
	}

	public SortingAdapter(int selectedsortorder) {
		arrayList = new ArrayList<String>();
		arrayList.add("By Title (A-Z)");
		arrayList.add("By Title (Z-A)");
		// Sort orders other than 5 and 6 leave az at 0.
		if(selectedsortorder==5){
			az=0;
		}else if(selectedsortorder==6){
			az=1;
		}
	}
	/**
	 * Create the adapter with the sort titles for the saved locale
	 */
	public SortingAdapter(Context context) {

		this.context = context;

		arrayList = new ArrayList<String>();

		// For a locale outside the listed languages nothing is added, and getCount then returns 0.
		setSortList();

	}

	@Override
	public int getCount() {
		if (arrayList != null) {
			return arrayList.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public Object getItem(int position) {
		if (arrayList != null) {
			return arrayList.get(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cellView;

		LayoutInflater vi = LayoutInflater.from(parent.getContext());
		cellView = vi.inflate(R.layout.listitem2, null);

		TextView label = (TextView) cellView.findViewById(R.id.text1);
		Typeface fontFamily = Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/lato_regular.ttf");
		label.setTypeface(fontFamily);
		ImageView checkbox = (ImageView) cellView.findViewById(R.id.checkmark);
		// The static sort order overrides az on each draw, so the checkmark follows
		// BaseActivity.currentSortOrder. For example, 6 checks position 1.
		if (BaseActivity.currentSortOrder == 5) {
			az = 0;
		} else if (BaseActivity.currentSortOrder == 6) {
			az = 1;
		}
		if (az == position) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.INVISIBLE);
		}
		label.setTextColor(android.graphics.Color.BLACK);
		label.setText(arrayList.get(position));
		// Writes the order back. If currentSortOrder held a value other than 5 or 6, drawing any
		// row sets it from az, for example to 5 for the default az of 0.
		if (az == 0) {
			BaseActivity.currentSortOrder = 5;
		} else if (az == 1) {
			BaseActivity.currentSortOrder = 6;
		}
		return cellView;
	}

	public void setSortList() {
		// Reads the locale from the LangPref preferences, with "en" as the default, and compares
		// it ignoring case. context must be set, so this works only after the Context constructor.
		String localelang = context.getSharedPreferences("LangPref",Context.MODE_PRIVATE).getString("locale","en");
		if (localelang.equalsIgnoreCase("en")) {
			arrayList.add("By Title (A-Z)");
			arrayList.add("By Title (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("de")) {
			arrayList.add("Nach Titel (A-Z)");
			arrayList.add("Nach Titel (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("es")) {
			arrayList.add("Por título (A-Z)");
			arrayList.add("Por título (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("it")) {
			arrayList.add("Per titolo (A-Z)");
			arrayList.add("Per titolo (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("ja")) {
			arrayList.add("タイトル別 (A-Z)");
			arrayList.add("タイトル別 (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("ko")) {
			arrayList.add("제목별 (A-Z)");
			arrayList.add("제목별 (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("pl")) {
			arrayList.add("Wg tytułu (A-Z)");
			arrayList.add("Wg tytułu (Z-A)");
		}
		else if (localelang.equalsIgnoreCase("pt")) {
			arrayList.add("Por título (A-Z)");
			arrayList.add("Por título (Z-A)");
		}
	}

}
