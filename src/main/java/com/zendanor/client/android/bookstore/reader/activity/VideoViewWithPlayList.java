/*
 * Plays a playlist of downloaded, encrypted videos with captions, timed pause points and a
 * download queue, all from one activity. The playlist is built either from a JSON response in the
 * launching intent, joined by id with the media points of the book's media map, or from the
 * selected disc of a parsed XML playlist; both builders refill the shared static listItems and
 * pick a first video. To play an item, startPlaying finds its encrypted file under the videos
 * folder, the decrypt task writes a plain copy into a random cache subfolder, and videolocally
 * hands that copy to the VideoView, whose prepared callback starts caption and pause-point
 * polling. Download states are kept in step by hand across the adapter's data, listItems and the
 * application's global queue, and every change is also written to the VideoInformations database.
 * Screen size and orientation choose between side-by-side, stacked and full-screen layouts.
 */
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
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ArrayAdapter;
import com.zendanor.client.android.bookstore.reader.parser.MediaMap;
import com.zendanor.client.android.bookstore.reader.parser.MediaRef;
import com.zendanor.client.android.bookstore.reader.parser.PlayListParsing;
import com.zendanor.client.android.bookstore.reader.parser.Subsection;
import com.zendanor.bowker.android.reader.common.UiUtil;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import android.widget.Toast;
import com.google.gson.Gson;
import com.zendanor.client.android.bookstore.reader.pojo.Response;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;
import java.util.Arrays;
import android.view.ViewGroup;
import com.bumptech.glide.Glide;
import com.zendanor.client.android.bookstore.reader.pojo.subsections;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import android.content.res.Resources;
import android.os.StatFs;
import android.view.Window;
import com.zendanor.client.android.bsa.provider.SequenceContent;
import java.util.concurrent.TimeUnit;
import android.os.AsyncTask;
import android.text.Editable;
import android.view.Menu;
import com.zendanor.client.android.bookstore.reader.utils.FormatSRT;
import com.zendanor.client.android.bookstore.webservice.download.EncryptionKeyGenerator;
import com.zendanor.client.android.bookstore.webservice.download.KeyIVHolder;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import javax.crypto.CipherInputStream;

/**
 * The activity registers itself as the listener for the player, the search field, the list and its
 * own buttons, so most user and player events arrive in methods of this class. The adapter is
 * created with this activity as its PlayListAdapterInterface and the network receiver with it as
 * its NetworkStateInterface, which is how both reach back into the download bookkeeping below.
 */
public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener, PlayListAdapterInterface,
		MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AdapterView.OnItemClickListener, NetworkStateInterface {

	// Keeps the progress display updated while the video is playing
	private class MessageHandler extends Handler {
		/**
		 * Only SHOW_PROGRESS does any work. It reads the position and, while the video plays and
		 * no drag is in progress, re-posts itself timed to land on the next whole second. For
		 * example, at 2350 ms the delay is 1000 - 2350 % 1000 = 650 ms, so the next tick falls at
		 * 3000 ms. Once playback stops the chain ends until onPrepared sends SHOW_PROGRESS again.
		 */
		@Override
		public void handleMessage(Message msg) {
			// callingdestroy sets videoView to null, so a message still queued after teardown
			// returns here without touching the player.
			if (videoView == null) {
				return;
			}
			int what = msg.what;
			if (what != FADE_OUT && what == SHOW_PROGRESS) {
				int pos;
				// An IllegalStateException while reading the position is logged and ends the chain
				// without a re-post.
				try {
					pos = setProgress();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				}
				if (!mDragging && videoView.isPlaying()) {
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - pos % 1000);
				}
			}
		}
	}

	ListView listView;

	ProgressBar progressBar;
	/**
	 * The user's caption choice. It survives switches into and out of full screen, and cc_status
	 * is reset from it each time the normal layout returns.
	 */
	boolean subTitleEnabled = true;
	PlayListAdapter playListAdapter;

	/**
	 * Path of the encrypted file most recently handed to the decrypt task.
	 */
	static String encryptedFileName;

	/**
	 * Static handle to the live instance, set by setActivity and again at the end of each
	 * decryption. updateDB(String, int) opens the database with it as the context, so it has to be
	 * non-null whenever that method runs.
	 */
	public static Activity activity;

	/**
	 * Shared static playlist. Both builders clear and refill it, the adapter is constructed over
	 * it, and the download-all counts, the queue filtering and the list-position lookups all read
	 * it. Being static, it outlives any one instance of the activity.
	 */
	public static ArrayList<NewPlayListModel> listItems = new ArrayList<>();

	/**
	 * Orientation last acted on. The sensor listener compares each reading with it, so a
	 * full-screen switch happens once per crossing rather than on every reading past the
	 * threshold.
	 */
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

	/**
	 * Theme colour parsed from the book metadata by setTheme. It stays null when the metadata has
	 * none, and the spinner text then keeps its layout colour.
	 */
	public static Integer BookThemeColor;

	ImageButton im_search_close;
	ImageButton im_next_play;
	ImageButton im_re_play;

	ImageView im_search_image;
	ImageView im_thumb_nail;

	/**
	 * Message codes for mHandler; handleMessage acts only on SHOW_PROGRESS.
	 */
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

	/**
	 * Pause marks of the current clip as HH:MM:SS strings. onPrepared rebuilds the list from
	 * currentPauseAt and pauseAtProcessesor scans it every 100 ms.
	 */
	public ArrayList<String> currentPauseAtList;
	boolean subsection;
	boolean showTitle;
	/**
	 * Captions parsed by SubtitleProcessingTask. The caption loop is started only after a parse
	 * leaves this non-null.
	 */
	public TimedTextObject srt;
	/**
	 * Playback controller created in setVideoView. Its show and hide are overridden to move the
	 * caption line out of its way.
	 */
	private MediaController ctlr;
	private SubtitleProcessingTask subsFetchTask;

	String videoName;
	String jsonString;
	String filePathName;
	String srtFilePathName;
	String playingvideoPath;
	String stateReload;

	/**
	 * Book folder from the intent. It names the subfolder of the downloaded videos and of the
	 * cached caption files, and selects the book's rows in the database.
	 */
	public static String folderName;
	/**
	 * Thumbnail path of the shown video. It is static so that setVideoDetails can reuse it after a
	 * rotation instead of rebuilding it from the media point.
	 */
	public static String thumbNailFilePath;
	static String savingPath;
	/**
	 * Id of the item shown as selected in the list; the adapter is refreshed after it changes.
	 */
	public static String selectedVideoId;
	static String selectedSequence;
	static String replay;
	static String interaction;
	static String sequence;
	static String nextPlay;
	static String selectedVideoReplayStatus;
	static String selectedVideoNextPlayStatus;
	/**
	 * Caption source of the clip now playing, either a path under the book directory or a URL. An
	 * empty value keeps the caption loop, the subtitle task and repositionSubtitle idle.
	 */
	static String currentsrtValue;
	public static String titleValue;
	/**
	 * Raw pause-at text of the current clip. It may be a bracketed, quoted list, which onPrepared
	 * strips and splits on commas.
	 */
	static String currentPauseAt;
	String descrptnValue;
	/**
	 * Holds String.valueOf of a string resource id rather than the resource text, so every
	 * comparison is made against String.valueOf of the same id. In this class only the offline
	 * value is ever assigned.
	 */
	static String streamingMode;
	static String Ipanel_state;
	static String selectedIpanel_state;

	private static final String subTitleType_SRT = ".srt";
	private static final String subTitleType_VTT = ".vtt";

	Spinner spinner_selectDisc;

	Intent intent;

	String videourl;
	Uri video;

	/**
	 * Playback position in milliseconds. onPause and the network-loss path save it, onResume,
	 * onPrepared and the network-restore path seek back to it, and startPlaying sets it to 0 for a
	 * fresh clip.
	 */
	int progress;

	String currentUrlPlayed = null;
	String currentVideoId;
	/**
	 * Index into the adapter's data of the item being shown. It is static so it survives
	 * re-creation, and the navigators, completion handling and the caption button all read it.
	 */
	public static int selectedVideoIndex;

	/**
	 * Static caption state shared by the normal and full-screen caption buttons; subtitle()
	 * applies it to the caption view.
	 */
	private static boolean cc_status = true;

	int numOFRowsSelected;

	String searchQueryString;

	/**
	 * Cache folder of the current decrypted copy, rebuilt from randomInt before each delete.
	 */
	File deleteFile;

	/**
	 * Name of the cache subfolder holding the current decrypted copy. It starts at 0 and
	 * randomIntger only gives values from 0 to 99999, so it is never negative and each randomInt
	 * >= 0 check rebuilds deleteFile.
	 */
	static int randomInt;

	MediaPlayer mediaPlayerInts;
	File subtitleFile;
	File decryptedFile;
	File thumbimgFile;
	Bitmap thumbBitmap;

	Disc selectedDisc;
	/**
	 * Pause mark at which playback last stopped. It keeps that mark from pausing again during the
	 * rest of the same second, and it is cleared one second after playback moves on.
	 */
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

	/**
	 * Folder on external storage for downloaded caption files; getDataFromIntent appends the book
	 * folder so each book keeps its own copies.
	 */
	public String DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/book" + "/srt";

	public int currentVideoDownloadStatus;
	/**
	 * Index of the clip within a sequence item's href, pause and caption arrays. It is reset to 0
	 * for every newly chosen item and advanced only by startPlaying when sequenceStratPlay is set.
	 */
	int currentSequenceIndex;
	int currentDownloadStatus;

	SecretKeySpec iv_key;
	byte[] s_iv;
	byte[] s_key;

	boolean searchCloseButton;

	OrientationEventListener orientationChangeListener;
	boolean isSet;
	private DisplayMetrics metrics;
	/**
	 * Armed in onPrepared and cleared by the first completion callback that gets through.
	 */
	boolean completionPending = true;
	boolean testFlagAsync = false;
	/**
	 * False below API 17, where VideoView has no info listener. onPrepared then calls
	 * infoNotAvailable to hide the overlays and start playback directly.
	 */
	boolean infoAvailable = true;
	/**
	 * Set when a sequence clip ends with clips still to come. The next tap on the next button,
	 * through startPlaying, consumes it to advance within the sequence instead of restarting the
	 * item.
	 */
	boolean sequenceStratPlay = false;
	/**
	 * True while a bulk download or stop task runs. updateDB skips the download-all button refresh
	 * meanwhile, and onBackPressed just finishes.
	 */
	boolean downloadAll = false;

	boolean isPaused = false;
	public boolean isTablet = false;
	public boolean isLandscape = false;
	public boolean cc_Status_Flag = true;
	String bookname;

	public boolean isFullScreen = false;

	public boolean pause = false;
	/**
	 * Flipped on every configuration change. setVideoDetails reads it to decide whether to reuse
	 * thumbNailFilePath.
	 */
	public boolean isRotated = false;
	/**
	 * Set once the phone full-screen overlay has been added, so landscapeConfiguration does not
	 * inflate and add it again.
	 */
	public boolean isViewAdded = false;

	/**
	 * Count of items added by the JSON builders. setVideoDetails reads it before the increment, so
	 * selectedVideoIndex becomes the position the selected video takes in listItems.
	 */
	int entryIndex = 0;

	NewPlayListModel newplayListModel;

	/**
	 * Per-status tallies rebuilt by downloadAllvideosStatus from listItems to choose the state of
	 * the download-all button.
	 */
	int readCount = 0;

	int inProgressCount = 0;

	int waitingCount = 0;

	int yetToStartCount = 0;

	int pauseCount = 0;

	/**
	 * Media points of the book's media map, copied into a list so the JSON builders can look up
	 * each playlist id.
	 */
	List<MediaPoint> entries = null;

	public EPUBManager manager = EPUBManager.getInstance();
	/**
	 * Password and salt inputs for the PBKDF2 derivation in toGenerateKey.
	 */
	String SaltKey = "SALT_PLACEHOLDER_01";
	String encryptKey = "KEY_PLACEHOLDER";

	/**
	 * True from onCreate until onStop. The file-status reconciliation in onResume runs only when
	 * the activity returns after being stopped, not on the resume that follows creation.
	 */
	private boolean isOnCreateStateCalled = false;
	AlertDialog alertDialog = null;
	private boolean isnetworkAvailable = false;
	public boolean isPressedOnBackPress = false;
	private boolean onErrorListenerCalled = false;
	/**
	 * Set while the network alert is on screen; showAlert will not show another network alert
	 * until it has been dismissed.
	 */
	boolean networkAlertCalled = false;
	/**
	 * Guards the decrypt task. It is set in onPreExecute, which runs inside execute on the calling
	 * thread, and cleared in onPostExecute, and each place that starts a decryption checks it
	 * first, so only one decryption writes to the cache at a time.
	 */
	private boolean isDecryptTaskRunning = false;
	/**
	 * Local caption file for the current item when the unpacked book contains it. videolocally
	 * adds it to the player as a subtitle track only when it is a .vtt file.
	 */
	private String srtOfflineFilePathName = null;
	/**
	 * Set by the decrypt task when reading or writing failed. onPostExecute then deletes the
	 * partial output instead of playing it.
	 */
	boolean isCorrupted = false;

	/**
	 * Every 100 ms, shows the caption that covers the current position or hides the caption view
	 * when none does. It walks the captions in the order the parsed object returns them and stops
	 * at the first caption that covers the position or that has not ended yet. That early stop
	 * gives the right answer only when the captions come in time order.
	 */
	private Runnable subtitleProcessesor = new Runnable() {
		public void run() {
			// Runs only while playing and when the clip has captions; otherwise it just
			// reschedules itself, so a paused clip keeps its last caption on screen.
			if (videoView != null && videoView.isPlaying() && !currentsrtValue.equals("")) {
				int currentPos = videoView.getCurrentPosition();
				// Example with captions at 1000 to 3000 ms and 5000 to 7000 ms. At 4000 ms the
				// first has ended, so the view is hidden and the walk goes on; the second has not
				// ended, so the view is hidden again and the walk stops. At 6000 ms the second
				// caption is shown.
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
			// The reschedule happens whether or not a caption was shown; callingdestroy removes
			// the callback.
			subtitleDisplayHandler.postDelayed(this, 100);
		}
	};

	private Handler subtitleDisplayHandler = new Handler();

	/**
	 * Pauses playback when the formatted position equals one of the clip's pause marks. Marks have
	 * whole-second resolution, so a match holds for about ten consecutive polls; pastPauseAt is
	 * what stops those later polls from pausing again after the user resumes.
	 */
	private Runnable pauseAtProcessesor = new Runnable() {
		public void run() {
			if (videoView != null && videoView.isPlaying()) {
				int currentPos = videoView.getCurrentPosition();

				for (int i = 0; i < currentPauseAtList.size(); i++) {
					// With a mark already hit, a different matching mark still pauses. Being on
					// the same mark again, with playback resumed, schedules the reset one second
					// later, by which time the position has left that second.
					if (pastPauseAt != null && !pastPauseAt.isEmpty()) {
						if (!pastPauseAt.equals(currentPauseAtList.get(i))
								&& splitToComponentTimes(currentPos).equals(currentPauseAtList.get(i))) {
							pastPauseAt = currentPauseAtList.get(i);
							videoView.pause();
							isPaused = true;
							tv_pause_msg.setText(R.string.tv_pause_Click_tap);
							// A left margin of 0 puts the next button in its single-button place;
							// setNextVideoItemToPlay moves it to 30 when the replay button shows
							// beside it.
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
						// No mark has been hit yet, so any matching mark pauses.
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
			// Re-posts every 100 ms while the activity lives; callingdestroy removes the callback.
			pauseAtHandler.postDelayed(this, 100);
		}
	};
	private Handler pauseAtHandler = new Handler();

	/**
	 * The set-up order matters: the action bar's custom view must exist before bindViews looks up
	 * the disc spinner in it, the views must be bound before setInitialUi and the builders touch
	 * them, and the dialogs must exist before any decryption can start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen stays on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		// The custom action bar view carries the title text and the disc spinner.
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

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setHomeActionContentDescription(R.string.content_description_back_to_book_shelf);
			getActionBar().setHomeAsUpIndicator(R.drawable.backtoshelf);
		}

		getActionBar().setIcon(android.R.color.transparent);

		// The action bar is configured before super.onCreate and before the content view is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_with_play_list);
		context = this;
		ahaapp = (AhaApplication) getApplicationContext();
		setActivity(true);
		isOnCreateStateCalled = true;
		// bindViews needs the action bar's custom view from above and must run before anything
		// below reads a view field.
		bindViews();
		mHandler = new MessageHandler();

		// getDataFromIntent can start the decrypt task, whose onPreExecute shows pDialog, so the
		// dialogs are created first.
		setProgressDialog();

		setInitialUi();
		iniVimeoWebView();

		// May build the playlist and start decrypting the first item. The task's onPostExecute
		// runs on the main thread, which is busy in onCreate until it returns, so the player
		// listeners set below are in place before playback begins.
		getDataFromIntent();
		setSubTitleStatus();
		mediaPlayerInts = new MediaPlayer();
		et_search_edit.setOnTouchListener(this);
		im_search_close.setOnClickListener(this);
		et_search_edit.setOnEditorActionListener(this);
		et_search_edit.addTextChangedListener(this);
		// Creates the controller and attaches it before the player listeners are added.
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
		// Builds the adapter, which initVideoNavigators reads next.
		updateListView();
		initVideoNavigators();
		// Resumes any queued download left from earlier, only when a network is connected.
		if (isOnline()) {
			continueDownLoading();
		}
		// The receiver is registered only from API 24; onDestroy unregisters it only when it was
		// registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			registerNetworkStateReceiver();
		}

		// Only phones get the sensor listener; tablets keep their own layout rotation.
		if (!isTablet) {
			setOrientationChangeListener();
		}

		// This notice is shown on every creation; its OK button only dismisses it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.alert_vdp).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog al = alert.create();
		al.show();
	}

	/**
	 * Locks phones to portrait and then uses raw sensor angles to enter and leave full screen, so
	 * the screen itself never rotates with the device.
	 */
	private void setOrientationChangeListener() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientationChangeListener = new OrientationEventListener(getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Each branch changes currentOrientation before acting, so the same direction does
				// not trigger the switch twice.
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && !isPortrait(orientation)) {
					currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
					fullScreen_click();
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
						&& isPortrait(orientation)) {
					currentOrientation = Configuration.ORIENTATION_PORTRAIT;
					switchFromFullscreenToNormalView();
				}
			}

			// Angles within 45 degrees of upright count as portrait. For example, 30 and 330 are
			// portrait while 90 and 270 are not. The unknown-orientation value -1, reported when
			// the device lies flat, is below 45 and also counts as portrait.
			private boolean isPortrait(int orientation) {
				return (orientation < 45 || orientation > 315);
			}
		};
		orientationChangeListener.enable();
	}

	/**
	 * Leaves full screen. Tablets get the side panels back and the video resized to sit beside the
	 * list; phones are locked back to portrait. The caption button image and cc_status are then
	 * restored from subTitleEnabled.
	 */
	private void switchFromFullscreenToNormalView() {
		if (ctlr != null) {
			ctlr.hide();
		}
		ib_image_backto_fullscreen_demo.setVisibility(View.INVISIBLE);
		ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
		// Tablet layout also shows the search holder, which bindViews only finds on tablets.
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

		if (subTitleEnabled) {
			im_cc_button.setImageResource(R.drawable.cc_selected);
			cc_status = true;
		} else {
			im_cc_button.setImageResource(R.drawable.cc);
			cc_status = false;
		}
		// Removes only the overlay now referenced by view_cc_fullScreen.
		frame.removeView(view_cc_fullScreen);
	}

	/**
	 * The null check keeps the receiver from being registered twice; two connectivity action names
	 * are listened for.
	 */
	private void registerNetworkStateReceiver() {
		if (mNetworkStateReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
			mNetworkStateReceiver = new NetworkStateReceiver(this);
			registerReceiver(mNetworkStateReceiver, filter);
		}
	}

	/**
	 * Applies the book's colour code to the subsection title and tints the spinner background.
	 * Every step of the metadata chain is checked, and an empty code leaves the default colours.
	 */
	private void setTheme() {
		if (manager.getRoot() != null && manager.getRoot().getMetadata() != null
				&& manager.getRoot().getMetadata().getTheme() != null
				&& manager.getRoot().getMetadata().getTheme().getColorCode() != null
				&& !manager.getRoot().getMetadata().getTheme().getColorCode().equals("")) {
			BookThemeColor = Color.parseColor(manager.getRoot().getMetadata().getTheme().getColorCode());
			tv_SubsectonTitle.setTextColor(BookThemeColor.intValue());

			if (spinner_selectDisc != null) {
				spinner_selectDisc.getBackground().setColorFilter(BookThemeColor.intValue(), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * JavaScript is enabled for the web player. When a page finishes loading, the web view turns
	 * black and visible and the progress bar and thumbnail are hidden.
	 */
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

	/**
	 * The previous button starts hidden because playback begins on the first entry; the next
	 * button shows only when there is more than one item. Each click moves one step and scrolls
	 * the list to it, and clicks past either end are ignored.
	 */
	private void initVideoNavigators() {
		LinearLayout previousIcon = (LinearLayout) findViewById(R.id.ll_play_prev);
		LinearLayout nextIcon = (LinearLayout) findViewById(R.id.ll_play_next);
		previousIcon.setVisibility(View.INVISIBLE);
		if (playListAdapter.data.size() > 1) {
			nextIcon.setVisibility(View.VISIBLE);
		} else {
			nextIcon.setVisibility(View.INVISIBLE);
		}

		previousIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, at index 0 the previous index is -1 and nothing happens.
				int prevIndex = selectedVideoIndex - 1;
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

	/**
	 * Shows each arrow only when there is an item in that direction. With 3 items at index 2,
	 * previous is visible and next is hidden.
	 */
	private void updateVideoNavigatorUI() {
		LinearLayout previousIcon = (LinearLayout) findViewById(R.id.ll_play_prev);
		LinearLayout nextIcon = (LinearLayout) findViewById(R.id.ll_play_next);
		if (selectedVideoIndex > 0) {
			previousIcon.setVisibility(View.VISIBLE);

		} else {
			previousIcon.setVisibility(View.INVISIBLE);
		}
		if (selectedVideoIndex < playListAdapter.data.size() - 1) {
			nextIcon.setVisibility(View.VISIBLE);
		} else {
			nextIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the caption button only when the selected item's first caption path is non-empty; it
	 * stays hidden while no adapter exists.
	 */
	private void setSubtitleButtonVisibility() {
		im_cc_button.setVisibility(View.GONE);
		if (playListAdapter != null) {
			NewPlayListModel model = playListAdapter.data.get(selectedVideoIndex);
			if (model != null && model.getSrtPath_href() != null && model.getSrtPath_href().length > 0 && model.getSrtPath_href()[0].length() > 0)
				im_cc_button.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Builds a new adapter over the shared listItems, refreshes the download-all button, applies
	 * the current orientation's layout and scrolls to the selected item. configurationChange sets
	 * the adapter's isLandscape, so it has to come after the adapter is created.
	 */
	private void updateListView() {
		playListAdapter = new PlayListAdapter(this, listItems, context, isLandscape, isTablet);
		downloadAllvideosStatus();
		configurationChange(getResources().getConfiguration());
		listView.setAdapter(playListAdapter);
		listView.setSelection(selectedVideoIndex);
		listView.setEmptyView(empty_list);
		playListAdapter.notifyDataSetChanged();
	}


    /**
     * Reads the launching intent: the title, the book folder and then one of the two ways of
     * building the playlist. The Book_name extra, when present, replaces the metadata title.
     */
    private void getDataFromIntent () {
        intent = getIntent();
        if (manager.getRoot() != null && manager.getRoot().getMetadata() != null) {
            textviewTitle.setText(manager.getRoot().getMetadata().getTitle());
        }
        if (intent.hasExtra("Book_name")) {
            textviewTitle.setText(intent.getExtras().getString("Book_name"));
        }
        // The folder also narrows the caption cache path to this book.
        if (intent.hasExtra("Folder_Name")) {
            folderName = intent.getExtras().getString("Folder_Name");
            DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/com.aha.androidAhaeubooks/book/srt" + File.separatorChar + folderName;
        }
        // Records the book id for the application, null when no folder was given.
        ahaapp.setBookId(folderName);

        videohelper = new VideoInformations(this, folderName);
        // JSON path: the response drives the playlist, the caption setting and the selected video.
        if (intent.hasExtra("jsonString")) {
            System.out.println("XXX.....1......VideoViewWithPlayList.onCreate");
            jsonString = intent.getExtras().getString("jsonString");
            gsonParsing(jsonString);

        }
        // playAllVideos 视频播放状态. A page's ancillary-event link (CustomVideoWebViewClient) sends
        // SelectedVideo instead, and opens all the videos the same way.
        if ((intent.hasExtra("playAllVideos") && intent.getExtras().getBoolean("playAllVideos"))
                || intent.hasExtra("SelectedVideo")) { // playAllVideos : 视频播放
            // The parse fills the manager's root, which setTheme, the disc spinner and
            // addAllVideosInDiscToPlaylist all read. A parse failure is only logged, and the list
            // is then built from whatever the root holds.
            PlayListParsing parsing = new PlayListParsing();
            try {
                parsing.parse();
                setTheme();
                if (manager.getRoot() != null) {
                    if (manager.getRoot().getMetadata() != null) {
                        textviewTitle.setText(manager.getRoot().getMetadata().getTitle());
                    }
                    // Checking menu has discs and size is greater than zero then show select disc spinner
                    if (manager.getRoot().getMenu() != null && manager.getRoot().getMenu().getDiscs() != null
                            && manager.getRoot().getMenu().getDiscs().size() > 0) {
                        initSelectDiscSpinner();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no discs, selectedDisc stays null and this call leaves the list as it was.
            addAllVideosInDiscToPlaylist();
        }
    }

    /**
     * Two non-cancelable dialogs: pDialog covers decryption, downloadDialog covers the bulk
     * download and stop tasks.
     */
    private void setProgressDialog () {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Video. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        //Downloading progress
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Please wait update inprogress...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false);
    }

    /**
     * Works out tablet and landscape flags from the configuration and resets the search and pause
     * views. On a phone that is already in landscape, isFullScreen starts true.
     */
    private void setInitialUi () {
        Typeface fontName = UiUtil.get(context, "fonts/lato_regular.ttf");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        currentOrientation = getResources().getConfiguration().orientation;
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Because XLARGE is numerically above LARGE, this reduces to a screen size of LARGE or
        // bigger.
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = true;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        if (isLandscape && isTablet && tv_Descriptn != null) {
            tv_Descriptn = findViewById(R.id.tv_Video_Description);
            tv_Descriptn.setTypeface(fontName);
        }
        // A phone in landscape always plays full screen.
        if (isLandscape && !isTablet) {
            isFullScreen = true;
        }
        im_search_close.setVisibility(View.INVISIBLE);
        et_search_edit.setCursorVisible(false);
        et_search_edit.setHint(R.string.search_videos);
        im_next_play.setVisibility(View.GONE);
        tv_pause_msg.setVisibility(View.GONE);
    }
    /**
     * Lists the disc titles in the action bar spinner and starts on the first disc. Picking
     * another disc stops playback and rebuilds the playlist from that disc.
     */
    private void initSelectDiscSpinner() {
        if (spinner_selectDisc != null) {
            spinner_selectDisc.setVisibility(View.VISIBLE);
            ArrayList<String> discs = new ArrayList<>();
            for (int i = 0; i < manager.getRoot().getMenu().getDiscs().size(); i++) {
                discs.add(manager.getRoot().getMenu().getDiscs().get(i).getTitle());
            }
            ArrayAdapter<String> spinnerArrayAdapter =
                    new ArrayAdapter<>(this, R.layout.select_disk_spinner, discs.toArray(new String[0]));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_selectDisc.setAdapter(spinnerArrayAdapter);
            // Set before the listener, so the first selection report finds it already chosen.
            selectedDisc = manager.getRoot().getMenu().getDiscs().get(0);
            spinner_selectDisc.setSelection(0);
            spinner_selectDisc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // setSelection(0) reports position 0, which maps to the disc already held in
                // selectedDisc, so the reference check skips a rebuild at start-up and on re-picks
                // of the same disc.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (manager.getRoot() != null && manager.getRoot().getMenu() != null
                        && manager.getRoot().getMenu().getDiscs() != null
                        && manager.getRoot().getMenu().getDiscs().size() > 0) {

                    if (manager.getRoot().getMenu().getDiscs().size() > position) {
                        Disc newDisc = manager.getRoot().getMenu().getDiscs().get(position);
                        if (selectedDisc != null && newDisc != selectedDisc) {

                            if (videoView != null) {
                                Log.e(TAG, "onItemSelected: videoview not null");
                                if (videoView.isPlaying()) {
                                    Log.e(TAG, "onItemSelected: stopping videoview ");
                                }
                                // Playback stops before the list is rebuilt, and the offline
                                // caption path is cleared so the old disc's captions are not
                                // attached to the new video.
                                videoView.stopPlayback();
                                srtOfflineFilePathName = null;
                            }

                            selectedDisc = newDisc;
                            cleartext();
                            addAllVideosInDiscToPlaylist();
                            updateVideoNavigatorUI();
                            im_re_play.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The selected view is recoloured on each report, including re-picks of the
                    // same disc.
                    if (BookThemeColor != null) {
                        if (view != null) {
                            TextView tv = view.findViewById(R.id.tv_selected_disc);
                            if (tv != null) {
                                tv.setTextColor(BookThemeColor);
                            }
                        }
                    }

                }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Rebuilds listItems from the selected disc: every media ref of every subsection becomes one
     * item, enriched from the media point with the same id. The first ref of the first subsection
     * becomes the shown video and starts decrypting when it is already downloaded.
     */
    private void addAllVideosInDiscToPlaylist() {
        if (selectedDisc != null && selectedDisc.getSubsections() != null) {
            listItems.clear();
            for (int i = 0; i < selectedDisc.getSubsections().size(); i++) {
                Subsection subsection = selectedDisc.getSubsections().get(i);
                if (subsection.getMediaRefs() != null) {
                    for (int j = 0; j < subsection.getMediaRefs().size(); j++) {
                        MediaRef mediaRef = subsection.getMediaRefs().get(j);
                        NewPlayListModel playListModel = new NewPlayListModel();
                        playListModel.setId(mediaRef.getIdRef());
                        playListModel.setTitle(mediaRef.getTitle());
                        playListModel.setLabel(mediaRef.getTitle());

                        // adding extra videos information from media Map
                        MediaMap mediaMap = manager.getRoot().getMediaMap();
                        if (mediaMap != null && mediaMap.getMediaPoint() != null) {
                            for (int k = 0; k < mediaMap.getMediaPoint().length; k++) {
                                MediaPoint mediaPoint = mediaMap.getMediaPoint()[k];
                                if (mediaPoint.getId().equals(mediaRef.getIdRef())) {
                                    playListModel.setDesc(mediaPoint.getDesc());
                                    playListModel.setInteraction(mediaPoint.getInteraction());
                                    playListModel.setIpanel_State(mediaPoint.getIpanel_State());
                                    // Replay is always on for items built from discs.
                                    playListModel.setReplay("yes");
                                    playListModel.setSequence(mediaPoint.getSequence());
                                    playListModel.setNextPlay(mediaPoint.getNextvideoPlay());

                                    // When the ref has no title, the media point's label serves as
                                    // both title and label.
                                    if (playListModel.getTitle() == null || playListModel.getTitle().length() == 0) {
                                        playListModel.setTitle(mediaPoint.getLabel());
                                        playListModel.setLabel(mediaPoint.getLabel());
                                    }
                                    if (mediaPoint.getMediaPath() != null) {
                                        playListModel.setThumbSrc(mediaPoint.getMediaPath().getThumbSrc());
                                    }
                                    if (mediaPoint.getsrtTagPath() != null) {
                                        playListModel.setsrtTagPath(mediaPoint.getsrtTagPath().getHref());
                                    }
                                    // The five per-clip arrays are aligned by index: element k of
                                    // each belongs to video tag k.
                                    if (mediaPoint.getVideotag() != null) {
                                        ArrayList<String> downlodPath = new ArrayList<>();
                                        ArrayList<String> href = new ArrayList<>();
                                        ArrayList<String> pauses = new ArrayList<>();
                                        ArrayList<String> srtPath = new ArrayList<>();
                                        ArrayList<String> contentLength = new ArrayList<>();
                                        for (int j1 = 0; j1 < mediaPoint.getVideotag().length; j1++) {
                                            downlodPath.add(mediaPoint.getVideotag()[j1].getDownloadPath());
                                            href.add(mediaPoint.getVideotag()[j1].getHref());
                                            pauses.add(mediaPoint.getVideotag()[j1].getPauseAt());
                                            srtPath.add(mediaPoint.getVideotag()[j1].getSrtPath());
                                            contentLength.add(mediaPoint.getVideotag()[j1].getContentLength());
                                        }
                                        playListModel.setDownloadPath(downlodPath.toArray(new String[0]));
                                        playListModel.setHref(href.toArray(new String[0]));
                                        playListModel.setPauseAt(pauses.toArray(new String[0]));
                                        playListModel.setSrtPath_href(srtPath.toArray(new String[0]));
                                        playListModel.setContentLength(contentLength.toArray(new String[0]));
                                        // Starts every item as not yet downloaded; checkFileExist
                                        // may then raise it to downloaded.
                                        playListModel.setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
                                        mediaPoint.setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));

                                        // checkFileExist looks at the file named by bookname,
                                        // which is the media point id, so every pass checks the
                                        // same file; the index only picks which download path is
                                        // recorded.
                                        for (int j1 = 0; j1 < mediaPoint.getVideotag().length; j1++) {
                                            bookname = mediaPoint.getId();
                                            checkFileExist(j1, mediaPoint, playListModel);
                                        }
                                        // Only the very first ref of the first subsection sets the
                                        // shown video and starts it.
                                        if (i == 0 && j == 0) {
                                            setVideoDetails(mediaPoint, playListModel.getTitle(), playListModel.getIpanel_State());
                                            setVideoPlay(mediaPoint, playListModel);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // The first ref of each subsection carries the subsection title, which
                        // getSubsectionTitle finds by walking back.
                        if (j == 0) {
                            playListModel.setSectionTitle(subsection.getTitle());
                            playListModel.setShowTitle(true);
                        }
                        listItems.add(playListModel);
                    }
                }
            }
            // Shows the first item's details and subsection title and scrolls to the top.
            if (listItems.size() > 0) {
                listView.smoothScrollToPosition(0);
                tv_SubsectonTitle.setText(getSubsectionTitle(0));
                setBasicVideoDetails(listItems.get(0));
            }
            if (playListAdapter != null) {
                playListAdapter.notifyDataSetChanged();
            }
            setSubtitleButtonVisibility();
        }
    }

    /**
     * Applies subTitleEnabled to the caption button, cc_status and the caption view.
     */
    private void setSubTitleStatus () {
        if (subTitleEnabled) {
            im_cc_button.setImageResource(R.drawable.cc_selected);
            cc_status = true;
        } else {
            im_cc_button.setImageResource(R.drawable.cc);
            cc_status = false;
        }
        subtitle(subTitleEnabled);
    }

    /**
     * The controller's show and hide also move the caption line up and down, so captions are not
     * hidden under the controls.
     */
    private void setVideoView () {
        // Controller moves the subtitle out of the way while it is shown
        ctlr = new MediaController(this) {
            @Override
            public void show() {
                repositionSubtitle(true);
                super.show();
            }

            @Override
            public void hide() {
                repositionSubtitle(false);
                super.hide();
            }
        };

        // frame is where the full-screen caption overlay is added; the overlay methods check it
        // for null.
        frame = (FrameLayout) ctlr.getParent();
        ctlr.setMediaPlayer(videoView);
        ctlr.setAnchorView(videoView);
        videoView.setMediaController(ctlr);
        videoView.requestFocus();
        progressBar.setVisibility(View.INVISIBLE);
        // The info listener exists only from API 17; below that infoAvailable is cleared and
        // onPrepared starts playback itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        } else {
            infoAvailable = false;
        }
    }

    /**
     * Publishes or clears the static activity handle that other code reads.
     */
    private void setActivity (boolean isExecuting) {
        if (isExecuting) {
            activity = this;
        } else {
            activity = null;
        }
    }

    /**
     * Decides what follows the end of a clip: the next clip of a sequence, the next list item, or
     * the end-of-list handling. The player is stopped and the caption text cleared first.
     */
    private void videoViewOnCompleteListerner (MediaPlayer mediaPlayer) {
        this.mediaPlayerInts = mediaPlayer;
        try {
            // completionPending lets only one completion through: it is cleared at once, so repeated
            // callbacks do nothing until something sets it true again.
            if (completionPending) {
                subtitle.setText("");
                videoView.stopPlayback();
                completionPending = false;
                // For example, with 5 items the last index is 4.
                int lastListIndex = listView.getCount() - 1;
                // A sequence item with clips left waits for a tap: the next button shows and
                // nextPlay_click advances through sequenceStratPlay. For example, with 3 hrefs and
                // currentSequenceIndex 1, 1 differs from 2, so clip 2 is offered.
                if ((sequence != null && sequence.equals("yes")) || selectedSequence.equals("yes")) {
                    if(currentSequenceIndex != playListAdapter.data.get(selectedVideoIndex).getHref().length - 1){
                        sequenceStratPlay = true;
                        tv_pause_msg.setText(R.string.tv_pause_Click_tap);
                        im_next_play.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) im_next_play.getLayoutParams();
                        params.leftMargin = 0;
                        im_next_play.setLayoutParams(params);
                    }else if(selectedVideoIndex == lastListIndex){
                        lastvideoItem();
                    }else{
                        setNextVideoItemToPlay();
                    }
                } else {
                    // Any item before the last moves on; the last item goes to lastvideoItem.
                    if (selectedVideoIndex < lastListIndex && selectedVideoIndex != lastListIndex) {
                        setNextVideoItemToPlay();
                    } else {
                        lastvideoItem();
                    }
                }
            }
        } catch (Exception ex) {
            lastvideoItem();
            ex.printStackTrace();
        }
    }

    /**
     * Logs the error codes, removes the decrypted copy and tries decrypting the same file again
     * through restartDecrypting.
     */
    private void setError_Listner (int what, int extra, MediaPlayer mp) {

         switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_UNKNOWN.");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: // 100
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_SERVER_DIED.");
                break;
            default:
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_TIMED_OUT.");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_MALFORMED.");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_UNSUPPORTED.");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_IO.");
                break;
            default:
        }

        // The decrypted copy and its random cache folder are removed before the retry, which will
        // write new ones.
        if (decryptedFile != null && decryptedFile.exists()) {
            delete_randomFile();
        }
        // With no network in online mode, the error is recorded in onErrorListenerCalled.
        if (!isnetworkAvailable && streamingMode.equals(String.valueOf(R.string.Streaming_Mode_Online))) {
            onErrorListenerCalled = true;
        }
        // Resets the player and, in offline mode, starts a new decryption.
        restartDecrypting(mp);
    }

    /**
     * One button with three behaviours: with the search close button showing it only clears the
     * search; labelled to download all, it starts the bulk queue when online; labelled to stop and
     * enabled, it relabels itself and stops the queue one second later.
     */
    private void downloadAllButton() {
        // A visible close button means the search field is active, and the tap is used to leave
        // search.
        if (im_search_close.getVisibility() == View.VISIBLE) {
            cleartext();
        } else if (btn_download_all_videos.getText().toString().equals(getString(R.string.download_all_videos))) {
            if (!downloadAll) {
                if (isOnline()) {
                    setDownLoadAllButtonUi(getString(R.string.stop_downloading), false, R.drawable.round_edge_disabled, getString(R.string.disabled), View.VISIBLE);
                    new downloadAllFiles().execute(new String[0]);
                } else {
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                }
            }
        } else if (btn_download_all_videos.getText().toString().equals(getString(R.string.stop_downloading))
                && btn_download_all_videos.getTag().toString().equals(getString(R.string.enabled)) && !downloadAll) {
            // The button is relabelled and disabled at once, so a second tap during the delay does
            // nothing.
            setDownLoadAllButtonUi(getString(R.string.download_all_videos), false, R.drawable.round_edge_disabled, getString(R.string.disabled), View.VISIBLE);
            System.out.println("stop issues 0 onPreExecute");
            // Stop the running downloads after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new stopCurrentPlayListDownloading().execute(new Void[0]);
                }
            }, 1000L);
        }
    }

	/**
	 * This method deals the list item clicks.
	 * 
	 * @param position
	 */
	private void listViewIemClick(int position) {
		// Restarts only when the click picks a different video, or the same video that has
		// finished downloading since its status was last recorded. Re-clicking the playing video
		// otherwise does nothing. For example, with video A streaming and now downloaded, a click
		// on A passes because its status is now downloaded and differs from the recorded one.
		isPaused = false;
		System.out
				.println("Testing_video--> Inside listViewIemClick() position "
						+ position);
		if (!(currentVideoId != null && currentVideoId.equals(playListAdapter.data.get(position).getId()))
				|| (currentVideoId != null && currentVideoId.equals(playListAdapter.data.get(position).getId())
						&& getCurrentVideoDownloadStatus() != playListAdapter.data
								.get(position).getDownloadStatus() && playListAdapter.data
						.get(position).getDownloadStatus() == context
						.getResources().getInteger(R.integer.download_read))) {

			tv_pause_msg.setVisibility(TextView.INVISIBLE);
			System.out.println("Testing_video--> Inside if " + position);
			im_next_play.setVisibility(ImageButton.GONE);
			im_re_play.setVisibility(ImageButton.GONE);
			if (randomInt >= 0) {
				System.out.println("Testing_video--> Inside if randomInt "
						+ randomInt);
				// The cache folder named by randomInt is removed before another
				// video starts.
				deleteFile = new File(getCacheDir().getPath()
						+ File.separatorChar + randomInt);
			}
			// deleteFile was rebuilt just above, so the old decrypted folder is removed before a
			// new one is made.
			if (deleteFile.exists()) {
				System.out
						.println("Testing_video--> Inside if deleteFile.exists() ");
				deleteFolder(deleteFile);
			}
			selectedVideoIndex = position;
			// Records the downloaded status so later clicks on the same video are ignored.
			if (getCurrentVideoDownloadStatus() != playListAdapter.data
					.get(position).getDownloadStatus()
					&& playListAdapter.data.get(position)
							.getDownloadStatus() == context.getResources()
							.getInteger(R.integer.download_read)) {
				System.out.println("Testing_video--> Inside second if ");
				setCurrentVideoDownloadStatus(playListAdapter.data.get(
						position).getDownloadStatus());
			}

			// currentVideoId is what the guard above compares against on the next click.
			currentVideoId = playListAdapter.data.get(position).getId();
			System.out.println("Testing_video--> Inside  currentVideoId "
					+ currentVideoId);

			selectedVideoId = playListAdapter.data.get(position).getId();
			System.out.println("Testing_video--> Inside  selectedVideoId "
					+ selectedVideoId);
			playListAdapter.updateListView();
			// The old clip is stopped and its caption cleared before the new one is decrypted.
			videoView.stopPlayback();
			subtitle.setText("");
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			// A new choice always starts at the first clip of a sequence.
			currentSequenceIndex = 0;

			System.out
					.println("Testing_video--> Inside  before start playing position "
							+ position);
			startPlaying(position);
		} else {
			System.out
					.println("Testing_video--> Inside listViewIemClick() position else part "
							+ position);
		}
	}
	/**
	 * Restarts the current item through startPlaying, from its first clip at position 0 unless
	 * sequenceStratPlay is set, and hides the end-of-clip overlays.
	 */
	private void replay_click() {
		System.out
				.println("Testing_video--> Inside  replay_click selectedVideoIndex  "
						+ selectedVideoIndex);
		startPlaying(selectedVideoIndex);

		im_next_play.setVisibility(ImageButton.INVISIBLE);
		im_re_play.setVisibility(ImageButton.INVISIBLE);
		im_thumb_nail.setVisibility(ImageView.INVISIBLE);
		rl_thumb_nail.setVisibility(RelativeLayout.INVISIBLE);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
	}
	/**
	 * Serves three cases: resuming after a pause mark, moving to the next clip of a sequence, and
	 * moving to the next item or back to the first.
	 */
	private void nextPlay_click() {
		// After a pause mark, only playback resumes; the clip is not changed.
		if (isPaused) {
			isPaused = false;
			im_next_play.setVisibility(ImageButton.INVISIBLE);
			tv_pause_msg.setVisibility(TextView.INVISIBLE);
			videoView.start();
		} else {
			if (tv_pause_msg.getVisibility() == TextView.VISIBLE) {
				im_next_play.setVisibility(ImageButton.INVISIBLE);
				tv_pause_msg.setVisibility(TextView.INVISIBLE);
			}
			if (randomInt >= 0) {
				deleteFile = new File(getCacheDir()
						.getPath() + File.separatorChar + randomInt);
			}
			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}
			int listCount = listView.getCount() - 1;
			// startPlaying consumes sequenceStratPlay and advances currentSequenceIndex.
			if (sequenceStratPlay) {
				im_next_play.setVisibility(ImageButton.INVISIBLE);
				im_thumb_nail.setVisibility(ImageView.VISIBLE);
				rl_thumb_nail.setVisibility(RelativeLayout.VISIBLE);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				startPlaying(selectedVideoIndex);
			} else {
				// Moves to the next item when there is one, otherwise wraps to the first. For
				// example, with 4 items at index 3 the list wraps to index 0.
				if (selectedVideoIndex < listCount
						&& !(selectedVideoIndex == listCount)) {
					selectedVideoIndex = selectedVideoIndex + 1;
					selectedVideoId = playListAdapter.data
							.get(selectedVideoIndex).getId();
					startPlaying(selectedVideoIndex);
					playListAdapter.updateListView();
					im_next_play.setVisibility(ImageButton.INVISIBLE);
					im_re_play.setVisibility(ImageButton.INVISIBLE);
					im_thumb_nail.setVisibility(ImageView.VISIBLE);
					rl_thumb_nail.setVisibility(RelativeLayout.VISIBLE);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				} else {
					// Wrap-around refreshes the list before the restart.
					selectedVideoIndex = 0;
					selectedVideoId = playListAdapter.data
							.get(selectedVideoIndex).getId();
					playListAdapter.updateListView();
					im_next_play.setVisibility(ImageButton.INVISIBLE);
					im_re_play.setVisibility(ImageButton.INVISIBLE);
					im_thumb_nail.setVisibility(ImageView.VISIBLE);
					rl_thumb_nail.setVisibility(RelativeLayout.VISIBLE);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					startPlaying(selectedVideoIndex);
				}
			}
		}
	}

	/**
	 * Enters full screen. Tablets hide the side panels and stretch the video; phones force
	 * landscape and hide the panels. The full-screen caption overlay is then added.
	 */
	private void fullScreen_click() {
		cleartext();
		if (ctlr != null) {
			ctlr.hide();
		}
		// Tablets stay in their orientation and only resize.
		if (isTablet) {
			isFullScreen = true;
			rl_Title_and_description_holder.setVisibility(RelativeLayout.GONE);
			rl_search_list_holder.setVisibility(RelativeLayout.GONE);
			rl_settings_list_holder.setVisibility(RelativeLayout.GONE);
			ll_titleWrapper.setVisibility( LinearLayout.GONE);
			frameLayoutParamsWithOutList();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
			rl_Title_and_description_holder.setVisibility(RelativeLayout.GONE);
			rl_settings_list_holder.setVisibility(RelativeLayout.GONE);
			ll_titleWrapper.setVisibility( LinearLayout.GONE);
		}

		// isFullScreen is true in both branches, so the overlay is always added here.
		if (isFullScreen) {
			
			ccFullScreenVisibilityControl();
			
		}

	}

	/**
	 * Toggles captions and keeps subTitleEnabled, cc_status and the button image in agreement.
	 */
	private void cc_button_click() {
		if (cc_status) {
			cc_status = false;
			subTitleEnabled = false;
			im_cc_button.setImageResource(R.drawable.cc);
		} else {
			cc_status = true;
			subTitleEnabled = true;
			im_cc_button.setImageResource(R.drawable.cc_selected);
		}
		subtitle(cc_status);
	}

	/**
	 * Looks up every view used by the activity and marks the download-all button as enabled
	 * through its tag.
	 */
	private void bindViews() {
		vimeoPlayer = (WebView) findViewById(R.id.wv_vimeo_player);
		videoView = (VideoView) findViewById(R.id.vv_video_view);
		et_search_edit = (EditText) findViewById(R.id.et_searchedit);
		im_search_close = (ImageButton) findViewById(R.id.ib_searchclose);
		im_search_image = (ImageView) findViewById(R.id.iv_searchimage);
		btn_download_all_videos = (Button) findViewById(R.id.btn_download_all_videos);
		rl_video_search = (RelativeLayout) findViewById(R.id.rl_video_search);
		listView = (ListView) findViewById(R.id.lv_playlist);
		rl_thumb_nail = (RelativeLayout) findViewById(R.id.rl_thumbnail);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		subtitle = (TextView) findViewById(R.id.tv_subtitleText);
		tv_pause_msg = (TextView) findViewById(R.id.tv_pause_msg);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress_indicatior);
		tv_Tile = (TextView) findViewById(R.id.tv_Video_Title);
		tv_SubsectonTitle = (TextView) findViewById(R.id.tv_subsection_title);
		im_thumb_nail = (ImageView) findViewById(R.id.iv_thumbnail);
		im_cc_button = (ImageButton) findViewById(R.id.ib_image_cc);
		im_full_screen = (ImageButton) findViewById(R.id.ib_full_screen);
		im_next_play = (ImageButton) findViewById(R.id.ib_next_play);
		im_re_play = (ImageButton) findViewById(R.id.ib_re_play);
		empty_list = (TextView)findViewById(R.id.empty_list);
		ll_frame_holder = (LinearLayout)findViewById(R.id.ll_frame_holder);
		rl_video_holder = (RelativeLayout)findViewById(R.id.rl_video_holder);
		frameLayout = (FrameLayout)findViewById(R.id.fl_videoSurfaceContainer);
		rl_Title_and_description_holder = (RelativeLayout)findViewById(R.id.rl_titleHolder);
		rl_settings_list_holder = (RelativeLayout)findViewById(R.id.rl_settings_list_holder);
		btn_download_all_videos.setTag(getString(R.string.enabled));
		ll_titleWrapper = (LinearLayout)findViewById(R.id.ll_video_title_wrapper);
		// The disc spinner lives in the action bar's custom view rather than in the content
		// layout.
		spinner_selectDisc = (Spinner) actionBar.getCustomView().findViewById(
				R.id.select_disc_spinner);
		// The description and search holder are only looked up on tablets; on phones they stay
		// null.
		if (isTablet(this)) {
			tv_Descriptn = (TextView) findViewById(R.id.tv_Video_Description);
			rl_search_list_holder = (RelativeLayout) findViewById(R.id.rl_search);

		}
	}

	/**
	 * When the item recorded as currently downloading is paused in the global queue, it is marked
	 * in progress in the queue, database and adapter, and the service is restarted. Only the first
	 * match is resumed.
	 */
	private void resumeDownloading() {
		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			for (int index = 0; index < ahaapp.getNewPlayListModelData()
					.size(); index++) {
				if (ahaapp
						.getNewPlayListModelData()
						.get(index)
						.getId()
						.equals(
								DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)
						&& ahaapp
								.getNewPlayListModelData()
								.get(index)
								.getDownloadStatus() == context.getResources()
								.getInteger(R.integer.download_pause)) {

					updateStatusInGlobalArray(index, context.getResources()
							.getInteger(R.integer.download_in_progress));
					setDownloadStatusInAdapter(ahaapp.getNewPlayListModelData()
							.get(index).getId(), context.getResources()
							.getInteger(R.integer.download_in_progress));
					setDownLoadingConstants(ahaapp.getNewPlayListModelData()
							.get(index).getId(), index,
							ahaapp.getNewPlayListModelData());
					startDownLoadVideoService("resume download");
					break;
				}
			}
		}
	}

	/**
	 * Publishes the current download in the adapter and in static fields of DownLoadVideoConstants
	 * before the service is started.
	 */
	private void setDownLoadingConstants(String currentDownloadingId,
			int selectedListID, ArrayList<NewPlayListModel> arrList) {
		playListAdapter.currentDownloadingVideoId = currentDownloadingId;
		DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID = currentDownloadingId;
		DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = selectedListID;
		DownLoadVideoConstants.data = arrList;
	}

	/**
	 * Starts the download service with the given action string.
	 */
	private void startDownLoadVideoService(String action) {
		Intent intent = new Intent(VideoViewWithPlayList.this,
				DownLoadVideoService.class);
		intent.setAction(action);
		startService(intent);
	}

	/**
	 * Resumes the queue from where it stopped. The scan stops at the first item that is in
	 * progress, paused or waiting: an in-progress item only has its row refreshed, while a paused
	 * or waiting one is restarted through startContinueDownloading.
	 */
	private void continueDownLoading() {
		if (!isOnline()) {
			return;
		}

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			for (int index = 0; index < ahaapp.getNewPlayListModelData()
					.size(); index++) {
				// An item still in progress only gets its row updated; no new service start is
				// made.
				if (ahaapp.getNewPlayListModelData().get(index)
						.getDownloadStatus() == context.getResources()
						.getInteger(R.integer.download_in_progress)) {

					setDownloadStatusInAdapter(ahaapp
							.getNewPlayListModelData().get(index).getId(),
							context.getResources().getInteger(
									R.integer.download_in_progress));
					break;
				}
				if (ahaapp.getNewPlayListModelData().get(index)
						.getDownloadStatus() == context.getResources()
						.getInteger(R.integer.download_pause)) {
					startContinueDownloading(index);
					break;
				}
				if (ahaapp.getNewPlayListModelData().get(index)
						.getDownloadStatus() == context.getResources()
						.getInteger(R.integer.download_waiting)) {
					startContinueDownloading(index);
					break;
				}
			}
		}
	}

	

	/**
	 * Marks the queue item in progress in the queue and the database, publishes it as the current
	 * download, updates its row, and only then starts the service, so the constants are set before
	 * the service runs.
	 */
	public void startContinueDownloading(int unDownloadedVideoIndex) {
		
		updateStatusInGlobalArray(unDownloadedVideoIndex, context
				.getResources().getInteger(R.integer.download_in_progress));
		setDownLoadingConstants(ahaapp.getNewPlayListModelData()
				.get(unDownloadedVideoIndex).getId(),
				unDownloadedVideoIndex, ahaapp.getNewPlayListModelData());
		setDownloadStatusInAdapter(ahaapp
				.getNewPlayListModelData().get(unDownloadedVideoIndex)
				.getId(), context.getResources().getInteger(
				R.integer.download_in_progress));
		// The action text differs from the one used by resumeDownloading.
		startDownLoadVideoService("start download");
	}

	/**
	 * Resets the player after an error and, in offline mode, decrypts the downloaded file for
	 * bookname again, provided there is space and no decryption is already running.
	 */
	private void restartDecrypting(MediaPlayer mp) {

		try {

			// The reset returns the player to its idle state before the new path is set.
			mp.reset();

			// The mode is compared by resource id text, as assigned in checkFileExist and
			// videolocally.
			if (streamingMode.equals(String
					.valueOf(R.string.Streaming_Mode_Offline))) {

				filePathName = VideoDownloadingQueue.DEFAULTVIDEOS_PATH
						+ File.separatorChar + folderName + File.separatorChar
						+ bookname;

				File encryptedFile = new File(filePathName);
				if (encryptedFile.exists() && encryptedFile.isFile()) {
					if (!testFlagAsync) {
						try {
							if (ctlr != null) {
								ctlr.hide();
							}
							// Decryption writes a full plain copy, so free space is checked
							// against the encrypted file's length first.
							long fileLength = encryptedFile.length();
							boolean spaceStatus = callFreeSpaceCalculation(fileLength);
							if (spaceStatus) {

								if (!isDecryptTaskRunning) {
									new decrypt().execute(encryptedFile.getAbsolutePath(), bookname);
								}
							} else {
								alertUnableMsg(context
										.getResources()
										.getString(R.string.insufficient_space_decrypting));
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * A screen size of LARGE or bigger counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Parses the intent's JSON response, applies its caption setting and state, and builds the
	 * playlist. An empty playlist only shows a toast and leaves the list as it was.
	 */
	private void gsonParsing(String jsonStringResponse) {
		Response object = new Gson().fromJson(jsonStringResponse,
				Response.class);
		if (object.getPlaylist().size() != 0) {
			// Both branches end with subTitleEnabled equal to the response's caption flag.
			if(object.isCaption()){
				subTitleEnabled = true;

			}
			else {
				subTitleEnabled = object.isCaption();
			}
			
			updateCCVisibility();
			updateCCButtonImageStatus();
			stateReload = object.getState();
			// Passes the response's state to EpubVideoFragment through a static field.
			EpubVideoFragment.stateReturn = stateReload;
			setNewListData(object);
		} else {
			Toast.makeText(context, "No data found", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method is used to set the data model for the playlist
	 * 
	 * @param response
	 */
	private void setNewListData(Response response) {
		// Each playlist entry either holds subsections, each listing media ids, or names one media
		// id itself; each media id that matches a media point becomes one item. For example, an
		// entry with two subsections of three ids each adds up to six items.
		listItems.clear();
		// Media points are copied into a list so each id can be matched by a linear scan.
		entries = new ArrayList<MediaPoint>(Arrays.asList(manager.getRoot()
				.getMediaMap().getMediaPoint()));
		
		if (response.getPlaylist().size() != 0) {

			for (int j = 0; j < response.getPlaylist().size(); j++) {
				// An entry with a title shows it on its first item; the subsection builder then
				// clears the flag after the first subsection.
				if(response.getPlaylist().get(j).getTitle() != null){
					showTitle = true;
				} else {
					showTitle = false;
				}
				if (response.getPlaylist().get(j).getSubsections() != null
						&& response.getPlaylist().get(j).getSubsections().size() != 0) {

					setNewListDataWithSubsections(j, response);

				} else {

					setNewListDataWithoutSubsection(j, response);

				}
			}

		}
	}

    /**
     * Adds one item per media id in each subsection of the given playlist entry, matched by id
     * against the media points.
     */
    private void setNewListDataWithSubsections(int playlistIndex,
                                               Response resObj) {
        List<String> filterCompoentList = new ArrayList<String>();

        subsection = true;
        List<subsections> subsections = new ArrayList<subsections>(resObj
                .getPlaylist().get(playlistIndex).getSubsections());
        for (int iSubsecCnt = 0; iSubsecCnt < resObj.getPlaylist()
                .get(playlistIndex).getSubsections().size(); iSubsecCnt++) {
            // Only items of the first subsection carry the show-title flag.
            if (iSubsecCnt > 0) {
                showTitle = false;
            }
            subsections.add(resObj.getPlaylist().get(playlistIndex)
                    .getSubsections().get(iSubsecCnt));
            for (int iMedCnt = 0; iMedCnt < resObj.getPlaylist()
                    .get(playlistIndex).getSubsections().get(iSubsecCnt)
                    .getMedias().size(); iMedCnt++) {

                newplayListModel = new NewPlayListModel();
                filterCompoentList.add(resObj.getPlaylist()
                        .get(playlistIndex).getSubsections().get(iSubsecCnt)
                        .getMedias().get(iMedCnt));
                // Each media id is compared with every media point, so the work grows with the
                // number of ids times the number of points.
                for (MediaPoint mediaInfo : entries) {
                    if (resObj.getPlaylist().get(playlistIndex).getSubsections()
                            .get(iSubsecCnt).getMedias().get(iMedCnt)
                            .equals(mediaInfo.getId())) {

                        newplayListModel.setSectionTitle(resObj.getPlaylist()
                                .get(playlistIndex).getTitle()
                                .replace("\n", "").trim());
                        // The subsection title wins over the media point's label; newlines are
                        // removed and the text trimmed.
                        String videoLabel = resObj.getPlaylist()
                                .get(playlistIndex).getSubsections()
                                .get(iSubsecCnt).getTitle() != null ? resObj
                                .getPlaylist().get(playlistIndex)
                                .getSubsections().get(iSubsecCnt).getTitle()
                                .replace("\n", "").trim() : mediaInfo
                                .getLabel().replace("\n", "").trim();
                        // Next-play and replay settings also prefer the subsection's value and
                        // fall back to the media point's.
                        String videoNextPlay = resObj.getPlaylist()
                                .get(playlistIndex).getSubsections()
                                .get(iSubsecCnt).getNextvideoplay() != null ? resObj
                                .getPlaylist().get(playlistIndex)
                                .getSubsections().get(iSubsecCnt)
                                .getNextvideoplay()
                                : mediaInfo.getNextvideoPlay();
                        String videoRelay = resObj.getPlaylist()
                                .get(playlistIndex).getSubsections()
                                .get(iSubsecCnt).getReplay() != null ? resObj
                                .getPlaylist().get(playlistIndex)
                                .getSubsections().get(iSubsecCnt).getReplay()
                                : mediaInfo.getReplay();
                        // The iPanel state comes from the subsection only, with no fallback.
                        String videoIPanelState = resObj.getPlaylist()
                                .get(playlistIndex).getSubsections()
                                .get(iSubsecCnt).getIpanelState();
                        setNewPlayListModelData(mediaInfo, videoLabel,
                                videoNextPlay, videoIPanelState, videoRelay,
                                resObj);
                        listItems.add(newplayListModel);

                        entryIndex += 1;
                    }
                }
            }
        }
        // setNewPlayListModelData leaves these globals holding the last item's values, so they are
        // set back to the selected video's.
        replay = selectedVideoReplayStatus;
        nextPlay = selectedVideoNextPlayStatus;
        Ipanel_state = selectedIpanel_state;
    }

    /**
     * Adds one item for a playlist entry that names a single media id, with entry-level overrides
     * falling back to the media point's values.
     */
    private void setNewListDataWithoutSubsection(int i, Response resObj) {
        newplayListModel = new NewPlayListModel();
        showTitle = false;
        subsection = false;
        for (MediaPoint mediaInfo : entries) {
            if (resObj.getPlaylist().get(i).getId().equals(mediaInfo.getId())) {

                // Newlines are removed and the result trimmed, as in the subsection builder.
                String videoLabel = resObj.getPlaylist().get(i).getTitle() != null ? resObj.getPlaylist().get(i).getTitle().replace("\n", "").trim()
                        : mediaInfo.getLabel().replace("\n", "").trim();
                String videoNextPlay = resObj.getPlaylist().get(i).getNextvideoplay() != null ? resObj
                        .getPlaylist().get(i).getNextvideoplay() : mediaInfo
                        .getNextvideoPlay();
                String videoIPanelState = resObj.getPlaylist().get(i).getIpanelState() != null ? resObj
                        .getPlaylist().get(i).getIpanelState() : mediaInfo
                        .getIpanel_State();
                String videoRelay = resObj.getPlaylist().get(i).getReplay() != null ? resObj
                        .getPlaylist().get(i).getReplay() : mediaInfo
                        .getReplay();

                setNewPlayListModelData(mediaInfo, videoLabel, videoNextPlay,
                        videoIPanelState, videoRelay, resObj);
                listItems.add(newplayListModel);

                entryIndex += 1;
            }
        }
        replay = selectedVideoReplayStatus;
        nextPlay = selectedVideoNextPlayStatus;
        Ipanel_state = selectedIpanel_state;
    }

    private void checkFileExist(int index, MediaPoint mediaInfo) {
        checkFileExist(index, mediaInfo, newplayListModel);
    }

    /**
     * Marks the model as downloaded and switches to offline mode when the downloaded file for
     * bookname exists, recording the chosen clip's encoded download path.
     */
    private void checkFileExist(int index, MediaPoint mediaInfo,
                                NewPlayListModel newplayListModel) {
        File videoFile_name = new File(
                getDownloadedPathFile(bookname));
        if (videoFile_name.exists() && videoFile_name.isFile()) {
            try {
                // Only the download path depends on index; the file checked is the same for every
                // clip.
                currentUrlPlayed = encodeUrl(mediaInfo.getVideotag()[index].getDownloadPath());
                newplayListModel.setDownloadStatus(context.getResources()
                        .getInteger(R.integer.download_read));
                streamingMode = String
                        .valueOf(R.string.Streaming_Mode_Offline);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the item currently being built in newplayListModel.
     */
    private void setVideoPlay(MediaPoint mediaInfo) {
        setVideoPlay(mediaInfo, newplayListModel);
    }

    /**
     * When the item is downloaded, finds its offline caption file and starts decrypting its video,
     * provided there is enough free space and no decryption is running.
     */
    private void setVideoPlay(MediaPoint mediaInfo,
                              NewPlayListModel newplayListModel) {
        setCurrentVideoDownloadStatus(newplayListModel.getDownloadStatus());
        if (getCurrentVideoDownloadStatus() == context.getResources()
                .getInteger(R.integer.download_read)) {
            // getDownloadedPathFile also sets bookname to the media point id.
            filePathName = getDownloadedPathFile(mediaInfo.getId());
            if (mediaInfo.getsrtTagPath() != null) {
                File srtVideoFile = new File(
                        (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                                .getsrtTagPath().getHref()));
                bookname = mediaInfo.getId();

                if (srtVideoFile.exists()) {
                    srtOfflineFilePathName = srtVideoFile.getAbsolutePath();
                } else {
                    srtOfflineFilePathName = null;
                }
            }
            File docFile = new File(filePathName);
            if (docFile.exists() && (docFile.isFile())) {
                // Decrypting needs free space about the size of the video file
                if (callFreeSpaceCalculation(docFile.length())) {
                    if (!isDecryptTaskRunning) {
                        new decrypt().execute(docFile.getAbsolutePath(),
                                bookname);
                    }
                } else {
                    alertUnableMsg(context.getResources().getString(
                            R.string.insufficient_space_decrypting));
                }
            }
        }
    }

    /**
     * Records the selected video's id, index, titles and flags, shows its thumbnail, title and
     * subsection title, and sets the first clip's caption source and pause marks.
     */
    private void setVideoDetails(MediaPoint mediaInfo, String videoLabel,
                                 String videoIPanelState) {
        selectedSequence = mediaInfo.getSequence();
        // entryIndex is read before the caller adds the item, so it equals the item's position.
        selectedVideoIndex = entryIndex;
        currentVideoId = mediaInfo.getId();
        selectedVideoId = mediaInfo.getId();
        titleValue = videoLabel;
        selectedVideoReplayStatus = mediaInfo.getReplay();
        selectedVideoNextPlayStatus = mediaInfo.getNextvideoPlay();
        selectedIpanel_state = videoIPanelState;
        setDescrptnValue(mediaInfo.getDesc());
        if (mediaInfo.getsrtTagPath() != null) {
            if (mediaInfo.getsrtTagPath().getHref() != null) {
                subtitleFile = new File(
                        (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                                .getsrtTagPath().getHref()));
                srtOfflineFilePathName = subtitleFile.getAbsolutePath();
            }

        }
        // After a rotation the stored thumbnail path is reused rather than rebuilt.
        if (isRotated) {
            thumbimgFile = new File(thumbNailFilePath);
        } else {
            thumbimgFile = new File(
                    (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                            .getMediaPath().getThumbSrc()));
            thumbNailFilePath = manager.getCacheDirectory() + "OEBPS/"
                    + mediaInfo.getMediaPath().getThumbSrc();
        }
        thumbBitmap = null;
        if (thumbimgFile.exists()) {
            try {
                Glide.with(this).load(thumbimgFile).into(im_thumb_nail);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        rl_thumb_nail.setVisibility(View.VISIBLE);
        im_thumb_nail.setVisibility(View.VISIBLE);
        tv_Tile.setText(titleValue);
        tv_SubsectonTitle.setText(getSubsectionTitle(selectedVideoIndex));
        if (isLandscape && isTablet) {
            if (tv_Descriptn != null)
                tv_Descriptn.setText(getDescrptnValue());
        }
        // The caption path is URL-encoded like the other paths, and only the first clip's values
        // are taken here.
        currentsrtValue = encodeUrl(mediaInfo.getVideotag()[0].getSrtPath());
        currentPauseAt = mediaInfo.getVideotag()[0].getPauseAt();
        videoName = mediaInfo.getId();
    }

    /**
     * Copies an item's flags, id and first caption and pause values into the playback globals; a
     * null item leaves them unchanged.
     */
    private void setBasicVideoDetails(NewPlayListModel newplayList) {
        if (newplayList != null) {
            interaction = newplayList.getInteraction();
            Ipanel_state = newplayList.getIpanel_State();
            nextPlay = newplayList.getNextPlay();
            replay = newplayList.getReplay();
            sequence = newplayList.getSequence();
            bookname = newplayList.getId();
            if (newplayList.getSrtPath_href() != null) {
                if (newplayList.getSrtPath_href().length > 0) {
                    currentsrtValue = newplayList.getSrtPath_href()[0];
                }

            }
            if (newplayList.getPauseAt() != null) {
                if (newplayList.getPauseAt().length > 0) {
                    currentPauseAt = newplayList.getPauseAt()[0];
                }
            }
        }
    }

    /**
     * Walks back from the given index to the nearest item with a section title. For example, if
     * item 0 has title A and items 1 and 2 have none, index 2 gives A. An index beyond the list,
     * or no title found, gives an empty string.
     */
    private String getSubsectionTitle(int _selectedVideoIndex) {

        if (listItems != null && _selectedVideoIndex < listItems.size()) {
            // Walk back to the nearest entry that carries a section title
            for (int i = _selectedVideoIndex; i >= 0; i--) {
                String subsectionTitle = listItems.get(i).getSectionTitle();
                if (subsectionTitle != null && !subsectionTitle.equals("")) {
                    return subsectionTitle;
                }
            }
        }

        return "";

    }

    private String encodeUrl(String url) {
        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
            encodedUrl = encodedUrl.replace("%3A", ":");
            encodedUrl = encodedUrl.replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Fills newplayListModel from a media point and the resolved overrides. A sequence item keeps
     * every clip's href, caption, download path, pause and length; any other item keeps only the
     * first clip. When the media point is the response's selected video, it also becomes the shown
     * video and starts decrypting.
     */
    private void setNewPlayListModelData(MediaPoint mediaInfo, String videoTitle,
                                         String videoNextPlay, String videoIPanelState, String videoRelay, Response resObj) {
        // The download status is set first, so checkFileExist below can still raise it to
        // downloaded.
        setDownLoadStatus(mediaInfo);
        replay = videoRelay;
        nextPlay = videoNextPlay;
        interaction = mediaInfo.getInteraction();
        sequence = mediaInfo.getSequence();
        String href[] = null;
        String srtPath_href[] = null;
        String downloadPath[] = null;
        String pauseAt[] = null;
        String contentLength[] = null;
        boolean isSelectedVideoId = false;
        // The response names one selected video; only that item sets the playback details.
        if (resObj.getSelectedvideo().equals(mediaInfo.getId())) {
            isSelectedVideoId = true;
            setVideoDetails(mediaInfo, videoTitle, videoIPanelState);
        }
        // Clip arrays are sized to the number of video tags for sequences.
        if (sequence.equals("yes")) {
            href = new String[mediaInfo.getVideotag().length];
            srtPath_href = new String[mediaInfo.getVideotag().length];
            downloadPath = new String[mediaInfo.getVideotag().length];
            pauseAt = new String[mediaInfo.getVideotag().length];
            contentLength = new String[mediaInfo.getVideotag().length];
            for (int i = 0; i < mediaInfo.getVideotag().length; i++) {
                href[i] = encodeUrl(mediaInfo.getVideotag()[i].getHref());
                srtPath_href[i] = encodeUrl(mediaInfo.getVideotag()[i].getSrtPath());
                downloadPath[i] = encodeUrl(mediaInfo.getVideotag()[i].getDownloadPath());
                pauseAt[i] = mediaInfo.getVideotag()[i].getPauseAt();
                contentLength[i] = mediaInfo.getVideotag()[i].getContentLength();
                // Repeats the same file check once per clip; bookname stays the media point id.
                if (isSelectedVideoId) {
                    bookname = mediaInfo.getId();
                    checkFileExist(i, mediaInfo);
                }
            }
            if (isSelectedVideoId) {
                setVideoPlay(mediaInfo);
            }
        } else {
            // A non-sequence item gets one-element arrays built from the first video tag.
            href = new String[1];
            srtPath_href = new String[1];
            downloadPath = new String[1];
            href[0] = encodeUrl(mediaInfo.getVideotag()[0].getHref());
            srtPath_href[0] = encodeUrl(mediaInfo.getVideotag()[0].getSrtPath());
            downloadPath[0] = encodeUrl(mediaInfo.getVideotag()[0].getDownloadPath());
            pauseAt = new String[1];
            contentLength = new String[1];
            pauseAt[0] = mediaInfo.getVideotag()[0].getPauseAt();
            contentLength[0] = mediaInfo.getVideotag()[0].getContentLength();
            if (isSelectedVideoId) {
                bookname = mediaInfo.getId();
                checkFileExist(0, mediaInfo);
                setVideoPlay(mediaInfo);
            }
        }
        // Model fields are set after the branch so both cases share them.
        newplayListModel.setThumbSrc(mediaInfo.getMediaPath().getThumbSrc());
        newplayListModel.setTitle(videoTitle);
        newplayListModel.setLabel(videoTitle);
        newplayListModel.setId(mediaInfo.getId());
        newplayListModel.setDesc(mediaInfo.getDesc());
        newplayListModel.setNextPlay(videoNextPlay);
        newplayListModel.setShowTitle(showTitle);
        newplayListModel.setSubsection(subsection);
        newplayListModel.setInteraction(mediaInfo.getInteraction());
        newplayListModel.setIpanel_State(videoIPanelState);
        newplayListModel.setSequence(mediaInfo.getSequence());
        newplayListModel.setHref(href);
        newplayListModel.setSrtPath_href(srtPath_href);
        newplayListModel.setDownloadPath(downloadPath);
        newplayListModel.setReplay(videoRelay);
        newplayListModel.setPauseAt(pauseAt);
        newplayListModel.setContentLength(contentLength);

    }

    // A download left in progress or waiting that is not in the global
    // download list is reset to paused or yet-to-start.
    private void setDownLoadStatus(MediaPoint mediaInfo) {
        // Queue membership is checked by id; an item still in the application's queue keeps the
        // media point's status as it is.
        if (ahaapp.getNewPlayListModelData() != null
                && checkItemExitsGlobally(
                ahaapp.getNewPlayListModelData(), mediaInfo.getId())) {
            newplayListModel.setDownloadStatus(mediaInfo
                    .getDownloadStatus());
        } else {
            if (mediaInfo
                    .getDownloadStatus()
                    .equals(context.getResources().getInteger(
                            R.integer.download_in_progress))) {
                System.out.println("stop issue 10001");
                newplayListModel.setDownloadStatus(context.getResources()
                        .getInteger(R.integer.download_pause));
                // The correction goes to the model, the media point and the database, so all three
                // agree after the restart.
                mediaInfo.setDownloadStatus(context.getResources().getInteger(
                        R.integer.download_pause));
                updateDB(mediaInfo.getId(), context.getResources().getInteger(
                        R.integer.download_pause));
            } else {
                if (mediaInfo.getDownloadStatus().equals(
                        context.getResources().getInteger(
                                R.integer.download_waiting))) {
                    System.out.println("stop issue 10002");
                    newplayListModel.setDownloadStatus(context.getResources()
                            .getInteger(R.integer.download_yet_to_start));
                    mediaInfo
                            .setDownloadStatus(context
                                    .getResources()
                                    .getInteger(
                                            R.integer.download_yet_to_start));
                    updateDB(mediaInfo.getId(), context.getResources()
                            .getInteger(R.integer.download_yet_to_start));
                } else {
                    newplayListModel.setDownloadStatus(mediaInfo
                            .getDownloadStatus());
                }
            }

        }
    }

    /**
     * Builds the downloaded file path as the videos folder, then the book folder, then the name.
     * It also stores the name in the bookname field, which later decrypt and caption calls read.
     */
    private String getDownloadedPathFile(String bookname) {
        this.bookname = bookname;
        String newFile;

        newFile = VideoDownloadingQueue.DEFAULTVIDEOS_PATH + File.separatorChar + folderName + File.separatorChar + this.bookname;

        return newFile;
    }

    public void repositionSubtitle(boolean repositionRequired) {
        if (currentsrtValue != null && !currentsrtValue.equals("")) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subtitle
                    .getLayoutParams();
            if (params != null) {
                if (repositionRequired) {
                    params.bottomMargin = 150;
                } else {
                    params.bottomMargin = 0;
                }

                subtitle.setLayoutParams(params);
            }


        }
    }

    /**
     * Hides the controller and applies the portrait or landscape layout for the screen size, also
     * updating isLandscape.
     */
    public void configurationChange(Configuration newConfig) {
        if (ctlr != null) {
            ctlr.hide();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            portraitConfiguration(newConfig);

        } else {
            isLandscape = true;
            landscapeConfiguration(newConfig);
        }

    }

    /**
     * Toggles on every call, so after two configuration changes it is false again.
     */
    private void updateRotationFlag() {
        if (isRotated) {
            isRotated = false;
        } else {
            isRotated = true;
        }
    }

    /**
     * Landscape layout by screen size: LARGE and XLARGE place the video beside the list with
     * weights 2 and 2.5, while NORMAL phones fill the screen with the video and hide the panels.
     */
    private void landscapeConfiguration(Configuration newConfig) {
        // A video weight of 2 with a list width of 0 lets the weights split the row.
        if (((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            playListAdapter.isLandscape = true;
            LinearLayout.LayoutParams lparam;
            lparam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            if (rl_video_holder != null) {
                rl_video_holder.setLayoutParams(lparam);
            }
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }
            rl_settings_list_holder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = 0;
            rl_Title_and_description_holder.getLayoutParams().height = (int) convertDpToPixel(context, 200);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);
            if (ll_frame_holder != null) {
                ll_frame_holder.setOrientation(LinearLayout.HORIZONTAL);
            }
            if (tv_Descriptn != null) {
                tv_Descriptn.setText(getDescrptnValue());
            }
        } else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            // The phone branch makes the video frame fill the screen.
            frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            isFullScreen = true;
            rl_Title_and_description_holder.setVisibility(View.GONE);
            rl_settings_list_holder.setVisibility(View.GONE);
            ll_titleWrapper.setVisibility(View.GONE);
            // When the overlay buttons exist, only the caption button's visibility is updated;
            // otherwise the overlay is added once.
            if (ib_image_backto_fullscreen_demo != null && ib_image_cc_fullscreen_demo != null) {
                try {
                    if (currentsrtValue != null && !currentsrtValue.isEmpty()) {
                        ib_image_cc_fullscreen_demo.setVisibility(View.VISIBLE);
                    } else {
                        ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!isViewAdded) {
                    ccFullScreenVisibiltyInPhone();
                }

            }
            // Keeps phones in landscape while they play full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // The XLARGE branch mirrors LARGE with a wider video share and a taller title area.
            playListAdapter.isLandscape = true;
            LinearLayout.LayoutParams lparam;
            lparam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.5f);
            rl_video_holder.setLayoutParams(lparam);
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }

            rl_settings_list_holder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = 0;
            rl_video_search.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_Title_and_description_holder.getLayoutParams().height = (int) convertDpToPixel(context, 250);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);
            ll_frame_holder.setOrientation(LinearLayout.HORIZONTAL);
            tv_Descriptn.setText(getDescrptnValue());
        }
    }

    /**
     * Portrait layout by screen size: tablets stack the video over the list, while phones leave
     * full screen with a 230 dp video frame.
     */
    private void portraitConfiguration(final Configuration newConfig) {

        if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            playListAdapter.isLandscape = false;

            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            if (rl_video_holder != null) {
                rl_video_holder.setLayoutParams(params);
            }
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }
            rl_settings_list_holder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            rl_Title_and_description_holder.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);

                if (ll_frame_holder != null) {
                    ll_frame_holder.setOrientation(LinearLayout.VERTICAL);
                }
                if (tv_Descriptn != null) {
                    tv_Descriptn.setVisibility((View.GONE));
                }
        }

        else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Phones are held in portrait in this layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 230 dp converted to pixels; for example, at 480 dpi the frame is 690 px high.
            frameLayout.getLayoutParams().height = (int) convertDpToPixel(context, 230);
            frameLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            isFullScreen = false;
            rl_Title_and_description_holder.setVisibility(View.VISIBLE);
            rl_settings_list_holder.setVisibility(View.VISIBLE);
            ll_titleWrapper.setVisibility(View.VISIBLE);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 150);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 30);

            // Hides the overlay buttons when the overlay has been added before.
            if (isViewAdded) {
                ib_image_backto_fullscreen_demo.setVisibility(View.INVISIBLE);
                ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
            }
        }

        else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            playListAdapter.isLandscape = false;

            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            rl_video_holder.setLayoutParams(params);

            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }

            rl_settings_list_holder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);

            rl_Title_and_description_holder.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

                ll_frame_holder.setOrientation(LinearLayout.VERTICAL);
                tv_Descriptn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard, flips the rotation flag and applies the new layout before handing the
     * change to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        InvisibleKeyboard(null);

        // The flag lets setVideoDetails reuse the stored thumbnail path after rotation.
        updateRotationFlag();

        configurationChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /*
     * *************************************************************************** Screen orientation changes end============>
     * ***************************************************************************
     */

    public void updateCCVisibility() {
        if (cc_status == true) {
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the overlay's caption button when the overlay exists, otherwise the normal caption
     * button.
     */
    public void updateCCButtonImageStatus() {
        if (cc_status == true) {
            if (ib_image_cc_fullscreen_demo != null)
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs_selected);
            else
                im_cc_button.setImageResource(R.drawable.cc_selected);
        } else {
            if (ib_image_backto_fullscreen_demo != null)
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
            else
                im_cc_button.setImageResource(R.drawable.cc);
        }
    }

    /**
     * Starts playback of an item. With sequenceStratPlay set, it moves to the item's next clip, or
     * past the last clip to the next item or the first. Otherwise it starts the item afresh from
     * clip 0. Either way, a downloaded file is decrypted and videolocally plays it when decryption
     * ends.
     */
    @SuppressWarnings("deprecation")
    protected void startPlaying(int index) {
        // Copies the item's flags into the globals when the index is in range.
        if (playListAdapter != null && playListAdapter.data != null && playListAdapter.data.size() > index) {
            setBasicVideoDetails(playListAdapter.data.get(index));
        }
        // The flag is cleared at once, so the recursive call below takes the fresh-start branch.
        if (sequenceStratPlay) {
            sequenceStratPlay = false;
            // For example, with 3 hrefs and currentSequenceIndex 1, the index becomes 2 and clip
            // 2's pause marks and captions are taken.
            if (currentSequenceIndex != playListAdapter.data.get(index).getHref().length - 1) {
                currentSequenceIndex++;
                if (playListAdapter.data.get(index).getPauseAt() != null && playListAdapter.data.get(index).getPauseAt().length != 0) {
                    // Without pause marks the clip has none.
                    currentPauseAt = playListAdapter.data.get(index).getPauseAt()[currentSequenceIndex];
                } else {
                    currentPauseAt = "";
                }

                if (playListAdapter.data.get(index).getSrtPath_href() != null) {
                    // A missing caption entry for this clip leaves the caption source empty.
                    if (playListAdapter.data.get(index).getSrtPath_href().length > currentSequenceIndex && playListAdapter.data.get(index).getSrtPath_href().length != 0) {
                        currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[currentSequenceIndex];
                    } else {
                        currentsrtValue = "";
                    }
                } else {
                    currentsrtValue = "";
                }
                // status 6: the video has been downloaded
                if (playListAdapter.data.get(index).getDownloadStatus() == 6) {

                    bookname = playListAdapter.data.get(index).getId();
                    videoName = playListAdapter.data.get(index).getId();

                    // getsrtTagPath is concatenated as it is onto the cache directory path.
                    final File srtOfflineFilePath = new File(manager.getCacheDirectory()
                                                            + "OEBPS/"
                                                            + playListAdapter.data.get(index).getsrtTagPath());
                    if (srtOfflineFilePath.exists()) {
                        srtOfflineFilePathName = srtOfflineFilePath.getAbsolutePath();
                    } else {
                        // subtitle file does not exist in the cache directory
                        srtOfflineFilePathName = null;
                    }
                    // All clips of an item share one downloaded file named by the item's id.
                    final File encrypt_File = new File(getDownloadedPathFile(bookname));

                    if (encrypt_File.exists() && encrypt_File.isFile()) {

                        try {

                            // Records the clip's download path before decrypting.
                            currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[currentSequenceIndex];
                            System.out.println("VideoViewWithPlayList.startPlaying encrypt_File.getTotalSpace()==>" + encrypt_File.getTotalSpace()
                                    + "  encrypt_File.getUsableSpace()==>" + encrypt_File.getUsableSpace() + "  encrypt_File.getFreeSpace==>" + encrypt_File.getFreeSpace());
                            boolean space = callFreeSpaceCalculation(encrypt_File.length());

                            if (space == true) {
                                if (!isDecryptTaskRunning) {
                                    decrypt task = new decrypt();
                                    task.execute(encrypt_File.getAbsolutePath(), bookname);
                                }
                            } else {
                                alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("VideoViewWithPlayList.startPlaying");
                    }
                }
            } else {
                // Past the last clip, the next item starts, or the first when this was the last
                // item.
                int itemCount = listView.getCount();
                // For example, with 4 items at index 1 playback moves to index 2.
                if (selectedVideoIndex < itemCount - 1) {
                    selectedVideoIndex = selectedVideoIndex + 1;
                    selectedVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    currentVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    startPlaying(selectedVideoIndex);
                    playListAdapter.updateListView();

                    im_next_play.setVisibility(View.INVISIBLE);
                    im_re_play.setVisibility(View.INVISIBLE);
                    System.out.println("Thumbnail check 7");
                    im_thumb_nail.setVisibility(View.VISIBLE);
                    rl_thumb_nail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // The last item wraps to the first.
                    selectedVideoIndex = 0;
                    selectedVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    currentVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    playListAdapter.updateListView();

                    im_next_play.setVisibility(View.INVISIBLE);
                    im_re_play.setVisibility(View.INVISIBLE);
                    System.out.println("Thumbnail check 8");
                    im_thumb_nail.setVisibility(View.VISIBLE);
                    rl_thumb_nail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    startPlaying(selectedVideoIndex);
                }
            }
        } else {
            // A fresh start always begins at position 0 on the first clip.
            progress = 0;
            currentSequenceIndex = 0;
            // The item's own flags replace those of the previous item.
            replay = playListAdapter.data.get(index).getReplay();
            nextPlay = playListAdapter.data.get(index).getNextPlay();
            titleValue = getVideoTitle(playListAdapter.data.get(index));
            sequence = playListAdapter.data.get(index).getSequence();
            setDescrptnValue(playListAdapter.data.get(index).getDesc());
            tv_Tile.setText(titleValue);
            tv_SubsectonTitle.setText(getSubsectionTitle(index));

            // Uses the offline caption file when the unpacked book has it, and clears the path
            // otherwise.
            final File srtOfflineFilePath = new File(manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getsrtTagPath());
            if (srtOfflineFilePath.exists()) {
                srtOfflineFilePathName = srtOfflineFilePath.getAbsolutePath();
            } else {
                // no offline subtitle file
                srtOfflineFilePathName = null;
            }
            // The thumbnail shows until the first video frame renders.
            thumbimgFile = new File(manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getThumbSrc());
            thumbNailFilePath = manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getThumbSrc();
            thumbBitmap = null;

            if (thumbimgFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Glide.with(this).load(thumbimgFile).into(im_thumb_nail);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rl_thumb_nail.setVisibility(View.VISIBLE);
            im_thumb_nail.setVisibility(View.VISIBLE);

            if (isLandscape) {

                if (isTablet) {
                    tv_Descriptn.setText(getDescrptnValue());
                }
            }

            // Pause marks come from the first clip here.
            if (playListAdapter.data.get(index).getPauseAt() != null && playListAdapter.data.get(index).getPauseAt().length != 0) {
                currentPauseAt = playListAdapter.data.get(index).getPauseAt()[currentSequenceIndex];
            } else {
                currentPauseAt = "";
            }

            // A sequence takes the current clip's caption; any other item takes its only entry.
            if (sequence.equals("yes") && playListAdapter.data.get(index).getSrtPath_href() != null) {
                currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[currentSequenceIndex];
            } else if (playListAdapter.data.get(index).getSrtPath_href() != null) {
                currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[0];
            } else {
                currentsrtValue = "";
            }

            bookname = playListAdapter.data.get(index).getId();
            videoName = playListAdapter.data.get(index).getId();


            // Items not yet downloaded have no file, and nothing is decrypted for them.
            final File encrypt_File = new File(getDownloadedPathFile(bookname));
            if (encrypt_File.exists() && encrypt_File.isFile()) {
                long file_length = encrypt_File.length();
                try {
                    // Records the download path of the clip about to play.
                    if (sequence.equals("yes") && playListAdapter.data.get(index).getDownloadPath() != null) {
                        currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[currentSequenceIndex];
                    } else {
                        currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[0];
                    }
                    boolean space = callFreeSpaceCalculation(file_length);
                    if (space == true) {
                        if (!isDecryptTaskRunning) {
                            decrypt task = new decrypt();
                            task.execute(encrypt_File.getAbsolutePath(), bookname);
                        }
                    } else {
                        alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }

        // Arrows and the caption button follow the new index in both branches.
        updateVideoNavigatorUI();
        setSubtitleButtonVisibility();
    }

    /**
     * Plays the freshly decrypted copy: adds a VTT caption track when one exists, sets the path,
     * shows the native player and removes the decrypted copy and its cache folder. The prepared
     * callback then starts caption and pause polling and seeks to the saved position.
     */
    public void videolocally() {
        System.out.println("VideoViewWithPlayList.videolocally playing");
        if (videoView != null) {
            Log.d(TAG, "videolocally: videoview not null");
            if(videoView != null) {
                // Suspends a clip that is still playing before the new path is set.
                if (videoView.isPlaying()) {
                    videoView.suspend();
                }
            }

            // decryptedFile was set by the decrypt task that just finished.
            playingvideoPath = decryptedFile.getAbsolutePath();
            savingPath = playingvideoPath;
            streamingMode = String.valueOf(R.string.Streaming_Mode_Offline);
            progressBar.setVisibility(View.INVISIBLE);
            im_next_play.setVisibility(View.INVISIBLE);
            // addSubtitleSource exists only from API 19, and only .vtt files are added as tracks.
            if (Build.VERSION.SDK_INT >= 19) {
                if(srtOfflineFilePathName != null && srtOfflineFilePathName.contains(".vtt")){
                    videoView.addSubtitleSource(getSubtitleFileIS(srtOfflineFilePathName), MediaFormat
                            .createSubtitleFormat("text/vtt", Locale.ENGLISH.getLanguage()));
                }
            }

            System.out.println(TAG + " VideoViewWithPlayList.videolocally savingPath==>" + savingPath);
            try
            {
                // A failure to set the path is only logged.
                videoView.setVideoPath(savingPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            showNativeVideoPlayer();

            // Right after the path is handed to the player, the decrypted copy and its random
            // cache folder are removed.
            VideoDownloadingQueue.deleteFiles(savingPath);
            // Removes the temporary folder named by randomInt in the cache directory.
            // Negative values build no new path.
            if (randomInt >= 0)
                deleteFile = new File(getCacheDir().getPath() + File.separatorChar + randomInt);
            if (deleteFile.exists()) {
                deleteFolder(deleteFile);
            }
            // Runs once the player has the clip ready.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Below API 17 no info events arrive, so playback is started here.
                    if (infoAvailable == false) {
                        infoNotAvailable(mp);
                    }
                    // Subtitle parsing starts only for a non-empty currentsrtValue, and SHOW_PROGRESS
                    // is sent to mHandler with it.
                    if (!currentsrtValue.equals("")) {
                        subsFetchTask = new SubtitleProcessingTask();
                        subsFetchTask.execute();
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }


                    // Turns the pause text into a list of marks. For example, the text
                    // ["00:00:12","00:01:30"] loses its brackets and quotes and becomes a list of
                    // two marks; text without commas gives a one-mark list.
                    if (currentPauseAt != null && !currentPauseAt.isEmpty() && currentPauseAt != null && !currentPauseAt.isEmpty()) {
                        if(currentPauseAt.contains("["))
                            currentPauseAt = currentPauseAt.replace("[","");
                        if(currentPauseAt.contains("]"))
                            currentPauseAt = currentPauseAt.replace("]","");
                        if(currentPauseAt.contains("\""))
                            currentPauseAt = currentPauseAt.replace("\"","");
                        // Splitting on commas keeps any spaces after them, and such a mark would
                        // not equal a formatted position.
                        if(currentPauseAt.contains(",")){
                            currentPauseAtList = new ArrayList<>(Arrays.asList(currentPauseAt.split(",")));
                        }else {
                            currentPauseAtList = new ArrayList<>();
                            currentPauseAtList.add(currentPauseAt);
                        }
                        // Starts the pause poll for this clip.
                        pauseAtHandler.post(pauseAtProcessesor);

                    }

                    // Resumes at the saved position, or 0 for a fresh clip, and re-arms the
                    // completion handling.
                    videoView.seekTo(progress);
                    if (progress == 0) {
                        completionPending = true;
                    } else {

                        videoView.seekTo(progress);
                        completionPending = true;
                    }
                    // The controller is shown at the start, which also lifts the caption line.
                    if (ctlr != null) {
                        ctlr.show();
                    }
                }
            });
        }
    }

    /**
     * Opens the caption file for reading and returns null when it cannot be opened.
     */
    private InputStream getSubtitleFileIS(String srtFilePath){
        Log.d(TAG, "getSubtitleFileIS: srt path "+srtFilePath);
        File subtitle = new File(srtFilePath);
        FileInputStream fileIS = null;
        try
        {
            fileIS = new FileInputStream(subtitle);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "exception "+e);
        }
        return fileIS;
    };

    /**
     * The home button restores sensor orientation, reads the media rows, removes the decrypted
     * cache folder and closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Orientation is released before leaving, so the next screen is not held in
                // portrait or landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // The row count read here is stored in numOFRowsSelected.
                videohelper = new VideoInformations(VideoViewWithPlayList.this, folderName);
                numOFRowsSelected = videohelper.selectMedia();
                videohelper.close();
                if (randomInt >= 0)
                    deleteFile = new File(getCacheDir().getPath() + File.separatorChar + randomInt);
                if (deleteFile.exists()) {
                    deleteFolder(deleteFile);
                }
                setActivity(false);

                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes the given params to the full display in pixels with no left margin.
     */
    public void getFullScreen
        (FrameLayout.LayoutParams params, DisplayMetrics dm) {
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        params.leftMargin = 0;
    }

    /**
     * Prefers the label over the title and returns an empty string when neither is set.
     */
    public String getVideoTitle(NewPlayListModel model){
        if(model == null)
            return "";
        if(model.getLabel() != null && !model.getLabel().isEmpty()){
            return model.getLabel();
        }else if(model.getTitle() != null && !model.getTitle().isEmpty()){
            return model.getTitle() ;
        }else {
            return "";
        }
    }

    /**
     * Re-applies the window attributes unchanged and hides the action bar.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        getActionBar().hide();
    }

    /**
     * Shows the action bar again; on KitKat and later it also re-applies the window attributes
     * unchanged.
     */
    public void showSystemUI() {
        if (SDKBuildUtil.hasKitkat()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);
            getActionBar().show();
        } else {
            getActionBar().show();
        }
    }
    /**
     * Shows or hides the caption view. cc_Status_Flag records the choice so onTimedText keeps to
     * it.
     */
    public void subtitle(boolean cc_Status) {
        if (cc_Status) {
            subtitle.setVisibility(View.VISIBLE);
            cc_Status_Flag = true;
        } else {
            subtitle.setVisibility(View.INVISIBLE);
            cc_Status_Flag = false;
        }
    }

	/*
     * Method name: isNetworkAvailable Description: This method receives the
	 * status of the network availability of the device
	 */

    @Override
    public void isNetworkAvailable(boolean networkAvailable) {
        // Records the reported network state. Losing the network in online mode shows the network
        // alert, and the download queue is then paused or resumed.
        isnetworkAvailable = networkAvailable;

        if (!isnetworkAvailable && streamingMode != null) {
            if (streamingMode.equals(String.valueOf(R.string.Streaming_Mode_Online))) {

                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                // Set only for the call below, so stopDownloadingAfterNetworkDisconnect does not
                // show a second alert and keeps the playback position; it is cleared right after.
                alertAlreadyProvided = true;
            }
        }
        // Pauses the current download on loss, or resumes playback and the queue when the network
        // comes back.
        DownloadingResumeOrNot(isnetworkAvailable);
        if (alertAlreadyProvided) alertAlreadyProvided = false;
    }

    /**
     * A touch on the search field hides the controller, raises the keyboard and shows the close
     * button.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.et_searchedit) {
            ctlr.hide();

            VisibleKeyboard();
            textvisible();
        }
        // Returning false lets the field still handle the touch, so it takes focus and places the
        // cursor.
        return false;
    }

    /**
     * Routes button taps by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_searchclose) {

            cleartext();

        } else if (v.getId() == R.id.ib_image_cc) {
            cc_button_click();

        } else if (v.getId() == R.id.ib_full_screen) {
            fullScreen_click();

        } else if (v.getId() == R.id.ib_next_play) {
            nextPlay_click();

        } else if (v.getId() == R.id.ib_re_play) {
            replay_click();

        } else if (v.getId() == R.id.btn_download_all_videos) {
            downloadAllButton();
        }
    }

    /**
     * The Enter key hides the keyboard and moves focus to the list.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InvisibleKeyboard(null);
            et_search_edit.setCursorVisible(false);

            listView.requestFocus();
        }
        // Returning false keeps the default editor action handling.
        return false;
    }

    /**
     * Each edit filters the adapter by the typed text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchQueryString = et_search_edit.getText().toString();

        playListAdapter.getFilter().filter(s);
    }

    /**
     * Delegates to the completion handler, which acts once per armed clip.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoViewOnCompleteListerner(mediaPlayer);
    }

    /**
     * Logs the error and tries decrypting the clip again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        System.out.println("1VideoViewWithPlayList.onError");
        setError_Listner(what, extra, mp);
        // Returning true marks the error as handled, so the player does not also report
        // completion.
        return true;
    }


    /**
     * Only clicks from the playlist view start a video.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.lv_playlist) {
            System.out.println("Testing_video--> Inside onitemClick() ");
            listViewIemClick(i);
        }
    }

    /**
     * Stores a clip's content length in the database, opening and closing a helper for the call.
     */
    public void updateContentLength(String _bookid, String _videoId,
                                    String contentLength) {
        videohelper = new VideoInformations(VideoViewWithPlayList.this,
                ahaapp.getBookId());
        videohelper.updateContentLengthDB(_bookid, _videoId, contentLength);
        videohelper.close();
    }

    /**
     * Warns about low space and then stops the queue in the background.
     */
    public void updateListAfterNoFreeSpace() {
        showAlert(
                getString(R.string.insufficient_space),
                getString(R.string.Warning));

        new stopDownloadingIfNoFreeSpace().execute();
    }

    /**
     * Path of the book's caption file for bookname inside the caption folder.
     */
    public File getExternalFile() {
        try {
            return new File(DEFAULT_SRT_PATH, bookname + ".srt");
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null caption hides the view. Otherwise the HTML caption text is rendered and the view is
     * shown only when captions are on.
     */
    public void onTimedText(Caption text) {
        if (text == null) {
            subtitle.setVisibility(View.INVISIBLE);
            return;
        }
        // Html.fromHtml turns markup in the caption, such as italics, into styled text.
        subtitle.setText(Html.fromHtml(text.content));
        if (cc_Status_Flag) {
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the current position, 0 while dragging or without a player, and maps -1 to 0.
     */
    private int setProgress() {
        if (videoView == null || mDragging) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        if (position == -1) {
            position = 0;
        }
        return position;
    }

    /**
     * Builds a non-cancelable alert. Alerts titled with the network title are shown only when none
     * is already up; others are always shown.
     */
    public void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                if (paramDialogInterface != null) {
                                    if (networkAlertCalled)
                                        networkAlertCalled = false;
                                    paramDialogInterface.dismiss();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        // the network alert is shown only once until it is dismissed
        if (title.equals(getString(R.string.network))) {
            if (!networkAlertCalled) {
                networkAlertCalled = true;
                alert.show();
            }
        } else alert.show();

    }

    /**
     * Connected only when an active network exists and reports itself connected; any exception
     * counts as offline.
     */
    boolean isOnline() {
        try {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Hides the loading overlays as buffering ends or rendering starts, and shows the progress bar
     * on bad interleaving or lagging video.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressBar.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                tv_pause_msg.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                System.out.println("check invisible 5");
                progressBar.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                im_thumb_nail.setVisibility(View.INVISIBLE);
                rl_thumb_nail.setVisibility(View.INVISIBLE);
                // Calls start again when already playing and pause when not, keeping the player in
                // its current state after buffering.
                if (videoView.isPlaying()) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
                progressBar.setVisibility(View.INVISIBLE);
                break;

            // These two cases show the progress bar as a busy sign.
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                progressBar.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                progressBar.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                System.out.println("check invisible 6");
                progressBar.setVisibility(View.INVISIBLE);
                im_thumb_nail.setVisibility(View.INVISIBLE);
                rl_thumb_nail.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }

        // A no-op seek listener is set on each info event.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        // Returning false leaves any default info handling in place.
        return false;

    }

    /**
     * Does what the buffering-end and render-start events do on newer systems: hide the overlays
     * and start playback.
     */
    private void infoNotAvailable(MediaPlayer mp) {
        progressBar.setVisibility(View.INVISIBLE);
        im_thumb_nail.setVisibility(View.INVISIBLE);
        rl_thumb_nail.setVisibility(View.INVISIBLE);
        im_next_play.setVisibility(View.INVISIBLE);
        im_re_play.setVisibility(View.INVISIBLE);
        videoView.start();
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Deletes a file, or a folder with everything under it, depth first.
     */
    public static void deleteFolder(File folder) {
        // listFiles gives null for a plain file, which is why the loop runs only for directories.
        File[] files = folder.listFiles();
        if (folder.isDirectory()) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        folder.delete(); // a plain file, or a folder that has been emptied above
    }

    // key generation

    private void toGenerateKey() {
        // Derives 48 bytes with PBKDF2WithHmacSHA1 at 1000 iterations and 384 bits, then splits
        // them into a 32-byte key and a 16-byte IV.
        SecretKeyFactory factory = null;
        try {
            factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The salt is the 38-byte form built by GetBytes.
        PBEKeySpec spec = new PBEKeySpec(encryptKey.toCharArray(),
                GetBytes(SaltKey), 1000, 384);
        SecretKey secretKey = null;
        try {
            secretKey = factory.generateSecret(spec);
        } catch (InvalidKeySpecException e) {

            e.printStackTrace();
        }
        // iv_key wraps all 48 derived bytes as an AES key.
        iv_key = new SecretKeySpec(secretKey.getEncoded(), "AES");
        s_key = new byte[32];
        s_iv = new byte[16];
        // Bytes 0 to 31 become s_key and bytes 32 to 47 become s_iv.
        System.arraycopy(secretKey.getEncoded(), 0, s_key, 0, 32);
        System.arraycopy(secretKey.getEncoded(), 32, s_iv, 0, 16);
    }

    // UTF-16LE style bytes of the first 19 characters: each byte followed by a zero byte
    static byte[] GetBytes(String s) {

        // Only the first 19 bytes of the string's default-charset encoding are used.
        byte[] b = new byte[38];

        int index = 0;

        for (int i = 0; i < 19; i++) {

            // Each string byte lands at an even index and the odd index after it stays 0.
            b[index] = s.getBytes()[i];

            b[index + 1] = (byte) 0;

            index += 2;

        }

        return b;

    }


    /**
     * Decrypts a whole byte array with AES in CBC mode using the given key and IV.
     */
    public static byte[] decryptNew(byte[] data, byte[] arrgetKey, byte[] iv) {

        String trasformation = "AES/CBC/PKCS7Padding";
        Cipher aesCipher = null;
        byte[] decodedFile = new byte[0];
        try {
            aesCipher = Cipher.getInstance(trasformation);
            SecretKeySpec aesKey = new SecretKeySpec(arrgetKey, "AES");

            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(
                    iv));

            // doFinal also removes the padding.
            decodedFile = aesCipher.doFinal(data);

            Log.d("Encrypt", "decrypt() returned: " + decodedFile);

            return decodedFile;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Any of the caught failures returns the empty array created above.
        return decodedFile;

    }


    /**
     * Picks a new cache subfolder name for the next decrypted copy.
     */
    public void randomIntger() {
        Random rand = new Random();
        /*
        * Generate a random number from 0 to 99999
        * */
        randomInt = rand.nextInt(100000);
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view nothing happens.
     */
    public void InvisibleKeyboard(MediaController ctlr) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Asks the input manager to show the keyboard for the focused view.
     */
    public void VisibleKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Leaves search: hides the keyboard and cursor, empties the field and hides the close button.
     */
    public void cleartext() {
        InvisibleKeyboard(ctlr);
        et_search_edit.setCursorVisible(false);
        // Emptying the field fires onTextChanged, which clears the adapter filter and brings back
        // the full list.
        et_search_edit.setText("");

        searchQueryString = et_search_edit.getText().toString();

        im_search_close.setVisibility(View.INVISIBLE);
        searchCloseButton = false;
    }

    /**
     * Enters search mode by showing the cursor and the close button.
     */
    public void textvisible() {
        et_search_edit.setCursorVisible(true);
        im_search_close.setVisibility(View.VISIBLE);
        searchCloseButton = true;

    }

    /**
     * Stores the adapter's empty-list flag in isSet.
     */
    @Override
    public void setEmptyMsg(boolean b) {
        isSet = b;
    }


    /**
     * Adds the full-screen caption and back buttons for phones over the player. The back button
     * locks portrait, restores the panels and the caption button image, and removes the overlay.
     */
    public void ccFullScreenVisibiltyInPhone() {

        // access the imageButtons
        if (frame != null) {
            view_cc_fullScreen = ((Activity) context)
                    .getLayoutInflater()
                    .inflate(R.layout.enlarge_cc_controllers, null);
            ib_image_cc_fullscreen_demo = (ImageButton) view_cc_fullScreen
                    .findViewById(R.id.ib_image_cc_fullscreen);
            ib_image_backto_fullscreen_demo = (ImageButton) view_cc_fullScreen
                    .findViewById(R.id.ib_image_backto_fullscreen);

            ib_image_cc_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cc_status) {
                                cc_status = false;
                                subTitleEnabled = false;

                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs);
                            } else {
                                cc_status = true;
                                subTitleEnabled = true;
                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs_selected);
                            }
                            subtitle(cc_status);

                        }
                    });
            ib_image_backto_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (ctlr != null)
                                ctlr.hide();

                            ib_image_backto_fullscreen_demo
                                    .setVisibility(View.INVISIBLE);
                            ib_image_cc_fullscreen_demo
                                    .setVisibility(View.INVISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            isFullScreen = false;
                            rl_Title_and_description_holder
                                    .setVisibility(View.VISIBLE);
                            rl_settings_list_holder.setVisibility(View.VISIBLE);

                            ll_titleWrapper.setVisibility(View.VISIBLE);

                            if (subTitleEnabled) {
                                im_cc_button
                                        .setImageResource(R.drawable.cc_selected);
                                cc_status = true;
                            } else {
                                im_cc_button.setImageResource(R.drawable.cc);
                                cc_status = false;
                            }

                            frame.removeView(view_cc_fullScreen);
                            showSystemUI();
                        }
                    });

            if (subTitleEnabled) {
                ib_image_cc_fullscreen_demo
                        .setImageResource(R.drawable.cc_fs_selected);
                cc_status = true;
            } else {
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
                cc_status = false;
            }
            // isViewAdded keeps landscapeConfiguration from adding the overlay again.
            frame.addView(view_cc_fullScreen);
            isViewAdded = true;
        }

    }

    /**
     * Adds the full-screen caption and back buttons used after the full-screen button. The back
     * button goes through switchFromFullscreenToNormalView, and each call inflates a new overlay.
     */
    public void ccFullScreenVisibilityControl() {
        // access the imageButtons
        if (frame != null) {

            view_cc_fullScreen = ((Activity)context).getLayoutInflater().inflate(R.layout.enlarge_cc_controllers, null);
            ib_image_cc_fullscreen_demo = (ImageButton) view_cc_fullScreen.findViewById(R.id.ib_image_cc_fullscreen);
            ib_image_backto_fullscreen_demo = (ImageButton) view_cc_fullScreen.findViewById(R.id.ib_image_backto_fullscreen);

            ib_image_cc_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cc_status) {
                                cc_status = false;
                                subTitleEnabled = false;

                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs);
                            } else {
                                cc_status = true;
                                subTitleEnabled = true;
                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs_selected);
                            }
                            subtitle(cc_status);

                        }
                    });
            // Leaving full screen is handled in one place for this overlay.
            ib_image_backto_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switchFromFullscreenToNormalView();
                        }
                    });

            if (subTitleEnabled) {
                ib_image_cc_fullscreen_demo
                        .setImageResource(R.drawable.cc_fs_selected);
                cc_status = true;
            } else {
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
                cc_status = false;
            }

           frame.addView(view_cc_fullScreen);

        }

    }


    public String getDescrptnValue() {
        return descrptnValue;
    }

    public void setDescrptnValue(String descrptnValue) {
        this.descrptnValue = descrptnValue;
    }

	/**
	 * After the activity returns from being stopped, it reconciles each item's status with the
	 * files on disk and the global queue, then writes each status to the database. It then
	 * restores the playback position and republishes the activity handle.
	 */
	@Override
	protected void onResume() {

		System.out.println("XXXVideoViewWithPlayList.onResume");

		// Skipped on the resume right after onCreate, where the builders have just set the
		// statuses.
		if (!isOnCreateStateCalled) {

			if (playListAdapter != null && playListAdapter.data != null &&
					!(playListAdapter.data.size() == 0)) {

				for (int j = 0; j < playListAdapter.data.size(); j++) {

					// An existing file marks the item downloaded. A missing file for an item
					// recorded as downloaded sets it back to not yet downloaded and ends that
					// item's loop.
					for (int j1 = 0; j1 < playListAdapter.data.get(j).getDownloadPath().length; j1++) {

						String id = playListAdapter.data.get(j).getId();

						filePathName = VideoDownloadingQueue.DEFAULTVIDEOS_PATH
								+ File.separatorChar + folderName
								+ File.separatorChar + id;

						File f = new File(filePathName);
						// All clips share one file path per item, so each pass checks the same
						// file.
						if (f.exists() && f.isFile()) {
							updateStatusInArray(j, context.getResources()
									.getInteger(R.integer.download_read));
						}
						else {
							// A downloaded item whose file has gone is shown as not yet
							// downloaded.
							if(playListAdapter.data.get(j).getDownloadStatus() == context.getResources().
									getInteger(R.integer.download_read)){
								updateStatusInArray(j, context.getResources()
										.getInteger(R.integer.download_yet_to_start));
								break;
							}

						}
					}

					if(ahaapp != null && ahaapp.getNewPlayListModelData() != null
							&& ahaapp.getNewPlayListModelData().size()>0
							&& !checkItemExitsGlobally(ahaapp.getNewPlayListModelData(),playListAdapter.data.get(j).getId())) {

						int pos = returnPositionItemExitsGlobally(ahaapp.getNewPlayListModelData(),
								playListAdapter.data.get(j).getId());

						if(pos != -1 ){
							ahaapp.getNewPlayListModelData().get(pos).getDownloadStatus();

							updateStatusInArray(j,context.getResources()
									.getInteger(R.integer.download_yet_to_start));
						}
					}

					// Each item's final status is written to the database.
					updateDB(j, playListAdapter.data.get(j).getDownloadStatus(),
							playListAdapter.data);
				}
				System.out.println("Notify ....2 ");
				// The list is redrawn once after all items are handled.
				playListAdapter.notifyDataSetChanged();

			}

		}


		im_search_close.setVisibility(View.INVISIBLE);
		et_search_edit.setCursorVisible(false);
		InvisibleKeyboard(null);
		// Seeks back to where onPause left off and shows the controller.
		if (videoView != null && progress > 0) {
			progressBar.setVisibility(View.INVISIBLE);
			videoView.seekTo(progress);
			System.out.println("check invisible 9");
			progressBar.setVisibility(View.INVISIBLE);
			if (ctlr != null)
				ctlr.show();
		}

		// Republishes the static activity handle cleared during teardown.
		setActivity(true);
		super.onResume();
	}

	/**
	 * Back first leaves full screen; only outside full screen does it close the activity. While a
	 * bulk task runs it closes at once.
	 */
	@Override
	public void onBackPressed() {

		// With no bulk task, full screen is left before anything else.
		if (!downloadAll) {

			System.out
					.println("..............2.......VideoViewWithPlayList.onBackPressed");

			// A tablet in full screen restores its panels and places the video beside the list.
			if (isTablet && isFullScreen) {

				if (subTitleEnabled) {
					im_cc_button.setImageResource(R.drawable.cc_selected);
					cc_status = true;
				} else {
					im_cc_button.setImageResource(R.drawable.cc);
					cc_status = false;
				}

				ib_image_backto_fullscreen_demo.setVisibility(View.INVISIBLE);
				ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
				isFullScreen = false;

				rl_Title_and_description_holder
						.setVisibility(View.VISIBLE);

				rl_search_list_holder.setVisibility(View.VISIBLE);
				rl_settings_list_holder.setVisibility(View.VISIBLE);
				ll_titleWrapper.setVisibility(View.VISIBLE);

				showSystemUI();
				frameLayoutParamsWithList();
				return;

			}

			else if (!isTablet && isFullScreen) {

				// A phone in full screen leaves it without closing.
				switchFromFullscreenToNormalView();
				return;

			} else {

				// Closing releases the orientation and marks the back press so onPause tears down
				// the player.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				System.out
						.println("..............8.......VideoViewWithPlayList.onBackPressed");

				isPressedOnBackPress = true;
				setActivity(false);
				finish();


				// After finish, the flags are cleared and the decrypted cache folder removed.
				if(!isFullScreen){
					isLandscape = false;

					isTablet = false;



						if (randomInt >= 0) {

							deleteFile = new File(getCacheDir().getPath()
									+ File.separatorChar
									+ randomInt);
						}

						if (deleteFile.exists()) {
							deleteFolder(deleteFile);
						}
				}


				System.out
						.println("..............3.......VideoViewWithPlayList.onBackPressed");

			}

		} else {

			// During a bulk task the activity closes without layout handling.
			setActivity(false);
			finish();

		}

		// Reached only on the closing paths, since the full-screen branches return early.
		super.onBackPressed();
	}

	/**
	 * Saves the position, pauses playback and, when leaving through back, tears down the player.
	 */
	@Override
	protected void onPause() {

		System.out.println("ddd 39 ");

		im_search_close.setVisibility(View.INVISIBLE);
		et_search_edit.setCursorVisible(false);
		InvisibleKeyboard(null);

		if (videoView != null) {
			// The saved position is what onResume seeks back to.
			progress = videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}

		// The flag is cleared first so this teardown runs once.
		if(isPressedOnBackPress){
			isPressedOnBackPress = false;
			callingdestroy();
			setActivity(false);
		}

		super.onPause();
	}

	/**
	 * Dismisses the decrypt dialog and re-enables the file reconciliation for the next onResume.
	 */
	@Override
	protected void onStop() {
		// The next onResume comes from a return and not from creation.
		isOnCreateStateCalled = false;
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		System.out.println("ddd 42 ");

		// A back press that reaches onStop closes the activity.
		if(isPressedOnBackPress){
			setActivity(false);
			finish();
		}
		super.onStop();
	}

	/**
	 * Reads the media rows, removes the decrypted cache folder, stops the sensor listener, tears
	 * down the player and unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {

		try {
			// Database errors here are only logged so the teardown continues.
			videohelper = new VideoInformations(this, folderName);
			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (randomInt >= 0) {

			deleteFile = new File(getCacheDir()
					.getPath() + File.separatorChar + randomInt);
		}

		if (deleteFile.exists()) {
			deleteFolder(deleteFile);
		}

		setActivity(false);
		// The orientation listener exists only on phones.
		if (orientationChangeListener != null) {
			orientationChangeListener.disable();
		}

		System.out
				.println("..............13.......VideoViewWithPlayList.onDestroy");

		// Can run a second time after a back press; the player steps are guarded by the videoView
		// null check.
		callingdestroy();

		// Unregisters only what registerNetworkStateReceiver registered.
		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
		}

		finish();


		super.onDestroy();
	}

	/**
	 * Releases the player and both polls, drops the adapter's inflater and clears the
	 * application's download queue reference.
	 */
	private void callingdestroy() {

		System.out.println("VideoViewWithPlayList.callingdestroy...1");

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (videoView != null) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				videoView.setOnInfoListener(null);
			}
			// Setting the field to null ends mHandler's progress chain on its next message.
			videoView = null;
		}
		// Empties the controller's view hierarchy.
		ctlr.removeAllViews();
		subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
		pauseAtHandler.removeCallbacks(pauseAtProcessesor);

		// The adapter's inflater is cleared as part of the teardown.
		if (playListAdapter != null) {
			playListAdapter.inflater = null;
		}
		// Clears the application's download queue reference.
		if (ahaapp != null) {
			ahaapp.setDownloadVideoQueue(null);

		}

	}

	/**
	 * This run when config changes for screen rotation
	 */

	public void updateProgressCountAfterRotation(int index, String status) {
		if (playListAdapter != null) {
			playListAdapter.updateProgressBar(index, status);
		}

	}

	/**
	 * Refreshes the play list after an item is deleted
	 */
	@Override
	public void resetPlayList(boolean downloadQueue) {
		// Forwards the deletion refresh to the adapter.
		playListAdapter.updateListViewAfterDeletion(downloadQueue);

	}

	/** Converting dp to pixel */
	public static float convertDpToPixel(Context context, int dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales dp by densityDpi / 160; for example, 160 dp at 320 dpi gives 320 px.
		return dp * (metrics.densityDpi / 160f);
	}

	// sizes the video view to sit beside the play list
	public void frameLayoutParamsWithList() {
		if (videoView != null) {
			framelayoutParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
		}

		// A wrapping width lets the video take its natural width beside the list.
		framelayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;

		framelayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;

		videoView.setLayoutParams(framelayoutParams);
	}

	// sizes the video view to fill the screen without the play list
	public void frameLayoutParamsWithOutList() {

		if (videoView != null) {
			framelayoutParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
		}

		// Both orientations fill the frame; the height is set again after the branch.
		if (isLandscape) {

			framelayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
			framelayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;

		}

		else {

			framelayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
			framelayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;
		}

		framelayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;

		videoView.setLayoutParams(framelayoutParams);
	}

	/**
	 * Sets the status of the listItems entry at position, then the adapter entry with the same id,
	 * then the database row.
	 */
	private void setDownLoadStatusInArrayNDb(int position, int status) {
		String id = listItems.get(position).getId();

		// Updating downloadStatus in playlistModel Array..
		listItems.get(position).setDownloadStatus(status);

		if (playListAdapter != null) {
			for (int i = 0; i < playListAdapter.data.size(); i++) {
				if (id.equals(playListAdapter.data.get(i).getId())) {
					playListAdapter.data.get(i).setDownloadStatus(status);
					break;
				}

			}
		}
		updateDB(id,status);
	}

	/**
	 * index is a position in the adapter's data; the status is mirrored into listItems by id and
	 * written to the database.
	 */
	private void updateStatusInArray(int index, int downloadStatus) {

		String id = playListAdapter.data.get(index).getId();
		playListAdapter.data.get(index).setDownloadStatus(downloadStatus);

		setListItemStatusForSelectedPosition(downloadStatus, id);
		updateDB(id,downloadStatus);
	}

	/**
	 * Sets the status of the global queue entry at index and writes it to the database; the
	 * adapter is not touched here.
	 */
	private void updateStatusInGlobalArray(int index, int downloadStatus) {

		String id = ahaapp.getNewPlayListModelData().get(index).getId();

		ahaapp.getNewPlayListModelData().get(index)
				.setDownloadStatus(downloadStatus);

		updateDB(id,downloadStatus);
	}

	/**
	 * FUNCTION to UPDATE_DB
	 * @param id_listItem id of the current item which need to update
	 * @param downloadStatus downloadStatus to be updated
	 */
	private void updateDB(String id_listItem, int downloadStatus) {
		// Uses the static activity handle as the helper's context.
		videohelper = new VideoInformations(activity, folderName);
		videohelper.updateDownloadStatus(folderName, id_listItem,downloadStatus);
		videohelper.close();
		// The button is refreshed after each write unless a bulk task is running, and that task
		// refreshes it when it ends.
		if(getStatus_downloadAll() == false) {
			downloadAllvideosStatus();
		}
	}

	/**
	 * Updates the first adapter item with the id and its listItems twin.
	 */
	private void setDownloadStatusInAdapter(String id, int downloadStatus) {

		for (int i = 0; i < playListAdapter.data.size(); i++) {
			if (id.equals(playListAdapter.data.get(i).getId())) {
				playListAdapter.data.get(i).setDownloadStatus(downloadStatus);
				setListItemStatusForSelectedPosition(downloadStatus, id);
				break;
			}

		}
	}

	@Override
	public void downloadAllvideosStatus() {

		// Update Views Based on Global Array-Impacts Download All Button

		currentDownloadStatus = 0;
		readCount = 0;
		inProgressCount = 0;
		waitingCount = 0;
		yetToStartCount = 0;

		// Counts each status across listItems to choose the button state.
		for (int i = 0; i < listItems.size(); i++) {
			currentDownloadStatus = listItems.get(i).getDownloadStatus();

			if (currentDownloadStatus == context.getResources().getInteger(
					R.integer.download_yet_to_start)) {

				yetToStartCount++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_waiting)) {

				waitingCount++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_in_progress)) {

				inProgressCount++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_read)) {

				readCount++;
			}
		}

						((Activity) context).runOnUiThread(new Runnable(){

							@Override
							public void run()
							{
								// All downloaded hides and disables the button. For example, 3
								// items with 2 downloaded and 1 waiting make the sum 3, so the
								// button offers to stop; with 1 not yet downloaded the button
								// offers to download all.
								if (readCount == listItems.size())
								{
									btn_download_all_videos.setClickable(false);
									setDownLoadAllButtonUi(getString(R.string.stop_downloading), false, R.drawable.round_edge_disabled, getString(R.string.disabled), View.GONE);
								}
								else if ((readCount + inProgressCount + waitingCount) == listItems.size())
								{
									// Every item is downloaded or in the queue, so the button
									// offers to stop.
									setDownLoadAllButtonUi(getString(R.string.stop_downloading), true, R.drawable.round_edge_stop_enabled, getString(R.string.enabled), View.VISIBLE);
								}
								else
								{
									setDownLoadAllButtonUi(getString(R.string.download_all_videos), true, R.drawable.rounded_edges, getString(R.string.enabled), View.VISIBLE);
								}
							}
						});
	}




	/**
	 * The tag holds the enabled or disabled text that downloadAllButton compares against.
	 */
	private void setDownLoadAllButtonUi(String txt,boolean clickable,int backgroundId, String tag,int visibility)
	{
		btn_download_all_videos.setText(txt);
		btn_download_all_videos.setEnabled(clickable);
		btn_download_all_videos.setBackgroundResource(backgroundId);
		btn_download_all_videos.setTag(tag);
		btn_download_all_videos.setVisibility(visibility);

	}

	// Updates the item's status in the given list and in the database
	public void updateDB(int index, int downloadStatus,
			ArrayList<NewPlayListModel> listItems) {

		// index is a position in the list passed in, which may be the adapter's data or the global
		// queue.
		listItems.get(index).setDownloadStatus(downloadStatus);
		videohelper = new VideoInformations(this, folderName);
		videohelper.updateDownloadStatus(folderName,
				listItems.get(index).getId(),downloadStatus);
		videohelper.close();
		if(getStatus_downloadAll() == false) {
			downloadAllvideosStatus();
		}

	}

	/**
	 * Handles the end of the last clip: shows the replay button when replay is on; otherwise
	 * returns to the caller with result 101, the video id and iPanel state when an iPanel state is
	 * set, or simply closes.
	 */
	public void lastvideoItem(){

		// The iPanel state is read from listItems at the selected index.
		Ipanel_state = listItems.get(selectedVideoIndex).getIpanel_State();

		// Replay takes priority over closing.
		if (replay.equals("yes") && listItems.size() >= 1) {

			tv_pause_msg
					.setText(R.string.tv_pause_Click_tap_replay);
			im_re_play.setVisibility(View.VISIBLE);

		}

		else if (Ipanel_state != null && !Ipanel_state.isEmpty()) {
			// Before returning a result, the media rows are read and the decrypted folder removed.
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(getCacheDir().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			// The caller receives the finished video and its iPanel state.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("currentVideoId", currentVideoId);
			returnIntent.putExtra("Ipanel_state", Ipanel_state);
			// Result code 101 marks a return that carries these extras.
			setResult(101, returnIntent);
			finish();

		} else {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(getCacheDir().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			finish();
		}
	}




	/**
	 * Handles the end of a clip that is not last: closes when interaction is on, returns result
	 * 101 when an iPanel state is set, and otherwise follows the next-play and replay settings.
	 */
	public void setNextVideoItemToPlay() {

		Ipanel_state = listItems.get(selectedVideoIndex).getIpanel_State();

		// Interaction closes the activity without a result.
		if (interaction != null && interaction.equals("yes")) {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(getCacheDir().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			finish();

		}

		else if (Ipanel_state != null && !Ipanel_state.isEmpty()) {
			// An iPanel state returns the same result as in lastvideoItem.
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(getCacheDir().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			Intent returnIntent = new Intent();
			returnIntent.putExtra("currentVideoId", currentVideoId);
			returnIntent.putExtra("Ipanel_state", Ipanel_state);
			setResult(101, returnIntent);
			finish();

		} else {

			// With next-play ON the next item starts at once.
			if (nextPlay != null && nextPlay.equals("ON")) {
				// Callers reach this only when a later item exists.
				selectedVideoIndex++;
				selectedVideoId = playListAdapter.data
						.get(selectedVideoIndex).getId();
				playListAdapter.updateListView();
				progressBar.setVisibility(View.INVISIBLE);

					if (randomInt >= 0) {

						deleteFile = new File(getCacheDir().getPath()
								+ File.separatorChar
								+ randomInt);
					}

					if (deleteFile.exists()) {
						deleteFolder(deleteFile);
					}
				startPlaying(selectedVideoIndex);

			} else if (nextPlay != null && replay != null
					&& replay.equals("yes") && nextPlay.equals("OFF")) {

				// Next-play OFF with replay shows both the replay and the next buttons.
				progressBar.setVisibility(View.INVISIBLE);

				tv_pause_msg.setText(R.string.tv_pause_Click_tap_replay_or_play);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) im_next_play
						.getLayoutParams();
				// A left margin of 30 places the next button beside the replay button.
				params2.leftMargin = 30;
				im_next_play.setLayoutParams(params2);

				im_re_play.setVisibility(View.VISIBLE);

			} else if (nextPlay != null && replay != null
					&& replay.equals("no") && nextPlay.equals("OFF")) {

				// Next-play OFF without replay leaves only the next button in its normal place.
				progressBar.setVisibility(View.INVISIBLE);

				tv_pause_msg.setText(R.string.tv_pause_Click_tap);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) im_next_play
						.getLayoutParams();
				params2.leftMargin = 0;
				im_next_play.setLayoutParams(params2);

			}


		}
	}

		 /**
		  * Formats milliseconds as zero-padded HH:MM:SS for comparison with pause marks.
		  */
		 public static String splitToComponentTimes(long ms)
		 {
		        // For example, 3,725,000 ms is 1 hour, 62 minutes minus 60 giving 2, and 3725
		        // seconds minus 3720 giving 5, so the text is 01:02:05.
		        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)), TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));     		       
		 }
		 	
		@Override
		protected void attachBaseContext(Context base) {
			super.attachBaseContext((AudioServiceActivityLeak.preventLeakOf(base)));
		}
		
		 
		 public int getCurrentVideoDownloadStatus() {
			return currentVideoDownloadStatus;
		}

		/**
		 * Records the status of the video being played, which listViewIemClick compares.
		 */
		public void setCurrentVideoDownloadStatus(int currentVideoDownloadStatus) {
			System.out.println("Testing_video--> Inside setCurrentVideoDownloadStatus "+currentVideoDownloadStatus);
			this.currentVideoDownloadStatus = currentVideoDownloadStatus;
		}
		
		/**
		 * Handles a clip whose file could not be found: resets its status everywhere to not yet
		 * downloaded, drops it from the queue, tells the user and starts the next queued download.
		 */
		public void  showFileNotFound(final String mvideoName,final boolean isInputStreamNull) {
					         
			 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Resets the first queue entry with this id.
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
					for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(mvideoName)){
							System.out.println(TAG+" VideoViewWithPlayList.showFileNotFound()...1");
							ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
							break;
						}									
					}
				} 
				
				setDownloadStatusInAdapter(mvideoName, context.getResources().getInteger(R.integer.download_yet_to_start));				
				
				updateDB(mvideoName,context.getResources().getInteger(R.integer.download_yet_to_start));
				// The entry leaves the queue after its status is reset.
				removingItemFromGlobalArray(mvideoName);
				
				if(playListAdapter!=null && playListAdapter.currentDownloadingVideoId!=null && playListAdapter.currentDownloadingVideoId.equals(mvideoName)){
					
					playListAdapter.currentDownloadingVideoId=null;
				}
							
				downloadAllvideosStatus();
				playListAdapter.updateListView();
				
				// A null input stream only gets a toast; other cases show a dialog, at most one at
				// a time.
				if(!isInputStreamNull){
					
				
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewWithPlayList.this);
			    builder.setMessage(getString(R.string.file_not_found));
			    builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
			        
			        public void onClick(DialogInterface dialog, int which) {
			           
			            if(dialog!=null) {
							dialog.dismiss();
			            }
			        }
			    });			    
			    // No second dialog is stacked while one is showing.
			    if(alertDialog==null || !alertDialog.isShowing()){
			    	alertDialog = builder.create();
			    	alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	alertDialog.show();
			    	}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
				}
				// Moves on to the head of the queue.
				DownloadStartOrContinue();
			}	 			      
			      
			  });
			
		}
		 /**
		  * Starts the head of the global queue: marks it in progress, points the shared constants
		  * at index 0 and hands it to the running service's basket, or to the adapter when there
		  * is none.
		  */
		 private void DownloadStartOrContinue() {
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){

					if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0)
					{
						if(playListAdapter!=null) {
							playListAdapter.currentDownloadingVideoId=ahaapp.getNewPlayListModelData().get(0).getId();
						}
						
						// The head of the queue is always the one started.
						ahaapp.getNewPlayListModelData().get(0).setDownloadStatus(context.getResources().getInteger(R.integer.download_in_progress));
						DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION=0;
						DownLoadVideoConstants.data=ahaapp.getNewPlayListModelData();
						updateDB(0, context.getResources().getInteger(R.integer.download_in_progress), ahaapp.getNewPlayListModelData());
						if(playListAdapter!=null){
						
						// A running service takes the item together with its sequence content
						// lengths.
						if(DownLoadVideoService.basket!=null)
						{
							final List<SequenceContent> seqContent=playListAdapter.getSequencetotalContentLength(DownLoadVideoConstants.data.get(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION).getId(),folderName);
							DownLoadVideoService.basket.fetchDownloading(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION,seqContent);
						}
						else
						{
							playListAdapter.startDownloading(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION, ahaapp.getNewPlayListModelData());
						}
								
							}
					}
				}
			}

		/**
		 * Passes the finished or failed item to the adapter for the next download when online,
		 * then decrypts and plays the downloaded file for bookname if it now exists.
		 */
		public void updateListItem(String videoId,String errorMessage){

			 	System.out.println(TAG+" VideoViewWithPlayList.updateListItem update call");
				// The next download starts only when a network is connected.
				if(playListAdapter!=null && isOnline()){						
				playListAdapter.downloadNextItem(videoId,errorMessage);								
				}	
				
				
				
				// bookname still names the item last set for playback.
				this.filePathName=VideoDownloadingQueue.DEFAULTVIDEOS_PATH+File.separatorChar+folderName+File.separatorChar+bookname;		
				
				File file=new File(filePathName);
				if(file.exists() && file.isFile()){	
					
					if(callFreeSpaceCalculation(file.length())){     				
	     			
						if(!isDecryptTaskRunning) {
							new decrypt().execute(file.getAbsolutePath(),bookname);
						}
					}
					else{
						alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
					}
				}

		}
		
		/**
		 * After a download failure, resets the item to not yet downloaded in the queue or the
		 * database, updates its row and the button, and removes it from the queue.
		 */
		public void updateListItemAfterException(final String status,final String fileid) {
			runOnUiThread(new Runnable() {
				
				public void run() {
					try {
						// Nothing is changed while offline.
						if(isOnline()){
							if(playListAdapter!=null && playListAdapter.data!=null && playListAdapter.data.size()>0){	
								

								
								if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
									for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
										if(ahaapp.getNewPlayListModelData().get(i).getId().equals(fileid))
										{																					
											updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_yet_to_start));
											break;
										}									
									}
								} else {
									// Without a queue, only the database row is reset.
									int status_db=context.getResources().getInteger(R.integer.download_yet_to_start);
									updateDB(fileid, status_db);
								}
								
								setDownloadStatusInAdapter(fileid, context.getResources().getInteger(R.integer.download_yet_to_start));
								System.out.println("Notify ....5 ");
								downloadAllvideosStatus();
								removingItemFromGlobalArray(fileid);
								playListAdapter.notifyDataSetChanged();
								
								
							}								
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			 			      
			      
			  });			
		}
		 
		 /**
		  * Shows a non-cancelable warning. It posts to the UI thread, so the decrypt task's
		  * background code can call it.
		  */
		 public void alertUnableMsg(final String Msg){
			 
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.string.Warning));
					builder.setMessage(Msg)
					.setCancelable(false)
					.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {		            	
						public void onClick(DialogInterface dialog, int id) {
							if(dialog!=null){
								dialog.dismiss();
							}
						}
					});		
					AlertDialog alert = builder.create();		
					alert.show();	
					
				}
			});
			 
		 }

		/**
		 * Passes download progress to the adapter; a progress of 0 or more also clears the
		 * service's isPeekElement flag.
		 */
		public void updateProgressCount(int progress,String status) {
			if(progress>-1){
			DownLoadVideoService.isPeekElement=false;
			}
			if(playListAdapter!=null) {
				playListAdapter.updateProgressBar(progress,status);
			}
			
		}
	
		public boolean getdownloadAll() {
			return  downloadAll;
		}

		public void setdownloadAll(boolean status_downloadAll) {
			this.downloadAll=status_downloadAll;
		}

		/**
		 * Reports whether a bulk task is running.
		 */
		@Override
		public boolean getStatus_downloadAll(){
			return getdownloadAll();
		}

		/**
		 * Removes the decrypted copy and the random cache folder it sits in.
		 */
		public void delete_randomFile() {
			VideoDownloadingQueue.deleteFiles(decryptedFile.getAbsolutePath());
			
			if(randomInt>=0){
				deleteFile=new File(getCacheDir().getPath()+File.separatorChar+randomInt);	
			}
			if(deleteFile.exists()){		
				deleteFolder(deleteFile);	
			} 
		}
		
		/**
		 * Pauses downloads on loss; on return resumes playback at the saved position and, five
		 * seconds later, the paused download.
		 */
		public void DownloadingResumeOrNot(boolean status_networkAvailable) {
			isnetworkAvailable=status_networkAvailable;
			
			if(!status_networkAvailable) {

				if(playListAdapter!=null) {
					 stopDownloadingAfterNetworkDisconnect(); 
				}
			} else {
				// Playback resumes at the saved position as soon as the network is back.
				videoView.seekTo(progress);
		 	    videoView.start();	
		 		Handler handler = new Handler();
				// The delay gives the connection time to settle before the download resumes.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
				 
						if(playListAdapter!=null  && ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && isOnline()) {
							resumeDownloading();															 			 		
							playListAdapter.updateListView();	
						} 
						
					}
				}, 5000);
			}	
		}

		/**
		 * Pauses the item recorded as currently downloading when it is in progress, shows the
		 * network alert unless one was just shown, and refreshes the list and button.
		 */
		public void stopDownloadingAfterNetworkDisconnect() {
			if(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID!=null){
					
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
					for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID) && (ahaapp.getNewPlayListModelData().get(i).getDownloadStatus()==context.getResources().getInteger(R.integer.download_in_progress)))
						{		
							// Saves the position and pauses playback along with the alert.
							if(!alertAlreadyProvided){
								progress= videoView.getCurrentPosition();
								if(videoView.isPlaying()) {
								videoView.pause();
								} 
 								showAlert(getResources().getString(R.string.network_not_available),getResources().getString(R.string.network));
							}

							// The paused status goes to the queue, the database and the adapter.
							updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_pause));		
 							setDownloadStatusInAdapter(ahaapp.getNewPlayListModelData().get(i).getId(), context.getResources().getInteger(R.integer.download_pause));
							break;
						}									                            
					}
				}				
			}
			
			downloadAllvideosStatus();
			playListAdapter.updateListView();
			// No item counts as currently downloading afterwards.
			playListAdapter.currentDownloadingVideoId=null;

		}
		
		/**
		 * Returns a copy of the original with one entry removed for each filter item that matches
		 * by id. For example, original a, b, c filtered by b gives a, c. The inner loop breaks
		 * right after each removal, so its iterator is not used again.
		 */
		public ArrayList<NewPlayListModel> getFilteredSet(ArrayList<NewPlayListModel> originalList, ArrayList<NewPlayListModel> filterList) {
			ArrayList<NewPlayListModel> resultList = new ArrayList<NewPlayListModel>(originalList);
			for (NewPlayListModel filterItem : filterList) {
				for (NewPlayListModel resultItem : resultList) {
					// Items are matched by id, not by reference.
					if(!filterItem.getId().equals(resultItem.getId())) continue;
					resultList.remove(resultItem);
					break;
				}
			}
			return resultList;
		}
		/**
		 * Stops the service's downloads, pauses the current item, resets waiting items, and
		 * removes this playlist's items from the global queue; the queue becomes null when nothing
		 * else is left in it.
		 */
		public boolean stopAllCurrentDownloadingPlaylist(){
			
			// The running basket, if any, is stopped first.
			if(DownLoadVideoService.basket!=null){
				DownLoadVideoService.basket.stopAllDownloading(true);
			}
		
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {

					for (int j = 0; j < playListAdapter.data.size(); j++) {

						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(playListAdapter.data.get(j).getId())){
							if( playListAdapter.data.get(j).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)){
					 		                   				
			                   				ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_pause));
			                   				updateStatusInArray(j, context.getResources().getInteger(R.integer.download_pause));
			                   			} else if(playListAdapter.data.get(j).getDownloadStatus() == context.getResources().getInteger(R.integer.download_waiting)){
			                   				// Waiting items go back to not yet downloaded.
			                   				ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
			                   				updateStatusInArray(j, context.getResources().getInteger(R.integer.download_yet_to_start));
			                   			}
					        	
					          }
						}
			     }
					ArrayList<NewPlayListModel> filterList=new ArrayList<NewPlayListModel>();
					// Whatever other playlists queued stays in the queue.
					filterList=getFilteredSet(ahaapp.getNewPlayListModelData(),listItems);
					
					if(filterList.size()>0){
					if(ahaapp!=null ){
					ahaapp.setNewPlayListModelData(filterList);
					}
					}else {
						ahaapp.setNewPlayListModelData(null);
					}
			 
			}
			return true;				
		}
		
		/**
		 * True when any entry in the list has the given id; a null list or id gives false.
		 */
		private boolean checkItemExitsGlobally(ArrayList<NewPlayListModel> newPlayListModelData,String Id){
			if(newPlayListModelData!=null && Id!=null){
				for (int i = 0; i < newPlayListModelData.size(); i++) {
					if(newPlayListModelData.get(i).getId().equals(Id))
						return true;
					
				}
				
			}
			return false;
			
			
		}
		
		/**
		 * Index of the first entry with the given id, or -1.
		 */
		private int returnPositionItemExitsGlobally(ArrayList<NewPlayListModel> newPlayListModelData,String Id){
			if(newPlayListModelData!=null && Id!=null){
				for (int i = 0; i < newPlayListModelData.size(); i++) {
					if(newPlayListModelData.get(i).getId().equals(Id))
						return i;
					
				}
				
			}
			return -1;
			
			
		}
		/**
		 * Resets the current download, when status is true, and every waiting item to not yet
		 * downloaded, updates the adapter and empties the queue.
		 */
		public void stopDownloadingIfNoFreeSpace(boolean status) {


			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				


			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					
					// The current item is reset only when status asks for it.
					if(ahaapp.getNewPlayListModelData().get(i).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)){
						if(status){
							updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_yet_to_start));							
						}
					} else if(ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources().getInteger(R.integer.download_waiting)){
               			updateStatusInGlobalArray(i, context.getResources().getInteger(R.integer.download_yet_to_start));
               		}
				}																	
			}
			setDownloadStatusInAdapter(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID, context.getResources().getInteger(R.integer.download_yet_to_start));
			// The queue is dropped entirely after the reset.
			ahaapp.setNewPlayListModelData(null);
			}
			playListAdapter.currentDownloadingVideoId=null;

		}
		/**
		 * Applies the status to the listItems entry with the id; unknown ids change nothing.
		 */
		@Override
		public void setListItemStatusForSelectedPosition(int status,String mVideoId){
		int position = getListItemPosition(mVideoId);		
		if(listItems != null && listItems.size() > 0 && position != -1){
			listItems.get(position).setDownloadStatus(status);
		}
		
	}

	/**
	 * Checks whether free external storage, in whole MiB, exceeds the pending download size plus
	 * 1.25 times the file length. For example, a 400 MiB file with nothing pending needs more than
	 * 500 MiB free. Both sides are truncated to whole MiB, so 500.9 MiB free counts as 500 and
	 * fails.
	 */
	public boolean callFreeSpaceCalculation(long fileLength) {
		
		//Free space calculation:
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		long available = statFs.getFreeBytes();
		System.out.println(TAG+" callFreeSpaceCalculation() freeBytes==>"+available);
		// Bytes are divided down to whole MiB.
		long free_byte=available/1024/1024;
		System.out.println(TAG+" callFreeSpaceCalculation() free_byte==>"+free_byte);
		
		long content_length=0; 		
		long conLength=0;	
		
		// The application's pending content length joins the total when it is set.
		if(ahaapp!=null){
			if(ahaapp.getContent_length()!=0){
				content_length=ahaapp.getContent_length();
			}
		}	

		// The extra quarter of the file length is added on top of the file length itself.
		conLength= (long) (content_length+fileLength+(fileLength*0.25));
		System.out.println(TAG+" callFreeSpaceCalculation() conLength==>"+conLength);
		conLength=conLength/1024/1024;
		System.out.println(TAG+" callFreeSpaceCalculation() content_length==>"+conLength);
		
		// Equal values fail; free space must be strictly larger.
		if(free_byte>conLength){
			return true;
		}
		
		return false;
	}
		/**
		 * Removes the first queue entry with the id; an emptied queue is set to null.
		 */
		private void removingItemFromGlobalArray(String Id){
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if(ahaapp.getNewPlayListModelData().get(i).getId().equals(Id)){
						ahaapp.getNewPlayListModelData().remove(i);
				       break;
					}																	
			}
			}
			// Code that checks the queue for null treats an empty queue the same way.
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()==0){
				ahaapp.setNewPlayListModelData(null);
			}
		}

	/**
	 * Position in listItems of the first item with the id, or -1; a null id gives -1.
	 */
	private int getListItemPosition(String id) {
		for (int i = 0; i < listItems.size(); i++) {
			if (id != null && id.equals(listItems.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Swaps the native player out for the web player.
	 */
	private void showVimeoPlayer() {
		videoView.setVisibility(View.INVISIBLE);
		vimeoPlayer.setVisibility(View.VISIBLE);
	}

	private void showNativeVideoPlayer() {
		videoView.setVisibility(View.VISIBLE);
		vimeoPlayer.setVisibility(View.INVISIBLE);
	}

	private String getSubtitlePath(String path) {
		return path;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	/**
	 * Background task that stops the queue after a low-space warning, holding the bulk-task flag
	 * while it runs.
	 */
	public class stopDownloadingIfNoFreeSpace extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// Holding the flag keeps updateDB from refreshing the button mid-task.
			downloadAll =true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Resets the current download as well as the waiting items.
			if(playListAdapter!=null)
			stopDownloadingIfNoFreeSpace(true);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(playListAdapter!=null)
			playListAdapter.updateListView();

			// The button state is worked out once the task is over.
			downloadAll =false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();

			super.onPostExecute(result);
		}
	}

	/**
	 * Background task behind the stop button: stops all of this playlist's downloads behind the
	 * progress dialog.
	 */
	public class stopCurrentPlayListDownloading extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// The dialog blocks interaction until onPostExecute dismisses it.
			downloadDialog.show();
			downloadAll =true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
	
				// Does the pausing, resetting and queue filtering described on
				// stopAllCurrentDownloadingPlaylist.
				stopAllCurrentDownloadingPlaylist();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			downloadAll =false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();
			try{
		if (playListAdapter != null) {		
			playListAdapter.updateListView();
		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed only when it is still up.
			if(downloadDialog!=null && downloadDialog.isShowing())
		downloadDialog.dismiss();

			if(playListAdapter!=null)
				playListAdapter.currentDownloadingVideoId =null;
			super.onPostExecute(result);
		}
	}

	/**
	 * Background task behind the download-all button. It appends this playlist's pending items to
	 * an existing queue or builds a new queue starting with the first pending item.
	 */
	class downloadAllFiles extends AsyncTask<String, String, String> {

		/**
		 * Shows the dialog and holds the bulk-task flag until onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			downloadDialog.show();
			downloadAll = true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			int i;
			int j;
			ArrayList<NewPlayListModel> newSelectedPlayList = new ArrayList<NewPlayListModel>();
			ArrayList<NewPlayListModel> newlistItems = new ArrayList<NewPlayListModel>();
			// An existing queue gets the missing items appended as waiting.
			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null && ahaapp.getNewPlayListModelData().size() > 0) {
				boolean flag = false;
				for (i = 0; i < listItems.size(); i++) {
					flag = false;
					for (j = 0; j < ahaapp.getNewPlayListModelData().size(); j++) {
						// An item is skipped when it is already queued or already downloaded.
						if (ahaapp.getNewPlayListModelData().get(j).getId().equals(listItems.get(i).getId())
								|| listItems.get(i).getDownloadStatus() == context.getResources().getInteger(R.integer.download_read)) {
							flag = true;
							break;
						}

					}
					// Items not yet queued are marked as waiting and appended
					if (flag == false) {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_waiting));
						newlistItems.add(listItems.get(i));
					}

				}
				// After appending, the shared constants point at the queue's in-progress or paused
				// entry, if any.
				if (newlistItems.size() > 0) {
					newSelectedPlayList = newlistItems;
					for (i = 0; i < newSelectedPlayList.size(); i++) {
						ahaapp.getNewPlayListModelData().add(newSelectedPlayList.get(i));
					}
					// The first in-progress or paused entry becomes the current download.
					for (i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						if (ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources()
								.getInteger(R.integer.download_in_progress)
								|| ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources().getInteger(
										R.integer.download_pause)) {

							if (playListAdapter != null) {
								playListAdapter.currentDownloadingVideoId = ahaapp.getNewPlayListModelData().get(i).getId();

							}
							DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = i;
							DownLoadVideoConstants.data = ahaapp.getNewPlayListModelData();

							break;
						}


					}
				}
			} else {
			// With no queue, the first pending item starts and the rest wait. For example, with
			// items downloaded, pending, pending, item 1 becomes in progress and item 2 waiting.
			for ( i = 0; i < listItems.size(); i++) {

				if (listItems.get(i).getDownloadStatus() != context.getResources().getInteger(R.integer.download_read)) {
					// The first pending item starts downloading, the rest wait
					if (newlistItems.size() == 0) {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_in_progress));
					} else {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_waiting));
					}
					newlistItems.add(listItems.get(i));
				}
			}
			// The new queue is stored only when something is pending.
			if(newlistItems.size()>0){
				ahaapp.setNewPlayListModelData(newlistItems);
			}
			// Starts the head of the queue; only the branch that builds a new queue does this.
			DownloadStartOrContinue();	
			} 

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (playListAdapter != null) {
				playListAdapter.updateListView();
			}
			downloadAll = false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();
			if(downloadDialog!=null && downloadDialog.isShowing())
				downloadDialog.dismiss();

			super.onPostExecute(file_url);
		}
	}

	/**
	 * Decrypts a downloaded video into a fresh cache folder, then plays it or cleans up. Arguments
	 * are the encrypted path and, optionally, the output file name.
	 */
	class decrypt extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Set first, on the calling thread, so a second start is refused.
			isDecryptTaskRunning = true;
			if(progressBar.getVisibility()==View.VISIBLE ) {
				System.out.println("check invisible 4");
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
			// Derives the PBKDF2 values into iv_key, s_key and s_iv.
			toGenerateKey();
			// Each run gets a new folder name, so its output does not collide with an older copy.
			randomIntger();
			currentOrientation = getResources().getConfiguration().orientation;

			// Lock the current orientation while decrypting
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... aurl) {
			// Streams the encrypted file through an AES cipher into cache/randomInt/decrypted/name
			// in 16 KiB blocks. Any failure sets isCorrupted, and the read and write failures also
			// warn about space.
			isCorrupted = false;
			// Records the input path in encryptedFileName.
			encryptedFileName=aurl[0];
			String innerFileName = bookname;
			if (aurl.length > 1) {
				innerFileName = aurl[1];
			}

			System.out.println("***** decryption********");
			// A missing input is only logged here.
			FileInputStream fileInputstream = null;
			try {
				fileInputstream = new FileInputStream(aurl[0]);
			} catch (FileNotFoundException e4) {
				e4.printStackTrace();
			}

			// The folder is created when missing.
			decrptedFilePath = getCacheDir().getPath() + File.separatorChar + randomInt + File.separatorChar + "decrypted";

			File file = new File(decrptedFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The output name is the second argument, or bookname when none is given.
			decryptedFile = new File(file, innerFileName);

			FileOutputStream finalfileoutputstream = null;
			try {

				finalfileoutputstream = new FileOutputStream(decryptedFile);
				Cipher c = null;
				try {
					// Key and IV come from EncryptionKeyGenerator for videoName, so videoName must
					// name the item whose file is being decrypted; the play paths set it before
					// starting the task.
					EncryptionKeyGenerator encryptionKeyGenerator = new EncryptionKeyGenerator(
							context);
					System.out.println("decrypt.doInBackground videoName==>"+videoName);
					KeyIVHolder keyIVHolder = encryptionKeyGenerator
							.getKeyAndIV(videoName);
					// The same transformation as decryptNew, applied as a stream.
					c = Cipher.getInstance("AES/CBC/PKCS7Padding");
					SecretKeySpec encryptkey = new SecretKeySpec(
							keyIVHolder.getKey(), "AES");
					IvParameterSpec encryptivspec = new IvParameterSpec(
							keyIVHolder.getIv());
					c.init(Cipher.DECRYPT_MODE, encryptkey, encryptivspec);
				} catch (NoSuchPaddingException e3) {
					e3.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e4) {
					e4.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				CipherInputStream cin = new CipherInputStream(
						fileInputstream, c);

				// Data is copied in 16 KiB blocks.
				byte[] buffer = new byte[16384];

				int len = -1;
				try {
					while ((len = cin.read(buffer)) != -1) {
						finalfileoutputstream.write(buffer, 0, len);
					}
				} catch (IOException e2) {
					// A read failure part-way leaves a partial output, which onPostExecute
					// deletes.
					e2.printStackTrace();
					isCorrupted = true;
					callFreeSpaceCalculation(100000);

					alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));

					if (pDialog != null) {

						pDialog.dismiss();

					}
				}
				// Flushes and closes before the stream's own close.
				finalfileoutputstream.flush();
				finalfileoutputstream.close();
				cin.close();
			} catch (FileNotFoundException e1) {
				// Output that cannot be created is handled as corrupted and reported as low space.
				e1.printStackTrace();
				isCorrupted = true;
				if (pDialog != null) {

					pDialog.dismiss();

				}
				callFreeSpaceCalculation(100000);

				alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
			} catch (IOException e) {

				e.printStackTrace();
				isCorrupted = true;
				if (pDialog != null) {

					pDialog.dismiss();

				}
				callFreeSpaceCalculation(100000);

				alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
			} catch (Exception e5) {
				e5.printStackTrace();
				isCorrupted = true;
			} finally {
				// The finally block closes both streams again, tolerating those already closed.
				try {
					if (fileInputstream != null) {
						fileInputstream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (finalfileoutputstream != null) {
						finalfileoutputstream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return null;
		}
		/**
		 * Dismisses the dialog, releases the orientation on tablets, then plays the output or
		 * deletes it.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			System.out.println("VideoViewWithPlayList.decrypt.onPostExecute");
			if (pDialog != null) {

				pDialog.dismiss();

			}
			// Normal-size phones keep the orientation their layout code set.
			int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			// Only complete output is played.
			if (!isCorrupted) {
				videolocally();
			} else {
				if(randomInt >=0 )
				deleteFile =new File(getCacheDir().getPath() + File.separatorChar + randomInt);
				if (deleteFile.exists())
					deleteFolder(deleteFile);
			}
			// Republishes the activity handle and lets the next decryption start.
			activity = VideoViewWithPlayList.this;
			isDecryptTaskRunning = false;
		}
	}

	/**
	 * Background task that finds or downloads the clip's caption file and parses it into srt, then
	 * starts the caption loop on the UI thread.
	 */
	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Looks for the caption under the book directory first, then for a cached download, and
		 * only then fetches the URL.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// An empty caption source leaves srt unchanged.
			if (!currentsrtValue.equals("")) {

				try {
					// The caption source is first treated as a path inside the book.
					File file = new File(manager.getDirectoryPath() +"/"+ currentsrtValue);
					if(!file.exists()) {

						// The cache folder is created before the first download.
						File dir = new File(DEFAULT_SRT_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The cached copy is keyed by the video and its subtitle source, so each
						// clip's subtitle file is downloaded once.
						String srtCacheName = bookname + "_" + Integer.toHexString(currentsrtValue.hashCode()) + ".srt";
						srtFilePathName = DEFAULT_SRT_PATH + "/" + srtCacheName;
						file = new File(srtFilePathName);
						if (!file.exists()) {

							// The caption source is read as a URL when no local file exists.
							URL url = new URL(currentsrtValue);
							// Rebuilding through the multi-part URI constructor percent-encodes
							// characters that are not allowed in a URL.
							URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
							url = uri.toURL();
							// When the rebuilt URL contains this particular escaped sequence, it
							// is URL-decoded once and used as it stands.
							if (url.toString().contains("%25E2%2580%2593")) {
								try {
									String urlStr = URLDecoder.decode(url.toString(), "utf-8");
									System.out.println("Test.main() " + url.toString());

									System.out.println("Test.main() " + urlStr);

									url = new URL(urlStr);
								} catch (UnsupportedEncodingException e) {

									e.printStackTrace();
								}
							}
							// The stream is written to the cache file, and both streams are closed
							// even on failure.
							InputStream is = url.openStream();
							FileOutputStream fos = null;
							try {
							File outputFile = new File(DEFAULT_SRT_PATH, srtCacheName);

							fos = new FileOutputStream(outputFile);
							byte[] data = new byte[1024];
							int len;
							while ((len = is.read(data)) != -1) {
								fos.write(data, 0, len);
							}
							} finally {
								try {
									if (fos != null) {
										fos.close();
									}
								} finally {
									is.close();
								}
							}
						}
					}

					// Reads whichever file was found or downloaded.
					FileInputStream is = new FileInputStream(file);
					try {

					FormatSRT formatSRT = new FormatSRT();
					// FormatSRT parses the stream under the name bookname.
					srt = formatSRT.parseFile(bookname, is);
					} finally {
						is.close();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The loop starts only after a successful parse; the caption view is cleared first.
			if(srt!=null) {
				subtitle.setText("");
				subtitleDisplayHandler.post(subtitleProcessesor);
			}

			super.onPostExecute(result);
		}
	}

}
