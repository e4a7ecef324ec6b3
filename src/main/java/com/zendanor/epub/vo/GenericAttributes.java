package com.zendanor.epub.vo;

/**
 * A Dublin Core element of the OPF metadata with its id, xml:lang and dir attributes.
 */
public class GenericAttributes {

	private String id;

	private String lang;

	private String dir;

	private String value;

	public GenericAttributes(String id, String lang, String dir, String value) {
		this.id = id;
		this.lang = lang;
		this.dir = dir;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
