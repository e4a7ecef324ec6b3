/*
 * Plays one video full screen from the URI in the ComletePath extra, with standard media controls.
 * Playback starts as soon as the player is prepared, and the activity closes when the video ends.
 * onPause records the current position and onResume seeks back to it, so the video picks up near
 * where it left off after the screen is covered or the app goes to the background.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

public class FullScreenVideo extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView mVideoview;
	private int mPosition = 0;
	private boolean isPaused = false;
	private int mPresent = 0;
	private ContentValues mValues;
	private static final String TAG = "FullScreenVideo";
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal and full screen must be requested before setContentView, or
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_main_original);
		mVideoview = (VideoView)findViewById(R.id.VideoView);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoview);
		mVideoview.setMediaController(mediaController);
		mVideoview.setVideoURI(Uri.parse(getIntent().getStringExtra("ComletePath")));
		Log.i(TAG,"complete path of the video recieved: "+getIntent().getStringExtra("ComletePath"));
		mVideoview.requestFocus();

		mVideoview
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mVideoview.start();
					}
				});		
		mVideoview.setOnCompletionListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume  ------------ ");
		// isPaused is false on the first resume, so mValues, created only in onPause, is read only
		// after a pause has filled it; for example a pause at 42000 ms seeks back to 42000.
		if (isPaused) {
			mPresent = mValues.getAsInteger("Target");
			mVideoview.seekTo(mPresent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG,"onPause  ------------ ");
		mPosition = mVideoview.getCurrentPosition();
		mValues = new ContentValues();
		mValues.put("Target", mPosition);
		isPaused = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG,"onStop  ------------ ");
		if (mVideoview.isPlaying()) {
			// Stops and releases the player once the activity is no longer visible, only if it is
			// still playing.
			mVideoview.stopPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG,"video playing completed !");
		// The activity closes as soon as the video has played to its end.
		mp.stop();
		finish();
	}


}
