/*
 * Lists a book's PDF highlights, lets the notebook's search filter them, and moves the shared PDF
 * viewer to the page of a tapped highlight. onCreateView reads the book id argument and builds the
 * adapter and header/footer view. It stores them in static fields that the static search, refresh
 * and header methods use; onDestroy nulls them, and search and refresh then do nothing. A tap
 * parses the item's page number, sets it on the viewer from SoldeBexReaderActivity and finishes
 * the host activity. The flashing-view and alpha helpers fade a view in and out and then remove it
 * from the viewer.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PDFHighlightsAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFHighlightsFragment extends Fragment implements View.OnClickListener

{

	private ShelfItem mBookItem;
	/**
	 * Static so the notebook activity can call searchHighlights and refreshHighlightList without
	 * holding this fragment; replaced on each onCreateView and nulled in onDestroy.
	 */
	private static PDFHighlightsAdapter tronHighlightAdapter;
	/**
	 * Static for getHeaderFooterView, and read in onResume, which therefore depends on
	 * onCreateView having built it.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private ServiceClient mController;
	private Account account;
	private static final String APPEND_EXPORT_HIGHLIGHT_STRING = "/mysettings/epubhighlights";
	private static EpubSelectionListener mEpubSelectionListener;
	private Button mExportButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_hilitelist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(view);
		ListView listView = (ListView) view.findViewById(R.id.hlist);

		// get book id from the host activity.
		String bookId = getArguments().getString("bookid");

		// Taken from the reader activity's static instance; it may be null, and the click handler
		// skips the jump in that case.
		mPdfViewCtrl = SoldeBexReaderActivity.getInstance();
		mController = BookstoreClient.getInstance(getActivity());
		mBookItem = mController.getBookItemFromBooksTable(bookId);
		tronHighlightAdapter = new PDFHighlightsAdapter(getActivity(), bookId);
		tronHighlightAdapter.initializeHeaderFooterView();
		listView.setAdapter(tronHighlightAdapter);
		// Goes through the static field, so it has to follow the adapter assignment above.
		refreshHighlightList();

		listView.setClickable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				EpubSelectionItem epubSelectionDetails = (EpubSelectionItem) parent
						.getAdapter().getItem(position);

				if (mPdfViewCtrl != null && epubSelectionDetails != null) {
					SoldeBexReaderActivity.ScreenLock = true;

					// The display number must be plain integer text such as "12"; anything else
					// makes parseInt throw NumberFormatException.
					int pageNumber = Integer
							.parseInt(epubSelectionDetails.getPageDisplayNo());
					epubSelectionDetails.getSelectionRange();
					// Jumping to the page and then finishing the host activity means a tap closes
					// the notebook screen.
					mPdfViewCtrl.setCurrentPage(pageNumber);
					getActivity().finish();

				} else {
					// With no viewer or no item at the tapped position, the tap only logs.
					System.out.println("tronHighlightAdapter is null");
				}
			}
		});

		return view;

	}

	public static void setEpubSelectionListener(
			EpubSelectionListener mEpubSelectionListener) {
		PDFHighlightsFragment.mEpubSelectionListener = mEpubSelectionListener;
	}

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	@Override
	public void onDestroy() {
		tronHighlightAdapter = null;
		mHeaderFooterView = null;
		super.onDestroy();
	}

	/**
	 * Static, it filters through the adapter from the most recent onCreateView and does nothing
	 * if no view currently exists.
	 */
	public static void searchHighlights(String searchText) {

		if (tronHighlightAdapter != null)
			tronHighlightAdapter.searchHighlights(searchText);

	}

	public static void refreshHighlightList() {
		// Null-checked, so a call before any view exists or after onDestroy does nothing.
		if (tronHighlightAdapter != null)
			tronHighlightAdapter.refreshHighlightList();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		// False here, where the bookmarks fragment passes true to the same kind of header.
		mHeaderFooterView.BookmarkCheck(false);
		super.onResume();
	}

	public static View createFlashingView(Context context) {

		View annotView = new View(context);
		annotView.setBackgroundColor(context.getResources().getColor(
				R.color.annotation_flashing_box));
		return annotView;
	}

	public static Animator createAlphaAnimator(final View v,
			Animator.AnimatorListener lis) {
		// Returns null for a null view, so a caller must check before starting the result.
		if (v == null)
			return null;
		// Keyframes 0, 1, 0.4, 1, 0 over 1500 ms are spaced 375 ms apart, giving two bright peaks
		// and ending fully transparent.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "alpha", 0, 1,
				0.4f, 1, 0);
		animator1.setDuration(1500);
		animator1.setEvaluator(new FloatEvaluator());
		if (lis != null) {
			animator1.addListener(lis);
		}
		return animator1;
	}

	private void animateView(final View view) {
		
		// Before API 11 the flash is two chained 1500 ms view animations, fade-in then fade-out,
		// and the view is removed from the viewer when the fade-out ends.
		if (Build.VERSION.SDK_INT < 11) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);

			fadeIn.setDuration(1500);
			fadeOut.setDuration(1500);

			fadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					view.startAnimation(fadeOut);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mPdfViewCtrl != null) {
						mPdfViewCtrl.removeView(view);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});

			view.startAnimation(fadeIn);
		} else {
			// On API 11 and later a single 1500 ms animator does the whole flash, and its end
			// listener removes the view from the viewer.
			Animator animServe = createAlphaAnimator(view,
					new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mPdfViewCtrl.removeView(view);
						}
					});
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(animServe);
			animSet.start();
		}
	}

}
