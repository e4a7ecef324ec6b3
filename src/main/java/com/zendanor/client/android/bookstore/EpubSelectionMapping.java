/*
 * Holds the field names used for EPUB selections, PDF bookmarks, highlights and notes. It also
 * keeps four process-wide timestamp strings, for online and offline bookmark and highlight sync,
 * each read through a static getter. Those timestamps are public, mutable and start as null, so
 * their getters return null until some code assigns them.
 */
package com.zendanor.client.android.bookstore;

import com.google.gson.annotations.SerializedName;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.List;

public class EpubSelectionMapping {

	/**
	 * Field names for EPUB selection records. SELECTION_ID and the later OFFLINEID both hold
	 * "offlineId", so either one names the same field.
	 */
	public static final String PATH = "path";
	public static final String SERVER_ID = "serverId";
	public static final String SELECTION_TITLE = "selectionTitle";
	public static final String SELECTION_NOTE = "noteText";
	public static final String SELECTION_TYPE = "type";
	public static final String SELECTION_ID = "offlineId";
	public static final String OPF_ID = "opfId";
	/**
	 * PDF_MODIFIED_DATE is "modifiedddate" while MODIFIED_DATE below is "modifiedDate", and string
	 * keys match exactly, so these name two different fields. PDF_CREATED_DATE and CREATED_DATE
	 * share "createdDate".
	 */
	@SerializedName("modifiedddate")
	public static final String PDF_MODIFIED_DATE="modifiedddate";
	@SerializedName("createdDate")
	public static final String PDF_CREATED_DATE="createdDate";
	/*
	 * Constants for pdf Bookmarks
	 */
	@SerializedName("bookmarkPageNumber")
	public static final String BOOKMARK_PAGENUMBER = "bookmarkPageNumber";
	@SerializedName("bookmarktitle")
	public static final String BOOKMARKTITLE = "bookmarktitle";
	@SerializedName("bookmarkdescription")
	public static final String BOOKMARKDESCRIPTION = "bookmarkdescription";
	/**
	 * Bookmark sync timestamps are static, so one value is shared by the whole process, and
	 * reading one before it is assigned yields null.
	 */
	public static String ONLINE_BOOKMARK_TIMESTAMP;
	public static String OFFLINE_BOOKMARK_TIMESTAMP;

	public static String getOnlineBookmarksTimestamp() {
		return ONLINE_BOOKMARK_TIMESTAMP;
	}

	public static String getOfflineBookmarkTimeStamp() {
		return OFFLINE_BOOKMARK_TIMESTAMP;
	}
	/*
	 * Constants for pdf highlights
	 */
	public static final String TIMESTAMP = "timeStamp";
	/**
	 * The book id key here is "damsId", whereas PrintConfigurationMapping uses "bookId", so the
	 * two sets of names refer to the book differently.
	 */
	public static final String BOOK_ID = "damsId";
	public static final String ERROR_CODE = "errorCode";
	public static final String MESSAGE = "message";
	public static final String STATUS = "status";
	public static final String CREATED_DATE = "createdDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String HIGHLIGHT_TEXT = "highlightText";
	public static final String HIGHLIGHT_VALUE = "highlightValue";
	public static final String ORIGIN = "origin";
	@SerializedName("offlineId")
	public static final String OFFLINEID = "offlineId";
	public static final String ACT_BOOKMARK = "actBookmark";
	@SerializedName("offlinebookmarkid")
	public static final String OFFLINEBOOKMARKID = "offlinebookmarkid";
	/*
	 * Constants for Notes
	 */
	@SerializedName("notetitle")
	public static final String NOTETITLE = "notetitle";
	@SerializedName("noteDescription")
	public static final String NOTEDESCRIPTION = "noteDescription";
	@SerializedName("notewindowcolor")
	public static final String NOTEWINDOWCOLOR = "notewindowcolor";
	/*
	 * Note position and page constants
	 */
	@SerializedName("noteXcoordinate")
	public static final String NOTEXCOORDINATE = "noteXcoordinate";
	@SerializedName("noteYcoordinate")
	public static final String NOTEYCOORDINATE = "noteYcoordinate";
	@SerializedName("notePageNumber")
	public static final String NOTEPAGENUMBER = "notePageNumber";
	@SerializedName("notePageWidth")
	public static final String NOTEPAGEWIDTH = "notePageWidth";
	/**
	 * COLOR_CODE is static but not final, so an assignment anywhere changes the key for every
	 * reader, unlike the constants around it.
	 */
	public static String COLOR_CODE = "colorCode";
	public static String OFFLINE_HIGHLIGHT_TIMESTAMP;
	public static String ONLINE_HIGHLIGHT_TIMESTAMP;

	public static String getOnlineHighlightTimestamp() {
		return ONLINE_HIGHLIGHT_TIMESTAMP;
	}

	public static String getOfflineHighlightTimeStamp() {
		return OFFLINE_HIGHLIGHT_TIMESTAMP;
	}

	public List<EpubSelections> getInsertEpubList() {
		return null;

	}

	public List<EpubSelections> getUpdateEPubList() {
		return null;

	}

	public List<EpubSelections> getDeleteEpubSelectionList() {
		return null;
	}

	public static void setInsertEpubSelectionList(
			List<EpubSelectionItem> epubSelectionList) {

	}

	public static void setUpdateEpubSelectionList(
			List<EpubSelectionItem> epubSelectionList) {

	}

	public static void setDeleteEpubSelectionList(
			List<EpubSelectionItem> epubSelectionList) {
	}

}
