package com.zendanor.client.android.bookstore.reader.application;

import android.app.Application;

import com.zendanor.android.commons.MigrationPreference;
import com.soldebex.pdfnet.viewer.MainApplicationBase;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;

import java.util.ArrayList;

/**
 * The app's Application: state shared between the store, the readers and the download code.
 */
public class AhaApplication extends MainApplicationBase {

	/** True while the bookshelf asks the sync screen for a bookshelf sync. */
	public boolean bookShelfSync;

	/** False once the user signed out from the profile screen. */
	public boolean signOutIntent = true;

	private String bookId;

	/** The videos queued for download (shared by the player, its list and the download service); null when none. */
	private ArrayList<NewPlayListModel> newPlayListModelData;
	private VideoDownloadingQueue downloadVideoQueue;
	private boolean downloading;
	/** Content length in bytes of the video being downloaded, for the free-space check. */
	private long content_length;

	@Override
	public void onCreate() {
		super.onCreate();
		MigrationPreference.init(this);
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public ArrayList<NewPlayListModel> getNewPlayListModelData() {
		return newPlayListModelData;
	}

	public void setNewPlayListModelData(ArrayList<NewPlayListModel> newPlayListModelData) {
		this.newPlayListModelData = newPlayListModelData;
	}

	public void setDownloadVideoQueue(VideoDownloadingQueue downloadVideoQueue) {
		this.downloadVideoQueue = downloadVideoQueue;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public long getContent_length() {
		return content_length;
	}

	public void setContent_length(long content_length) {
		this.content_length = content_length;
	}
}
