/*
 * Binds a list of playlist video entries to rows, and each row shows a title, an optional section
 * header, a download status icon and message, a progress bar and a delete icon. Clicks on a row's
 * progress area start, queue, pause or cancel downloads. Each status change is written to the
 * model, to the per-folder video database and to the host activity. A queue held by the
 * application object and static fields on DownLoadVideoConstants and DownLoadVideoService carry
 * download state between this adapter and the service. Progress and the next queued item arrive
 * through the public updateProgressBar and downloadNextItem. Filtering swaps the displayed list
 * for a subset of VideoViewWithPlayList.listItems and then recomputes section headers and the
 * id-to-row map.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.PlayListAdapterInterface;
import com.zendanor.client.android.bookstore.reader.activity.VideoViewWithPlayList;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;
import com.zendanor.client.android.bsa.provider.SequenceContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is its own click listener, so one instance serves the progress and delete views of
 * every row; each clicked view carries its row's ViewHolder in its tag.
 */
public class PlayListAdapter extends BaseAdapter implements Filterable,
		View.OnClickListener {

	String TAG = this.getClass().getName();

	public Resources res;
	/**
	 * The list currently displayed: getCount, getView and every position-based lookup index into
	 * it, and the filter replaces it.
	 */
	public ArrayList<NewPlayListModel> data = null;
	/**
	 * Reassigned to VideoViewWithPlayList.listItems at the start of every filter pass, and the
	 * filter reads its candidates from it.
	 */
	public ArrayList<NewPlayListModel> duplicateData = null;
	public TextView title;
	CharSequence last;
	/**
	 * Section titles that have already been given a header during setBooleanForSubsection; it is
	 * cleared at the start of each pass.
	 */
	ArrayList<String> subTitleShown = new ArrayList<String>();
	public LayoutInflater inflater = null;
	public static EPUBManager manager = EPUBManager.getInstance();
	View vi;
	public Context context;
	/**
	 * Adapter position of the row whose progress area was last clicked.
	 */
	int selectedPosition = 0;
	/**
	 * Last percentage given to updateProgressBar. showprogress uses it while it is in 0..99, and
	 * it is reset to 0 on pause and when the next queued item starts.
	 */
	public int progressCount = 0;
	/**
	 * Id of the video whose row shows live progress. It is set when an in-progress row is bound,
	 * on start and in downloadNextItem, and cleared on pause; updateProgressBar only touches the
	 * row whose id matches.
	 */
	public String currentDownloadingVideoId = null;
	/**
	 * Filled from the list given to the constructor and rebuilt whenever the filter replaces data.
	 */
	private Map<String, Integer> positionByVideoId = new HashMap<String, Integer>();
	private Activity activity;
	ListView listView;
	RelativeLayout rl_layout;
	LinearLayout ll_layout;
	LinearLayout ll_custom_layout;
	public AhaApplication ahaapp;
	PlayListAdapterInterface playListAdapterInterface;
	/**
	 * Paths collected by the last delete-icon click, which the delete dialog's positive button
	 * later removes from disk.
	 */
	public ArrayList<String> _deleteFilePath;
	String deleteSelectedBook;
	public boolean isLandscape;
	boolean isTablet;
	/**
	 * Position of the row whose delete icon was last clicked; updateListViewAfterDeletion resets
	 * that row's status.
	 */
	int listItemPosition;
	/**
	 * The delete confirmation dialog, kept so that a second one is not built while it is still
	 * showing.
	 */
	AlertDialog alert;
	VideoInformations videohelper;

	/**
	 * The activity must have an AhaApplication as its application context and must implement
	 * PlayListAdapterInterface, or the casts below throw ClassCastException.
	 */
	public PlayListAdapter(Activity a, ArrayList<NewPlayListModel> modelList,
			Context context, boolean isLandscape, boolean isTablet) {
		activity = a;
		data = modelList;
		this.context = context;
		ahaapp = (AhaApplication) a.getApplicationContext();
		playListAdapterInterface = (PlayListAdapterInterface) a;
		this.isLandscape = isLandscape;
		this.isTablet = isTablet;
		// With duplicate ids the later position wins; for example, ids a, b, a map a to 2.
		for (int i = 0; i < modelList.size(); i++) {
			positionByVideoId.put(modelList.get(i).getId(), i);
		}
	}

	/**
	 * Caches a row's child views once when the row is inflated, so findViewById is not repeated on
	 * each rebind.
	 */
	public static class ViewHolder {

		public TextView title;
		public TextView desc;
		public ProgressBar progressBar;
		public TextView status_msg;
		public ImageView status_icon;
		public TextView main_Title;
		public RelativeLayout rl_video_list_item;
		public RelativeLayout progressView;
		public ImageView delete_icon;
		public LinearLayout ll_emptyList;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the model, so callers have to index data to
	 * get the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {

		// Both the progress view and the delete icon get the row's holder as their tag in getView;
		// the branch is chosen by view id.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		if (v.getId() == R.id.rl_progess) {
			progressViewOnClick(v, viewHolder);
		} else if (v.getId() == R.id.iv_delete) {
			deleteIconOnClick(v);
		}
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		vi = convertView;

		ViewHolder holder;
		if (convertView == null) {

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root layout params of list_row are not applied
			// by the inflater.
			vi = inflater.inflate(R.layout.list_row, null);

			holder = new ViewHolder();
			initViews(holder, vi);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Runs for fresh and recycled rows alike, so every visibility it changes has to be reset
		// first, which iconVisibility does.
		updateUi(holder, position);
		// Listeners and tags are set on every bind, so a recycled row always carries its current
		// holder.
		holder.delete_icon.setOnClickListener(this);
		holder.delete_icon.setTag(holder);

		holder.progressView.setOnClickListener(this);
		holder.progressView.setTag(holder);

		return vi;
	}

	private void initViews(ViewHolder holder, View vi) {

		holder.progressBar = (ProgressBar) vi
				.findViewById(R.id.progress_extraction);
		holder.title = (TextView) vi.findViewById(R.id.tv_title);
		holder.status_icon = (ImageView) vi.findViewById(R.id.btn_status_icon);
		holder.status_msg = (TextView) vi.findViewById(R.id.tv_status);
		holder.main_Title = (TextView) vi.findViewById(R.id.tv_mainTitle);
		holder.ll_emptyList = (LinearLayout) vi
				.findViewById(R.id.ll_emptyList);

		holder.progressView = (RelativeLayout) vi.findViewById(R.id.rl_progess);
		holder.rl_video_list_item = (RelativeLayout) vi
				.findViewById(R.id.rl_video_list_item);
		holder.delete_icon = (ImageView) vi.findViewById(R.id.iv_delete);
	}

	@SuppressLint("ResourceAsColor")
	private void updateUi(ViewHolder holder, int position) {

		// Empty data shows the activity's empty message; binding a real row hides it again at the
		// end.
		if (data.size() <= 0) {
			playListAdapterInterface.setEmptyMsg(true);
		} else {
			// A recycled row may still carry GONE states from the item it showed before, so
			// everything is made visible first and then hidden per item.
			iconVisibility(holder);

			// An entry with no usable first download path hides the whole progress area, so no
			// start or pause control is offered. A null array, an empty array, a null first
			// element and an empty string all count as unusable.
			if (data.get(position).getDownloadPath() == null
					|| data.get(position).getDownloadPath().length == 0
					|| data.get(position).getDownloadPath()[0] == null
					|| data.get(position).getDownloadPath()[0].equals("")) {
				holder.progressView.setVisibility(View.GONE);
			}

			// showTitle is set by setBooleanForSubsection, so only the first entry with each
			// section title shows the header.
			if (data.get(position).isShowTitle()) {
				holder.main_Title.setVisibility(View.VISIBLE);
				holder.main_Title.setText(data.get(position)
						.getSectionTitle());
				// The theme colour is known only when the playlist XML was read (no theme in the
				// video database).
				if (VideoViewWithPlayList.BookThemeColor != null)
					holder.main_Title.setTextColor(VideoViewWithPlayList.BookThemeColor);
			} else {
				holder.main_Title.setVisibility(View.GONE);
			}
			// A row counts as selected when its id equals the static selectedVideoId; its icons
			// and bar are then tinted white.
			setDownloadStatusIconColor(holder, data.get(position).getId()
					.equals(VideoViewWithPlayList.selectedVideoId));
			// Subsections show their label and other entries show their title. A selected row gets
			// the theme colour, or list_pressed when there is none, with white text. Other rows
			// alternate by position parity, so position 4 uses list_even and 5 uses list_odd.
			if (data.get(position).isSubsection()) {
				holder.title.setText(data.get(position).getLabel());
				// for selected item
				if (data.get(position).getId()
						.equals(VideoViewWithPlayList.selectedVideoId)) {

					if (VideoViewWithPlayList.BookThemeColor != null)
						holder.rl_video_list_item
								.setBackgroundColor(VideoViewWithPlayList.BookThemeColor);
					else
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_pressed);
					holder.title.setTextColor(Color.WHITE);
				} else {

					holder.title.setTextColor(Color.BLACK);
					if (position % 2 == 0) {
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_even);
					} else {
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_odd);
					}
				}

			} else {
				holder.title.setText(data.get(position).getTitle());
				if (data.get(position).getId()
						.equals(VideoViewWithPlayList.selectedVideoId)) {
					if (VideoViewWithPlayList.BookThemeColor != null)
						holder.rl_video_list_item
								.setBackgroundColor(VideoViewWithPlayList.BookThemeColor);
					else
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_pressed);
					holder.title.setTextColor(Color.WHITE);
				} else {
					holder.title.setTextColor(Color.BLACK);
					if (position % 2 == 0) {
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_even);
						holder.title.setTextColor(Color.BLACK);
					} else {
						holder.rl_video_list_item
								.setBackgroundResource(R.color.list_odd);
					}

				}
			}

			// updateDownLoadStatus writes status_msg, and that text then decides the icon's state:
			// the offline (downloaded) and downloading messages disable the status icon.
			updateDownLoadStatus(holder, position);
			if (holder.status_msg.getText().equals(
					context.getString(R.string.download_status_offline))
					|| holder.status_msg.getText().equals(
							context.getString(R.string.download_status_downloading))) {

				holder.status_icon.setFocusable(false);
				holder.status_icon.setEnabled(false);
			} else {
				holder.status_icon.setEnabled(true);
			}
			// Every row bind tells the activity to refresh its download-all status.
			playListAdapterInterface.downloadAllvideosStatus();
			playListAdapterInterface.setEmptyMsg(false);
		}
	}

	/*
	 * setting Download Status Icon color for selected color
	 */
	@SuppressLint("NewApi")
	private void setDownloadStatusIconColor(ViewHolder holder,	boolean isSelectedState) {
		// Selected rows are tinted white; other rows use dark grey icons, and the progress
		// drawable takes the book theme colour when one is known.
		if (isSelectedState) {
			holder.status_icon.setColorFilter(Color.WHITE);
			holder.delete_icon.setColorFilter(Color.WHITE);
			holder.progressBar.getProgressDrawable().setColorFilter(
					Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
		} else {
			holder.status_icon.setColorFilter(Color.parseColor("#333333"));
			holder.delete_icon.setColorFilter(Color.parseColor("#333333"));
			if(VideoViewWithPlayList.BookThemeColor != null) {
				holder.progressBar.getProgressDrawable().setColorFilter(VideoViewWithPlayList.BookThemeColor,
					android.graphics.PorterDuff.Mode.SRC_IN);
			} else {
				holder.progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#333333"),
					android.graphics.PorterDuff.Mode.SRC_IN);
			}
			
		}
	}

	/**
	 * Maps the model's status integer, compared against resource integers, to an icon, a message,
	 * progress visibility and an accessibility description. Only download_read shows the delete
	 * icon and hides the status icon; a status that matches none of the five only makes the status
	 * icon visible and hides the delete icon.
	 */
	private void updateDownLoadStatus(ViewHolder holder, int position) {

		int status = data.get(position).getDownloadStatus();

		if (status == (context.getResources()
				.getInteger(R.integer.download_read))) {
			updateDownLoadStatusUi(holder, R.drawable.downloadfinish,
					context.getString(R.string.download_status_offline),
					View.GONE);

			holder.delete_icon.setImageResource(R.drawable.delete);
			holder.delete_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setVisibility(View.GONE);

		} else {

			holder.status_icon.setVisibility(View.VISIBLE);
			if (status == (context.getResources().getInteger(
					R.integer.download_in_progress))) {
				// Download in process

				currentDownloadingVideoId = data.get(position).getId();
				showprogress(position, holder);
				updateDownLoadStatusUi(
						holder,
						R.drawable.pause,
						context.getString(R.string.download_status_downloading),
						View.VISIBLE);
				holder.status_icon.setContentDescription(context
						.getString(R.string.content_description_pause_download));

			} else if (status == (context.getResources().getInteger(
					R.integer.download_waiting))) {
				// Download in Waiting

				updateDownLoadStatusUi(holder, R.drawable.waiting,
						context.getString(R.string.download_status_waiting),
						View.GONE);
				holder.status_icon.setContentDescription(context
						.getString(R.string.content_description_download_waiting));
			} else if (status == (context.getResources().getInteger(
					R.integer.download_yet_to_start))) {
				// Download start
				updateDownLoadStatusUi(holder, R.drawable.download,
						context.getString(R.string.download_status_download),
						View.GONE);
				holder.status_icon.setContentDescription(context
						.getString(R.string.content_description_download_video));
			} else if (status == (context.getResources().getInteger(
					R.integer.download_pause))) {
				// pause download
				updateDownLoadStatusUi(
						holder,
						R.drawable.downloading,
						context.getString(R.string.download_status_paused),
						View.VISIBLE);
				holder.status_icon.setContentDescription(context
						.getString(R.string.content_description_download_paused));
			}
			holder.delete_icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only on the row of the current download. While progressCount is in 0..99 it writes the
	 * in-progress status again to the model, the activity and the database, so each bind of that
	 * row opens and closes the database. When progressCount is 0 and the static CURRENT_PROGRESS
	 * is positive, that value is shown instead; for example, 0 and 37 shows 37. Otherwise the bar
	 * is reset and hidden, although the caller sets the bar's visibility again right afterwards.
	 */
	private void showprogress(int position, ViewHolder holder) {

		String videoId = data.get(position).getId();

		if (currentDownloadingVideoId != null
				&& currentDownloadingVideoId.equals(videoId)) {

			if (progressCount >= 0 && progressCount < 100) {
				setDownLoadStatusInArrayNDb(position, context.getResources()
						.getInteger(R.integer.download_in_progress));
				holder.delete_icon.setVisibility(View.GONE);

				holder.progressBar.setMax(100);

				holder.progressBar.setSecondaryProgress(100);

				if (progressCount == 0
						&& DownLoadVideoConstants.CURRENT_PROGRESS > 0) {
					holder.progressBar
							.setProgress(DownLoadVideoConstants.CURRENT_PROGRESS);

				} else {
					holder.progressBar.setProgress(progressCount);
				}
			} else {
				holder.progressBar.setProgress(0);

				holder.progressBar.setSecondaryProgress(0);

				holder.progressBar.setVisibility(View.GONE);
			}
		}
	}

	private void updateDownLoadStatusUi(ViewHolder holder, int drawableStatus,
			String message, int isProgrssVisible) {

		// The last argument is a View visibility constant that is applied to the progress bar.
		holder.progressBar.setVisibility(isProgrssVisible);

		holder.status_icon.setImageResource(drawableStatus);

		holder.status_msg.setText(message);

	}

	/**
	 * Keeps three copies of the status in step: the activity through the interface, the model in
	 * data and the database row under folderName. The position indexes data, not the shared queue.
	 */
	private void setDownLoadStatusInArrayNDb(int position, int currentStaus) {

		String videoId = data.get(position).getId();
		playListAdapterInterface.setListItemStatusForSelectedPosition(
				currentStaus, videoId);
		data.get(position).setDownloadStatus(currentStaus);
		updateDownloadStatusInDb(videoId, currentStaus);
	}

	private void updateDownloadStatusInDb(String videoId, int currentStaus) {

		// Each update opens a new VideoInformations and closes it afterwards, overwriting the
		// videohelper field.
		videohelper = new VideoInformations(activity,
				VideoViewWithPlayList.folderName);
		videohelper.updateDownloadStatus(VideoViewWithPlayList.folderName,
				videoId, currentStaus);
		videohelper.close();
	}

	private void iconVisibility(ViewHolder holder) {

		holder.progressBar.setVisibility(View.VISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.title.setVisibility(View.VISIBLE);
		holder.status_icon.setVisibility(View.VISIBLE);
		holder.rl_video_list_item.setVisibility(View.VISIBLE);
		holder.main_Title.setVisibility(View.VISIBLE);
		holder.delete_icon.setVisibility(View.VISIBLE);
		holder.ll_emptyList.setVisibility(View.GONE);
	}

	/**
	 * Climbs the parents from the clicked view to its row child, then to a LinearLayout, then to
	 * the ListView. list_row must keep this nesting or the casts fail, and getPositionForView then
	 * gives the adapter position.
	 */
	private void progressViewOnClick(View v, ViewHolder holder) {

		final View rl_progressview = (View) v.getParent();
		ll_layout = (LinearLayout) rl_progressview.getParent();

		listView = (ListView) ll_layout.getParent();
		selectedPosition = listView.getPositionForView(rl_progressview);
		String videoId = data.get(selectedPosition).getId();
		// Not-started or paused starts or resumes; in-progress pauses; waiting cancels back to
		// not-started; a downloaded entry does nothing here.
		if (data.get(selectedPosition).getDownloadStatus() == context
				.getResources()
				.getInteger(R.integer.download_yet_to_start)
				|| data.get(selectedPosition).getDownloadStatus() == context
						.getResources()
						.getInteger(R.integer.download_pause)) {
			// Download Start / Download Resume
			if (isOnline() == true) {
				
				// A non-empty shared queue means something is already queued, so the entry is
				// appended and marked waiting instead of being started.
				if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
						&& ahaapp.getNewPlayListModelData().size() > 0) {
					ahaapp.getNewPlayListModelData().add(
							data.get(selectedPosition));
					setDownLoadStatusInArrayNDb(
							selectedPosition,
							context.getResources().getInteger(
									R.integer.download_waiting));
					updateDownLoadStatusUi(holder, R.drawable.waiting, context
							.getString(R.string.download_status_waiting),
							View.GONE);
					holder.status_icon.setContentDescription(context
							.getString(R.string.content_description_download_waiting));
					playListAdapterInterface.downloadAllvideosStatus();
				} else {

					// Otherwise a one-element queue is created and the service is started at
					// position 0. The in-progress status is written first, so a rebind during
					// start-up shows the pause icon.
					if (ahaapp != null) {

						holder.delete_icon.setVisibility(View.GONE);

						holder.progressBar.setMax(100);

						setDownLoadStatusInArrayNDb(
								selectedPosition,
								context.getResources().getInteger(
										R.integer.download_in_progress));
						updateDownLoadStatusUi(
								holder,
								R.drawable.pause,
								context.getString(R.string.download_status_downloading),
								View.VISIBLE);
						holder.status_icon
								.setContentDescription(context
										.getString(R.string.content_description_pause_download));
						ArrayList<NewPlayListModel> tempArray = new ArrayList<NewPlayListModel>();

						tempArray.add(data.get(selectedPosition));
						ahaapp.setNewPlayListModelData(tempArray);
						currentDownloadingVideoId = data
								.get(selectedPosition).getId();

						startDownloading(0,
								ahaapp.getNewPlayListModelData());
					}
				}
			} else {
				// Offline: only an alert is shown, and no status is changed.
				showAlert(context.getResources().getString(
						R.string.network_not_available), context
						.getResources().getString(R.string.network));
			}
		} else {
			if (data.get(selectedPosition).getDownloadStatus() == context
					.getResources().getInteger(
							R.integer.download_in_progress)) {
				// The progress counters and the current id are cleared before pausing, so the next
				// bind does not show a stale percentage. The row ends up paused with the bar still
				// visible.
				progressCount = 0;
				currentDownloadingVideoId = null;
				DownLoadVideoConstants.CURRENT_PROGRESS = 0;
				holder.status_icon
						.setContentDescription(context
								.getString(R.string.content_description_download_paused));
				stopOrCancelDownLoad(
						selectedPosition,
						context.getResources().getInteger(
								R.integer.download_pause),
						R.drawable.downloading,
						context.getString(R.string.download_status_paused),
						holder, videoId, View.VISIBLE);
			} else if (data.get(selectedPosition).getDownloadStatus() == context
					.getResources().getInteger(R.integer.download_waiting)) {
				// A waiting entry goes back to not-started. stopDownloading does nothing for that
				// status because it only acts on pause.
				holder.status_icon
						.setContentDescription(context
								.getString(R.string.content_description_download_video));
				stopOrCancelDownLoad(
						selectedPosition,
						context.getResources().getInteger(
								R.integer.download_yet_to_start),
						R.drawable.download, context
								.getString(R.string.download_status_download),
						holder, videoId, View.GONE);
			}
		}
	}

	/**
	 * Tells the service first, then updates the model, the database and the row UI, and finally
	 * drops the video from the shared queue. Removing the last queued item clears the queue and
	 * the service basket.
	 */
	private void stopOrCancelDownLoad(int position, int stopStatusType,
			int statusIcon, String statusText, ViewHolder holder,
			String videoId, int gone) {

		stopDownloading(stopStatusType);
		setDownLoadStatusInArrayNDb(position, stopStatusType);
		updateDownLoadStatusUi(holder, statusIcon, statusText, gone);
		removingItemFromGlobalArray(videoId);
		playListAdapterInterface.downloadAllvideosStatus();
	}

	private void deleteIconOnClick(View v) {

		// Climbs three parents to the ListView; the icon's direct parent is the view passed to
		// getPositionForView.
		View relativeLayout = (View) v.getParent();
		rl_layout = (RelativeLayout) relativeLayout.getParent();
		ll_custom_layout = (LinearLayout) rl_layout.getParent();
		listView = (ListView) ll_custom_layout.getParent();
		listItemPosition = listView.getPositionForView(relativeLayout);
		ArrayList<String> filePaths = new ArrayList<String>();

		String deleteBookLabel;
		// The dialog title uses the label when it is non-empty and falls back to the title
		// otherwise.
		if (data.get(listItemPosition).getLabel() != null
				&& !data.get(listItemPosition).getLabel().isEmpty()) {
			deleteBookLabel = data.get(listItemPosition).getLabel();
		} else {
			deleteBookLabel = data.get(listItemPosition).getTitle();
		}
		// For a sequence the same two paths are added once per download path; three paths give six
		// entries of two distinct strings. The delete loop checks exists(), so repeated paths are
		// skipped after the first removal.
		if (data.get(listItemPosition).getSequence().equals("yes")) {
			for (int i = 0; i < data.get(listItemPosition).getDownloadPath().length; i++) {
				filePaths = addVideoToDeleteFilesArrayList(filePaths, data
						.get(listItemPosition).getId());
			}
		} else {
			filePaths = addVideoToDeleteFilesArrayList(filePaths, data
					.get(listItemPosition).getId());
		}
		_deleteFilePath = new ArrayList<String>();
		setDeleteFilePath(filePaths);
		showDialogForDelete(deleteBookLabel);
		// The list is refreshed before the user answers; the status reset comes later through
		// updateListViewAfterDeletion.
		notifyDataSetChanged();
	}

	/**
	 * Adds DEFAULTVIDEOS_PATH/folderName/videoId and VIDEOBOOKS_PATH/folderName/videoId, in that
	 * order, and returns the same list it was given.
	 */
	private ArrayList<String> addVideoToDeleteFilesArrayList(
			ArrayList<String> filePaths, String videoId) {

		deleteSelectedBook = VideoDownloadingQueue.DEFAULTVIDEOS_PATH
				+ File.separatorChar + VideoViewWithPlayList.folderName
				+ File.separatorChar + videoId;

		filePaths.add(deleteSelectedBook);

		deleteSelectedBook = VideoDownloadingQueue.VIDEOBOOKS_PATH
				+ File.separatorChar + VideoViewWithPlayList.folderName
				+ File.separatorChar + videoId;

		filePaths.add(deleteSelectedBook);
		return filePaths;
	}

	/**
	 * Marks a video as downloaded once its download has finished.
	 * 
	 * @param downloadingVideoId
	 *            download current video id.
	 */
	private void updateProgressInArray(String downloadingVideoId) {
		// If the id is in the displayed list, the read status goes through
		// setDownLoadStatusInArrayNDb; otherwise only the database row is updated. In both cases
		// the video leaves the shared queue.
		boolean isitemInPlayList = false;

		// navigate in display item
		for (int i = 0; i < data.size(); i++) {

			if (downloadingVideoId.equals(data.get(i).getId())) {
				setDownLoadStatusInArrayNDb(i, context.getResources()
						.getInteger(R.integer.download_read));
				isitemInPlayList = true;
				removingItemFromGlobalArray(downloadingVideoId);
				break;
			}
		}
		if (!isitemInPlayList) {

			removingItemFromGlobalArray(downloadingVideoId);
			videohelper = new VideoInformations(activity,
					VideoViewWithPlayList.folderName);
			videohelper.updateDownloadStatus(
					VideoViewWithPlayList.folderName,
					downloadingVideoId,
					context.getResources().getInteger(R.integer.download_read));
			videohelper.close();
		}
	}

	/**
	 * Marks the started video in-progress in the shared queue and the database, then again in the
	 * displayed list, so the database may be written twice for one start.
	 */
	private void updateDownloadStartInArray(String downloadingVideoId) {

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				String videoId = ahaapp
						.getNewPlayListModelData().get(i).getId();

				if (videoId.equals(downloadingVideoId)) {
					ahaapp.getNewPlayListModelData()
							.get(i)
							.setDownloadStatus(
									context.getResources().getInteger(
											R.integer.download_in_progress));
					updateDownloadStatusInDb(
							downloadingVideoId,
							context.getResources().getInteger(
									R.integer.download_in_progress));
					break;
				}
			}
		}
		// navigate in display item
		for (int i = 0; i < data.size(); i++) {
			if (downloadingVideoId.equals(data.get(i).getId())) {
				setDownLoadStatusInArrayNDb(i, context.getResources()
						.getInteger(R.integer.download_in_progress));
				break;
			}
		}
	}

	/**
	 * Removes only the first queue entry with the id. When the queue becomes empty it is set to
	 * null and the service basket is cleared, after which stopDownloading does nothing and
	 * downloadNextItem starts the service again instead of calling fetchDownloading.
	 */
	private void removingItemFromGlobalArray(String videoId) {

		// removing item from Global Array
		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				String tempId = ahaapp
						.getNewPlayListModelData().get(i).getId();

				if (tempId.equals(videoId)) {
					ahaapp.getNewPlayListModelData().remove(i);
					break;
				}
			}
		}

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() == 0) {
			ahaapp.setNewPlayListModelData(null);
			if (DownLoadVideoService.basket != null) {
				DownLoadVideoService.basket = null;
			}
		}
	}

	/**
	 * Starts the download service for the given play list items.
	 * 
	 * @param currentPosition
	 *            position in the play list to start from
	 * @param playListItems
	 *            videos to download
	 */
	public void startDownloading(int currentPosition,
			ArrayList<NewPlayListModel> playListItems) {

		// The start position and the item list travel through static fields rather than intent
		// extras, and both are set before the service is started.
		DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = currentPosition;
		DownLoadVideoConstants.data = playListItems;
		Intent downLoadService = new Intent(context,
				DownLoadVideoService.class);
		downLoadService.setAction("start download");
		context.startService(downLoadService);
		playListAdapterInterface.downloadAllvideosStatus();
	}

	/**
	 * Pauses the current download when the given status is the pause status.
	 * 
	 * @param status
	 *            requested download status
	 */
	public void stopDownloading(int status) {

		// Only the pause status has an effect. Setting isPeekElement makes the next
		// downloadNextItem call take its first branch.
		if (DownLoadVideoService.basket != null) {
			if (status == context.getResources().getInteger(
					R.integer.download_pause)) {
				DownLoadVideoService.isPeekElement = true;
				DownLoadVideoService.basket.pausePeekElement(true);
			}
		}
	}

	/**
	 * Downloading next video in Download Queue
	 */
	public void downloadNextItem(String currentVideoUrl,
			String currentDownloadingVideoId) {

		// Nothing happens while offline.
		if (isOnline() == true) {
			String newVideoId = null;

			// After a pause, the first queued entry whose id differs from the finished one becomes
			// next, and the finished one is then removed.
			if (DownLoadVideoService.isPeekElement) {
				DownLoadVideoService.isPeekElement = false;
				boolean notStartDownloadingStatus = false;

				if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
						&& ahaapp.getNewPlayListModelData().size() > 0) {
					for (int i = 0; i < ahaapp.getNewPlayListModelData()
							.size(); i++) {
						String videoId = ahaapp
								.getNewPlayListModelData().get(i).getId();

						if (!videoId.equals(currentDownloadingVideoId)) {
							ahaapp.getNewPlayListModelData()
									.get(i)
									.setDownloadStatus(
											context.getResources()
													.getInteger(
															R.integer.download_in_progress));
							newVideoId = ahaapp
									.getNewPlayListModelData().get(i).getId();
							notStartDownloadingStatus = true;
							break;
						}

					}

					if (notStartDownloadingStatus) {
						removingItemFromGlobalArray(currentDownloadingVideoId);
					}
				}
			} else {
				// Scans the queue in order: an entry with a different id becomes next and the
				// finished video is removed. A sequence with the same id continues with itself
				// while its last path differs from currentVideoUrl. For queue [A(u1,u2), B] with A
				// finished at u1, A stays next; at u2 the scan moves on to B and A is removed.
				boolean notStartDownloadingStatus = false;
				if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
						&& ahaapp.getNewPlayListModelData().size() > 0) {

					for (int i = 0; i < ahaapp.getNewPlayListModelData()
							.size(); i++) {
						String videoId = ahaapp
								.getNewPlayListModelData().get(i).getId();

						if (!videoId.equals(currentDownloadingVideoId)) {

							ahaapp.getNewPlayListModelData()
									.get(i)
									.setDownloadStatus(
											context.getResources()
													.getInteger(
															R.integer.download_in_progress));

							newVideoId = ahaapp
									.getNewPlayListModelData().get(i).getId();
							notStartDownloadingStatus = true;
							break;
						} else if (ahaapp
								.getNewPlayListModelData().get(i)
								.getSequence().equals("yes")) {
							int lastUrlPosition = ahaapp.getNewPlayListModelData().get(i).getDownloadPath().length - 1;
							if (!ahaapp.getNewPlayListModelData().get(i).getDownloadPath()[lastUrlPosition]
									.equals(currentVideoUrl)) {
								ahaapp
										.getNewPlayListModelData().get(i)
										.setDownloadStatus(
												context.getResources()
														.getInteger(
																R.integer.download_in_progress));

								newVideoId = ahaapp
										.getNewPlayListModelData().get(i)
										.getId();
								break;
							}
						} else {
							notStartDownloadingStatus = true;
						}
					}

					if (notStartDownloadingStatus) {
						removingItemFromGlobalArray(currentDownloadingVideoId);
					}
				}
			}

			// The new video is marked in-progress in the displayed list, and its progress starts
			// from 0.
			if (newVideoId != null) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getId().equals(newVideoId)) {
						setDownLoadStatusInArrayNDb(i, context.getResources()
								.getInteger(R.integer.download_in_progress));
						progressCount = 0;
						this.currentDownloadingVideoId = newVideoId;
						break;
					}
				}
				// fetch current downloading
				if (DownLoadVideoService.basket != null) {

					// A live basket is told to fetch the next item at position 0, with the
					// per-file content lengths read from the database; without a basket the
					// service is started again.
					DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = 0;
					DownLoadVideoConstants.data = ahaapp
							.getNewPlayListModelData();
					List<SequenceContent> sequenceFileLength = getSequencetotalContentLength(
							newVideoId, VideoViewWithPlayList.folderName);
					DownLoadVideoService.basket.fetchDownloading(
							DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION,
							sequenceFileLength);
				} else {
					startDownloading(0,
							ahaapp.getNewPlayListModelData());
				}
			}

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});

		}
	}

	// update download progress..

	/**
	 * Run thread to update progress bar.
	 * 
	 * @param totalProgress
	 *            download percentage.
	 * @param downloadingVideoId
	 *            download current video id.
	 */
	public void updateProgressBar(final int totalProgress,
			final String downloadingVideoId) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

				// 100 marks the video read, drops it from the queue and resets CURRENT_PROGRESS; 0
				// marks it started. progressCount is stored for any value.
				if (totalProgress == 100) {
					updateProgressInArray(downloadingVideoId);
					DownLoadVideoConstants.CURRENT_PROGRESS = 0;
				} else if (totalProgress == 0) {
					 
					updateDownloadStartInArray(downloadingVideoId);
				}
				progressCount = totalProgress;
				if (currentDownloadingVideoId != null) {
					if (currentDownloadingVideoId
							.equals(downloadingVideoId)) {
						// listView is only set by a click on a progress or delete view, so until
						// then no row is updated directly.
						if (null != listView) {
							// Looks the row up by id in the map of the displayed list, so only
							// the visible row's bar is touched instead of rebinding the whole
							// list.
							Integer index = positionByVideoId
									.get(downloadingVideoId);
							int firstVisiblePosition = listView
									.getFirstVisiblePosition();
							int lastVisiblePosition = listView
									.getLastVisiblePosition();

							if (index != null && index >= firstVisiblePosition
									&& index <= lastVisiblePosition) {
								int relativeIndex = index.intValue()
										- firstVisiblePosition;
								View view = listView
										.getChildAt(relativeIndex);
								ProgressBar pb = (ProgressBar) view
										.findViewById(R.id.progress_extraction);
								pb.setProgress(totalProgress);
								if (pb.getVisibility() != View.VISIBLE) {
									pb.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		});

	}

	/**
	 * UPDATE UI by calling inside UI thread
	 */

	public void updateListView() {

		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Refreshes the list after a deletion, resetting the deleted item's
	 * status when requested.
	 */

	public void updateListViewAfterDeletion(boolean isCallFromAlertDialog) {
		// Resets the row from the last delete click to not-started, so it relies on
		// listItemPosition still pointing at that row.
		if (isCallFromAlertDialog) {
			setDownLoadStatusInArrayNDb(listItemPosition, context
					.getResources()
					.getInteger(R.integer.download_yet_to_start));
		}
		notifyDataSetChanged();
	}

	/**
	 * Checks whether an active network connection is available.
	 */

	boolean isOnline() {

		// Any exception while querying connectivity is treated as offline.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows a simple alert with an OK button.
	 */

	public void showAlert(String message, String title) {

		// The dialog cannot be cancelled by back or by an outside touch; only OK closes it.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public Filter getFilter() {

		// Filter runs performFiltering off the UI thread and publishResults on it. An empty
		// constraint returns listItems itself, not a copy. Matching is a case-insensitive
		// substring test on the label when it is non-empty, otherwise on the title, so "Intro"
		// matches "introduction". Entries with neither are left out.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Delegates to setBooleanForSubsection, which installs the list, rebuilds the id
				// map and refreshes the rows.
				data = (ArrayList<NewPlayListModel>) results.values;
				setBooleanForSubsection(data);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				last = constraint;
				FilterResults results = new FilterResults();
				duplicateData = VideoViewWithPlayList.listItems;
				List<NewPlayListModel> FilteredArrList = new ArrayList<NewPlayListModel>();
				if (constraint == null || constraint.length() == 0) {
					{
						results.values = duplicateData;
						results.count = duplicateData.size();
					}

				} else {
					for (int i = 0; duplicateData != null
							&& i < duplicateData.size(); i++) {
						if(duplicateData.get(i).getLabel() != null && !duplicateData.get(i).getLabel().isEmpty()) {
							if (duplicateData.get(i).getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
								FilteredArrList.add(duplicateData.get(i));
							}
						} else if (duplicateData.get(i).getTitle() != null && !duplicateData.get(i).getTitle().isEmpty()) {
							if (duplicateData.get(i).getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
								FilteredArrList.add(duplicateData.get(i));
							}
						}
					}
					// set the Filtered result to return
					results.values = FilteredArrList;
					results.count = FilteredArrList.size();
				}
				return results;
			}
		};
		return filter;
	}

	/**
	 * Only the first entry with each section title gets showTitle true, even when entries are not
	 * adjacent; sections X, X, Y, X give true, false, true, false. The flags live on the model
	 * objects themselves, so they follow the most recently filtered list.
	 */
	public void setBooleanForSubsection(ArrayList<NewPlayListModel> data) {
		subTitleShown.clear();
		for (int i = 0; data != null && i < data.size(); i++) {

			if (data.get(i).getSectionTitle() != null) {
				if (subTitleShown.size() >= 0) {
					if (subTitleShown.contains(data.get(i)
							.getSectionTitle())) {
						data.get(i).setShowTitle(false);

					} else {
						subTitleShown.add(data.get(i).getSectionTitle());
						data.get(i).setShowTitle(true);
					}
				} else if (subTitleShown.isEmpty()) {
					subTitleShown.add(data.get(i).getSectionTitle());
					data.get(i).setShowTitle(true);
				}

			}
		}
		// The map is rebuilt so that updateProgressBar finds rows at their positions in the
		// filtered list.
		this.data = data;
		positionByVideoId.clear();
		for (int i = 0; data != null && i < data.size(); i++) {
			positionByVideoId.put(data.get(i).getId(), i);
		}
		notifyDataSetChanged();
		playListAdapterInterface.downloadAllvideosStatus();
	}

	protected void showDialogForDelete(String deleteBookLabel) {
		AlertDialog.Builder popUpBuilder = new AlertDialog.Builder(context);
		TextView titleMsg;
		titleMsg = new TextView(context);
		titleMsg.setText(deleteBookLabel);
		titleMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		titleMsg.setTextSize(20);
		titleMsg.setPadding(0, 5, 0, 5);
		titleMsg.setTextColor(Color.BLACK);
		popUpBuilder.setCustomTitle(titleMsg);
		String message = "This video won't be available to watch offline.";

		popUpBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Each collected path that still exists is removed recursively;
								// Cancel deletes nothing.
								if (getDeleteFilePath() != null) {
									for (int i = 0; i < getDeleteFilePath()
											.size(); i++) {
										File f = new File(
												getDeleteFilePath().get(i));

										if (f.exists()) {
											deleteFolder(f);
										}
									}
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		// While a dialog is showing, no second one is built or shown.
		if (alert == null || !alert.isShowing()) {
			alert = popUpBuilder.create();
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setCanceledOnTouchOutside(false);
			// Dialog buttons exist only once the dialog is shown, so they are coloured in the show
			// listener.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					alert.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(
									context.getResources().getColor(
											R.color.neg_button_color));
					alert.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setTextColor(
									context.getResources().getColor(
											R.color.neg_button_color));
				}
			});
			alert.show();
			// The message view is looked up after show() because the dialog builds its content
			// then.
			TextView messageText = (TextView) alert
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);

			int dividerId = alert.getContext().getResources()
					.getIdentifier("android:id/titleDivider", null, null);
			View divider = alert.findViewById(dividerId);
			// Material and later dialogs have no title divider.
			if (divider != null)
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.title_divider));
		}
	}

	/**
	 * Deletes depth-first, so a directory is emptied before its own delete. resetPlayList runs
	 * after every file and directory; a folder with two files calls it three times.
	 */
	public void deleteFolder(File path) {

		if (path.isDirectory()) {
			for (File child : path.listFiles()) {
				deleteFolder(child);
			}
		}

		path.delete();
		playListAdapterInterface.resetPlayList(true);
	}

	public ArrayList<String> getDeleteFilePath() {
		return _deleteFilePath;
	}

	public void setDeleteFilePath(ArrayList<String> _deleteFilePath) {
		this._deleteFilePath = _deleteFilePath;
	}

	/**
	 * Opens the video database for the folder, reads the content-length entries for the video and
	 * closes the database before returning them.
	 */
	public List<SequenceContent> getSequencetotalContentLength(
			String videoId, String folderName) {
		videohelper = new VideoInformations(context, folderName);
		List<SequenceContent> seqLength = videohelper
				.getContentLength(videoId);
		videohelper.close();
		return seqLength;
	}
}
