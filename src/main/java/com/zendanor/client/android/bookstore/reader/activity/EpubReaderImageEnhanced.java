/*
 * Shows one image from a URI path in the launching intent's extras, with a label and a caption
 * from the same extras. onCreate inflates the layout and sets the fade durations. onResume looks
 * up the views, applies the bundled font, loads the image and wraps the ImageView in a
 * PhotoViewAttacher for pinch and zoom. makeInvisible fades the caption, label and back button out
 * or in together. finish adds a slide transition, and onDestroy releases the attacher.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageEnhanced extends Activity {

	public ImageView mZoomTopView;

	private PhotoViewAttacher mAttacher;
	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String EPUB_IMAGE_CAPTION = "ImageCaption";
	public static final String EPUB_IMAGE_LABEL = "ImageLabel";

	public TextView captionView, figlabeView;

	public Button backButton;
	/**
	 * Fade animations shared by makeInvisible. Both get their 1000 ms duration in onCreate, so
	 * they should not be started before it runs.
	 */
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The content view is set before super.onCreate. Views are looked up later, in onResume,
		// not here.
		setContentView(R.layout.epubreadertap_image1);

		in.setDuration(1000);
		out.setDuration(1000);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Views, font and image are set up on every resume, so coming back to this activity
		// reloads the image and builds a new PhotoViewAttacher.
		mZoomTopView = ((ImageView) findViewById(R.id.epubreader_image));
		captionView = ((TextView) findViewById(R.id.epubreader_imagewebview1));
		figlabeView = ((TextView) findViewById(R.id.epubreader_imagewebview));

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/lato_regular.ttf");

		captionView.setTypeface(typeface);
		figlabeView.setTypeface(typeface);

		backButton = ((Button) findViewById(R.id.backButton));
		// Without extras, no image is loaded and the back button gets no listener; only an error
		// is logged.
		if (getIntent().getExtras() != null) {
			String imagePath = getIntent().getExtras().getString(EPUB_IMAGE_PATH);
			final String imageCaption = getIntent().getExtras().getString(
					EPUB_IMAGE_CAPTION);
			final String imageLabel = getIntent().getExtras().getString(
					EPUB_IMAGE_LABEL);

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EpubReaderImageEnhanced.this.finish();
				}

			});

			// The path extra is required: it is parsed as a URI with no null check, while a
			// missing label or caption only leaves the text empty.
			Uri imageUri = Uri.parse(imagePath);
			figlabeView.setText(imageLabel);
			captionView.setText(imageCaption);

			mZoomTopView.setImageURI(imageUri);
			mAttacher = new PhotoViewAttacher(mZoomTopView);
			// The tap listener does nothing, so tapping the image changes nothing. makeInvisible
			// is not called from this class.
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		} else {
			Log.e("EpubReaderImage", "onResume: Intent null, Please check");
		}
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
	 * When all three views are VISIBLE, each one fades out and becomes GONE. When all three are
	 * GONE, each one fades in and becomes VISIBLE. Any mixed state, such as one view INVISIBLE,
	 * matches neither branch and nothing changes. The views are assigned in onResume, so call this
	 * only after it.
	 */
	public void makeInvisible() {

		if (captionView.getVisibility() == View.VISIBLE
				&& figlabeView.getVisibility() == View.VISIBLE
				&& backButton.getVisibility() == View.VISIBLE) {
			captionView.startAnimation(out);
			captionView.setVisibility(View.GONE);
			figlabeView.startAnimation(out);
			figlabeView.setVisibility(View.GONE);
			backButton.startAnimation(out);
			backButton.setVisibility(View.GONE);
		} else if (captionView.getVisibility() == View.GONE
				&& figlabeView.getVisibility() == View.GONE
				&& backButton.getVisibility() == View.GONE) {
			captionView.startAnimation(in);
			captionView.setVisibility(View.VISIBLE);
			figlabeView.startAnimation(in);
			figlabeView.setVisibility(View.VISIBLE);
			backButton.startAnimation(in);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The attacher is null when no extras arrived, because it is only created inside the
		// extras branch of onResume.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Calling overridePendingTransition right after super.finish makes the slide animations
		// apply to this close.
		super.finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}
}
