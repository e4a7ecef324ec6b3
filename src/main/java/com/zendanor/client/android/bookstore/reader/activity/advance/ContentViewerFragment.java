/*
 * A full-screen pager that shows a book's media points (images, videos, YouTube links and
 * encrypted XHTML pages) one page per item, then hands control back to the reading view.
 * onCreateView pulls the media list and the selected point from the hosting EPUBReader and builds
 * the adapter. A background search moves the pager to the selected point before showing it. Each
 * page's resume button either returns from a linked page to the media's own page, or looks up the
 * media's navigation point and switches the reader back to its spine item. In-page link clicks are
 * routed through EnhancedWebViewClient, which shares the backHint flag with those resume buttons.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderWebview;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Hosting activity must be an EPUBReader, since onCreateView casts getActivity() to it and every
 * page and task calls back into it.
 */
public class ContentViewerFragment extends Fragment implements WebViewLoadListener {
	private ViewPager viewPager;
	private ImageViewerAdapter imageViewerAdapter;
	private LinearLayout rlMain;
	static ContentViewerFragment contentViewerFragment;
	private EPUBManager mEpubManager;
	private MediaPoint mediaPoint;
	/**
	 * Shared list that backs both the adapter and the page-change listener, so a pager position is
	 * also an index into this list.
	 */
	private ArrayList<MediaPoint> bookMediaList;
	/**
	 * Chooses which row builder instantiateItem uses: slides are read from the adapter's
	 * mediaPathList, other items from bookMediaList.
	 */
	private boolean isPagerForSlides;
	/**
	 * Written by SwitchToReadModeTask from the database lookup before the spine item is derived
	 * from it.
	 */
	private AdvNavPoint selectedNavpoint;
	private EPUBReader mEpubReader;
	private ImageView ivResumeReading;
	// 1 while a linked page opened inside the viewer is shown
	private int backHint;

	/**
	 * Module used to decrypt the stored book identifier into the key that decrypts XHTML media
	 * pages.
	 */
	private Security security;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enhanced_book_image_viewer, container, false);

		this.mEpubManager = EPUBManager.getInstance();
		this.mEpubReader = (EPUBReader) getActivity();
		// The action bar stays hidden while the viewer is open; the resume and link paths show it
		// again before leaving.
		this.mEpubReader.getActionBar().hide();
		security = SecurityProvider.getSecurityModule(mEpubReader, 0);
		this.bookMediaList = mEpubReader.getBookMediaList();
		// Logging only; a null list is tolerated here, but later steps index into it.
		if(this.bookMediaList != null) {
			for(MediaPoint mp : this.bookMediaList) {
				Log.d("MediaPoint","MediaType - " + mp.getType());
				Log.d("MediaPoint","MediaPath - " + mp.getHref());
			}
		}
		this.mediaPoint = mEpubReader.getSelectedMediaPoint();

		initView(view);
		initViewAction();
		
		// Without a selected point the search task never runs, so the pager stays hidden (initView
		// sets it GONE).
		if(mediaPoint != null)
		new SearchMediaPointTask(mediaPoint).execute();
		return view;

	}

	// ---------------------------Initialize views-------------------------------------
	private void initView(View view) {
		this.rlMain = (LinearLayout) view.findViewById(R.id.rl_main);
		this.ivResumeReading = (ImageView) view.findViewById(R.id.iv_resume_reading);
		// The pager is looked up inside rl_main, so it must be a descendant of that layout.
		this.viewPager = (ViewPager) this.rlMain.findViewById(R.id.pager);
		imageViewerAdapter = new ImageViewerAdapter(bookMediaList);
		viewPager.setAdapter(imageViewerAdapter);
		// Hidden so the user never sees page 0 before SearchMediaPointTask jumps to the selected
		// item.
		viewPager.setVisibility(View.GONE);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Keeps mediaPoint equal to the page on screen, so position pos must be a valid
				// index into bookMediaList.
				mediaPoint = bookMediaList.get(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the full-screen state entered while the viewer was shown.
		mEpubReader.showSystemUI();
	}

	private void initViewAction() {
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		// Reached from SwitchToReadModeTask and from in-page links after mSpineItem and the anchor
		// link have been set on the reader.
		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void onLoadWebViewSetting() {
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String refUrl) {
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String uri) {
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {
	}

	/**
	 * Finds the pager index of the selected media point off the main thread and then reveals the
	 * pager at that index.
	 */
	private class SearchMediaPointTask extends AsyncTask<Void, Void, Integer> {
		private MediaPoint lMediaPoint;

		public SearchMediaPointTask(MediaPoint mediaPoint) {
			this.lMediaPoint = mediaPoint;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 0 when no id matches, so an unknown point opens the first page.
			int position = 0;
			for (int i = 0; i < bookMediaList.size(); i++) {
				// Compares ids, not object identity, and stops at the first match, so with
				// duplicate ids the earliest index wins.
				if (bookMediaList.get(i).getId().equals(mediaPoint.getId())) {
					position = i;
					break;
				}
			}

			return position;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread; the pager is made visible only after the jump, so the first
			// page shown is the selected one.
			viewPager.setCurrentItem(result);
			viewPager.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Maps a media point back to the reading position: database lookup in the background, then
	 * spine navigation on the main thread.
	 */
	private class SwitchToReadModeTask extends AsyncTask<Void, Void, Void> {
		private SQLLiteHelper sqlLiteHelper;
		MediaPoint mediaPoint;

		public SwitchToReadModeTask(MediaPoint mediaPoint) {
			this.mediaPoint = mediaPoint;
			// The helper is opened per book, using the id of the current book item from
			// EPUBManager.
			sqlLiteHelper = new SQLLiteHelper(mEpubReader, EPUBManager.getInstance().getCurrentBookItem().getId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("image--clicked inside do in background");
			// Blocking database query, which is why it sits in doInBackground.
			AdvNavPoint advNavPoint = sqlLiteHelper.getNavPointFromMediaPoint(mediaPoint.getId());
			System.out.println("image--clicked advNavPoint " + advNavPoint.toString());
			selectedNavpoint = advNavPoint;
			String ref = selectedNavpoint.getNavContent().getSrc();
			System.out.println("image--clicked ref " + ref);
			// Example: ref "Text/ch2.xhtml#fig1" stores anchor "#fig1" and looks up the spine with
			// the full ref; ref "Text/ch2.xhtml" clears the anchor; an empty ref clears it and
			// leaves mSpineItem unchanged.
			if (ref != null && ref.length() > 0) {
				if (ref.contains("#")) {
					String[] s = ref.split("#");
					mEpubReader.setEnhancedAnchorLink("#"+s[1]);
				} else {
					mEpubReader.setEnhancedAnchorLink(null);

				}
				Itemref spine = mEpubManager.getSpineforAnchorLink(ref);
				mEpubReader.mSpineItem = spine;
			} else {
				mEpubReader.setEnhancedAnchorLink(null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("Sam....Entered....ContentViewerFragment.SwitchToReadModeTask.onPostExecute()");
			// Ordering matters: mSpineItem and the anchor are set in doInBackground before this
			// call swaps in the web view fragment.
			onLoadWebViewForSpineNavigation();
		}

	}

	// ----------------------------------Adapter classes-----------------------------------------------------------
		
	public class ImageViewerAdapter extends PagerAdapter {
		/**
		 * Pager adapter over media points; each page is an inflated inflater_image_viwer layout
		 * whose root must be a LinearLayout for destroyItem and isViewFromObject.
		 */
		List<MediaPoint> mediaPointList;
		ArrayList<MediaPath> mediaPathList;
		/**
		 * URL fragment that in-page content uses to ask the reader to close this media.
		 */
		private String STR_CLOSE = "closegenericmedia://";
		
		public ImageViewerAdapter(List<MediaPoint> mediaPoint) {
			this.mediaPointList = mediaPoint;
		}

		@Override
		public int getCount() {			
			// A null list still reports one page.
			if(mediaPointList != null)
				return mediaPointList.size();
			else
			Log.d(getTag(), "size of media path is "+1);
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View itemView = ((LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.inflater_image_viwer, container, false);

			// add rows
			if (isPagerForSlides) {
				// Each builder adds the page to the container itself; instantiateItem only returns
				// the view as the page key.
				addRowForSlideItems(position, container, itemView);
			} else {
				addRowForImageItems(position, container, itemView);
			}

			return itemView;
		}

		private void addRowForImageItems(int position, ViewGroup container, View itemView) {
			System.out.println("path_check inside addrowforimages ");
			System.out.println("path_check position-- "+position);
			// Only the first media path of each point is shown; the point must have at least one
			// path.
			final MediaPoint selectedMediaPoint = mediaPointList.get(position);
			System.out.println("path_check selectedMediaPoint -- "+selectedMediaPoint.toString());
			String path = selectedMediaPoint.getMediaPathList().get(0).getMediaSrc();
			System.out.println("path_check path -- "+path);
			
			if (path != null && path.length() > 0) {
				RelativeLayout rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
				final PhotoView pvContent = (PhotoView) rlContainer.findViewById(R.id.pv_content);
				final ImageView ivContent = (ImageView) rlContainer.findViewById(R.id.iv_content);
				final WebView wvContent = (WebView) rlContainer.findViewById(R.id.wv_content);
				ImageView ivResumeReading = (ImageView) itemView.findViewById(R.id.iv_resume_reading);
				// Final copy so the click listener can test the file type later.
				final String mPath = path;

				ivResumeReading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("image--clicked path -- "+mPath);
						// backHint is set to 1 by EnhancedWebViewClient when a linked page
						// replaced this page's content; the first press restores the media page
						// instead of leaving.
						if(backHint == 1) {
							// return from a linked page to the media's own page
							if(mPath.endsWith(".htm") ||mPath.endsWith(".html") || mPath.endsWith(".xhtml")) {
								pvContent.setVisibility(View.GONE);
								ivContent.setVisibility(View.GONE);
								wvContent.setVisibility(View.VISIBLE);
								
								WebSettings settings = wvContent.getSettings();
								settings.setJavaScriptEnabled(true);
								settings.setAllowFileAccessFromFileURLs(false);
								settings.setAllowUniversalAccessFromFileURLs(false);
								settings.setAllowFileAccess(true);
								settings.setDomStorageEnabled(true);
								wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
								wvContent.setWebViewClient(new EnhancedWebViewClient());
								
								// The base URL is the decrypted page's own file location, so
								// relative links and resources in the page resolve against the
								// book directory.
								String webUrl = "file:////" + mEpubManager.getDirectoryPath() + "/" + mPath;
								
								// Key chain: stored identifier for ReaderActivity.bookId,
								// decrypted by the security module into the key used for the page.
								GoogleVersionPreferences lobjGAV = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
								String objContentBytes = lobjGAV.getUniqueBookIdentifier(ReaderActivity.bookId);
								String encryptKey = security.decryptUserId(objContentBytes);
								
								String bookPageString = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(webUrl, mEpubReader, encryptKey);
								
								wvContent.loadDataWithBaseURL(webUrl, bookPageString, "application/xhtml+xml", "utf-8",  "");
							}
							// Reset even for non-HTML media, so the next press takes the read-mode
							// branch.
							backHint = 0;
						}else {
						// Leaves the viewer: show the action bar, start the navigation lookup for
						// this page's point, then ask the reader to drop this fragment.
						mEpubReader.getActionBar().show();
						new SwitchToReadModeTask(selectedMediaPoint).execute();
						mEpubReader.removeContentViewerFragment();
						}
					}
				});
				
				// Applied to every image page, whichever branch below makes the web view visible.
				wvContent.getSettings().setBuiltInZoomControls(true);
				wvContent.getSettings().setSupportZoom(true);
				wvContent.getSettings().setDisplayZoomControls(false);
				wvContent.getSettings().setJavaScriptEnabled(true);
				wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				wvContent.getSettings().setAllowFileAccess(true);
				wvContent.setScrollContainer(true);
				
				
				wvContent.getSettings().setAllowFileAccessFromFileURLs(false);
				wvContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
				wvContent.getSettings().setAllowFileAccess(true);
				wvContent.getSettings().setDomStorageEnabled(true);
				TextView txtDescription = (TextView) itemView.findViewById(R.id.txt_description);

				// Loaded from assets on each page instantiation.
				Typeface fontLatoRegular = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
				txtDescription.setTypeface(fontLatoRegular);
				String description = selectedMediaPoint.getMediaDecription();
				if (description != null && description.length() > 0) {
					txtDescription.setText(description);
					// The HTML-parsed text replaces the plain text set on the line above.
					txtDescription.setText(Html.fromHtml(description));
					txtDescription.setMovementMethod(new ScrollingMovementMethod());
				}

				// Branch order decides the type: a YouTube URL ending in ".mp4" takes this video
				// branch, not the YouTube one.
				if (path.endsWith(".mp4")) {
					
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);

					// The page shows the thumbnail image; playback starts only from a tap on
					// ivContent.
					pvContent.setImageBitmap(BitmapFactory
							.decodeFile(mEpubManager.getDirectoryPath() + "/" + selectedMediaPoint.getThumbnailSrc()));
						ivContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent fullScreenIntent = new Intent(getActivity().getBaseContext(),
									FullScreenVideoAAo.class);
							// The raw media path is passed on as the video source.
							fullScreenIntent.putExtra("VIDEOPATHSTREAM", path);
							startActivity(fullScreenIntent);
						}
					});

				} else if (path.contains("www.youtube.com")) {
					
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory
							.decodeFile(mEpubManager.getDirectoryPath() + "/" + selectedMediaPoint.getThumbnailSrc()));
						ivContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent fullScreenIntent = new Intent(getActivity().getBaseContext(),EpubreaderWebview.class);
							// Trimmed, unlike the .mp4 case, before being handed to the web view
							// activity.
							fullScreenIntent.putExtra("TablePath", path.trim());
							startActivity(fullScreenIntent);
						}
					});

				} else if (path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".xhtml")) {
					// XHTML page: decrypted with the same key chain as the resume path and loaded
					// as data, not as a file URL.
					pvContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);
					
					WebSettings settings = wvContent.getSettings();
					settings.setJavaScriptEnabled(true);
					settings.setAllowFileAccessFromFileURLs(false);
					settings.setAllowUniversalAccessFromFileURLs(false);
					settings.setAllowFileAccess(true);
					settings.setDomStorageEnabled(true);
					wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					wvContent.setWebViewClient(new EnhancedWebViewClient());
					
					String webUrl = "file:////" + mEpubManager.getDirectoryPath() + "/" + path;
					
					GoogleVersionPreferences lobjGAV = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					String objContentBytes = lobjGAV.getUniqueBookIdentifier(ReaderActivity.bookId);
					String encryptKey = security.decryptUserId(objContentBytes);
					
					// Decryption reads the encrypted page located by webUrl and returns the markup
					// as a string.
					String bookPageString = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(webUrl, mEpubReader, encryptKey);
					
					wvContent.loadDataWithBaseURL(webUrl, bookPageString, "application/xhtml+xml", "utf-8",  "");
				}else {
					// Any other extension is treated as an image file relative to the book
					// directory.
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory.decodeFile(mEpubManager.getDirectoryPath() + "/" + path));
				}
			}
			
			((ViewPager) container).addView(itemView, 0);
		}

		private void addRowForSlideItems(int position, ViewGroup container, View itemView) {
			// Slide pages index mediaPathList by pager position rather than the media point list.
			String path = mediaPathList.get(position).getMediaSrc();
			if (path != null && path.length() > 0) {
				PhotoView pvContent = (PhotoView) itemView.findViewById(R.id.pv_content);
				ImageView ivContent = (ImageView) itemView.findViewById(R.id.iv_content);
				WebView wvContent = (WebView) itemView.findViewById(R.id.wv_content);
				// Unlike image pages, slide HTML is loaded directly from the file URL without
				// decryption, and ".xhtml" falls to the image branch.
				if (path.endsWith(".htm") || path.endsWith(".html")) {
					pvContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);
					wvContent.loadUrl("file://" + mEpubManager.getDirectoryPath() + "/" + path);
				} else {
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory.decodeFile(mEpubManager.getDirectoryPath() + "/" + path));
				}

			}
			
			((ViewPager) container).addView(itemView, 1);
		}

		/**
		 * Removes the page view returned by instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check: the page key is the item view itself.
			return view == ((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across restoration.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Intercepts every navigation in the media web views so pages are decrypted or routed to
		 * the reader rather than loaded directly.
		 */
		public class EnhancedWebViewClient extends WebViewClient {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Checked first, so a close URL is never treated as a page link.
				if (url.contains(STR_CLOSE)) {
					mEpubReader.removeQuizFromStack();
					
				} else if (url.endsWith(".htm") || url.endsWith(".html") || url.endsWith(".xhtml")) {
					// Marks that the web view now shows a linked page, so the resume button
					// restores the original media page next.
					backHint = 1; 
					GoogleVersionPreferences lobjGAV = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					String objContentBytes = lobjGAV.getUniqueBookIdentifier(ReaderActivity.bookId);
					String encryptKey = security.decryptUserId(objContentBytes);
					
					String bookPageString = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, mEpubReader, encryptKey);
					
					// The linked URL becomes the base so further relative links resolve from the
					// new page.
					view.loadDataWithBaseURL(url, bookPageString, "application/xhtml+xml", "utf-8",  "");
				} 

				else if (url.contains("file://")) {
					String refUrl = url.substring(url.lastIndexOf("/") + 1);
					if (refUrl != null && refUrl.length() > 0) {
						if (refUrl.contains("#")) {
							String[] s = refUrl.split("#");
							mEpubReader.setEnhancedAnchorLink("#"+s[1]);
						} else {
							mEpubReader.setEnhancedAnchorLink(null);

						}
					} else {
						mEpubReader.setEnhancedAnchorLink(null);
					}
					
					// The spine lookup gets the segment with any fragment attached, matching how
					// SwitchToReadModeTask passes its ref.
					Itemref spine = mEpubManager.getSpineforAnchorLink(refUrl);
					mEpubReader.mSpineItem = spine;
					mEpubReader.getActionBar().show();
					mEpubReader.removeContentViewerFragment();

					// Runs after the fragment removal request, reusing the same spine navigation
					// as read mode.
					onLoadWebViewForSpineNavigation();

				}
				
				// True for every URL, so the web view never navigates by itself; URLs matching no
				// branch are ignored.
				return true;
			}
			
		}
	}

}
