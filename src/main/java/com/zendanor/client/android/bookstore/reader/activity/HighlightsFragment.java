/*
 * Lists the book's highlights through HighlightAdapter. Tapping a row sends its location to a
 * listener and finishes the hosting activity. The adapter, listener and header/footer view are
 * static, so searchHighlights, refreshHighlightList and getHeaderFooterView act on the last
 * created view.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class HighlightsFragment extends Fragment {
	private static HighlightAdapter highlightAdapter;
	private static EpubSelectionListener mEpubSelectionListener = null;
	private static TabHeaderFooterView mHeaderFooterView;
	private TabHeaderFooterView mOwnHeaderFooterView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_hilitelist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(view);
		mOwnHeaderFooterView = mHeaderFooterView;
		ListView lv = (ListView) view.findViewById(R.id.hlist);
		Bundle b = getArguments();
		// Arguments must be present and carry "bookid"; with no arguments, getString throws
		// NullPointerException.
		String bookId = b.getString("bookid");
		highlightAdapter = new HighlightAdapter(getActivity(), bookId);

		highlightAdapter.initializeHeaderFooterView();
		lv.setAdapter(highlightAdapter);
		lv.setClickable(true);

		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				EpubSelectionItem item = (EpubSelectionItem) adapterView
						.getAdapter().getItem(position);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("opfId", item.getOpfId());
				map.put("classId", item.getPageTag());
				map.put("selectionText", item.getSelectionRange());
				// Always tagged as a highlight, whatever the item's own kind.
				map.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT));
				System.out.println("Highlights fragment : mEpubSelectionListener : "
						+ mEpubSelectionListener);
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener
							.onNavigate(map);
				}
				// Finishes even when no listener is set, so the tap then only closes the screen.
				getActivity().finish();
			}

		});

		return view;
	}


	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
	}

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	@Override
	public void onDestroyView() {
		// A newer instance may already have replaced the static view; only this fragment's own
		// view is cleared.
		if (mHeaderFooterView == mOwnHeaderFooterView) {
			mHeaderFooterView = null;
		}
		mOwnHeaderFooterView = null;
		super.onDestroyView();
	}

	public static void searchHighlights(String searchString) {
		if (searchString != null && highlightAdapter != null) {
			highlightAdapter.searchHighlights(searchString);
		}

	}

	public static void refreshHighlightList() {
		// No null check: calling this before any onCreateView throws NullPointerException.
		highlightAdapter.refreshHighlightList();
	}
}
