/*
 * A plain holder for one category row, filled either through the three-value constructor or
 * through setters.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * A store category, stored in the categories table (_id, catogery_name, catogery_level, parent_id).
 */
public class Category {

	private String id;
	private String name;
	private int level;
	private String parentCategoryId;

	/**
	 * Leaves every field null and the level at 0 for the setters to fill.
	 */
	public Category() {
	}

	/**
	 * Leaves the level at 0. There is no setter for the parent id, so this constructor is the only
	 * way to set it.
	 */
	public Category(String id, String name, String parentCategoryId) {
		this.id = id;
		this.name = name;
		this.parentCategoryId = parentCategoryId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentCategoryId() {
		return parentCategoryId;
	}
}
