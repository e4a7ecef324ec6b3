/*
 * Turns request codes that arrive as Message.what into refreshes of the one list adapter given at
 * construction. Each case casts that adapter to the concrete EPUB or PDF adapter class for its
 * request. A sender must therefore post only codes that match the adapter this handler was built
 * with, or the cast throws ClassCastException. Init cases only ask the adapter to reload. Search,
 * filter and delete cases also call notifyDataSetChanged.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.PDFBookmarksfragAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.PDFHighlightsAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.PDFNotesAdapter;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;

/**
 * Handler class that receives selection events and refreshes the corresponding adapters
 * 
 */
public class EpubSelectionHandler extends Handler {

	private TransparentDialog mDialog;

	private BaseAdapter mBaseAdapter;

	private Context mContext;

	/**
	 * Request codes read from msg.what. All values are distinct, so each code selects at most one
	 * case. ONSTART_REQUEST has no case and reaches only default, which does nothing.
	 */
	public static final int REQUEST_INIT_HIGHLIGHT = 0;

	public static final int REQUEST_INIT_BOOKMARK = 5;

	public static final int REQUEST_INIT_PDF_BOOKMARKS = 21;

	public static final int REQUEST_INIT_NOTE = 6;

	public static final int REQUEST_TYPE_SEARCH = 1;

	public static final int REQUEST_TYPE_FILTER_HIGHLIGHT = 2;

	public static final int REQUEST_TYPE_DELETE_HIGHLIGHT = 3;
	
	public static final int ONSTART_REQUEST = 7;

	public static final int REQUEST_TYPE_FILTER_NOTES = 8;

	public static final int REQUEST_TYPE_SEARCH_HIGHLIGHT = 9;

	public static final int REQUEST_TYPE_SEARCH_NOTE = 10;

	public static final int REQUEST_TYPE_SEARCH_BOOKMARK = 11;

	public static final int REQUEST_TYPE_DELETE_NOTE = 12;

	public static final int REQUEST_TYPE_DELETE_BOOKMARK = 13;

	public static final int REQUEST_INIT_PDF_HIGHLIGHT = 15;
	
	public static final int REQUEST_INIT_PDF_NOTE = 16;
	
	public static final int REQUEST_INIT_PDF_SEARCH_HIGHLIGHT = 17;
	
	public static final int REQUEST_INIT_PDF_SEARCH_NOTE = 18;
	
	public static final int REQUEST_TYPE_DELETE_PDF_HIGHLIGHT = 19;
	
	public static final int REQUEST_TYPE_DELETE_PDF_NOTE = 20;
	
	public static final int REQUEST_TYPE_DELETE_PDF_BOOKMARKS = 22;
	
	/**
	 * The adapter passed here decides which request codes may be posted. The context is only used
	 * to build the dialog.
	 */
	public EpubSelectionHandler(BaseAdapter baseAdapter, Context context) {
		mBaseAdapter = baseAdapter;
		this.mContext = context;
		mDialog = new TransparentDialog(mContext);
	
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_INIT_HIGHLIGHT:
			((HighlightAdapter) mBaseAdapter).refreshHighlightList();
			break;

		case REQUEST_TYPE_SEARCH:
			mBaseAdapter.notifyDataSetChanged();
			break;

		// Works with either highlight adapter: PDFHighlightsAdapter is checked first, and any
		// other adapter is cast to HighlightAdapter.
		case REQUEST_TYPE_FILTER_HIGHLIGHT:
			if (mBaseAdapter instanceof PDFHighlightsAdapter)
				((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightColorList();
			else
			((HighlightAdapter) mBaseAdapter).refreshHighlightColorList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_DELETE_HIGHLIGHT:
			((HighlightAdapter) mBaseAdapter).refreshHighlightList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_INIT_BOOKMARK:
			((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
			break;

		// Only this case checks the type first, so with any adapter other than NotesAdapter it
		// does nothing instead of throwing.
		case REQUEST_INIT_NOTE:
			if (mBaseAdapter instanceof NotesAdapter)
				((NotesAdapter) mBaseAdapter).refreshNoteList();
			break;

		case REQUEST_TYPE_FILTER_NOTES:
			// Same split as the highlight filter: PDFNotesAdapter first, otherwise the adapter is
			// cast to NotesAdapter.
			if (mBaseAdapter instanceof PDFNotesAdapter)
				((PDFNotesAdapter) mBaseAdapter).refershNoteColorList();
			else
			((NotesAdapter) mBaseAdapter).refershNoteColorList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_SEARCH_HIGHLIGHT:
			((HighlightAdapter) mBaseAdapter).refreshHighlightSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_SEARCH_NOTE:
			((NotesAdapter) mBaseAdapter).refreshNotesSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_SEARCH_BOOKMARK:
			((BookmarksAdapter) mBaseAdapter).refreshBookmarksSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_DELETE_NOTE:
			((NotesAdapter) mBaseAdapter).refreshNoteList();
			mBaseAdapter.notifyDataSetChanged();
			break;

		case REQUEST_TYPE_DELETE_BOOKMARK:
			((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
			mBaseAdapter.notifyDataSetChanged();
			break;
			
		// The PDF init cases reload without calling notifyDataSetChanged, unlike the PDF search
		// and delete cases below.
		case REQUEST_INIT_PDF_HIGHLIGHT:
			((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightList();
			break;
			
		case REQUEST_INIT_PDF_BOOKMARKS:
			((PDFBookmarksfragAdapter) mBaseAdapter).refreshBookmarksFragList();
			break;
			
		case REQUEST_INIT_PDF_NOTE:
			System.out.println("PDFNotesAdapter : EpubSelectionHandler = REQUEST_INIT_PDF_NOTE ");
			((PDFNotesAdapter) mBaseAdapter).refreshNoteList();
			break;
			
		case REQUEST_INIT_PDF_SEARCH_HIGHLIGHT:
			((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;
			
		case REQUEST_INIT_PDF_SEARCH_NOTE:
			((PDFNotesAdapter) mBaseAdapter).refreshNotesSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;
			
		case REQUEST_TYPE_DELETE_PDF_HIGHLIGHT:
			((PDFHighlightsAdapter) mBaseAdapter).refreshHighlightList();
			mBaseAdapter.notifyDataSetChanged();
			break;
			
		case REQUEST_TYPE_DELETE_PDF_NOTE:
			((PDFNotesAdapter) mBaseAdapter).refreshNoteList();
			mBaseAdapter.notifyDataSetChanged();
			break;
			
		case REQUEST_TYPE_DELETE_PDF_BOOKMARKS:
			((PDFBookmarksfragAdapter) mBaseAdapter).refreshBookmarksFragList();
			// There is no break after this case, so execution runs into default, which only
			// breaks.
			mBaseAdapter.notifyDataSetChanged();

		default:
			break;
		}
		// super.handleMessage runs after every case, including unknown codes.
		super.handleMessage(msg);
	}
}
