package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The image shelf's chapter list (in MainActivity's drawer): the book's chapters that have
 * pictures. A tap marks the chapter and hands its name to the host.
 */
public class ListFragment extends android.app.ListFragment {

	public interface OnChapterSelectedListener {
		void onChapterSelected(String chapterName);
	}

	private OnChapterSelectedListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnChapterSelectedListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, ((MainActivity) getActivity()).chapterList));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The chapter picked last stays marked while the shelf is on screen (onStop forgets it).
		if (MainActivity.oldPosition >= 0) {
			getListView().setItemChecked(MainActivity.oldPosition, true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MainActivity.oldPosition = position;
		l.setItemChecked(position, true);
		mListener.onChapterSelected((String) l.getItemAtPosition(position));
	}
}
