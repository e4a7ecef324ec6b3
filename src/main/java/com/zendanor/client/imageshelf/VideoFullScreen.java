/*
 * Plays one video full screen from a path passed in the intent extras. onCreate hides the title
 * bar, reads the path, base path and title, trims the path, then init wires a VideoView to a media
 * controller. A cancelable buffering dialog stays up until the player is prepared; cancelling it
 * or reaching the end of the video closes the activity.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

public class VideoFullScreen extends Activity {
	DisplayMetrics dm;
	ProgressDialog pDialog;
	SurfaceView sur_View;
	MediaController mediacontroller;
	// Declaring your view and variables
	VideoView videoPlay;
	private String imagePath;
	private String imageBasePath;
	private String imageTitle;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_full_screen);
        if (getIntent() != null) {
            if (getIntent().getExtras().containsKey("ImagePath")) {
                imagePath = getIntent().getStringExtra("ImagePath");
            }
            if (getIntent().getExtras().containsKey("ImageBasePath")) {
                imageBasePath = getIntent().getStringExtra("ImageBasePath");
            }
            if (getIntent().getExtras().containsKey("ImageTitle")) {
                imageTitle = getIntent().getStringExtra("ImageTitle");
            }
            checkImagePath();
        }
		init();

	}

    // Strips the base path when the path does not point into the images folder
    private void checkImagePath() {
        // Paths without "images" lose their leading base path, e.g. base "/sd/book" and path
        // "/sd/book/OEBPS/v.mp4" give "/OEBPS/v.mp4"; imagePath must start with imageBasePath and
        // be at least as long.
        if (!imagePath.contains("images")) {
            imagePath = imagePath.substring(imageBasePath.length());

        }
    }

    private void init(){
		// Find your VideoView in the video_full_screen layout
		videoPlay = (VideoView) findViewById(R.id.videoView);

		// Create the media controller and a progress dialog
		mediacontroller = new MediaController(this);
		pDialog = new ProgressDialog(this);
		// Set progressbar title
		pDialog.setTitle("Streaming..");
		// Set progressbar message
		pDialog.setMessage("Buffering...");
		pDialog.setIndeterminate(false);

		// Cancelling the dialog closes the screen
		pDialog.setCancelable(true);

		// Cancelling the buffering dialog ends playback by closing the whole screen.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
			    finish();
			}

		});

		// Show progressbar
		pDialog.show();
		try {
            // The path is set before the controller is attached; any exception from these calls is
            // logged and playback setup continues.
            videoPlay.setVideoPath(imagePath);
			mediacontroller.setAnchorView(videoPlay);
			videoPlay.setMediaController(mediacontroller);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		videoPlay.requestFocus();
		videoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Close the progress bar and play the video
			public void onPrepared(MediaPlayer mp) {
				pDialog.dismiss();
				videoPlay.start();
			}
		});

		videoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning false leaves the error unhandled, so the framework's default error
			// handling still runs after the dialog closes.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				pDialog.dismiss();
				return false;
			}
		});


		videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoFullScreen.this.finish();
			}
		});

	}
    @Override
    public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
