/*
 * Bottom-anchored, non-modal reader dialog whose seek bar jumps through the book in one of two
 * modes, chosen by isPagecountFinished. Before page counting completes, the bar spans spine items
 * and shows a chapter percentage; afterwards it spans every counted page and shows "page of
 * total". Page-count callbacks flip the mode and refresh the bar, and drag callbacks update the
 * labels. Releasing the bar calls findChapterAndPage, which sets the reader's spine item and loads
 * the page in its web view fragment. mChapterIndex and mCurrentPage carry the target from the drag
 * handlers to the release handler.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays the GoTo dialog. Contains the SeekBar for faster navigation.
 * 
 */
public class HorizontalGoToDialog extends PageDialog {

	private static final String TAG = "HorizontalGoToDialog";

	private List<Itemref> spineList;
	public SeekBar seekBar;
	private ServiceClient client;
	private EPUBManager manager;
	private ImageView previousPage;
	private TextView pgNo;
	private Button prev;

	private int totalchapter;
	private Button next;
	private ImageView nextPage;

	private View seperatorView;

	private RelativeLayout backGroundLayout;

	/**
	 * Selects the seek bar mode; onPageCountFinished sets it and onPageCountStart clears it.
	 */
	private boolean isPagecountFinished = false;
	private int totalpage;
	/**
	 * Target page offset inside the chapter, written while dragging in page mode and read by
	 * onStopTrackingTouch on release.
	 */
	int mCurrentPage = 0;
	/**
	 * Target spine index, set by pageCalculation during a drag and used on release in page mode.
	 */
	int mChapterIndex = 0;
	private TextView pageNumber;
	private TextView chapterName;
	private TextView seekbarStatus;
	EPUBReader reader;

	public HorizontalGoToDialog(EPUBReader reader) {
		super(reader, R.style.reader_goto_dialog);
		this.reader = reader;

		setView();

	}

	/**
	 * The content view must be set before updateViews looks up its children, and spineList must be
	 * loaded before updateSeekBar reads its size. FLAG_NOT_TOUCH_MODAL lets touches outside the
	 * window reach the reader behind it, and clearing FLAG_DIM_BEHIND keeps the page undimmed.
	 */
	private void setView() {
		setContentView(R.layout.epub_horizontal_goto);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(
				reader.getResources().getDrawable(R.drawable.actionbar_bg));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setOnCancelListener(this);
		setCanceledOnTouchOutside(true);
		client = BookstoreClient.getInstance(reader);
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		spineList = manager.getSpineList();
		updateViews();
		updateSeekBar();

	}

	/**
	 * In page mode the bar's maximum is the total page count and its position the book-wide
	 * current page; a total of zero leaves the bar and labels as they were. Otherwise it falls
	 * back to the spine-based initSeekBar.
	 */
	public void updateSeekBar() {
		if (isPagecountFinished) {
			int totalPageCount = mPageCountHadler.getTotalPageCount();
			if (totalPageCount != 0) {
				int bookCurrentPage = getBookCurrentPage();
				seekBar.setMax(totalPageCount);
				seekBar.setProgress(bookCurrentPage);
				seekBar.setSecondaryProgress(spineList.size() - 1);
				pageNumber.setText(bookCurrentPage + " of " + totalPageCount);
				TOCItem tocItem = reader.manager
						.getTocItemFromSpineItem(reader.mSpineItem);
				if (tocItem != null) {
					chapterName.setText(tocItem.getTitle());
				}
			}
		} else {
			initSeekBar();
		}

	}

	/**
	 * Progress is the current spine index over the last index: with 5 spine items and index 2 the
	 * label reads 2/4*100 = 50%. With a single item the float division is 0/0, giving NaN, and the
	 * int cast prints 0%.
	 */
	public void initSeekBar() {
		int spineCount = spineList.size();
		seekBar.setMax(spineCount - 1);
		seekBar.setProgress(reader.mSpineItem.getIndex());
		seekBar.setSecondaryProgress(spineCount - 1);
		TOCItem tocItem = reader.manager
				.getTocItemFromSpineItem(reader.mSpineItem);
		if (tocItem != null) {
			if (tocItem.getTitle() != null) {
				chapterName.setText(tocItem.getTitle());
				float progress = (((float) seekBar.getProgress() / (spineCount - 1)) * 100);
				pageNumber.setText((int) progress + "%");
			}
		}

	}

	/**
	 * While page counts are not yet known, shows the title and percentage for the spine item under
	 * the dragged position.
	 */
	private void updateInitProgress(SeekBar seekBar) {
		Itemref item = spineList.get(seekBar.getProgress());
		TOCItem tocItem = reader.manager.getTocItemFromSpineItem(item);
		if (tocItem != null) {
			if (tocItem.getTitle() != null) {
				chapterName.setText(tocItem.getTitle());
				float progress = (((float) this.seekBar.getProgress() / seekBar
						.getMax()) * 100);
				pageNumber.setText((int) progress + "%");
			}
		}

	}

	/**
	 * Sums the page counts of the chapters that precede the current spine item in the map's
	 * insertion order, then adds the page index within that chapter. With counts a=10, b=8, c=12,
	 * current item b and page index 3, the result is 13. If the idref is absent every count is
	 * summed, and a page index of -1 yields 0.
	 */
	public int getBookCurrentPage() {
		LinkedHashMap<String, Integer> pageCountHashMap = mPageCountHadler
				.getBookPageCountHashMap();
		int currentPageIntex = reader.manager.getCurrentpage();
		Integer pageSpine = 0;
		Set<Map.Entry<String, Integer>> mapEntrySet = pageCountHashMap.entrySet();
		for (Map.Entry<String, Integer> item : mapEntrySet) {
			if (item.getKey().equals(reader.mSpineItem.getIdref())) {
				break;
			} else {
				pageSpine = pageSpine + item.getValue();
			}
		}
		if (currentPageIntex != -1) {
			return pageSpine + currentPageIntex;
		} else {
			return 0;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// In page mode the label update is handed to the UI thread through a PageCalculate
		// instance.
		if (isPagecountFinished) {
			PageCalculate pageCalculate = new PageCalculate(seekBar);
			reader.runOnUiThread(pageCalculate);
		} else {
			updateInitProgress(seekBar);
		}

	}

	/**
	 * Splits the bar position into the pages before the chapter and the offset inside it. With
	 * counts 10, 8, 12 and progress 15, pageCalculation returns 10 and sets mChapterIndex to 1, so
	 * mCurrentPage is 5 and the label reads "15 of 30".
	 */
	private void updateProgressOfPages(SeekBar seekBar) {
		int pageSpine = pageCalculation(seekBar.getProgress());
		mCurrentPage = Math.abs(seekBar.getProgress() - pageSpine);
		pageNumber.setText(pageSpine + mCurrentPage + " of "
				+ mPageCountHadler.getTotalPageCount());

		TOCItem tocItem = reader.manager
				.getTocItemFromSpineItem(spineList.get(mChapterIndex));
		if (tocItem != null) {
			chapterName.setText(tocItem.getTitle());
		} else {
			chapterName.setText("");
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Clears the title when a drag starts in page mode; updateProgressOfPages fills it in
		// again as the bar moves.
		if (isPagecountFinished) {
			if (chapterName != null) {
				chapterName.setText("");
			}
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Page mode navigates to the chapter and offset worked out during the drag; spine mode
		// opens the chosen spine item at page 0.
		if (isPagecountFinished) {
			this.findChapterAndPage(mChapterIndex, mCurrentPage);
		} else {
			this.findChapterAndPage(seekBar.getProgress(), 0);
		}
	}

	@Override
	public void setOnShowListener(OnShowListener onShowListener) {
		super.setOnShowListener(onShowListener);
	}

	public void findChapterAndPage(int indexChapter, int pageNumber) {
		Log.d(TAG, "findChapterAndPage:: " + indexChapter + " :: " + pageNumber);
		reader.mSpineItem = manager.getSpineItemFromIndex(indexChapter);
		reader.mWebViewFragment.loadBookPage(pageNumber);
	}

	// Returns the number of pages before the chapter containing the given
	// progress and stores that chapter's index in mChapterIndex.
	private int pageCalculation(int progress) {
		LinkedHashMap<String, Integer> bookPageCountHashMap = mPageCountHadler
				.getBookPageCountHashMap();
		Set<Map.Entry<String, Integer>> mapEntrySet = bookPageCountHashMap
				.entrySet();
		Iterator<Map.Entry<String, Integer>> iterator = mapEntrySet.iterator();
		Log.d(TAG, "Entry set size is " + bookPageCountHashMap.size());
		int totalPageCount = 0;
		int pageSpine = 0;
		int chapterIndex = 0;
		// Adds each chapter's count in order until the running total reaches progress, so progress
		// 0 selects chapter 0 and returns 0. A progress beyond the total leaves mChapterIndex
		// unchanged and returns the sum of all counts.
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> pageEntrySet = iterator.next();
			totalPageCount += pageEntrySet.getValue();
			if (progress <= totalPageCount) {
				mChapterIndex = chapterIndex;
				break;
			}
			chapterIndex++;
			pageSpine += pageEntrySet.getValue();
		}
		return pageSpine;

	}

	void updateSeekbarText() {
		seekBar.setProgress(reader.getChapterIndex());
	}

	public void onCancel(DialogInterface dialog) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Inside GoToDialog onCancel");
		}
		dismiss();
	}

	@Override
	public void onPageCountStart(int currentSpineIndex) {
		// Counting restarted, so the bar returns to spine mode until the next finish.
		isPagecountFinished = false;
		this.updateSeekBar();
	}

	@Override
	public void onPageCountFinished(int size) {
		// The flag is set before the refresh is posted so that updateSeekBar takes the page
		// branch.
		isPagecountFinished = true;
		seekBar.setSecondaryProgress(spineList.size());
		reader.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateSeekBar();
			}
		});
	}

	public void onPageCountUpdate(int currentPageCount, Itemref item) {
		// While counting runs, the secondary progress marks how far through the spine the count
		// has reached.
		seekBar.setSecondaryProgress(item.getIndex());

	}

	private void updateViews() {
		pageNumber = (TextView) findViewById(R.id.pageNumber);
		chapterName = (TextView) findViewById(R.id.chapterName);
		Typeface font = Typeface.createFromAsset(reader.getAssets(),
				"fonts/lato_regular.ttf");
		pageNumber.setTypeface(font);
		chapterName.setTypeface(font);
		backGroundLayout = (RelativeLayout) findViewById(R.id.goto_bottom_layout);
		seperatorView = findViewById(R.id.seperator);

		seekBar = (SeekBar) findViewById(R.id.goto_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Views are looked up again and the current theme applied each time the dialog is shown.
		updateViews();
		updateBackground(manager.getTheme(reader));
		updateSeekBar();
	}

	@Override
	public void onPageChanged(int chapterIndex) {
	}

	void updateChanges(int chapterIndex) {
	}

	/**
	 * Only its run method is used: onProgressChanged passes it to runOnUiThread, so
	 * updateProgressOfPages runs on the UI thread rather than on a new thread.
	 */
	class PageCalculate extends Thread {

		private SeekBar seekBar;

		public PageCalculate(SeekBar seekBar) {
			this.seekBar = seekBar;
		}

		public void run() {
			updateProgressOfPages(seekBar);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void updateBackground(int theme) {
		// Themes other than the three handled leave the background and separator as they are.
		switch (theme) {
		case ReaderConstants.READER_THEME_WHITE:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogwhite_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					android.R.color.darker_gray));

			break;

		case ReaderConstants.READER_THEME_SEPIA:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogsepia_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					R.color.epubhorizontalpagedialog_seperator));

			break;
		case ReaderConstants.READER_THEME_BLACK:
			backGroundLayout.setBackground(reader.getResources().getDrawable(
					R.drawable.epubhorizontaldialogblack_bg));
			seperatorView.setBackgroundColor(reader.getResources().getColor(
					android.R.color.white));

			break;

		}
	}
}
