/*
 * Builds a small enhanced EPUB as a zip in the download folder, extracts it with ExtractEpub the
 * way a download would, then opens it from a shelf item in ReaderActivity and reads back the
 * advance TOC stored for the book in its SQLite helper. The manifest lists advtoc.ncx under its
 * own media type beside the plain toc.ncx. Parsing happens in the background, so the test waits
 * for the opener to finish before reading. The assertions fix how the nested advance TOC is
 * stored: top-level chapters as parents, their sections as children, and the section's media point
 * reachable from the chapter's media map.
 */
package com.zendanor.client.android.bookstore.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecureUUID;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An enhanced book: downloaded and extracted as DownloadBookQueue does it, then opened from the
 * shelf through ReaderActivity, whose EPUBManager.init hands the advance TOC to AdvExtractEpub.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedBookTocTest {

	/**
	 * Package document for book 801: one chapter in the spine, with the plain NCX and the advance
	 * NCX in the manifest.
	 */
	private static final String OPF = "<?xml version=\"1.0\"?><package version=\"2.0\" unique-identifier=\"uid\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">801</dc:identifier>"
			+ "<dc:title>Enhanced Demo</dc:title></metadata>"
			+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
			+ "<item id=\"advtoc\" href=\"advtoc.ncx\" media-type=\"application/x-ipcadvancencx+xml\"/>"
			+ "<item id=\"ch1\" href=\"Text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
			+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine></package>";

	/**
	 * Plain NCX with a single chapter entry.
	 */
	private static final String NCX = "<?xml version=\"1.0\"?><ncx version=\"2005-1\"><navMap>"
			+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel>"
			+ "<content src=\"Text/ch1.xhtml\"/></navPoint></navMap></ncx>";

	/**
	 * Advance NCX: chapter ch1 with a cover art path holds section ch1s1, and the section holds
	 * image fig1 with its path, thumbnail and caption. Though the figure sits in the section, the
	 * assertions find it in the chapter's media map.
	 */
	private static final String ADVANCE_NCX = "<?xml version=\"1.0\"?><ncx><head><meta name=\"dtb:uid\" content=\"801\"/></head>"
			+ "<docTitle><text>Enhanced Demo</text></docTitle><navMap>"
			+ "<navPoint id=\"ch1\" playOrder=\"1\" coverArtPath=\"images/ch1.png\"><navLabel><text>Chapter 1 - Basics</text></navLabel>"
			+ "<content src=\"Text/ch1.xhtml\"/>"
			+ "<navPoint id=\"ch1s1\" playOrder=\"2\"><navLabel><text>Section One</text></navLabel><content src=\"Text/ch1.xhtml#s1\"/>"
			+ "<mediaPoint id=\"fig1\" type=\"IMG\" mediaType=\"image/png\" order=\"1\" title=\"Figure 1\">"
			+ "<mediaPath src=\"images/fig1.png\" thumbSrc=\"images/fig1_t.png\"/><desc>Caption</desc></mediaPoint>"
			+ "</navPoint></navPoint></navMap></ncx>";

	@Test
	public void advanceTocOfAnEnhancedBookIsStoredWhenTheBookIsOpened() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The user id "u1" is the user folder in the extraction path built below.
		GoogleVersionPreferences.getGoogleAppVersion(context).setuId("u1");
		((SecureUUID) SecurityProvider.getSecurityModule(context, 0)).createMasterKey();

		// A LinkedHashMap keeps insertion order, so container.xml is the first zip entry and each
		// file is written in the order listed.
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		files.put("OEBPS/content.opf", OPF);
		files.put("OEBPS/toc.ncx", NCX);
		files.put("OEBPS/advtoc.ncx", ADVANCE_NCX);
		files.put("OEBPS/Text/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"s1\">Basics</p></body></html>");
		// Creates the books folder in case it does not exist yet, since FileOutputStream does not
		// create parent folders.
		new File(DownloadBookQueue.EBOOKS_PATH).mkdirs();
		String epubPath = DownloadBookQueue.EBOOKS_PATH + File.separator + "801.epub";
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epubPath));
		for (Map.Entry<String, String> file : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(file.getKey()));
			zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		// The reader's download folder: the same as DownloadBookQueue.DEFAULT_PATH in the app, but each
		// class fixes its path when it loads, so in one test JVM the two may name different tests' folders.
		String cacheDirectory = Utility.getDefaultDownloadPath() + File.separator + "u1" + File.separator + "801" + File.separator;
		// Extracts into the download folder under user u1 and book 801, where the reader looks for
		// the book's files.
		new ExtractEpub(cacheDirectory, epubPath, context, "801").read(epubPath);

		// Only the id and name are set; the id ties the shelf item to the extracted folder and the
		// SQLite data.
		ShelfItem item = new ShelfItem();
		item.setId("801");
		item.setName("Enhanced Demo");
		// The shelf item is passed under the "app.mybookshelfitem" extra.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(context, ReaderActivity.class).putExtra("app.mybookshelfitem", item)).setup().get();
		// ReadBook parses in the background and closes the opener when done.
		for (int i = 0; i < 200 && !reader.isFinishing(); i++) {
			// At most 200 rounds of 50 ms, about 10 seconds; the loop ends silently either way, so
			// a slow parse shows up as failing assertions below.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		assertNotNull(EPUBManager.getInstance().getEPub());
		// Read through a new helper for book "801", so this is what was stored, not an object
		// still held by the reader.
		AdvNavMap toc = new SQLLiteHelper(context, "801").getBookContent();
		// Only one top-level chapter; the section is not counted among the parents.
		assertEquals(1, toc.getParentList().size());
		AdvNavPoint chapter = toc.getParentList().get(0);
		assertEquals("Chapter 1 - Basics", chapter.getNavLabel().getText().getTilte());
		assertEquals("images/ch1.png", chapter.getPathCoverArt());
		// The chapter's children are looked up by the chapter object itself.
		ArrayList<AdvNavPoint> sections = toc.getChildMap().get(chapter);
		assertEquals(1, sections.size());
		assertEquals("Text/ch1.xhtml#s1", sections.get(0).getNavContent().getSrc());
		// The figure from the section, found through the chapter's media map.
		MediaPoint figure = chapter.getMediaMap().mMediaPointList.get(0);
		assertEquals("IMG", figure.getType());
		assertEquals("images/fig1.png", figure.actualImageSrc());
		assertEquals("Caption", figure.getMediaDecription());
	}
}
