/*
 * Backs the bookmarks list. Each row shows a bookmark's chapter title, or its saved title, with
 * its creation date, and in edit mode a checkbox that marks the bookmark for deletion. Loading and
 * deleting run on an EpubSelectionThread that reports through an EpubSelectionHandler built with
 * this adapter. The refresh methods pull the current list from that thread, enable Edit only when
 * the list is non-empty, and redraw. Edit, cancel and delete clicks arrive in onClick once
 * initializeHeaderFooterView registers the adapter with the shared header/footer view, whose
 * isEditMode flag every getView reads.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.TOCItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Caches a row's views; it is stored as the tag of both the row and its checkbox, and position
	 * is recorded only when the row is first inflated.
	 */
	private static class ViewHolder {
		TextView bookmark;
		TextView date;
		CheckBox buttonDelete;
		int position;
	}

	private final Context context;

	public List<EpubSelectionItem> bookmark_list;

	private ListView list;
	private AlphaAnimation appear;
	private EpubSelectionHandler mEpubSelectionHandler;
	private EpubSelectionThread mEpubSlectionThread;
	String mBookId;
	public EPUBManager manager;
	public EPub book;
	/**
	 * Holds the holder most recently bound by getView; every call overwrites it.
	 */
	private ViewHolder holder;

	ViewHolder visibleHolder;

	TabHeaderFooterView mHeaderFooterView;

	boolean showStarted;

	ViewHolder currentHolder;

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = (ViewHolder) visibleHolder;
	}

	/**
	 * Creates the handler, takes the fragment's shared header/footer view and starts the first
	 * bookmark load at once, so bookmark_list stays null (count 0) until a refresh method runs.
	 */
	public BookmarksAdapter(Context context, String bookID) {
		this.context = context;
		mEpubSelectionHandler = new EpubSelectionHandler(
				BookmarksAdapter.this, context);
		mBookId = bookID;
		mHeaderFooterView = BookmarksFragment.getHeaderFooterView();
		if (manager == null) {
			manager = EPUBManager.getInstance();
			book = manager.getEPub();
		}
		SetBookmarkList();
	}

	private void SetBookmarkList() {
		mEpubSlectionThread = new EpubSelectionThread(context,
				mEpubSelectionHandler,
				EpubSelectionHandler.REQUEST_INIT_BOOKMARK, mBookId);
		mEpubSlectionThread.start();
	}

	/**
	 * Sets only the context and list; the handler, thread, header/footer view and manager stay
	 * null.
	 */
	public BookmarksAdapter(Context context, ListView list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (bookmark_list != null)
			return bookmark_list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int arg0) {
		final EpubSelectionItem bookmark_item = bookmark_list.get(arg0);
		Logger.debug(getClass(), "The item is " + (bookmark_item == null));
		return bookmark_item;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		final EpubSelectionItem bookmark_item;
		View row = convertView;
		// New rows are inflated with the Lato typeface and a 1.3 s fade from 0.3 to full opacity;
		// recycled rows reuse the holder kept in their tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.tab_bookmarkrow, arg2, false);
			Typeface typeface = Typeface.createFromAsset(
					context.getAssets(), "fonts/lato_regular.ttf");
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(1300);
			appear.setFillAfter(true);

			this.holder = new ViewHolder();
			holder.bookmark = (TextView) row.findViewById(R.id.B_title);
			holder.bookmark.setAnimation(appear);
			holder.bookmark.setTypeface(typeface);

			holder.date = (TextView) row.findViewById(R.id.B_creationdate);
			holder.date.setAnimation(appear);
			holder.date.setTypeface(typeface);
			holder.position = arg0;

			holder.buttonDelete = (CheckBox) row.findViewById(R.id.B_delete);
			row.setTag(holder);
			holder.buttonDelete.setTag(holder);

		} else {
			this.holder = (ViewHolder) row.getTag();
		}
		mHeaderFooterView.BookmarkCheck(true);
		// Checkboxes keep their layout space when hidden (INVISIBLE), so row text does not shift
		// when edit mode changes.
		if (mHeaderFooterView.isEditMode) {
			holder.buttonDelete.setVisibility(View.VISIBLE);
		} else {
			holder.buttonDelete.setVisibility(View.INVISIBLE);
		}
		bookmark_item = bookmark_list.get(arg0);

		// The old listener is cleared before setChecked, so restoring a recycled checkbox does not
		// fire the previous row's listener and change another bookmark's selection.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(bookmark_item.getSelected());
		if (bookmark_item.getSelected())
			holder.buttonDelete.setButtonDrawable(R.drawable.bookselect);
		else
			holder.buttonDelete.setButtonDrawable(R.drawable.bookdeselect);

		// The listener records the selection on the item, and the redraw swaps the checkbox
		// drawable to match.
		holder.buttonDelete
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
		                    boolean isChecked) {
						bookmark_item.setSelected(isChecked);
						notifyDataSetChanged();
					}
				});
		String opfId = bookmark_item.getOpfId();
		// The title comes from the TOC entry matching the bookmark's opf id, or from the saved
		// display title when no entry is found; the date is formatted the same way in both cases.
		TOCItem currentTOCItem = manager.getTocItemFromOpfid(opfId);
		if (currentTOCItem == null) {
			holder.bookmark.setText(bookmark_item.getSelectionDisplayTitle());
			String changeTimeStampToDate = changeTimeStampToDate(bookmark_item
					.getSelectionCreationDate());
			holder.date.setText(changeTimeStampToDate);
		} else {
			holder.bookmark.setText(currentTOCItem.getTitle());
			String changeTimeStampToDate = changeTimeStampToDate(bookmark_item
					.getSelectionCreationDate());
			holder.date.setText(changeTimeStampToDate);
		}
		return row;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Edit and cancel both toggle edit mode: entering hides Edit and shows Delete and Cancel;
		// leaving restores Edit and removes Delete and Cancel (GONE); each redraw shows or hides
		// the checkboxes.
		if (viewId == R.id.editbutton || viewId == R.id.cancelbutton) {
			if (!mHeaderFooterView.isEditMode) {
				mHeaderFooterView.mEditbutton.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
				mHeaderFooterView.isEditMode = true;
				notifyDataSetChanged();
			} else {
				mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.GONE);
				mHeaderFooterView.mCancel.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.GONE);
				mHeaderFooterView.isEditMode = false;
				notifyDataSetChanged();
			}
		} else if (viewId == R.id.deletebutton) {
			// A fresh thread is built for the delete request, and the whole list, with unselected
			// items included, is passed straight to removeEpubSelection for the bookmark type
			// rather than started with start().
			mEpubSlectionThread = new EpubSelectionThread(context,
					mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK, mBookId);
			mEpubSlectionThread.removeEpubSelection(
					bookmark_list, EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
		}

	}

	public void initializeHeaderFooterView() {
		BookmarksFragment.getHeaderFooterView().setListenerToFooterView(
				BookmarksAdapter.this);
	}

	/**
	 * Returns the list position of the row that contains v, taken as v's parent; list must be set
	 * first.
	 */
	int getLocation(View v) {
		return list.getPositionForView((View) v.getParent());
	}

	public void setList(ListView list) {
		this.list = list;
	}

	public void refreshBookmarkList() {
		Logger.debug(getClass(), "refreshBookmarkList::"
				+ (bookmark_list == null ? "is null" : ""
						+ (bookmark_list.size())));
		// Replaces the list with the thread's latest result; the log line above reports the size
		// from before the replacement.
		bookmark_list = mEpubSlectionThread.getEpubSlectionList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void refreshBookmarksSearchList() {
		// Same as refreshBookmarkList, but the list comes from the thread's search results.
		bookmark_list = mEpubSlectionThread.getEpubSlectionSearchList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	private void enableDisableEditButton() {
		if (bookmark_list != null && bookmark_list.size() > 0) {
			mHeaderFooterView.mEditbutton.setEnabled(true);
		} else {
			mHeaderFooterView.mEditbutton.setEnabled(false);
		}
	}

	/**
	 * Parses the string as milliseconds since the epoch and formats it as MM-dd-yyyy; a null or
	 * unparsable value, such as "abc", falls back to the current date.
	 */
	private String changeTimeStampToDate(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		Long creationDateinLong = null;
		try {
			creationDateinLong = Long.parseLong(timeStamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (creationDateinLong != null)
			return sdf.format(new Date(creationDateinLong));
		else
			return sdf.format(new Date());
	}

}
