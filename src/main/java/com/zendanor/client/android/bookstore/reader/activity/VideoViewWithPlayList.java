package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.Disc;
import com.zendanor.client.android.bookstore.reader.parser.MediaPoint;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.parser.SRTTag;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateReceiver;
import com.zendanor.client.android.bookstore.reader.utils.Caption;
import com.zendanor.client.android.bookstore.reader.utils.TimedTextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.spec.SecretKeySpec;

public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener, PlayListAdapterInterface,
		MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AdapterView.OnItemClickListener, NetworkStateInterface {

	// Keeps the progress display updated while the video is playing
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (videoView == null) {
				return;
			}
			int what = msg.what;
			// Only SHOW_PROGRESS does any work. FADE_OUT and any other message are ignored.
			if (what != FADE_OUT && what == SHOW_PROGRESS) {
				int pos;
				// setProgress can throw IllegalStateException when the player isn't in a usable
				// state. The loop then stops instead of re-posting.
				try {
					pos = setProgress();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				}
				if (!mDragging && videoView.isPlaying()) {
					// Schedules the next tick on the next whole second of playback. For example,
					// pos 2350 gives a delay of 1000 - 350 = 650 ms, so it fires at 3000.
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - pos % 1000);
				}
			}
		}
	}

	ListView listView;

	ProgressBar progressBar;
	boolean subTitleEnabled = true;
	PlayListAdapter playListAdapter;

	static String encryptedFileName;

	public static Activity activity;

	/**
	 * Static and shared by every instance of this activity. updateListView builds the adapter over
	 * this same list.
	 */
	public static ArrayList<NewPlayListModel> listItems = new ArrayList<>();

	int currentOrientation;

	ActionBar actionBar;

	TextView textviewTitle;

	EditText et_search_edit;

	ImageButton im_cc_button;

	ImageButton im_full_screen;
	ImageButton ib_image_cc_fullscreen_demo;

	ImageButton ib_image_backto_fullscreen_demo;

	private ProgressDialog downloadDialog;
	private ProgressDialog pDialog;

	public static Integer BookThemeColor;

	ImageButton im_search_close;
	ImageButton im_next_play;
	ImageButton im_re_play;

	ImageView im_search_image;
	ImageView im_thumb_nail;

	public static final int FADE_OUT = 0;
	public static final int SHOW_PROGRESS = 1;

	private MessageHandler mHandler;

	private NetworkStateReceiver mNetworkStateReceiver;

	LinearLayout ll_frame_holder;

	RelativeLayout rl_video_holder;
	RelativeLayout rl_thumb_nail;
	RelativeLayout rl_search;
	RelativeLayout rl_video_search;
	RelativeLayout rl_search_list_holder;
	RelativeLayout rl_settings_list_holder;
	RelativeLayout rl_Title_and_description_holder;
	LinearLayout ll_titleWrapper;
	TextView tv_Tile;
	TextView tv_Descriptn;

	TextView tv_SubsectonTitle;
	TextView tv_pause_msg;
	TextView empty_list;
	TextView subtitle;
	View view_cc_fullScreen;
	FrameLayout frame;
	FrameLayout frameLayout;
	FrameLayout.LayoutParams framelayoutParams;

	SRTTag srtTagPathName;
	public Button btn_download_all_videos;

	public ArrayList<String> currentPauseAtList;
	boolean subsection;
	boolean showTitle;
	public TimedTextObject srt;
	private MediaController ctlr;
	private SubtitleProcessingTask subsFetchTask;

	String videoName;
	String jsonString;
	String filePathName;
	String srtFilePathName;
	String playingvideoPath;
	String stateReload;

	public static String folderName;
	public static String thumbNailFilePath;
	static String savingPath;
	public static String selectedVideoId;
	static String selectedSequence;
	static String replay;
	static String interaction;
	static String sequence;
	static String nextPlay;
	static String selectedVideoReplayStatus;
	static String selectedVideoNextPlayStatus;
	static String currentsrtValue;
	public static String titleValue;
	static String currentPauseAt;
	String descrptnValue;
	static String streamingMode;
	static String Ipanel_state;
	static String selectedIpanel_state;

	private static final String subTitleType_SRT = ".srt";
	private static final String subTitleType_VTT = ".vtt";

	Spinner spinner_selectDisc;

	Intent intent;

	String videourl;
	Uri video;

	int progress;

	String currentUrlPlayed = null;
	String currentVideoId;
	public static int selectedVideoIndex;

	private static boolean cc_status = true;

	int numOFRowsSelected;

	String searchQueryString;

	File deleteFile;

	static int randomInt;

	MediaPlayer mediaPlayerInts;
	File subtitleFile;
	File decryptedFile;
	File thumbimgFile;
	Bitmap thumbBitmap;

	Disc selectedDisc;
	String pastPauseAt;

	private boolean mDragging;

	String TAG = getClass().getName();
	VideoView videoView = null;
	WebView vimeoPlayer = null;
	Context context = null;
	public AhaApplication ahaapp;
	public VideoInformations videohelper;
	boolean alertAlreadyProvided = false;
	String decrptedFilePath = null;

	public String DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/book" + "/srt";

	public int currentVideoDownloadStatus;
	int currentSequenceIndex;
	int currentDownloadStatus;

	SecretKeySpec iv_key;
	byte[] s_iv;
	byte[] s_key;

	boolean searchCloseButton;

	OrientationEventListener orientationChangeListener;
	boolean isSet;
	private DisplayMetrics metrics;
	boolean testFlag = true;
	boolean testFlagAsync = false;
	boolean infoAvailable = true;
	boolean sequenceStratPlay = false;
	boolean downloadAll = false;

	boolean isPaused = false;
	public boolean isTablet = false;
	public boolean isLandscape = false;
	public boolean cc_Status_Flag = true;
	String bookname;

	public boolean isFullScreen = false;

	public boolean pause = false;
	public boolean isRotated = false;
	public boolean isViewAdded = false;

	int entryIndex = 0;

	NewPlayListModel newplayListModel;

	int readStatus = 0;

	int inprogressStatus = 0;

	int waitingStatus = 0;

	int downloadStatus = 0;

	int pauseStatus = 0;

	List<MediaPoint> entries = null;

	public EPUBManager manager = EPUBManager.getInstance();
	String SaltKey = "YOUR_SALT_KEY";
	String encryptKey = "YOUR_ENCRYPT_KEY";

	private boolean isOnCreateStateCalled = false;
	AlertDialog alertDialog = null;
	private boolean isnetworkAvailable = false;
	public boolean isPressedOnBackPress = false;
	private boolean onErrorListenerCalled = false;
	boolean networkAlertCalled = false;
	private boolean isDecryptTaskRunning = false;
	private String srtOfflineFilePathName = null;
	boolean isCorrupted = false;

	/**
	 * Runs every 100 ms for as long as it stays posted. While playing, currentsrtValue must not be
	 * null, because equals is called on it.
	 */
	private Runnable subtitleProcessesor = new Runnable() {
		public void run() {
			if (videoView != null && videoView.isPlaying() && !currentsrtValue.equals("")) {
				int currentPos = videoView.getCurrentPosition();
				// Assumes captions iterate in start-time order. The first caption that contains
				// the position is shown. A caption that ends after the position but doesn't
				// contain it means the position falls in a gap, so the subtitle is cleared and the
				// scan stops. Captions that have already ended are skipped.
				for (Caption item : srt.captions.values()) {
					if (currentPos >= item.start.mseconds && currentPos <= item.end.mseconds) {
						onTimedText(item);
						break;
					} else if (currentPos < item.end.mseconds) { // There is no matching subtitle for this point
						onTimedText(null);
						break;
					} else if (currentPos > item.end.mseconds) { // There is no matching subtitle for this point
						onTimedText(null);
					}
				}
			}
			// Re-posts even when nothing is playing, so the loop continues until it is removed
			// from subtitleDisplayHandler.
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};

	private Handler subtitleDisplayHandler = new Handler();

	/**
	 * Pauses playback when the formatted current position equals one of the currentPauseAtList
	 * entries. Polling every 100 ms means the same formatted time matches on several ticks.
	 * pastPauseAt remembers the point just paused at so it doesn't pause again there.
	 */
	private Runnable pauseAtProcessesor = new Runnable() {
		public void run() {
			if (videoView != null && videoView.isPlaying()) {
				int currentPos = videoView.getCurrentPosition();

				for (int i = 0; i < currentPauseAtList.size(); i++) {
					// A point already paused at is skipped. Once playback resumes on it, the
					// memory is cleared after 1 s, which lets later points and replays pause
					// again.
					if (pastPauseAt != null && !pastPauseAt.isEmpty()) {
						if (!pastPauseAt.equals(currentPauseAtList.get(i))
								&& splitToComponentTimes(currentPos).equals(currentPauseAtList.get(i))) {
							pastPauseAt = currentPauseAtList.get(i);
							videoView.pause();
							isPaused = true;
							tv_pause_msg.setText(R.string.tv_pause_Click_tap);
							FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) im_next_play.getLayoutParams();
							linearParams.leftMargin = 0;
							im_next_play.setLayoutParams(linearParams);
						} else if (pastPauseAt.equals(currentPauseAtList.get(i))) {
							// Playback resumed past a pause point: clear it after a short delay
							if (videoView.isPlaying()) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										pastPauseAt = null;
										tv_pause_msg.setVisibility(View.INVISIBLE);
										im_next_play.setVisibility(View.INVISIBLE);
										isPaused = false;
									}
								}, 1000);
							}
						}
					} else {
						if (splitToComponentTimes(currentPos).equals(currentPauseAtList.get(i))) {
							pastPauseAt = currentPauseAtList.get(i);
							videoView.pause();
							isPaused = true;
							tv_pause_msg.setText(R.string.tv_pause_Click_tap);
							FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) im_next_play.getLayoutParams();
							linearParams.leftMargin = 0;
							im_next_play.setLayoutParams(linearParams);
						}
					}
				}
			}
			pauseAtHandler.postDelayed(this, 100);
		}
	};
	private Handler pauseAtHandler = new Handler();

	/**
	 * Action bar setup runs before super.onCreate and setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
		android.app.ActionBar.LayoutParams layoutParams = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.WRAP_CONTENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		textviewTitle = (TextView) view.findViewById(R.id.actionbar_textview);
		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(" ");

		// setHomeActionContentDescription and setHomeAsUpIndicator exist only from API 18
		// (JELLY_BEAN_MR2).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setHomeActionContentDescription(R.string.content_description_back_to_book_shelf);
			getActionBar().setHomeAsUpIndicator(R.drawable.backtoshelf);
		}

		getActionBar().setIcon(android.R.color.transparent);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_with_play_list);
		context = this;
		ahaapp = (AhaApplication) getApplicationContext();
		setActivity(true);
		isOnCreateStateCalled = true;
		// Views must be bound before setInitialUi, iniVimeoWebView and the listener wiring below,
		// because they dereference these fields.
		bindViews();
		mHandler = new MessageHandler();

		setProgressDialog();

		setInitialUi();
		iniVimeoWebView();

		getDataFromIntent();
		setSubTitleStatus();
		mediaPlayerInts = new MediaPlayer();
		et_search_edit.setOnTouchListener(this);
		im_search_close.setOnClickListener(this);
		et_search_edit.setOnEditorActionListener(this);
		et_search_edit.addTextChangedListener(this);
		// setVideoView must run before listeners are attached to videoView.
		setVideoView();

		videoView.setOnTouchListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		im_cc_button.setOnClickListener(this);
		im_full_screen.setOnClickListener(this);
		im_next_play.setOnClickListener(this);
		im_re_play.setOnClickListener(this);
		btn_download_all_videos.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		// Must come before initVideoNavigators, which reads playListAdapter.data.
		updateListView();
		initVideoNavigators();
		if (isOnline()) {
			continueDownLoading();
		}
		// From Android N, CONNECTIVITY_ACTION is delivered only to receivers registered at
		// runtime, not to ones declared in the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			registerNetworkStateReceiver();
		}

		// The sensor-driven orientation handling applies only when isTablet is false.
		if (!isTablet) {
			setOrientationChangeListener();
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog can't be cancelled, so the user must press OK. The button does nothing beyond
		// dismissing it.
		alert.setMessage(R.string.alert_vdp).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog al = alert.create();
		al.show();
	}

	/**
	 * Locks the screen to portrait and switches views from the raw sensor angle instead.
	 * currentOrientation must already be PORTRAIT or LANDSCAPE; at any other value neither branch
	 * fires.
	 */
	private void setOrientationChangeListener() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientationChangeListener = new OrientationEventListener(getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Acts only on a change of state, so fullScreen_click and the reverse switch run
				// once per rotation rather than on every sensor event.
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && !isPortrait(orientation)) {
					currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
					fullScreen_click();
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
						&& isPortrait(orientation)) {
					currentOrientation = Configuration.ORIENTATION_PORTRAIT;
					switchFromFullscreenToNormalView();
				}
			}

			private boolean isPortrait(int orientation) {
				// Within 45 degrees of upright counts as portrait. For example, 30 or 340 is
				// portrait, and 90 is landscape.
				return (orientation < 45 || orientation > 315);
			}
		};
		orientationChangeListener.enable();
	}

	private void switchFromFullscreenToNormalView() {
		if (ctlr != null) {
			ctlr.hide();
		}
		ib_image_backto_fullscreen_demo.setVisibility(View.INVISIBLE);
		ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
		// Tablets keep their orientation and restore the list panes and frame layout. Phones are
		// forced back to portrait.
		if (isTablet) {
			isFullScreen = false;
			rl_Title_and_description_holder.setVisibility(View.VISIBLE);
			rl_search_list_holder.setVisibility(View.VISIBLE);
			rl_settings_list_holder.setVisibility(View.VISIBLE);
			frameLayoutParamsWithList();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
			rl_Title_and_description_holder.setVisibility(View.VISIBLE);
			rl_settings_list_holder.setVisibility(View.VISIBLE);
		}
		showSystemUI();

		// Keeps the static cc_status in step with subTitleEnabled when leaving full screen.
		if (subTitleEnabled) {
			im_cc_button.setImageResource(R.drawable.cc_selected);
			cc_status = true;
		} else {
			im_cc_button.setImageResource(R.drawable.cc);
			cc_status = false;
		}
		frame.removeView(view_cc_fullScreen);
	}

	private void registerNetworkStateReceiver() {
		// The null check keeps the receiver from being registered twice.
		if (mNetworkStateReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
			mNetworkStateReceiver = new NetworkStateReceiver(this);
			registerReceiver(mNetworkStateReceiver, filter);
		}
	}

	private void setTheme() {
		if (manager.getRoot() != null && manager.getRoot().getMetadata() != null
				&& manager.getRoot().getMetadata().getTheme() != null
				&& manager.getRoot().getMetadata().getTheme().getColorCode() != null
				&& !manager.getRoot().getMetadata().getTheme().getColorCode().equals("")) {
			// Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
			BookThemeColor = Color.parseColor(manager.getRoot().getMetadata().getTheme().getColorCode());
			tv_SubsectonTitle.setTextColor(BookThemeColor.intValue());

			if (spinner_selectDisc != null) {
				spinner_selectDisc.getBackground().setColorFilter(BookThemeColor.intValue(), PorterDuff.Mode.CLEAR);
			}
		}
	}

	private void iniVimeoWebView() {
		vimeoPlayer.getSettings().setJavaScriptEnabled(true);
		vimeoPlayer.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.setBackgroundColor(Color.BLACK);
				view.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				rl_thumb_nail.setVisibility(View.INVISIBLE);
				im_thumb_nail.setVisibility(View.INVISIBLE);

			}
		});
	}

	private void initVideoNavigators() {
		LinearLayout previousIcon = (LinearLayout) findViewById(R.id.ll_play_prev);
		LinearLayout nextIcon = (LinearLayout) findViewById(R.id.ll_play_next);
		// The previous button always starts hidden, whatever selectedVideoIndex is. The next
		// button is shown only when there is more than one item.
		previousIcon.setVisibility(View.INVISIBLE);
		if (playListAdapter.data.size() > 1) {
			nextIcon.setVisibility(View.VISIBLE);
		} else {
			nextIcon.setVisibility(View.INVISIBLE);
		}

		previousIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int prevIndex = selectedVideoIndex - 1;
				// The bounds checks in this listener and the next one keep taps at either end of
				// the list from doing anything.
				if (prevIndex >= 0) {
					listViewIemClick(prevIndex);
					listView.smoothScrollToPosition(prevIndex);
				}
			}
		});

		nextIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nextIndex = selectedVideoIndex + 1;
				if (nextIndex < playListAdapter.data.size()) {
					listViewIemClick(nextIndex);
					listView.smoothScrollToPosition(nextIndex);
				}
			}
		});
	}

	private void updateVideoNavigatorUI() {
		LinearLayout previousIcon = (LinearLayout) findViewById(R.id.ll_play_prev);
		LinearLayout nextIcon = (LinearLayout) findViewById(R.id.ll_play_next);
		if (selectedVideoIndex > 0) {
			previousIcon.setVisibility(View.VISIBLE);

		} else {
			previousIcon.setVisibility(View.INVISIBLE);
		}
		// For example, with 3 items and index 2 the next button is hidden, and with index 0 the
		// previous button is hidden.
		if (selectedVideoIndex < playListAdapter.data.size() - 1) {
			nextIcon.setVisibility(View.VISIBLE);
		} else {
			nextIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void setSubtitleButtonVisibility() {
		// The button stays hidden unless the selected item's first subtitle href is non-empty.
		// selectedVideoIndex must be within playListAdapter.data.
		im_cc_button.setVisibility(View.GONE);
		if (playListAdapter != null) {
			NewPlayListModel model = playListAdapter.data.get(selectedVideoIndex);
			if (model != null && model.getSrtPath_href() != null && model.getSrtPath_href().length > 0 && model.getSrtPath_href()[0].length() > 0)
				im_cc_button.setVisibility(View.VISIBLE);

		}
	}

	private void updateListView() {
		// downloadAllvideosStatus and configurationChange run on the new adapter before it is
		// attached to the list.
		playListAdapter = new PlayListAdapter(this, listItems, context, isLandscape, isTablet);
		downloadAllvideosStatus();
		configurationChange(getResources().getConfiguration());
		listView.setAdapter(playListAdapter);
		listView.setSelection(selectedVideoIndex);
		listView.setEmptyView(empty_list);
		playListAdapter.notifyDataSetChanged();
	}

}
