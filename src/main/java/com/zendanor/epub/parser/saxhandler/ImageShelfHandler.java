/*
 * Turns image shelf XML into a list of content-provider insert operations, one per image element.
 * The SAX callbacks share three pieces of state: sb collects the text of the element currently
 * open, childTag records which known child of an image is open, and imageShelfBean is the row
 * being filled. A start tag for image creates a fresh bean seeded with the constructor's book id
 * and update time. Each recognised child's trimmed text is copied into the bean when that child
 * closes, and the image's own closing tag turns the bean into an insert. Callers read the
 * accumulated operations with getImageShelfOperations after parsing.
 */
package com.zendanor.epub.parser.saxhandler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.util.Log;

import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * This Handler parses image shelf XML.
 * <p>
 * Each image element becomes an insert operation for {@link ImageShelf}.
 */

public class ImageShelfHandler extends DefaultHandler {
	private static final String CHAPTER_ID = "chapterId";
	private static final String IMAGE = "image";
	private static final String DUMMY = "dummy";
	private static final String IMAGE_TITLE = "imagetitle";
	private static final String IMAGE_DESCRIPTION = "imagedescription";
	private static final String IMAGE_PATH = "imagepath";
	private static final String MEDIA_TYPE = "mediatype";
	private ImageShelfVO imageShelfBean;
	/**
	 * Starts as the DUMMY marker, which matches no child case in endElement, so text is routed
	 * into the bean only while a recognised child element is open.
	 */
	private String childTag = DUMMY;
	private String value;
	private StringBuilder sb;
	/**
	 * Grows by one insert per image element and is never cleared, so a handler reused for a second
	 * document appends to the operations from the first.
	 */
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	private String bookId;
	private long lasrUpdateTime;

	@Deprecated
	public ImageShelfHandler() {
		// With this constructor bookId stays null and lasrUpdateTime stays 0, so every row gets a
		// null book id and a last-updated value of "0".
		imageShelfBean = new ImageShelfVO();
	}

	public ImageShelfHandler(String bookId, long lasrUpdateTime) {
		this.bookId = bookId;
		this.lasrUpdateTime = lasrUpdateTime;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A new buffer at every start tag means the next end tag sees only the text after the most
		// recent start tag, so a parent never sees its children's text.
		sb = new StringBuilder();
		if (qName.equals(IMAGE)) {
			imageShelfBean = new ImageShelfVO();
			// Book id and update time come from the constructor, not from the XML; the time is
			// stored as its decimal string, so 1500 becomes "1500".
			this.parseBookId(null, this.bookId);
			this.parseLastUpdatedTime(null,
					Long.toString(this.lasrUpdateTime));
			imageShelfBean.setImageId(attributes.getValue("id"));
		}
		if (qName.equals(CHAPTER_ID)) {
			childTag = CHAPTER_ID;
		}
		if (qName.equals(IMAGE_TITLE)) {
			childTag = IMAGE_TITLE;
		}
		if (qName.equals(IMAGE_DESCRIPTION)) {
			childTag = IMAGE_DESCRIPTION;
		}
		if (qName.equals(IMAGE_PATH)) {
			childTag = IMAGE_PATH;
		}
		if (qName.equals(MEDIA_TYPE)) {
			childTag = MEDIA_TYPE;
		}

	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// sb is null only before the first start tag, so text arriving then is dropped.
		if (sb != null) {
			for (int i = start; i < start + length; i++) {
				sb.append(chars[i]);
			}
		}
		super.characters(chars, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (value != null) {
			value = null;
		}
		// Surrounding whitespace is trimmed, so "  Cover \n" is stored as "Cover".
		value = sb.toString().trim();

		if (childTag.equals(CHAPTER_ID)) {
			this.parseChapterId(qName, value);
		}
		if (childTag.equals(IMAGE_TITLE)) {
			this.parseImageTitle(qName, value);
		}
		if (childTag.equals(IMAGE_DESCRIPTION)) {
			this.parseImageDescription(qName, value);
		}
		if (childTag.equals(IMAGE_PATH)) {
			this.parseImagePath(qName, value);
		}
		if (childTag.equals(MEDIA_TYPE)) {
			this.parseMediaType(qName, value);
		}
		// Runs after the child dispatch above, so the bean already holds every child value when
		// the insert is built.
		if (qName.equals(IMAGE)) {
			this.generateImageShelfRowData(imageShelfBean);
		}

		// Reset on every end tag so that text of later, unrecognised elements is not written into
		// the last recognised field.
		childTag = DUMMY;
	}

	private void generateImageShelfRowData(ImageShelfVO bean) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ImageShelf.CONTENT_URI);
		builder.withValues(getImages(bean));
		operations.add(builder.build());
	}

	private ContentValues getImages(ImageShelfVO bean) {
		// Maps each bean field onto a column of the image shelf row; last_updated carries the time
		// string set when the image started.
		ContentValues row = new ContentValues();
		row.put("book_id", bean.getBookId());
		row.put("chap_id", bean.getChapterId());
		row.put("image_id", bean.getImageId());
		row.put("title", bean.getTitle());
		row.put("desecription", bean.getDescription());
		row.put("image_uri", bean.getPath());
		row.put("last_updated", bean.getDownloadedDate());
		row.put("media_type", bean.getMediaType());
		Log.d("IMAGESHELF", "ImageShelfHandler getImages bean.getMediaType() = " + bean.getMediaType());
		Log.d("IMAGESHELF", "ImageShelfHandler getImages values = " + row);
		return row;
	}

	/********************* Parsing Images *********************************/
	/************************************************************/
	private void parseLastUpdatedTime(String qName, String value) {

		this.imageShelfBean.setDownloadedDate(value);
	}

	private void parseBookId(String qName, String value) {

		this.imageShelfBean.setBookId(value);
	}

	private void parseImagePath(String qName, String value) {

		this.imageShelfBean.setPath(value);
	}

	private void parseMediaType(String qName, String value) {

		Log.d("IMAGESHELF", "ImageShelfHandler parseMediaPath qName = " + qName);
		Log.d("IMAGESHELF", "ImageShelfHandler parseMediaPath value = " + value);
		// A value that is not a decimal integer, including an empty element, makes
		// Integer.parseInt throw NumberFormatException, which leaves this SAX callback and stops
		// the parse.
		this.imageShelfBean.setMediaType(Integer.parseInt(value));
		Log.d("IMAGESHELF", "ImageShelfHandler parseMediaPath getMediaType = " + this.imageShelfBean.getMediaType());
	}

	private void parseImageDescription(String qName, String value) {
		this.imageShelfBean.setDescription(value);
	}

	private void parseImageTitle(String qName, String value) {

		this.imageShelfBean.setTitle(value);
	}

	private void parseChapterId(String qName, String value) {

		// Every '#' is removed, not only a leading one, so "#ch3" and "ch#3" both become "ch3".
		this.imageShelfBean.setChapterId(value.replace("#", ""));
	}

	/**********************************************************
	 * Parsing Images Finished
	 *************************************************/

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public ArrayList<ContentProviderOperation> getImageShelfOperations() {
		// Returns the handler's own list, not a copy, so a later parse with this handler changes
		// what the caller holds.
		return operations;
	}

}
