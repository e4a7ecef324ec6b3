/*
 * Shows a book's notes in a list and, when a note is tapped, moves the shared PDF viewer to that
 * note's page and closes the hosting activity. The adapter and header/footer view are kept in
 * static fields so that static methods can filter, reload or reach the list from elsewhere.
 * onCreateView sets those fields and onDestroy clears them, so the static calls only reach a list
 * between those two points. Helpers also build a flashing overlay view and an alpha animation that
 * removes the view from the viewer when it ends.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.zendanor.client.android.bookstore.reader.adapter.PDFNotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;

public class PDFNotesFragment extends	Fragment implements View.OnClickListener{


	/**
	 * Shared by every instance and set only through setEpubSelectionListener.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	private static final String APPEND_EXPORT_NOTES_STRING = "/mysettings/epubnotes";
	/**
	 * Static so that searchNotes and refreshNoteList reach the list built by the latest
	 * onCreateView; it is replaced on each onCreateView and set to null in onDestroy.
	 */
	private static PDFNotesAdapter tronNotesAdapter;
	private static TabHeaderFooterView mHeaderFooterView;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private ServiceClient mController;
	private ShelfItem mBookItem;
	private Button mExportButton;
	private Account account;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_notelist, container, false);
		mHeaderFooterView=new TabHeaderFooterView(view);
		ListView listView	= (ListView) view.findViewById(R.id.notes_list);
		// The fragment must be created with arguments holding "bookid". The id keys the shelf
		// lookup and is passed to the adapter.
		String mEpubId	= getArguments().getString("bookid");
		// Taken from the reader activity's static accessor, so it can be null; the click handler
		// checks for that before jumping.
		this.mPdfViewCtrl=SoldeBexReaderActivity.getInstance();
		mController			= BookstoreClient.getInstance(getActivity());
		mBookItem			= mController.getBookItemFromBooksTable(mEpubId);
		System.out.println("PDFNotesFragment : onCreateView : ");
		tronNotesAdapter = new PDFNotesAdapter(getActivity(), mEpubId);
		listView.setAdapter(tronNotesAdapter);
		listView.setClickable(true);
		tronNotesAdapter.initializeHeaderFooterView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the activity closes, whether or not a page jump happens.
				SoldeBexReaderActivity.ScreenLock = true;
				EpubSelectionItem notesItem = (EpubSelectionItem) parent.getAdapter().getItem(position);
				if(mPdfViewCtrl!=null&& notesItem!=null)
				{
				// The display page number is stored as a string: "12" jumps to page 12, and text
				// that is not a plain integer throws NumberFormatException.
				int pageDisplay=Integer.parseInt(notesItem.getPageDisplayNo());
				notesItem.getSelectionRange();
				mPdfViewCtrl.setCurrentPage(pageDisplay);
				getActivity().finish();
				}
				else
					System.out.println("tronHighlightAdapter is null");
				getActivity().finish();
			}

		});

		return view;
	}


	public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
		PDFNotesFragment.mEpubSelectionListener = epubSelectionListener;
	}

	@Override
	public void onClick(View v) {
	}
	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	@Override
	public void onDestroy() {
		tronNotesAdapter = null;
		mHeaderFooterView = null;
		super.onDestroy();
	}

	/**
	 * Does nothing for a null filter, or when no adapter exists before onCreateView or after
	 * onDestroy.
	 */
	public static void searchNotes(String filterText) {

		if(filterText != null) {
			if(tronNotesAdapter != null) {
				tronNotesAdapter.searchNotes(filterText);
			}
		}
	}

	/**
	 * Returns a bare view filled with the annotation_flashing_box color.
	 */
	public	static	 View	createFlashingView(Context context)	{

		View	view					= new View(context);
		@SuppressWarnings("deprecation")
		int		persistentHighlightColor= context.getResources().getColor(R.color.annotation_flashing_box);

		view.setBackgroundColor(persistentHighlightColor);
		return	view;
	}

	/**
	 * Animates alpha through 0, 1, 0.4, 1 and back to 0 over 1500 ms, so each of the four steps
	 * takes 375 ms and the view ends invisible. Returns null for a null view, and the caller must
	 * start the animator.
	 */
	public static Animator createAlphaAnimator(View mView,Animator.AnimatorListener animatorListener){

		if(mView==null){
			return null;
		}
		ValueAnimator mAlphaAnimator=ObjectAnimator.ofFloat(mView,"alpha",0f,1f,0.4f,1f,0f);
		mAlphaAnimator.setDuration(1500);

		mAlphaAnimator.setEvaluator(new FloatEvaluator());
		if(animatorListener!=null)
			mAlphaAnimator.addListener(animatorListener);
		return mAlphaAnimator;
	}
	/**
	 * Below API 11 this chains a 500 ms fade-in to a 500 ms fade-out; otherwise it uses the 1500
	 * ms property animator. Both paths remove the view from the PDF viewer when the last fade
	 * ends, so the view must already be a child of the viewer.
	 */
	private void animateView(final View view){
		if(Build.VERSION.SDK_INT<11){
			AlphaAnimation mAlphaAnimation	=	new AlphaAnimation(0,1);
			final AlphaAnimation anim2=new AlphaAnimation(1, 0);
			mAlphaAnimation.setDuration(500);
			anim2.setDuration(500);
			mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation finishedAnimation) {
					// Starting the fade-out from the fade-in's end callback makes the two run one
					// after the other.
					view.startAnimation(anim2);
				}
			});
			anim2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation finishedAnimation) {
					if(mPdfViewCtrl!=null){
						mPdfViewCtrl.removeView(view);
					}
				}
			});
			view.startAnimation(mAlphaAnimation);
		}
		else{
			Animator animator = createAlphaAnimator(view, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					mPdfViewCtrl.removeView(view);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});
			AnimatorSet mAnimatorSet=new AnimatorSet();
			mAnimatorSet.playTogether(animator);
			mAnimatorSet.start();
		}


	}

	/**
	 * Requires a live fragment, because the static adapter is null before onCreateView and after
	 * onDestroy.
	 */
	public static void refreshNoteList() {
		tronNotesAdapter.refreshNoteList();

	}
	@Override
	public void onResume() {
		// Resets the bookmark state on the static header/footer view that onCreateView created.
		mHeaderFooterView.BookmarkCheck(false);
		super.onResume();
	}
}
