/*
 * Dispatches download-status broadcasts by action. For each action it reads that action's extras
 * and calls the method of the same name on the VideoViewWithPlayList activity when its static
 * reference is set, or otherwise on the DownLoadVideoService context. The activity always takes
 * precedence, and when both references are null the broadcast is dropped. Extras are copied into
 * instance fields before the call, and an action matching none of the constants does nothing.
 */
package com.zendanor.client.android.bookstore.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bookstore.reader.activity.VideoViewWithPlayList;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Scratch values for one broadcast. Each branch overwrites only the fields it reads, so the
     * other fields keep whatever an earlier broadcast to this same instance left in them.
     */
    String mVideoName;
    String TAG = "UpdateReceiver";
    boolean isInputStreamNull;
    int mProgress;
    String mVideoUrl;
    String mVideoId;
    String mFolderName;
    String mcontentLength;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        System.out.println(TAG + " onReceive");

        // Every branch calls intent.getAction().equals, so an intent sent without an action throws
        // NullPointerException at this line.
        if (intent.getAction().equals(ReceiverActions.PROGRESS_UPDATE)) {

            // Defaults to 0 when the sender omits the progress extra, so a missing value shows up
            // as zero progress.
            mProgress = intent.getIntExtra("progress", 0);
            mVideoId = intent.getStringExtra("videoId");
            System.out.println(TAG + "  PROGRESS_UPDATE received  progress " + mProgress + " videoId "
                    + mVideoId);
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.updateProgressCount(mProgress, mVideoId);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateProgressCount(mProgress, mVideoId);
            }

        } else if (intent.getAction().equals(ReceiverActions.SHOW_FILE_NOT_FOUND)) {

            mVideoName = intent.getStringExtra("videoName");
            // Defaults to false when the extra is absent. Only the activity receives this flag,
            // because the service overload of showFileNotFound takes just the name.
            isInputStreamNull = intent.getBooleanExtra("isInputStreamNull", false);
            System.out.println(TAG + "  SHOW_FILE_NOT_FFOUND received  mVideoName " + mVideoName);
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.showFileNotFound(mVideoName, isInputStreamNull);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                // Unlike the activity branch, isInputStreamNull is read but not passed here.
                obj.showFileNotFound(mVideoName);
            }

        } else if (intent.getAction().equals(ReceiverActions.UPDATE_LIST_ITEM)) {

            mVideoUrl = intent.getStringExtra("videoUrl");
            mVideoId = intent.getStringExtra("videoId");
            System.out.println(TAG + "  UPDATE_LIST_ITEM received videoUrl " + mVideoUrl);
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.updateListItem(mVideoUrl, mVideoId);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateListItem(mVideoUrl, mVideoId);
            }


        } else if (intent.getAction().equals(ReceiverActions.UPDATE_LIST_ITEM_AFTER_PAUSE)) {

            // Handled exactly like UPDATE_LIST_ITEM, with the same extras and the same
            // updateListItem call. Nothing here records that the download was paused.
            mVideoUrl = intent.getStringExtra("videoUrl");
            mVideoId = intent.getStringExtra("videoId");
            System.out.println(TAG + "  UPDATE_LIST_ITEM_AFTER_PAUSE received videoUrl " + mVideoUrl);
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.updateListItem(mVideoUrl, mVideoId);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateListItem(mVideoUrl, mVideoId);
            }

        } else if (intent.getAction().equals(ReceiverActions.UPDATE_LIST_AFTER_EXCEPTION)) {

            // Same extras as the list-item actions, but the call goes to
            // updateListItemAfterException instead.
            mVideoUrl = intent.getStringExtra("videoUrl");
            mVideoId = intent.getStringExtra("videoId");
            System.out.println(TAG + "  UPDATE_LIST_AFTER_EXCEPTION received videoUrl " + mVideoUrl);
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.updateListItemAfterException(mVideoUrl, mVideoId);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateListItemAfterException(mVideoUrl, mVideoId);
            }

        } else if (intent.getAction().equals
                (ReceiverActions.STOP_DOWNLOADING_AFTER_NETWORK_DISCONNECT)) {
            // Reads no extras; only the action matters, and each target stops its downloads on its
            // own.
            System.out.println(TAG + "  STOP_DOWNLOADING_AFTER_NETWORK_DISCONNECT received  ");
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.stopDownloadingAfterNetworkDisconnect();
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.stopDownloadingAfterNetworkDisconnect();
            }

        } else if (intent.getAction().equals(ReceiverActions.UPDATE_CONTENT_LENGTH)) {

            mVideoUrl = intent.getStringExtra("videoUrl");
            mVideoId = intent.getStringExtra("videoId");
            // Read as a String extra and passed on as is; nothing in this receiver parses or
            // checks it.
            mcontentLength = intent.getStringExtra("contentLength");
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                // The arguments here are id, then URL, which is the reverse of the order used by
                // updateListItem.
                obj.updateContentLength(mVideoId, mVideoUrl, mcontentLength);
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateContentLength(mVideoId, mVideoUrl, mcontentLength);
            }

        } else if (intent.getAction().equals(ReceiverActions.UPDATE_LIST_AFTER_NO_FREE_SPACE)) {

            // Reads no extras; the action alone tells the target that there was no free space.
            if (VideoViewWithPlayList.activity != null) {
                VideoViewWithPlayList obj = (VideoViewWithPlayList) VideoViewWithPlayList.activity;
                obj.updateListAfterNoFreeSpace();
            } else if (DownLoadVideoService.serviceContext != null) {
                DownLoadVideoService obj = (DownLoadVideoService) DownLoadVideoService.serviceContext;
                obj.updateListAfterNoFreeSpace();
            }
        }
    }
}
