package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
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
import android.widget.Toast;
import android.widget.VideoView;
import com.google.gson.Gson;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.parser.MediaPoint;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.pojo.Response;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is main class of VideoPlayer module.It deals with the player
 * scenarios.
 * 
 */

public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener,
		PlayListAdapterInterface, MediaPlayer.OnVideoSizeChangedListener,
		View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener,
		TextWatcher, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AdapterView.OnItemClickListener,NetworkStateInterface{
	public Button btn_download_all_videos;
	// Adapter for the Videos List.
	PlayListAdapter playListAdapter;
	// Holds the video surface.
	FrameLayout frameLayout;
	RelativeLayout rl_thumb_nail;
	// Title, subsection title and description of the video.
	TextView tv_Descriptn, tv_Tile, tv_SubsectonTitle;
	// Holds videos playlist array
	public static ArrayList<NewPlayListModel> listItems = new ArrayList<NewPlayListModel>();
	// RelativeLayout which holds entire info about the subsections subTitle
	// title description.
     RelativeLayout rl_Title_and_description_holder;
	// ui components to control the player
	ImageButton im_full_screen, im_next_play, im_re_play, im_cc_button,
			im_search_close;
	ImageView im_search_image;
	ImageView im_thumb_nail;
	RelativeLayout rl_search, rl_search_list_holder, rl_settings_list_holder;
	// the spinner to select the disc.
	Spinner spinner_selectDisc;
	// text views to display by errors, subtitle.
	TextView tv_pause_msg, subtitle, empty_list;
	/**
	 * Static, so the selection is shared by every instance of this activity.
	 */
	public static int selectedVideoIndex;
	 LinearLayout ll_frame_holder;
	// used to set cc_button image state.
	private static boolean cc_status = true;
	String currentVideoId;
	public static String selectedVideoId;
	int currentSequenceIndex;
	public boolean isTablet = false;
	public boolean isFullScreen = false;
	static String streamingMode;
	String filePathName;
	public AhaApplication ahaapp;
	public static String folderName;
	File deleteFile;
	static int randomInt;
	String bookname;
	EditText et_search_edit;
	RelativeLayout rl_video_search;
	LinearLayout ll_titleWrapper;

	String stateReload;
	RelativeLayout rl_video_holder;
	ActionBar actionBar;
	private MediaController ctlr;
	ListView listView;
	ProgressBar progressBar;
	boolean showTitle;
	VideoView videoView = null;
	WebView vimeoPlayer = null;
	Context context = null;
	boolean testFlagAsync = false;
	boolean sequenceStratPlay = false;
	boolean subTitleEnabled = true;
	boolean isPaused = false;
	List<MediaPoint> entries = null;
	public EPUBManager manager = EPUBManager.getInstance();
	/**
	 * Keeps restartDecrypting from launching a second decrypt task.
	 */
	private boolean isDecryptTaskRunning = false;

	/**
	 * This method deals the list item clicks.
	 * 
	 * @param position
	 */
	private void listViewIemClick(int position) {
		isPaused = false;
		System.out
				.println("Testing_video--> Inside listViewIemClick() position "
						+ position);
		// Only a different video, or the same video whose status has just changed to
		// download_read, restarts playback; any other click just logs.
		if (!(currentVideoId == playListAdapter.data.get(position).getId())
				|| (currentVideoId == playListAdapter.data.get(position).getId()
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
				// The folder under external storage named by randomInt is removed before another
				// video starts.
				deleteFile = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ File.separatorChar + randomInt);
			}
			if (deleteFile.exists()) {
				System.out
						.println("Testing_video--> Inside if deleteFile.exists() ");
				deleteFolder(deleteFile);
			}
			selectedVideoIndex = position;
			// Copies the new status so that a second click on the same finished item fails the
			// outer test and does not restart it.
			if (getCurrentVideoDownloadStatus() != playListAdapter.data
					.get(position).getDownloadStatus()
					&& playListAdapter.data.get(position)
							.getDownloadStatus() == context.getResources()
							.getInteger(R.integer.download_read)) {
				System.out.println("Testing_video--> Inside second if ");
				setCurrentVideoDownloadStatus(playListAdapter.data.get(
						position).getDownloadStatus());
			}

			currentVideoId = playListAdapter.data.get(position).getId();
			System.out.println("Testing_video--> Inside  currentVideoId "
					+ currentVideoId);

			selectedVideoId = playListAdapter.data.get(position).getId();
			System.out.println("Testing_video--> Inside  selectedVideoId "
					+ selectedVideoId);
			playListAdapter.updateListView();
			videoView.stopPlayback();
			subtitle.setText("");
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			// A newly selected video always starts from its first sequence.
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
	private void replay_click() {
		System.out
				.println("Testing_video--> Inside  replay_click selectedVideoIndex  "
						+ selectedVideoIndex);
		// Restarts the selected index without changing the selection; the overlay buttons are
		// hidden after playback has been started.
		startPlaying(selectedVideoIndex);

		im_next_play.setVisibility(ImageButton.INVISIBLE);
		im_re_play.setVisibility(ImageButton.INVISIBLE);
		im_thumb_nail.setVisibility(ImageView.INVISIBLE);
		rl_thumb_nail.setVisibility(RelativeLayout.INVISIBLE);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
	}
	private void nextPlay_click() {
		// While paused, this button resumes the current video instead of moving to the next one.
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
				deleteFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + File.separatorChar + randomInt);
			}
			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}
			// Index of the last item, e.g. 5 items give 4.
			int listCount = listView.getCount() - 1;
			// When sequenceStratPlay is set, the selected index is started again rather than
			// advanced.
			if (sequenceStratPlay) {
				im_next_play.setVisibility(ImageButton.INVISIBLE);
				im_thumb_nail.setVisibility(ImageView.VISIBLE);
				rl_thumb_nail.setVisibility(RelativeLayout.VISIBLE);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				startPlaying(selectedVideoIndex);
			} else {
				// Advances one item; from the last index (4 of 5) it wraps to index 0 and plays
				// the first video.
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
	 * Controller and subtitle text are cleared first so neither stays on screen across the layout
	 * change.
	 */
	private void fullScreen_click() {
		cleartext();
		if (ctlr != null) {
			ctlr.hide();
		}
		if (isTablet) {
			isFullScreen = true;
			rl_Title_and_description_holder.setVisibility(RelativeLayout.GONE);
			rl_search_list_holder.setVisibility(RelativeLayout.GONE);
			rl_settings_list_holder.setVisibility(RelativeLayout.GONE);
			ll_titleWrapper.setVisibility( LinearLayout.GONE);
			frameLayoutParamsWithOutList();
		} else {
			// Phones rotate to landscape instead. rl_search_list_holder and tv_Descriptn are bound
			// only on large screens in bindViews, so this branch must not touch them.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
			rl_Title_and_description_holder.setVisibility(RelativeLayout.GONE);
			rl_settings_list_holder.setVisibility(RelativeLayout.GONE);
			ll_titleWrapper.setVisibility( LinearLayout.GONE);
		}

		if (isFullScreen) {
			
			ccFullScreenVisibilityControl();
			
		}

	}

	/**
	 * cc_status is static, so the caption toggle carries over to later instances, while
	 * subTitleEnabled belongs to this instance. The cc icon means off and cc_selected means on.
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
	 * actionBar must already hold a custom view containing select_disc_spinner, or the lookup
	 * below fails.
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
		spinner_selectDisc = (Spinner) actionBar.getCustomView().findViewById(
				R.id.select_disc_spinner);
		// Description and search holder exist only in the large-screen layout; on phones these
		// fields stay null.
		if (isTablet(this)) {
			tv_Descriptn = (TextView) findViewById(R.id.tv_Video_Description);
			rl_search_list_holder = (RelativeLayout) findViewById(R.id.rl_search);

		}
	}

	/**
	 * Only the paused item whose id equals CURRENT_DOWNLOADING_VIDEO_ID is resumed. It is marked
	 * in progress in both the global array and the adapter before the service gets "resume
	 * download".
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
	 * Both download paths call this before startDownLoadVideoService, so these static fields
	 * already name the new item when the service is started.
	 */
	private void setDownLoadingConstants(String currentDownloadingId,
			int selectedListID, ArrayList<NewPlayListModel> arrList) {
		playListAdapter.currentDownloadingVideoId = currentDownloadingId;
		DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID = currentDownloadingId;
		DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = selectedListID;
		DownLoadVideoConstants.data = arrList;
	}

	private void startDownLoadVideoService(String action) {
		Intent intent = new Intent(VideoViewWithPlayList.this,
				DownLoadVideoService.class);
		intent.setAction(action);
		startService(intent);
	}

	/**
	 * Starts at most one download per call, scanning in list order. An item already in progress
	 * only refreshes the adapter and stops the scan without restarting the service; the first
	 * paused or waiting item is started.
	 */
	private void continueDownLoading() {
		if (!isOnline()) {
			return;
		}

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			for (int index = 0; index < ahaapp.getNewPlayListModelData()
					.size(); index++) {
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
	 * Order: global array, shared constants, adapter, then the service. The index must be valid in
	 * getNewPlayListModelData().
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
		startDownLoadVideoService("start download");
	}

	/**
	 * Only offline mode does anything here. The file at DEFAULTVIDEOS_PATH/folderName/bookname is
	 * decrypted only if it exists, testFlagAsync is false, no decrypt task is running and
	 * callFreeSpaceCalculation accepts its length. Every exception is only printed.
	 */
	private void restartDecrypting(MediaPlayer mp) {

		try {

			mp.reset();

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
	 * Large and xlarge screens both count as tablets; the mask keeps only the size bits of
	 * screenLayout.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * An empty playlist only shows a toast; caption state, reload state and list data stay
	 * unchanged.
	 */
	private void gsonParsing(String jsonStringResponse) {
		Response object = new Gson().fromJson(jsonStringResponse,
				Response.class);
		if (object.getPlaylist().size() != 0) {
			// Either branch leaves subTitleEnabled equal to isCaption().
			if(object.isCaption()){
				subTitleEnabled = true;

			}
			else {
				subTitleEnabled = object.isCaption();
			}
			
			updateCCVisibility();
			updateCCButtonImageStatus();
			stateReload = object.getState();
			// The state is also kept in a static field of EpubVideoFragment.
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
		// listItems is static, so it is shared by every instance and rebuilt from scratch on each
		// parse.
		listItems.clear();
		// A mutable copy of the manager's media points.
		entries = new ArrayList<MediaPoint>(Arrays.asList(manager.getRoot()
				.getMediaMap().getMediaPoint()));
		
		if (response.getPlaylist().size() != 0) {

			for (int j = 0; j < response.getPlaylist().size(); j++) {
				// showTitle is reassigned for every playlist item; after the loop it holds the
				// last item's value.
				if(response.getPlaylist().get(j).getTitle() != null){
					showTitle = true;
				} else {
					showTitle = false;
				}
				// Null and empty subsection lists both take the path without subsections.
				if (response.getPlaylist().get(j).getSubsections() != null
						&& response.getPlaylist().get(j).getSubsections().size() != 0) {

					setNewListDataWithSubsections(j, response);

				} else {

					setNewListDataWithoutSubsection(j, response);

				}
			}

		}
	}



}
