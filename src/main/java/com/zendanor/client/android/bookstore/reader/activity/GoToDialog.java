/*
 * Shows a vertical seek bar docked at the left of the reader for jumping between chapters. The
 * bar's range comes from the spine list of the EPUBManager singleton, and its position follows the
 * reader's chapter index when built and each time the dialog is attached. When the user lifts a
 * finger, updateChanges moves the reader to the chosen spine item and reloads the page through the
 * reader's web view fragment. Touches outside the dialog reach the reader, and an outside tap
 * cancels the dialog, which also tells the reader to remove it.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.reader.view.VerticalSeekBar;
import com.zendanor.epub.vo.Itemref;

public class GoToDialog extends PageDialog {
	
	private Button prev;
	private Button next;

	private EPUBManager manager;
	private ServiceClient client;
	EPUBReader reader;
	private VerticalTextView chapterName;
	private VerticalTextView pageNumber;
	private int actionBarHeight = 0;	
	
	private ImageView nextPage;
	private ImageView previousPage;
	private ViewGroup.MarginLayoutParams params;
	
	private TextView pgNo;
	private TextView seekbarStatus;
	
	private int totalchapter;
	private int totalpage;	
	public VerticalSeekBar seekBar;
	
	
	/**
	 * The layout and seek bar are built right away in the constructor, so the reader must already
	 * have its theme, window and chapter index ready.
	 */
	public GoToDialog(EPUBReader reader) {
		super(reader, R.style.epub_reader_goto_dialog);
		this.reader = reader;
		setView();
	}
	
	private void setView() {
		client = BookstoreClient.getInstance(reader);
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		TypedValue tv = new TypedValue();
        // Resolves the theme's action bar height in pixels; if the attribute is missing,
        // actionBarHeight stays 0 and the dialog takes the full display height.
        if (reader.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
        	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,reader.getResources().getDisplayMetrics());
        }				
		setContentView(R.layout.epub_goto_dialog);
		Window window = getWindow();
		int displayHeight = reader.getWindowManager().getDefaultDisplay().getHeight();
        // Leaves one action bar height free above and below; e.g. a 1920 px display with a 168 px
        // action bar gives 1920 - 2*168 = 1584 px.
        int windowHeight = displayHeight - (actionBarHeight*2);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, windowHeight);	
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.LEFT;
		window.setAttributes(params);
        // Not touch modal plus no dimming keeps the book visible and lets it take touches outside
        // the dialog while it is open.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setOnCancelListener(this);
		// An outside touch cancels the dialog, which reaches onCancel through the listener set
		// above.
		setCanceledOnTouchOutside(true);
				
		seekBar = (VerticalSeekBar)findViewById(R.id.epub_goto_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		seekbarSetup();
	}
	public void seekbarSetup() {
		totalchapter=manager.getChaptersCount();		
		Log.d("Seekbar", "GOTODialog total chapter - " + totalchapter);		
		// The chapter index goes through Integer, String and parseInt and comes back as the same
		// int.
		String index=((Integer)reader.getChapterIndex()).toString();
		Log.d("Seekbar", "GOTODialog index - " + index);
		
		// Progress counts spine items from zero, so a spine of 12 items gives positions 0 to 11.
		seekBar.setMax((manager.getSpineList().size()) - 1);
		seekBar.setFocusable(true);
		seekBar.setProgressAndThumb(Integer.parseInt(index));
		// lastProgress is set along with the thumb so the bar's own record matches the position
		// shown.
		seekBar.lastProgress = Integer.parseInt(index);
	}

	@Override
	public void initSeekBar() {
		
	}
		
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the final position when the finger lifts triggers a jump; onProgressChanged does
		// nothing, so dragging alone loads no pages.
		String updateIndex= ((Integer)seekBar.getProgress()).toString();
		int chapterIndex=Integer.parseInt(updateIndex);
		Log.d("Seekbar", "GOTODialog Update value - " + chapterIndex);
		updateChanges(chapterIndex);
	}

	@Override
	public void onAttachedToWindow() {
		// Runs each time the dialog is attached and puts the thumb back on the reader's current
		// chapter, which may have changed since the bar was built.
		totalchapter=manager.getChaptersCount();
		
		String index=((Integer)reader.getChapterIndex()).toString();		
		seekBar.setProgressAndThumb(Integer.parseInt(index));
		
		super.onAttachedToWindow();
	}

	/**
	 * The reader's chapter index, seek flag and spine item are all set, and the bar is synced,
	 * before loadBookPage is called at the end to show the chosen chapter.
	 */
	void updateChanges(int chIndex) {
	
		reader.setChapterIndex(chIndex);
		Log.d("Seekbar", "GOTODialog UpdateChanges Chapter Index- " + chIndex);
			
		seekBar.setProgressAndThumb(chIndex);
		
		seekBar.lastProgress=chIndex;

		reader.setSeekbarChanged(true);
		
		Log.d("Seekbar", "GOTODialog Before Spine Item - " );
		
		reader.mSpineItem=manager.getSpineItemFromIndex(chIndex);
				
		Log.d("Seekbar", "GOTODialog After Spine Item - " + reader.mSpineItem);
		Log.d("Seekbar", "GOTODialog After Spine Item IDREF - " + reader.mSpineItem.getIdref());
		Log.d("Seekbar", "GOTODialog After Spine Item ID - " + reader.mSpineItem.getId());
		Log.d("Seekbar", "GOTODialog After Spine Item INDEX - " + reader.mSpineItem.getIndex());
		Log.d("Seekbar", "GOTODialog After Spine Item - LINEAR " + reader.mSpineItem.getLinear());
		Log.d("Seekbar", "GOTODialog After Spine Item PROPERTIES - " + reader.mSpineItem.getProperties());		
					
		reader.mWebViewFragment.loadBookPage();
	}
	
	void updateSeekbarText() {	
		String index=((Integer)reader.getChapterIndex()).toString();
		
		seekBar.setProgressAndThumb(Integer.parseInt(index));
		
		seekBar.lastProgress=Integer.parseInt(index);
		}

	void enableNextPage(int pageNumber) {
		// Next is disabled when pageNumber equals the manager's chapter count; previous, below, is
		// disabled at 0 or less.
		if (pageNumber ==  totalchapter) {
			nextPage.setEnabled(false);
		} else {
			nextPage.setEnabled(true);
		}
	}

	void enablePreviousPage(int pageNumber) {
		if (pageNumber <= 0) {
			previousPage.setEnabled(false);
		} else {
			previousPage.setEnabled(true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (Logger.isDebugLevel()) {
			Logger.debug(this.getClass(), "Inside GoToDialog onCancel");
		}
		this.dismiss();
		// After dismissing itself, the dialog tells the reader to drop its PAGE_DIALOG entry.
		reader.removeDialog(EPUBReader.PAGE_DIALOG);
	}
	
	
	@Override
	public void updateBackground(int color) {		
	}
		
	@Override
	public void onPageCountUpdate(int chpLength, Itemref itemref) {	
	}

	@Override
	public void onPageChanged(int pagePos) {	
	}

	@Override
	public void onShow(DialogInterface arg0) {	
	}

	@Override
	public void onPageCountFinished(int totalPages) {	
		
	}

	@Override
	public void onPageCountStart(int totalPages) {	
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {	
	}

	@Override
	public void updateSeekBar() {
		
	}
}
