/*
 * Shows a book's PDF highlights as list rows and drives the header/footer controls that filter,
 * search, edit and delete them. Each data request (initial load, colour filter, search, delete)
 * builds a new EpubSelectionThread for mBookId that shares one EpubSelectionHandler, and that
 * thread replaces the one stored before it. The refresh methods pull the finished list from the
 * stored thread, set the edit button's enabled state from its size and redraw. getView binds rows
 * through a cached ViewHolder and shows a checkbox per row while the shared header/footer view is
 * in edit mode. Ticking a checkbox writes into the item's selected flag, and the delete request is
 * later given the whole list with those flags set.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFHighlightsFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Highlight List view adapter class.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class PDFHighlightsAdapter extends BaseAdapter implements
		View.OnClickListener, TextWatcher {
	/**
	 * Used to inflate rows and load the font asset, and passed to the handler and to every
	 * selection thread this adapter creates.
	 */
	private final Context soldebexHighlightcontext;
	/**
	 * pdfHighlightselection_list backs the rows and is replaced as a whole by each refresh method.
	 * It stays null until the first refresh, and getCount reports 0 while it is null.
	 */
	public List<EpubSelectionItem> pdfHighlightselection_list, checkedlist;
	private ListView list;
	/**
	 * A new animation is built whenever a row is inflated, so this field holds only the one from
	 * the most recent inflation.
	 */
	private AlphaAnimation appear;

	public EPub book;
	/**
	 * Scratch field reused across getView calls; after each call it holds the holder of the row
	 * just bound.
	 */
	private ViewHolder holder;
	/**
	 * The most recently created selection thread. The refresh methods read results from whatever
	 * thread is stored here, so each new request changes the source they read from.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	String mBookId;
	ViewHolder currentHolder;
	/**
	 * A row bound at the same position as this holder keeps its delete checkbox visible even
	 * outside edit mode, and the field then moves to that newly bound holder.
	 */
	ViewHolder visibleHolder;
	/**
	 * Shared view from PDFHighlightsFragment. Its isEditMode flag controls checkbox visibility,
	 * and its edit, delete, cancel and colour buttons are changed directly by this adapter.
	 */
	TabHeaderFooterView mHeaderFooterView;
	private EpubSelectionHandler mEpubSelectionHandler;

	/**
	 * Typed as Object so callers never need the private ViewHolder type. The setter casts back, so
	 * anything other than null or a holder from this adapter throws ClassCastException.
	 */
	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object holder) {
		visibleHolder = (ViewHolder) holder;
	}

	boolean showStarted;

	/**
	 * Create a new HighlightAdapter and start loading the highlight list of
	 * the given book.
	 * 
	 * @param soldebexHighlightcontext
	 */
	public PDFHighlightsAdapter(Context soldebexHighlightcontext, String mBookId) {
		this.soldebexHighlightcontext = soldebexHighlightcontext;
		this.mBookId =mBookId;
		// Fetched before the handler and the load thread exist, because getView and
		// enableDisableEditButton read it on every bind and refresh.
		mHeaderFooterView = PDFHighlightsFragment.getHeaderFooterView();
		mEpubSelectionHandler = new EpubSelectionHandler(this,soldebexHighlightcontext);
		// Must come after the handler is created, since the load thread is given
		// mEpubSelectionHandler. The list stays null, and the adapter empty, until
		// refreshHighlightList pulls the loaded items.
		setHighlightList();
	}

	/**
	 * Create a new HighlightAdapter bound to the given list view.
	 * 
	 * @param soldebexHighlightcontext
	 */
	public PDFHighlightsAdapter(Context soldebexHighlightcontext, ListView list) {
		// Stores only the context and the list view that getLocation uses. It starts no load, and
		// it neither creates a handler nor fetches the header/footer view.
		this.soldebexHighlightcontext = soldebexHighlightcontext;
		this.list = list;
	}

	private void setHighlightList() {
		// The thread is built for the initial PDF highlight request of this book and starts
		// running only once start() is called below.
		mEpubSlectionThread = new EpubSelectionThread(
				soldebexHighlightcontext, mEpubSelectionHandler,
				EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT,mBookId);
		System.out.println("PDFHighlightsAdapter : bookid = "+mBookId);
		mEpubSlectionThread.start();
	}

	/**
	 * Answers requests for the number of items contained in the list.
	 * 
	 * @return Number of elements.
	 */
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		if (pdfHighlightselection_list != null
				&& pdfHighlightselection_list.size() > 0)
			return pdfHighlightselection_list.size();

		return 0;
	}

	/**
	 * Answers request to get a single item from the list at the specified
	 * index. Here we simply pass on this request as the items are already
	 * encapsulated in a list.
	 * 
	 * @param position
	 *            Index.
	 * @return Object at the specified index.
	 */
	public Object getItem(int position) {
		// Only null is checked; a position outside the list throws just as List.get does.
		if (pdfHighlightselection_list != null)
			return pdfHighlightselection_list.get(position);
		return null;
	}

	/**
	 * The id is the position itself, so ids are not stable across refreshes that filter or reorder
	 * the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get view for each row. In this case, individual subviews within each row
	 * must be uniquely identified, so I utilize the ViewHolder class.
	 * 
	 * @param position
	 *            Index of the currently selected item.
	 * @param view
	 *            View to hold the items.
	 * @param parent
	 *            ViewGroup which contains the items.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		// Inflate only when there is no recycled view. A recycled view already carries its holder
		// as its tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) soldebexHighlightcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.tab_hiliterow, parent, false);
			// The font is loaded from assets once per inflated row, not on every bind.
			Typeface tp = Typeface.createFromAsset(
					soldebexHighlightcontext.getAssets(),
					"fonts/lato_regular.ttf");
			// Fades from 0.3 to full opacity over 500 ms and keeps the final state. One animation
			// object is shared by the title, date, icon and chapter views of the row.
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(500);
			appear.setFillAfter(true);
			holder = new ViewHolder();
			holder.highlight = (TextView) view.findViewById(R.id.H_title);
			holder.highlight.setAnimation(appear);
			holder.highlight.setTypeface(tp);
			holder.date = (TextView) view.findViewById(R.id.H_creationdate);
			holder.date.setAnimation(appear);
			holder.date.setTypeface(tp);
			holder.color = (ImageView) view.findViewById(R.id.hlist_image);
			holder.color.setAnimation(appear);
			holder.chapterID = (TextView) view.findViewById(R.id.H_chapter);
			holder.chapterID.setAnimation(appear);
			holder.chapterID.setTypeface(tp);
			holder.position = position;
			holder.buttonDelete = (CheckBox) view.findViewById(R.id.H_delete);
			// This GONE is overridden straight away by the edit-mode check that runs on every
			// bind.
			holder.buttonDelete.setVisibility(View.GONE);
			view.setTag(holder);
			// The checkbox also carries the holder as its tag, so code given only the checkbox can
			// reach its row's holder.
			holder.buttonDelete.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// INVISIBLE outside edit mode keeps the checkbox's space in the row layout, which GONE
		// would not.
		if (mHeaderFooterView.isEditMode)
			holder.buttonDelete.setVisibility(View.VISIBLE);
		else
			holder.buttonDelete.setVisibility(View.INVISIBLE);

		final EpubSelectionItem highlight_item = pdfHighlightselection_list
				.get(position);
		// The old listener is cleared before setChecked. Otherwise, restoring this item's state on
		// a recycled row would fire the previous row's listener and write the flag into the wrong
		// item.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(highlight_item.getSelected());
		// The drawable follows the item's stored flag rather than the checkbox, so recycled rows
		// show the right state.
		if (highlight_item.getSelected()) {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookselect);
		} else {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookdeselect);
		}

		// Each change writes the flag straight to the item. notifyDataSetChanged then rebinds the
		// rows, so the select or deselect drawable catches up with the new state.
		holder.buttonDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				highlight_item.setSelected(isChecked);
				notifyDataSetChanged();
			}
		});

		holder.highlight.setText(highlight_item.getSelectionDisplayText());
		// The creation date is kept as a string; changeTimeStampToDate turns it into a date or
		// falls back to today.
		holder.date.setText(changeTimeStampToDate(highlight_item
				.getSelectionCreationDate()));
		// For example, a page display number of 12 shows as " Page : 12", with the leading space.
		holder.chapterID.setText(" Page : "
				+ highlight_item.getPageDisplayNo());
		// Reassigned on every bind because a recycled view still holds the position of the row it
		// showed before.
		holder.position = position;
		// Every row gets the same icon whatever colour the item has.
		holder.color.setBackgroundResource(R.drawable.annotation_free_hand);
		// Matching is by list position only, so after a refresh that changes the list the
		// kept-visible checkbox can land on a different item.
		if (visibleHolder != null) {
			if (holder.position == visibleHolder.position) {
				holder.buttonDelete.setVisibility(View.VISIBLE);
				visibleHolder = holder;
			}
		}

		return view;
	}

	/**
	 * Maps a colour string, ignoring case, to a code from 1 to 6 in the form hightLightColor
	 * takes. Null gives 1, the same as the first string, and any unlisted string gives 0. For
	 * example, "#78B4F3" gives 2.
	 */
	private int findColor(String color) {
		if (color == null)
			return 1;
		else if (color.equalsIgnoreCase("#dfbdf9")) {
			return 1;
		} else if (color.equalsIgnoreCase("#78b4f3")) {
			return 2;
		} else if (color.equalsIgnoreCase("#91ec88")) {
			return 3;
		} else if (color.equalsIgnoreCase("#ffff55")) {
			return 4;
		} else if (color.equalsIgnoreCase("#ff5b3b")) {
			return 5;
		} else if (color.equalsIgnoreCase("underline")) {
			return 6;
		}
		return 0;

	}

	/**
	 * Looks up the position of v's parent view, that is the row containing v. It needs the
	 * ListView passed to the second constructor.
	 */
	int getLocation(View v) {
		return list.getPositionForView((View) v.getParent());
	}

	/**
	 * Replaces the backing list with the thread's loaded list. The edit button is updated for the
	 * new size before the rows are redrawn.
	 */
	public void refreshHighlightList() {
		pdfHighlightselection_list = mEpubSlectionThread
				.getEpubSlectionList();
		Logger.debug(getClass(),"refreshHighlightList::"+((pdfHighlightselection_list!=null)? ""+pdfHighlightselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	/**
	 * Same sequence as refreshHighlightList, but it reads the thread's colour-filtered list.
	 */
	public void refreshHighlightColorList() {
		pdfHighlightselection_list = mEpubSlectionThread
				.getEpubSlectionColorList();
		Logger.debug(getClass(),"refreshHighlightList::"+((pdfHighlightselection_list!=null)? ""+pdfHighlightselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	/**
	 * Same sequence again, reading the thread's search result list.
	 */
	public void refreshHighlightSearchList() {
		pdfHighlightselection_list = mEpubSlectionThread
				.getEpubSlectionSearchList();
	
		Logger.debug(getClass(),"refreshHighlightList::"+((pdfHighlightselection_list!=null)? ""+pdfHighlightselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Holder class to contain various subviews.
	 */
	private static class ViewHolder {
		TextView highlight;
		TextView date;
		TextView chapterID;
		ImageView color;
		CheckBox buttonDelete;
		/**
		 * The list index this row was last bound to, compared against visibleHolder in getView.
		 */
		int position;
	}

	/**
	 * Enables the edit button only when there are highlights to edit.
	 */

	private void enableDisableEditButton() {
		// The edit button is enabled only when the list has at least one item; null and empty both
		// disable it.
		if (pdfHighlightselection_list != null
				&& pdfHighlightselection_list.size() > 0) {
			mHeaderFooterView.mEditbutton.setEnabled(true);
		} else {
			mHeaderFooterView.mEditbutton.setEnabled(false);
		}
	}

	/**
	 * Gives the chosen button its selected drawable and resets the other six to their normal ones,
	 * so one button shows as selected.
	 */
	private void setColorHighLighted(int id) {

		if (id == R.id.hilight_color1) {
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1_selected);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color2) {
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color3) {
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color4) {
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color5) {
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_underline) {
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color_all) {
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
		} else {
			// Any id not matched above is treated like the all button, which then shows as
			// selected.
			mHeaderFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort_selected);
			mHeaderFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
		}
	}

	/**
	 * Each colour button replaces the stored thread with a new filter request thread. It passes
	 * that thread the string tagged on the clicked view under the matching VIEW_COLOR_CODE key,
	 * then updates the button drawables.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.hilight_color1 == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			// The tag under that key must be a String or null; any other type makes the cast
			// throw.
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);
		} else if (R.id.hilight_color2 == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);
		} else if (R.id.hilight_color3 == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);
		} else if (R.id.hilight_color4 == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE4);
		} else if (R.id.hilight_color5 == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE5);
		} else if (R.id.hilight_underline == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE6);
		} else if (R.id.hilight_color_all == id) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view
					.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
		}
		// Edit Option
		else if (R.id.editbutton == id || R.id.cancelbutton == id) {
			// Edit and cancel both toggle edit mode. Entering hides edit and shows delete and
			// cancel, and leaving reverses this. notifyDataSetChanged then makes getView show or
			// hide every row's checkbox.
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
		} else if (R.id.deletebutton == id) {
			// The whole current list goes to the delete request with the highlight type. The items
			// chosen by the user are the ones whose selected flag was set by the row checkboxes.
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT,mBookId);
			mEpubSlectionThread.removeEpubSelection(
					pdfHighlightselection_list,
					EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
		}
	}

	/**
	 * Hands this adapter to the shared header/footer view, then shows the all button as selected
	 * to start with.
	 */
	public void initializeHeaderFooterView() {
		PDFHighlightsFragment.getHeaderFooterView().setListenerToFooterView(
				this);
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
	}

	// Searching the highlight list by local search.
	public void searchHighlights(String searchHighlightString) {
		// A null search string does nothing; an empty string still sends a search request.
		if (searchHighlightString != null) {
			mEpubSlectionThread = new EpubSelectionThread(
					soldebexHighlightcontext, mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT,mBookId);
			mEpubSlectionThread.searchEpubSlectionItem(
					EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT,
					searchHighlightString);
			// This only redraws the current list. Search results replace it once
			// refreshHighlightSearchList reads them from the new thread.
			notifyDataSetChanged();
		}
	}

	private void hightLightColor(int color) {
		// Takes the codes that findColor returns. Code 0, and any other value outside 1 to 6,
		// falls back to VIEW_COLOR_CODE7, the code the all button uses in onClick.
		switch (color) {
		case 1:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);
			break;
		case 2:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);
			break;
		case 3:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);
			break;
		case 4:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE4);
			break;
		case 5:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE5);
			break;
		case 6:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE6);
			break;
		default:
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
			break;
		}
	}

	private String changeTimeStampToDate(String timeStampValue) {
		// Formats day, month and two-digit year in the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
		Long timeStamp = null;
		try {
			// The parsed value is used as milliseconds since the epoch by Date(long). A null or
			// non-numeric string throws NumberFormatException, which is caught, so such a value
			// shows today's date instead of failing.
			timeStamp = Long.parseLong(timeStampValue);
		} catch (Exception ex) {
		}
		if (timeStamp != null)
			return dateFormat.format(new Date(timeStamp));
		else
			return dateFormat.format(new Date());
	}

	/**
	 * All three TextWatcher callbacks are empty, so text changes in any field this adapter watches
	 * have no effect here.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
