/*
 * Lists a book's PDF bookmarks and moves the shared PDF viewer to the page of a tapped bookmark.
 * onCreateView reads the book id from the fragment arguments and builds the adapter and
 * header/footer view. It keeps both in static fields, so static callers such as
 * refreshPDFBookmarksList and getHeaderFooterView reach the newest instance until onDestroy clears
 * them. A tap parses the page from the item's display text, sets it on the viewer taken from
 * SoldeBexReaderActivity, and finishes the host activity. The flashing-view and alpha helpers fade
 * a view in and out, then remove it from the viewer.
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
import android.util.Log;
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
import com.zendanor.client.android.bookstore.reader.adapter.PDFBookmarksfragAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFBookmarksFragment extends Fragment implements View.OnClickListener {

	private ShelfItem mBookItem;
	/**
	 * Static so the static refresh method can reach it without an instance; each onCreateView
	 * replaces it and onDestroy nulls it, so it always belongs to the newest view.
	 */
	private static PDFBookmarksfragAdapter tronbookmarksAdapter;
	/**
	 * Static for getHeaderFooterView; onResume also uses it, so onCreateView must have built it
	 * first.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private ServiceClient mController;
	private Account account;
	private static final String EXPORT_BOOKMARK = "/mysettings/mybookmarks";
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

		// The viewer is the reader activity's static instance and may be null, which the click
		// handler checks before jumping.
		mPdfViewCtrl = SoldeBexReaderActivity.getInstance();
		mController = BookstoreClient.getInstance(getActivity());
		mBookItem = mController.getBookItemFromBooksTable(bookId);
		tronbookmarksAdapter = new PDFBookmarksfragAdapter(getActivity(), bookId);
		tronbookmarksAdapter.initializeHeaderFooterView();
		listView.setAdapter(tronbookmarksAdapter);
		// Refreshing goes through the static field, so it must come after the adapter is assigned
		// above.
		refreshPDFBookmarksList();

		listView.setClickable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				EpubSelectionItem epubSelectionDetails = (EpubSelectionItem) parent
						.getAdapter().getItem(position);

				if (mPdfViewCtrl != null && epubSelectionDetails != null) {
					SoldeBexReaderActivity.ScreenLock = true;

					String displayPage = epubSelectionDetails.getPageDisplayNo();
					int page;
					// Display text may carry a prefix: "Page 12" splits on "Page " into "" and
					// "12", giving 12, while plain "7" is parsed directly; text that is not an
					// integer makes parseInt throw NumberFormatException.
					if (displayPage.contains("Page")) {
						// skip the first element, it is the empty text before "Page "
						displayPage = displayPage.split("Page ")[1];
						Log.i(getClass().getSimpleName(),
								"setOnCheckedChangeListener----- " + displayPage);
						page = Integer.parseInt(displayPage);
					} else {
						page = Integer.parseInt(epubSelectionDetails
								.getPageDisplayNo());
					}
					// The viewer moves to the chosen page and then the host activity finishes, so
					// a tap leaves the notebook screen.
					mPdfViewCtrl.setCurrentPage(page);

					getActivity().finish();
				} else {
					System.out.println("tronHighlightAdapter is null");
				}
			}
		});

		return view;

	}

	public static void setEpubSelectionListener(
			EpubSelectionListener mEpubSelectionListener) {
		PDFBookmarksFragment.mEpubSelectionListener = mEpubSelectionListener;
	}

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	@Override
	public void onDestroy() {
		tronbookmarksAdapter = null;
		mHeaderFooterView = null;
		super.onDestroy();
	}

	public static void refreshPDFBookmarksList() {
		// Requires onCreateView to have run and onDestroy not yet, since the adapter field is null
		// otherwise.
		tronbookmarksAdapter.refreshBookmarksFragList();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		// Passes true here, where the highlights fragment passes false for the same kind of header
		// view.
		mHeaderFooterView.BookmarkCheck(true);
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
		// A null view yields a null animator, so callers must check before starting it.
		if (v == null)
			return null;
		// Five alpha keyframes spread over 1500 ms give four 375 ms steps: fade in, dip to 0.4,
		// back to 1, then fade out, ending invisible.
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
		
		// Below API 11 property animators are unavailable, so two view animations are chained: a
		// 1500 ms fade-in whose end starts a 1500 ms fade-out, 3000 ms in all, after which the
		// view is removed from the viewer.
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
			// From API 11 one animator runs the whole flash in 1500 ms, and its end listener
			// removes the view from the viewer.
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
