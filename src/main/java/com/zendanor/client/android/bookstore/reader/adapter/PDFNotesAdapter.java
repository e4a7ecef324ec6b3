/*
 * Shows a book's PDF notes in a list and drives the header/footer controls that filter, search and
 * delete them. Each data request builds a new EpubSelectionThread that reports to one shared
 * EpubSelectionHandler. The matching refresh method then copies that thread's result into
 * pdfNoteselection_list and calls notifyDataSetChanged, so getView redraws rows from the new list.
 * The edit-mode flag and the footer buttons live on the TabHeaderFooterView taken from
 * PDFNotesFragment. The adapter reads and writes them both when binding rows and when handling
 * clicks. The first constructor starts loading at once, so that static header/footer view must
 * already exist when the adapter is built.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotesFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFNotesAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Book whose notes are requested; passed to every EpubSelectionThread this adapter creates.
	 */
	String mBookId;
	/**
	 * Row holder most recently bound in getView; every bind overwrites it, so it only describes
	 * the last row drawn.
	 */
	ViewHolder currentHolder;
	private final Context tronNotescontext ;
	private ViewHolder holder;
	private AlphaAnimation appear;
	private ServiceClient client ;
	public EPub book;
	String color;
	private ListView list;
	private String Bookid;
	public List<EpubSelectionItem> pdfNoteselection_list;
	private EpubSelectionHandler mEpubSelectionHandler;
	/**
	 * The thread of the latest request; refresh methods read their results from whichever thread
	 * is stored here at the time they run.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	/**
	 * Overwritten on every bind with the selected state of the row just drawn.
	 */
	private boolean enableDelete;
	/**
	 * Shared header/footer view whose isEditMode flag decides whether row checkboxes show.
	 */
	TabHeaderFooterView mHeaderFooterView;
	RelativeLayout nRelativelayout;
	boolean showStarted;
	/**
	 * Holder of a row whose delete checkbox is kept visible; getView re-points it to whichever
	 * holder currently shows that position.
	 */
	ViewHolder visibleHolder;
	
	public Object getVisibleHolder() {
		return visibleHolder;
	}
	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = (ViewHolder) visibleHolder;
	}
	/**
	 * Needs PDFNotesFragment's header/footer view to exist already, because binding rows and
	 * enabling the edit button dereference it. The handler is created before setNoteList because
	 * the load thread is built with it as its reply target.
	 */
	public PDFNotesAdapter(Context ncontext,String bookId)
	{
		this.tronNotescontext = ncontext;
		this.mBookId = bookId;
		mHeaderFooterView = PDFNotesFragment.getHeaderFooterView();
		System.out.println("PDFNotesFragment : PDFNotesAdapter : PDFNotesAdapter(Context ncontext, String bookId) : ");
		mEpubSelectionHandler = new EpubSelectionHandler(this, ncontext);
		setNoteList();
	}
	
	/**
	 * Sets only the context and the list view, which getLocation needs; the thread, handler and
	 * header/footer view stay unset here.
	 */
	public PDFNotesAdapter(Context ncontext, ListView list) {
		this.tronNotescontext = ncontext;
		this.list = list;
	}
	
	/**
	 * Starts the initial note load for mBookId in the background; pdfNoteselection_list stays null
	 * until refreshNoteList copies the thread's result in.
	 */
	private void setNoteList()
	{
		System.out.println("PDFNotesFragment : PDFNotesAdapter : setNoteList() : ");
		mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_INIT_PDF_NOTE,mBookId);
		mEpubSlectionThread.start();

	}
	
	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	public int getCount()
	{
		// A null list counts as empty. getView indexes the list without a null check, so this 0 is
		// what keeps it from being called before data arrives.
		return pdfNoteselection_list != null && pdfNoteselection_list.size() > 0 ?
				pdfNoteselection_list.size() : 0;
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param nposition
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	public Object getItem(int nposition)
	{
		// Returns null while nothing has loaded; a position outside the list still throws
		// IndexOutOfBoundsException from List.get.
		return pdfNoteselection_list != null ?
				pdfNoteselection_list.get(nposition) : null;
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters using the layout_width and
	 * layout_height attributes defined in xml.
	 * 
	 * @param npositon
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * 
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * 
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * 
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getView(final int npositon, View convertView, ViewGroup parent)
	{
		
		// A new row is inflated only when there is no recycled view. Its holder, typeface and
		// fade-in animation are set up once here and reused on later binds through the view's tag.
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater) tronNotescontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.tab_noterow, parent, false);
			// The typeface is loaded from the app's assets on every inflation, not cached across
			// rows.
			Typeface typeface = Typeface.createFromAsset(tronNotescontext.getAssets(),"fonts/lato_regular.ttf");
			
			System.out.println("PDFNotesFragment : PDFNotesAdapter : getView() : " + convertView);
			
			// One AlphaAnimation from 30% to full opacity over 500 ms is shared by all four child
			// views of the row. setFillAfter keeps them at full opacity when it ends.
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(500);
			appear.setFillAfter(true);
			
			//Assigning each element to its respective holder.
			holder = new ViewHolder();
			
			holder.highlight = (TextView) convertView.findViewById(R.id.N_title);
			holder.highlight.setAnimation(appear);
			holder.highlight.setTypeface(typeface);
			
			holder.noteContent = (TextView) convertView.findViewById(R.id.N_content);
			holder.noteContent.setAnimation(appear);
			holder.noteContent.setTypeface(typeface);
			
			holder.date = (TextView) convertView.findViewById(R.id.N_creationdate);
			holder.date.setAnimation(appear);
			holder.date.setTypeface(typeface);
			
			holder.colorIcon = (RelativeLayout)convertView.findViewById(R.id.notebg);
			holder.colorIcon.setAnimation(appear);
			
			holder.position = npositon;
			
			holder.buttonDelete = (CheckBox) convertView.findViewById(R.id.N_delete);
			// This GONE state is temporary: the edit-mode check below always sets the checkbox to
			// VISIBLE or INVISIBLE before the row is returned.
			holder.buttonDelete.setVisibility(View.GONE);
			
			convertView.setTag(holder); //Attaching holder to row
		}
		else
		{
			// Get the view holder back out so we don't create bunch of wrapper objects
			holder = (ViewHolder) convertView.getTag();
			System.out.println("PDFNotesFragment : PDFNotesAdapter : getView() : +convertView = null");
			
		}
		// INVISIBLE rather than GONE keeps the checkbox's space, so row layout does not shift when
		// edit mode is toggled.
		if(mHeaderFooterView.isEditMode)
			holder.buttonDelete.setVisibility(View.VISIBLE);
		else
			holder.buttonDelete.setVisibility(View.INVISIBLE);
			
		// Same item as getItem would return; used below by the checkbox listener, which captures
		// it so a later tap updates this exact item.
		EpubSelectionItem note_item =  pdfNoteselection_list.get(npositon);
		if(note_item.getSelected())
		{
			enableDelete = true;
			// The checkbox look comes from these drawables chosen by the item's selected flag, not
			// from the platform's default checked image.
			holder.buttonDelete.setButtonDrawable(R.drawable.bookselect);
		}
		else
		{
			enableDelete = false;
			holder.buttonDelete.setButtonDrawable(R.drawable.bookdeselect);
		}	
		// The listener is replaced on every bind so that a recycled checkbox updates the item now
		// at this position, not the one it was first bound to. The checked state is taken from the
		// item while no listener is set, so binding alone does not fire it.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(note_item.getSelected());
		holder.buttonDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				note_item.setSelected(isChecked);
				// Redrawing after the flag changes lets getView pick the matching select or
				// deselect drawable for this row.
				notifyDataSetChanged();
			}
		});
		holder.position = npositon;
		// Converts the stored creation value to a yyyy-MM-dd string; see changeTimeStampToDate for
		// how null, dashed and numeric values are handled.
		String time_stamp = changeTimeStampToDate(note_item.getSelectionCreationDate());
		holder.highlight.setText(note_item.getSelectionDisplayText());
		System.out.println("PDFNotesFragment : PDFNotesAdapter : time_stamp : " + time_stamp +
				" getSelectionDisplayText "+ note_item.getSelectionDisplayText() );
		
		// The second line of the row shows the page number with a fixed " Page : " prefix.
		holder.noteContent.setText(" Page : " + note_item.getPageDisplayNo());
		holder.date.setText(time_stamp);
		
		// adding a blue colour by default
		
		holder.colorIcon.setBackgroundResource(R.drawable.tab_note_blue);
		
		System.out.println("PDFNotesFragment : PDFNotesAdapter : pdfNoteselection_list : " +
				pdfNoteselection_list.size());
		EpubSelectionItem nitem = pdfNoteselection_list.get(npositon);
		
		// If a row was marked to keep its checkbox showing, the holder now drawing the same
		// position forces it visible even outside edit mode. It then becomes the tracked holder,
		// so tracking follows the view that currently shows that position after recycling.
		if(visibleHolder != null)
		{
			if(holder.position == visibleHolder.position)
			{
				holder.buttonDelete.setVisibility(View.VISIBLE);
				visibleHolder = holder;
				
			}
		}
		return convertView;
	}
	
	
	/**
	 * Maps a highlight value, compared case-insensitively, to 1–5 for the five listed hex colours
	 * and 6 for "underline"; anything else gives 0. Throws NullPointerException on null input.
	 */
	private int findColor(String nColor) {
		
		if (nColor.equalsIgnoreCase("#dfbdf9"))
			return 1;
		else if (nColor.equalsIgnoreCase("#78b4f3"))
			return 2;
		else if (nColor.equalsIgnoreCase("#91ec88"))
			return 3;
		else if (nColor.equalsIgnoreCase("#ffff55"))
			return 4;
		else if (nColor.equalsIgnoreCase("#ff5b3b"))
			return 5;
		else if (nColor.equalsIgnoreCase("underline"))
			return 6;
		else
			return 0;
	}
	
	/**
	 * Finds the list position of the row holding view v by asking the ListView about v's direct
	 * parent. It relies on list, which only the two-argument constructor sets.
	 */
	int getLocation(View v){
		return list.getPositionForView((View) v.getParent());
		}
	
	
	/**
	 * Takes the full note list from the current thread and enables the edit button only if the
	 * list is non-empty. It then redraws the rows; the loop and log calls only trace the loaded
	 * titles.
	 */
	public void refreshNoteList() {
		// refresh the  list adapter when ever 
		// we have loaded the  list in the activity.
		Log.d("PDFNotesAdapter", "refreshNoteList: ");
		pdfNoteselection_list = mEpubSlectionThread.getEpubSlectionList();
		if (pdfNoteselection_list != null) {
			for (EpubSelectionItem epubSelectionItem : pdfNoteselection_list) {
				Log.d("PDFNotesAdapter", "NoteList "+epubSelectionItem.getSelectionDisplayText());
			}
		}
		Logger.debug(getClass(),
				"refreshNoteList::"
						+ (pdfNoteselection_list != null ? pdfNoteselection_list
								.size() + ""
								: "is null"));

		System.out.println("PDFNotesFragment : refreshNoteList() : ");
		// Enable disable the edit button for the footer in the  list.
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	
	/**
	 * Same as refreshNoteList but reads the thread's colour-filtered list, so it shows the result
	 * of the latest filter request.
	 */
	public void refershNoteColorList()
	{
		pdfNoteselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * An empty or null list disables the edit button, so edit mode cannot be entered with no rows
	 * to select.
	 */
	private void enableDisableEditButton() {
		if(pdfNoteselection_list != null && pdfNoteselection_list.size() > 0)
		{
			mHeaderFooterView.mEditbutton.setEnabled(true);
		}
		else
			mHeaderFooterView.mEditbutton.setEnabled(false);
	}
	
	/**
	 * Marks one footer filter button as selected by giving it its "_selected" drawable, and resets
	 * the other six to their plain drawables. The argument is compared with the R.id values of the
	 * buttons; any value that matches none of them takes the last branch, which marks the
	 * all-notes button just like hilight_color_all does.
	 */
	private void setColorHighLighted(int hilight_colorcode)
	{
		if(hilight_colorcode == R.id.hilight_color1){
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1_selected);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		else if(hilight_colorcode == R.id.hilight_color2){
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		else if(hilight_colorcode == R.id.hilight_color3){
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		else if(hilight_colorcode == R.id.hilight_color4){
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		else if(hilight_colorcode == R.id.hilight_color5){
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		
		else if (hilight_colorcode == R.id.hilight_underline) {
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		}
		else if (hilight_colorcode == R.id.hilight_color_all) {
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
		}
		else
		{
			mHeaderFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort_selected);
			mHeaderFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			mHeaderFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			mHeaderFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			mHeaderFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			mHeaderFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			mHeaderFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Each colour button starts a fresh filter request for mBookId, replacing
		// mEpubSlectionThread. It passes the colour string stored in the clicked view's tag under
		// that button's key, then updates the footer highlight.
		int mViewId = view.getId();
		if(R.id.hilight_color1 == mViewId )
		{
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			// view.getTag(key) reads a keyed tag; it returns null if nothing was stored under that
			// key, and the cast then passes null on.
			String color = (String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE1);
			mEpubSlectionThread.filterEpubSlectionItems(color);
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);
		}

		else if(R.id.hilight_color2 == mViewId )
		{
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);
		}
		
		else if(R.id.hilight_color3 == mViewId )
		{
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);
		}
		
		else if(R.id.hilight_color4 == mViewId )
		{
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE4);
		}
		
		else if(R.id.hilight_color5 == mViewId )
		{
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE5);
		}
		else if (R.id.hilight_underline == mViewId) {
			mEpubSlectionThread = new EpubSelectionThread(tronNotescontext,
					mEpubSelectionHandler, EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES, mBookId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) view
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE6);
		}

		else if(R.id.hilight_color_all == mViewId )
		{
			// The all-notes button logs the current list size, then issues the same filter request
			// with the seventh key's tag value.
			Logger.debug(getClass(), "COLORPICK::"+(pdfNoteselection_list!=null?pdfNoteselection_list.size()+"":"is Null"));
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
		}
		else if(R.id.editbutton == mViewId 
				|| R.id.cancelbutton == mViewId)
		{
			// Edit and cancel share one toggle. Entering edit mode swaps the edit button for
			// delete and cancel; leaving restores it. notifyDataSetChanged makes getView re-apply
			// checkbox visibility from the new isEditMode value.
			if(!mHeaderFooterView.isEditMode)
			{
				mHeaderFooterView.mEditbutton.setVisibility(View.GONE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
				mHeaderFooterView.isEditMode = true;
				notifyDataSetChanged();
			}
			else
			{
				mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.GONE);
				mHeaderFooterView.mCancel.setVisibility(View.GONE);
				mHeaderFooterView.isEditMode = false;
				notifyDataSetChanged();
			}
		}

		else if (R.id.deletebutton == mViewId) 
		{// perform the delete  operation here
			Log.d("PDFNotesAdapter", "onClick:deletenoteclicked "+mViewId);
			// Delete passes the whole current list; the per-item selected flags set by the row
			// checkboxes are the only record this adapter keeps of which notes were chosen.
			mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE,mBookId);
			mEpubSlectionThread.removeEpubSelection(pdfNoteselection_list, EpubSelectionItem.SELECTION_TYPE_NOTE);
		}
	}
	
	/**
	 * Registers this adapter as the footer's click listener and loads the colour list from the
	 * current thread. It then marks the all-notes filter, matching a list that is not yet filtered
	 * by colour.
	 */
	public void initializeHeaderFooterView()
	{
		PDFNotesFragment.getHeaderFooterView().setListenerToFooterView(this);
		refershNoteColorList();
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
	}
	
	/**
	 * Applies the result of the last searchNotes call and sets the edit button from whether
	 * anything matched.
	 */
	public void refreshNotesSearchList() {
		pdfNoteselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		Logger.debug(getClass(), "refreshNotesSearchList::"+(pdfNoteselection_list!=null?pdfNoteselection_list.size()+"":"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * A null search text is ignored. Otherwise a search request replaces the current thread, and
	 * the immediate notifyDataSetChanged only redraws the existing list until
	 * refreshNotesSearchList brings in the results.
	 */
	public void searchNotes(String ntxt) {
	if(ntxt != null)
	{
	mEpubSlectionThread =  new EpubSelectionThread(tronNotescontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE,mBookId);
	mEpubSlectionThread.searchEpubSlectionItem(EpubSelectionItem.SELECTION_TYPE_NOTE, ntxt);
	notifyDataSetChanged();
    }
	}
	
	/**
	 * Caches a row's child views, stored as the row view's tag, so recycled rows skip
	 * findViewById. position records the adapter index last bound, which getView compares with
	 * visibleHolder.
	 */
	private static class ViewHolder
	{
		TextView highlight;
		TextView noteContent;
		TextView date;
		RelativeLayout colorIcon;
		CheckBox buttonDelete;
		int position;
	}
	

	/**
	 * Turns a findColor code into a footer highlight. Codes 1–6 select the matching button key,
	 * and 0 or any other value falls to the default all-notes key.
	 */
	private void hightLightColor(int nColor) {
		// Hight light the  View 
		switch (nColor) {
		case 1: {
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);
		}
			break;
		case 2:{
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);
		}
			break;
		case 3:{
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);
		}
			break;
		case 4:{
			setColorHighLighted( EpubSelectionListener.VIEW_COLOR_CODE4);
		}
			break;
		case 5:{
			setColorHighLighted( EpubSelectionListener.VIEW_COLOR_CODE5);
		}
			break;
		case 6:{
			setColorHighLighted( EpubSelectionListener.VIEW_COLOR_CODE6);
		}
			break;
		default:
			setColorHighLighted( EpubSelectionListener.VIEW_COLOR_CODE7);
			break;
		}
	}
	
	/**
	 * Always formats output as yyyy-MM-dd. A null value gives today's date, a value containing a
	 * dash is parsed as yyyy-MM-dd and re-formatted, and any other value is read as epoch
	 * milliseconds.
	 */
	private String changeTimeStampToDate(String date2) {
		Log.d("PDFNotesAdapter", "changeTimeStampToDate: "+date2);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if (date2!=null) {
			if (date2.contains("-")) {
				try {
					// parse(String) reads from the start of the string and ignores trailing text,
					// so a value with a time after the date keeps only its date part. A string
					// that fails to parse returns null, which the row then shows as its date text.
					Date dat = formatter.parse(date2);
					Log.d("PDFNotesAdapter", "changeTimeStampToDate:  date "+formatter.format(dat));
					return formatter.format(dat);
				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				}
			}
			// A value with no dash that is not a decimal long throws NumberFormatException, and
			// this method does not catch it, so it leaves getView.
			Long unixMillis = Long.parseLong(date2);
			// The millisecond value becomes a calendar day in the device's default time zone,
			// because SimpleDateFormat uses that zone unless told otherwise.
			Date date = new Date(unixMillis); // timestamp is in milliseconds
			Log.d("PDFNotesAdapter", "changeTimeStampToDate: unixDate"+date);
			return formatter.format(date);
		}
		// No stored date shows the current day, so undated notes look as if they were created
		// today.
		Date date = new Date();
		Log.d("PDFNotesAdapter", "changeTimeStampToDate: null date "+formatter.format(date));
		return formatter.format(date);
	}

}
