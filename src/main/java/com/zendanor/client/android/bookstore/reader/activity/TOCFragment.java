package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

/**
 * Contents tab of the notebook: the book's table of contents with the open chapter marked. A tap
 * sends the reader to that entry and closes the notebook. Its arguments carry "chapter_index".
 */
public class TOCFragment extends Fragment {

	private static EpubSelectionListener mEpubSelectionListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.epub_toc, container, false);
		ListView list = (ListView) v.findViewById(R.id.toc_list_view);
		EPUBManager manager = EPUBManager.getInstance();
		final List<TOCItem> items = manager.getItems();
		TOCAdapter adapter = new TOCAdapter(getActivity(), items);
		adapter.setSelectedPos(selectedPosition(manager, items));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigateTOC(items.get(position));
				}
				getActivity().finish();
			}
		});
		return v;
	}

	/** The TOC row of the chapter open in the reader (the argument is its spine index). */
	private int selectedPosition(EPUBManager manager, List<TOCItem> items) {
		int chapterIndex = getArguments() != null ? getArguments().getInt("chapter_index", 0) : 0;
		List<Itemref> spine = manager.getSpineList();
		if (items == null || spine == null || chapterIndex < 0 || chapterIndex >= spine.size()) {
			return -1;
		}
		TOCItem open = manager.getTocItemFromSpineItem(spine.get(chapterIndex));
		return items.indexOf(open);
	}

	public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
		mEpubSelectionListener = epubSelectionListener;
	}
}
