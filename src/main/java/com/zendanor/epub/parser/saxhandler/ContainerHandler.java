/*
 * Turns each rootfile element that has a full-path attribute into a RootFile and appends it to the
 * given book's list in document order; EPub.getBookPath later reads the first one.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads META-INF/container.xml: each &lt;rootfile full-path&gt; becomes a RootFile of
 * the book.
 */
public class ContainerHandler extends DefaultHandler {

	private EPub epub;

	public ContainerHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// A rootfile without full-path is skipped rather than stored with a null path.
		if ("rootfile".equals(qName) && attributes.getValue("full-path") != null) {
			epub.getRootFiles().add(new RootFile(attributes.getValue("full-path")));
		}
	}
}
