package com.zendanor.epub.vo;

/**
 * An EPUB 3 &lt;meta property="..."&gt;value&lt;/meta&gt; of the OPF metadata.
 */
public class Meta {

	private String property;

	private String value;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
