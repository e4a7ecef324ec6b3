/*
 * Builds an Ncx from SAX events using a stack of open navPoints: the stack's depth gives each new
 * point its level, and label text and content links go to the point on top. Flags limit the work
 * to the navMap and its labels, so other sections of the document add no items. The state is never
 * reset, so use one instance per document and read getNcx after parsing.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.vo.TOCItem;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an NCX document: every navPoint of the navMap becomes a TOCItem, in document order, with
 * its label text, content src and nesting level (0 for top-level points).
 */
public class NCXHandler extends DefaultHandler {

	private Ncx ncx = new Ncx();

	private Deque<TOCItem> openPoints = new ArrayDeque<TOCItem>();

	private boolean inNavMap;

	private boolean inLabel;

	private StringBuilder text;

	/** The NCX DTD named by the DOCTYPE is not fetched. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("navMap".equals(qName)) {
			inNavMap = true;
		} else if (inNavMap && "navPoint".equals(qName)) {
			// The level is the number of enclosing open points, so a navPoint nested inside one
			// top-level point gets level 1.
			TOCItem item = new TOCItem(attributes.getValue("id"), openPoints.size());
			ncx.getItems().add(item);
			openPoints.push(item);
		} else if (inNavMap && "navLabel".equals(qName)) {
			inLabel = true;
		} else if (inLabel && "text".equals(qName)) {
			// A fresh buffer is needed because the parser may deliver the text in several chunks.
			text = new StringBuilder();
		} else if (inNavMap && "content".equals(qName) && !openPoints.isEmpty()) {
			// If the same point has another content element later, its src overwrites this one.
			openPoints.peek().setCompleteHref(attributes.getValue("src"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("text".equals(qName) && text != null) {
			String value = text.toString().trim();
			// Only the first text of a point becomes its title, and any later label text is
			// ignored.
			if (!openPoints.isEmpty() && openPoints.peek().getTitle() == null) {
				openPoints.peek().setTitle(value);
			}
			text = null;
		} else if ("navLabel".equals(qName)) {
			inLabel = false;
		} else if (inNavMap && "navPoint".equals(qName) && !openPoints.isEmpty()) {
			openPoints.pop();
		} else if ("navMap".equals(qName)) {
			inNavMap = false;
		}
	}

	public Ncx getNcx() {
		return ncx;
	}
}
