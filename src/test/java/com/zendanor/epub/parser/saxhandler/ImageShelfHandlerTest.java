/*
 * Parses an image-shelf XML document with ImageShelfHandler under the platform SAX parser,
 * collecting one operation per image element. It then stores those operations through the app's
 * Storage and reads the pictures of one chapter back. Parsing must finish before
 * getImageShelfOperations is handed to addImageShelf.
 */
package com.zendanor.epub.parser.saxhandler;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.standin.store.StoreStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image-shelf configuration of a book, parsed as DownloadConfig does it and stored through
 * the app's Storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShelfHandlerTest {

	@Test
	public void imageShelfXmlBecomesTheChapterPictures() throws Exception {
		// Three image elements: img0 is empty, and img1 and img2 carry chapter ids written with a
		// leading '#', a title with an escaped ampersand, a path and a media type.
		String xml = "<?xml version=\"1.0\"?><images>"
				+ "<image id=\"img0\"/>"
				+ "<image id=\"img1\"><chapterId>#ch1</chapterId><imagetitle>Fig 1 &amp; 2</imagetitle>"
				+ "<imagedescription>A map</imagedescription><imagepath>OEBPS/images/f1.jpg</imagepath>"
				+ "<mediatype>1</mediatype></image>"
				+ "<image id=\"img2\"><chapterId>#ch2</chapterId><imagetitle>Fig 3</imagetitle>"
				+ "<imagepath>OEBPS/images/f3.jpg</imagepath><mediatype>0</mediatype></image></images>";
		ImageShelfHandler handler = new ImageShelfHandler("900", 1234L);
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		// The empty img0 still yields an operation, so the count is three, not two.
		assertEquals(3, handler.getImageShelfOperations().size());

		StoreStandIn.forgetClient();
		Storage storage = StorageFactory.getInstance(RuntimeEnvironment.getApplication()).getStorage();
		storage.addImageShelf(handler.getImageShelfOperations());

		// The chapter is asked for as "ch1" without '#', yet it matches the stored "#ch1". Only
		// img1 belongs to it.
		List<ImageShelfVO> pictures = storage.getImageListOfChapter("900", "ch1");
		assertEquals(1, pictures.size());
		assertEquals("img1", pictures.get(0).getImageId());
		// The SAX parser has already turned &amp; back into '&' in the stored title.
		assertEquals("Fig 1 & 2", pictures.get(0).getTitle());
		assertEquals("A map", pictures.get(0).getDescription());
		assertEquals("OEBPS/images/f1.jpg", pictures.get(0).getPath());
		assertEquals(1, pictures.get(0).getMediaType());
	}
}
