/*
 * Lists one book's bookmarks from a database cursor that is reopened for every count and row bind
 * and closed again right after. Each row shows the bookmark's page_no text, an icon that toggles a
 * delete button, and the delete button itself. The shared visibleHolder and showStarted fields
 * track which row's delete button is shown, so that state survives row recycling. Row positions
 * for clicks and deletion come from the ListView, so it must be supplied through a constructor or
 * setList before any click is handled.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.db_client.BookmarksDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarksPDFAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Read by the click handlers and getBookmarkItemText; the bookId constructors leave it unset,
	 * so setList must be called first.
	 */
	private ListView list;
	private TextView txtBookmark;
	private ViewHolder holder;
	/**
	 * Decides during each bind whether a row's show-delete icon is visible.
	 */
	private boolean mShowDelete = false;
	private Button btnDelete;
	private ImageView imgShowDelete;
	/**
	 * Each bound row view is added once; the contains check keeps recycled views from being added
	 * twice.
	 */
	private List<View> viewList = new ArrayList<View>();
	private String Bookid;

	/**
	 * Static, so it is shared by every adapter instance; it is set to true after each delete.
	 */
	public static boolean deleteHighlight;
	private HashMap mHolders;

	private BookmarksDAO datasource;

	/**
	 * Valid only between openDatabase and closeDatabase, because closeDatabase closes it.
	 */
	private Cursor bookmarkCursor;

	/**
	 * Together with visibleHolder, decides whether a second icon click on the same row hides the
	 * delete button instead of showing it.
	 */
	boolean showStarted;

	public BookmarksPDFAdapter(Context c, ListView l) {
		context = c;
		list = l;
		mHolders = new HashMap();
	}
	public BookmarksPDFAdapter(Context context, String bookId) {
		this.context = context;
		mHolders = new HashMap();
		Bookid=bookId;
	}

	public BookmarksPDFAdapter(Context c, boolean pShowDelete, ListView l) {
		context = c;
		mShowDelete = pShowDelete;
		list = l;
		mHolders = new HashMap();
	}
	public BookmarksPDFAdapter(Context context, boolean showDelete, String bookId) {
		this.context = context;
		mShowDelete = showDelete;
		mHolders = new HashMap();
		Bookid=bookId;
	}

	private static class ViewHolder {
		TextView bookmark;
		Button buttonDelete;
		ImageView imgShowDeleteButton;
		int position;
	}

	/**
	 * Holder whose delete button is currently shown; it is matched by position when rows are
	 * rebound.
	 */
	ViewHolder visibleHolder;
	ViewHolder currentHolder;
	
	public Object getVisibleHolder()
	{
		return visibleHolder;
	}

	public void setVisibleHolder(Object pHolder)
	{
		visibleHolder = (ViewHolder) pHolder;
	}


	public void setImgDelete(boolean pFlag) {
		mShowDelete = pFlag;
	}

	/**
	 * Builds a new DAO on every call and opens the cursor at its first row; each call must be
	 * paired with closeDatabase.
	 */
	public void openDatabase() {
		if(Logger.isDebugLevel())
		Log.i("BookmarksPDFAdapter", "onopenDatabase() is called");
		datasource = new BookmarksDAO(context);
		datasource.open();
		openCursor();
	}

	void openCursor() {
		if(Logger.isDebugLevel())
		Log.i("BookmarksPDFAdapter", "onopenCursor() is called");
		// Filters by Bookid, which only the bookId constructors set.
		bookmarkCursor = datasource.getAllBookmarksCursor(Bookid);
		bookmarkCursor.moveToFirst();
	}

	void closeCursor() {
		if(Logger.isDebugLevel())
		Log.i("BookmarksPDFAdapter", "oncloseCursor() is called");
		bookmarkCursor.close();
	}

	/**
	 * Closes the cursor before the DAO that produced it.
	 */
	public void closeDatabase() {
		if(Logger.isDebugLevel())
		Log.i("BookmarksPDFAdapter", "oncloseDatabase() is called");
		closeCursor();
		datasource.close();
	}

	/**
	 * Runs a full query just to count rows, e.g. 3 stored bookmarks give 3, and closes the
	 * database again before returning.
	 */
	@Override
	public int getCount() {
		openDatabase();
		int size = bookmarkCursor.getCount();
		closeDatabase();
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Setup view for the list row.
	 * 
	 * @param position
	 * @return the view
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The database stays open for the whole bind and is closed just before the view is
		// returned.
		openDatabase();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.bookmark_item_list_layout, parent,
					false);

			holder = new ViewHolder();
			holder.bookmark = (TextView) view.findViewById(R.id.bookmark_text);
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
			holder.bookmark.setTypeface(myTypeface);
			holder.position = position;
			holder.buttonDelete = ((Button) view.findViewById(R.id.btnDelete));
			holder.imgShowDeleteButton = ((ImageView) view.findViewById(R.id.iconShow));
			// The holder is tagged on the row and on both buttons so the click handlers can
			// recover it with v.getTag().
			view.setTag(holder);
			holder.buttonDelete.setTag(holder);
			holder.imgShowDeleteButton.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// A recycled row may have shown another bookmark's delete button, so it is hidden here
			// and shown again below only if this position matches visibleHolder.
			holder.buttonDelete.setVisibility(View.INVISIBLE);

		}
		// Keeping a list
		if (!viewList.contains(view)) {
			viewList.add(view);
		}
		// Binding data to the each row
		if (!bookmarkCursor.isAfterLast()) {
			bookmarkCursor.moveToPosition(position);
		
			
			if (mShowDelete) {
				holder.imgShowDeleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.imgShowDeleteButton.setVisibility(View.INVISIBLE);
			}

			holder.bookmark.setText(bookmarkCursor
					.getString(bookmarkCursor
							.getColumnIndex("page_no")));


			holder.position = position; // set the position of current holder
			
			// Shows the delete button again on whichever recycled row now holds the remembered
			// position, and points visibleHolder at that new holder.
			if(visibleHolder != null) {
				if( holder.position == visibleHolder.position){
					holder.buttonDelete.setVisibility(View.VISIBLE);
					visibleHolder = holder;
				}
			}

			holder.imgShowDeleteButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getLocation(v);
							if(Logger.isDebugLevel())
							Log.i("BookmarkPDFAdapter",
							"Button clicked, row "+list);
							int position = list.getPositionForView((View) v
									.getParent());
                             if(Logger.isDebugLevel())
                            Log.i("BookmarkPDFAdapter",
                            "Button clicked, row " + position);

			// when show delete button is clicked, it sets the previously visible delete button invisible
			// and sets the current view's delete button visible.
			if (visibleHolder != null) {
				visibleHolder.buttonDelete
						.setVisibility(View.INVISIBLE);
				if(Logger.isDebugLevel())
				Log.d("PDFAdapter", "Position of visibleHolder"
						+ visibleHolder.position);
			}

							// load current viewHolder
							currentHolder = (ViewHolder) v.getTag();
		
							// if delete button is not visible, makes it visible and vice-versa
							if (currentHolder != visibleHolder || !showStarted) {
								
								currentHolder.buttonDelete
										.setVisibility(View.VISIBLE);
								showStarted = true;
							} else {

								currentHolder.buttonDelete
										.setVisibility(View.INVISIBLE);
								showStarted = false;
							}
							visibleHolder = currentHolder;

						}
					});
			holder.buttonDelete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Logger.isDebugLevel())
							Log.i("BookmarkPDFAdapter",
									"Delete Button clicked, row " + getLocation(v));
							ViewHolder removeHolder = (ViewHolder) v.getTag();
							// This is the position stored during the row's last bind.
							int pos = removeHolder.position;
							deleteBookmark(pos);
							removeHolder.buttonDelete
							.setVisibility(View.INVISIBLE);
							// Cleared so no rebound row shows the delete button again.
							visibleHolder = null;
							System.err.println("Tag BookmarksPDFAdapter before deleteHighlight = " + deleteHighlight);
							deleteHighlight = true;
							System.err.println("Tag BookmarksPDFAdapter after deleteHighlight = " + deleteHighlight);
							  // Triggers getCount and getView again, which re-query the database
							  // without the deleted row.
							  notifyDataSetChanged();
							}
					});
		}

		closeDatabase();
		return view;
	}

	int getLocation(View v) {
		return list.getPositionForView((View) v.getParent());
	}

	/**
	 * getChildAt indexes only visible children, so the adapter position is shifted, e.g. position
	 * 7 with first visible 5 reads child 2. The bookmark is deleted by its displayed text together
	 * with Bookid.
	 */
	void deleteBookmark(int position) {
		// get text of this bookmark from listview
		String bookmarkToRemove = getBookmarkItemText(position - list.getFirstVisiblePosition(),true);
		
		// delete from database
		openDatabase();
		datasource.deleteBookmark(bookmarkToRemove,Bookid);
		Toast.makeText(
				context,
				context.getResources().getString(
						R.string.bookmark_has_been_deleted),
				Toast.LENGTH_SHORT).show();
		// refresh listview
		notifyDataSetChanged();
		closeDatabase();
	}

	/**
	 * Reads the text of a visible row, reapplying the typeface; isHtml true returns it whole,
	 * false drops the first five characters, so an 8-character text yields its last 3. The cast
	 * needs getText to hold a plain String.
	 */
	String getBookmarkItemText(int index, boolean isHtml) {
		TextView bookmarkView = (TextView) list.getChildAt(index).findViewById(
				R.id.bookmark_text);
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/lato_regular.ttf");
		bookmarkView.setTypeface(myTypeface);
		String bookmarkText = (String) bookmarkView.getText();
		if (!isHtml){	
			return bookmarkText.substring(5, bookmarkText.length());	
		}		
		return bookmarkText;
	}

	public void setList(ListView l) {
		list = l;
	}

}
