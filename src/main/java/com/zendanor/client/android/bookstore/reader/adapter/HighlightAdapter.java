/*
 * Fills a ListView with one book's highlight selections and runs the shared header/footer controls
 * for edit, delete, colour filter and search. Loading, filtering, searching and bulk deletion each
 * start a new EpubSelectionThread bound to one EpubSelectionHandler that holds this adapter. The
 * refresh methods then pull the result list from whichever thread was started last. The rows, the
 * edit-mode flag on the header/footer view and the selected flag on each item are state shared
 * between getView, the checkbox listeners and onClick. Single deletes skip the thread and reload
 * straight from the database client.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.HighlightActivity;
import com.zendanor.client.android.bookstore.reader.activity.HighlightsFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HighlightAdapter extends BaseAdapter implements View.OnClickListener, TextWatcher {
	private final Context hcontext;
	/**
	 * Holds the most recently started request. Every request replaces it, so a refresh method
	 * reads the result of the last request, not necessarily the one that just finished.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;
	private ListView list;

	/**
	 * Holds the rows getView shows. It is replaced wholesale and stays null until the first
	 * refresh. getView indexes it directly.
	 */
	public  List<EpubSelectionItem> hselection_list;

	public EPUBManager manager;

	public EPub book;

	public HighlightActivity H_activity;	


	String mBookId;

	private ServiceClient mEpubDBController;



	/**
	 * Holds the row holder bound most recently by getView. It is overwritten on every call, so it
	 * only means something during a single getView.
	 */
	private ViewHolder holder;


	public List<EpubSelectionItem> checkedlist;

	boolean showStarted;

	private AlphaAnimation appear;

	ViewHolder currentHolder;

	/**
	 * Marks one row whose delete box stays visible when its position is bound, even outside edit
	 * mode.
	 */
	ViewHolder visibleHolder;
	TabHeaderFooterView mHeaderFooterView ;
	public Object getVisibleHolder() {
		return visibleHolder;
	}
	/**
	 * The cast means any object that is not this adapter's ViewHolder throws ClassCastException.
	 */
	public void setVisibleHolder(Object holder) {
		visibleHolder = (ViewHolder) holder;
	}

	/**
	 * The header/footer view is fetched before its buttons get the typeface. The handler is built
	 * before setHighlightList because the loading thread is given that handler. manager is always
	 * null at this point, so the EPUB manager and the book are always fetched.
	 */
	public HighlightAdapter(Context context, String bookId){

		hcontext = context;
		mEpubDBController = BookstoreClient.getInstance(context);
		this.mBookId = bookId;
		mHeaderFooterView = HighlightsFragment.getHeaderFooterView();
		Typeface type = Typeface.createFromAsset(hcontext.getAssets(),"fonts/lato_regular.ttf");					
		mHeaderFooterView.mEditbutton.setTypeface(type);
		mHeaderFooterView.mDeleteButton.setTypeface(type);
		mHeaderFooterView.mCancel.setTypeface(type);

		if(manager==null){
			manager = EPUBManager.getInstance();
			book = this.manager.getEPub();

		}
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		setHighlightList();

	}


	private void setHighlightList(){
		// thread type 0: load all selections of the book
		mEpubSlectionThread = new EpubSelectionThread(hcontext,mEpubSelectionHandler,EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT,mBookId);
		mEpubSlectionThread.start();
	}

	/**
	 * Sets only the context, the database client and the ListView. getLocation needs the list,
	 * which the other constructor never sets.
	 */
	public HighlightAdapter(Context context,ListView list){


		hcontext = context;
		mEpubDBController = BookstoreClient.getInstance(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		return (hselection_list != null && hselection_list.size()>0 )
				? hselection_list.size() :0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null. A position outside the list throws from List.get.
		return (hselection_list != null) ? hselection_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list is replaced or filtered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation, typefaces and the fade-in animation happen only for a new row. Recycled rows
		// keep what was set here and only get their data rebound.
		if (convertView == null) {

			LayoutInflater inflater =(LayoutInflater) hcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tab_hiliterow, parent,false);
			Typeface type = Typeface.createFromAsset(hcontext.getAssets(),"fonts/lato_regular.ttf");	
			appear = new AlphaAnimation(0.3f,1.0f);
			appear.setDuration(1300); // animation for 1.3 seconds 
			appear.setFillAfter(true); // keep the result after the animation


			holder = new ViewHolder();
			holder.highlight  = (TextView) convertView.findViewById(R.id.H_title);
			holder.highlight.setAnimation(appear);
			holder.highlight.setTypeface(type);
			holder.date = (TextView) convertView.findViewById(R.id.H_creationdate);
			holder.date.setAnimation(appear);
			holder.date.setTypeface(type);
			holder.color = (ImageView) convertView.findViewById(R.id.hlist_image);
			holder.color.setAnimation(appear);
			// The background is captured before any colour is applied, so a recycled row can be
			// reset to it before being coloured again.
			holder.defaultBackground = holder.color.getBackground();
			holder.chapterID = (TextView) convertView.findViewById(R.id.H_chapter);
			holder.chapterID.setAnimation(appear);
			holder.chapterID.setTypeface(type);
			holder.position= position;
			holder.buttonDelete = (CheckBox) convertView.findViewById(R.id.H_delete);
			convertView.setTag(holder);
			holder.buttonDelete.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, for each row that is drawn.
		mHeaderFooterView.BookmarkCheck(false);

		if(mHeaderFooterView.isEditMode){
			holder.buttonDelete.setVisibility(View.VISIBLE);
		}else{
			holder.buttonDelete.setVisibility(View.INVISIBLE);
		}
		final EpubSelectionItem highlight_item = hselection_list.get(position);
		if(highlight_item.getSelected()) {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookselect);
		} else {
			holder.buttonDelete.setButtonDrawable(R.drawable.bookdeselect);
		}
		// The old listener is removed before setChecked. Otherwise, restoring the state on a
		// recycled row would fire the previous row's listener and change the wrong item's selected
		// flag.
		holder.buttonDelete.setOnCheckedChangeListener(null);
		holder.buttonDelete.setChecked(highlight_item.getSelected());
		// Writes the new state into the item and redraws. The redraw makes the next bind switch
		// between the bookselect and bookdeselect drawables.
		holder.buttonDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				highlight_item.setSelected(isChecked);
				notifyDataSetChanged();				
			}
		});		
		// Only selection type 1 gets a colour here. Colour code 0 (unknown) shows the background
		// the image was inflated with.
		holder.color.setBackgroundDrawable(holder.defaultBackground);
		if( highlight_item.getSelectionType()==EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){
			switch (findColor(highlight_item.getSelectionColor())) {
			case 1:
				holder.color.setBackgroundResource(R.drawable.tab_highlight_violet); 
				break;
			case 2:
				holder.color.setBackgroundResource(R.drawable.tab_highlight_blue);
				break;
			case 3:
				holder.color.setBackgroundResource(R.drawable.tab_highlight_green);
				break;
			case 4:
				holder.color.setBackgroundResource(R.drawable.tab_highlight_yellow);
				break;
			case 5:
				holder.color.setBackgroundResource(R.drawable.tab_highlight_red);
				break;
			case 6:
				holder.color.setBackgroundResource(R.drawable.underline);
				break;
			default:
				break;	
			}
		}
		String mopfId = highlight_item.getOpfId();
		int index = book.getTableOfContents().getPageNumber(mopfId);						
		manager.getTocChapter(index);
		holder.highlight.setText(highlight_item.getSelectionDisplayText());
		holder.date.setText(changeTimeStampToDate(highlight_item.getSelectionCreationDate()));
		holder.chapterID.setText(highlight_item.getSelectionDisplayTitle());
		// The stored position is updated before the visibleHolder comparison, because a recycled
		// holder still carries the position of its previous row.
		holder.position = position;
		// On a match, visibleHolder is moved to this holder, since the old holder may now be
		// showing another row.
		if(visibleHolder!=null) {
			if(holder.position == visibleHolder.position) {
				holder.buttonDelete.setVisibility(View.VISIBLE);
				visibleHolder=holder;
			}
		}	
		return convertView;
	}


	/**
	 * Comparison ignores case, so "#78B4F3" gives 2 and the blue drawable. null gives 1, the
	 * violet drawable. Any other string gives 0, which leaves the default background.
	 */
	private int findColor(String colorCode){
		if(null == colorCode){
			return 1;
		}else if(colorCode.equalsIgnoreCase("#dfbdf9")){
			return 1;
		}else if(colorCode.equalsIgnoreCase("#78b4f3")){
			return 2;
		}else if(colorCode.equalsIgnoreCase("#91ec88")){
			return 3;
		}else if(colorCode.equalsIgnoreCase("#ffff55")){
			return 4;
		}else if(colorCode.equalsIgnoreCase("#ff5b3b")){
			return 5;
		}else if(colorCode.equalsIgnoreCase("underline")){
			return 6;
		}else{
			return 0;
		}

	}


	/**
	 * Caches a row's child views. It is stored as the tag of both the row and its checkbox, so
	 * either view leads back to the same holder.
	 */
	private static class ViewHolder {

		TextView highlight;
		TextView date;
		TextView chapterID;
		ImageView color;
		Drawable defaultBackground;
		CheckBox buttonDelete;
		int position;
	}


	/**
	 * Passes v's parent to getPositionForView, so v must sit directly inside the row view. If the
	 * parent is not a shown row, ListView returns INVALID_POSITION.
	 */
	int getLocation (View v) {
		return list.getPositionForView((View) v.getParent());
	}

	/**
	 * Deletes one item synchronously, then reloads only highlight-type selections for the book.
	 * This drops any active colour filter or search result. The position refers to the list as it
	 * was before the delete.
	 */
	void deleteHighlight (int position) {
		EpubSelectionItem item =  hselection_list.get(position);
		mEpubDBController.deleteEpubSelection(item.getSelectionId());
		Toast.makeText(hcontext, "highlight has been deleted", Toast.LENGTH_SHORT).show();
		hselection_list = mEpubDBController.getAllEpubSelectionsForBook(mBookId, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
		notifyDataSetChanged();
	}



	public  void refreshHighlightList(){

		// Takes the full-load result from the current thread, updates whether Edit is enabled,
		// then redraws.
		hselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::" + (hselection_list != null ?
						hselection_list.size() + "" : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public  void refreshHighlightColorList(){
		// Same as refreshHighlightList, but takes the colour-filtered result from the current
		// thread.
		hselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::" + (hselection_list != null ?
						hselection_list.size() + "" : "is Null"));

		enableDisableEditButton();
		notifyDataSetChanged();		

	}

	public void refreshHighlightSearchList() {
		// Same as refreshHighlightList, but takes the search result from the current thread.
		hselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::" + (hselection_list != null ?
						hselection_list.size() + "" : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();				
	}


	/**
	 * Edit is enabled only when at least one row exists. It is disabled for both a null list and
	 * an empty list.
	 */
	private void enableDisableEditButton() {
		if(hselection_list != null && hselection_list.size() > 0){
			mHeaderFooterView.mEditbutton.setEnabled(true);
		}else{
			mHeaderFooterView.mEditbutton.setEnabled(false);
		}
	}


	/**
	 * The TextWatcher methods are empty, so text changes passed to this adapter change nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View view) {
		// Each colour button's code is read from its own view tag, under the key that matches that
		// button. The code is then handed to a new filter thread.
		int id = view.getId();

		// thread type 2: filter selections by color
		if(R.id.hilight_color1==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));

		}else if(R.id.hilight_color2==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
		}else if(R.id.hilight_color3==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
		}else if(R.id.hilight_color4==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));

		}else if(R.id.hilight_color5==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
		}else if(R.id.hilight_underline==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));

		}else if(R.id.hilight_color_all==id){

			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT,mBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));

		}else if(R.id.editbutton==id || R.id.cancelbutton==id){
			if(!mHeaderFooterView.isEditMode){
				mHeaderFooterView.mEditbutton.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
				mHeaderFooterView.isEditMode = true;
				notifyDataSetChanged();
			}else{
				mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mDeleteButton.setVisibility(View.GONE);
				mHeaderFooterView.mCancel.setVisibility(View.INVISIBLE);
				mHeaderFooterView.mCancel.setVisibility(View.GONE);
				mHeaderFooterView.isEditMode = false;
				notifyDataSetChanged();
			}

		}else if(R.id.deletebutton ==id){			
			// thread type 3: remove the selected items
			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT,mBookId);
			// The whole current list is passed to the thread. Which items are removed is decided
			// there.
			mEpubSlectionThread.removeEpubSelection(hselection_list,EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
		}


	}


	/**
	 * Makes this adapter the click listener of the footer view, which is how onClick receives the
	 * edit, delete and colour buttons.
	 */
	public  void initializeHeaderFooterView() {
		HighlightsFragment.getHeaderFooterView().setListenerToFooterView(this);
	}


	public void searchHighlights(String query) {
		// A null query only redraws the current rows. For a real query, the redraw straight after
		// starting the thread still shows the old rows until refreshHighlightSearchList runs.
		if(query != null){
			// thread type 9: search selections
			mEpubSlectionThread	= new EpubSelectionThread(hcontext,mEpubSelectionHandler,
					EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT,mBookId);
			mEpubSlectionThread.searchEpubSlectionItem(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT,query);
			notifyDataSetChanged();
		}else{
			notifyDataSetChanged();
		}
	}


	/**
	 * Treats the string as epoch milliseconds and formats it as month-day-year. A value that does
	 * not parse, such as "abc" or null, prints a stack trace and falls back to today's date.
	 */
	private String changeTimeStampToDate(String mTime) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
		Long time = null;
		try{
			time = Long.parseLong(mTime);
		}catch (Exception e) {
			e.printStackTrace();
		}

		String date = null;
		if(time!=null){
			date = inputFormat.format(new Date(time));
		}else{
			date = inputFormat.format(new Date());
		}

		return date;

	}
}
