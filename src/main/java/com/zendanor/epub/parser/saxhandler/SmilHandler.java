package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.Smil;
import com.zendanor.epub.vo.SmilAudio;
import com.zendanor.epub.vo.SmilPar;

import java.io.File;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an EPUB 3 media overlay (SMIL): each &lt;par&gt; with its &lt;text src&gt; and
 * &lt;audio src clipBegin clipEnd&gt; becomes a SmilPar. Audio paths are resolved against the
 * folder of the SMIL file, clip times are turned into milliseconds.
 */
public class SmilHandler extends DefaultHandler {

	private Smil smil = new Smil();

	private File smilFolder;

	private String text;

	private SmilAudio audio;

	public SmilHandler(File smilFolder) {
		this.smilFolder = smilFolder;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = qName.substring(qName.indexOf(':') + 1);
		if ("par".equals(name)) {
			text = null;
			audio = null;
		} else if ("text".equals(name)) {
			text = attributes.getValue("src");
		} else if ("audio".equals(name) && attributes.getValue("src") != null) {
			String src = new File(smilFolder, attributes.getValue("src")).toPath().normalize()
					.toString();
			audio = new SmilAudio(src, clockValue(attributes.getValue("clipBegin")),
					clockValue(attributes.getValue("clipEnd")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("par".equals(qName.substring(qName.indexOf(':') + 1)) && text != null && audio != null) {
			smil.getPars().add(new SmilPar(text, audio));
		}
	}

	/**
	 * A SMIL clock value in milliseconds: "h:mm:ss.fff", "mm:ss.fff", or a number with an
	 * optional unit h, min, s or ms (seconds without one); 0 when absent.
	 */
	static long clockValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		value = value.trim();
		if (value.contains(":")) {
			String[] parts = value.split(":");
			double seconds = 0;
			for (String part : parts) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return Math.round(seconds * 1000);
		}
		if (value.endsWith("ms")) {
			return Math.round(Double.parseDouble(value.substring(0, value.length() - 2)));
		}
		if (value.endsWith("min")) {
			return Math.round(Double.parseDouble(value.substring(0, value.length() - 3)) * 60000);
		}
		if (value.endsWith("h")) {
			return Math.round(Double.parseDouble(value.substring(0, value.length() - 1)) * 3600000);
		}
		if (value.endsWith("s")) {
			value = value.substring(0, value.length() - 1);
		}
		return Math.round(Double.parseDouble(value) * 1000);
	}

	public Smil getSmil() {
		return smil;
	}
}
