/*
 * Writes the enhanced test book as a zipped EPUB in the cache folder and extracts it with
 * ExtractEpub into the external-storage folder root() names, under user id "7", after creating the
 * master key used at extraction. install returns a shelf item for the book, so one call gives a
 * test a book ready to open. The zip holds the container, a package document with both chapters in
 * the spine and the table and quiz pages in the manifest, the plain NCX, and the advance NCX built
 * with media() and page(). TABLE_TEXT and QUIZ_TEXT are written into the table and quiz pages so
 * tests can find them in what the viewers load.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Environment;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An enhanced store book (id 103) as a download leaves it: two chapters with an advance TOC
 * whose sections hold figures, a table, a quiz and a video, its pages encrypted at extraction.
 */
final class EnhancedTestBook {

	/**
	 * Used for the zip's name, the extraction folder, ExtractEpub and the shelf item, so all four
	 * agree.
	 */
	static final String ID = "103";
	static final String TABLE_TEXT = "distance to the mill";
	static final String QUIZ_TEXT = "how far is the bridge";
	/** A 1x1 PNG. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

	private EnhancedTestBook() {
	}

	static ShelfItem install(Context context) throws Exception {
		// The key must exist before extraction, which encrypts the pages with it.
		SecurityProvider.getSecurityModule(context, 0).createMasterKey();
		// The user id "7" is the "/book/7/" segment of root().
		GoogleVersionPreferences.getGoogleAppVersion(context).setuId("7");
		File zip = new File(context.getCacheDir(), ID + ".epub");
		// try-with-resources closes the zip, writing its central directory, before ExtractEpub
		// reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			put(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
					+ "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(out, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
					+ "version=\"2.0\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<dc:title>Rivers Enhanced</dc:title><dc:language>en</dc:language>"
					+ "<dc:identifier id=\"bookid\">9780000000103</dc:identifier></metadata><manifest>"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"advtoc\" href=\"advtoc.ncx\" media-type=\"application/x-ipcadvancencx+xml\"/>"
					+ "<item id=\"ch1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"ch2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"tab1\" href=\"table1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"quiz1\" href=\"quiz1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
			put(out, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
					+ "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"9780000000103\"/></head>"
					+ "<docTitle><text>Rivers Enhanced</text></docTitle><navMap>"
					+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint>"
					+ "<navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"chapter2.xhtml\"/></navPoint>"
					+ "</navMap></ncx>");
			// Chapter c1's section c1s1 holds two figures, a table and a quiz; chapter c2's
			// section c2s1 holds one video. The media types IMG, TAB, GEN and VID decide the tab
			// each item is counted in.
			put(out, "OEBPS/advtoc.ncx", "<?xml version=\"1.0\"?><ncx><head><meta name=\"dtb:uid\" content=\"b103\"/></head>"
					+ "<docTitle><text>Rivers Enhanced</text></docTitle><navMap>"
					+ "<navPoint id=\"c1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"chapter1.xhtml\"/>"
					+ "<navPoint id=\"c1s1\" playOrder=\"2\"><navLabel><text>Mill Section</text></navLabel><content src=\"chapter1.xhtml#s1\"/>"
					+ media("fig1", "IMG", "images/fig1.png", "The mill") + media("fig2", "IMG", "images/fig2.png", "The bridge")
					+ media("tabA", "TAB", "table1.xhtml", "Distances") + media("quizA", "GEN", "quiz1.xhtml", "Check")
					+ "</navPoint></navPoint>"
					+ "<navPoint id=\"c2\" playOrder=\"3\"><navLabel><text>Chapter Two</text></navLabel><content src=\"chapter2.xhtml\"/>"
					+ "<navPoint id=\"c2s1\" playOrder=\"4\"><navLabel><text>Evening Section</text></navLabel><content src=\"chapter2.xhtml\"/>"
					+ media("vid1", "VID", "video/v.mp4", "Dusk") + "</navPoint></navPoint></navMap></ncx>");
			put(out, "OEBPS/chapter1.xhtml", page("Chapter One", "<p id=\"s1\">The mill stands by the river.</p>"
					+ "<img src=\"images/fig1.png\"/>"));
			put(out, "OEBPS/chapter2.xhtml", page("Chapter Two", "<p>Evening on the bridge.</p>"));
			put(out, "OEBPS/table1.xhtml", page("Table", "<table><tr><td>" + TABLE_TEXT + "</td><td>2 km</td></tr></table>"));
			put(out, "OEBPS/quiz1.xhtml", page("Quiz", "<p>" + QUIZ_TEXT + "?</p>"));
			// The images are written as raw bytes, not through put's text encoding; the table,
			// quiz and video paths get no file.
			out.putNextEntry(new ZipEntry("OEBPS/images/fig1.png"));
			out.write(PNG);
			out.putNextEntry(new ZipEntry("OEBPS/images/fig2.png"));
			out.write(PNG);
		}
		// Runs after the zip is closed, extracting into root().
		new ExtractEpub(root(), zip.getPath(), context, ID).read(zip.getPath());
		return ReaderTestBook.shelfItem(ID, "Rivers Enhanced", "5");
	}

	/** The folder the book is extracted to. */
	static String root() {
		// External storage, then "/book/", the user id, the book id and a trailing slash, so
		// callers can append paths such as "OEBPS/images/fig1.png".
		return Environment.getExternalStorageDirectory().getPath() + "/book/7/" + ID + "/";
	}

	private static String media(String id, String type, String src, String desc) {
		// Every media point gets order "1" and fig1.png as its thumbnail; desc is both title and
		// description. For example media("tabA", "TAB", "table1.xhtml", "Distances") gives a TAB
		// point titled "Distances" pointing at table1.xhtml.
		return "<mediaPoint id=\"" + id + "\" type=\"" + type + "\" order=\"1\" title=\"" + desc + "\">"
				+ "<mediaPath src=\"" + src + "\" thumbSrc=\"images/fig1.png\"/><desc>" + desc + "</desc></mediaPoint>";
	}

	private static String page(String title, String body) {
		// Wraps the body in a minimal XHTML document with the given title.
		return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static void put(ZipOutputStream out, String name, String text) throws Exception {
		// No closeEntry is needed: putNextEntry closes the previous entry, and closing the stream
		// finishes the last one.
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
