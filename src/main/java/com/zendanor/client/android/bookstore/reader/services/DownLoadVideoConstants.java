/*
 * Public static mutable fields shared across the app. They hold the download status codes, the
 * playlist data, the selected playlist position, and the progress and ID of the video currently
 * downloading.
 */
package com.zendanor.client.android.bookstore.reader.services;

import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;

import java.util.ArrayList;

public class DownLoadVideoConstants {

    public static int download_yet_to_start = 1;
    public static int download_waiting = 2;
    public static int download_pause = 3;
    public static int download_in_progress = 5;
    public static int download_read = 6;

    public static ArrayList<NewPlayListModel> data;
    public static int SELECTED_PLAYLIST_POSITION;


    public static int CURRENT_PROGRESS;
    public static String CURRENT_DOWNLOADING_VIDEO_ID;
}
