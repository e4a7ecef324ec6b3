package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.Nav;

import java.io.File;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the page list of an EPUB 3 navigation document (&lt;nav epub:type="page-list"&gt;): each
 * link's page (href without #fragment, made relative to the OPF folder) is mapped to the link
 * text, the page label. The first label of a page is kept.
 */
public class NavHandler extends DefaultHandler {

	private Nav nav = new Nav();

	private String navFolder;

	private int pageListDepth;

	private String href;

	private StringBuilder label;

	/**
	 * @param navFolder folder of the navigation document relative to the OPF folder ("" when
	 *                  they are the same).
	 */
	public NavHandler(String navFolder) {
		this.navFolder = navFolder;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("nav".equals(qName)) {
			if (pageListDepth > 0 || "page-list".equals(attributes.getValue("epub:type"))) {
				pageListDepth++;
			}
		} else if (pageListDepth > 0 && "a".equals(qName) && attributes.getValue("href") != null) {
			href = attributes.getValue("href").split("#")[0];
			label = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (label != null) {
			label.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("nav".equals(qName) && pageListDepth > 0) {
			pageListDepth--;
		} else if ("a".equals(qName) && label != null) {
			String page = navFolder.length() == 0 ? href
					: new File(navFolder, href).toPath().normalize().toString();
			if (!nav.getPageListMap().containsKey(page)) {
				nav.getPageListMap().put(page, label.toString().trim());
			}
			label = null;
		}
	}

	public Nav getNav() {
		return nav;
	}
}
