/*
 * An IntentService that turns start, stop and resume intents into work on a static
 * VideoDownloadingQueue and keeps each item's download status in the application's shared playlist
 * list in step with the database. Starting reads per-playlist content lengths through
 * VideoInformations for the item at DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION in
 * DownLoadVideoConstants.data, then either creates the queue or feeds the existing one. Public
 * methods for progress, completion, missing files, errors, content lengths and lack of free space
 * update statuses and remove finished items from the shared list. Network changes pause the
 * current item, or resume it after a delay. State is shared through static fields here,
 * DownLoadVideoConstants and the AhaApplication instance, and onHandleIntent must run first to set
 * serviceContext and ahaapp.
 */
package com.zendanor.client.android.bookstore.reader.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bsa.provider.SequenceContent;

import java.util.ArrayList;
import java.util.List;

public class DownLoadVideoService extends IntentService implements
		NetworkStateInterface {

	String TAG = "DownLoadVideoService ";

	/**
	 * Set on every handled intent and cleared on stop; isOnline and the VideoInformations helpers
	 * depend on it.
	 */
	public static Context serviceContext;
	/**
	 * Null means no queue exists: startDownloading then builds one, otherwise it adds to this one.
	 * It is dropped when the list empties, on no free space and on stop.
	 */
	public static VideoDownloadingQueue basket;

	AhaApplication ahaapp;
	/**
	 * Set when stopAllDownloading pauses the queue head, so the next
	 * downloadNextItemForSequenceVideo only clears it and removes nothing; progress and
	 * file-not-found reports also reset it.
	 */
	public static boolean isPeekElement = false;

	VideoInformations videohelper;
	public DownLoadVideoService() {
		super("DownLoadVideoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		serviceContext = this;
		ahaapp = (AhaApplication) getApplicationContext();
		
		if (intent != null) {
			final String action = intent.getAction();
			System.out.println(TAG + " onHandleIntent " + action);

			// Start and resume share startDownloading, which chooses between creating and feeding
			// the queue.
			if (action.equals(DownloadVideoActions.START_DOWNLOAD)) {
				startDownloading();

			} else if (action.equals(DownloadVideoActions.STOP_DOWNLOAD)) {
				setDownloadThreadStop();
			} else if (action.equals(DownloadVideoActions.RESUME_DOWNLOAD)) {

				startDownloading();

			}
		}
	}

	public void startDownloading() {

		if (basket == null) {
			try {
				// Nothing is queued unless the shared playlist list has items and a book id is
				// set.
				if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
						&& !ahaapp.getNewPlayListModelData().isEmpty()
						&& ahaapp.getNewPlayListModelData().size() > 0
						&& ahaapp.getBookId() != null
						&& !ahaapp.getBookId().isEmpty()) {
					
					// The playlist id comes from DownLoadVideoConstants.data, not the shared list,
					// so callers set data and SELECTED_PLAYLIST_POSITION before calling.
					List<SequenceContent> mapData = getSequencetotalContentLength(
							DownLoadVideoConstants.data.get(
									DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION)
									.getId(), ahaapp.getBookId());
					
					basket = new VideoDownloadingQueue(
							DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION,
							mapData, this);
				}
			} catch (Exception e) {
				// The queue stays null on failure, so the next start tries to create it again.
				e.printStackTrace();
			}

		} else {
			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
					&& !ahaapp.getNewPlayListModelData().isEmpty()
					&& ahaapp.getNewPlayListModelData().size() > 0
					&& ahaapp.getBookId() != null
					&& !ahaapp.getBookId().isEmpty()) {
				
				List<SequenceContent> mapData = getSequencetotalContentLength(
						DownLoadVideoConstants.data.get(
								DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION)
								.getId(), ahaapp.getBookId());
				
				// Add to the basket
				basket.fetchDownloading(
						DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION, mapData);
			}
		}
	}

	public void updateListItem(String videoUrl, String videoId) {
		System.out.println(TAG + "Dubugg..... updateListItem videoId "
				+ videoUrl);
		downloadNextItemForSequenceVideo(videoUrl, videoId);
	}

	public void updateProgressCount(int progressIn, String videoId) {
		System.out.println(TAG + " updateProgressCount  progressCount  " + progressIn);

		isPeekElement = false;
		// At 100 the item is marked read and removed from the list; at 0 it is marked in progress;
		// any other value only clears the peek flag.
		if (progressIn == 100) {
			updateDownLoadStatus(videoId,
					DownLoadVideoConstants.download_read);
			removingItemFromGlobalArray(videoId);
		} else if (progressIn == 0) {
			updateDownLoadStatus(videoId,
					DownLoadVideoConstants.download_in_progress);
		}
	}

	/**
	 * Only the first item with a matching id is updated; without a match nothing changes.
	 */
	private void updateDownLoadStatus(String mVideoId, int statusIn) {

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {

			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				if (ahaapp.getNewPlayListModelData().get(i).getId()
						.equals(mVideoId)) {

					updateDB(i, statusIn, ahaapp.getNewPlayListModelData());
					return;
				}
			}
		}
	}

	/**
	 * Only the current item, and only while in progress, becomes paused; the list is kept so
	 * resumeDownloading can find it on reconnect.
	 */
	public void stopDownloadingAfterNetworkDisconnect() {
		if (DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID != null) {
			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
					&& ahaapp.getNewPlayListModelData().size() > 0) {
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if (ahaapp
							.getNewPlayListModelData()
							.get(i)
							.getId()
							.equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)
							&& ahaapp.getNewPlayListModelData().get(i)
									.getDownloadStatus() == DownLoadVideoConstants.download_in_progress) {

						updateDB(i, DownLoadVideoConstants.download_pause,
								ahaapp.getNewPlayListModelData());
						break;
					}

				}
			}
		}
	}

	public void updateListAfterNoFreeSpace() {
		stopAllDownloadingAfterNoFreeSpace(true);
	}

	/**
	 * Nothing happens when no download is current. Otherwise the queue is dropped, waiting items
	 * and optionally the current one go back to yet-to-start, and the shared list is cleared.
	 */
	private void stopAllDownloadingAfterNoFreeSpace(boolean isStopCurrent) {

		if (DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID != null) {
			if (basket != null) {
				basket = null;
			}

			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
					&& ahaapp.getNewPlayListModelData().size() > 0) {
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if (ahaapp
							.getNewPlayListModelData()
							.get(i)
							.getId()
							.equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)) {
						if (isStopCurrent) {

							updateDB(i,
									DownLoadVideoConstants.download_yet_to_start,
									ahaapp.getNewPlayListModelData());

						}
					} else {
						if (ahaapp.getNewPlayListModelData().get(i)
								.getDownloadStatus() == DownLoadVideoConstants.download_waiting) {

							updateDB(
									i,
									DownLoadVideoConstants.download_yet_to_start,
									ahaapp.getNewPlayListModelData());
						}
					}
				}
				
				// Globally making the list as null
				ahaapp.setNewPlayListModelData(null);

			}
		}
	}

	/**
	 * Decides whether a finished URL ends its item. Example: head item with sequence "yes" and
	 * paths [a, b, c]; finishing a keeps it at the head, marks it in progress and restarts at
	 * position 0; finishing c removes it.
	 */
	private void downloadNextItemForSequenceVideo(String videoUrl,
			String videoId) {
		System.out.println("Dubugg...DownLoadVideoService.downloadNextItemForSequenceVideo videoUrl==>" +videoUrl);

		if (isOnline()) {
			// The finished item is removed unless it is a sequence whose last part is still pending
			boolean isNeedToDownloadNextItem = true;
			String videoIdToDownloadNextItem = null;
			// A pause just happened, so this completion is ignored rather than removing the paused
			// item.
			if (isPeekElement) {
				isPeekElement = false;
			} else {
				if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
						&& ahaapp.getNewPlayListModelData().size() > 0) {

					if (ahaapp.getNewPlayListModelData().size() > 0) {
						System.out
								.println(TAG + " DownLoadVideoService.downloadNextItemForSequenceVideo ahaapp.getNewPlayListModelData().get(i).getId()==>"+ahaapp.getNewPlayListModelData().get(0).getId() +" mVideoId==>"+videoId);

						// Only the list head is checked for a pending sequence; a matching id
						// elsewhere is removed directly.
						if (ahaapp.getNewPlayListModelData().get(0).getId()
								.equals(videoId)) {
							if (ahaapp.getNewPlayListModelData().get(0)
									.getSequence().equals("yes")) {

								int sequenceLength = ahaapp
										.getNewPlayListModelData().get(0)
										.getDownloadPath().length;
								if (!ahaapp.getNewPlayListModelData().get(0)
										.getDownloadPath()[sequenceLength - 1]
										.equals(videoUrl)) {
									ahaapp.getNewPlayListModelData().get(0)
											.setDownloadStatus(
													DownLoadVideoConstants.download_in_progress);

									isNeedToDownloadNextItem = false;
									videoIdToDownloadNextItem = ahaapp
											.getNewPlayListModelData().get(0)
											.getId();

								}
							}
						}
					} else {
						isNeedToDownloadNextItem = false;
					}

					if (isNeedToDownloadNextItem) {
						removingItemFromGlobalArray(videoId);
					}

				}
			}

			// Non-null only when the head sequence still has parts left.
			if (videoIdToDownloadNextItem != null) {

				// Position 0 because the continuing item is the list head.
				DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = 0;
				DownLoadVideoConstants.data = ahaapp.getNewPlayListModelData();
				startDownloading();
			}
		}
	}

	@Override
	public void isNetworkAvailable(boolean status) {
		System.out.println(TAG + " isNetworkAvailable isAvailable " + status);
		DownloadingResumeOrNot(status);
	}

	/**
	 * Removes the first match only. An emptied list is nulled and the queue dropped, so the next
	 * start builds a fresh queue.
	 */
	private void removingItemFromGlobalArray(String mVideoId) {

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {

			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				if (ahaapp.getNewPlayListModelData().get(i).getId()
						.equals(mVideoId)) {
					ahaapp.getNewPlayListModelData().remove(i);
					break;
				}
			}
		}

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() == 0) {

			ahaapp.setNewPlayListModelData(null);
			if (basket != null) {
				basket = null;
			}
		}
	}

	public void DownloadingResumeOrNot(boolean isNetworkAvailable) {

		if (!isNetworkAvailable) {
			stopDownloadingAfterNetworkDisconnect();
		} else {
			// On reconnect it waits 5000 ms and checks connectivity again before resuming.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isOnline()) {

						resumeDownloading();
					}

				}
			}, 5000);
		}
	}

	/**
	 * The in-memory status is set before the database write, so a failed write is printed but the
	 * in-memory change remains.
	 */
	public void updateDB(final int mPosition, final int status,
			final ArrayList<NewPlayListModel> model) {

		try {
			model.get(mPosition).setDownloadStatus(status);
			videohelper = new VideoInformations(this, ahaapp.getBookId());
			videohelper.updateDownloadStatus(ahaapp.getBookId(),
					model.get(mPosition).getId(), status);
			videohelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * stopAllDownloading runs before the book id is cleared because updateDB uses it to open the
	 * database.
	 */
	public void setDownloadThreadStop() {
		if (ahaapp != null) {
			stopAllDownloading(true);

			ahaapp.setDownloadVideoQueue(null);
			ahaapp.setDownloading(false);
			ahaapp.setBookId(null);

		}
		basket = null;
		serviceContext = null;
		stopSelf();
	}

	/**
	 * Pauses the queue head and flags it, sets the current item paused or in progress, returns
	 * waiting items to yet-to-start, then clears the shared list. Always returns true.
	 */
	public boolean stopAllDownloading(boolean isPauseCurrentItem) {

		if (DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID != null) {

			if (basket != null) {

				basket.pausePeekElement(true);
				isPeekElement = true;
			}

			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
					&& ahaapp.getNewPlayListModelData().size() > 0) {
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if (ahaapp.getNewPlayListModelData().get(i).getId()
							.equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)) {

						if (isPauseCurrentItem) {

							updateDB(i, DownLoadVideoConstants.download_pause,
									ahaapp.getNewPlayListModelData());
						} else {

							updateDB(i,
									DownLoadVideoConstants.download_in_progress,
									ahaapp.getNewPlayListModelData());
						}
					} else {
						if (ahaapp.getNewPlayListModelData().get(i)
								.getDownloadStatus() == DownLoadVideoConstants.download_waiting) {

							updateDB(
									i,
									DownLoadVideoConstants.download_yet_to_start,
									ahaapp.getNewPlayListModelData());
						}
					}
				}

				ahaapp.setNewPlayListModelData(null);
			}
		}
		return true;
	}

	/**
	 * Resumes only the current item when it is paused, pointing the selected position and data at
	 * the shared list before starting.
	 */
	private void resumeDownloading() {

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null && ahaapp.getNewPlayListModelData().size() > 0) {

			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				if (ahaapp
						.getNewPlayListModelData()
						.get(i)
						.getId()
						.equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)) {
					if (ahaapp.getNewPlayListModelData().get(i)
							.getDownloadStatus() == DownLoadVideoConstants.download_pause) {

						updateDB(i, DownLoadVideoConstants.download_in_progress, ahaapp.getNewPlayListModelData());
						DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = i;
						DownLoadVideoConstants.data = ahaapp
								.getNewPlayListModelData();
						startDownloading();
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	/**
	 * A helper is opened per call with serviceContext and closed after the read.
	 */
	public List<SequenceContent> getSequencetotalContentLength(String playlistId, String bookId) {
		videohelper = new VideoInformations(serviceContext, bookId);
		List<SequenceContent> mapData = videohelper
				.getContentLength(playlistId);
		videohelper.close();
		return mapData;
	}

	/**
	 * Persists first, then patches the in-memory copy. Example: paths [p0, p1] and path p1 set
	 * contentLength[1]; the content length array must be at least as long as the paths array.
	 */
	public void updateContentLength(String id, String path, String length) {
		videohelper = new VideoInformations(serviceContext,
				ahaapp.getBookId());
		videohelper.updateContentLengthDB(id, path, length);
		videohelper.close();

		for (int i = 0; i < DownLoadVideoConstants.data.size(); i++) {
			
			if (DownLoadVideoConstants.data.get(i).getId().equals(id)) {	
				
				for (int j = 0; j < DownLoadVideoConstants.data.get(i).getDownloadPath().length; j++) {
					String values[] = DownLoadVideoConstants.data.get(i)
							.getContentLength();
					
					if (DownLoadVideoConstants.data.get(i).getDownloadPath()[j].equals(path)) {
						values[j] = length;
					}
					DownLoadVideoConstants.data.get(i).setContentLength(values);
				}
			}
		}
	}

	/**
	 * Any failure, including a null serviceContext, counts as offline.
	 */
	boolean isOnline() {

		try {
			ConnectivityManager cm = (ConnectivityManager) serviceContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The missing item goes back to yet-to-start and leaves the list, so it is not retried in this
	 * run.
	 */
	public void showFileNotFound(String videoId) {

		if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
				&& ahaapp.getNewPlayListModelData().size() > 0) {
			isPeekElement = false;

			for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
				if (ahaapp.getNewPlayListModelData().get(i).getId()
						.equals(videoId)) {
					System.out.println("XXXVideoViewWithPlayList.showFileNotFound()...1");

					updateDB(i, DownLoadVideoConstants.download_yet_to_start,
							ahaapp.getNewPlayListModelData());
					break;
				}
			}
			removingItemFromGlobalArray(videoId);

		}

	}

	/**
	 * Offline, nothing changes, leaving the item to the network pause and resume handling.
	 */
	public void updateListItemAfterException(String videoUrl, String videoId) {
		if (isOnline()) {

			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null
					&& ahaapp.getNewPlayListModelData().size() > 0) {

				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if (ahaapp.getNewPlayListModelData().get(i).getId()
							.equals(videoId)) {

						updateDB(i, DownLoadVideoConstants.download_yet_to_start, ahaapp.getNewPlayListModelData());
						break;
					}
				}
				removingItemFromGlobalArray(videoId);
			}
		}
	}

}
