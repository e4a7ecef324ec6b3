package com.zendanor.client.android.bookstore.reader.activity;

/**
 * What the playlist adapter asks of the video player screen that hosts it.
 */
public interface PlayListAdapterInterface {

	/** Shows or hides the "no videos" message; true when the filtered list is empty. */
	void setEmptyMsg(boolean empty);

	/** Recounts the download statuses and updates the download-all button. */
	void downloadAllvideosStatus();

	/** Mirrors a row's new download status into the player's own list. */
	void setListItemStatusForSelectedPosition(int status, String videoId);

	/** Rebuilds the list after a video was deleted. */
	void resetPlayList(boolean downloadQueue);

	/** True while a download-all run is going on. */
	boolean getStatus_downloadAll();
}
