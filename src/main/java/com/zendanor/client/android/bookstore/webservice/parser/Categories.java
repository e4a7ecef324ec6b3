/*
 * A holder filled while the answer is parsed; the getter hands out the list itself, so callers add
 * to it directly.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;

/** The categories answered by the store. */
public class Categories {

	/**
	 * The list is never null and starts empty.
	 */
	private final List<Category> categories = new ArrayList<Category>();

	public List<Category> getCategories() {
		return categories;
	}
}
