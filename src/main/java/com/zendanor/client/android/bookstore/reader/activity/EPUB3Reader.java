/*
 * Shows an EPUB 3 book as a series of pages, each built from one or two spine chapters, and can
 * read it aloud from SMIL media overlays while highlighting words through JavaScript in the page.
 * createView reads the rendition metadata, then initView uses it to build spreadDataArrayList, the
 * href and SMIL maps, the TOC strip, the bookmark and settings popups, and to restore the last
 * page. calculateWidthHeightAndScale loads the current chapter into a hidden web view; when that
 * load finishes, loadPage fills the visible web views and a background task posts one screenshot
 * request per chapter to a UI-thread handler. The curl view uses those screenshots as page
 * textures. Page loads, the MediaPlayer callbacks and WordHighlightTimer all share pageIndex,
 * leftSmil/rightSmil, smilParIterator, the highlight target web view and the
 * pageReadCompleted/smilExecutionCompleted flags. loadPage resets these for each new page.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.epub3.Controller;
import com.zendanor.client.android.epub3.CurlPage;
import com.zendanor.client.android.epub3.CurlView;
import com.zendanor.client.android.epub3.CustomEpub3WebView;
import com.zendanor.client.android.epub3.DBControllerFactory;
import com.zendanor.client.android.epub3.Epub3TOCAdapter;
import com.zendanor.client.android.epub3.Epub3TOCItem;
import com.zendanor.client.android.epub3.HorizontalListView;
import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.Smil;
import com.zendanor.epub.vo.SmilPar;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class EPUB3Reader extends ReaderBase implements
android.view.View.OnClickListener {
	
	/**
	 * Book identifier. It names the per-book preference file, is stored on new bookmarks, and
	 * prefixes every disk-cache thumbnail key (bookId + idRef).
	 */
	private String bookId;

	private final String EPUB3_READER_TAG = "EPUB3 Reader";
	
	/**
	 * Parsed publication supplied by the manager in createView. All manifest, spine, metadata and
	 * nav lookups go through it.
	 */
	private EPub epub;
	
	private Controller mController;
	
	/**
	 * Container of the left and right web views. It is hidden while the curl view animates a turn
	 * and shown again when a page finishes loading.
	 */
	LinearLayout mEpub3LinearLayout;
	
	private RelativeLayout pagePlayRelativeLayout;
	
	/**
	 * Spine idref to manifest href, filled only for idrefs placed into spreadDataArrayList, so
	 * getHref returns null for any other id.
	 */
	private HashMap<String, String> hrefMap;
	
	/**
	 * Spine idref to its SMIL overlay. An entry is added only when the manifest item has a
	 * non-null Smil, so a missing key means the chapter has no audio.
	 */
	private HashMap<String, Smil> smilMap;
	
	/**
	 * Spine idref to the page label built in prepareToc. Bookmark list entries reuse these labels
	 * for their titles.
	 */
	private HashMap<String, String> pageNumberMap;
	
	/**
	 * Spine idref to the path of its full-size JPEG screenshot. Both the background task and the
	 * UI-thread capture write to it, so every access goes through screenshotMapLock.
	 */
	private HashMap<String, String> screenshotImageMap;
	
	private MyGestureDetector mSimpleGestureDetector;
	
	private GestureDetector mGestureDetector;
	
	Epub3MainLayout mEpub3RelativeLayout; 
	
	private TextView bookTitleTextView;
	
	private ImageView playImageView, pauseImageView, bookmarkImageView, settingsImageView, bookmarkListImageView, stopImage;
	
	private ImageView volumeMute, volumeFull, brightnessLow, brightnessMedium, brightnessHigh;
	
	private SeekBar volumeSeekBar;
	
	private Switch pageAutoFlipSwitch;
	
	/**
	 * Mirrors the auto-flip switch and its stored preference. When set, finished audio turns the
	 * page or arms the 10 s flip timer.
	 */
	private boolean pageAutoFlip;
	
	/**
	 * Directory (baseUrl + "/temp/") that holds the screenshots as idRef + ".jpg". PageProvider
	 * reads its textures from here.
	 */
	private String tempDirPath;
	
	/**
	 * Page width and height in pixels, set by setWebviewWidthAndHeight. They stay 0 until then,
	 * and PageProvider.loadBitmap falls back to the raw file while either is 0.
	 */
	private int mWebViewWidth;

	private int mWebViewHeight;
	
	private CustomEpub3WebView mWebViewLeft;

	private CustomEpub3WebView mWebViewRight;
	
	private CustomEpub3WebView screenshotWebView;
	
	private FrameLayout left, right;
	
	private RelativeLayout progressLayout;
	
	private RelativeLayout btnLeftRight;

	/**
	 * Values of the rendition:layout, rendition:orientation and rendition:spread metadata. Each
	 * stays null when the book does not declare it.
	 */
	private String mRenditionLayout;

	private String mRenditionOrientation;

	private String mRenditionSpread;
	
	private HorizontalListView mTocListView;

	private RelativeLayout mTocLayout;

	private Epub3TOCAdapter tocAdapter;

	private static final int REFLOWABLE_INT = 1, LANDSCAPE_INT = 3, PORTRAIT_INT = 4, AUTO_INT = 5, NONE_INT = 6, BOTH_INT = 7,
			PRE_PAGINATED_INT = 2;

	private static final String REFLOWABLE = "reflowable", LANDSCAPE = "landscape", PORTRAIT = "portrait", AUTO = "auto", NONE = "none",
			BOTH = "both", PRE_PAGINATED = "pre-paginated";

	/**
	 * Translates rendition property values into the int codes used by the switch statements in
	 * initView.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	static {
		map.put(REFLOWABLE, REFLOWABLE_INT);
		map.put(PRE_PAGINATED, PRE_PAGINATED_INT);
		map.put(LANDSCAPE, LANDSCAPE_INT);
		map.put(PORTRAIT, PORTRAIT_INT);
		map.put(AUTO, AUTO_INT);
		map.put(NONE, NONE_INT);
		map.put(BOTH, BOTH_INT);
	}

	private final String RENDITION_LAYOUT = "rendition:layout";

	private final String RENDITION_ORIENTATION = "rendition:orientation";
	
	private final String RENDITION_SPREAD = "rendition:spread";

	private final String FILE_PREFIX = "file://";

	/**
	 * Decides whether chapters after the cover are paired two per page. It starts true and is
	 * cleared only by rendition:spread "none", or by "landscape"/"portrait" when the requested
	 * orientation does not match. Pairing, curl view mode and frame sizes all follow it.
	 */
	private boolean spread = true;

	/**
	 * Directory of the package document inside the cache. It is static, so the last reader to run
	 * initView sets it.
	 */
	private static String baseUrl;

	private String htmlPath;
	
	/**
	 * One entry per displayed page, indexed by pageIndex. Each entry holds one or two spine
	 * idrefs, and the first entry always holds the first spine item alone.
	 */
	public ArrayList <String[]> spreadDataArrayList;
	
	/**
	 * True while the left frames have the shaded two-page background. loadLeftWebView sets it and
	 * loadSingleWebView clears it, so the left view is wiped only when leaving a two-page spread.
	 */
	private boolean mLeftFrameImageSet;
	
	private String mBookTitle;
	
	private boolean mTocVisibility;
	
	private View mFirstView, mSecView;

	private LinearLayout mLayout;
	
	private CaptureScreenshotsAsyncTask captureScreenshotsAsyncTask;
	
	/**
	 * Guards screenshotImageMap, which is written from doInBackground and read or written on the
	 * UI thread.
	 */
	private final Object screenshotMapLock = new Object();
	
	/**
	 * Bundle keys for the chapter URL and the idref that the background task sends to
	 * captureScreenshotsHandler.
	 */
	private final String COMPLETE_PATH = "complete_path";
	
	private final String MAP_KEY = "map_key";
	
	private final String JPEG_EXT = ".jpg";
	
	private DiskCacheManager diskCacheManager;
	
	private SharedPreferences epub3Preferences;
	
	private SharedPreferences.Editor preferencesEditor;
	
	private Account account;

	/**
	 * One-shot timer that turns the page 10 s after a page with no further audio. loadPage,
	 * startPageAutoFlipTimer and onDestroy cancel it.
	 */
	private Timer pageAutoFlipTimer;

	private static final String APPEND_EXPORT_BOOKMARKS_STRING = "/mysettings/epubbookmarks";
	
	private Button mExportButton;

	private String TEMP_DIR = "/temp/";
	
	/**
	 * Preference names. The file name gets the book id appended, so each book keeps its own
	 * settings and last page.
	 */
	private final String EPUB3_PREFERENCES = "Epub3Preferences", PREFS_PAGE_AUTO_FLIP = "PageAutoFlip",
			PREFS_VOLUME = "Volume", PREFS_BRIGHTNESS = "Brightness";
	
	private final String PREFS_LAST_READ_PAGE = "LastReadPage";
	
	/**
	 * volumeLevel runs from 0 to 99 and feeds the logarithmic volume curve. brightnessLevel is one
	 * of BRIGHTNESS_LOW/MEDIUM/HIGH.
	 */
	private int volumeLevel, brightnessLevel;
	
	private final int BRIGHTNESS_LOW = 1, BRIGHTNESS_MEDIUM = 2, BRIGHTNESS_HIGH = 3;
	
	/**
	 * playAudio becomes true once the user presses play, and onPrepared starts playback only while
	 * it is true and paused is false. paused also sends a word tap to the one-off player instead
	 * of moving the main playback.
	 */
	private boolean paused, playAudio;
	
	private PopupWindow settingsWindow, bookmarsWindow;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * SMIL overlays of the current spread's left and right chapters. leftSmil is null for
	 * single-chapter pages, and a field is null whenever that chapter has no overlay.
	 */
	private Smil leftSmil, rightSmil;
	
	/**
	 * Current highlight countdown, or null when no word tracking is running.
	 */
	private WordHighlightTimer timer;
	
	/**
	 * previousWordClipEnd is the audio time in ms where the highlighted word ends, and a tick
	 * advances only once playback reaches it. tempClipEnd is the end of the last handled clip and
	 * is used to detect gaps; resetHighlightValues leaves it unchanged.
	 */
	private long previousWordClipEnd, tempClipEnd;
	
	/**
	 * previousMediaSrc is the audio file of the current run of words. previousWordId is the
	 * element id whose highlight is removed before the next word is marked.
	 */
	private String previousMediaSrc, previousWordId;
	
	/**
	 * Cursor into the playing overlay's pars. checkSmilAndPlayAudio, the highlight timer ticks and
	 * findSmilElementAndPlay share it.
	 */
	private ListIterator<SmilPar> smilParIterator;
	
	/**
	 * Web view that receives highlight() and removeClass() calls. executeSmil and
	 * startAudioForSelectedWord switch it between the left and right views.
	 */
	private CustomEpub3WebView webView;
	
	/**
	 * Created in the constructor, so they post to the thread that builds the activity. Turns and
	 * screenshot loads from background threads reach the views through them.
	 */
	private Handler nextPageTurnHandler, previousPageTurnHandler, captureScreenshotsHandler;
	
	/**
	 * pageReadCompleted is set by showPlayButton; while it is true, play turns the page instead of
	 * resuming audio. smilExecutionCompleted is true once the right chapter's overlay has started
	 * or there is none to follow, and WordHighlightTimer.onFinish reads it to decide whether to
	 * continue with the right page.
	 */
	private boolean pageReadCompleted, smilExecutionCompleted;
	
	/**
	 * Spread index (as a string) to the stored selection id of its bookmark. It is rebuilt from
	 * storage in setBookmarksPopupWindow.
	 */
	private HashMap<String, Integer> bookmarkMap;
	
	private boolean bookmarked;
	
	private Epub3TOCAdapter bookmarksAdapter;
	
	private Security mSecurity;
	
	/**
	 * Initial zoom passed to setInitialScale on every page load. setWebviewWidthAndHeight replaces
	 * it with the reported density.
	 */
	private int initScale = 1;
	
	private ListView bookmarksListView;
	
	/**
	 * Cleared on every configuration change. Other code reads and sets it through the public
	 * accessors.
	 */
	private boolean mDimesnionsCalculated;
	
	private CurlView mCurlView;
	
	/**
	 * Ensures that only the first finished page load hides the progress overlay.
	 */
	private boolean progressBarDisabled;

	/**
	 * Index into spreadDataArrayList of the page on screen. It is saved as the last read page in
	 * onStop.
	 */
	private int pageIndex;

	
	public EPUB3Reader() {
		nextPageTurnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Simulates a drag from 20 px inside the right edge to the left edge at mid-height
				// so the curl view animates a forward turn. For a view spanning 0..1000, the down
				// event is at 980, moves run 980, 970, … 30, and the up event is at 20.
				int x = mCurlView.getRight() - 20;
				int y = mCurlView.getTop() + mCurlView.getHeight() / 2;
				int right = mCurlView.getLeft() + 20;

				long downTime = SystemClock.uptimeMillis();
				// Every synthesized event shares one down time, so the curl view treats the
				// sequence as a single gesture.
				long eventTime = SystemClock.uptimeMillis() + 10000;

				MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
				mCurlView.dispatchTouchEvent(motionEvent);

				for (; x > right; x -= 10) {
					motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, 0);
					mCurlView.dispatchTouchEvent(motionEvent);
				}

				motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
				mCurlView.dispatchTouchEvent(motionEvent);
			}
		};

		previousPageTurnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Mirror of the forward drag: it starts 20 px inside the left edge and moves right
				// in 10 px steps, which curls the page backwards.
				int x = mCurlView.getLeft() + 20;
				int y = mCurlView.getTop() + mCurlView.getHeight() / 2;
				int right = mCurlView.getRight() - 20;

				long downTime = SystemClock.uptimeMillis();
				long eventTime = SystemClock.uptimeMillis() + 10000;

				MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
				mCurlView.dispatchTouchEvent(motionEvent);

				for (; x < right; x += 10) {
					motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, 0);
					mCurlView.dispatchTouchEvent(motionEvent);
				}

				motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
				mCurlView.dispatchTouchEvent(motionEvent);
			}
		};
		captureScreenshotsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The background task sends one message per chapter. Each message resizes the
				// hidden web view to page size and loads the chapter into it. The listener keeps
				// only this message's key, so a later message replaces the key the capture will
				// use.
				Bundle bundle = msg.getData();
				final String map_key = bundle.getString(MAP_KEY);
				String completePath = bundle.getString(COMPLETE_PATH);
				try {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWebViewWidth, mWebViewHeight);
					screenshotWebView = (CustomEpub3WebView) findViewById(R.id.web_view_screenshot);
					screenshotWebView.setLayoutParams(params);
					screenshotWebView.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {
						
						@Override
						public void onPageLoadFinish(final CustomEpub3WebView webView) {
							captureAndSaveImage(webView, map_key);
						}
						@Override
						public void onPageLoadStart() {
							//nothing needs to be done 

						}
					});
					setWebView(screenshotWebView, completePath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void createView(Bundle bundle) {
		// The order matters: the rendition fields must be read from the metadata before initView,
		// because orientation and spread decide how chapters are paired.
		Log.d(EPUB3_READER_TAG, "EPUB3Reader : createView");
		setContentView(R.layout.epub3_reader);
		progressLayout = (RelativeLayout) findViewById(R.id.epub3_progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		mSecurity = SecurityProvider.getSecurityModule(this, 0);
		client.updateBookReadCount(mBookItem);
		mController = DBControllerFactory.getDBController(0, this);
		manager.setActivity(this);
		manager.setBookintialized(true);

		bookId = mBookItem.getId();

		mBookTitle = getIntent().getExtras().getString("book_title");

		Log.i(EPUB3_READER_TAG, "mBookTitle : " + mBookTitle);

		epub = manager.getEPub();

		// Property names are matched case-insensitively. If a property appears more than once, the
		// last value wins.
		List<Meta> list = epub.getContent().getMetadata().getMetas();
		if (list != null) {
			for (Meta item : list) {
				if (RENDITION_LAYOUT.equalsIgnoreCase(item.getProperty())) {
					mRenditionLayout = item.getValue();
				} else if (RENDITION_ORIENTATION.equalsIgnoreCase(item.getProperty())) {
					mRenditionOrientation = item.getValue();
				} else if (RENDITION_SPREAD.equalsIgnoreCase(item.getProperty())) {
					mRenditionSpread = item.getValue();
				}

			}
			Log.i(EPUB3_READER_TAG, "renditionLayout : " + mRenditionLayout);
			Log.i(EPUB3_READER_TAG, "renditionOrientation : " + mRenditionOrientation);
			Log.i(EPUB3_READER_TAG, "renditionSpread : " + mRenditionSpread);
		}
		initView();
	}
	
	private void initView() {
		epub3Preferences = getSharedPreferences(EPUB3_PREFERENCES + bookId, Context.MODE_PRIVATE);
		preferencesEditor = epub3Preferences.edit();

		bookTitleTextView = (TextView) findViewById(R.id.epub3_reader_book_title);
		bookTitleTextView.setText(mBookTitle);
		
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/lato_regular.ttf");
        bookTitleTextView.setTypeface(customFont);
		playImageView = (ImageView) findViewById(R.id.epub3_reader_play);
		pauseImageView = (ImageView) findViewById(R.id.epub3_reader_pause);
		bookmarkImageView = (ImageView) findViewById(R.id.epub3_reader_bookmark);
		settingsImageView = (ImageView) findViewById(R.id.epub3_reader_settings);
		bookmarkListImageView = (ImageView) findViewById(R.id.epub3_reader_bookmark_list);
		btnLeftRight = (RelativeLayout)findViewById(R.id.btn_left_right);
		mCurlView = (CurlView) findViewById(R.id.curl_view);
		// The curl view takes its page textures from PageProvider and its one- or two-page mode
		// from SizeChangedObserver.
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setEpub3Reader(this);
		mCurlView.setBackgroundColor(Color.WHITE);
		mCurlView.setAllowLastPageCurl(false);
		final View parent = (View) mCurlView.getParent();
		if (mRenditionLayout != null) {
			map.get(mRenditionLayout).intValue();
		}

		// Only landscape and portrait force a sensor-based orientation; other values leave the
		// requested orientation alone.
		if (mRenditionOrientation != null) {
			int renditionOrientation = map.get(mRenditionOrientation);
			switch (renditionOrientation) {
			case LANDSCAPE_INT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;

			case PORTRAIT_INT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;

			default:
				break;
			}
		}

		// This block reads getRequestedOrientation, which the orientation block above may have
		// just set, so the two must stay in this order.
		if (mRenditionSpread != null) {
			int renditionSpread = map.get(mRenditionSpread);
			// Only auto, both and none decide pairing outright. Landscape and portrait pair pages
			// only when the requested orientation is landscape or portrait, plain or sensor-based.
			switch (renditionSpread) {
			case LANDSCAPE_INT:
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					spread = true;
				} else {
					spread = false;
				}
				break;
			case PORTRAIT_INT:
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
					spread = true;
				} else {
					spread = false;
				}
				break;
			case AUTO_INT:
				spread = true;
				break;
			case NONE_INT:
				spread = false;

				break;
			case BOTH_INT:
				spread = true;

				break;
			default:
				break;
			}
		}
		
		try {
			baseUrl = manager.getCacheDirectory() + File.separatorChar
					+ epub.getRootFiles().get(0).getFullPath();
			baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/'));
			
			Log.i(EPUB3_READER_TAG, "baseUrl : " + baseUrl);
			
			htmlPath = FILE_PREFIX + baseUrl + File.separatorChar;
			tempDirPath = baseUrl + TEMP_DIR;

			List<Itemref> itemRefs = epub.getContent().getSpine().getItemrefs();
			Iterator<Itemref> iter = itemRefs.iterator();
			String idRef1, idRef2;

			spreadDataArrayList = new ArrayList<String[]>();
			hrefMap = new HashMap<String, String>();
			smilMap = new HashMap<String, Smil>();
			
			// The first spine item always gets a page of its own, so pairing starts with the
			// second item.
			if (iter.hasNext()) {
				String firstIdRef = iter.next().getIdref();
				spreadDataArrayList.add(new String[] { firstIdRef });
				hrefMap.put(firstIdRef, getHrefForMap(firstIdRef));
				
				Smil smil = getSmilForMap(firstIdRef);
				if (smil != null) {
					smilMap.put(firstIdRef, smil);
				}
			}

			// In spread mode the remaining items are taken two at a time and an odd last one
			// stands alone. Spine A B C D gives [A] [B,C] [D]; without spread it gives [A] [B] [C]
			// [D].
			if (spread) {
				while (iter.hasNext()) {
					idRef1 = iter.next().getIdref();

					if (iter.hasNext()) {
						idRef2 = iter.next().getIdref();
					} else {
						idRef2 = null;
					}

					// A pair is formed only when both idrefs are non-null.
					if (idRef1 != null && idRef2 != null) {
						spreadDataArrayList.add(new String[] { idRef1, idRef2 });
						hrefMap.put(idRef1, getHrefForMap(idRef1));
						hrefMap.put(idRef2, getHrefForMap(idRef2));

						Smil smil = getSmilForMap(idRef1);
						if (smil != null) {
							smilMap.put(idRef1, smil);
						}
						
						smil = getSmilForMap(idRef2);
						if (smil != null) {
							smilMap.put(idRef2, smil);
						}

					} else if (idRef1 != null) {
						spreadDataArrayList.add(new String[] { idRef1 });
						hrefMap.put(idRef1, getHrefForMap(idRef1));
						
						Smil smil = getSmilForMap(idRef1);
						if (smil != null) {
							smilMap.put(idRef1, smil);
						}
					}

				}
			} else {
				while (iter.hasNext()) {
					idRef1 = iter.next().getIdref();
					if (idRef1 != null) {
						spreadDataArrayList.add(new String[] { idRef1 });
						hrefMap.put(idRef1, getHrefForMap(idRef1));
						
						Smil smil = getSmilForMap(idRef1);
						if (smil != null) {
							smilMap.put(idRef1, smil);
						}
					}

				}

			}
			// The player and the play button exist only when at least one chapter has an overlay.
			// Books without audio keep mediaPlayer null, which the null checks elsewhere rely on.
			if (smilMap.size() > 0) {
				playImageView.setVisibility(View.VISIBLE);
				mediaPlayer = new MediaPlayer();
				// Returning true marks the error as handled after the reset, so the player is left
				// idle.
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int i,
							int i1) {
						// The MediaPlayer has moved to the Error state, must be reset!
						mediaPlayer.reset();
						return true;
					}
				});
			}
			mTocLayout = (RelativeLayout) findViewById(R.id.toc_layout);
			prepareToc();
			setBookmarksPopupWindow();

			// Restores the saved page, or the cover when none is stored. The web views are filled
			// later, once calculateWidthHeightAndScale's hidden load finishes.
			pageIndex = epub3Preferences.getInt(PREFS_LAST_READ_PAGE, 0);
			
			mCurlView.setCurrentIndex(pageIndex);

			pagePlayRelativeLayout = (RelativeLayout) findViewById(R.id.page_play_restart_layout);
			// Any touch on the restart overlay dismisses it and is consumed.
			pagePlayRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					pagePlayRelativeLayout.setVisibility(View.GONE);

					return true;
				}
			});
			
			ImageView pagePlayImageView = (ImageView) findViewById(R.id.page_play_restart_image_view);
			pagePlayImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pagePlayRelativeLayout.setVisibility(View.GONE);
					startPlayingAudio();
					
				}
			});
			
			// The left and right frames act as tap zones that change the page straight away,
			// without the curl animation.
			left = (FrameLayout) findViewById(R.id.epub3_reader_left);
			right = (FrameLayout) findViewById(R.id.epub3_reader_right);
			
			left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					previousPage();	
				}
				
			}); 
			
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					nextPage();	
				}
				
			});
			
			setSettingsPopupWindow();
			
			mEpub3LinearLayout = (LinearLayout) findViewById(R.id.epub3_book);
			mEpub3RelativeLayout = (Epub3MainLayout) findViewById(R.id.epub3_book_main);
			mSimpleGestureDetector = new MyGestureDetector();
			mGestureDetector = new GestureDetector(mSimpleGestureDetector);
			mEpub3RelativeLayout.post(new Runnable() {
				@Override
				public void run() {
					// Posted so it runs after layout, when the hit rect is real. The rect shrinks
					// by 300 px on each side and grows by 300 px above and below, so a rect of
					// 0..1200 by 100..900 becomes 300..900 by -200..1200. Touches in that area of
					// the parent are delegated to the main layout.
					Rect hitRect = new Rect();
					mEpub3RelativeLayout.getHitRect(hitRect);
					hitRect.right = hitRect.right - 300;
					hitRect.left = hitRect.left + 300;
					hitRect.bottom = hitRect.bottom + 300;
					hitRect.top = hitRect.top - 300;

					parent.setTouchDelegate(new TouchDelegate(hitRect, mEpub3RelativeLayout));
				}
			});

			mEpub3RelativeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Every touch goes to the curl view first so a drag curls the page. The web
					// views are hidden on press so the curl's screenshot textures show. On release
					// they are shown again here only on the last page; otherwise they stay hidden
					// until a page load finishes.
					mCurlView.dispatchTouchEvent(event);
					int action = event.getAction();
					action = action & MotionEvent.ACTION_MASK;
					switch (action) {

					case MotionEvent.ACTION_DOWN:
						mEpub3LinearLayout.setVisibility(View.INVISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						if (spreadDataArrayList.size() == pageIndex + 1) {
							mEpub3LinearLayout.setVisibility(View.VISIBLE);
						}
						break;
					}

					return true;
				}
			});
			// Starts the hidden load whose completion loads the visible page and starts the
			// screenshot capture.
			calculateWidthHeightAndScale();
		} catch (Exception e) {
			// A failure anywhere in the setup is only logged, and the rest of initView is skipped.
			e.printStackTrace();
			Log.e(EPUB3_READER_TAG, "e.get : " + e.getMessage());
		}
	}

	private void loadCoverPage() {
		// Used by the stop button: it returns to the cover and keeps the curl view on the same
		// index.
		pageIndex = 0;
		loadPage(pageIndex);
		mCurlView.setCurrentIndex(pageIndex);
	}

	public void nextPage() {
		// Posted to the UI thread because the method is public and can be called off the main
		// thread. It stops at the last page with a toast.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (spreadDataArrayList.size() > pageIndex + 1) {
					loadPage(++pageIndex);
					// A turn from the tap frames moves the curl view along too.
					mCurlView.setCurrentIndex(pageIndex);
				} else {
					Toast.makeText(EPUB3Reader.this, "No more chapters", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
	}

	public void previousPage() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Stops silently at the cover.
				if (pageIndex > 0) {
					loadPage(--pageIndex); 
					mCurlView.setCurrentIndex(pageIndex);
				}
			}
		});
		
	}

	public void animateNextPageTurn() {	
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Hides the web views so the curl view is visible, then lets the handler
				// synthesize the drag after 500 ms. Removing pending messages first means repeated
				// calls within 500 ms produce one turn. pageIndex is not changed here.
				if (spreadDataArrayList.size() > pageIndex + 1) {
					((LinearLayout) findViewById(R.id.epub3_book)).setVisibility(View.INVISIBLE);

					nextPageTurnHandler.removeMessages(0);
					nextPageTurnHandler.sendEmptyMessageDelayed(0, 500);
				} else {
					Toast.makeText(EPUB3Reader.this, "No more chapters", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	public void animatePreviousPageTurn() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (pageIndex > 0) {
					((LinearLayout) findViewById(R.id.epub3_book)).setVisibility(View.INVISIBLE);

					previousPageTurnHandler.removeMessages(0);
					previousPageTurnHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
		});
		
	}

	public void loadPage(int index) {
		// Resets all per-page playback state before loading: flags, the auto-flip timer, the
		// highlight timer and the player. Callers set pageIndex themselves and sync the curl view
		// after this returns.
		smilExecutionCompleted = false;
		pageReadCompleted = false;
		if (pageAutoFlipTimer != null) {
			pageAutoFlipTimer.cancel();
			pageAutoFlipTimer.purge();
		}
		resetHighlightValues();

		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		
		bookmarked = false;
		bookmarkImageView.setImageResource(R.drawable.epub3_bookmark);
		
		mTocVisibility = false;
		mTocLayout.setVisibility(View.GONE);

		// Marks the current entry in the TOC strip and hides the strip.
		tocAdapter.setCurrentPageIndex(index);
		tocAdapter.notifyDataSetChanged();
		
		 String[] webViewData = spreadDataArrayList.get(index);
		

		 if (spread) {
			 
				// A single chapter in spread mode has no partner, so smilExecutionCompleted starts
				// true and the finished audio does not look for a right page.
				if (webViewData.length == 1) {

					leftSmil = null;
					rightSmil = getSmil(webViewData[0]);
					smilExecutionCompleted = true;
					loadSingleWebView(webViewData[0]);
				} else {

					leftSmil = getSmil(webViewData[0]);
					rightSmil = getSmil(webViewData[1]);
					loadLeftWebView(webViewData[0]);
					loadRightWebView(webViewData[1]);
				}
			} else {
				// In single-page mode the left frames shrink to 0×0, so the right frame alone
				// holds the chapter.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
				FrameLayout left = (FrameLayout) findViewById(R.id.left_frame);
				left.setLayoutParams(params);

				FrameLayout leftFrameCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
				leftFrameCurl.setLayoutParams(params);
				
				leftSmil = null;
				rightSmil = getSmil(webViewData[0]);
				smilExecutionCompleted = true;
				loadSingleWebView(webViewData[0]);
			}
		
		// Restores the bookmark icon for pages already bookmarked, keyed by the spread index as a
		// string.
		if (bookmarkMap.containsKey(Integer.toString(index))) {
			bookmarked = true;
			bookmarkImageView.setImageResource(R.drawable.epub3_bookmark_selected);
		}
	}

	private void loadSingleWebView(String webViewUrl) {
		Log.d(EPUB3_READER_TAG, "loadSingleWebView() entered ...");
		// Coming from a two-page spread, the left view is cleared and its frames repainted white
		// so the previous left chapter does not stay visible.
		if (mLeftFrameImageSet) {
			mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_left);
			mWebViewLeft.clearView();
			mWebViewLeft.clearHistory();
			mWebViewLeft.clearCache(true);
			mWebViewLeft.clearCacheAndInvalidate();
			mWebViewLeft.loadUrl("about:blank");

			FrameLayout leftFrame = (FrameLayout) findViewById(R.id.left_frame);
			leftFrame.setBackgroundColor(Color.WHITE);

			FrameLayout leftFrameCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
			leftFrameCurl.setBackgroundColor(Color.WHITE);
			mLeftFrameImageSet = false;
		}
		mWebViewRight = (CustomEpub3WebView) findViewById(R.id.web_view_right);
		mWebViewRight.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {
			@Override
			public void onPageLoadStart() {
				mCurlView.setPageLoading(true);
			}

			@Override
			public void onPageLoadFinish(final CustomEpub3WebView webView) {
				if (!progressBarDisabled) {
					progressBarDisabled = true;
					progressLayout.setVisibility(View.GONE);
				}
				((LinearLayout) findViewById(R.id.epub3_book)).setVisibility(View.VISIBLE);
				
				mCurlView.setPageLoading(false);
				 
				final boolean rightHasAudio = checkSmilNotNullAndHasAudio(rightSmil);

				if (rightHasAudio) {
					executeSmil(mWebViewRight, rightSmil);
				} else if (rightHasAudio && pageAutoFlip && !paused) {
					startPageAutoFlipTimer();
				} else {
					showPlayButton();
				}
			}
		});
		
		setWebView(mWebViewRight, htmlPath + getHref(webViewUrl));
	}

	private void loadLeftWebView(String webViewUrl) {
		// Shades the left frames once when entering two-page spreads. The flag skips the repaint
		// while consecutive pairs are shown.
		if (!mLeftFrameImageSet) {

			FrameLayout leftFrame = (FrameLayout) findViewById(R.id.left_frame);
			leftFrame.setBackgroundColor(Color.parseColor("#dbdbdb"));

			FrameLayout leftFrameCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
			leftFrameCurl.setBackgroundColor(Color.parseColor("#dbdbdb"));
			mLeftFrameImageSet = true;
		}
		mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_left);
		// Long presses are consumed and disabled, so no text selection or context menu appears on
		// the page.
		mWebViewLeft.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mWebViewLeft.setLongClickable(false);
		mWebViewLeft.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {
			@Override
			public void onPageLoadStart() {
				mCurlView.setPageLoading(true);
			}

			@Override
			public void onPageLoadFinish(final CustomEpub3WebView webView) {
				if (!progressBarDisabled) {
					progressBarDisabled = true;
					progressLayout.setVisibility(View.GONE);
				}
				((LinearLayout) findViewById(R.id.epub3_book)).setVisibility(View.VISIBLE);
				mCurlView.setPageLoading(false);
			}
		});
		
		setWebView(mWebViewLeft, htmlPath + getHref(webViewUrl));
	}

	private void loadRightWebView(String webViewUrl) {
		mWebViewRight = (CustomEpub3WebView) findViewById(R.id.web_view_right);
		mWebViewRight.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mWebViewRight.setLongClickable(false);
		mWebViewRight.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

			@Override
			public void onPageLoadStart() {
				mCurlView.setPageLoading(true);
				
			}
			
			@Override
			public void onPageLoadFinish(final CustomEpub3WebView webView) {
				
				if (!progressBarDisabled) {
					progressBarDisabled = true;
					progressLayout.setVisibility(View.GONE);
				}
				
				((LinearLayout) findViewById(R.id.epub3_book)).setVisibility(View.VISIBLE);
				mCurlView.setPageLoading(false);
					
				final boolean leftHasAudio = checkSmilNotNullAndHasAudio(leftSmil);
				final boolean rightHasAudio = checkSmilNotNullAndHasAudio(rightSmil);

				if (leftHasAudio) {
					executeSmil(mWebViewLeft, leftSmil);
				} else if (rightHasAudio) {
					smilExecutionCompleted = true;
					executeSmil(mWebViewRight, rightSmil);
				} else if (pageAutoFlip && !paused && leftHasAudio | rightHasAudio) {
					startPageAutoFlipTimer();
				} else {
					showPlayButton();
				}
				
				if(!leftHasAudio && !rightHasAudio){
					hidePlayPauseAndAutoFlipButton();
				}
				
			}
		});
		setWebView(mWebViewRight, htmlPath + getHref(webViewUrl));

	}

	private void setWebView(final CustomEpub3WebView webView, String completePath) {
		
		WebView.WebViewTransport webViewTransport = webView.new WebViewTransport();
		webViewTransport.setWebView(webView);

		WebSettings settings = webView.getSettings();
		// JavaScript is enabled because word highlighting calls highlight() and removeClass()
		// inside the page.
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		webView.setEpub3Reader(this);
		webView.setInitialScale(initScale);
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearCacheAndInvalidate();
		
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setLongClickable(false);

		GoogleVersionPreferences googleAppVersion = GoogleVersionPreferences.getGoogleAppVersion(this);

		// Two book kinds are decrypted before display and passed as XHTML with the chapter path as
		// base URL, so relative images and links still resolve. A third kind loads the file URL
		// directly. For any other kind nothing is loaded.
		if (Utility.isCPBook(mBookItem)) {
			String decryptedString = DecryptionTool.decryptEpubBookPage(completePath, key_string, iv_string, this);
			webView.loadDataWithBaseURL(completePath, decryptedString, "application/xhtml+xml", "utf-8", "");
		}
		else if (Utility.isRetailUserBook(mBookItem)) {
			
			String decryptedString = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(completePath, this,
					mSecurity.decryptUserId(googleAppVersion.getUniqueBookIdentifier(ReaderActivity.bookId)));
			webView.loadDataWithBaseURL(completePath, decryptedString, "application/xhtml+xml", "utf-8", "");

		} else if (Utility.isDropBoxBook(mBookItem)) {
			webView.loadUrl(completePath);
		}
	}
	
	public void setWebviewWidthAndHeight(int width, int height, int density) {
		Log.i(EPUB3_READER_TAG, "setWebviewWidthAndHeight() : width : " + width + " - height : " + height + " - scale : " + density);
		// Stores the reported page size and scale. The frames are then laid out on the UI thread:
		// each frame is the page plus the side margin wide and plus the top and bottom margins
		// tall. For a 500×700 page with side 20, top 30 and bottom 40, the frame is 520×770 and
		// the web view sits at x 20, y 30.
		mWebViewWidth = width;
		mWebViewHeight = height;
		initScale = density;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int side_margin = (int) getResources().getDimension(R.dimen.epub3_frame_side_margin);
				int top_margin = (int) getResources().getDimension(R.dimen.epub3_frame_top_margin);
				int bottom_margin = (int) getResources().getDimension(R.dimen.epub3_frame_bottom_margin);
				int top_bottom_margin = top_margin + bottom_margin;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWebViewWidth, mWebViewHeight);
				LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(mWebViewWidth + side_margin, mWebViewHeight
						+ top_bottom_margin);

				
				if(mWebViewRight == null) {
					mWebViewRight = (CustomEpub3WebView) findViewById(R.id.web_view_right);
				}
				
				if (spread) {
					FrameLayout left = (FrameLayout) findViewById(R.id.left_frame);
					left.setLayoutParams(frameLayoutParams);

					FrameLayout leftFrameCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
					leftFrameCurl.setLayoutParams(frameLayoutParams);

					FrameLayout right = (FrameLayout) findViewById(R.id.right_frame);
					right.setLayoutParams(frameLayoutParams);
					right.setBackgroundColor(Color.parseColor("#dbdbdb"));

					FrameLayout rightFrameCurl = (FrameLayout) findViewById(R.id.right_frame_curl);
					rightFrameCurl.setLayoutParams(frameLayoutParams);
					rightFrameCurl.setBackgroundColor(Color.parseColor("#dbdbdb"));

					// On the last page, when it is a pair, the left frames get the left_half
					// background and are flagged as shaded.
					if (pageIndex > 0 && pageIndex == spreadDataArrayList.size() - 1
							&& spreadDataArrayList.get(pageIndex).length > 1) {
						mLeftFrameImageSet = true;
						left.setBackgroundResource(R.drawable.left_half);
						leftFrameCurl.setBackgroundResource(R.drawable.left_half);
					}
					if (mWebViewLeft == null) {
						mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_left);
				}
					mWebViewLeft.setLayoutParams(params);
					mWebViewLeft.setX(side_margin);
					mWebViewLeft.setY(top_margin);
					mWebViewLeft.setPadding(0, 0, 0, 0);
					
					mWebViewRight.setLayoutParams(params);
					mWebViewRight.setY(top_margin);
					mWebViewRight.setPadding(0, 0, 0, 0);

					// In spread mode the curl view covers both pages, so it is twice the page
					// width.
					RelativeLayout.LayoutParams curlParams = new RelativeLayout.LayoutParams(mWebViewWidth * 2, mWebViewHeight);
					mCurlView.setLayoutParams(curlParams);
					mCurlView.setX(side_margin);
					mCurlView.setY(top_margin);
				} else {
					FrameLayout right = (FrameLayout) findViewById(R.id.right_frame);
					right.setLayoutParams(frameLayoutParams);
					right.setBackgroundResource(R.drawable.right_half);

					FrameLayout rightFrameCurl = (FrameLayout) findViewById(R.id.right_frame_curl);
					rightFrameCurl.setLayoutParams(frameLayoutParams);
					rightFrameCurl.setBackgroundResource(R.drawable.right_half);

					mWebViewRight.setLayoutParams(params);
					mWebViewRight.setY(top_margin);
					mWebViewRight.setPadding(0, 0, 0, 0);

					RelativeLayout.LayoutParams curlParams = new RelativeLayout.LayoutParams(mWebViewWidth, mWebViewHeight);
					mCurlView.setLayoutParams(curlParams);
					mCurlView.setY(top_margin);
				}
			}
		});
		
	}
	
	/**
	 * Linear, case-insensitive search of the manifest; returns null when no item has the id.
	 * initView caches the results in hrefMap so page loads avoid the scan.
	 */
	private String getHrefForMap(String forIdRef) {
		List<Item> list = epub.getContent().getManifest().getItems();
		String href = null;

		for (Item item : list) {
			if (item.getId().equalsIgnoreCase(forIdRef)) {
				href = item.getHref();
				break;
			}
		}
		return href;
	}
	
	private String getHref(String idRef) {
		return hrefMap.get(idRef);
	}
	
	/**
	 * Same manifest search as getHrefForMap, returning the item's Smil or null.
	 */
	private Smil getSmilForMap(String forIdRef) {
		List<Item> list = epub.getContent().getManifest().getItems();
		Smil smil = null;

		for (Item item : list) {
			if (item.getId().equalsIgnoreCase(forIdRef)) {
				smil = item.getSmil();
				break;
			}
		}
		return smil;
	}

	private Smil getSmil(String idRef) {
		return smilMap.get(idRef);
	}
	
	private void executeSmil(CustomEpub3WebView webView, Smil smil) {
		// Points highlights at the given view and restarts the shared cursor at the overlay's
		// first par.
		this.webView = webView; 
		smilParIterator = smil.getPars().listIterator();
		checkSmilAndPlayAudio();
	}
	
	private void removeControls() {
		pageAutoFlipSwitch.setVisibility(View.GONE);
		mFirstView.setVisibility(View.GONE);
		mLayout.setVisibility(View.GONE);
		mSecView.setVisibility(View.GONE);
		playImageView.setVisibility(View.GONE);
		stopImage.setVisibility(View.GONE);
	}
	
	private void setAudioAndSwitchControls() {
		pageAutoFlipSwitch.setVisibility(View.VISIBLE);
		mFirstView.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.VISIBLE);
		mSecView.setVisibility(View.VISIBLE);
		playImageView.setVisibility(View.VISIBLE);
		stopImage.setVisibility(View.VISIBLE);
	}
	
	private void showStopButton() {
		stopImage.setVisibility(View.VISIBLE);
	}
	
	private void checkSmilAndPlayAudio() {
		// Peeks at the next par (next, then previous) so the cursor stays before it. The first
		// timer tick then consumes the same par and highlights it. The completion listener calls
		// this again, so when one audio file ends, playback continues from the next par's file.
		// With no pars left it does nothing.
		if (smilParIterator.hasNext()) {
			SmilPar nextSmilPar = smilParIterator.next();
			String source = nextSmilPar.getSmilAudio().getSrc();
			smilParIterator.previous();
			setDataSourceAndPrepareMediaPlayer(source, nextSmilPar.getSmilAudio().getClipBegin());
		}
	}

	private synchronized void setDataSourceAndPrepareMediaPlayer(String source, long clipBegin) {
		try {
			// reset returns the player to idle, the only state in which setDataSource is accepted.
			// Any failure is only logged and playback stops.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(source);
			prepareAsyncMediaPlayer(clipBegin);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace(); 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void prepareAsyncMediaPlayer(final long clipBegin) {
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				mediaPlayer.seekTo((int) clipBegin);
				// Volume curve 1 − ln(100 − v)/ln(100). v = 0 gives 0, v = 50 gives about 0.15,
				// and v = 99 gives 1.0. This is why volumeLevel never reaches 100, where ln(0)
				// would be taken.
				float log1=(float)(Math.log(100-volumeLevel)/Math.log(100));
				mediaPlayer.setVolume((float)1-log1, (float)1-log1);
				// Start only when playback was requested and is not paused
				if (playAudio && !paused) {
					mediaPlayer.start(); 
					playImageView.setVisibility(View.GONE);
					pauseImageView.setVisibility(View.VISIBLE);
					// The countdown lasts for the rest of the file after clipBegin plus 100 ms and
					// ticks every 10 ms, letting the ticks follow word boundaries.
					timer = new WordHighlightTimer(
							mediaPlayer.getDuration() - (int) clipBegin + 100, 10);
					timer.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// When a file plays to its end, the next par's source is loaded and prepared.
				checkSmilAndPlayAudio();
			}
		});
	}
	
	private void showPlayButton() {
		// Marks the page read, hides the restart overlay and hides the pause icon. The play icon
		// is left as it is.
		pageReadCompleted = true;
		pagePlayRelativeLayout.setVisibility(View.GONE);
		pauseImageView.setVisibility(View.GONE);
	}
	
	private void hidePlayPauseAndAutoFlipButton() {
		playImageView.setVisibility(View.GONE);
		pauseImageView.setVisibility(View.GONE);
	}
	
	private void resetHighlightValues() {
		// Stops word tracking and clears the word and source memory. tempClipEnd is kept for gap
		// detection.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		previousWordClipEnd = 0;
		previousWordId = null;
		previousMediaSrc = null;
	}
	
	public void startAudioForSelectedWord(final String wordId, String href) {
		Log.i(EPUB3_READER_TAG, "startAudioForSelectedWord() : wordId : " + wordId + " - url : " + href);
		boolean leftWebView;
		
		// Keeps only the file name, so "…/Text/p3.xhtml" becomes "p3.xhtml". That name is compared
		// with the file name of the spread's first chapter.
		String webViewSrc = href.substring(href.lastIndexOf('/') + 1);
		
		final String[] webViewData = spreadDataArrayList.get(pageIndex);
		// The old highlight target and word id are captured before webView is reassigned below, so
		// the removal runs on the view that showed the word.
		final String tempWordId = previousWordId;
		final CustomEpub3WebView tempWebView = webView;
		Log.i(EPUB3_READER_TAG, "startAudioForSelectedWord() : webView : " + webView);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (tempWordId != null) {
					loadJavascript(tempWebView, "removeClass(" + jsStringLiteral(tempWordId) + ")");
				}
			}
		});
		
		
		String webViewHref = getHref(webViewData[0]);
		if (webViewHref != null && webViewHref.contains("/")) {
			webViewHref = webViewHref.substring(webViewHref.lastIndexOf('/') + 1);
		}
		
		Log.i(EPUB3_READER_TAG, "idRefs.length : " + webViewData.length);
		// A tap counts as the left page only on a two-chapter spread whose first chapter has the
		// same file name. Everything else goes to the right page.
		if (webViewData.length > 1 && webViewSrc.equalsIgnoreCase(webViewHref)) {
			leftWebView = true;
		} else {
			leftWebView = false;
		}

		if (leftWebView) {
			if (checkSmilNotNullAndHasAudio(leftSmil)) {
				if (!paused) {
					// While playing, the tapped page becomes the highlight target. Left playback
					// is marked incomplete so the right page follows it; right playback is marked
					// complete.
					smilExecutionCompleted = false;
					webView = mWebViewLeft;
				}

				findSmilElementAndPlay(wordId, leftSmil.getPars(), leftWebView);
			}
		} else if (checkSmilNotNullAndHasAudio(rightSmil)) {
			if (!paused) {
				smilExecutionCompleted = true;
				Log.i(EPUB3_READER_TAG, "Marking smilExecutionCompleted to true");
				webView = mWebViewRight;
			}

			findSmilElementAndPlay(wordId, rightSmil.getPars(), leftWebView);
		}
	}
	
	private void findSmilElementAndPlay(String wordId, List<SmilPar> smilParList, boolean leftWebView) {
		
		// Par text has the form "file#id", and the part after '#' is matched to the tapped id.
		// While paused, only that word is played on a separate player and the main cursor is left
		// alone. While playing, the shared cursor is moved to just before the match and playback
		// restarts from there.
		if (paused) {
			SmilPar parData;
			String text;
			ListIterator<SmilPar> tempIterator = smilParList.listIterator();
			while (tempIterator.hasNext()) {
				parData = tempIterator.next();
				text = parData.getText();
				if (wordId.equalsIgnoreCase(text.substring(text.indexOf('#') + 1))) {
					playAudioOnlyForSelectedWord(parData, wordId, leftWebView);
					break;
				}
			}
		} else {
			smilParIterator = smilParList.listIterator();
			String text;
			while (smilParIterator.hasNext()) {
				SmilPar parData = smilParIterator.next();
				text = parData.getText();
				if (wordId.equalsIgnoreCase(text.substring(text.indexOf('#') + 1))) {
					smilParIterator.previous();
					resetHighlightValues();
					checkSmilAndPlayAudio();
					break;
				}
			}
		}

	}
	
	private void playAudioOnlyForSelectedWord(SmilPar parData, final String wordId, final boolean leftWebView) {
		String source = parData.getSmilAudio().getSrc();
		final long clipBegin = parData.getSmilAudio().getClipBegin();
		final long clipEnd = parData.getSmilAudio().getClipEnd();
		
		// A new player is created for each tap, so it does not disturb the paused main player. It
		// plays from clipBegin, highlights the word straight away, and after clipEnd − clipBegin
		// ms (450 for 1200..1650) removes the highlight, then stops and releases itself.
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(source);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					mediaPlayer.seekTo((int) clipBegin);
					float log1=(float)(Math.log(100-volumeLevel)/Math.log(100));
					mediaPlayer.setVolume((float)1-log1, (float)1-log1);
					mediaPlayer.start();
				
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (leftWebView) {
								loadJavascript(mWebViewLeft, "highlight(" + jsStringLiteral(wordId) + ")");
							} else {
								loadJavascript(mWebViewRight, "highlight(" + jsStringLiteral(wordId) + ")");
							}
						}
					});
					
					
					CountDownTimer timer = new CountDownTimer((clipEnd - clipBegin), 10) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (leftWebView) {
										loadJavascript(mWebViewLeft, "removeClass(" + jsStringLiteral(wordId) + ")");
									} else {
										loadJavascript(mWebViewRight, "removeClass(" + jsStringLiteral(wordId) + ")");
									}
								}
							});
							mediaPlayer.stop();
							mediaPlayer.release();
						}

					};
					timer.start();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace(); 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void onViewClick(View view) {

		// Any button press dismisses the restart overlay first.
		pagePlayRelativeLayout.setVisibility(View.GONE);
		
		if (view.getId() == R.id.epub3_reader_toc) {
			Log.d(EPUB3_READER_TAG, "TOC");
			showToc();
		}
		else if (view.getId() == R.id.epub3_reader_stop) {
			Log.d(EPUB3_READER_TAG, "Stop");
			// Stop marks playback paused and complete, then returns to the cover.
			smilExecutionCompleted = true;
			paused = true;
			loadCoverPage();
		}
		else if (view.getId() == R.id.epub3_reader_play) {
			Log.d(EPUB3_READER_TAG, "Play");
			startPlayingAudio();
		} else if (view.getId() == R.id.epub3_reader_pause) {
			Log.d(EPUB3_READER_TAG, "Pause");
			pauseMediaPlayer();
		} else if (view.getId() == R.id.epub3_reader_bookmark) {
			Log.d(EPUB3_READER_TAG, "Bookmark");

			// Unbookmarking updates or deletes the stored item, drops it from the map, and removes
			// the matching list entry, found by its spread index.
			if (bookmarked) {
				bookmarked = false;
				bookmarkImageView.setImageResource(R.drawable.epub3_bookmark);
				updateBookmarkedItem(bookmarkMap.get(String.valueOf(pageIndex)));
				bookmarkMap.remove(String.valueOf(pageIndex));
				int size = bookmarksAdapter.getCount();
				Epub3TOCItem tempItem;
				for (int i = 0; i < size; i++) {
					tempItem = bookmarksAdapter.getItem(i);
					if (pageIndex == tempItem.getId()) {
						bookmarksAdapter.remove(tempItem);
						bookmarksAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else {
				bookmarked = true;
				bookmarkImageView.setImageResource(R.drawable.epub3_bookmark_selected);
				// A new bookmark stores the spread's first idref as its opf id, with range "0",
				// server id 0 and status 1. The id returned by storage is kept in bookmarkMap.
				EpubSelectionItem bookmarkItem = new EpubSelectionItem();
				bookmarkItem.setBookId(bookId);
				bookmarkItem.setOpfId(spreadDataArrayList.get(pageIndex)[0]);
				bookmarkItem.setSelectionRange("0");
				bookmarkItem.setServerId(0);
				bookmarkItem.setStatus(1);
				bookmarkItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);

				int bookmarkId = manager.addEpubSelection(bookmarkItem);

				bookmarkMap.put(String.valueOf(pageIndex), bookmarkId);

				String[] webViewData = spreadDataArrayList.get(pageIndex);
				Epub3TOCItem item = new Epub3TOCItem();
				item.setId(pageIndex);
				String idRef = webViewData[0];
				item.setLeftImagePath(bookId + idRef);
				item.setLeftTitle(pageNumberMap.get(idRef));
				
				if(webViewData.length > 1){
					idRef = webViewData[1];
					item.setRightImagePath(bookId + idRef);
					item.setRightTitle(pageNumberMap.get(idRef));
				}

				bookmarksAdapter.add(item);
				bookmarksAdapter.notifyDataSetChanged();

			}
		} else if (view.getId() == R.id.epub3_reader_settings) {
			Log.d(EPUB3_READER_TAG, "Settings");
			settingsWindow.showAsDropDown(settingsImageView, 0, 5);
		} else if (view.getId() == R.id.epub3_reader_bookmark_list) {
			Log.d(EPUB3_READER_TAG, "Bookmark List");
			bookmarsWindow.showAsDropDown(bookmarkListImageView);
		} else if (view.getId() == R.id.settings_volume_mute) {
			Log.d(EPUB3_READER_TAG, "Volume Mute");
			// Mute and full set the extremes 0 and 99, update both icons and the seek bar, apply
			// the volume and persist it.
			volumeLevel = 0;
			volumeMute.setImageResource(R.drawable.epub3_sound_minimum);
			volumeSeekBar.setProgress(volumeLevel);
			volumeFull.setImageResource(R.drawable.epub3_sound);
			setMediaVolume(volumeLevel);
			preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
			preferencesEditor.commit();
		} else if (view.getId() == R.id.settings_volume_full) {
			Log.d(EPUB3_READER_TAG, "Volume Full");
			volumeLevel = 99;
			volumeFull.setImageResource(R.drawable.epub3_sound_maximum);
			volumeSeekBar.setProgress(volumeLevel);
			volumeMute.setImageResource(R.drawable.epub3_sound_mute);
			setMediaVolume(volumeLevel);
			preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
			preferencesEditor.commit();
		} else if (view.getId() == R.id.settings_brigtness_low) {
			Log.d(EPUB3_READER_TAG, "Brightness Low");
			// Each brightness button applies its level and persists it.
			brightnessLevel = BRIGHTNESS_LOW;
			setBrightness(brightnessLevel);
			preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
			preferencesEditor.commit();
		} else if (view.getId() == R.id.settings_brigtness_medium) {
			Log.d(EPUB3_READER_TAG, "Brightness Medium");
			brightnessLevel = BRIGHTNESS_MEDIUM;
			setBrightness(brightnessLevel);
			preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
			preferencesEditor.commit();
		} else if (view.getId() == R.id.settings_brigtness_high) {
			Log.d(EPUB3_READER_TAG, "Brightness High");
			brightnessLevel = BRIGHTNESS_HIGH;
			setBrightness(brightnessLevel);
			preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
			preferencesEditor.commit();
		} else {
			Log.d(EPUB3_READER_TAG, "view.getId() : " + view.getId());
		}
	}
	
	private void startPlayingAudio() {
		// If the page still has unfinished audio, playback resumes from the current position with
		// a new highlight countdown for the rest of the file. If the page is read, or the book has
		// no player, the page turns instead.
		playAudio = true;
		paused = false;
		if (mediaPlayer != null && !pageReadCompleted) {
			playImageView.setVisibility(View.GONE);
			pauseImageView.setVisibility(View.VISIBLE);
			mediaPlayer.start();
			timer = new WordHighlightTimer(mediaPlayer.getDuration()
					- mediaPlayer.getCurrentPosition() + 100, 10);
			timer.start();
		} else {
			animateNextPageTurn();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(EPUB3_READER_TAG, "onConfigurationChanged from EPUB3Reader");
		// Popups are dismissed and the hidden measuring load runs again. Its completion reloads
		// the current page and restarts screenshot capture for the new size.
		settingsWindow.dismiss();
		bookmarsWindow.dismiss();
		mDimesnionsCalculated = false;
		calculateWidthHeightAndScale();
		mCurlView.setCurrentIndex(pageIndex);
		
			
		super.onConfigurationChanged(newConfig);

		// The navigation buttons fill the screen centred vertically in landscape. In portrait they
		// form a 100 px bar placed 150 px above the bottom.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	    	paras.addRule(RelativeLayout.CENTER_VERTICAL);
	    	btnLeftRight.setLayoutParams(paras);
	    	btnLeftRight.requestLayout();
	    	btnLeftRight.setVisibility(View.VISIBLE);
	    } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,100);
	    	paras.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	paras.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	paras.bottomMargin = 150;
	    	btnLeftRight.setLayoutParams(paras);
	    	btnLeftRight.requestLayout();
	    	btnLeftRight.setVisibility(View.VISIBLE);
	    } 

	}

	@Override
	protected void onRestart() {
		Log.d(EPUB3_READER_TAG, "onRestart() from epub3reader");
		super.onRestart();
	}

	@Override 
	protected void onResume() {
		Log.d(EPUB3_READER_TAG, "onResume from epub3reader");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Log.d(EPUB3_READER_TAG, "onBackPressed() finishing epub3reader");
		finish();
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		Log.d(EPUB3_READER_TAG, "onStop() from epub3reader");
		// The page is saved before pausing so that reopening the book returns here.
		preferencesEditor.putInt(PREFS_LAST_READ_PAGE, pageIndex);
		preferencesEditor.commit();
		pauseMediaPlayer();
		
		if(mBookItem.getBookType().intValue() != 12 && mBookItem.getBookType().intValue() != 11) {
			mBookItem.getBookType().intValue();
		}
		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(EPUB3_READER_TAG, "onDestroy from epub3reader");
		// Releases the player and stops every timer and the capture task. cancel(true) also
		// interrupts the task's sleeps.
		if (timer != null) {
			timer.cancel();
		}

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		if (captureScreenshotsAsyncTask != null) {
			captureScreenshotsAsyncTask.cancel(true);
		}

		if (pageAutoFlipTimer != null) {
			pageAutoFlipTimer.cancel();
			pageAutoFlipTimer.purge();
		}
		super.onDestroy();
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent arg0) {
			// With isNextPage at its default false, a double tap turns forward. onDoubleTapEvent
			// fires for each event of the second tap, but animate…PageTurn collapses calls within
			// 500 ms into one turn.
			if (isNextPage) {
				animatePreviousPageTurn();
			} else {
				animateNextPageTurn();
			}
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		public boolean isNextPage = false;

	}

	private void captureAndSaveImage(CustomEpub3WebView imageView, String idRef) {
		try {	
			// Renders the loaded chapter through the drawing cache. A 100×100 thumbnail goes into
			// the disk cache only when none exists yet. The full image is saved at JPEG quality 90
			// as idRef.jpg for the curl textures, and the TOC is refreshed to show it. On any
			// exception nothing is recorded, so the chapter stays uncaptured for this run.
			imageView.clearCache(true);
			imageView.buildDrawingCache();
			imageView.setDrawingCacheEnabled(true);
			Log.i(EPUB3_READER_TAG, "captureAndSaveImage() : view.getUrl() : " + imageView.getUrl());
			Bitmap b = imageView.getDrawingCache(true);
			if (b != null) {
				if(diskCacheManager.getBitmapFromDiskCache(bookId + idRef) == null){
					final Bitmap scaled = Bitmap.createScaledBitmap(b, 100, 100, false);
					diskCacheManager.addBitmapToDiskCache(bookId + idRef, scaled, Bitmap.CompressFormat.JPEG);
				}
				String filePath = tempDirPath + idRef + JPEG_EXT;
				FileOutputStream out = new FileOutputStream(filePath);
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				synchronized (screenshotMapLock) {
					screenshotImageMap.put(idRef, filePath);
				}
				tocAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkAndCreateTempDir() {
		File tempDir = new File(tempDirPath);
		// A failure to create the directory is only logged; later writes into it then fail inside
		// captureAndSaveImage's catch.
		if (!tempDir.exists()) {
			if (tempDir.mkdirs()) {
				Log.i(EPUB3_READER_TAG, "checkAndCreateTempDir() : Path created successfully : " + tempDirPath);
			} else {
				Log.i(EPUB3_READER_TAG, "checkAndCreateTempDir() : Failed to create path : " + tempDirPath);
			}
		}
	}
	
	private void fillScreenshotImageMap() {
		// Runs on the background thread. For each saved screenshot it strips ".jpg" to get the
		// idref, makes sure a downsampled thumbnail exists in the disk cache, and registers the
		// file only if the idref is one of this book's pages.
		File tempDir = new File(tempDirPath);
		if (tempDir.exists()) {
			String[] preCapturedImageList = tempDir.list();
			for (String image : preCapturedImageList) { 
				String idRef = image.substring(0, image.indexOf(JPEG_EXT));
				if(diskCacheManager.getBitmapFromDiskCache(bookId + idRef) == null){
					Log.i(EPUB3_READER_TAG, "Adding file to diskcache : " + tempDirPath + image);
					final Bitmap bitmap = DiskCacheManager.decodeSampledBitmapFromFile(tempDirPath + image, 100, 100);
					diskCacheManager.addBitmapToDiskCache(bookId + idRef, bitmap, Bitmap.CompressFormat.JPEG);
				}
				if(hrefMap.get(idRef) != null) {
					synchronized (screenshotMapLock) {
						screenshotImageMap.put(idRef, tempDirPath + image);
					}
				}
			}
		}
	}
	
	/**
	 * Execute the same javascript expression on WebView based on the Android API
	 * level
	 * 
	 * @param webView
	 * @param code
	 */
	
	public void loadJavascript(CustomEpub3WebView webView, String code) {
		// From KitKat, evaluateJavascript runs the code without navigating and its result is
		// ignored. Older versions fall back to a javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(code, null);
		} else {
			webView.loadUrl("javascript:" + code);
		}
	}

	private String getScreenshotPath(String idRef) {
		synchronized (screenshotMapLock) {
			return screenshotImageMap.get(idRef);
		}
	}

	private static String jsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}


	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			return spreadDataArrayList.size();
		}

		private Bitmap loadBitmap(String idref) {
			// When the page size is known, the screenshot is drawn scaled into a white bitmap
			// smaller than the page: 470×663 for a 500×700 spread page, 440×657 in single mode.
			// Otherwise the file is decoded as is, which gives null when no screenshot exists yet.
			Drawable drawable = Drawable.createFromPath(tempDirPath + idref + JPEG_EXT);

			if (drawable != null && mWebViewWidth != 0 && mWebViewHeight != 0) {
				//We have to draw bitmap with border which is drawn in left/right frame layouts.
				int WIDTH;
				int HEIGHT;

				if (spread) {
					WIDTH = mWebViewWidth - 30;
					HEIGHT = mWebViewHeight - 37;
				} else {
					WIDTH = mWebViewWidth - 60;
					HEIGHT = mWebViewHeight - 43;
				}

				Bitmap leftBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
				leftBitmap.eraseColor(Color.WHITE);

				Canvas canvasLeft = new Canvas(leftBitmap);
				Rect rect = new Rect(0, 0, WIDTH, HEIGHT);
				Paint paint = new Paint();
				paint.setColor(0xffc0c0c0);
				canvasLeft.drawRect(rect, paint);

				drawable.setBounds(rect);
				drawable.draw(canvasLeft);
				return leftBitmap;
			}
			return BitmapFactory.decodeFile(tempDirPath + idref + JPEG_EXT);
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// The front of a curling page is the current page's right chapter (or its only one),
			// and the back is the next pair's left chapter. For pages [A] [B,C] [D,E], index 0
			// shows A backed by B, and index 1 shows C backed by D.
			if (index < spreadDataArrayList.size()) {
				if (index == 0) {
					String[] leftSpreadData = spreadDataArrayList.get(index);
					page.setTexture(loadBitmap(leftSpreadData[0]), CurlPage.SIDE_FRONT);
					if (index < spreadDataArrayList.size() - 1) {
						String[] rightSpreadData = spreadDataArrayList.get(index + 1);
						if (rightSpreadData.length > 1) {
							page.setTexture(loadBitmap(rightSpreadData[0]), CurlPage.SIDE_BACK);
						}
					}
				} else {
					String[] currentSpreadData = spreadDataArrayList.get(index);
					if (currentSpreadData.length > 1) {
						page.setTexture(loadBitmap(currentSpreadData[1]), CurlPage.SIDE_FRONT);
						if (index < spreadDataArrayList.size() - 1) {
							String[] spreadData = spreadDataArrayList.get(index + 1);
							if (spreadData.length > 1) {
								page.setTexture(loadBitmap(spreadData[0]), CurlPage.SIDE_BACK);
							}
						}
					} else {
						page.setTexture(loadBitmap(currentSpreadData[0]), CurlPage.SIDE_FRONT);

					}
				}
			}
		}

	}
	
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(int w, int h) {

			Log.i(EPUB3_READER_TAG, "onSizeChanged() : spread : " + spread);
			// The curl view shows two pages when chapters are paired and one otherwise.
			if (spread) {
				mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
			} else {
				mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
			}
		}

	}

	public void showToc() {
		Log.i(EPUB3_READER_TAG, "showToc() : mTocVisibility : " + mTocVisibility);
		// Hiding slides the strip down 150 px over 500 ms and sets it GONE when the animation
		// ends. Showing makes it INVISIBLE, slides it up, and makes it VISIBLE as the animation
		// starts. The navigation buttons are hidden while the strip is shown.
		if (mTocVisibility) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTocVisibility = false;
					mTocLayout.startAnimation(getVerticalSlideAnimation(0, 150, 500, 0));
					btnLeftRight.setVisibility(View.VISIBLE);
				}
			});


		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTocVisibility = true;
					mTocLayout.setVisibility(View.INVISIBLE);
					mTocLayout.startAnimation(getVerticalSlideAnimation(150, 0, 500, 0));
					btnLeftRight.setVisibility(View.GONE);
				}
			});



		}
	}

	private Animation getVerticalSlideAnimation(int fromY, int toY, int duration, int delay) {
		// Only the vertical position moves, using absolute pixel offsets. The listener reads
		// mTocVisibility at the start and end of the animation, so the flag must be set before
		// startAnimation.
		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, fromY, TranslateAnimation.ABSOLUTE, toY);
		slide.setDuration(duration);
		slide.setInterpolator(new AccelerateInterpolator());
		slide.setStartOffset(delay);
		slide.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mTocVisibility) {
                mTocLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (mTocVisibility) {
                mTocLayout.setVisibility(View.VISIBLE);
            }
        }
		});

		return slide;
	}

	private void prepareToc() {
		Log.i(EPUB3_READER_TAG, "prepareToc() called... ");
		ArrayList<Epub3TOCItem> tocData = new ArrayList<Epub3TOCItem>();
		pageNumberMap = new HashMap<String, String>();
		String pageNo = null;
		boolean extractFromPageList = false;
		Nav nav = epub.getNav();
		HashMap<String, String> pageListMap = null;
		// With a navigation document, labels come from its page list keyed by chapter href, and a
		// missing entry gives "". Without one, every chapter gets a running number from 0, so [A]
		// [B,C] [D] are labelled 0, 1 and 2, 3.
		if (nav != null) {
			pageListMap = nav.getPageListMap();
			extractFromPageList = true;
		}

		int runningPageNo = 0;
		Epub3TOCItem item;
		for (String[] pages : spreadDataArrayList) {
			item = new Epub3TOCItem();
			String idRef = pages[0];
			item.setLeftImagePath(bookId + idRef);
			if (extractFromPageList) {
				Log.i(EPUB3_READER_TAG, "prepareToc() : getHref(leftIdref) : " + getHref(idRef));
				pageNo = pageListMap.get(getHref(idRef));
				pageNo = pageNo == null ? "" : pageNo;
				Log.i(EPUB3_READER_TAG, "prepareToc() : Left Title : " + pageNo);
			} else {
				Log.i(EPUB3_READER_TAG, "prepareToc() : Left Title running : " + runningPageNo);
				pageNo = String.valueOf(runningPageNo);
				runningPageNo++;
			}
			
			item.setLeftTitle(pageNo);
			// Every chapter's label is recorded so bookmark entries can show the same titles.
			pageNumberMap.put(idRef, pageNo);
			if (pages.length > 1) {
				idRef = pages[1];
				item.setRightImagePath(bookId + idRef);
				if (extractFromPageList) {
					Log.i(EPUB3_READER_TAG, "prepareToc() : getHref(rightIdref) : " + getHref(idRef));
					pageNo = pageListMap.get(getHref(idRef));
					pageNo = pageNo == null ? "" : pageNo;
					Log.i(EPUB3_READER_TAG, "prepareToc() : Right Title : " + pageNo);
					item.setRightTitle(pageNo);
				} else {
					Log.i(EPUB3_READER_TAG, "prepareToc() : Right Title running : " + runningPageNo);
					pageNo = String.valueOf(runningPageNo);
					runningPageNo++;
				}
				item.setRightTitle(pageNo);
				pageNumberMap.put(idRef, pageNo);
			}

			tocData.add(item);
		}
		tocAdapter = new Epub3TOCAdapter(this, R.layout.epub3_toc, tocData, true);
		mTocListView = (HorizontalListView)findViewById(R.id.toc_list);
		mTocListView.setAdapter(tocAdapter);
		mTocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Choosing a thumbnail hides the strip, loads that page and syncs the curl view.
				Log.i(EPUB3_READER_TAG, "onItemClick : " + position);
				mTocVisibility = false;
				mTocLayout.setVisibility(View.GONE);
				pageIndex = position;
				loadPage(pageIndex);
				mCurlView.setCurrentIndex(pageIndex);
				btnLeftRight.setVisibility(View.VISIBLE);
				
			}
		});

	}
	
	private int convertDpToPixel(int dpValue) {
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts density-independent pixels and truncates the result. 10 dp at density 2.0 gives
		// 20 px.
		int pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
		Log.i(EPUB3_READER_TAG, "convertDpToPixel() : dp " + dpValue + " - corresponding px : " + pixelValue);
		return pixelValue;
	}

	public boolean isDimesnionsCalculated() {
		return mDimesnionsCalculated;
	}

	public void setDimesnionsCalculated(boolean mDimesnionsCalculated) {
		this.mDimesnionsCalculated = mDimesnionsCalculated;
	}

	public boolean isSpread() {
		return spread;
	}

	public void setSpread(boolean spread) {
		this.spread = spread;
	}

	private class CaptureScreenshotsAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The map is replaced and refilled from files already on disk before any capture
			// starts. After a 2 s pause, each page chapter without a screenshot is requested 3 s
			// after the previous one. The gap gives each hidden load time to finish, because the
			// handler's listener keeps only the newest key.
			checkAndCreateTempDir();
			screenshotImageMap = new HashMap<String, String>();
			
			diskCacheManager = DiskCacheManager.getInstance(EPUB3Reader.this);
			fillScreenshotImageMap();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String idRef, completePath;
			Bundle bundle;
			Message message;
			for (String[] webViewData : spreadDataArrayList) {
				for (String item : webViewData) {
					idRef = item;
					completePath = htmlPath + getHref(idRef);
					// An interrupted sleep is caught and the loop carries on. The next isCancelled
					// check, on either branch, then ends the task.
					if (!isCancelled() && getScreenshotPath(idRef) == null) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bundle = new Bundle();
						bundle.putString(COMPLETE_PATH, completePath);
						bundle.putString(MAP_KEY, idRef);
						message = new Message();
						message.setData(bundle);
						captureScreenshotsHandler.sendMessage(message);
					} else {
						if(isCancelled()) {
							return null;
						}
					}
				}
			}
			return null;
		}
	}
	
	private class PageAutoFlipTimer extends TimerTask {

		@Override
		public void run() {
			Log.d(EPUB3_READER_TAG, "PageAutoFlipTimer : run()");
			try {
				// TimerTask runs on the timer's thread, so the turn is passed to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						animateNextPageTurn();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class WordHighlightTimer extends CountDownTimer {

		public WordHighlightTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public synchronized void onTick(long millisUntilFinished) {
			try {
				// Nothing happens until playback reaches the end of the highlighted word. The next
				// par is then handled in one of three ways. If it starts more than 2000 ms after
				// the last clip's end (5000 then 8000), the cursor steps back and the audio is
				// re-seeked to it. If it uses the same file, its word is highlighted. If the file
				// changes, that file is loaded at the par's start.
				if (mediaPlayer.getCurrentPosition() >= previousWordClipEnd) {

					if (smilParIterator.hasNext()) {
						SmilPar parData = smilParIterator.next();
						if (previousWordId != null) {
							loadJavascript(webView, "removeClass(" + jsStringLiteral(previousWordId) + ")");
						}

						String tempMediaSrc = parData.getSmilAudio().getSrc();

						if (previousMediaSrc == null) {
							previousMediaSrc = tempMediaSrc;
						}

						long clipBegin = parData.getSmilAudio().getClipBegin();
						long clipEnd = parData.getSmilAudio().getClipEnd();
						if ((clipBegin - tempClipEnd) > 2000) {
							tempClipEnd = clipEnd;
							resetHighlightValues();
							// reset cancels this timer. The reload's onPrepared starts a fresh
							// one, which consumes the par again and highlights it.
							smilParIterator.previous();
							setDataSourceAndPrepareMediaPlayer(tempMediaSrc, clipBegin);
						} else if (tempMediaSrc.equalsIgnoreCase(previousMediaSrc)) {
							previousMediaSrc = tempMediaSrc;
							String rightText = parData.getText();
							rightText = rightText.substring(rightText.indexOf('#') + 1);
							loadJavascript(webView, "highlight(" + jsStringLiteral(rightText) + ")");
							previousWordClipEnd = clipEnd;
							tempClipEnd = previousWordClipEnd;
							previousWordId = rightText;
						} else {
							// The par is consumed here without a highlight. Because its end is
							// stored, the new timer waits until that clip has played before moving
							// on.
							resetHighlightValues();
							previousWordClipEnd = clipEnd;
							tempClipEnd = previousWordClipEnd;
							setDataSourceAndPrepareMediaPlayer(tempMediaSrc, clipBegin);
						}
					} else {
						// Out of pars: the countdown is cancelled so it cannot finish by itself,
						// and onFinish is called directly.
						cancel();
						mediaPlayer.reset();
						onFinish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error stops word tracking for this countdown.
				cancel();
			}

		}

		/**
		 * When the current smil is done, plays the right page smil if it has not run yet;
		 * otherwise turns the page, starts the auto flip timer or just shows the play button.
		 */
		@Override
		public void onFinish() {
			if (previousWordId != null) {
				loadJavascript(webView, "removeClass(" + jsStringLiteral(previousWordId) + ")");
			}

			Log.d(EPUB3_READER_TAG, "onFinish() : smilExecutionCompleted : " + smilExecutionCompleted);

			final boolean rightHasAudio = checkSmilNotNullAndHasAudio(rightSmil);
			
			if (!smilExecutionCompleted && rightHasAudio) {
				smilExecutionCompleted = true;
				resetHighlightValues();
				executeSmil(mWebViewRight, rightSmil);
			} else if (pageAutoFlip && rightSmil != null) {
				animateNextPageTurn();
			} else if (pageAutoFlip) {
				showPlayButton();
				startPageAutoFlipTimer();
			} else {
				showPlayButton();
			}
		}
	}
	
	private void startPageAutoFlipTimer() {
		Log.d(EPUB3_READER_TAG, "startPageAutoFlipTimer() : Starting timer ...");
		// Marks the page read and replaces any pending flip with a single turn 10 000 ms from now.
		showPlayButton();
		if (pageAutoFlipTimer != null) {
			pageAutoFlipTimer.cancel();
			pageAutoFlipTimer.purge();
		}
		pageAutoFlipTimer = new Timer();
		pageAutoFlipTimer.schedule(new PageAutoFlipTimer(), 10000);
	}
	
	public void showWebViewLayout() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((LinearLayout)findViewById(R.id.epub3_book)).setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	private void pauseMediaPlayer() {
		// Only a playing player is paused. The highlight countdown is dropped, and
		// startPlayingAudio creates a new one on resume.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			paused = true;
			playImageView.setVisibility(View.VISIBLE);
			pauseImageView.setVisibility(View.GONE);
			mediaPlayer.pause();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		
	}
	
	private boolean checkSmilNotNullAndHasAudio(Smil smil) {
		// True only when the overlay's first par has a non-null audio source; later pars are not
		// checked.
		boolean hasAudio = false;
		if (smil != null) {
			List<SmilPar> smilParList = smil.getPars();
			if (smilParList != null && smilParList.size() > 0) {
				ListIterator<SmilPar> iter = smilParList.listIterator();
				if (iter.hasNext()) {
					SmilPar smilPar = iter.next();
					String source = smilPar.getSmilAudio().getSrc();
					if (source != null) {
						hasAudio = true;
					} else {
						hasAudio = false;
					}
				} else {
					hasAudio = false;
				}
			} else {
				hasAudio = false;
			}
		}
		return hasAudio;
	}
	
	public void loadLinkedPage(String url) {
		Log.i(EPUB3_READER_TAG, "loadLinkedPage() : url : " + url);
		// A url with no '/' is ignored and the page stays as is. The link's file is compared by
		// its path below the OPF folder, as manifest hrefs are, without its #fragment.
		if (url.contains("/")) {
			String htmlName = url.split("#")[0];
			htmlName = htmlName.startsWith(htmlPath) ? htmlName.substring(htmlPath.length())
					: htmlName.substring(htmlName.lastIndexOf("/") + 1);
			int linkedIndex = getPageIndexForHtml(htmlName);
			if (linkedIndex >= 0) {
				pageIndex = linkedIndex;
				loadPage(pageIndex);
				mCurlView.setCurrentIndex(pageIndex);
			}
		}
	}
	
 	/**
 	 * Returns the first spread holding a chapter whose href equals the name, or -1 when none does.
 	 */
 	private int getPageIndexForHtml(String htmlName) {
 		// The comparison is exact and case-sensitive, unlike the manifest id lookups.
 		int i = -1;
 		for (String[] spreadData : spreadDataArrayList) {
			i++;
			int length = spreadData.length;
			for (int j = 0; j < length; j++) {
				if (htmlName.equals(getHref(spreadData[j]))) {
					Log.i(EPUB3_READER_TAG, "getPageIndexForHtml() : returned index : " + i);
					return i;
				}
			}
		}
		return -1;
	}

	public void loadUrlOnBrowser(String url) {
		// Opens the URL with whatever app handles ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}

	private void calculateWidthHeightAndScale() {

		// Loads the current page's first chapter into the hidden view. When that load finishes,
		// the visible page is loaded and any running capture task is replaced by a new one. Later
		// screenshot messages install their own listener on the same view.
		String[] webViewUrl = spreadDataArrayList.get(pageIndex);

		final String completePath = htmlPath + getHref(webViewUrl[0]);

		screenshotWebView = (CustomEpub3WebView) findViewById(R.id.web_view_screenshot);
		screenshotWebView.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {
			
			@Override
			public void onPageLoadStart() {
		
				
			}
			
			@Override
			public void onPageLoadFinish(final CustomEpub3WebView webView) {
				loadPage(pageIndex);
				if (captureScreenshotsAsyncTask != null) {
					captureScreenshotsAsyncTask.cancel(true);
				}
				captureScreenshotsAsyncTask = new CaptureScreenshotsAsyncTask();
				captureScreenshotsAsyncTask.execute();
				
			}
		});
		setWebView(screenshotWebView, completePath);

	}
	

	private void setSettingsPopupWindow() {
		Log.d(EPUB3_READER_TAG, "setSettingsPopupWindow() : entered...");
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.epub3_settings, null);
		settingsWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		settingsWindow.setFocusable(true);
		// A background drawable is set so touches outside the popup dismiss it.
		settingsWindow.setBackgroundDrawable(new BitmapDrawable());

		pageAutoFlipSwitch = (Switch) popupView.findViewById(R.id.settings_page_flip);
		volumeMute = (ImageView) popupView.findViewById(R.id.settings_volume_mute);
		volumeSeekBar = (SeekBar) popupView.findViewById(R.id.settings_volume_seekbar);
		volumeFull = (ImageView) popupView.findViewById(R.id.settings_volume_full);
		brightnessLow = (ImageView) popupView.findViewById(R.id.settings_brigtness_low);
		brightnessMedium = (ImageView) popupView.findViewById(R.id.settings_brigtness_medium);
		brightnessHigh = (ImageView) popupView.findViewById(R.id.settings_brigtness_high);
		
		pageAutoFlipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				Log.i(EPUB3_READER_TAG, "onCheckedChanged() : isChecked : " + isChecked);
				// Every toggle is written straight to the book's preferences.
				pageAutoFlip = isChecked;
				preferencesEditor.putBoolean(PREFS_PAGE_AUTO_FLIP, pageAutoFlip);
				preferencesEditor.commit();
			}
		});
		
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
				// Dragging resets both icons; on release they show the extremes when the level is
				// 0 or 99, and the level is persisted.
				if (volumeLevel == 0) {
					volumeMute.setImageResource(R.drawable.epub3_sound_minimum);
				} else if (volumeLevel == 99) {
					volumeFull.setImageResource(R.drawable.epub3_sound_maximum);
				}
				
				preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
				preferencesEditor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				volumeFull.setImageResource(R.drawable.epub3_sound);
				volumeMute.setImageResource(R.drawable.epub3_sound_mute);
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int initialVolume, boolean fromUser) {
				volumeLevel = initialVolume;
				// Progress 100 is stored as 99 because the volume curve takes ln(100 − v).
				if (volumeLevel == 100) {
					volumeLevel = 99;
				}
				setMediaVolume(volumeLevel);	
			}
		});
		
		
		// Auto-flip defaults to on. A stored false leaves the switch unchecked and pageAutoFlip at
		// false.
		boolean autoPlay = epub3Preferences.getBoolean(PREFS_PAGE_AUTO_FLIP, true);
		if (autoPlay) {
			pageAutoFlip = true;
			pageAutoFlipSwitch.setChecked(pageAutoFlip);
		}
		
		// With no stored volume, the level is the music stream's share of its maximum: 7 of 15
		// gives 46.
		int initialVolume = epub3Preferences.getInt(PREFS_VOLUME, -1);
		if (initialVolume > -1) {
			volumeLevel = initialVolume;
		} else {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.i(EPUB3_READER_TAG, "volume : " + volume);
			int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.i(EPUB3_READER_TAG, "maxVolume : " + maxVolume);
			volumeLevel = volume*(100)/maxVolume;
		}
		
		volumeSeekBar.setProgress(volumeLevel);
		
		// No stored brightness, or a value of 0, means high.
		int brightness = epub3Preferences.getInt(PREFS_BRIGHTNESS, 0);
		if (brightness > 0) {
			brightnessLevel = brightness;
		} else {
			brightnessLevel = BRIGHTNESS_HIGH;
		}
		
		setBrightness(brightnessLevel);
	}
	
	private void setMediaVolume(int volume) {
		if (mediaPlayer != null) {
			// Same logarithmic curve as in onPrepared. Books without a player ignore the change.
			float log1=(float)(Math.log(100-volume)/Math.log(100));
			mediaPlayer.setVolume((float)1-log1, (float)1-log1);
		}
		
	}

	@Override
	public void setBrightness(int brightnessLevel) {
		Log.i(EPUB3_READER_TAG, "setBrightness() : brightnessLevel : " + brightnessLevel);
		float brightness;
		// Window brightness is 1.0, 0.75 or 0.5 for high, medium or low, and the matching icon is
		// lit. Any other level sets 0.0 and leaves the icons unchanged.
		switch (brightnessLevel) {
		case BRIGHTNESS_HIGH:
			brightness = (float) 1.0;
			brightnessLow.setImageResource(R.drawable.brightness_1_inactive);
			brightnessMedium.setImageResource(R.drawable.brightness_2_inactive);
			brightnessHigh.setImageResource(R.drawable.brightness_3);
			break;

		case BRIGHTNESS_MEDIUM:
			brightness = (float) 0.75;
			brightnessLow.setImageResource(R.drawable.brightness_1_inactive);
			brightnessMedium.setImageResource(R.drawable.brightness_2);
			brightnessHigh.setImageResource(R.drawable.brightness_3_inactive);
			break;

		case BRIGHTNESS_LOW:
			brightness = (float) 0.5;
			brightnessLow.setImageResource(R.drawable.brightness_1);
			brightnessMedium.setImageResource(R.drawable.brightness_2_inactive);
			brightnessHigh.setImageResource(R.drawable.brightness_3_inactive);
			break;

		default:
			brightness = 0.0f;
			break;
		}

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = brightness;
		getWindow().setAttributes(layout);

	}

	private void setBookmarksPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.epub3_bookmarks, null);
		bookmarsWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bookmarsWindow.setFocusable(true);
		bookmarsWindow.setBackgroundDrawable(new BitmapDrawable());
		
		bookmarksListView = (ListView) popupView.findViewById(R.id.bookmark_list_view);
		initializeExportFeatureUI(popupView);
		
		// Stored bookmarks are mapped from their opf id to the spread that holds it under the
		// current pairing. A bookmark whose id matches no spread is dropped, and if two bookmarks
		// land on the same spread the later one replaces the earlier.
		bookmarkMap = new HashMap<String, Integer>();
		List<EpubSelectionItem> bookmarksList = manager.getAllEpubBookmarks(bookId);
		EpubSelectionItem bookmarkItem;

		int pagePosition;
		for (Iterator<EpubSelectionItem> iterator = bookmarksList.iterator(); iterator.hasNext();) {

			bookmarkItem = iterator.next();
			
			Log.d(EPUB3_READER_TAG, "Epub3 opf id is "+bookmarkItem.getOpfId());
			pagePosition= getPageIndexForOpfId(bookmarkItem.getOpfId());
			if(bookmarkItem.getOpfId()!=null && pagePosition!=-1) {
				bookmarkMap.put(String.valueOf(pagePosition), bookmarkItem.getSelectionId());	
			}
			
		}

		setBookmarksDataToAdapter();

	}
	
	private void initializeExportFeatureUI(final View popupView) {
		mExportButton =(Button)popupView.findViewById(R.id.epub3export);
		mExportButton.setOnClickListener(this);
		
		// The export button is hidden for book type 14 and for ids starting with "drop@".
		if (mBookItem.getBookType().intValue() == 14 || bookId.startsWith("drop@")) {
			mExportButton.setVisibility(View.GONE);
			
			return;
		}
	}

	private void setBookmarksDataToAdapter() {
		ArrayList<Epub3TOCItem> bookmarks = new ArrayList<Epub3TOCItem>();
		String idRef;
		int spreadIndex;
		String[] webViewData;
		Epub3TOCItem item;

		Log.i(EPUB3_READER_TAG, "setBookmarksDataToAdapter() : bookmarkSet.size() : " + bookmarkMap.keySet().size());
		// Entries follow HashMap key order, so the list is not sorted by page. Keys that fail to
		// parse or are out of range are skipped.
		for (String key : bookmarkMap.keySet()) {
			try {
				spreadIndex = Integer.parseInt(key);
				Log.i(EPUB3_READER_TAG, "setBookmarksPopupWindow() : bookmarkId : " + spreadIndex);
				webViewData = spreadDataArrayList.get(spreadIndex);
				item = new Epub3TOCItem();
				item.setId(spreadIndex);
				idRef = webViewData[0];
				item.setLeftImagePath(bookId + idRef);
				item.setLeftTitle(pageNumberMap.get(idRef));
				
				if(webViewData.length > 1){
					idRef = webViewData[1];
					item.setRightImagePath(bookId + idRef);
					item.setRightTitle(pageNumberMap.get(idRef));
				}

				bookmarks.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bookmarksAdapter = new Epub3TOCAdapter(this, R.layout.epub3_bookmarks_list, bookmarks, false);
		bookmarksListView.setAdapter(bookmarksAdapter);
		bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(EPUB3_READER_TAG, "onItemClick() : position : " + position + " - id : " + id);
				bookmarsWindow.dismiss();
				Epub3TOCItem selectedItem = (Epub3TOCItem) parent.getItemAtPosition(position);
				Log.i(EPUB3_READER_TAG, "onItemClick() : position : " + position + " - item : " + selectedItem.getId());
				pageIndex = selectedItem.getId();
				loadPage(pageIndex);
				mCurlView.setCurrentIndex(pageIndex);
			}
		});
		
		bookmarksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		}); 

	}
	
	private void updateBookmarkedItem(Integer bookmarkId) {
		EpubSelectionItem bookmarkItem = manager.getEpubSelectionItem(bookmarkId);
		// A bookmark never stored on a server (server id ≤ 0) is deleted. One with a server id is
		// kept and its status set to 0.
		if (bookmarkItem == null || bookmarkItem.getServerId() <= 0) {
			Log.d(EPUB3_READER_TAG, "delete bookmark");
			if (bookmarkItem != null) {
				manager.deleteEpubSlectionItem(bookmarkItem.getSelectionId());
			}
			return;
		} else {
			Log.d(EPUB3_READER_TAG, "update bookmark to status to zero");
			bookmarkItem.setStatus(0);
			manager.updateEpubSelection(bookmarkItem);
		}
	}
	
	/**
	 * The remaining ReaderBase callbacks do nothing here. The swipe and scroll ones report the
	 * event as handled.
	 */
	@Override
	public void handleOnClick(View view) {
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScrolling(int x, int y) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onSwipeDown(View view) {
		return true;
	}

	@Override
	public boolean onSwipeUp(View view) {
		return true;
	}

	@Override
	public boolean onSwipeRight(View view) {
		return true;
	}

	@Override
	public boolean onSwipeLeft(View view) {
		return true;
	}

	@Override
	public String lastProgressPercent() {
		return null;
	}

	@Override
	public void ondoubletap() {

	}

	@Override
	public String getBookMarkPercent() {
		return null;
	}

	@Override
	public void onLongclick(MotionEvent event) {
	
	}

	@Override
	public void startBookPageCount() {
		
	}
	
	private int getPageIndexForOpfId(String opfId) {
		// Returns the first spread whose first idref, or in spread mode second idref, matches
		// case-insensitively; otherwise -1. For pages [A] [B,C], "c" gives 1.
		int pageIndex = -1;
		boolean isIndexFound = false;
		for (Iterator<String[]> iterator = spreadDataArrayList.iterator(); iterator.hasNext();) {
			String []opfIdArray = iterator.next();
			pageIndex ++;
			int len=opfIdArray.length;
			if(len>0 && opfId.equalsIgnoreCase(opfIdArray[0])) {
				isIndexFound=true;
				Log.d(EPUB3_READER_TAG, "Epub3 index is "+pageIndex);
				break;
			} else {
				if(spread && len>1 && opfId.equalsIgnoreCase(opfIdArray[1])) {
					isIndexFound=true;
					Log.d(EPUB3_READER_TAG, "Epub3 index is "+pageIndex);
					break;
				}
			}
		}
		return isIndexFound? pageIndex : -1;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.epub3export) {
			String exportUrl=null;
			if(mBookItem.getBookType().intValue() == 12 && account != null) {
				exportUrl = account.getPortalUrl() + APPEND_EXPORT_BOOKMARKS_STRING;
			} else if(mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
				exportUrl = "http://" + mBookItem.getServerUrl() + APPEND_EXPORT_BOOKMARKS_STRING;

			}
			if (exportUrl != null) {
				Uri uri = Uri.parse(exportUrl);
				Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(launchBrowserIntent);
			}
		}
	}
}
