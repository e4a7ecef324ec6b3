/*
 * Holds one selection a user made in a book as a serializable record of plain fields, with getters
 * and setters and no logic of its own. The integer constants are the codes for the selectionType
 * field, from 0 for none up to 4. Nothing here checks that a stored type is one of those codes.
 * Several location and sync fields are public as well as having accessors, so other code can read
 * and write them directly or through the methods. The full constructor fills most fields but
 * leaves four location fields unset.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class EpubSelectionItem implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 4889435475967220326L;
	/**
	 * Codes stored in selectionType. setSelectionType accepts any Integer, including null and
	 * values outside 0 to 4.
	 */
	public static final int SELECTION_TYPE_NONE = 0;
	public static final int SELECTION_TYPE_HIGHLIGHT = 1;
	public static final int SELECTION_TYPE_NOTE = 2;
	public static final int SELECTION_TYPE_BOOKMARK = 3;
	public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;

	/**
	 * Boxed fields stay null until set, so callers that unbox them must handle the no-value case
	 * first.
	 */
	private Integer selectionId;
	private String bookId;
	private String selectionRange;
	private String selectionDisplayText;
	private String selectionColor;
	private String selectionNotes;
	private String selectionMediaPath;
	private String selectionDisplayTitle;
	private String selectionCreationDate;
	private Integer selectionType;
	private Integer selectionTagId;
	private String opfId;
	/**
	 * These fields are public and also have getters and setters. A write by either route changes
	 * the same value.
	 */
	public String pageTag;
	public String pageDisplayNo;
	public Integer serverId;
	public Integer status;
	public Float page;
	public Integer spineIndex;
	/**
	 * These two flags are primitive, so they default to false rather than null.
	 */
	public boolean updated;
	public boolean isSelected;

	public Integer getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}

	public Float getPage() {
		return page;
	}

	public void setPage(Float page) {
		this.page = page;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * Pairs with setSelected and reads the isSelected field; the getter uses the getX form rather
	 * than isX.
	 */
	public boolean getSelected() {
		return isSelected;
	}

	public String getPageTag() {
		return pageTag;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	public String getPageDisplayNo() {
		return pageDisplayNo;
	}

	public void setPageDisplayNo(String pageDisplayNo) {
		this.pageDisplayNo = pageDisplayNo;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public boolean getUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Leaves every field at its default: null for the object fields and false for the two flags.
	 */
	public EpubSelectionItem() {

	}

	/**
	 * Fills every field except pageTag, pageDisplayNo, page and spineIndex. Those stay null until
	 * their setters run or the public fields are assigned directly. The last parameter is stored
	 * in isSelected.
	 */
	public EpubSelectionItem(Integer selectionId, String bookId,
			String selectionRange, String selectionDisplayText,
			String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle,
			String selectionCreationDate, Integer selectionType,
			Integer selectionTagId, String opfId, Integer serverId,
			Integer status, boolean updated, boolean selected) {

		this.selectionId = selectionId;
		this.bookId = bookId;
		this.selectionRange = selectionRange;
		this.selectionDisplayText = selectionDisplayText;
		this.selectionColor = selectionColor;
		this.selectionNotes = selectionNotes;
		this.selectionMediaPath = selectionMediaPath;
		this.selectionDisplayTitle = selectionDisplayTitle;
		this.selectionCreationDate = selectionCreationDate;
		this.selectionType = selectionType;
		this.selectionTagId = selectionTagId;
		this.opfId = opfId;
		this.serverId = serverId;
		this.status = status;
		this.updated = updated;
		this.isSelected = selected;

	}

	public Integer getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getSelectionRange() {
		return selectionRange;
	}

	public void setSelectionRange(String selectionRange) {
		this.selectionRange = selectionRange;
	}

	public String getSelectionDisplayText() {
		return selectionDisplayText;
	}

	public void setSelectionDisplayText(String selectionDisplayText) {
		this.selectionDisplayText = selectionDisplayText;
	}

	public String getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}

	public String getSelectionNotes() {
		return selectionNotes;
	}

	public void setSelectionNotes(String selectionNotes) {
		this.selectionNotes = selectionNotes;
	}

	public String getSelectionMediaPath() {
		return selectionMediaPath;
	}

	public void setSelectionMediaPath(String selectionMediaPath) {
		this.selectionMediaPath = selectionMediaPath;
	}

	public String getSelectionDisplayTitle() {
		return selectionDisplayTitle;
	}

	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}

	public String getSelectionCreationDate() {
		return selectionCreationDate;
	}

	public void setSelectionCreationDate(String selectionCreationDate) {
		this.selectionCreationDate = selectionCreationDate;
	}

	public Integer getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(Integer selectionType) {
		this.selectionType = selectionType;
	}

	public Integer getSelectionTagId() {
		return selectionTagId;
	}

	public void setSelectionTagId(Integer selectionTagId) {
		this.selectionTagId = selectionTagId;
	}

	public String getOpfId() {
		return opfId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}
}
