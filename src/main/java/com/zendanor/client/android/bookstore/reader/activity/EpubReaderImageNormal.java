/*
 * Shows one image from a URI path in the launching intent's extras, under the reader's stored
 * brightness. Unlike the captioned viewer, the views and the PhotoViewAttacher are set up once in
 * onCreate. onResume reapplies the brightness to the window and wires both the back button and the
 * surrounding touch layout to go back. makeInvisible fades only the back button, and finish adds a
 * slide transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageNormal extends Activity {

	public ImageView mZoomTopView;

	private PhotoViewAttacher mAttacher;

	/**
	 * Source of the reader brightness that onResume applies to the window.
	 */
	private GoogleVersionPreferences mGooglePreferences;

	public static final String EPUB_IMAGE_PATH_NORMAL = "ImagePath";

	public Button backButton;

	public LinearLayout touch_frame;

	/**
	 * Window attributes captured in onCreate and edited in place in onResume.
	 * getWindow().setAttributes must be called again for an edit to take effect.
	 */
	WindowManager.LayoutParams layout_;

	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image);

		in.setDuration(1000);
		out.setDuration(1000);

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(EpubReaderImageNormal.this);

		layout_ = this.getWindow().getAttributes();

		mZoomTopView = ((ImageView) findViewById(R.id.epubreader_image_norm));
		backButton = ((Button) findViewById(R.id.backButton_norm));
		touch_frame = ((LinearLayout) findViewById(R.id.touch_layout));

		// Without extras the attacher stays null and only an error is logged. With extras, the
		// path must be non-null because Uri.parse gets it unchecked.
		if (getIntent().getExtras() != null) {
			String imagePath = getIntent().getExtras().getString(
					EPUB_IMAGE_PATH_NORMAL);

			Uri imageUri = Uri.parse(imagePath);
			mZoomTopView.setImageURI(imageUri);
			mAttacher = new PhotoViewAttacher(mZoomTopView);
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		} else {
			Log.e("EpubReaderImage", "onCreate: internt null, Please check");
		}

	}

	@Override
	protected void onResume() {

		// Brightness is read again on each resume, so a changed reader setting applies on return.
		// The window expects 0 to 1, or a negative value for the system default.
		layout_.screenBrightness = mGooglePreferences
				.getReaderBrightness();
		getWindow().setAttributes(layout_);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EpubReaderImageNormal.this.onBackPressed();
			}

		});

		// Tapping the surrounding layout, not only the button, also leaves the viewer.
		touch_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EpubReaderImageNormal.this.onBackPressed();
			}

		});
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		// Taps on the photo are ignored
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}

	/**
	 * Toggles only the back button between VISIBLE and GONE with a one-second fade. INVISIBLE
	 * matches neither branch and is left as it is.
	 */
	public void makeInvisible() {

		if (backButton.getVisibility() == View.VISIBLE) {
			backButton.startAnimation(out);
			backButton.setVisibility(View.GONE);
		} else if (backButton.getVisibility() == View.GONE) {
			backButton.startAnimation(in);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}

}
