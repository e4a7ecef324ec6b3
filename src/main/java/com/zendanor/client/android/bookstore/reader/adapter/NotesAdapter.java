/*
 * Backs a ListView of a book's saved notes, binding each EpubSelectionItem to a row with its text,
 * note, creation date, a color tab and a delete checkbox. Data comes from EpubSelectionThread
 * objects. The constructor starts one to load notes, and the color buttons, search and delete each
 * create a new one. The refresh methods later copy that thread's list into nselection_list and
 * call notifyDataSetChanged. The adapter is also the click listener for the header/footer view
 * shared through NotesFragment, so onClick drives filtering, edit mode and deletion, while
 * setColorHighLighted keeps one filter button in its selected drawable.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.NotesFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * The Class NotesAdapter
 * 
 */
public class NotesAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context ncontext;
	/**
	 * Declared but never assigned or read in this class.
	 */
	private ServiceClient mEpubDBController;
	private AlphaAnimation appear;
	/**
	 * Most recent worker thread; onClick, searchNotes and setNoteList replace it for each request,
	 * and the refresh methods read their lists from whichever instance is current.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;
	/**
	 * Rows read this list by index; it is replaced as a whole by the refresh methods rather than
	 * edited in place, and stays null until the first refresh.
	 */
	public List<EpubSelectionItem> nselection_list;
	String mBookId;
	private boolean enableDelete;
	/**
	 * Taken from NotesFragment's static accessor, so the edit, delete and color buttons and the
	 * isEditMode flag are shared state read on every getView.
	 */
	TabHeaderFooterView mHeaderFooterView;
	private ListView list;
	/**
	 * visibleHolder marks a row whose delete checkbox is forced visible; currentHolder is not used
	 * in this class.
	 */
	ViewHolder currentHolder, visibleHolder;
	RelativeLayout nRelativelayout;
	private String Bookid;
	boolean showStarted;
	/**
	 * Holder of the row being bound; getView overwrites it on each call, so outside getView it
	 * refers to the last row bound.
	 */
	private ViewHolder holder;
	String color;
	
	/**
	 * Typed as Object so callers need not see the private ViewHolder type.
	 */
	public Object getVisibleHolder(){
        return visibleHolder;
  }	
	/**
	 * The argument must be a ViewHolder taken from getVisibleHolder, or null; any other type
	 * throws ClassCastException on the cast.
	 */
	public void setVisibleHolder(Object visibleHolder){
        this.visibleHolder = (ViewHolder) visibleHolder;
  }
	/** EPUB book manager for book related activities */
	public EPUBManager manager;
	/** The instance of an EBook */
	public EPub book;

	

	/*
	 * The Class ViewHolder
	 * 
	 * 
	 */
	private static class ViewHolder {
		/** note related variables */
		TextView highlight;
		TextView noteContent;
		RelativeLayout colorIcon;
		/**
		 * Background the color tab had when the row was inflated, kept so a recycled row can be
		 * reset before a note type or color is applied.
		 */
		Drawable defaultBackground;
		TextView date;
		/**
		 * List position the holder was last bound to, rewritten on each bind; compared against
		 * visibleHolder in getView.
		 */
		int position;
		CheckBox buttonDelete;
	}

	/**
	 * Main constructor: wires the handler to this adapter, takes the shared header/footer view and
	 * the current EPub, then starts the initial load, so the list stays empty until the thread's
	 * results are refreshed in.
	 */
	public NotesAdapter(Context context, String bookId) {
		ncontext = context;
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		mBookId = bookId;
		mHeaderFooterView = NotesFragment.getHeaderFooterView();
		// On a new object manager is always null here, so the EPUBManager singleton and its EPub
		// are fetched every time; getView needs the book's table of contents.
		if (null == manager) {
			manager = EPUBManager.getInstance();
			book = manager.getEPub();
		}
		setNoteList();

	}

	/**
	 * Sets only the context and the ListView used by getLocation; no handler, thread, header view
	 * or book is set up.
	 */
	public NotesAdapter(Context context, ListView lv) {
		ncontext = context;
		list = lv;
	}
	
	
	 

	/**
	 * Starts a background load tagged REQUEST_INIT_NOTE for this book; results are read back by
	 * the refresh methods from the same thread object.
	 */
	private void setNoteList() {
		mEpubSlectionThread = new EpubSelectionThread(ncontext,
				mEpubSelectionHandler, EpubSelectionHandler.REQUEST_INIT_NOTE,
				mBookId);
		mEpubSlectionThread.start();
	}

	@Override
	public int getCount() {

		// A null or empty list both report zero rows, so the list shows nothing before the first
		// load finishes.
		if (null != nselection_list && nselection_list.size() > 0) {
			return nselection_list.size();
		}
		return 0;
	}
	
	

	@Override
	public Object getItem(int position) {
		// With a list present, an index outside its range throws from List.get; null is returned
		// only while no list has been loaded.
		if (null != nselection_list) {
			return nselection_list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is filtered or searched.
		return position;
	}

	@Override
	public View getView(final int note_position, View convertView,
			ViewGroup parent) {
		// Views, typeface and fade-in animation are created only when a row is first inflated;
		// recycled rows reuse the holder stored in the view's tag.
		if (convertView == null) {

			final LayoutInflater inflater = (LayoutInflater) ncontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tab_noterow, parent, false);

			Typeface mTypeface = Typeface.createFromAsset(
					ncontext.getAssets(), "fonts/lato_regular.ttf");
			// Fades from 30% to full opacity over 1300 ms and keeps the final state; one animation
			// instance is shared by the four child views of the row.
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(1300);
			appear.setFillAfter(true);

			holder = new ViewHolder();
			holder.highlight = (TextView) convertView
					.findViewById(R.id.N_title);
			holder.highlight.setAnimation(appear);
			holder.highlight.setTypeface(mTypeface);
			holder.noteContent = (TextView) convertView
					.findViewById(R.id.N_content);
			holder.noteContent.setAnimation(appear);
			holder.noteContent.setTypeface(mTypeface);
			holder.date = (TextView) convertView
					.findViewById(R.id.N_creationdate);
			holder.date.setAnimation(appear);
			holder.date.setTypeface(mTypeface);
			holder.colorIcon = (RelativeLayout) convertView
					.findViewById(R.id.notebg);
			holder.colorIcon.setAnimation(appear);
			holder.defaultBackground = holder.colorIcon.getBackground();
			holder.position = note_position;
			holder.buttonDelete = (CheckBox) convertView
					.findViewById(R.id.N_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Checkbox visibility follows the shared edit-mode flag, so toggling edit mode and calling
		// notifyDataSetChanged shows or hides every row's checkbox.
		mHeaderFooterView.BookmarkCheck(false);
		if (mHeaderFooterView.isEditMode) {
			holder.buttonDelete.setVisibility(View.VISIBLE);
		} else {
			holder.buttonDelete.setVisibility(View.INVISIBLE);
		}
		final EpubSelectionItem note_item;
		note_item = nselection_list.get(note_position);
		// The old listener is cleared before setChecked; otherwise restoring a recycled checkbox's
		// state would fire the previous row's listener and change another item's selected flag.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(note_item.getSelected());
		// The checkbox drawable mirrors the item's selected flag; a tap sets the flag in the
		// listener below, and the rebind from notifyDataSetChanged swaps the drawable.
		if (note_item.getSelected()) {
			enableDelete = true;
			holder.buttonDelete
					.setButtonDrawable(R.drawable.bookselect);
		} else {
			enableDelete = false;
			holder.buttonDelete
					.setButtonDrawable(R.drawable.bookdeselect);
		}

		holder.buttonDelete
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						note_item.setSelected(isChecked);
						notifyDataSetChanged();
						
					}
				});
		int pageNumber=0;
		// The page number is looked up in the book's table of contents by the note's OPF id.
		String mOpfid=note_item.getOpfId();
		pageNumber=book.getTableOfContents()
				.getPageNumber(mOpfid);
		// Creation date is stored as a string of epoch milliseconds and shown as MM-dd-yyyy.
		final String date = changeTimeStampToDate(note_item
				.getSelectionCreationDate());
		manager.getTocChapter(pageNumber);
		holder.highlight.setText(note_item.getSelectionDisplayText());
		holder.noteContent.setText(note_item.getSelectionNotes());
		holder.date.setText(date);
		holder.position = note_position;
		EpubSelectionItem nItemList = nselection_list.get(note_position);
		
	
		// Only selection type 2 sets the color icon. For other types, and for unmatched colors
		// (code 0), the row shows the background it was inflated with.
		holder.colorIcon.setBackgroundDrawable(holder.defaultBackground);
		if (nItemList.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
		 
		// findColor turns the stored color string into a case index; for example "#78b4f3" gives 2
		// and the tab_note_blue drawable, "underline" gives 6, and anything unmatched gives 0 and
		// keeps the default background.
		switch (findColor(nItemList.getSelectionColor())) {
		case 1:
			holder.colorIcon
					.setBackgroundResource(R.drawable.tab_note_violet);
			break;
		case 2:
			holder.colorIcon.setBackgroundResource(R.drawable.tab_note_blue);
			break;
		case 3:
			holder.colorIcon.setBackgroundResource(R.drawable.tab_note_green);
			break;
		case 4:
			holder.colorIcon
					.setBackgroundResource(R.drawable.tab_note_yellow);
			break;
		case 5:
			holder.colorIcon.setBackgroundResource(R.drawable.tab_note_red);
			break;
		case 6:
			holder.colorIcon
					.setBackgroundResource(R.drawable.tab_note_white);
			break;
		default:
			break;
		}
		}		
		// When a row is rebound at the position recorded in visibleHolder, its checkbox is forced
		// visible and visibleHolder moves to this recycled holder, so later binds still compare
		// against that position.
		if(visibleHolder!=null && (holder.position)==(visibleHolder.position)){						
			holder.buttonDelete.setVisibility(CheckBox.VISIBLE);
			
			visibleHolder=holder;			
		}
		
		
		return convertView;
	}

	// Maps a selection color code to its color index (0 if unknown)
	private int findColor(String color) {

		if (color == null)
			return 0;
		if (color.equalsIgnoreCase("#dfbdf9"))
			return 1;
		if (color.equalsIgnoreCase("#78b4f3"))
			return 2;
		if (color.equalsIgnoreCase("#91ec88"))
			return 3;
		if (color.equalsIgnoreCase("#ffff55"))
			return 4;
		if (color.equalsIgnoreCase("#ff5b3b"))
			return 5;
		if (color.equalsIgnoreCase("underline"))
			return 6;
		return 0;
	}

	/**
	 * Position of the row that contains the clicked view, found through the view's parent; needs
	 * the ListView passed to the second constructor.
	 */
	int getLocation(View btn_clicked) {
		return list.getPositionForView((View) btn_clicked.getParent());
	}

	/**
	 * Reads the current thread's note list; enables or disables the edit button by the new size
	 * before redrawing.
	 */
	public void refreshNoteList() {
		nselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(getClass(),
				"refreshNoteList::"
						+ ((nselection_list != null) ? nselection_list.size()
								: "is null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Same as refreshNoteList but reads the thread's color-filtered list.
	 */
	public void refershNoteColorList() {
		nselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Edit stays enabled only while at least one note is listed; a null list counts as empty.
	 */
	private void enableDisableEditButton() {
		if (null != nselection_list && nselection_list.size() > 0) {
			mHeaderFooterView.mEditbutton.setEnabled(true);
		} else {
			mHeaderFooterView.mEditbutton.setEnabled(false);
		}

	}

	/**
	 * Each branch gives the matching button its selected drawable and resets the other six to
	 * plain; an id matching none of the seven falls to the last branch, which marks "all" as
	 * selected.
	 */
	private void setColorHighLighted(int id) {
		if (R.id.hilight_color1 == id) {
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

		} else if (R.id.hilight_color2 == id) {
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

		} else if (R.id.hilight_color3 == id) {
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
		} else if (R.id.hilight_color4 == id) {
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
		} else if (R.id.hilight_color5 == id) {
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
		} else if (R.id.hilight_underline == id) {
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

		} else if (R.id.hilight_color_all == id) {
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

	@Override
	public void onClick(View v) {
		// Each color button starts a filter request on a fresh thread, passing the color string
		// stored on the button under that color's tag key, then updates the highlight.
		int buttonID = v.getId();

		if (R.id.hilight_color1 == buttonID) {

			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);

		} else if (R.id.hilight_color2 == buttonID) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);

		} else if (R.id.hilight_color3 == buttonID) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);

		} else if (R.id.hilight_color4 == buttonID) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE4);

		} else if (R.id.hilight_color5 == buttonID) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE5);

		} else if (R.id.hilight_underline == buttonID) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE6);

		} else if (R.id.hilight_color_all == buttonID) {
			// The logged size is the list before the new filter result arrives.
			Logger.debug(getClass(),"COLORPICK::"+ ((nselection_list != null) ? nselection_list.size() : "is Null"));
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);

		} else if (R.id.editbutton == buttonID || R.id.cancelbutton == buttonID) {

			// Edit and cancel share one toggle: entering edit mode swaps the edit button for
			// delete and cancel; leaving it hides those two as GONE. Both paths redraw so row
			// checkboxes follow isEditMode.
			if (!mHeaderFooterView.isEditMode) {
				mHeaderFooterView.mEditbutton
						.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
				mHeaderFooterView.isEditMode = true;
				notifyDataSetChanged();
			} else {
				mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mDeleteButton
						.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.GONE);
				mHeaderFooterView.mCancel
						.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.GONE);
				mHeaderFooterView.isEditMode = false;
				notifyDataSetChanged();
			}

		} else if (R.id.deletebutton == buttonID) {
			// The whole current list is passed with the note type; which items are removed is
			// decided by the thread.
			mEpubSlectionThread = new EpubSelectionThread(ncontext,
					mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE, mBookId);
			mEpubSlectionThread.removeEpubSelection(nselection_list,
					EpubSelectionItem.SELECTION_TYPE_NOTE);
		}
	}

	/**
	 * This method is used for initializing the Header Footer view for each tab
	 */
	public void initializeHeaderFooterView() {
		// Registers this adapter as the footer's click listener, which routes button clicks to
		// onClick. It then reads the color list from the thread started in the main constructor,
		// so it must follow that constructor, and marks "all" as the active filter.
		NotesFragment.getHeaderFooterView()
				.setListenerToFooterView(this);
		refershNoteColorList();
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);

	}

	/**
	 * Reads the thread's search results into the list and redraws with the edit button state
	 * updated.
	 */
	public void refreshNotesSearchList() {
		nselection_list = mEpubSlectionThread
				.getEpubSlectionSearchList();
		Logger.debug(
				getClass(),
				"refreshNoteList::"
						+ ((nselection_list != null) ? nselection_list.size()
								: "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Typed text is searched; with an empty query and a color filter current, the search runs on
	 * that color code. With no color filter and a null query, no search runs, and only the "all"
	 * button is highlighted.
	 */
	public void searchNotes(String query) {

		// Typed text searches; an emptied box goes back to the colour last pressed.
		if (EpubSelectionThread.getCurrentColorCode() != null && (query == null || query.length() == 0)) {
			// Empty query with a current color code reruns that color filter; hightLightColor then
			// marks its button, e.g. "#91ec88" gives 3 and VIEW_COLOR_CODE3.
			mEpubSlectionThread = new EpubSelectionThread(ncontext,
					mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,
					mBookId);
			mEpubSlectionThread.searchEpubSlectionItem(
					EpubSelectionItem.SELECTION_TYPE_NOTE,
					EpubSelectionThread.getCurrentColorCode());
			notifyDataSetChanged();
			hightLightColor(findColor(EpubSelectionThread
					.getCurrentColorCode()));

		} else {

			// An empty query with no color code still reaches this branch as a non-null string and
			// runs a search for "".
			if (query != null) {
				mEpubSlectionThread = new EpubSelectionThread(ncontext,
						mEpubSelectionHandler,
						EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE, mBookId);
				mEpubSlectionThread.searchEpubSlectionItem(
						EpubSelectionItem.SELECTION_TYPE_NOTE, query);
				notifyDataSetChanged();
			}
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
		}
	}

	/**
	 * Maps a findColor index to its filter button: 1 to 6 pick VIEW_COLOR_CODE1 to 6, and any
	 * other value, including 0 for an unknown color, picks VIEW_COLOR_CODE7.
	 */
	private void hightLightColor(int findColor) {

		switch (findColor) {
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

	private String changeTimeStampToDate(String timeStamp) {
		// The formatter uses the device's default time zone, so the same timestamp can show a
		// different day on different devices.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		Long tStamp = null;
		try {
			// Parses the string as epoch milliseconds; in UTC, "86400000" gives 01-02-1970. A null
			// or non-numeric string throws, the exception is printed, and tStamp stays null.
			tStamp = Long.parseLong(timeStamp);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != tStamp) {
			return sdf.format(new Date(tStamp));
		} else {
			// On a parse failure the row shows the current date instead of a stored one.
			return sdf.format(new Date());
		}

	}

}
