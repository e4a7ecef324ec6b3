package com.zendanor.client.android.bookstore.reader.xmlToJson;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an XML document into a JSONObject: each element becomes a key of its parent; attributes
 * and child elements become keys of the element, its text the "content" key (or the value itself
 * when the element has neither attributes nor children); an element that repeats becomes a
 * JSONArray, a single one stays a JSONObject; numeric and boolean text becomes a number or boolean.
 */
public class XML {

	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

	public static JSONObject toJSONObject(String xml) throws JSONException {
		final JSONObject result = new JSONObject();
		final Deque<JSONObject> elements = new ArrayDeque<>();
		final Deque<StringBuilder> texts = new ArrayDeque<>();
		elements.push(result);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml.trim())), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					JSONObject element = new JSONObject();
					for (int i = 0; i < attributes.getLength(); i++) {
						element.accumulate(attributes.getQName(i), stringToValue(attributes.getValue(i)));
					}
					elements.push(element);
					texts.push(new StringBuilder());
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					texts.peek().append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					JSONObject element = elements.pop();
					String text = texts.pop().toString().trim();
					Object value;
					if (element.length() == 0) {
						value = text.isEmpty() ? "" : stringToValue(text);
					} else {
						if (!text.isEmpty()) {
							element.accumulate("content", stringToValue(text));
						}
						value = element;
					}
					elements.peek().accumulate(qName, value);
				}
			});
		} catch (Exception e) {
			throw new JSONException("Bad XML: " + e.getMessage(), e);
		}
		return result;
	}

	static Object stringToValue(String text) {
		if ("true".equalsIgnoreCase(text)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text)) {
			return Boolean.FALSE;
		}
		if (NUMBER.matcher(text).matches()) {
			try {
				if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
					long number = Long.parseLong(text);
					if (number == (int) number) {
						return (int) number;
					}
					return number;
				}
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				return text;
			}
		}
		return text;
	}
}
