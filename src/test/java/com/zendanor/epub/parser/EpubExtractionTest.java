/*
 * Writes EPUB archives assembled in memory by book() to the download folder through writeZip. It
 * unpacks them with ExtractEpub.read or readPasswordProtectedEpub into a per-book cache folder,
 * then parses that folder with a second ExtractEpub(cache, context).parseBook. Extraction always
 * comes first, and the archive is gone afterwards. Ids without "_" are treated as store books:
 * their pages are encrypted on extraction and read back with readStorePage, so those tests create
 * the master key first. Ids with "_" are CP books, kept byte for byte. Variants of the OPF and NCX
 * templates cover EPUB 3 nav and SMIL, video books and missing tables of contents.
 */
package com.zendanor.epub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.SmilPar;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecureUUID;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Books are built here as zips in the download folder, extracted by ExtractEpub the way
 * DownloadBookQueue does it, and parsed the way EPUBManager.init does it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubExtractionTest {

	/**
	 * The single rootfile points at OEBPS/content.opf. This is why getBookPath is "OEBPS" and why
	 * every file in book() sits under OEBPS.
	 */
	private static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" "
			+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
			+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
			+ "</rootfiles></container>";

	/**
	 * Most counts asserted later come from this template. It has four manifest items (ncx, ch1,
	 * ch2, cover-img), a spine of ch1 and ch2 with ch2 marked linear="no", one guide reference,
	 * the cover meta, one rights entry and one description.
	 */
	private static final String OPF2 = "<?xml version=\"1.0\"?><package version=\"2.0\" unique-identifier=\"uid\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">b1</dc:identifier>"
			+ "<dc:title>Tom &amp; Jerry</dc:title><dc:language>en</dc:language>"
			+ "<dc:rights>All rights reserved</dc:rights><dc:description>A chase</dc:description>"
			+ "<meta name=\"cover\" content=\"cover-img\"/><meta name=\"generator\" content=\"tool\"/></metadata>"
			+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
			+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "<item id=\"ch2\" href=\"QnA/quiz.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "<item id=\"cover-img\" href=\"cover.png\" media-type=\"image/png\"/></manifest>"
			+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\" linear=\"no\"/></spine>"
			+ "<guide><reference type=\"text\" title=\"Start\" href=\"ch1.xhtml\"/></guide></package>";

	/**
	 * There are three navPoints, with np2 nested inside np1. Flattened in document order (np1,
	 * np2, np3), Section 1.1 sits at index 1 and np3 at index 2.
	 */
	private static final String NCX = "<?xml version=\"1.0\"?><!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" "
			+ "\"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\"><ncx version=\"2005-1\"><docTitle><text>Tom</text></docTitle>"
			+ "<navMap><navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel>"
			+ "<content src=\"ch1.xhtml\"/><navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>Section 1.1</text>"
			+ "</navLabel><content src=\"ch1.xhtml#s1\"/></navPoint></navPoint>"
			+ "<navPoint id=\"np3\" playOrder=\"3\"><navLabel><text>Quiz</text></navLabel>"
			+ "<content src=\"QnA/quiz.xhtml\"/></navPoint></navMap></ncx>";

	/**
	 * The plain-text check looks for "Once upon a time" in the stored file, and the id s1 matches
	 * the fragment in the NCX entry ch1.xhtml#s1.
	 */
	private static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"s1\">Once upon a time</p></body></html>";

	/**
	 * The quiz page lives under QnA/, the folder the store test expects to stay unencrypted.
	 */
	private static final String QUIZ = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>Quiz</body></html>";

	private Context context;

	@Before
	public void setUp() {
		// A fresh context is set before each test, because readStorePage and every ExtractEpub
		// need it.
		context = RuntimeEnvironment.getApplication();
	}

	private static Map<String, byte[]> book(String opf, String ncx) {
		// A LinkedHashMap keeps insertion order, so mimetype becomes the first zip entry. Callers
		// may replace or remove entries before writing.
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
		files.put("META-INF/container.xml", CONTAINER.getBytes(StandardCharsets.UTF_8));
		files.put("OEBPS/content.opf", opf.getBytes(StandardCharsets.UTF_8));
		files.put("OEBPS/toc.ncx", ncx.getBytes(StandardCharsets.UTF_8));
		files.put("OEBPS/ch1.xhtml", PAGE.getBytes(StandardCharsets.UTF_8));
		files.put("OEBPS/QnA/quiz.xhtml", QUIZ.getBytes(StandardCharsets.UTF_8));
		return files;
	}

	/** The download location of DownloadBookQueue: ebooks/<id>.epub on external storage. */
	private static File epubFile(String bookId) {
		// mkdirs makes the ebooks folder if it is absent. The archive is named <id>.epub, and an
		// earlier file of that name is overwritten.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.aha.androidAhaeubooks/ebooks");
		dir.mkdirs();
		return new File(dir, bookId + ".epub");
	}

	private static String cacheDir(String bookId) {
		// Each book id gets its own folder, and the path ends with a separator in the form given
		// to ExtractEpub and parseBook.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.aha.androidAhaeubooks/book/u1/" + bookId).getPath() + File.separator;
	}

	private static File writeZip(String bookId, Map<String, byte[]> files) throws Exception {
		File epub = epubFile(bookId);
		// ZipOutputStream deflates entries by default. The entries are written in map order, each
		// closed before the next.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epub));
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			out.putNextEntry(new ZipEntry(file.getKey()));
			out.write(file.getValue());
			out.closeEntry();
		}
		out.close();
		return epub;
	}

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 for comparison with the templates.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** What the reader does for a store book: the page key is kept encrypted under the book id. */
	private String readStorePage(String bookId, File page) {
		// The page key is stored per book in encrypted form. Security module 0 decrypts the value
		// that GoogleVersionPreferences holds for the book id, so extraction and the master key
		// must come first.
		Security security = SecurityProvider.getSecurityModule(context, 0);
		String key = security.decryptUserId(
				GoogleVersionPreferences.getGoogleAppVersion(context).getUniqueBookIdentifier(bookId));
		return DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV("file://" + page.getPath(), context, key);
	}

	@Test
	public void storeBookIsExtractedEncryptedParsedAndReadBack() throws Exception {
		((SecureUUID) SecurityProvider.getSecurityModule(context, 0)).createMasterKey();
		// "1001" has no "_", so ExtractEpub handles it as a store book and encrypts its pages.
		File epub = writeZip("1001", book(OPF2, NCX));
		String cache = cacheDir("1001");

		// Unpacking into the cache folder also deletes the downloaded archive, which the next
		// assertion checks.
		new ExtractEpub(cache, epub.getPath(), context, "1001").read(epub.getPath());

		assertFalse("the downloaded archive is removed", epub.exists());
		File page = new File(cache, "OEBPS/ch1.xhtml");
		// If the plain sentence is absent, the page was rewritten encrypted. The quiz page under
		// QnA is compared whole and must be unchanged.
		assertFalse("store pages are encrypted", read(page).contains("Once upon a time"));
		assertEquals("quiz pages stay plain", QUIZ, read(new File(cache, "OEBPS/QnA/quiz.xhtml")));
		assertEquals(PAGE, readStorePage("1001", page));

		// Parsing uses a second ExtractEpub built from only the cache path and the context.
		EPub book = new ExtractEpub(cache, context).parseBook(cache, "1001");
		assertEquals("OEBPS", book.getBookPath());
		assertEquals("Tom & Jerry", book.getFirstTitle());
		assertFalse(book.isVideo());
		assertEquals(4, book.getContent().getManifest().getItems().size());
		// Of the four manifest items, two count as book content: ch1 and ch2, the xhtml pages that
		// are also the two spine entries.
		assertEquals(2, book.getAllBookContent().size());
		assertEquals("toc.ncx", book.getContent().getManifest().getNCXFilename());
		// The OPF names no advanced NCX, so that filename is null while the plain NCX filename is
		// toc.ncx.
		assertNull(book.getContent().getManifest().getAdvanceTocNCXFileName());
		assertEquals(2, book.getSpine().getItemrefs().size());
		assertEquals("ch1", book.getSpine().getLinearItemRefs().get(0).getIdref());
		// linear="no" on ch2 moves it from the linear list to the non-linear list. ch1, with no
		// attribute, stays linear.
		assertEquals("ch2", book.getSpine().getNonLinearItemRefs().get(0).getIdref());
		assertEquals("ncx", book.getSpine().getToc());
		assertEquals(3, book.getTableOfContents().getItems().size());
		assertEquals("Section 1.1", book.getTableOfContents().getItems().get(1).getTitle());
		assertEquals("ch1.xhtml#s1", book.getTableOfContents().getItems().get(1).getCompleteHref());
		// Being nested inside np1 gives Section 1.1 level 1.
		assertEquals(1, book.getTableOfContents().getItems().get(1).getLevel());
		assertEquals(2, book.getTableOfContents().getPageNumber("np3"));
		// An EPUB 2 package with no nav item leaves getNav null.
		assertNull(book.getNav());
	}

	/** OPF slips: section end tags, the description, the EPUB 2 cover meta. */
	@Test
	public void opfMetadataAndSectionsAreReadAsWritten() throws Exception {
		// "200_1" contains "_", so this book is extracted without page encryption and needs no
		// master key.
		File epub = writeZip("200_1", book(OPF2, NCX));
		String cache = cacheDir("200_1");
		new ExtractEpub(cache, epub.getPath(), context, "200_1").read(epub.getPath());

		EPub book = new ExtractEpub(cache, context).parseBook(cache, "200_1");
		for (Item item : book.getContent().getManifest().getItems()) {
			// The closing </manifest> tag must not create an extra item without an id.
			assertNotNull("no empty item from </manifest>", item.getId());
		}
		assertEquals(1, book.getContent().getGuide().size());
		// The cover id is taken from the content attribute of meta name="cover", not from the
		// manifest.
		assertEquals("cover-img", book.getContent().getMetadata().getCoverId());
		assertEquals(1, book.getContent().getMetadata().getRights().size());
		assertEquals("A chase", book.getContent().getMetadata().getDescriptions().get(0).getValue());
	}

	/** A CP book ("_" in its id) comes encrypted by the store with its own key and IV. */
	@Test
	public void cpBookKeepsItsPagesAndIsReadWithTheStoreKey() throws Exception {
		// Each string is 16 ASCII characters, giving a 128-bit AES key and the 16-byte IV that CBC
		// needs.
		String key = "0123456789abcdef";
		String iv = "fedcba9876543210";
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
		Map<String, byte[]> files = book(OPF2, NCX);
		byte[] encryptedPage = cipher.doFinal(PAGE.getBytes(StandardCharsets.UTF_8));
		// The encrypted bytes replace the plain ch1 page, as the store ships a CP book.
		files.put("OEBPS/ch1.xhtml", encryptedPage);
		File epub = writeZip("300_2", files);
		String cache = cacheDir("300_2");

		new ExtractEpub(cache, epub.getPath(), context, "300_2").read(epub.getPath());

		File page = new File(cache, "OEBPS/ch1.xhtml");
		// A byte-for-byte match shows extraction neither re-encrypts nor decrypts a CP page.
		assertTrue(java.util.Arrays.equals(encryptedPage, Files.readAllBytes(page.toPath())));
		// No per-book key is stored for a CP book, so the lookup that readStorePage relies on
		// returns null here.
		assertNull(GoogleVersionPreferences.getGoogleAppVersion(context).getUniqueBookIdentifier("300_2"));
		// The same key and IV that encrypted the page decrypt it back to PAGE.
		assertEquals(PAGE, DecryptionTool.decryptEpubBookPage("file://" + page.getPath(), key, iv, context));
	}

	/** A retail book is a password-protected zip; the password comes encrypted as the book's encKey. */
	@Test
	public void passwordProtectedBookIsOpenedWithItsEncKey() throws Exception {
		((SecureUUID) SecurityProvider.getSecurityModule(context, 0)).createMasterKey();
		File epub = epubFile("4004");
		// zip4j builds the archive at the download location as each stream is added.
		ZipFile zip = new ZipFile(epub);
		for (Map.Entry<String, byte[]> file : book(OPF2, NCX).entrySet()) {
			// Every entry gets fresh parameters: deflate, standard zip encryption and the same
			// password.
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword("s3cret");
			parameters.setFileNameInZip(file.getKey());
			// setSourceExternalStream is set because the entries come from streams, and
			// setFileNameInZip gives each entry its path.
			parameters.setSourceExternalStream(true);
			zip.addStream(new ByteArrayInputStream(file.getValue()), parameters);
		}
		// readPasswordProtectedEpub receives the zip password in this encrypted form, as encKey.
		String encKey = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("s3cret");
		String cache = cacheDir("4004");

		new ExtractEpub(cache, epub.getPath(), context, "4004").readPasswordProtectedEpub(epub.getPath(), encKey);

		assertFalse(epub.exists());
		// A password-protected book ends up like a store book: its pages are encrypted and read
		// back through readStorePage.
		assertEquals(PAGE, readStorePage("4004", new File(cache, "OEBPS/ch1.xhtml")));
		EPub book = new ExtractEpub(cache, context).parseBook(cache, "4004");
		assertEquals(3, book.getTableOfContents().getItems().size());
	}

	@Test(expected = ParserException.class)
	public void wrongPasswordFailsTheExtraction() throws Exception {
		File epub = epubFile("4005");
		// One encrypted entry is added with the password "right". Extraction is then given
		// "wrong", and the test expects a ParserException.
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("right");
		parameters.setFileNameInZip("OEBPS/ch1.xhtml");
		parameters.setSourceExternalStream(true);
		new ZipFile(epub).addStream(new ByteArrayInputStream(PAGE.getBytes(StandardCharsets.UTF_8)), parameters);

		new ExtractEpub(cacheDir("4005"), epub.getPath(), context, "4005")
				.readPasswordProtectedEpub(epub.getPath(), EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV("wrong"));
	}

	/** EPUB 3: the nav page list gives page labels and each page's media overlay is parsed. */
	@Test
	public void epub3NavAndMediaOverlaysAreParsed() throws Exception {
		// An EPUB 3 package with a nav item, a pre-paginated rendition meta, and ch1 linked
		// through media-overlay to the SMIL item mo1.
		String opf = "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"uid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">b3</dc:identifier>"
				+ "<dc:title>Fixed</dc:title><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"nav\" href=\"nav/nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"mo1\"/>"
				+ "<item id=\"mo1\" href=\"smil/ch1.smil\" media-type=\"application/smil+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine></package>";
		Map<String, byte[]> files = book(opf, NCX);
		// The page-list link ../ch1.xhtml#p1 is expected under the key "ch1.xhtml", with the ../
		// prefix and the fragment removed, and the label "iv".
		files.put("OEBPS/nav/nav.xhtml", ("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"../ch1.xhtml\">Chapter</a></li></ol></nav>"
				+ "<nav epub:type=\"page-list\"><ol><li><a href=\"../ch1.xhtml#p1\">iv</a></li></ol></nav></body></html>")
				.getBytes(StandardCharsets.UTF_8));
		// The clock values take four forms that the asserts below expect in milliseconds:
		// 0:00:01.250 → 1250, 1.8s → 1800, 1800ms → 1800, 00:02.5 → 2500.
		files.put("OEBPS/smil/ch1.smil", ("<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>"
				+ "<par><text src=\"../ch1.xhtml#w1\"/><audio src=\"../audio/p1.mp3\" clipBegin=\"0:00:01.250\" clipEnd=\"1.8s\"/></par>"
				+ "<par><text src=\"../ch1.xhtml#w2\"/><audio src=\"../audio/p1.mp3\" clipBegin=\"1800ms\" clipEnd=\"00:02.5\"/></par>"
				+ "</seq></body></smil>").getBytes(StandardCharsets.UTF_8));
		File epub = writeZip("500_3", files);
		String cache = cacheDir("500_3");
		new ExtractEpub(cache, epub.getPath(), context, "500_3").read(epub.getPath());

		EPub book = new ExtractEpub(cache, context).parseBook(cache, "500_3");

		assertEquals("pre-paginated", book.getContent().getMetadata().getMetas().get(0).getValue());
		assertEquals("iv", book.getNav().getPageListMap().get("ch1.xhtml"));
		assertEquals(1, book.getNav().getPageListMap().size());
		Item page = book.getContent().getManifest().getItemById("ch1");
		assertEquals(2, page.getSmil().getPars().size());
		SmilPar first = page.getSmil().getPars().get(0);
		assertEquals("../ch1.xhtml#w1", first.getText());
		// The audio src is resolved against the SMIL folder (OEBPS/smil/../audio → OEBPS/audio)
		// into a normalized cache path. The text src stays as written.
		assertEquals(new File(cache, "OEBPS/audio/p1.mp3").toPath().normalize().toString(), first.getSmilAudio().getSrc());
		assertEquals(1250, first.getSmilAudio().getClipBegin());
		assertEquals(1800, first.getSmilAudio().getClipEnd());
		assertEquals(1800, page.getSmil().getPars().get(1).getSmilAudio().getClipBegin());
		assertEquals(2500, page.getSmil().getPars().get(1).getSmilAudio().getClipEnd());
	}

	@Test
	public void videoBookSkipsTheNcx() throws Exception {
		// Adding dc:type Video makes the parser skip the NCX. This is why "not an ncx" as its
		// content causes no failure and the table of contents stays null.
		String opf = OPF2.replace("<dc:language>en</dc:language>",
				"<dc:type>Video</dc:type>\n  <dc:format>application/x-ipcvideoncx+xml</dc:format>");
		File epub = writeZip("600_4", book(opf, "not an ncx"));
		String cache = cacheDir("600_4");
		new ExtractEpub(cache, epub.getPath(), context, "600_4").read(epub.getPath());

		EPub book = new ExtractEpub(cache, context).parseBook(cache, "600_4");

		assertTrue(book.isVideo());
		assertNull(book.getTableOfContents());
	}

	@Test
	public void epub3BookWithOnlyANavIsParsed() throws Exception {
		// The package is switched to version 3.0, and its ncx manifest item is replaced by a nav
		// item, while the spine's toc attribute still names ncx.
		String opf = OPF2.replace("version=\"2.0\"", "version=\"3.0\"").replace(
				"<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>",
				"<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
		Map<String, byte[]> files = book(opf, NCX);
		files.remove("OEBPS/toc.ncx");
		files.put("OEBPS/nav.xhtml", ("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Chapter 1</a></li></ol></nav></body></html>")
				.getBytes(StandardCharsets.UTF_8));
		File epub = writeZip("800_6", files);
		String cache = cacheDir("800_6");
		new ExtractEpub(cache, epub.getPath(), context, "800_6").read(epub.getPath());

		EPub book = new ExtractEpub(cache, context).parseBook(cache, "800_6");

		// With no NCX, the table of contents is null, yet the spine is still read whole.
		assertNull(book.getTableOfContents());
		assertEquals(2, book.getSpine().getItemrefs().size());
	}

	@Test(expected = ParserException.class)
	public void missingNcxFailsTheParse() throws Exception {
		Map<String, byte[]> files = book(OPF2, NCX);
		// The OPF still declares toc.ncx, but the file is removed. Extraction succeeds, and only
		// parseBook throws the ParserException.
		files.remove("OEBPS/toc.ncx");
		File epub = writeZip("700_5", files);
		String cache = cacheDir("700_5");
		new ExtractEpub(cache, epub.getPath(), context, "700_5").read(epub.getPath());

		new ExtractEpub(cache, context).parseBook(cache, "700_5");
	}
}
