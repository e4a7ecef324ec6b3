/*
 * Pairs an identifier's id attribute with its value, both fixed at construction.
 */
package com.zendanor.epub.vo;

public class Identifier {

	private String id;

	private String value;

	public Identifier(String id, String value) {
		this.id = id;
		this.value = value;
	}

}
