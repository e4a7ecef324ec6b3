/*
 * Builds an OPFDocument from an EPUB package file during a SAX parse. startElement copies the
 * current element's attributes into attributeTable. When no section is open, it also recognises
 * package and the metadata, manifest, spine, guide and bindings sections, recording the open one
 * in childTagId, while characters accumulates text in value. endElement hands each closing element
 * to the parser for the open section, attaches each finished section to the document, and clears
 * the attribute table. The package element must be seen first, since section closes and meta
 * handling read oPFDocument, and getContent returns the result once parsing is done.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.vo.GenericAttributes;
import com.zendanor.epub.vo.GuideReference;
import com.zendanor.epub.vo.Identifier;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.Metadata;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.Spine;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * OPFHandler class uses with SAXParser.This class Handles with different type
 * of start elements(like Metadata, Spine, Manifest Tag.) and generated content
 * .
 * 
 */

public class OPFHandler extends DefaultHandler {
	/**
	 * 0 means no section is open; while a section is open, start tags bearing other section names
	 * are not treated as new sections.
	 */
	private int childTagId;
	/**
	 * Holds only attributes of elements started since the last end tag, because endElement clears
	 * it; an entry parser therefore sees the attributes of the element now closing, such as an
	 * item's href and media-type, as long as that element has no child elements.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	private OPFDocument oPFDocument;
	private Metadata metadata;
	private Manifest manifest;
	private Spine spine;
	private String value;
	private static final int TAG_METADATA = 1;
	private static final int TAG_MANIFEST = 2;
	private static final int TAG_SPINE = 3;
	private static final int TAG_GUIDE = 4;
	private static final int TAG_BINDINGS = 5;

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	@Override
	/*
	 * uri: namespace of the element, if any. localName: element name without
	 * namespace. qName: qualified name of the element. attributes: list of
	 * attributes.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		value = null;
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Attributes :-" + attributes.getQName(i) + " "
						+ attributes.getValue(i));
			}
			// Keyed by qualified name, so prefixed attributes such as xml:lang are looked up with
			// their prefix.
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}
		// Section names are matched only while no section is open, which also means package is
		// recognised only outside a section.
		if (childTagId <= 0) {
			if (StringUtil.equals("package", qName)) {
				oPFDocument = new OPFDocument();
				oPFDocument.setUniqueIdentifier(attributeTable
						.get("unique-identifier"));
				oPFDocument.setVersion(attributeTable.get("version"));

			} else if (StringUtil.equals("metadata", qName)) {
				childTagId = TAG_METADATA;
				metadata = new Metadata();

			} else if (StringUtil.equals("manifest", qName)) {
				childTagId = TAG_MANIFEST;
				manifest = new Manifest();
				manifest.setId(attributeTable.get("id"));
			} else if (StringUtil.equals("spine", qName)) {
				childTagId = TAG_SPINE;
				spine = new Spine();
				spine.setId(attributeTable.get("id"));
				spine.setToc(attributeTable.get("toc"));
				spine.setPageProgressionDirection(attributeTable.get("page-progression-direction"));
			} else if (StringUtil.equals("guide", qName)) {
				childTagId = TAG_GUIDE;
				metadata = new Metadata();
			} else if (StringUtil.equals("bindings", qName)) {
				childTagId = TAG_BINDINGS;
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may hand an element's text over in several chunks (e.g. around an entity);
		// they are joined. startElement resets value to null, so an element with no text ends
		// with a null value.
		value = value == null ? new String(ch, start, length) : value + new String(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// A section's own closing tag is not one of its entries.
		switch (childTagId) {
		case TAG_MANIFEST:
			if (!StringUtil.equals("manifest", qName)) {
				parseManifestTag(qName, value);
			}
			break;
		// No exclusion is needed here or for the spine, since parseMetaTag and parseSpineTag act
		// only on specific element names and ignore the section's closing tag.
		case TAG_METADATA:
			parseMetaTag(qName, value);
			break;
		case TAG_SPINE:
			parseSpineTag(qName, value);
			break;
		case TAG_GUIDE:
			if (!StringUtil.equals("guide", qName)) {
				parseGuideTag(qName, value);
			}
			break;
		// Elements inside bindings are read but nothing is stored for them.
		case TAG_BINDINGS:
			break;

		}

		// These checks run after the switch, so a section's closing tag is dispatched while the
		// section is still open, and only then is the section attached and childTagId returned to
		// 0.
		if (StringUtil.equals("metadata", qName)) {
			System.out.println("Parsed Meta tag  ");
			oPFDocument.setMetadata(metadata);
			childTagId = 0;

		} else if (StringUtil.equals("manifest", qName)) {
			System.out.println("Parsed Manifest  ");
			oPFDocument.setManifest(manifest);
			childTagId = 0;

		} else if (StringUtil.equals("spine", qName)) {
			System.out.println("Parsed spine  ");
			oPFDocument.setSpine(spine);
			childTagId = 0;

		} else if (StringUtil.equals("guide", qName)) {
			// Guide entries were already added straight to the document's guide list, so nothing
			// is attached here.
			System.out.println("Parsed guide  ");
			childTagId = 0;

		} else if (StringUtil.equals("bindings", qName)) {
			System.out.println("Parsed bindings  ");
			childTagId = 0;
		}

		// Clearing after every end tag keeps one element's attributes from leaking into a later
		// sibling that lacks them, so an item without fallback does not inherit the previous
		// item's fallback.
		attributeTable.clear();
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * parseGuideTag parse the tag of Guide.
	 * 
	 * 
	 */
	private void parseGuideTag(String qName, String value) {
		GuideReference guideReference = new GuideReference();
		guideReference.setHref(attributeTable.get("href"));
		guideReference.setType(attributeTable.get("type"));
		guideReference.setTitle(attributeTable.get("title"));

		// Every element inside guide, not only reference, becomes a GuideReference; any of the
		// three attributes it lacks comes out null.
		oPFDocument.getGuide().add(guideReference);

	}

	/**
	 * parseSpineTag parse the itemref tags of Spine.
	 * 
	 * 
	 */
	private void parseSpineTag(String qName, String value) {
		if (qName.equals("itemref")) {

			Itemref itemRef = new Itemref();
			itemRef.setIdref(attributeTable.get("idref"));
			itemRef.setLinear(attributeTable.get("linear"));
			itemRef.setId(attributeTable.get("id"));
			itemRef.setProperties(attributeTable.get("properties"));

			List<Itemref> items = spine.getItemrefs();
			// The index is first the position in the full itemref list, then the linear or
			// non-linear list below overwrites it with the position there. Itemrefs A (no linear),
			// B (linear="no") and C (linear="yes") end with indexes 0, 0 and 1. An itemref whose
			// linear is neither "yes" nor "no" joins neither list and keeps its full-list index.
			itemRef.setIndex(items.size());
			items.add(itemRef);

			createLinearSpineList(spine, itemRef);
			createNonLinearSpineList(spine, itemRef);
		}

	}

	private void createLinearSpineList(Spine spine, Itemref itemRef) {
		// A missing linear attribute counts as linear.
		if (itemRef.getLinear() == null
				|| itemRef.getLinear().equals("yes")) {
			List<Itemref> items = spine.getLinearItemRefs();
			Logger.debug(getClass(), "adding to linear spine"
					+ itemRef.getLinear() + itemRef.getIdref());
			itemRef.setIndex(items.size());
			items.add(itemRef);
		}

	}

	private void createNonLinearSpineList(Spine spine, Itemref itemRef) {
		if (itemRef.getLinear() != null
				&& itemRef.getLinear().equals("no")) {
			List<Itemref> items = spine.getNonLinearItemRefs();
			itemRef.setIndex(items.size());
			items.add(itemRef);
		}

	}

	/**
	 * parseManifestTag parse the tag of Manifest tags.
	 * 
	 * 
	 */

	private void parseManifestTag(String qName, String value) {
		Item item = new Item();
		item.setId(attributeTable.get("id"));
		item.setHref(attributeTable.get("href"));
		item.setMediaOverlay(attributeTable.get("media-overlay"));
		item.setMediaType(attributeTable.get("media-type"));
		item.setFallback(attributeTable.get("fallback"));
		item.setProperties(attributeTable.get("properties"));
		// Every manifest entry goes into items, but only XHTML content, matched
		// case-insensitively, is also added to the book contents list: "Application/XHTML+XML"
		// goes in, while "image/jpeg" stays out.
		manifest.getItems().add(item);
		if (item.getMediaType() != null
				&& item.getMediaType().equalsIgnoreCase(
						"application/xhtml+xml")) {
			manifest.getBookcontentsItems().add(item);
		}

	}

	/**
	 * parseMetaTag parse the meta tags of OPF file.
	 * 
	 * 
	 */
	private void parseMetaTag(String qName, String value) {
		// Receives every closing tag inside metadata; value is the element's text, or null for an
		// element with no text. Each recognised Dublin Core element both adds a typed entry and
		// records its text under a label through setAdditionalInfo.
		if (StringUtil.equals("dc:identifier", qName)) {
			metadata.getIdentifiers().add(
					new Identifier(attributeTable.get("id"), value));
			metadata.setAdditionalInfo("Identifier", value);

		}
		if (StringUtil.equals("dc:title", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getTitles().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Title", value);
		}
		if (StringUtil.equals("dc:language", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getLanguage().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Language", value);
		}
		if (StringUtil.equals("dc:date", qName)) {
			// Date and source go through single-value setters, while titles, subjects and the
			// other dc elements append every occurrence to a list.
			metadata.setDate(value);
			metadata.setAdditionalInfo("Date", value);
		}

		if (StringUtil.equals("dc:source", qName)) {
			metadata.setSource(value);

			metadata.setAdditionalInfo("Source", value);
		}
		if (StringUtil.equals("dc:subject", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getSubjects().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Subject", value);
		}
		if (StringUtil.equals("dc:rights", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getRights().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Rights", value);
		}
		if (StringUtil.equals("dc:publisher", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getPublishers().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Publisher", value);
		}
		if (StringUtil.equals("dc:description", qName)) {
			String id = attributeTable.get("id");
			String language = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getDescriptions().add(
					new GenericAttributes(id, language, dir, value));
			metadata.setAdditionalInfo("Description", value);
		}
		// The major version decides: "2.0" books name their cover, "3.x" books carry properties.
		if (StringUtil.equals("meta", qName)
				&& oPFDocument.getVersion().startsWith("2")) {
			// Only <meta name="cover" content="..."/> names the cover.
			if (StringUtil.equals("cover", attributeTable.get("name"))) {
				// The cover id is taken from the content attribute, not from the element's text.
				metadata.setCoverId(attributeTable.get("content"));
			}
		} else if (StringUtil.equals("meta", qName)
				&& oPFDocument.getVersion().startsWith("3")) {
			// Each version-3 meta becomes a Meta holding its property attribute and its text,
			// whatever the property; under a version starting with neither 2 nor 3, meta elements
			// are ignored.
			Meta meta = new Meta();
			meta.setProperty(attributeTable.get("property"));
			meta.setValue(value);
			metadata.getMetas().add(meta);
		}

	}

	public OPFDocument getContent() {
		// Null until a package element has started; each later package start replaces it with a
		// new document.
		return oPFDocument;
	}
}
