/*
 * Fills a ListView with a book's PDF bookmarks, each row showing a page label, a creation date and
 * a checkbox used to pick bookmarks for deletion. The bookId constructor starts a background
 * EpubSelectionThread, and its handler later calls refreshBookmarksFragList or
 * refreshBookmarksSearchList to swap in the loaded list. Edit mode is a flag on the shared
 * TabHeaderFooterView: onClick toggles it together with the footer buttons, and getView reads it
 * to show or hide each row's checkbox. getView, onClick and the refresh methods use fields that
 * only the bookId constructor sets.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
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
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFBookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFBookmarksfragAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Null until a refresh method runs, and getCount reports 0 until then. Each row's checkbox
	 * writes its item's selected flag directly into this list.
	 */
	public List<EpubSelectionItem> bookmark_pdf_list;
	public EPub book;
	private final Context context;
	String mBookId;
	boolean showStarted;
	/**
	 * Recreated on every row inflation, so it holds only the most recently created animation.
	 */
	private AlphaAnimation appear;
	TabHeaderFooterView mHeaderFooterView;
	private ListView list;

	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;

	ViewHolder currentHolder;

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = (ViewHolder) visibleHolder;
	}

	/**
	 * Row whose delete checkbox getView forces visible whatever the edit mode, matched by list
	 * position. getView rebinds it to whichever holder is currently showing that position.
	 */
	ViewHolder visibleHolder;
	/**
	 * Scratch field reassigned on each getView call, so it refers only to the row being bound.
	 */
	private ViewHolder holder;

	public PDFBookmarksfragAdapter(Context context, String bookId) {
		this.context = context;
		// The handler gets this adapter so it can call back into the refresh methods once the
		// thread finishes.
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		mBookId = bookId;
		// Fetched statically from the fragment, so the fragment's header/footer view must exist
		// before this constructor runs.
		mHeaderFooterView = PDFBookmarksFragment.getHeaderFooterView();
		SetBookmarkList();
	}

	private void SetBookmarkList() {
		// Loads the PDF bookmarks of the book in the background
		mEpubSlectionThread = new EpubSelectionThread(context,
				mEpubSelectionHandler, EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS, mBookId);
		mEpubSlectionThread.start();
	}

	/**
	 * Sets only the context and list; the handler, thread, book id and header/footer view stay
	 * null.
	 */
	public PDFBookmarksfragAdapter(Context context, ListView list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return bookmark_pdf_list != null && bookmark_pdf_list.size() > 0 ? bookmark_pdf_list.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null while nothing is loaded; an out-of-range position throws from List.get.
		return bookmark_pdf_list!=null ? bookmark_pdf_list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.tab_bookmarkrow, parent, false);

			// The font is read from assets on each inflation but not when a row is reused.
			Typeface bookFont = Typeface.createFromAsset(
					context.getAssets(), "fonts/lato_regular.ttf");
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(500);
			appear.setFillAfter(true);

			holder = new ViewHolder();
			
			holder.bookmark = (TextView) rowView.findViewById(R.id.B_title);
			holder.bookmark.setAnimation(appear);
			holder.bookmark.setTypeface(bookFont);

			holder.date = (TextView) rowView.findViewById(R.id.B_creationdate);
			holder.date.setAnimation(appear);
			// The position is recorded when the row is first inflated and again each time the row
			// is reused.
			holder.position = position;
			holder.buttonDelete = (CheckBox) rowView
					.findViewById(R.id.B_delete);
			rowView.setTag(holder);
			holder.buttonDelete.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
			holder.position = position;
		}
		mHeaderFooterView.BookmarkCheck(true);
		if (mHeaderFooterView.isEditMode) {
			holder.buttonDelete.setVisibility(View.VISIBLE);
		} else {
			holder.buttonDelete.setVisibility(View.INVISIBLE);
		}

		// Safe only because getCount is 0 while the list is null, so the ListView never asks for a
		// row then.
		final EpubSelectionItem bookmark_item = bookmark_pdf_list.get(position);

		// The listener is cleared before setChecked so that restoring a reused row's state doesn't
		// fire the previous item's listener and change that item's flag.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(bookmark_item.getSelected());
		if (bookmark_item.getSelected()) {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookselect);
		} else {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookdeselect);
		}
		holder.buttonDelete
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bookmark_item.setSelected(isChecked);
						// Redrawing switches the checkbox drawable between bookselect and
						// bookdeselect.
						notifyDataSetChanged();
					}
				});

		String title = bookmark_item.getPageDisplayNo();
		// For "Page 12", splitting on "Page " gives ["", "12"], so the row shows "Page : 12". Any
		// other label is shown unchanged after "Page : ".
		if (title.contains("Page")) {
			String bl = title.split("Page ")[1];
			Log.i(getClass().getSimpleName(),
					"setOnCheckedChangeListener----- " + bl);
			holder.bookmark.setText("Page : " + bl);
		} else {
			holder.bookmark.setText("Page : " + bookmark_item.getPageDisplayNo());
		}

		holder.date.setText(changeTimeStampToDate(bookmark_item.getSelectionCreationDate()));

		if (visibleHolder != null) {
			if (holder.position == visibleHolder.position) {
				holder.buttonDelete.setVisibility(View.VISIBLE);
				visibleHolder = holder;
			}
		}

		return rowView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editbutton:
		case R.id.cancelbutton:
			// Edit and cancel both toggle the mode. Entering edit mode hides edit and shows delete
			// and cancel, and notifyDataSetChanged makes getView reveal the checkboxes.
			if (!mHeaderFooterView.isEditMode) {
				mHeaderFooterView.mEditbutton.setVisibility(View.GONE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
				mHeaderFooterView.isEditMode = true;
				notifyDataSetChanged();
			} else {
				mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.GONE);
				mHeaderFooterView.mCancel.setVisibility(View.GONE);
				mHeaderFooterView.isEditMode = false;
				notifyDataSetChanged();
			}
			break;
		

		case R.id.deletebutton:
			// A new thread object is built with the delete request type but not started here.
			// removeEpubSelection is called on it with the whole list and the bookmark type.
			mEpubSlectionThread = new EpubSelectionThread(context,
					mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS, mBookId);
			mEpubSlectionThread.removeEpubSelection(bookmark_pdf_list,
					EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	public void initializeHeaderFooterView() {
		// Registers this adapter as the footer buttons' click listener, which routes their clicks
		// to onClick.
		PDFBookmarksFragment.getHeaderFooterView().setListenerToFooterView(this);
	}

	int getLocation(View v) {
		// Assumes v's direct parent is the row view and that the list has been set.
		return list.getPositionForView((View) v.getParent());
	}

	public void setList(ListView list) {
		this.list = list;
	}

	private static class ViewHolder {
		TextView bookmark;
		TextView date;
		CheckBox buttonDelete;
		int position;
	}

	public void refreshBookmarksFragList() {
		Logger.debug(getClass(), "refreshBookmarkList::" + (bookmark_pdf_list != null?bookmark_pdf_list.size()+"":"is null"));
		// Replaces the whole list with the thread's result; the log above shows the size of the
		// previous list.
		bookmark_pdf_list = mEpubSlectionThread.getEpubSlectionList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	
	public void refreshBookmarksSearchList() {
		bookmark_pdf_list = mEpubSlectionThread.getEpubSlectionSearchList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * The edit button is enabled only when at least one bookmark is loaded.
	 */
	private void enableDisableEditButton() {
		if(bookmark_pdf_list != null && bookmark_pdf_list.size() > 0) {
			mHeaderFooterView.mEditbutton.setEnabled(true);
		} else {
			mHeaderFooterView.mEditbutton.setEnabled(false);
		}
	}

	/**
	 * The string is read as epoch milliseconds for Date. If it is null or not a number, parseLong
	 * throws, the exception is caught, and today's date is shown instead.
	 */
	private String changeTimeStampToDate(String aTimeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");
		Long time=null;
		try{
			time = Long.parseLong(aTimeStamp);
		}catch(Exception e)
		{
			// not a valid timestamp; fall back to the current date
		}
		if(time!=null)
		{
			return format.format(new Date(time));	
		}
		return format.format(new Date());
	}
}
