/*
 * Parses XML from a file path or a string with the JDK DOM parser and flattens it into a map of
 * element names to text. One process-wide instance is handed out, and it keeps the last parsed
 * Document and the root's child list in fields. Callers therefore have to call ParseXmlFile or
 * ParseXmlString and then ParseXmlNodes with no other parse in between. A failed parse is printed
 * and leaves both fields as they were. parseXmlString, in lower case, returns the Document
 * directly and does not update the child list.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {


	/**
	 * Lazily created singleton shared by every caller of newInstance.
	 */
	private static XMLParser parseXML = null;
	private Document doc = null;
	private Map<String, String> node_Value = new HashMap<String, String>();
	/**
	 * Child nodes of the root element from the last successful file or string parse; ParseXmlNodes
	 * starts from here.
	 */
	private NodeList nodes_List = null;

	private XMLParser() {

	}

	/**
	 * Synchronized so concurrent first calls create only one instance; later calls return the same
	 * object.
	 */
	public synchronized static XMLParser newInstance() {
		if (parseXML == null) {
			parseXML = new XMLParser();
		}

		return parseXML;
	}
	
	public void ParseXmlFile(String filePath) {

		try {
			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// external entities are never resolved
			dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			doc = dBuilder.parse(fXmlFile);
			// normalize merges adjacent text nodes, so an element holding only text has exactly
			// one child when read_Nodes checks it.
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
		} catch (Exception e) {
			System.out.println("parse xml file " + e);
		}
	}
	
	public void ParseXmlString(String xmlString) {

		try {
			Logger.debug(getClass(), "Parse XML String");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// external entities are never resolved
			dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xmlString));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
			Logger.debug(getClass(), "Parse XML String size of the nodes are "+nodes_List.getLength());
		} catch (Exception e) {
			System.out.println("String parser error  " + e);
		}
	}

	/**
	 * Returns the parsed Document, or null after a configuration, IO or SAX error; unchecked
	 * exceptions are not caught and propagate. It sets doc but leaves nodes_List unchanged.
	 */
	public Document parseXmlString(String xml){

		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			final DocumentBuilder db = dbf.newDocumentBuilder();
			// external entities are never resolved
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputSource is = new InputSource(); is.setCharacterStream(new StringReader(xml));

			doc = db.parse(is);
			doc.getDocumentElement().normalize();

			return doc;

		} catch (ParserConfigurationException e) {
			System.out.println(" parser exception "+e);
		} catch (IOException e) {
			System.out.println(" IO exception "+e);
		} catch (SAXException e) {
			System.out.println(" SAX exception "+e);
		}

		return null;

	}

	/**
	 * An element with more than one child node is treated as a container and searched recursively;
	 * one with zero or one child is stored as a leaf. Example: for <r><a>x</a><b/></r>, "a" maps
	 * to "x" and "b" maps to "null". The stored text comes from the first element in the whole
	 * document with that tag name, so repeated names all keep the first occurrence's text. An
	 * element with a single child element and no whitespace counts as a leaf and stores that
	 * subtree's full text.
	 */
	private Map<String, String> read_Nodes(Map<String, String> node_Values,
			NodeList nodeList, Document doc) {

		for (int count = 0; count < nodeList.getLength(); count++) {
			Node tempNode = nodeList.item(count);
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList nodeListInside = tempNode.getChildNodes();
				if (nodeListInside.getLength() > 1) {
					node_Values = read_Nodes(node_Values, nodeListInside, doc);
				} else {
					node_Values.put(tempNode.getNodeName(),
							(doc.getElementsByTagName(tempNode.getNodeName())
									.item(0).getTextContent()).equals("") ? "null"
									: doc.getElementsByTagName(
											tempNode.getNodeName()).item(0)
									.getTextContent());
					Logger.debug(getClass(), doc.getElementsByTagName(tempNode.getNodeName())
							.item(0).getTextContent());
				}
			}
		}
		return node_Values;
	}

	/**
	 * Throws NullPointerException if no parse has ever succeeded, because nodes_List is then null.
	 * Each call builds a fresh map.
	 */
	public Map<String, String> ParseXmlNodes() {
		Logger.debug(getClass(), "ParseXmlNodes:: "+nodes_List.getLength());
		return read_Nodes(new HashMap<String, String>(), nodes_List, doc);
	}

	public String ReadNodeValue(String nodeName) {
		return node_Value.get(nodeName);
	}

	public Map<String, String> getNodeValues() {
		return node_Value;
	}

}
