/*
 * Shows the bookmarks of one book as a fragment. A tap sends the bookmark's chapter, position,
 * type and selection id to a static listener and finishes the hosting activity. onCreateView
 * creates a TabHeaderFooterView and publishes it through a static field before the adapter
 * initializes it. Other code reads that field via getHeaderFooterView, and onResume uses it.
 * onDestroyView clears the static field only while it still points at this instance's view.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarksFragment extends Fragment {

	private static EpubSelectionListener mEpubSelectionListener;
	/**
	 * Static slot that holds the view of the most recently created instance.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	/**
	 * This instance's own view, kept so onDestroyView can tell whether the static slot still
	 * belongs to it.
	 */
	private TabHeaderFooterView mOwnHeaderFooterView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tab_book_marklist, container, false);
		
		// Create the header footer view before the adapter initializes it
		mHeaderFooterView = new TabHeaderFooterView(v);
		mOwnHeaderFooterView = mHeaderFooterView;
		
		final ListView mList = (ListView) v.findViewById(R.id.btitle);
		

		// The fragment must be created with an arguments bundle that holds "bookid".
		String bookid = this.getArguments().getString("bookid");
		BookmarksAdapter adapter = new BookmarksAdapter(getActivity(), bookid);
		mList.setAdapter(adapter);
		adapter.initializeHeaderFooterView();
		mList.setClickable(true);
		adapter.initializeHeaderFooterView();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EpubSelectionItem selctionItem = (EpubSelectionItem) parent
						.getAdapter().getItem(position);
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("opfId", selctionItem.getOpfId());
				info.put("selectionPercentage",
						selctionItem.getSelectionRange());
				info.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
				// classId carries the selection's database id along with its chapter and position.
				info.put("classId", Integer.toString(selctionItem.getSelectionId()));
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(info);
				}

				// The host activity closes after every tap, whether or not a listener was
				// registered.
				getActivity().finish();

			}
		});
			
		return v;

	}


	@Override
	public void onDestroyView() {
		// A newer instance may have replaced the static view. For example, if A is created, then
		// B, then A's view is destroyed, the slot keeps B's view.
		if (mHeaderFooterView == mOwnHeaderFooterView) {
			mHeaderFooterView = null;
		}
		mOwnHeaderFooterView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Acts on the static view, which is the one set by the most recently created instance.
		mHeaderFooterView.BookmarkCheck(true);
		super.onResume();
	}

	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		mEpubSelectionListener = epubSelectionListener;
	}
	
	/**
	 * Exposes the header footer view.
	 */
	public static TabHeaderFooterView getHeaderFooterView() {
        // Returns null once the owning fragment's view has been destroyed and no newer one
        // replaced it.
        return mHeaderFooterView;
    }

}
