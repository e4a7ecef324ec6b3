/*
 * Holder for a single Root in a package-visible field.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class RootNode {
	Root root;

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}
	
}
