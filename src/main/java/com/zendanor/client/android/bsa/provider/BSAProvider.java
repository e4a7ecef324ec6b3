/*
 * Exposes the app's SQLite tables (settings, ebooks, bookshelf, categories, catalog extras, image
 * shelf, supported languages, print status, EPUB selections and shelf-to-book links) through the
 * Android content provider interface under one authority. A static UriMatcher turns each request
 * URI into an integer code. Query, insert, update and delete each switch on that code to pick a
 * table, and query also turns path segments into escaped WHERE terms, a LIMIT or a grouping.
 * Static projection maps list each table's columns for queries made without an explicit
 * projection. The SQLLiteHelper created in onCreate supplies the database for every read and
 * write, and most writes notify the content resolver so cursors registered on those URIs can
 * reload.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfiguration;
import com.zendanor.client.android.bsa.dao.model.ShelfToBook;
import com.zendanor.client.android.bsa.dao.model.SupportedLanguage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Contentprovider for ebooks and settings
 * overrides query, insert, update and delete operation
 */
public class BSAProvider extends ContentProvider {
	/**
	 * Path suffixes in UriMatcher wildcard form, where each * stands for one path segment; the
	 * epubSelections routes in the static block spell out the same shapes in full.
	 */
	private static final String ANY_STRING = "/*";
	private static final String BOOK_ID_MATCH = "/bookId/*";
	private static final String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId/*/opfId/*";
	private static final String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId/*/selectionType/*";
	private static final String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId/*";

	/**
	 * Row count with optional offset, as accepted by an SQL LIMIT clause
	 */
	private static final Pattern LIMIT_PATTERN = Pattern
			.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

	/**
	 * URI matching index for settings
	 */
	private static final int MATCH_INDEX_SETTINGS = 1;
	/**
	 * URI matching index for settings with key
	 */
	private static final int MATCH_INDEX_SETTINGS_KEY = 2;
	/**
	 * URI matching index for ebooks
	 */
	private static final int MATCH_INDEX_EBOOKS = 3;

	/**
	 * URI matching index for printstatus
	 */
	private static final int MATCH_INDEX_PRINTSTATUS = 18;
	/**
	 * URI matching index for ebooks with ebook-ID
	 */
	private static final int MATCH_INDEX_EBOOKS_ID = 5;
	/**
	 * URI matching index for book shelf
	 */
	private static final int MATCH_INDEX_BOOKSHELFS = 6;
	/**
	 * URI matching index for book shelf with book-ID
	 */
	private static final int MATCH_INDEX_BOOKSHELFS_ID = 7;
	/**
	 * URI matching index for categories
	 */
	private static final int MATCH_INDEX_CATEGORIES = 8;
	/**
	 * URI matching index for categories with category Id
	 */
	private static final int MATCH_INDEX_CATEGORIES_ID = 9;
	/**
	 * URI matching index for catalog extras
	 */
	private static final int MATCH_INDEX_EXTRAS = 10;
	/**
	 * URI matching index for catalog extra with extra id
	 */
	private static final int MATCH_INDEX_EXTRAS_ID = 11;
	/**
	 * URI matching index for view all images
	 */
	private static final int MATCH_INDEX_IMAGE_SHELF = 12;
	/**
	 * URI matching index for book, chapter and description images
	 */
	private static final int MATCH_INDEX_IMAGE_SHELF_BOOK_ID = 13;
	/**
	 * URI matching index for chapter images
	 */
	private static final int MATCH_INDEX_IMAGE_SHELF_CHAPTER_ID = 14;
	/**
	 * URI matching index for description image
	 */
	private static final int MATCH_INDEX_IMAGE_SHELF_IMAGE_ID = 15;
	/**
	 * URI matching index for supported language
	 */
	private static final int MATCH_INDEX_SUPPORT_LANGUAGE = 16;
	/**
	 * URI matching index for supported language with book Id
	 */
	private static final int MATCH_INDEX_SUPPORT_LANGUAGE_ID = 17;
	/**
	 * urlmatching for epub selection
	 */
	private static final int MATCH_INDEX_EPUB_SELECTIONS = 21;
	/**
	 * Urimatching for epub selection with selection Id
	 */
	private static final int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;
	/**
	 * URI matching index for BookSelections with book Id
	 */
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;

	/**
	 * URI matching index for BookSelections with book ID plus selection Type
	 */
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;
	
	/**
	 * URI matching index for BookSelections with book ID plus opf ID
	 */
	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;

	/**
	 * URI matching index for the shelf to book mapping
	 */
	private static final int MATCH_INDEX_SHELF_TO_BOOK = 38;

	/**
	 * Built once in the static block; created with NO_MATCH (-1) as its root code, so a URI that
	 * fits no registered pattern matches to -1, which findURIIndex rejects.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Each map sends a column name to the same column name; SQLiteQueryBuilder uses a map's values
	 * as the column list when query is called with a null projection and the map has been set.
	 */
	private static final Map<String, String> supportLanguageProjection;
	private static final Map<String, String> ebooksProjection;
	private static final Map<String, String> bookshelfProjection;
	private static final Map<String, String> settingsProjection;
	private static final Map<String, String> categoriesProjection;
	private static final Map<String, String> extrasprojection;
	private static final Map<String, String> imageshelfprojection;
	private static final Map<String, String> epubSelectionsProjection;
	private static final Map<String, String> printSelectionProjection;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.zendanor.aha.android.bsa", "settings",
				MATCH_INDEX_SETTINGS);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "settings/*",
				MATCH_INDEX_SETTINGS_KEY);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "ebooks",
				MATCH_INDEX_EBOOKS);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "ebooks/*",
				MATCH_INDEX_EBOOKS_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "bookshelf",
				MATCH_INDEX_BOOKSHELFS);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "bookshelf/*",
				MATCH_INDEX_BOOKSHELFS_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "categories",
				MATCH_INDEX_CATEGORIES);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "categories/*",
				MATCH_INDEX_CATEGORIES_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "catalogs_extras",
				MATCH_INDEX_EXTRAS);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "catalogs_extras/*",
				MATCH_INDEX_EXTRAS_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "imageshelf",
				MATCH_INDEX_IMAGE_SHELF);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "imageshelf/*",
				MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
		// The two-segment form maps to the same code as the one-segment form, so query's image
		// shelf branch handles both, reading the second segment only for the chapter and
		// description lookups.
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "imageshelf/*/*",
				MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
		
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "printstatus",
				MATCH_INDEX_PRINTSTATUS);
		
		// URI Based routing to access the EPUB Selections of the Book
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "epubSelections", MATCH_INDEX_EPUB_SELECTIONS);
		// For "epubSelections/bookId/42/selectionType/3" the path segments are [epubSelections,
		// bookId, 42, selectionType, 3], so query reads the id values at indexes 2 and 4 and skips
		// the literal words at 1 and 3.
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "epubSelections/selectionId/*", MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "epubSelections/bookId/*", MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "epubSelections/bookId/*/selectionType/*", MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "epubSelections/bookId/*/opfId/*", MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "supportedLanguages",
				MATCH_INDEX_SUPPORT_LANGUAGE);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "supportedLanguages/*",
				MATCH_INDEX_SUPPORT_LANGUAGE_ID);
		uriMatcher.addURI("com.zendanor.aha.android.bsa", "shelfToBook",
				MATCH_INDEX_SHELF_TO_BOOK);

		// Column lists for each table follow; every key maps to itself, so they select columns
		// without renaming them.
		supportLanguageProjection = new HashMap<String, String>();
		supportLanguageProjection.put("bookId", "bookId");
		supportLanguageProjection.put("language", "language");

		ebooksProjection = new HashMap<String, String>();
		ebooksProjection.put("_id", "_id");
		ebooksProjection.put("name", "name");
		ebooksProjection.put("description", "description");
		ebooksProjection.put("short_title", "short_title");
		ebooksProjection.put("format", "format");
		ebooksProjection.put("rating", "rating");
		ebooksProjection.put("published_date", "published_date");
		ebooksProjection.put("categories", "categories");
		ebooksProjection.put("thumb_image_url",
				"thumb_image_url");
		ebooksProjection.put("medium_image_url",
				"medium_image_url");
		ebooksProjection.put("product_url", "product_url");
		ebooksProjection.put("thumb_image_uri",
				"thumb_image_uri");
		ebooksProjection.put("medium_image_uri",
				"medium_image_uri");
		ebooksProjection.put("android_market_id",
				"android_market_id");
		ebooksProjection.put("download_status",
				"download_status");
		ebooksProjection.put("download_percentage",
				"download_percentage");
		ebooksProjection.put("downloaded_file_location",
				"downloaded_file_location");
		ebooksProjection.put("extras", "extras");

		// The bookshelf list starts as a copy of the ebook columns, so it must be built after
		// ebooksProjection is filled; it then drops product_url and adds the per-user reading,
		// subscription and access columns.
		bookshelfProjection = new HashMap<String, String>();
		bookshelfProjection.putAll(ebooksProjection);
		bookshelfProjection.remove("product_url");
		bookshelfProjection.put("user_id", "user_id");
		bookshelfProjection.put("download_date",
				"download_date");
		bookshelfProjection.put("subscription_start_date",
				"subscription_start_date");
		bookshelfProjection.put("subscription_end_date",
				"subscription_end_date");
		bookshelfProjection.put("read_count", "read_count");
		bookshelfProjection.put("read_status",
				"read_status");
		bookshelfProjection.put("last_read_page",
				"last_read_page");
		bookshelfProjection.put("last_read_date",
				"last_read_date");
		bookshelfProjection.put("user_rating",
				"user_rating");
		bookshelfProjection.put("version", "version");
		bookshelfProjection.put("account_Id", "account_Id");
		bookshelfProjection.put("fileSize", "fileSize");
		bookshelfProjection.put("author", "author");
		bookshelfProjection.put("lastReadPercent",
				"lastReadPercent");
		bookshelfProjection.put("siteId", "siteId");
		bookshelfProjection.put("institutionID",
				"institutionID");
		bookshelfProjection.put("uniqueKey", "uniqueKey");
		bookshelfProjection.put("entitlementUrl",
				"entitlementUrl");
		bookshelfProjection.put("serverUrl", "serverUrl");
		bookshelfProjection.put("encKey", "encKey");
		bookshelfProjection.put("bookType", "bookType");
		bookshelfProjection.put("video_enabled", "video_enabled");
		bookshelfProjection.put("ContentModified", "ContentModified");

		settingsProjection = new HashMap<String, String>();
		settingsProjection.put("_id", "_id");
		settingsProjection.put("key", "key");
		settingsProjection.put("value", "value");

		categoriesProjection = new HashMap<String, String>();
		categoriesProjection.put("_id", "_id");
		categoriesProjection
				.put("catogery_name", "catogery_name");
		categoriesProjection.put("catogery_level",
				"catogery_level");

		extrasprojection = new HashMap<String, String>();
		extrasprojection.put("book_id",
				"book_id");
		extrasprojection.put("key", "key");
		extrasprojection.put("value", "value");

		imageshelfprojection = new HashMap<String, String>();
		imageshelfprojection.put("book_id", "book_id");
		imageshelfprojection.put("chap_id",
				"chap_id");
		imageshelfprojection.put("desecription",
				"desecription");
		imageshelfprojection.put("_id", "_id");
		imageshelfprojection.put("image_id", "image_id");
		imageshelfprojection.put("image_uri", "image_uri");
		imageshelfprojection.put("last_updated",
				"last_updated");
		imageshelfprojection.put("title", "title");
		imageshelfprojection.put("media_type", "media_type");

		// Used by all five epubSelections query routes when no projection is passed.
		epubSelectionsProjection = new HashMap<String, String>();
		epubSelectionsProjection.put("selectionId",
				"selectionId");
		epubSelectionsProjection.put("book_Id",
				"book_Id");
		epubSelectionsProjection.put("selectionRange",
				"selectionRange");
		epubSelectionsProjection.put("selectionDisplayText",
				"selectionDisplayText");
		epubSelectionsProjection.put("selectionColor",
				"selectionColor");
		epubSelectionsProjection.put("selectionNotes",
				"selectionNotes");
		epubSelectionsProjection.put("selectionMediaPath",
				"selectionMediaPath");
		epubSelectionsProjection.put(
				"selectionDisplayTitle",
				"selectionDisplayTitle");
		epubSelectionsProjection.put(
				"selectionCreationDate",
				"selectionCreationDate");
		epubSelectionsProjection
				.put("selectionType", "selectionType");
		epubSelectionsProjection.put("selectionTagId", "selectionTagId");
		epubSelectionsProjection.put("opfId", "opfId");
		epubSelectionsProjection.put("spineIndex", "spineIndex");
		epubSelectionsProjection.put("page", "page");
		epubSelectionsProjection.put("pageTag", "pageTag");
		epubSelectionsProjection.put("status", "status");
		epubSelectionsProjection.put("updated", "updated");
		epubSelectionsProjection.put("pageDisplayNo", "pageDisplayNo");
		epubSelectionsProjection.put("serverId", "serverId");

		// Print status columns; query applies this map for the printstatus route when no
		// projection is passed.
		printSelectionProjection = new HashMap<String, String>();
		printSelectionProjection.put("bookMasterId", "bookMasterId");
		printSelectionProjection.put("printEnabled", "printEnabled");
		printSelectionProjection.put("shouldWatermark", "shouldWatermark");
		printSelectionProjection.put("watermarkTextPosition", "watermarkTextPosition");
		printSelectionProjection.put("watermarkTextSource", "watermarkTextSource");
		printSelectionProjection.put("pageRange", "pageRange");
		printSelectionProjection.put("pageRangeType", "pageRangeType");
	}

	/**
	 * Set in onCreate and used by every query, insert, update and delete to open the database, so
	 * those calls depend on onCreate having run.
	 */
	private SQLLiteHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLLiteHelper(getContext());
		return false;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final SQLiteDatabase db = helper.getWritableDatabase();

		final int match = findURIIndex(uri);

		switch (match) {
		case MATCH_INDEX_SETTINGS:
			return notifyDeleted(uri, db.delete("settings", selection, selectionArgs));
		case MATCH_INDEX_EBOOKS:
			return notifyDeleted(uri, db.delete("ebooks", selection, selectionArgs));

		case MATCH_INDEX_BOOKSHELFS:
			return notifyDeleted(uri, db.delete("bookshelf", selection, selectionArgs));

		case MATCH_INDEX_CATEGORIES:
			return notifyDeleted(uri, db.delete("categories", selection, selectionArgs));
		case MATCH_INDEX_IMAGE_SHELF:
			return notifyDeleted(uri, db.delete("imageshelf", selection, selectionArgs));
		case MATCH_INDEX_SUPPORT_LANGUAGE:
			return notifyDeleted(uri, db.delete("supportedLanguages", selection, selectionArgs));
		case MATCH_INDEX_PRINTSTATUS:
			return notifyDeleted(uri, db.delete("printstatus", selection, selectionArgs));
		case MATCH_INDEX_EPUB_SELECTIONS:
			return notifyDeleted(uri, db.delete("epubSelections", selection, selectionArgs));
		default:
			throw new IllegalArgumentException("[Delete]Unknown URI: " + uri);
		}

	}

	/**
	 * Notifies observers of the URI as the caller gave it, even when the count is zero, then hands
	 * the count back so delete can return in one expression.
	 */
	private int notifyDeleted(final Uri uri, final int count) {
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {

		final SQLiteDatabase db = helper.getWritableDatabase();

		long rowId;

		final int match = findURIIndex(uri);

		switch (match) {
		case MATCH_INDEX_SETTINGS:
			// A failed settings insert leaves rowId at -1, skips the return and breaks to the
			// shared null return at the end.
			rowId = db.insert("settings", null, values);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						Settings.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}

			break;
		case MATCH_INDEX_EBOOKS:
			System.out.println("Catalogs._PUBLISHED_DATE value : "
					+ values.get("published_date"));

			// Exceptions from the ebooks insert are printed and turned into a null result instead
			// of reaching the caller.
			try {
				rowId = db.insert("ebooks", null, values);

				if (rowId > 0) {
					final Uri storeUri = ContentUris.withAppendedId(
							Catalogs.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(storeUri,
							null);
					return storeUri;

				}
			} catch (final Exception exception) {
				exception.printStackTrace();
				return null;
			}
			break;

		case MATCH_INDEX_BOOKSHELFS:
			System.out.println("Bookshelfs._PUBLISHED_DATE value : "
					+ values.get("published_date"));
			rowId = db.insert("bookshelf", null, values);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						Bookshelfs.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}
			break;

		case MATCH_INDEX_CATEGORIES:
			rowId = db.insert("categories", null, values);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						Categories.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}
			break;

		case MATCH_INDEX_EXTRAS:
			rowId = db.insert("catalogs_extras", null, values);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						AdditionalInfos.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}
			break;
		case MATCH_INDEX_IMAGE_SHELF:
			// With CONFLICT_REPLACE, a row that clashes with an existing row on a unique
			// constraint replaces it instead of failing, and the new row id is returned.
			rowId = db.insertWithOnConflict("imageshelf", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						ImageShelf.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}
			break;
		case MATCH_INDEX_SUPPORT_LANGUAGE:
			try {
				rowId = db.insert("supportedLanguages", null, values);

				if (rowId > 0) {
					final Uri storeUri = ContentUris.withAppendedId(
							SupportedLanguage.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(storeUri,
							null);
					return storeUri;

				}
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
			break;

		case MATCH_INDEX_PRINTSTATUS:
			try {
				// Print status rows also use replace-on-conflict, so writing a row whose key
				// already exists overwrites it rather than adding a duplicate.
				rowId = db.insertWithOnConflict(
						"printstatus", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);

				if (rowId > 0) {
					final Uri storeUri = ContentUris.withAppendedId(
							PrintConfiguration.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(storeUri,
							null);
					return storeUri;

				}
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
			break;
		case MATCH_INDEX_EPUB_SELECTIONS:

			try {
				// Uses a plain insert, so a conflicting EPUB selection row makes the insert fail;
				// that failure yields -1 or an exception, and either one ends in a null return.
				rowId = db.insert("epubSelections", null, values);
				if (rowId > 0) {
					Uri storeUri = ContentUris.withAppendedId(
							EpubSelections.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(storeUri,
							null);
					return storeUri;
				}
			} catch (final Exception exception) {

				exception.printStackTrace();
				return null;
			}
			break;
		case MATCH_INDEX_SHELF_TO_BOOK:
			// Unlike several other cases, this insert is not wrapped in a try block, so an
			// exception from the database reaches the caller.
			rowId = db.insert("shelfToBook", null, values);
			if (rowId > 0) {
				final Uri storeUri = ContentUris.withAppendedId(
						ShelfToBook.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(storeUri, null);
				return storeUri;
			}
			break;

		}

		// Unknown URIs and failed inserts end in null instead of an exception
		try {
			// Also reached by matched URIs that have no case in this switch, such as
			// "settings/theme" or "ebooks/5".
			throw new IllegalArgumentException("[Insert]Unknown URI: " + uri);
		} catch (final Exception exception) {
			return null;
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String select, final String[] selectArgs,
			final String sortOrder) {

		if (Logger.isDebugLevel()) {
			Logger.debug(this.getClass(), "query() - uri=" + uri.toString());
		}
		// A null limit and groupby add no LIMIT or GROUP BY clause; sortModified starts as the
		// caller's order and only the image shelf "book" lookup replaces it.
		String limit = null;
		String groupby = null;
		String sortModified = sortOrder;
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final int match = findURIIndex(uri);

		switch (match) {
		case MATCH_INDEX_SETTINGS:
			qb.setTables("settings");
			// When the caller passes its own projection no map is set, so the builder uses the
			// caller's column list as given.
			if (projection == null) {
				qb.setProjectionMap(settingsProjection);
			}
			break;
		case MATCH_INDEX_SETTINGS_KEY:
			qb.setTables("settings");
			qb.setProjectionMap(settingsProjection);
			// The key is the second path segment; appendWhereEscapeString quotes and escapes it,
			// so "settings/theme" becomes key = 'theme'.
			qb.appendWhere("key = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;

		case MATCH_INDEX_EPUB_SELECTIONS:
			qb.setTables("epubSelections");
			if (projection == null) {
				qb.setProjectionMap(epubSelectionsProjection);
			}
			break;

		case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
			qb.setTables("epubSelections");
			if (projection == null) {
				qb.setProjectionMap(epubSelectionsProjection);
			}
			qb.appendWhere("selectionId = ");
			// Index 2 because index 1 holds the literal "selectionId", so
			// "epubSelections/selectionId/9" filters on selectionId = '9'.
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));

			break;

		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID:
			qb.setTables("epubSelections");
			if (projection == null) {
				qb.setProjectionMap(epubSelectionsProjection);
			}
			qb.appendWhere("book_Id = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));

			break;

		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE:
			qb.setTables("epubSelections");
			if (projection == null) {
				qb.setProjectionMap(epubSelectionsProjection);
			}
			qb.appendWhere("book_Id = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			// appendWhere adds its text without inserting AND, so the leading " AND " is needed;
			// "epubSelections/bookId/42/selectionType/3" gives book_Id = '42' AND selectionType =
			// '3'.
			qb.appendWhere(" AND selectionType = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(4));
			break;
			
		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID:
			qb.setTables("epubSelections");
			if (projection == null) {
				qb.setProjectionMap(epubSelectionsProjection);
			}
			qb.appendWhere("book_Id = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			// Same layout with opfId as the second key, read from index 4 of the path.
			qb.appendWhere(" AND opfId = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(4));
			break;


		case MATCH_INDEX_EBOOKS:
			qb.setTables("ebooks");
			if (projection == null) {
				qb.setProjectionMap(ebooksProjection);
			}
			break;
		case MATCH_INDEX_EBOOKS_ID:
			qb.setTables("ebooks");
			if (projection == null) {
				qb.setProjectionMap(ebooksProjection);
			}
			// A segment containing "limit" carries a row limit instead of an id
			final String bookIdString = uri.getPathSegments().get(1);
			// For example "ebooks/limit10" yields LIMIT 10 and "ebooks/limit5,10" yields LIMIT
			// 5,10 with no id filter, while "ebooks/12" filters on _id = '12'; parseLimit throws
			// for anything after "limit" that is not a row count with optional offset.
			if (bookIdString.contains("limit")) {
				limit = parseLimit(bookIdString);
			} else {
				qb.appendWhere("_id = ");
				qb.appendWhereEscapeString(bookIdString);
			}

			break;

		case MATCH_INDEX_BOOKSHELFS:
			qb.setTables("bookshelf");
			if (projection == null) {
				qb.setProjectionMap(bookshelfProjection);
			}
			break;
		case MATCH_INDEX_BOOKSHELFS_ID:
			qb.setTables("bookshelf");
			if (projection == null) {
				qb.setProjectionMap(bookshelfProjection);
			}
			// Same id-or-limit rule as the ebooks item route, applied to the bookshelf table.
			final String bookIDString = uri.getPathSegments().get(1);
			if (bookIDString.contains("limit")) {
				limit = parseLimit(bookIDString);
			} else {
				qb.appendWhere("_id = ");
				qb.appendWhereEscapeString(bookIDString);
			}
			break;
		case MATCH_INDEX_CATEGORIES:
			qb.setTables("categories");
			if (projection == null) {
				qb.setProjectionMap(categoriesProjection);
			}
			break;
		case MATCH_INDEX_CATEGORIES_ID:
			qb.setTables("categories");
			if (projection == null) {
				qb.setProjectionMap(categoriesProjection);
			}
			qb.appendWhere("_id = ");
			// The second segment is used as the category _id, quoted by appendWhereEscapeString.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;

		case MATCH_INDEX_EXTRAS:
			qb.setTables("catalogs_extras");
			if (projection == null) {
				qb.setProjectionMap(extrasprojection);
			}
			break;

		case MATCH_INDEX_EXTRAS_ID:
			qb.setTables("catalogs_extras");
			if (projection == null) {
				qb.setProjectionMap(extrasprojection);
			}
			qb.appendWhere("book_id = ");
			// The extras item route filters on book_id, not _id, so "catalogs_extras/42" returns
			// every extra row of book 42.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;

		case MATCH_INDEX_IMAGE_SHELF:
			qb.setTables("imageshelf");
			if (projection == null) {
				qb.setProjectionMap(imageshelfprojection);
				Log.i("Config File Download",
						"from BSAProvider without ID has been called");
			}
			break;
		case MATCH_INDEX_IMAGE_SHELF_BOOK_ID:
			qb.setTables("imageshelf");
			if (projection == null) {
				qb.setProjectionMap(imageshelfprojection);
			}

			// The first segment is prefixed with "image", "book" or "description"
			String bookIdImage = uri.getPathSegments().get(1);
			Log.i("Config File Download",
					"from BSAProvider before replacement:-book_id = '"
							+ uri.getPathSegments().size() + "'");

			// In this form the number after "image" is the chapter id and the book id comes from
			// the next segment, the reverse of the other two forms.
			if (bookIdImage.contains("image")) {

				Log.i("Config File Download",
						"from BSAProvider from:-book_id = '"
								+ uri.getPathSegments().size() + "'"
								+ uri.getPath());
				bookIdImage = bookIdImage.replace("image", "");

				qb.appendWhere("book_id = ");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				qb.appendWhere(" AND chap_id = ");
				qb.appendWhereEscapeString(bookIdImage);
				// The chapter lookup keeps no grouping and the caller's sort order.
				groupby = null;
				sortModified = sortOrder;
				Log.i("Config File Download",
						"from BSAProvider inside chapter");
				Log.i("Config File Download", "from BSAProviderchap_id = '"
						+ uri.getPathSegments().get(2) + "'");

			}

			else if (bookIdImage.contains("book")) {

				bookIdImage = bookIdImage.replace("book", "");
				qb.appendWhere("book_id = ");
				qb.appendWhereEscapeString(bookIdImage);
				// Grouping by chap_id returns one row per chapter, and the fixed "_id asc" order
				// replaces any sort the caller passed.
				groupby = "chap_id";
				sortModified = "_id asc";

			}

			else if (bookIdImage.contains("description")) {

				bookIdImage = bookIdImage.replace("description", "");
				qb.appendWhere("book_id = ");
				qb.appendWhereEscapeString(bookIdImage);
				// The description form filters on image_id from the second segment in addition to
				// the book id.
				qb.appendWhere(" AND image_id = ");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));

			}

			Log.i("Config File Download",
					"from BSAProvider after replacementbook_id = '"
							+ bookIdImage + "'");

			break;

		case MATCH_INDEX_SUPPORT_LANGUAGE:
			qb.setTables("supportedLanguages");
			if (projection == null) {
				qb.setProjectionMap(supportLanguageProjection);
			}
			break;

		case MATCH_INDEX_SUPPORT_LANGUAGE_ID:
			qb.setTables("supportedLanguages");
			if (projection == null) {
				qb.setProjectionMap(supportLanguageProjection);
			}
			// The supported language item route filters on the bookId column from the second path
			// segment.
			qb.appendWhere("bookId = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case MATCH_INDEX_PRINTSTATUS:
			qb.setTables("printstatus");
			if (projection == null) {
				qb.setProjectionMap(printSelectionProjection);
			}
			break;
		case MATCH_INDEX_SHELF_TO_BOOK:
			// No projection map is set here, so a null projection selects every column of the
			// table.
			qb.setTables("shelfToBook");
			break;
		}

		// All routes end here; findURIIndex has already thrown for unknown URIs, so a table is
		// always set before this call runs.
		final Cursor c = qb.query(helper.getReadableDatabase(), projection,
				select, selectArgs, groupby, null, sortModified, limit);
		// Registers the cursor for change notifications on the request URI, so notifyChange calls
		// from the write methods on matching URIs prompt it to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Removes every "limit" from the segment and checks the rest against LIMIT_PATTERN: "limit20"
	 * gives "20", "limit5, 10" gives "5, 10", and "limit1;x" throws IllegalArgumentException. An
	 * empty remainder is returned without the pattern check.
	 */
	private static String parseLimit(final String segment) {
		final String value = segment.replace("limit", "");
		if (value.length() > 0 && !LIMIT_PATTERN.matcher(value).matches()) {
			throw new IllegalArgumentException("Invalid limit: " + value);
		}
		return value;
	}

	/**
	 * Every registered code is 1 or more and NO_MATCH is -1, so any result below 1 means no
	 * pattern fit and the call is rejected before the table switch runs.
	 */
	private int findURIIndex(final Uri uri) {
		final int match = uriMatcher.match(uri);
		if (uriMatcher.match(uri) < 1) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return match;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		final SQLiteDatabase db = helper.getWritableDatabase();

		final int match = findURIIndex(uri);
		int count = 0;
		switch (match) {
		case MATCH_INDEX_SETTINGS:
			count = db.update("settings", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_EBOOKS:
			count = db.update("ebooks", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_BOOKSHELFS:
			count = db.update("bookshelf", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_CATEGORIES:
			count = db.update("categories", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_EXTRAS:
			count = db.update("catalogs_extras", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_IMAGE_SHELF:
			count = db.update("imageshelf", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		case MATCH_INDEX_SUPPORT_LANGUAGE:
			// CONFLICT_REPLACE lets an update that would clash with a unique constraint remove the
			// clashing row instead of failing.
			return db.updateWithOnConflict("supportedLanguages", values,
					selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
		case MATCH_INDEX_PRINTSTATUS:
			return db.updateWithOnConflict("printstatus", values,
					selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
		case MATCH_INDEX_EPUB_SELECTIONS:
			return db.updateWithOnConflict("epubSelections", values,
					selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
		// The selectionId in the path is joined to selection by AND.
		case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
			// With selection "status = ?", args ["1"] and URI "epubSelections/selectionId/9", the
			// statement gets "(status = ?) AND (selectionId = ?)" with args ["1", "9"]; appending
			// the id after the caller's args keeps it aligned with the last placeholder. A null
			// selection leaves only "selectionId = ?".
			return db.updateWithOnConflict("epubSelections", values,
					DatabaseUtils.concatenateWhere(selection, "selectionId = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs,
							new String[] { uri.getPathSegments().get(2) }),
					SQLiteDatabase.CONFLICT_REPLACE);

		}
		// Reached by matched URIs with no update case, such as "settings/theme", "ebooks/5" or
		// "shelfToBook".
		throw new IllegalArgumentException("[Update]Unknown URI: " + uri);
	}
}
