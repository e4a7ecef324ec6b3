/*
 * Wraps one parsed item XML string and turns its named nodes into plain values. The constructor
 * hands the string to the shared XMLParser instance and copies the flat node map out at once, so
 * later calls to that parser cannot change this object's values. Display fields (description,
 * name, cover art) go through DecodeIefNodeValues. The other fields go through a DecryptionTool
 * method that also receives the raw transactiontime node, so every decrypting getter depends on
 * that node being present.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData {

	/**
	 * Shared XMLParser instance; after the constructor, only m_iefNodeValues is read.
	 */
	private XMLParser m_iefParserData = null;
	/**
	 * Flat element-name to text map; empty elements appear as the string "null", and a missing
	 * name gives null, which makes the toString() getters throw NullPointerException.
	 */
	private Map<String, String> m_iefNodeValues;

	/**
	 * Parsing and reading must happen back to back, because XMLParser keeps the parsed document as
	 * shared state between these two calls.
	 */
	public IefParserData(String xmlString) {
		m_iefParserData = XMLParser.newInstance();
		m_iefParserData.ParseXmlString(xmlString);
		m_iefNodeValues = m_iefParserData.ParseXmlNodes();
	}

	public String getItemDescription() {
		return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemDescription").toString());
	}

	public String getItemName() {
		String realItemName = DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemName").toString());
		// Replaces &quot; entities still present after decoding with literal double quotes.
		if(realItemName.toLowerCase().contains("&quot;")){
			realItemName = realItemName.replace("&quot;", "\"");
		}
		return realItemName;
	}

	public String getItemCoverArtURL() {
		return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemCoverArtURL").toString());
	}

	public String getItemSystemID() {
		// The transaction time passed first is the raw, undecrypted node text.
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemSystemID").toString().toString());
	}

	public String getItemContentPack() {
	    // Unlike the other getters, a missing itemContentPack node is passed on as null instead of
	    // throwing here.
	    String real_url = DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemContentPack"));
		// A null from the padded decryption triggers one retry with the no-padding variant.
		if (real_url == null) {
			real_url = DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemContentPack"));
		}
		if (real_url != null && real_url.startsWith("http") && real_url.endsWith(".ief"))
	    {
	    	System.out.println("Item Url is" + real_url);
	    	return real_url;
	    }
	    return null; 
	}

	public String getItemIdentifier() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemIdentifier").toString());
	}

	public String getEt() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("et").toString());
	}

	public String getEv() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("ev").toString());
	}

	public String getExpires() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("expires").toString());
	}

	public String getBiv() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(), m_iefNodeValues.get("biv").toString());
	}
	
	public String getBk() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(), m_iefNodeValues.get("bk").toString());
	}

	/**
	 * Returned unprocessed; it is the first argument of every decrypting getter.
	 */
	public String getTransactiontime() {
		return m_iefNodeValues.get("transactiontime").toString();
	}

	/**
	 * Returns false for any item that isLibraryBook rejects; otherwise the decrypted status must
	 * parse as an int, or NumberFormatException is thrown, and only the value 2 gives true.
	 */
	public Boolean isLibraryBookOpened() {
		if(isLibraryBook()){
			String itemStatus = DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemStatus").toString());
			System.out.println("LIBRARY BOOK STATUS"+(Integer.parseInt(itemStatus)==2));
			return (Integer.parseInt(itemStatus)==2);
		}
		return false;
	}
	
	/**
	 * A missing itemType node gives false instead of an exception; a present one is decrypted and
	 * compared case-sensitively with "LIBRARY".
	 */
	public Boolean isLibraryBook(){
		if (m_iefNodeValues.get("itemType") != null) {
			String itemType = DecryptionTool.DecryptIefNodeValues(getTransactiontime(), m_iefNodeValues.get("itemType").toString());
			System.out.println("LIBRARY BOOK"+(itemType.equals("LIBRARY")));
			return (itemType.equals("LIBRARY"));
		}
		return false;
	}
}
