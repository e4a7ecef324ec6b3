/*
 * Reads a pre-entitlement XML file from a path and exposes its nodes as strings. The constructor
 * uses the shared XMLParser to parse the file and then copies out the flat node map, which this
 * object keeps as its own snapshot. Identity and info fields are decrypted with the
 * single-argument DecryptIpefNodeValues. The endpoint and cover-art fields are returned exactly as
 * stored.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement {

	private XMLParser parseXML = null;
	private Map<String, String> m_ipefNodeValues;

	/**
	 * The argument is a file system path, not XML text.
	 */
	public IpcPreEntitlement(String xmlFile) {
		parseXML = XMLParser.newInstance();
		parseXML.ParseXmlFile(xmlFile);
		m_ipefNodeValues = parseXML.ParseXmlNodes();
	}

	public String getItemSystemID() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSystemID"));
	}

	public String getItemSiteID() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSiteID"));
	}

	public String getItemFormat() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemFormat"));
	}

	public String getInfo1() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info1"));
	}

	public String getInfo3() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info3"));
	}

	/**
	 * info4, info5 and info6 may be absent; these getters return null then instead of passing null
	 * to the decryptor.
	 */
	public String getInfo4() {
		String node_value = m_ipefNodeValues.get("info4");
		if (node_value != null) {
			return DecryptionTool.DecryptIpefNodeValues(node_value);
		} else {
			return null;
		}
	}

	public String getInfo5() {
		String node_value = m_ipefNodeValues.get("info5");
		if (node_value != null) {
			return DecryptionTool.DecryptIpefNodeValues(node_value);
		} else {
			return null;
		}
	}

	public String getInfo6() {
		String node_value = m_ipefNodeValues.get("info6");
		String decypted_value = null;
		if (node_value != null) {
			decypted_value = DecryptionTool.DecryptIpefNodeValues(node_value);
			Logger.debug(getClass(),"book is CP or CPUSER"+decypted_value);
			return decypted_value;
		} else {
			return null;
		}
	}

	public String getInfo2() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info2"));
	}

	public String getNonce() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("nonce"));
	}

	/**
	 * Returned raw; an empty element yields the string "null", not null.
	 */
	public String getEntitlementEndPoint() {
		return m_ipefNodeValues.get("entitlementEndPoint");
	}

	public String getPortalEndPoint() {
		return m_ipefNodeValues.get("portalEndPoint");
	}

	public String getItemCoverArtURL() {
		return m_ipefNodeValues.get("itemCoverArtURL");
	}
}
