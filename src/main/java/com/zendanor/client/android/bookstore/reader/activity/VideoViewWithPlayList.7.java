package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateReceiver;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;

import java.io.File;
import java.util.ArrayList;

/**
 * Video player screen with a play list. The list, the selected index and id, the folder name and
 * the play options are static, so they are shared by every instance and outlive this one.
 */
public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener,
		PlayListAdapterInterface,MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AdapterView.OnItemClickListener,NetworkStateInterface {


	ImageButton im_search_close;
	OrientationEventListener orientationChangeListener;
	String filePathName;
	String currentVideoId;
	RelativeLayout rl_search_list_holder,rl_settings_list_holder,
			rl_Title_and_description_holder;
	File deleteFile;
	LinearLayout ll_titleWrapper;
	PlayListAdapter playListAdapter;
	int currentDownloadStatus, readStatus, inprogressStatus,
			waitingStatus, downloadStatus;
	int numOFRowsSelected;

	public static Activity activity;
	public static String folderName;

	public static ArrayList<NewPlayListModel> listItems = new ArrayList<NewPlayListModel>();
	Intent intent;
	ProgressBar progressBar;
	private MediaController ctlr;
	private static boolean cc_status = true;
	private ProgressDialog pDialog;
	public static int selectedVideoIndex;
	public static String selectedVideoId;
	EditText et_search_edit;
	ImageButton ib_image_cc_fullscreen_demo,ib_image_backto_fullscreen_demo,
			im_cc_button,im_re_play,im_next_play;
	TextView tv_pause_msg;
	public Button btn_download_all_videos;
	VideoView videoView = null;
	int progress;
	static int randomInt;
	Context context = null;
	boolean subTitleEnabled = true, downloadAll = false;
	public AhaApplication ahaapp;
	public boolean isTablet = false, isLandscape = false, isFullScreen = false;
	FrameLayout.LayoutParams framelayoutParams;
	private NetworkStateReceiver mNetworkStateReceiver;

	public VideoInformations videohelper;

	static String nextPlay, interaction, replay, Ipanel_state;
	private Handler pauseAtHandler = new Handler();
	private boolean isOnCreateStateCalled = false;
	public boolean isPressedOnBackPress = false;
	private Handler subtitleDisplayHandler = new Handler();

	@Override
	protected void onResume() {

		System.out.println("XXXVideoViewWithPlayList.onResume");

		// Skipped while isOnCreateStateCalled is true. onStop clears it, so coming back from the
		// background always re-checks the files on disk against the stored statuses.
		if (!isOnCreateStateCalled) {

			if (playListAdapter != null && playListAdapter.data != null &&
					!(playListAdapter.data.size() == 0)) {

				for (int j = 0; j < playListAdapter.data.size(); j++) {

					// Each pass checks the same file, named by the item id. The download path
					// array only sets how many passes run, and an empty array skips the file check
					// for that item.
					for (int j1 = 0; j1 < playListAdapter.data.get(j).getDownloadPath().length; j1++) {

						String id = playListAdapter.data.get(j).getId();

						filePathName = VideoDownloadingQueue.DEFAULTVIDEOS_PATH
								+ File.separatorChar + folderName
								+ File.separatorChar + id;

						File f = new File(filePathName);
						if (f.exists() && f.isFile()) {
							updateStatusInArray(j, context.getResources()
									.getInteger(R.integer.download_read));
						}
						else {
							if(playListAdapter.data.get(j).getDownloadStatus() == context.getResources().
									getInteger(R.integer.download_read)){
								updateStatusInArray(j, context.getResources()
										.getInteger(R.integer.download_yet_to_start));
								break;
							}

						}
					}

					// When the application-wide list is non-empty and checkItemExitsGlobally is
					// false for this id, a found position resets the item to yet-to-start.
					if(ahaapp != null && ahaapp.getNewPlayListModelData() != null
							&& ahaapp.getNewPlayListModelData().size()>0
							&& !checkItemExitsGlobally(ahaapp.getNewPlayListModelData(),playListAdapter.data.get(j).getId())) {

						int pos = returnPositionItemExitsGlobally(ahaapp.getNewPlayListModelData(),
								playListAdapter.data.get(j).getId());

						if(pos != -1 ){
							((NewPlayListModel) ahaapp.getNewPlayListModelData().get(pos)).getDownloadStatus();

							updateStatusInArray(j,context.getResources()
									.getInteger(R.integer.download_yet_to_start));
						}
					}

					// Every item is written back, and each write opens and closes its own
					// VideoInformations. Unless download-all is active, each write also recounts
					// the button state.
					updateDB(j, playListAdapter.data.get(j).getDownloadStatus(),
							playListAdapter.data);
				}
				System.out.println("Notify ....2 ");
				playListAdapter.notifyDataSetChanged();

			}

		}


		im_search_close.setVisibility(View.INVISIBLE);
		et_search_edit.setCursorVisible(false);
		InvisibleKeyboard(null);
		// Returns to the position saved in onPause. A saved position of 0 skips the seek.
		if (videoView != null && progress > 0) {
			progressBar.setVisibility(View.INVISIBLE);
			videoView.seekTo(progress);
			System.out.println("check invisible 9");
			progressBar.setVisibility(View.INVISIBLE);
			if (ctlr != null)
				ctlr.show();
		}

		setActivity(true);
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// While download-all is active, back only finishes, with no layout or fullscreen handling.
		if (!downloadAll) {

			System.out
					.println("..............2.......VideoViewWithPlayList.onBackPressed");

			if (isTablet && isFullScreen) {

				// Brings the caption icon and the static cc_status back in line with
				// subTitleEnabled before leaving fullscreen.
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
				// Returns without calling super, so back only leaves fullscreen and the screen
				// stays open.
				return;

			}

			else if (!isTablet && isFullScreen) {

				switchFromFullscreenToNormalView();
				return;

			} else {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				System.out
						.println("..............8.......VideoViewWithPlayList.onBackPressed");

				// Tells onPause and onStop to tear down playback for this exit.
				isPressedOnBackPress = true;
				setActivity(false);
				finish();


				// Both fullscreen cases returned above, so isFullScreen is always false here.
				if(!isFullScreen){
					isLandscape = false;

					isTablet = false;



						// A negative randomInt leaves deleteFile as it was last assigned.
						if (randomInt >= 0) {

							deleteFile = new File(Environment
									.getExternalStorageDirectory().getPath()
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

			setActivity(false);
			finish();

		}

		super.onBackPressed();
	}

	@Override
	protected void onPause() {

		System.out.println("ddd 39 ");

		im_search_close.setVisibility(View.INVISIBLE);
		et_search_edit.setCursorVisible(false);
		InvisibleKeyboard(null);

		if (videoView != null) {
			// Saved before pausing so that onResume can seek back to it.
			progress = videoView.getCurrentPosition();
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}

		// onPause clears the flag first, so the same check in onStop only fires if the flag was
		// set again between the two calls.
		if(isPressedOnBackPress){
			isPressedOnBackPress = false;
			callingdestroy();
			setActivity(false);
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Makes the next onResume reconcile the statuses with the files.
		isOnCreateStateCalled = false;
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		System.out.println("ddd 42 ");

		if(isPressedOnBackPress){
			setActivity(false);
			finish();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		try {
			// Failures here are printed and ignored so that the remaining cleanup still runs.
			videohelper = new VideoInformations(this, folderName);
			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (randomInt >= 0) {

			deleteFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + File.separatorChar + randomInt);
		}

		if (deleteFile.exists()) {
			deleteFolder(deleteFile);
		}

		setActivity(false);
		if (orientationChangeListener != null) {
			orientationChangeListener.disable();
		}

		System.out
				.println("..............13.......VideoViewWithPlayList.onDestroy");

		// This may already have run from onPause after a back press. Its dialog and videoView
		// steps are guarded for a second call.
		callingdestroy();

		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
		}

		finish();


		super.onDestroy();
	}

	private void callingdestroy() {

		System.out.println("VideoViewWithPlayList.callingdestroy...1");

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (videoView != null) {

			// VideoView.setOnInfoListener exists only from API 17 (JELLY_BEAN_MR1).
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				videoView.setOnInfoListener(null);
			}
			videoView = null;
		}
		ctlr.removeAllViews();
		subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
		pauseAtHandler.removeCallbacks(pauseAtProcessesor);

		if (playListAdapter != null) {
			playListAdapter.inflater = null;
		}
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
		playListAdapter.updateListViewAfterDeletion(downloadQueue);

	}

	/** Converting dp to pixel */
	public static float convertDpToPixel(Context context, int dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Float division keeps fractional densities. For example, at 240 dpi the factor is 1.5, so
		// 10 dp gives 15 px. Integer division would give a factor of 1.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	// sizes the video view to sit beside the play list
	public void frameLayoutParamsWithList() {
		if (videoView != null) {
			framelayoutParams = (FrameLayout.LayoutParams) videoView
					.getLayoutParams();
		}

		// Wrap width leaves horizontal room for the play list beside the video.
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
	 * position indexes the static listItems. The adapter entry is matched by id, and only the
	 * first match is updated.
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
	 * index points into the adapter data. listItems and the database are updated through the id.
	 */
	private void updateStatusInArray(int index, int downloadStatus) {

		String id = playListAdapter.data.get(index).getId();
		playListAdapter.data.get(index).setDownloadStatus(downloadStatus);

		setListItemStatusForSelectedPosition(downloadStatus, id);
		updateDB(id,downloadStatus);
	}

	private void updateStatusInGlobalArray(int index, int downloadStatus) {

		String id = ((NewPlayListModel) ahaapp.getNewPlayListModelData().get(index)).getId();

		((NewPlayListModel) ahaapp.getNewPlayListModelData().get(index))
				.setDownloadStatus(downloadStatus);

		updateDB(id,downloadStatus);
	}

	/**
	 * FUNCTION to UPDATE_DB
	 * @param id_listItem id of the current item which need to update
	 * @param downloadStatus downloadStatus to be updated
	 */
	private void updateDB(String id_listItem, int downloadStatus) {
		videohelper = new VideoInformations(activity, folderName);
		videohelper.updateDownloadStatus(folderName, id_listItem,downloadStatus);
		videohelper.close();
		if(getStatus_downloadAll() == false) {
			downloadAllvideosStatus();
		}
	}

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
		readStatus = 0;
		inprogressStatus = 0;
		waitingStatus = 0;
		downloadStatus = 0;

		for (int i = 0; i < listItems.size(); i++) {
			currentDownloadStatus = listItems.get(i).getDownloadStatus();

			if (currentDownloadStatus == context.getResources().getInteger(
					R.integer.download_yet_to_start)) {

				downloadStatus++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_waiting)) {

				waitingStatus++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_in_progress)) {

				inprogressStatus++;
			} else if (currentDownloadStatus == context.getResources()
					.getInteger(R.integer.download_read)) {

				readStatus++;
			}
		}

						((Activity) context).runOnUiThread(new Runnable(){

							@Override
							public void run()
							{
								if (readStatus == listItems.size())
								{
									btn_download_all_videos.setClickable(false);
									setDownLoadAllButtonUi(getString(R.string.stop_downloading), false, R.drawable.round_edge_disabled, getString(R.string.disabled), View.GONE);
								}
								else if ((readStatus + inprogressStatus + waitingStatus) == listItems.size())
								{
									setDownLoadAllButtonUi(getString(R.string.stop_downloading), true, R.drawable.round_edge_stop_enabled, getString(R.string.enabled), View.VISIBLE);
								}
								else
								{
									setDownLoadAllButtonUi(getString(R.string.download_all_videos), true, R.drawable.rounded_edges, getString(R.string.enabled), View.VISIBLE);
								}
							}
						});
	}




	private void setDownLoadAllButtonUi(String txt,boolean clickable,int backgroundId, String tag,int visibility)
	{
		btn_download_all_videos.setText(txt);
		btn_download_all_videos.setEnabled(clickable);
		btn_download_all_videos.setBackgroundResource(backgroundId);
		btn_download_all_videos.setTag(tag);

	}

	// Updates the item's status in the given list and in the database
	public void updateDB(int index, int downloadStatus,
			ArrayList<NewPlayListModel> listItems) {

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
	 * Runs when the last item ends. With replay on, it shows the replay control. Otherwise it
	 * counts media rows and removes the scratch folder. It then either returns 101 with the video
	 * id and Ipanel_state, or simply finishes.
	 */
	public void lastvideoItem(){

		Ipanel_state = listItems.get(selectedVideoIndex).getIpanel_State();

		if (replay.equals("yes") && listItems.size() >= 1) {

			tv_pause_msg
					.setText(R.string.tv_pause_Click_tap_replay);
			im_re_play.setVisibility(View.VISIBLE);

		}

		else if (Ipanel_state != null && !Ipanel_state.isEmpty()) {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			Intent returnIntent = new Intent();
			returnIntent.putExtra("currentVideoId", currentVideoId);
			returnIntent.putExtra("Ipanel_state", Ipanel_state);
			// The caller receives result code 101 with currentVideoId and Ipanel_state as extras.
			setResult(101, returnIntent);
			finish();

		} else {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(Environment
						.getExternalStorageDirectory().getPath()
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
	 * Runs when a video ends. With interaction set to "yes", it closes the screen. With an
	 * Ipanel_state, it returns 101. Otherwise nextPlay and replay decide between playing the next
	 * item and showing pause controls.
	 */
	public void setNextVideoItemToPlay() {

		Ipanel_state = listItems.get(selectedVideoIndex).getIpanel_State();

		if (interaction != null && interaction.equals("yes")) {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ File.separatorChar
						+ randomInt);
			}

			if (deleteFile.exists()) {
				deleteFolder(deleteFile);
			}

			finish();

		}

		else if (Ipanel_state != null && !Ipanel_state.isEmpty()) {
			videohelper = new VideoInformations(this, folderName);

			numOFRowsSelected = videohelper.selectMedia();
			videohelper.close();
			isLandscape = false;
			isTablet = false;
			if (randomInt >= 0) {

				deleteFile = new File(Environment
						.getExternalStorageDirectory().getPath()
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

			if (nextPlay != null && nextPlay.equals("ON")) {
				// Precondition: a next item must exist in the adapter data, or the get below
				// throws.
				selectedVideoIndex++;
				selectedVideoId = playListAdapter.data
						.get(selectedVideoIndex).getId();
				playListAdapter.updateListView();
				progressBar.setVisibility(View.INVISIBLE);

					// The scratch folder of the finished video is removed before the next one
					// starts.
					if (randomInt >= 0) {

						deleteFile = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ File.separatorChar
								+ randomInt);
					}

					if (deleteFile.exists()) {
						deleteFolder(deleteFile);
					}
				startPlaying(selectedVideoIndex);

			} else if (nextPlay != null && replay != null
					&& replay.equals("yes") && nextPlay.equals("OFF")) {

				progressBar.setVisibility(View.INVISIBLE);

				tv_pause_msg.setText(R.string.tv_pause_Click_tap_replay_or_play);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) im_next_play
						.getLayoutParams();
				// Shifts the next button by 30 px while the replay button is shown. The no-replay
				// branch sets it back to 0.
				params2.leftMargin = 30;
				im_next_play.setLayoutParams(params2);

				im_re_play.setVisibility(View.VISIBLE);

			} else if (nextPlay != null && replay != null
					&& replay.equals("no") && nextPlay.equals("OFF")) {

				progressBar.setVisibility(View.INVISIBLE);

				tv_pause_msg.setText(R.string.tv_pause_Click_tap);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) im_next_play
						.getLayoutParams();
				params2.leftMargin = 0;
				im_next_play.setLayoutParams(params2);

			}


		}
	}

}
