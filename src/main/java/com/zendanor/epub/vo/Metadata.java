/*
 * Collects the metadata of an OPF package document: one list for each repeatable element, a list
 * of metas, an ordered key-value map, and single date, source and cover id values. The getters
 * hand out the live lists, so a parser fills them by adding to the returned list. EPub reads the
 * titles this way to find the first title.
 */
package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata section of the OPF package document.
 */
public class Metadata {

	private List<Identifier> identifiers = new ArrayList<Identifier>();

	private List<GenericAttributes> titles = new ArrayList<GenericAttributes>();

	private List<GenericAttributes> language = new ArrayList<GenericAttributes>();

	private List<GenericAttributes> subjects = new ArrayList<GenericAttributes>();

	private List<GenericAttributes> rights = new ArrayList<GenericAttributes>();

	private List<GenericAttributes> publishers = new ArrayList<GenericAttributes>();

	private List<GenericAttributes> descriptions = new ArrayList<GenericAttributes>();

	private List<Meta> metas = new ArrayList<Meta>();

	/**
	 * LinkedHashMap keeps keys in the order they were first inserted.
	 */
	private Map<String, String> additionalInfo = new LinkedHashMap<String, String>();

	private String date;

	private String source;

	private String coverId;

	public List<Identifier> getIdentifiers() {
		return identifiers;
	}

	public List<GenericAttributes> getTitles() {
		return titles;
	}

	public List<GenericAttributes> getLanguage() {
		return language;
	}

	public List<GenericAttributes> getSubjects() {
		return subjects;
	}

	public List<GenericAttributes> getRights() {
		return rights;
	}

	public List<GenericAttributes> getPublishers() {
		return publishers;
	}

	public List<GenericAttributes> getDescriptions() {
		return descriptions;
	}

	public List<Meta> getMetas() {
		return metas;
	}

	/**
	 * Despite the name, this adds to the map. A repeated key replaces the value but keeps its
	 * first position: putting a=1, b=2, a=3 iterates as a=3, b=2.
	 */
	public void setAdditionalInfo(String key, String value) {
		additionalInfo.put(key, value);
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCoverId() {
		return coverId;
	}

	public void setCoverId(String coverId) {
		this.coverId = coverId;
	}
}
