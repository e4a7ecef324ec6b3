/*
 * Drives the video-book reader end to end under Robolectric. Each test starts from a small EPUB
 * that is written, zipped and extracted, and whose playlist points at two random-byte videos
 * served over local HTTP with Range support. The book is opened from the shelf through
 * ReaderActivity into EpubVideo, and the page's JavaScript bridge then opens
 * VideoViewWithPlayList. Started download services are run by hand from the intents the
 * application recorded, and AsyncTasks wait on a paused executor; waitFor alternates that executor
 * with the main looper until a condition holds. setUp resets static fields of the player, fragment
 * and service because they outlive each activity.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomVideoWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomVideoWebViewClient;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.parser.PlayListParsing;
import com.zendanor.client.android.bookstore.reader.receiver.UpdateReceiver;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;
import com.zendanor.client.android.bookstore.webservice.download.EncryptionKeyGenerator;
import com.zendanor.client.android.bookstore.webservice.download.KeyIVHolder;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.store.StoreServer;
import com.zendanor.standin.store.StoreStandIn;
import com.zendanor.standin.store.VideoRangeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Video books, from the shelf on: a small video book (playlist XML, a page, an SRT file) whose two
 * videos are served by the video stand-in with Range support.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBookTest {

	/**
	 * Used as the book's id, the zip's name, the video database key and the folder under both
	 * video paths.
	 */
	static final String BOOK_ID = "501";
	/**
	 * The JSON the page hands the bridge: one part with two subsections, each naming one media,
	 * and %s filled with the selected video id by String.format.
	 */
	static final String PLAYLIST_JSON = "{\"playlist\":[{\"id\":\"p1\",\"title\":\"Part 1\",\"subsections\":"
			+ "[{\"title\":\"Basics\",\"medias\":[\"v1\"]},{\"title\":\"More\",\"medias\":[\"v2\"]}]}],\"state\":\"s1\",\"caption\":true,\"selectedVideo\":\"%s\"}";

	Application app;
	StoreServer store;
	VideoRangeHandler videos;
	File served;
	HttpServer slow;
	/**
	 * Written on the HTTP server's pool thread in slowFirstRequest and read on the test thread,
	 * hence volatile.
	 */
	volatile String rangeAsked;
	/**
	 * AsyncTasks queue here and run only on runAll, so each test decides when decryption, subtitle
	 * loading and download steps happen.
	 */
	PausedExecutorService background;
	byte[] video1;
	byte[] video2;
	/**
	 * Tests that need other media points rebuild this before openFromShelf, which reads it.
	 */
	ShelfItem book;
	/**
	 * Kept by openPlayer so a test can hand the player's result back to the reader.
	 */
	Intent playerIntent;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StoreStandIn.useExternalStorage();
		store = StoreStandIn.start(app);
		BookstoreClient.getInstance(app);
		ReaderTestBook.forgetReader();
		// Classes that keep the reader singleton in a static field get this test's one.
		VideoInformations.manager = PlayListParsing.manager = PlayListAdapter.manager
				= CustomVideoWebViewClient.manager = EPUBManager.getInstance();
		// These statics would otherwise carry an earlier test's activity, play list, selection and
		// download state into this one.
		EpubVideoFragment.mFragment = null;
		VideoViewWithPlayList.activity = null;
		VideoViewWithPlayList.listItems.clear();
		VideoViewWithPlayList.selectedVideoIndex = 0;
		DownLoadVideoService.basket = null;
		DownLoadVideoService.serviceContext = null;
		// Reports external storage as 1 << 20 = 1 048 576 blocks, with 1 << 19 = 524 288 of them
		// free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		background = new PausedExecutorService();
		// Routes every AsyncTask to the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);

		served = Files.createTempDirectory("videos").toFile();
		// Seeds 1 and 2 give distinct, repeatable contents; at 150 000 bytes, v1 is long enough
		// for the resume test's 50 000-byte cut to land mid-file.
		video1 = bytes(1, 150_000);
		video2 = bytes(2, 90_000);
		Files.write(new File(served, "v1.mp4").toPath(), video1);
		Files.write(new File(served, "v2.mp4").toPath(), video2);
		videos = VideoRangeHandler.start(served);
		// Only v1 gets a subtitle path, subs/v1.srt, which writeVideoBook puts into the book.
		book = writeVideoBook(mediaPoint("v1", 1, "Intro", videos.baseUrl() + "/v1.mp4", "subs/v1.srt")
				+ mediaPoint("v2", 2, "Second", videos.baseUrl() + "/v2.mp4", ""));
	}

	@After
	public void tearDown() {
		videos.stop();
		// slow exists only after slowFirstRequest ran.
		if (slow != null) {
			slow.stop(0);
		}
		store.stop();
		// Drops any queued task that a test never ran.
		background.shutdownNow();
	}

	@Test
	public void openVideoBookFromShelfShowsItsPlaylist() throws Exception {
		EpubVideo reader = openFromShelf();
		assertEquals("Demo Videos", reader.getActionBar().getTitle());

		// The list has one row per subsection of PLAYLIST_JSON, so two; the header shows the
		// selected v1's subsection, "Basics".
		VideoViewWithPlayList player = openPlayer(reader, "v1");
		ListView list = player.findViewById(R.id.lv_playlist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Basics", ((TextView) row(player, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("More", ((TextView) row(player, 1).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Part 1", ((TextView) row(player, 0).findViewById(R.id.tv_mainTitle)).getText().toString());
		assertEquals("Basics", ((TextView) player.findViewById(R.id.tv_Video_Title)).getText().toString());
	}

	@Test
	public void downloadOneVideoStoresItEncrypted() throws Exception {
		VideoViewWithPlayList player = openPlayer(openFromShelf(), "v1");
		// Tapping row 1's progress area starts the download service for v2.
		row(player, 1).findViewById(R.id.rl_progess).performClick();
		runStartedService();

		File stored = storedVideo("v2");
		// The wait needs both the file on disk and the adapter row's status, as each is checked on
		// its own here.
		waitFor("v2 downloaded", () -> stored.isFile() && rowStatus(player, 1) == 6);
		// The stored bytes differ from the plain video yet decrypt back to it, so the file is kept
		// encrypted.
		assertFalse(java.util.Arrays.equals(video2, Files.readAllBytes(stored.toPath())));
		assertArrayEquals(video2, decrypt(stored, "v2"));
		assertEquals(app.getString(R.string.download_status_offline),
				((TextView) row(player, 1).findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void downloadAllVideosQueuesThemAndStoresBoth() throws Exception {
		VideoViewWithPlayList player = openPlayer(openFromShelf(), "v1");
		player.findViewById(R.id.btn_download_all_videos).performClick();
		Intent[] start = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found; the service may be
		// started only after queued work runs, hence the wait.
		waitFor("the download service started", () -> (start[0] = shadowOf(app).getNextStartedService()) != null);
		runService(start[0]);
		assertEquals(app.getString(R.string.stop_downloading),
				((TextView) player.findViewById(R.id.btn_download_all_videos)).getText().toString());

		// Robolectric records started services without running them, so each later start intent is
		// run as it appears until both files exist.
		waitFor("both videos downloaded", () -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				runService(next);
			}
			return storedVideo("v1").isFile() && storedVideo("v2").isFile();
		});
		assertArrayEquals(video1, decrypt(storedVideo("v1"), "v1"));
		assertArrayEquals(video2, decrypt(storedVideo("v2"), "v2"));
	}

	@Test
	public void downloadPausesWhenTheNetworkGoesAndResumesWithRange() throws Exception {
		VideoViewWithPlayList player = openPlayer(openFromShelf(), "v1");
		setNetwork(false);
		row(player, 0).findViewById(R.id.rl_progess).performClick();
		// With no network the tap starts nothing and the row keeps status 1.
		assertNull("offline: the tap only warns", shadowOf(app).getNextStartedService());
		assertEquals(1, rowStatus(player, 0));
		setNetwork(true);

		// The connection delivers the first 50 000 bytes of v1, then the network goes.
		CountDownLatch cut = new CountDownLatch(1);
		// Also repoints every list item's download path at the slow server.
		slowFirstRequest(cut, 50_000);
		row(player, 0).findViewById(R.id.rl_progess).performClick();
		runStartedService();
		// The partial file grows under VIDEOBOOKS_PATH; storedVideo reads DEFAULTVIDEOS_PATH,
		// where only finished videos are expected.
		File partial = new File(VideoDownloadingQueue.VIDEOBOOKS_PATH + "/" + BOOK_ID + "/v1");
		waitFor("the first bytes", () -> partial.length() == 50_000);
		setNetwork(false);
		// The network is marked down before the latch opens, so the connection breaks while the
		// app sees no network.
		cut.countDown();
		// the download thread may send while the list is read: read it again then
		waitFor("the broken-off download to end", () -> {
			try {
				// Another thread may add broadcasts while the list is streamed; the
				// ConcurrentModificationException counts as not yet seen and the next poll reads
				// again.
				return shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "update_list_item".equals(sent.getAction()));
			} catch (java.util.ConcurrentModificationException sentMeanwhile) {
				return false;
			}
		});
		// That report is seen once sent, but reaches the screen through the main looper: let it
		// arrive while the network is still off, as it does on a device.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		// The broken-off download leaves the row at status 3 and keeps exactly the 50 000 bytes
		// already written.
		assertEquals(3, rowStatus(player, 0));
		assertEquals(50_000, partial.length());
		assertNotNull("the user is told", ShadowAlertDialog.getLatestAlertDialog());

		setNetwork(true);
		// Advancing the main looper 6 s of fake time lets delayed posts run, and the resume start
		// intent is expected among them.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Intent resume = shadowOf(app).getNextStartedService();
		assertEquals("resume download", resume.getAction());
		runService(resume);
		waitFor("v1 completed", () -> storedVideo("v1").isFile() && rowStatus(player, 0) == 6);
		assertArrayEquals(video1, decrypt(storedVideo("v1"), "v1"));
		// The resumed request starts at the partial file's length: 50 000 bytes on disk gives
		// "bytes=50000-", leaving 100 000 of v1's 150 000 bytes to fetch.
		assertEquals("bytes=50000-", rangeAsked);
	}

	@Test
	public void playDownloadedVideoDecryptsItAndShowsSubtitles() throws Exception {
		EpubVideo reader = openFromShelf();
		// Stored before the player opens, so the player finds v1 already downloaded.
		storeEncrypted("v1", video1);
		VideoViewWithPlayList player = openPlayer(reader, "v1");

		// The decryption runs in the background; the plain copy lives in the cache until the
		// player has it.
		background.runAll();
		File plain = player.decryptedFile;
		assertTrue(plain.getPath().startsWith(app.getCacheDir().getPath()));
		assertArrayEquals(video1, Files.readAllBytes(plain.toPath()));

		// A folder at the storage root with the cache folder's name is none of the player's.
		File namesake = new File(Environment.getExternalStorageDirectory(), plain.getParentFile().getParentFile().getName());
		namesake.mkdirs();
		// Delivers the decryption result, which sets the video path and deletes the plain copy's
		// folder.
		ShadowLooper.idleMainLooper();

		VideoView view = player.findViewById(R.id.vv_video_view);
		ShadowVideoView shadowView = shadowOf(view);
		assertEquals(plain.getPath(), shadowView.getVideoPath());
		assertFalse("the plain copy's folder is gone once playing", plain.getParentFile().getParentFile().exists());
		assertTrue(namesake.isDirectory());

		// Preparing starts subtitle loading as another background task, hence the second runAll.
		shadowView.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		background.runAll();
		ShadowLooper.idleMainLooper();
		view.start();
		// 1 500 ms lies inside cue 1 (1 000 to 3 000 ms), giving "Hello\nthere"; 4 500 ms lies
		// inside cue 2 (4 000 to 5 500 ms), giving "Second line".
		view.seekTo(1500);
		// Advances 200 ms of looper time so queued caption updates run.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		TextView caption = player.findViewById(R.id.tv_subtitleText);
		assertEquals("Hello\nthere", caption.getText().toString());
		view.seekTo(4500);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("Second line", caption.getText().toString());
	}

	@Test
	public void theLastVideosEndTakesTheBookPageToItsPanel() throws Exception {
		// Only v2, the last video, gets replay="no"; the JSON below gives its media the panel
		// state "panel2".
		book = writeVideoBook(mediaPoint("v1", 1, "Intro", videos.baseUrl() + "/v1.mp4", "")
				+ mediaPoint("v2", 2, "Second", videos.baseUrl() + "/v2.mp4", "").replace("replay=\"yes\"", "replay=\"no\""));
		EpubVideo reader = openFromShelf();
		storeEncrypted("v2", video2);
		VideoViewWithPlayList player = openPlayer(reader, String.format(PLAYLIST_JSON, "v2")
				.replace("\"medias\":[\"v2\"]", "\"medias\":[\"v2\"],\"ipanel_State\":\"panel2\""));
		background.runAll();
		ShadowLooper.idleMainLooper();

		VideoView view = player.findViewById(R.id.vv_video_view);
		// Completing the last video finishes the player with result code 101 and the panel state
		// as an extra.
		shadowOf(view).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		assertTrue(player.isFinishing());
		assertEquals(101, shadowOf(player).getResultCode());
		Intent result = shadowOf(player).getResultIntent();
		assertEquals("panel2", result.getStringExtra("Ipanel_state"));
		// Handing that result to the reader makes the page navigate to the panel, passing the
		// panel and video id to the script.
		shadowOf(reader).receiveResult(playerIntent, 101, result);
		ShadowLooper.idleMainLooper();
		assertEquals("window.navigateToPanel('panel2','v2')",
				shadowOf(EpubVideoFragment.mFragment.mWebview).getLastEvaluatedJavascript());
	}

	@Test
	public void deleteDownloadedVideoRemovesTheFile() throws Exception {
		VideoViewWithPlayList player = openPlayer(openFromShelf(), "v1");
		row(player, 1).findViewById(R.id.rl_progess).performClick();
		runStartedService();
		waitFor("v2 downloaded", () -> storedVideo("v2").isFile() && rowStatus(player, 1) == 6);

		// Deleting asks first; the positive button removes the file and puts the row back to
		// status 1.
		row(player, 1).findViewById(R.id.iv_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(storedVideo("v2").exists());
		assertEquals(1, rowStatus(player, 1));
	}

	@Test
	public void ancillaryLinkOpensTheDiscMenu() throws Exception {
		EpubVideo reader = openFromShelf();
		CustomVideoWebView page = EpubVideoFragment.mFragment.mWebview;
		// The link's tag is the video id, followed by "@@&@@" and extra parameters.
		page.webViewClient.shouldOverrideUrlLoading(page, "ipcancillaryeventoccured://tagId=v2@@&@@x=1");
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(VideoViewWithPlayList.class.getName(), intent.getComponent().getClassName());
		VideoViewWithPlayList player = Robolectric.buildActivity(VideoViewWithPlayList.class, intent).setup().get();
		dismissDisclaimer();

		android.widget.Spinner discs = player.getActionBar().getCustomView().findViewById(R.id.select_disc_spinner);
		assertEquals(View.VISIBLE, discs.getVisibility());
		// The menu in playlist.xml has two discs, so two spinner entries; the first disc lists
		// only v1.
		assertEquals(2, discs.getAdapter().getCount());
		assertEquals(1, VideoViewWithPlayList.listItems.size());
		assertEquals("v1", VideoViewWithPlayList.listItems.get(0).getId());

		// Disc two holds v2 and v1 again, so selecting it gives two items, v2 first, with the
		// subsection title "Disc two".
		discs.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(2, VideoViewWithPlayList.listItems.size());
		assertEquals("Disc two", VideoViewWithPlayList.listItems.get(0).getSectionTitle());
		assertEquals("v2", VideoViewWithPlayList.listItems.get(0).getId());
	}

	@Test
	public void fullScreenVideoFromAPagePlaysTheBookFile() throws Exception {
		EpubVideo reader = openFromShelf();
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(EpubVideoFragment.mFragment.mWebview)
				.getJavascriptInterface("TextSelection");
		// The trailing space does not reach the URI: the path is resolved against the book's
		// extracted folder.
		bridge.showvdolink("video/clip.mp4 ");
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(FullScreenVideoAAo.class.getName(), intent.getComponent().getClassName());
		FullScreenVideoAAo screen = Robolectric.buildActivity(FullScreenVideoAAo.class, intent).setup().get();
		VideoView view = screen.findViewById(R.id.VideoView);
		assertEquals(EPUBManager.getInstance().getDirectoryPath() + "/video/clip.mp4", shadowOf(view).getVideoURIString());
	}

	@Test
	public void aPlaylistOfOneVideoOpens() throws Exception {
		// A single media point; the assertions show the parsed map follows the mediaPoint
		// elements, not noOfVideos, which still says 2.
		book = writeVideoBook(mediaPoint("v2", 1, "Only", videos.baseUrl() + "/v2.mp4", ""));
		openFromShelf();
		assertEquals(1, EPUBManager.getInstance().getRoot().getMediaMap().getMediaPoint().length);
		assertEquals("Only", EPUBManager.getInstance().getRoot().getMediaMap().getMediaPoint()[0].getLabel());
	}

	@Test
	public void eachClipOfASequenceGetsItsOwnDownloadedSubtitles() throws Exception {
		Files.write(new File(served, "a.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nClip one\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(served, "b.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nClip two\n".getBytes(StandardCharsets.UTF_8));
		// %1$s is the server's base URL and %2$s the subtitle file's name, so each clip gets its
		// own downloaded SRT.
		String clip = "<videotag href=\"%1$s/v1.mp4\" downloadPath=\"%1$s/v1.mp4\" srtPath=\"%1$s/%2$s\"/>";
		// The sequence flag switches v1 to clips, and the regex swaps its single videotag for two.
		book = writeVideoBook(mediaPoint("v1", 1, "Intro", videos.baseUrl() + "/v1.mp4", "").replace("sequence=\"no\"", "sequence=\"yes\"")
				.replaceAll("<videotag[^>]*/>", String.format(clip, videos.baseUrl(), "a.srt") + String.format(clip, videos.baseUrl(), "b.srt"))
				+ mediaPoint("v2", 2, "Second", videos.baseUrl() + "/v2.mp4", ""));
		EpubVideo reader = openFromShelf();
		storeEncrypted("v1", video1);
		VideoViewWithPlayList player = openPlayer(reader, "v1");
		VideoView view = player.findViewById(R.id.vv_video_view);
		TextView caption = player.findViewById(R.id.tv_subtitleText);

		assertEquals("Clip one", playAndShowCaption(view, caption));
		// After the first clip ends, the next button moves to the second clip, which is decrypted
		// and prepared afresh.
		shadowOf(view).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		player.findViewById(R.id.ib_next_play).performClick();
		assertEquals("Clip two", playAndShowCaption(view, caption));
	}

	/** Decrypts and starts the current clip, loads its subtitles, and gives the caption at 1.5 s. */
	String playAndShowCaption(VideoView view, TextView caption) {
		// The first round decrypts and sets the path; the second, after onPrepared, loads the
		// subtitles. Both cues start at 1 000 ms, so 1.5 s falls in them.
		background.runAll();
		ShadowLooper.idleMainLooper();
		shadowOf(view).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		background.runAll();
		ShadowLooper.idleMainLooper();
		view.start();
		view.seekTo(1500);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return caption.getText().toString();
	}

	@Test
	public void aDownloadStoppedByTheNetworkIsPausedForTheScreenOrTheService() throws Exception {
		VideoViewWithPlayList player = openPlayer(openFromShelf(), "v1");
		row(player, 1).findViewById(R.id.rl_progess).performClick();
		// The receiver acts on the video named here, so row 1 (v2) is the one marked paused.
		DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID = "v2";
		Intent stopped = new Intent(app, UpdateReceiver.class).setAction("stop_Downloading_After_Network_Disconnect");
		app.sendBroadcast(stopped);
		ShadowLooper.idleMainLooper();
		assertEquals("the screen marks it paused", 3, rowStatus(player, 1));

		// With the screen gone the download service keeps the state, in the video database.
		player.ahaapp.getNewPlayListModelData().get(0).setDownloadStatus(5);
		// With no screen and no service context, the broadcast must reach the state through the
		// service, so the service is started and awaited first.
		VideoViewWithPlayList.activity = null;
		DownLoadVideoService.serviceContext = null;
		runService(new Intent(app, DownLoadVideoService.class).setAction("status"));
		waitFor("the service up", () -> DownLoadVideoService.serviceContext != null);
		app.sendBroadcast(stopped);
		ShadowLooper.idleMainLooper();
		VideoInformations db = new VideoInformations(app, BOOK_ID);
		// selectMedia loads the database's statuses into the media points, where v2 is index 1.
		db.selectMedia();
		db.close();
		assertEquals(Integer.valueOf(3), EPUBManager.getInstance().getRoot().getMediaMap().getMediaPoint()[1].getDownloadStatus());
	}

	// --- the video book and the screens ---

	/** The book as the download leaves it: extracted under the reader's book folder. */
	ShelfItem writeVideoBook(String mediaPoints) throws Exception {
		ShelfItem item = new ShelfItem();
		item.setId(BOOK_ID);
		item.setName("Demo Videos");
		item.setBookTitle("Demo Videos");
		item.setAccountId("5");
		item.setBookType(7);
		GoogleVersionPreferences.getGoogleAppVersion(app).setuId("7");
		File root = Files.createTempDirectory("video-book").toFile();
		write(root, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
				+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
				+ "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		write(root, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
				+ "version=\"2.0\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:title>Demo Videos</dc:title><dc:identifier id=\"bookid\">" + BOOK_ID + "</dc:identifier>"
				+ "<dc:type>Video</dc:type><dc:format>application/x-ipcvideoncx+xml</dc:format></metadata>"
				+ "<manifest><item id=\"page\" href=\"page.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"playlist\" href=\"playlist.xml\" media-type=\"application/videosequence+xml\"/></manifest>"
				+ "<spine><itemref idref=\"page\"/></spine></package>");
		write(root, "OEBPS/page.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Videos</p></body></html>");
		// The menu always refers to v1 and v2, whatever media points the caller passes.
		write(root, "OEBPS/playlist.xml", "<root><metadata><title>Demo Videos</title><noOfVideos>2</noOfVideos>"
				+ "<theme colorCode=\"#336699\">Blue</theme></metadata><mediaMap>"
				+ mediaPoints
				+ "</mediaMap><menu title=\"Menu\">"
				+ "<disc title=\"Disc one\"><section title=\"S\"><subsection title=\"Opening\"><mediaRef idref=\"v1\" title=\"\"/></subsection></section></disc>"
				+ "<disc title=\"Disc two\"><section title=\"S\"><subsection title=\"Disc two\"><mediaRef idref=\"v2\" title=\"\"/><mediaRef idref=\"v1\" title=\"Again\"/></subsection></section></disc>"
				+ "</menu></root>");
		write(root, "OEBPS/subs/v1.srt", "1\n00:00:01,000 --> 00:00:03,000\nHello\nthere\n\n2\n00:00:04,000 --> 00:00:05,500\nSecond line\n");
		// As the book download leaves it: unzipped into the reader's book folder, pages encrypted.
		File zip = new File(app.getCacheDir(), BOOK_ID + ".epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String path : new String[] {"META-INF/container.xml", "OEBPS/content.opf", "OEBPS/page.xhtml",
					"OEBPS/playlist.xml", "OEBPS/subs/v1.srt"}) {
				out.putNextEntry(new ZipEntry(path));
				out.write(Files.readAllBytes(new File(root, path).toPath()));
				out.closeEntry();
			}
		}
		new ExtractEpub(Utility.getExtractedBookPath(item, app), zip.getPath(), app, BOOK_ID).read(zip.getPath());
		return item;
	}

	static String mediaPoint(String id, int order, String label, String url, String srt) {
		// Fixed attribute values such as sequence="no" and replay="yes" are the exact strings
		// tests replace; href and downloadPath share one URL, and an empty srt means no subtitles.
		return "<mediaPoint id=\"" + id + "\" order=\"" + order + "\" label=\"" + label + "\" sequence=\"no\" replay=\"yes\" "
				+ "nextvideoPlay=\"OFF\" interaction=\"no\"><desc>" + label + " video</desc><mediaPath thumbSrc=\"images/"
				+ id + ".jpg\"/><videotag href=\"" + url + "\" downloadPath=\"" + url + "\" srtPath=\"" + srt + "\"/></mediaPoint>";
	}

	/** From the shelf: ReaderActivity parses the book and opens its reader. */
	EpubVideo openFromShelf() throws Exception {
		// Parsing runs off the main thread, so the reader's intent is awaited rather than read at
		// once.
		Robolectric.buildActivity(ReaderActivity.class, ReaderTestBook.shelfIntent(book, false)).setup();
		Intent[] started = new Intent[1];
		waitFor("the book parsed", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent readerIntent = started[0];
		assertEquals(EpubVideo.class.getName(), readerIntent.getComponent().getClassName());
		EpubVideo reader = Robolectric.buildActivity(EpubVideo.class, readerIntent).setup().get();
		ShadowLooper.idleMainLooper();
		return reader;
	}

	/** The page's script picks a video (its id, or the whole playlist JSON): the bridge opens the player for a result. */
	VideoViewWithPlayList openPlayer(EpubVideo reader, String selected) throws Exception {
		CustomVideoWebView page = EpubVideoFragment.mFragment.mWebview;
		// Tells the fragment the page finished loading before its bridge is called.
		EpubVideoFragment.mFragment.onLoadPageFinished("file:///page.xhtml", BOOK_ID, 0, 0);
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("TextSelection");
		// An argument starting with "{" is passed as the whole playlist JSON; anything else is
		// taken as the selected video id.
		bridge.videoXmlParseWithResult(selected.startsWith("{") ? selected : String.format(PLAYLIST_JSON, selected));
		playerIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
		VideoViewWithPlayList player = Robolectric.buildActivity(VideoViewWithPlayList.class, playerIntent).setup().get();
		// Each player opens with a dialog that must be accepted before its list is usable.
		dismissDisclaimer();
		return player;
	}

	static void dismissDisclaimer() {
		AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static View row(VideoViewWithPlayList player, int position) {
		ListView list = player.findViewById(R.id.lv_playlist);
		// A ListView has no child views until measured and laid out; 480 by 800 leaves room for
		// both rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Child views are indexed from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int rowStatus(VideoViewWithPlayList player, int position) {
		// Reads the adapter's model rather than the row's view, so it holds whether or not the row
		// was redrawn.
		return player.playListAdapter.data.get(position).getDownloadStatus();
	}

	void runStartedService() throws Exception {
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull("the download service was started", start);
		assertEquals(DownLoadVideoService.class.getName(), start.getComponent().getClassName());
		runService(start);
	}

	static void runService(Intent intent) {
		// Creates the service and delivers the intent through onStartCommand with flags 0 and
		// start id 1.
		Robolectric.buildIntentService(DownLoadVideoService.class, intent).create().startCommand(0, 1);
	}

	void setNetwork(boolean connected) {
		// Changes the active network and broadcasts CONNECTIVITY_ACTION so registered receivers
		// react; idling delivers it.
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Serves the videos through a server whose first answer stops after the given bytes until the
	 * latch opens, then breaks off; later answers are the video stand-in's own.
	 */
	void slowFirstRequest(CountDownLatch cut, int bytes) throws Exception {
		// Port 0 picks a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		VideoRangeHandler files = new VideoRangeHandler(served);
		AtomicInteger requests = new AtomicInteger();
		server.createContext("/", exchange -> {
			// Only the first request is cut short; later ones record their Range header and are
			// served in full by the range handler.
			if (requests.getAndIncrement() > 0) {
				rangeAsked = exchange.getRequestHeaders().getFirst("Range");
				files.handle(exchange);
				return;
			}
			// Announces the full 150 000-byte length but writes only the first bytes, waits up to
			// 10 s for the latch, then closes, so the client gets a short body.
			exchange.sendResponseHeaders(200, video1.length);
			OutputStream out = exchange.getResponseBody();
			out.write(video1, 0, bytes);
			out.flush();
			try {
				cut.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		// A cached pool lets the resumed request be served while the first handler still blocks.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		slow = server;
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		for (NewPlayListModel item : VideoViewWithPlayList.listItems) {
			item.setDownloadPath(new String[] {base + "/" + item.getId() + ".mp4"});
		}
	}

	static File storedVideo(String id) {
		return new File(VideoDownloadingQueue.DEFAULTVIDEOS_PATH + "/" + BOOK_ID + "/" + id);
	}

	/** What a finished download leaves: the video AES-encrypted with its per-video key. */
	void storeEncrypted(String id, byte[] content) throws Exception {
		File file = storedVideo(id);
		file.getParentFile().mkdirs();
		// The ciphertext uses the same key and IV as cipher, so decrypt and the player can read it
		// back.
		Files.write(file.toPath(), cipher(Cipher.ENCRYPT_MODE, id).doFinal(content));
		VideoInformations db = new VideoInformations(app, BOOK_ID);
		// Recording status 6 in the video database makes the player treat the video as downloaded.
		db.updateDownloadStatus(BOOK_ID, id, 6);
		db.close();
	}

	byte[] decrypt(File file, String id) throws Exception {
		try (InputStream in = new CipherInputStream(new FileInputStream(file), cipher(Cipher.DECRYPT_MODE, id))) {
			return in.readAllBytes();
		}
	}

	Cipher cipher(int mode, String id) throws Exception {
		// Key and IV are derived per video id by EncryptionKeyGenerator, so each video has its
		// own.
		KeyIVHolder keys = new EncryptionKeyGenerator(app).getKeyAndIV(id);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(mode, new SecretKeySpec(keys.getKey(), "AES"), new IvParameterSpec(keys.getIv()));
		return cipher;
	}

	static byte[] bytes(long seed, int length) {
		byte[] content = new byte[length];
		// A seeded Random gives the same bytes on every run.
		new Random(seed).nextBytes(content);
		return content;
	}

	static void write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs background tasks and the main looper (broadcasts, receivers) until the condition holds, for at most 20 s. */
	void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Up to 20 s of wall-clock time, polling every 50 ms; a null from the condition counts as
		// false.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			background.runAll();
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
