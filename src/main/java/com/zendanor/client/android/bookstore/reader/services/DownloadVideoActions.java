/*
 * Action strings that onHandleIntent compares to start, stop or resume downloading.
 */
package com.zendanor.client.android.bookstore.reader.services;

public class DownloadVideoActions {
	
	public static final String START_DOWNLOAD = "start download";
	public static final String STOP_DOWNLOAD ="stop down load ";
	public static final String RESUME_DOWNLOAD = "resume download";
	

}
