/*
 * Launches FullScreenVideo through Robolectric with a file path extra and checks that the
 * VideoView takes that path. The test then calls the view's prepared and completion listeners
 * itself, and expects playback to start after preparing and the activity to finish after
 * completion.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** A page's video, full screen, as the EPUB 3 page bridge starts it: played, and closed at its end. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

	@Test
	public void playsTheBookVideoAndClosesWhenItEnds() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideo.class);
		// The extra key must match the activity's own key letter for letter, or the path assertion
		// below fails.
		intent.putExtra("ComletePath", "/sdcard/book/7/103/OEBPS/video/v.mp4");
		FullScreenVideo screen = Robolectric.buildActivity(FullScreenVideo.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.VideoView));
		assertEquals("/sdcard/book/7/103/OEBPS/video/v.mp4", video.getVideoURIString());

		// Any MediaPlayer satisfies the listener; the shadow records the start call as its START
		// state.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Only the completion callback ends the screen; the test never calls finish itself.
		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(screen.isFinishing());
	}
}
