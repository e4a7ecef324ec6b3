/*
 * Lists one book's notes and sends a tapped note back to the reader. onCreateView builds a
 * NotesAdapter for the book id in the arguments and keeps it in a static field. Because of that,
 * the static searchNotes and refreshNoteList, called from NotebookActivity's search view, act on
 * the most recently created list. A tap packs the note's ids and range into a map tagged with the
 * note selection type, passes it to the listener if one is set, then finishes the host activity.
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
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class NotesFragment extends Fragment {

	private static NotesAdapter notesAdapter;
	private static EpubSelectionListener mEpubSelectionListener;
	/**
	 * Static copy is published through getHeaderFooterView; mOwnHeaderFooterView records which
	 * view this instance created.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private TabHeaderFooterView mOwnHeaderFooterView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstanceState) {
		View view = inflater.inflate ( R.layout.tab_notelist, container, false );
		mHeaderFooterView = new TabHeaderFooterView ( view );
		mOwnHeaderFooterView = mHeaderFooterView;
		ListView listView = (ListView) view.findViewById ( R.id.notes_list );
		Bundle args = getArguments ();
		// Requires arguments that contain "bookid"; NotebookActivity supplies them through
		// setArguments.
		String bookid = args.getString ( "bookid" );
		notesAdapter = new NotesAdapter ( getActivity (), bookid );
		listView.setAdapter ( notesAdapter );
		listView.setClickable ( true );
		notesAdapter.initializeHeaderFooterView();
		listView.setOnItemClickListener ( new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick ( AdapterView<?> parent, View v, int pos, long lpos ) {
				EpubSelectionItem item = ( EpubSelectionItem )parent.getAdapter ().getItem ( pos );
				HashMap<String, String> map = new HashMap<String, String> ();
				// The map keys are the ones the listener's onNavigate reads to locate the note in
				// the book.
				map.put ( "opfId", item.getOpfId () );				
				map.put ( "classId", item.getPageTag());
				map.put ( "selectionText", item.getSelectionRange() );
				// selection type of a note
				map.put ( "selectionType", Integer.toString( EpubSelectionItem.SELECTION_TYPE_NOTE ) );
				if ( mEpubSelectionListener != null ) {
					mEpubSelectionListener.onNavigate ( map );					
				}
				// The host activity is closed whether or not a listener was set.
				getActivity ().finish ();
			}

		} );
		return view;
	}
	/**
	 * EPUB selection Listener is set.
	 * @param epubSelectionListener
	 */
	public static void setEpubSelectionListener(final EpubSelectionListener epubSelectionListener){
		mEpubSelectionListener = epubSelectionListener;
	}
	
	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}
	
	@Override
	public void onDestroyView() {
		// A newer instance may have replaced the static view since this one was created, so it is
		// cleared only if it still points at this fragment's view.
		if (mHeaderFooterView == mOwnHeaderFooterView) {
			mHeaderFooterView = null;
		}
		mOwnHeaderFooterView = null;
		super.onDestroyView();
	}

	/**
	 * Filter the Notes list.
	 * @param filter
	 */
	public static void searchNotes ( String filter ) {
		// A null filter, or no list built yet, makes this a no-op.
		if ( filter != null && notesAdapter != null ) {
			notesAdapter.searchNotes ( filter );
		}
	}
	
	public static void refreshNoteList() {
		// onCreateView must have run first, because the adapter is used here without a null check.
		notesAdapter.refreshNoteList();
	}
}
