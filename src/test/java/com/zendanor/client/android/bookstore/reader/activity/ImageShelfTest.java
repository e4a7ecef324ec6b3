/*
 * Stores a book and its image-shelf rows parsed from CONFIG, opens the EPUB reader, and follows
 * the menu item to the chapter list, a chapter's grid, the picture viewer and the video player.
 * Each hop reads the next started intent and builds that activity from it by hand, because
 * Robolectric records started activities instead of launching them. A second test builds the
 * picture viewer with no extras.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.imageshelf.MainActivity;
import com.zendanor.client.imageshelf.VideoFullScreen;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/**
 * The image shelf from the reader's menu: the book's chapters with pictures (from the shelf's
 * config, as the download stores it), a chapter's grid, a picture full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShelfTest {

	/**
	 * Three entries over two chapters: #c1 holds a picture (mediatype 0, a path inside the book)
	 * and a video (mediatype 1, a web address), and #c2 holds one picture. So the list shows 2
	 * chapters and c1's grid shows 2 cells.
	 */
	private static final String CONFIG = "<images>"
			+ "<image id=\"i1\"><chapterId>#c1</chapterId><imagetitle>Mill</imagetitle><imagedescription>The mill"
			+ "</imagedescription><imagepath>images/fig1.png</imagepath><mediatype>0</mediatype></image>"
			+ "<image id=\"i2\"><chapterId>#c1</chapterId><imagetitle>Dusk</imagetitle><imagedescription>A film"
			+ "</imagedescription><imagepath>http://media.example/dusk.mp4</imagepath><mediatype>1</mediatype></image>"
			+ "<image id=\"i3\"><chapterId>#c2</chapterId><imagetitle>Bridge</imagetitle><imagedescription>The bridge"
			+ "</imagedescription><imagepath>images/fig2.png</imagepath><mediatype>0</mediatype></image>"
			+ "</images>";

	/**
	 * Starts a fresh store for each test and clears the reader singletons the previous test left
	 * behind.
	 */
	@Rule
	public final TestRule store = ReaderTestBook.standInStore();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void readerMenuOpensTheShelfAndAPictureFullScreen() throws Exception {
		ShelfItem book = EnhancedTestBook.install(app);
		Storage storage = StorageFactory.getInstance(app).getStorage();
		storage.addCatlogBook(book);
		// The handler collects rows as the SAX parser feeds it, so its operations are read only
		// after parse returns.
		ImageShelfHandler config = new ImageShelfHandler(book.getId(), 0);
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)), config);
		// Rows are stored before the reader opens; the menu item's visibility check below depends
		// on them.
		storage.addImageShelf(config.getImageShelfOperations());

		EPUBReader reader = ReaderTestBook.open(book, false);
		MenuItem item = shadowOf(reader).getOptionsMenu().findItem(R.id.reader_mainmenu_imageshelf);
		assertTrue("a book with shelf pictures shows the item", item.isVisible());
		// Drops intents started while the reader opened, so the next one read is the menu's.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_imageshelf);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		MainActivity shelf = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		assertEquals("Rivers Enhanced", shelf.getTitle().toString());
		ListView chapters = (ListView) shelf.findViewById(android.R.id.list);
		assertEquals(2, chapters.getAdapter().getCount());
		// The chapter key shows without the leading # it has in CONFIG.
		assertEquals("c1", chapters.getAdapter().getItem(0));
		chapters.performItemClick(null, 0, 0);
		// Runs the work the click posted to the main looper, so the grid is filled before it is
		// read.
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) shelf.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent picture = shadowOf(app).getNextStartedActivity();
		assertEquals(EpubReaderImageEnhanced.class.getName(), picture.getComponent().getClassName());
		// The relative imagepath comes back resolved under the book's OEBPS folder.
		assertTrue(picture.getStringExtra("ImagePath").endsWith("OEBPS/images/fig1.png"));
		EpubReaderImageEnhanced viewer = Robolectric.buildActivity(EpubReaderImageEnhanced.class, picture).setup().get();
		// A drawable shows that the viewer loaded an image from that path.
		assertNotNull(((ImageView) viewer.findViewById(R.id.epubreader_image)).getDrawable());

		// A video item plays full screen from its own address.
		grid.performItemClick(null, 1, 1);
		// The picture's intent was already taken off the queue, so this one is the video's.
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoFullScreen.class.getName(), video.getComponent().getClassName());
		VideoFullScreen player = Robolectric.buildActivity(VideoFullScreen.class, video).setup().get();
		// Unlike the picture path, the web address reaches the player unchanged.
		assertEquals("http://media.example/dusk.mp4",
				shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void aPictureViewerStartedWithoutAPictureClosesCleanly() {
		// Started without extras, the viewer is taken from create to destroy; the test passes if
		// nothing throws.
		Robolectric.buildActivity(EpubReaderImageEnhanced.class).setup().destroy();
	}
}
