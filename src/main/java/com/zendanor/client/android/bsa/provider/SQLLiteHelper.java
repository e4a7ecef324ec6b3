/*
 * Creates, migrates and reads one SQLite database through Android's SQLiteOpenHelper. It holds
 * store tables (settings, ebooks, bookshelf, categories, selections, images, print status) and
 * per-book advanced-ePub navigation tables (navPoint, docTitle, mediaPath, mediaPoint, meta, ncx).
 * onCreate builds every table and then the triggers that copy download and thumbnail columns
 * between bookshelf and ebooks; onUpgrade runs at most one version branch and then updateTriggers.
 * Most read methods filter on the bookId field and turn rows into AdvNavPoint, MediaPoint and
 * MediaPath objects, with getBookContent chaining getParentChapter, getChildChapter and the media
 * lookups into one AdvNavMap, while insert stamps that same bookId onto each written row.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * An instance is bound to at most one book through bookId, and it caches the last navigation tree
 * it built in its list fields, so reading a different book needs a new instance made with the
 * two-argument constructor.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

	/**
	 * Every instance opens this same file in the app's databases directory, so all books share one
	 * set of tables and are told apart only by their bookId or book_id columns.
	 */
	private static final String DATABASE_NAME = "aha.sqlite";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * it as newVersion, so the newVersion tests in onUpgrade depend on it. At 11, an oldVersion of
	 * 8 fails every earlier test and lands in the final branch.
	 */
	private static final int DB_VERSION = 11;
	
	/**
	 * Kept for updateServerUrl, which opens an asset through it during onUpgrade, after the
	 * constructor has returned.
	 */
	Context mContext;
	/**
	 * Raised by resetCatalogsAnchor and resetBookshelfsAnchor when an upgrade deleted a stored
	 * sync anchor row.
	 */
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Bound into the WHERE clause of the per-book reads and written into every row by insert. Only
	 * the two-argument constructor sets it; otherwise it stays null and String.valueOf turns that
	 * null reference into the text "null".
	 */
	private String bookId;
	
	/**
	 * Filled by getBookContent from getParentChapter and handed to the returned AdvNavMap, so the
	 * map and this field share one list.
	 */
	private ArrayList<AdvNavPoint> parentNavPointList;
	/**
	 * Starts as an empty HashMap in the per-book constructor; getBookContent swaps in the
	 * LinkedHashMap from getChildChapter only when at least one top-level chapter was found.
	 */
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childNavPointMap;
	private ArrayList<MediaPoint> mediaPointList;

	/**
	 * Used where no book is needed, such as schema work; bookId and both navigation fields stay
	 * null, so getBookContent would return a null child map if no chapters are found.
	 */
	public SQLLiteHelper(final Context context) {
		// The superclass only records the name and version; the file is opened, and onCreate or
		// onUpgrade run, on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DB_VERSION);
		mContext = context;
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
	}
	
	
	/**
	 * The navigation fields are set up here so getBookContent on a book with no chapters still
	 * returns an empty list and an empty map.
	 */
	public SQLLiteHelper(final Context context,String bookId) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		mContext = context;
		this.bookId=bookId;
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		parentNavPointList = new ArrayList<AdvNavPoint>();
		childNavPointMap= new HashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate db ");
		}

		// None of these ten tables refers to another, so their order among themselves is free, but
		// all must exist before insertTrigger at the end.
		db.execSQL(getSettingsQuery());
		db.execSQL(getEbooksQuery());
		db.execSQL(getAdditionalInfo());
		db.execSQL(getBookshelfQuery());
		db.execSQL(getCategoriesQuery());
		db.execSQL(getBookmarksQuery());
		db.execSQL(getImageshelfQuery());
		db.execSQL(getEpubSelectionsTableCreateStatement());
		db.execSQL(getPrintQuery());
		db.execSQL(getShelfToBookQuery());
		
		// Each advanced-ePub table is created in its own try, so a failure is only printed and the
		// rest of onCreate continues. The ten tables above are not guarded, and a failure there
		// aborts creation.
		try {
			db.execSQL(getNavPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(getDocTitleQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(getMediaPathQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(getMediaPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(getMetaQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(getNcxQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Not wrapped in a try, so a failure here aborts creation like the first ten tables.
		db.execSQL(createSupportLanguageTable());
		// Triggers come last because CREATE TRIGGER needs the table named after ON to exist;
		// bookshelf and ebooks are created above.
		insertTrigger(db);
	}
	
	/**
	 * One row per saved image, keyed by book, chapter and image id. media_type defaults to 0 here
	 * and in the ALTER used by migrations, so old and new installs get the same value in rows that
	 * never set it.
	 */
	private String getImageshelfQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS imageshelf (");
		sql.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("'book_id' VARCHAR ,");
		sql.append("'chap_id' VARCHAR ,");
		sql.append("'image_id' VARCHAR ,");
		sql.append("'title' VARCHAR ,");
		sql.append("'desecription' VARCHAR ,");
		sql.append("'image_uri' VARCHAR ,");
		sql.append("'last_updated' DATETIME ,");
		sql.append("'media_type' INTEGER DEFAULT 0 ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * A plain link table with no unique constraint, so the same shelf and book pair can be stored
	 * more than once.
	 */
	private String getShelfToBookQuery() {
		return "CREATE TABLE IF NOT EXISTS shelfToBook ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'shelf_Id' INTEGER, 'book_Id' VARCHAR)";
	}

	/**
	 * The string _id is supplied by the caller and must be unique; each row ties one book to one
	 * page number.
	 */
	private String getBookmarksQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS pdf_bookmarks (");
		sql.append("'_id' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE ,");
		sql.append("'book_id' VARCHAR ,");
		sql.append("'page_number' INTEGER ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Free-form key and value rows per book with no primary key, so a book can hold repeated keys.
	 */
	private String getAdditionalInfo() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  catalogs_extras (");
		sql.append("'book_id' VARCHAR NOT NULL,");
		sql.append("'key' VARCHAR ,");
		sql.append("'value' VARCHAR ");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getAdditionalInfo() " + sql.toString());
		}
		return sql.toString();
	}

	/**
	 * One row per table-of-contents entry of a book. level 0 marks top-level chapters, and a
	 * child's parentNavId holds its parent's navId; id is the rowid alias that SQLite fills in
	 * when an insert leaves it out.
	 */
	private String getNavPointQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS navPoint (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'navId' TEXT,");
		sql.append("'playOrder' TEXT,");
		sql.append("'navLabel' TEXT,");
		sql.append("'content' TEXT,");
		sql.append("'parentNavId' TEXT,");
		sql.append("'bookId' TEXT,");
		sql.append("'coverPath' TEXT,");
		sql.append("'level' INTEGER");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNavPointQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "NavPoint - " + sql.toString());
		return sql.toString();
	}

	/**
	 * Looked up by getMediaPathFromId through mediaId and bookId; only the first matching row is
	 * used there.
	 */
	private String getMediaPathQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  mediaPath (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'mediaId' TEXT,");
		sql.append("'src' TEXT,");
		sql.append("'thumbSrc' TEXT,");
		sql.append("'bookId' TEXT,");
		sql.append("'caption' TEXT");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPathQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "MediaPath - " + sql.toString());
		return sql.toString();
	}

	/**
	 * getBookTitle reads only the first row for a book, so extra rows are ignored.
	 */
	private String getDocTitleQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS docTitle (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'title' TEXT,");
		sql.append("'bookId' TEXT ");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getDocTitleQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "DocTitle - " + sql.toString());
		return sql.toString();
	}

	/**
	 * Holds name and content pairs per book, returned by getMetaData in query order.
	 */
	private String getMetaQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  meta (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'name' TEXT,");
		sql.append("'content' TEXT,");
		sql.append("'bookId' TEXT");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMetaQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "Meta - " + sql.toString());
		return sql.toString();
	}

	/**
	 * getNcxData reads the first row per book only.
	 */
	private String getNcxQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  ncx (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'version' TEXT,");
		sql.append("'lang' TEXT,");
		sql.append("'xmlns' TEXT,");
		sql.append("'bookId' TEXT");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNcxQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "Ncx - " + sql.toString());
		return sql.toString();
	}

	/**
	 * navId links each media entry to a navPoint row. getSelectedMediaPointPosition returns its id
	 * column.
	 */
	private String getMediaPointQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  mediaPoint (");
		sql.append("'id' INTEGER PRIMARY KEY,");
		sql.append("'mediaId' TEXT,");
		sql.append("'type' TEXT,");
		sql.append("'mediaType' TEXT,");
		sql.append("'mediaSize' TEXT,");
		sql.append("'mediaOrder' TEXT,");
		sql.append("'href' TEXT,");
		sql.append("'title' TEXT,");
		sql.append("'desc' TEXT,");
		sql.append("'bookId' TEXT,");
		sql.append("'navId' TEXT");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPointQuery() " + sql.toString());
		}
		android.util.Log.d("SQLite", "MediaPoint - " + sql.toString());
		return sql.toString();
	}

	
	
	/**
	 * bookId is the primary key, so a book has one language row and a plain insert of a second row
	 * for the same book fails on the constraint.
	 */
	private String createSupportLanguageTable() {
		final StringBuilder sqlquery = new StringBuilder();
		sqlquery.append("CREATE TABLE IF NOT EXISTS supportedLanguages (");
		sqlquery.append("'bookId' VARCHAR PRIMARY KEY, " );
		sqlquery.append("'language' VARCHAR");
		sqlquery.append(")");
		Log.i(getClass().getSimpleName(), "createSupportLanguageTable------ "
				+ sqlquery.toString());
		return sqlquery.toString();

	}
	
	/**
	 * Called with the stored version and DB_VERSION inside one transaction, so any uncaught
	 * exception rolls back every step and leaves the old version stored. Only one branch of the
	 * else-if chain runs; steps are not chained, so an oldVersion of 1 runs the first branch alone
	 * and none of the later ones.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		String file="/data/data/com.zendanor.davis.android.ebookstore/databases/bsabookmark.db";
		doesDatabaseExist(mContext,file);
		Logger.info(getClass(), "onUpgrade oldVersion=" + oldVersion
				+ ",newVersion=" + newVersion);
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "****Calling DB Upgrade*******");
			Logger.debug(getClass(), "*** old version****" + oldVersion);
			Logger.debug(getClass(), "*** new version***" + newVersion);
		}
		// Each helper called here issues ALTER TABLE ADD COLUMN statements, which SQLite rejects
		// when the column already exists, and such a failure aborts the whole upgrade through the
		// transaction.
		if (oldVersion == 1) {
			db.execSQL(getEpubSelectionsTableCreateStatement());
			// Clears the bookmark-migration flag in MigrationPreference before the schema work,
			// then records newVersion there once the column changes have run.
			MigrationPreference.setBookmarkMigration_successful(false);
			db.execSQL(getImageshelfQuery());
			updateEbooksQuery(db);
			updatePublishedDateQuery(db);
			updateCategoryQuery(db);
			updateCPSupportQuery(db);
			updateBookShelfForContentModified(db);
			MigrationPreference.setDb_version(newVersion);

			// Both anchor resets swallow their own exceptions, so a missing settings table does
			// not stop the upgrade.
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);
			db.execSQL(createSupportLanguageTable());

			db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
			db.execSQL("ALTER TABLE ebooks ADD COLUMN video_enabled VARCHAR DEFAULT NULL");


		} 
		else if (oldVersion==2)
		{
			updateCPSupportQuery(db);
			updateImageShelfQuery(db);
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);
			updateBookShelfForContentModified(db);
			db.execSQL(createSupportLanguageTable());
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
			db.execSQL("ALTER TABLE ebooks ADD COLUMN video_enabled VARCHAR DEFAULT NULL");

		}

		else if ((oldVersion == 3) || (newVersion == 4)) {

			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			updateBookShelfForContentModified(db);
			db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
			db.execSQL(createSupportLanguageTable());
			
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
			db.execSQL("ALTER TABLE ebooks ADD COLUMN video_enabled VARCHAR DEFAULT NULL");


		}

		else if ((oldVersion == 4) || (newVersion == 5)) {

			System.out.println("I'm on grade : oldversion = " + oldVersion 
					+ "new = " + newVersion);
			db.execSQL(getImageshelfQuery());
			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			updateBookShelfForContentModified(db);
			db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
			db.execSQL(createSupportLanguageTable());
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
		}

		else if ((oldVersion == 5) || (newVersion == 6)) {
			MigrationPreference.setDb_version(newVersion);
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);			
			System.out.println("I'm on onUpgrade : oldversion = " + oldVersion
					+ "new = " + newVersion);
			db.execSQL(getImageshelfQuery());
			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			updateBookShelfForContentModified(db);
			if (!hasColumn(db, "imageshelf", "media_type")) {
				db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
			}
			db.execSQL(createSupportLanguageTable());
			if (!hasColumn(db, "bookshelf", "video_enabled")) {
				db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
			}
			db.execSQL("ALTER TABLE ebooks ADD COLUMN video_enabled VARCHAR DEFAULT NULL");

		}

		else if ((oldVersion == 6) || (newVersion == 7)) {
			MigrationPreference.setDb_version(newVersion);
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);
			
			db.execSQL(getImageshelfQuery());
			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			updateBookShelfForContentModified(db);		
			db.execSQL(createSupportLanguageTable());
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN video_enabled VARCHAR ");
			db.execSQL("ALTER TABLE ebooks ADD COLUMN video_enabled VARCHAR DEFAULT NULL");

		}

		else if ((oldVersion == 9 || (newVersion == 10))) {
			MigrationPreference.setDb_version(newVersion);
			db.execSQL(getImageshelfQuery());
			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			db.execSQL(createSupportLanguageTable());
			updateServerUrl(db);
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);
			updateBookShelfForContentModified(db);
			
		}
		else if ((oldVersion == 10 || (newVersion == 11))) {
			MigrationPreference.setDb_version(newVersion);
			db.execSQL(getImageshelfQuery());
			db.execSQL(getNavPointQuery());
			db.execSQL(getDocTitleQuery());
			db.execSQL(getMediaPathQuery());
			db.execSQL(getMediaPointQuery());
			db.execSQL(getMetaQuery());
			db.execSQL(getNcxQuery());
			db.execSQL(createSupportLanguageTable());
			updateServerUrl(db);
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);
			updateBookShelfForContentModified(db);			
		}
		// Runs after every branch. CREATE TRIGGER uses IF NOT EXISTS here, so a trigger left by an
		// earlier upgrade is kept.
		updateTriggers(db);

	}

	// Writes the entries of deviceconfig.properties into the settings table,
	// updating existing keys and inserting missing ones.
	private void updateServerUrl(SQLiteDatabase db) {
		// Closed in the finally block, whether or not reading or the SQL steps succeed.
		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(
					"deviceconfig.properties");

			/* Properties object to read the properties from inputstream */
			Properties props = new Properties();
			ArrayList<String> keys = new ArrayList<String>();
			/* loading the input stream into properties */
			props.load(inputStream);
			/*
			 * Iterator object to iterate the collection of properties which
			 * had been read from the device config properties
			 */
			Iterator<Object> iterator = props.keySet().iterator();
			// All existing keys are loaded first, so each property needs one list lookup to choose
			// between UPDATE and INSERT. key is not unique in settings, so the UPDATE changes
			// every row holding that key.
			Cursor cursor = db.rawQuery("select key from settings", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						do {
							String adobeSDKKey = cursor
									.getString(cursor
											.getColumnIndex("key"));
							keys.add(adobeSDKKey);
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			keys.iterator();
			// Example: settings holds keys a and b and the asset holds a=1 and c=2; a is updated
			// to 1, c is inserted, and b is left as it was.
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (keys.contains(key)) {
					db.execSQL("UPDATE settings SET value = ? WHERE key = ?",
							new Object[] { props.getProperty(key), key });
				} else {
					db.execSQL("INSERT INTO settings (key, value) VALUES (?,?)",
							new Object[] { key, props.getProperty(key) });
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Moves an old external-storage book folder to the new location by renaming. Only the first
	 * existing folder is moved, so if both exist the second stays; renameTo's boolean result is
	 * not checked, and it returns false when the target already exists or the move crosses file
	 * systems.
	 */
	public void copyFilesOnMigration() {
		String dirPath = Environment.getExternalStorageDirectory()
				+ "/ebooks/";
		String dirPath1 = Environment.getExternalStorageDirectory()
				+ "/book/";
		String newPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.aha.androidAhaeubooks/";

		File dir = new File(newPath);
		File dir1 = new File(dirPath);
		File dir2 = new File(dirPath1);

		if (dir1.exists())
			dir1.renameTo(dir);
		else if (dir2.exists())
			dir2.renameTo(dir);

	}

	
	/**
	 * SQLite refuses ATTACH inside a transaction, so the open one is committed and ended first; a
	 * new one is begun afterwards so a caller's later endTransaction still has a match. The insert
	 * copies each bookmarks row into epubSelections with selectionType 3, using page_no for three
	 * page columns.
	 */
	private void updateEpubselectionsBookmarks(SQLiteDatabase db) {
		System.out.println("inside updateEpubselectionsBookmarks ");
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.execSQL("attach database ? as dbdes", new String[] { "/data/data/com.zendanor.davis.android.ebookstore/databases/davis.db" });
		db.execSQL("attach database ? as dbsource", new String[] { "/data/data/com.zendanor.davis.android.ebookstore/databases/bsabookmark.db" });
		
		
		 db.execSQL("insert into epubSelections (book_Id ,page,pageDisplayNo,pageTag,selectionType,status,updated)" +
	        		" select book_id,page_no,page_no,page_no,3,0,0 from bookmarks");
	    
		db.beginTransaction();

	}
	
	/**
	 * getDatabasePath resolves the name inside the app's databases directory; the result only
	 * reports whether the file is there and opens nothing.
	 */
	private static boolean doesDatabaseExist(Context context, String dbName) {
	    File dbFile = context.getDatabasePath(dbName);
	    return dbFile.exists();
	}
	
	/**
	 * Returns false for a null name without touching the database; otherwise it counts
	 * sqlite_master rows of type table with that name. Opening the database here can itself run
	 * onCreate or onUpgrade.
	 */
	public boolean isTableExists(final String tableName) {
		boolean isExists = false;
		if (tableName == null) {
			return false;
		}
		final SQLiteDatabase db = getReadableDatabase();
		final String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
		final Cursor cursor = db.rawQuery(sql, new String[] { "table",
				tableName });
		if (!cursor.moveToFirst()) {
			return false;
		}

		final int count = cursor.getInt(0);
		cursor.close();

		if (count > 0) {
			isExists = true;
		}

		return isExists;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so repeated calls change nothing. Executing DDL on the
	 * readable database works because getReadableDatabase normally returns the same writable
	 * instance.
	 */
	public void createAdvanceEPubTable() {

		final SQLiteDatabase db = getReadableDatabase();
		db.execSQL(getNavPointQuery());
		db.execSQL(getDocTitleQuery());
		db.execSQL(getMediaPathQuery());
		db.execSQL(getMediaPointQuery());
		db.execSQL(getMetaQuery());
		db.execSQL(getNcxQuery());

	}

	private void updateImageShelfQuery(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
	}

	/**
	 * Adds the eleven columns that getBookshelfQuery declares for fresh installs. Upgraded rows
	 * get NULL in account_Id, while a freshly created table defaults it to '0'.
	 */
	private void updateCPSupportQuery(SQLiteDatabase db) {
		final String query = null;
		System.out.println("Inside updateCPSupportQuery = " + query);
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN account_Id VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN fileSize VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN author VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN lastReadPercent FLOAT DEFAULT 0 ");
		
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN siteId VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN institutionID VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN uniqueKey VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN entitlementUrl VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN serverUrl VARCHAR ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN encKey VARCHAR DEFAULT NULL ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN bookType INTEGER DEFAULT 0 ");
	}

	/**
	 * delete returns the number of rows removed, so the flag is raised only when an anchor row was
	 * actually present; a second run with the row gone leaves the flag as it was.
	 */
	private void resetBookshelfsAnchor(SQLiteDatabase db) {
		try {

			int updatedRowCount = db.delete(
					"settings", "key = ?",
					new String[] { "app.bookshelf.syncanchor" });

			if (updatedRowCount > 0) {
				mGooglePreferences.setBookshelfsMigration(true);
			}
		} catch (Exception e) {
			//Do nothing.
		}
	}

	/**
	 * Same pattern as resetBookshelfsAnchor but for the catalog anchor key and flag; exceptions
	 * are swallowed so the upgrade goes on.
	 */
	private void resetCatalogsAnchor(SQLiteDatabase db) {
		try {

			int updatedRowCount = db.delete(
					"settings", "key = ?",
					new String[] { "app.catlogs.syncanchor" });

			if (updatedRowCount > 0) {
				mGooglePreferences.setCatalogsMigration(true);
			}
		} catch (Exception e) {
			//Do nothing.
		}
	}

	/**
	 * ON CONFLICT IGNORE on the primary key makes an insert with an existing _id a silent no-op
	 * that keeps the old row rather than an error.
	 */
	private String getEbooksQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  ebooks(");
		sql.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		sql.append("'name' VARCHAR ,");
		sql.append("'description' VARCHAR ,");
		sql.append("'short_title' VARCHAR ,");
		sql.append("'format' INTEGER DEFAULT 0,");
		sql.append("'rating' INTEGER DEFAULT 0  ,");
		sql.append("'published_date' DATE , ");
		sql.append("'categories' VARCHAR ,");
		sql.append("'thumb_image_url' VARCHAR ,");
		sql.append("'medium_image_url' VARCHAR ,");
		sql.append("'product_url' VARCHAR ,");
		sql.append("'thumb_image_uri' VARCHAR ,");
		sql.append("'medium_image_uri' VARCHAR ,");
		sql.append("'android_market_id' VARCHAR , ");
		sql.append("'download_status' INTEGER DEFAULT 0 , ");
		sql.append("'download_percentage' INTEGER DEFAULT 0 , ");
		sql.append("'downloaded_file_location' VARCHAR ,");
		sql.append("'video_enabled' VARCHAR  ,");
		sql.append("'extras' BLOB ");

		sql.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getEbooksQuery() " + sql.toString());
		}

		return sql.toString();

	}

	private void updateEbooksQuery(SQLiteDatabase db) {
		
		db.execSQL("ALTER TABLE ebooks ADD COLUMN product_url VARCHAR DEFAULT NULL");

	}
	
	/**
	 * Adds published_date to both ebooks and bookshelf in one step; either ALTER failing stops the
	 * rest of the upgrade.
	 */
	private void updatePublishedDateQuery(SQLiteDatabase db) {
		System.out.println("Inside Updatepublishdate");
		db.execSQL("ALTER TABLE ebooks ADD COLUMN published_date DATE ");
		db.execSQL("ALTER TABLE bookshelf ADD COLUMN published_date DATE ");
	}
	
	private void updateCategoryQuery(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE categories ADD COLUMN parent_id VARCHAR DEFAULT NULL");
	}
	
	/**
	 * Does nothing if ContentModified already exists. Fresh installs get it from getBookshelfQuery.
	 */
	private void updateBookShelfForContentModified(SQLiteDatabase db) {
		if (!hasColumn(db, "bookshelf", "ContentModified")) {
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN ContentModified VARCHAR");
		}
	}

	/**
	 * LIMIT 0 returns no rows, but the cursor still carries the table's column names, which is all
	 * getColumnIndex needs. The table name is concatenated into the SQL, so it must be a fixed
	 * identifier, and a missing table makes rawQuery throw.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			return c.getColumnIndex(column) >= 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Carries the ebooks catalogue columns plus user, subscription and reading-progress columns.
	 * video_enabled and ContentModified are declared here, so a fresh install ends with the same
	 * columns that the migration steps add.
	 */
	private String getBookshelfQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  bookshelf(");
		sql.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		sql.append("'account_Id' VARCHAR DEFAULT '0', ");
		sql.append("'fileSize' VARCHAR ,");
		sql.append("'author' VARCHAR ,");
		sql.append("'lastReadPercent' FLOAT DEFAULT 0 , ");
		
		sql.append("'siteId' VARCHAR , ");
		sql.append("'institutionID' VARCHAR , ");
		sql.append("'uniqueKey' VARCHAR , ");
		sql.append("'entitlementUrl' VARCHAR , ");
		sql.append("'serverUrl' VARCHAR ,  ");
		
		sql.append("'encKey' VARCHAR DEFAULT NULL  ,");
		sql.append("'bookType' INTEGER DEFAULT 0  ,");

		sql.append("'name' VARCHAR ,");
		sql.append("'description' VARCHAR ,");
		sql.append("'short_title' VARCHAR ,");
		sql.append("'format' INTEGER DEFAULT 0,");
		sql.append("'rating' INTEGER DEFAULT 0  ,");
		sql.append("'published_date' DATE , ");
		sql.append("'categories' VARCHAR ,");
		sql.append("'thumb_image_url' VARCHAR ,");
		sql.append("'medium_image_url' VARCHAR ,");

		sql.append("'thumb_image_uri' VARCHAR ,");
		sql.append("'medium_image_uri' VARCHAR ,");
		sql.append("'android_market_id' VARCHAR ,");
		sql.append("'downloaded_file_location' VARCHAR ,");

		sql.append("'download_status' INTEGER DEFAULT 0 , ");
		sql.append("'download_percentage' INTEGER DEFAULT 0 , ");
		sql.append("'extras' BLOB , ");
		sql.append("'user_id' VARCHAR , ");
		sql.append("'download_date' DATETIME , ");
		sql.append("'subscription_start_date' DATETIME , ");
		sql.append("'subscription_end_date' DATETIME , ");

		sql.append("'read_count' INTEGER , ");
		sql.append("'read_status' INTEGER , ");
		sql.append("'last_read_page' INTEGER , ");
		sql.append("'last_read_date' DATETIME , ");
		sql.append("'user_rating' INTEGER DEFAULT 0 ,  ");
		sql.append("'version' INTEGER DEFAULT 0  , ");
		sql.append("'video_enabled' VARCHAR ,  ");
		sql.append("'ContentModified' VARCHAR  ");
		sql.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getBookshelfQuery() " + sql.toString());
		}

		return sql.toString();

	}

	/**
	 * No primary key, so the same category id can appear in several rows.
	 */
	private String getCategoriesQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  categories(");
		sql.append("'_id' VARCHAR,");
		sql.append("'catogery_name' VARCHAR, ");
		sql.append("'catogery_level' INTEGER DEFAULT 0, ");
		sql.append("'parent_id' VARCHAR ");
		sql.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getCategoriesQuery() " + sql.toString());
		}
		return sql.toString();
	}

	/**
	 * key is not unique, so lookups by key, as in updateServerUrl and the anchor resets, can match
	 * several rows.
	 */
	private String getSettingsQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  settings(");
		sql.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		sql.append("'key' VARCHAR,");
		sql.append("'value' VARCHAR ");

		sql.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getSettingsQuery() " + sql.toString());
		}

		return sql.toString();

	}

	/**
	 * selectionId is generated by SQLite and book_Id is required; rows are removed together with
	 * their bookshelf row through the delete triggers.
	 */
	private String getEpubSelectionsTableCreateStatement() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS  epubSelections(");
		sql.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		sql.append("'book_Id' VARCHAR NOT NULL, ");
		sql.append("'selectionRange' VARCHAR, ");
		sql.append("'selectionDisplayText' VARCHAR, ");
		sql.append("'selectionColor' VARCHAR, ");
		sql.append("'selectionNotes' VARCHAR, ");
		sql.append("'selectionMediaPath' VARCHAR, ");
		sql.append("'selectionDisplayTitle' VARCHAR, ");
		sql.append("'selectionCreationDate' VARCHAR, ");
		sql.append("'selectionType' INTEGER, ");
		sql.append("'selectionTagId' INTEGER, ");
		sql.append("'opfId' VARCHAR, ");
		sql.append("'spineIndex' INTEGER DEFAULT 0, ");
		sql.append("'page' FLOAT DEFAULT 0, ");
		sql.append("'pageTag' VARCHAR DEFAULT NULL, ");
		sql.append("'status' INTEGER DEFAULT 0, ");
		sql.append("'updated' INTEGER DEFAULT 0, ");
		sql.append("'pageDisplayNo' VARCHAR DEFAULT NULL, ");
		sql.append("'serverId' INTEGER DEFAULT 0 ");
		sql.append(")");

		return sql.toString();
	}

	/**
	 * Status and percentage flow from bookshelf into ebooks, while the thumbnail uri flows from
	 * ebooks into bookshelf; each match is by _id, and a row with no counterpart in the other
	 * table changes nothing. Plain CREATE TRIGGER is used, so calling this again on the same
	 * database throws at the first trigger name that already exists.
	 */
	public void insertTrigger(SQLiteDatabase db) {

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TRIGGER DOWNLOADSTATUS_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		sql.append(" BEGIN UPDATE ebooks");
		sql.append(" SET download_status=NEW.download_status");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"Download status insert" + sql.toString());
		}
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER DOWNLOADSTATUS_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		sql.append(" BEGIN UPDATE ebooks");
		sql.append(" SET download_status=NEW.download_status");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"Download status update" + sql.toString());
		}
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER DOWNLOADPERCENTAGE_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		sql.append(" BEGIN UPDATE ebooks");
		sql.append(" SET download_percentage=NEW.download_percentage");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"Download percentage insert" + sql.toString());
		}
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER DOWNLOADPERCENTAGE_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		sql.append(" BEGIN UPDATE ebooks");
		sql.append(" SET download_percentage=NEW.download_percentage");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"Download percentage update" + sql.toString());
		}
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER THUMB_IMAGE_INSERT_TRIGGER AFTER INSERT ON ebooks");
		sql.append(" BEGIN UPDATE bookshelf");
		sql.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");
		db.execSQL(sql.toString());

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image insert " + sql.toString());
		}

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER THUMB_IMAGE_UPDATE_TRIGGER AFTER UPDATE ON ebooks");
		sql.append(" BEGIN UPDATE bookshelf");
		sql.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		sql.append(" WHERE _id= NEW._id");
		sql.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image update " + sql.toString());
		}
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		// BEFORE DELETE FOR EACH ROW removes a book's selections just before its bookshelf row
		// goes, matching book_Id to the deleted _id.
		sql.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId"
				+ " BEFORE DELETE ON " + "bookshelf" + " FOR EACH ROW BEGIN "
				+ "DELETE FROM " + "epubSelections"

				+ " WHERE " + "book_Id" + " = OLD.");

		sql.append("_id");

		sql.append("; END;");

		db.execSQL(sql.toString());

	}

	/**
	 * The body matches the delete trigger made in insertTrigger under another name, so a database
	 * that was created and later upgraded holds both; whichever fires second finds no selections
	 * left for that book.
	 */
	private void updateTriggers(SQLiteDatabase db) {

		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TRIGGER IF NOT EXISTS DELETE_EPUBSELECTIONS_FOR_BOOKS_TRIGGER BEFORE DELETE ON " + "bookshelf"
				+ " FOR EACH ROW BEGIN " + "DELETE FROM " + "epubSelections"
				+ " WHERE " + "book_Id" + " = OLD.");
		
		sql.append("_id");
		sql.append("; END;");
		db.execSQL(sql.toString());

	}

	/**
	 * Writes the instance's bookId into the caller's ContentValues, replacing any value there, so
	 * the target table needs a bookId column. SQLiteDatabase.insert returns the new row id, or -1
	 * when the insert fails.
	 */
	public long insert(Context context,String table, ContentValues values) {
				
		values.put("bookId", bookId);
		long ret;
		final SQLiteDatabase database = getWritableDatabase();
		ret = database.insert(table, null, values);
		
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "*****NAVPOINT INSERTED  ROW ID******" + ret);
		}
		android.util.Log.d("SQLite", "Insert - " + values.toString() + " RowId - " + ret);
		return ret;
		
	}
	
	public AdvNavMap getBookContent() {
		// Example: two top-level chapters with three and zero children give a list of two and a
		// map of two entries, the second holding an empty list.
		parentNavPointList = getParentChapter();
		if (parentNavPointList != null && parentNavPointList.size() > 0) {
			childNavPointMap = getChildChapter(parentNavPointList);
		}
		AdvNavMap navMap = new AdvNavMap();
		navMap.setParentList(parentNavPointList);
		navMap.setChildMap(childNavPointMap);
		return navMap;
	}
	
	/**
	 * Builds the top-level chapters of the current book. Any exception in the loop stops it, and
	 * the chapters built so far are still returned.
	 */
	public ArrayList<AdvNavPoint> getParentChapter() {
		ArrayList<AdvNavPoint> navPointList = new ArrayList<AdvNavPoint>();

		String query = "select * from navPoint where level=0 and bookId=?";
		
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					
					do {
						
						String navId = cursor.getString(cursor.getColumnIndex("navId"));
						android.util.Log.d("NavMap", "NavId - " + navId);
						
						AdvNavPoint navPoint = new AdvNavPoint();
						navPoint.setAdv_nav_point_id(navId);
						navPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
						navPoint.setPathCoverArt(cursor.getString(cursor.getColumnIndex("coverPath")));
					
						AdvText text = new AdvText();
						text.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));

						AdvNavLabel navLabel = new AdvNavLabel();
						navLabel.setText(text);
						navPoint.setNavLabel(navLabel);
						navPoint.setTitleChapter(true);
						
						AdvContent navContent = new AdvContent();
						navContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
						navPoint.setNavContent(navContent);
					
						MediaMap mediaMap = new MediaMap();
						// Gathers the media of this chapter's children rather than its own. For
						// chapter c1 with children c1a and c1b, the map holds the media of c1a and
						// c1b together.
						ArrayList<MediaPoint> parentList = getParentMediaPoint(navId);
						mediaMap.mMediaPointList = parentList;
						navPoint.setMediaMap(mediaMap);
		
						navPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
						navPoint.setMediaPoint(null);

						android.util.Log.d("Main Chapter", "NavId - " +navId);
						android.util.Log.d("Main Chapter", "MediaMap - " +mediaMap.mMediaPointList.size());
						
						navPointList.add(navPoint);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} 
		
		android.util.Log.d("SQLite", "GetMainChapter - Size - " +navPointList.size());
		
		return navPointList;
	}
	
	/**
	 * Runs one query per parent, then one per child for its media and one per media entry for its
	 * path. Entries keep the order of the given parent list.
	 */
	public LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildChapter(ArrayList<AdvNavPoint> navPointList) {
	
		LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> navMap = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		
		for (int i = 0; i < navPointList.size(); i++) {
					
			ArrayList<AdvNavPoint> childNavPointList = new ArrayList<AdvNavPoint>();
								
			AdvNavPoint parentNavPoint = navPointList.get(i);
			
			String query = "select * from navPoint where parentNavId=? and level != 0 and bookId=?";
			final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
					String.valueOf(parentNavPoint.getAdv_nav_point_id()), String.valueOf(bookId) });
			
			try {
			
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						
						do {
							String navId = cursor.getString(cursor.getColumnIndex("navId"));
							
							AdvNavPoint navPoint = new AdvNavPoint();
							navPoint.setAdv_nav_point_id(navId);
							navPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
							navPoint.setPathCoverArt(cursor.getString(cursor.getColumnIndex("coverPath")));
							
							AdvText text = new AdvText();
							text.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
							
							AdvNavLabel navLabel = new AdvNavLabel();
							navLabel.setText(text);
							navPoint.setNavLabel(navLabel);
							navPoint.setTitleChapter(true);
							
							AdvContent navContent = new AdvContent();
							navContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
							navPoint.setNavContent(navContent);
							navPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
							
							MediaMap mediaMap = new MediaMap();
							ArrayList<MediaPoint> mediaPointList = getChildMediaPoint(navId);
							mediaMap.mMediaPointList = mediaPointList;
							navPoint.setMediaMap(mediaMap);
							navPoint.setMediaPoint(null);
							
							childNavPointList.add(navPoint);
							
						} while (cursor.moveToNext());
						
						// Reached only when moveToFirst succeeds; the else branch below gives
						// childless parents an empty list, so every parent normally has an entry.
						navMap.put(parentNavPoint, childNavPointList);
					}
				} else {
					navMap.put(parentNavPoint, childNavPointList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		android.util.Log.d("SQLite", "GetChildChapter - Size - " +navMap.size());
		return navMap;
	}
	
	/**
	 * The subquery picks the navIds of rows whose parentNavId is the given navId, so media
	 * attached directly to the given navId are not included.
	 */
	public ArrayList<MediaPoint> getParentMediaPoint(String navId) {
		
		ArrayList<MediaPoint> mediaPointList = new ArrayList<MediaPoint>();
		String query = "select * from mediaPoint where navId IN (select navId from navPoint where parentNavId=? and bookId=?) and bookId=?";
		android.util.Log.d("AdvQuery", " - " + query);
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(navId), String.valueOf(bookId), String.valueOf(bookId) });
		android.util.Log.d("AdvQuery", "Cursor Size - " + cursor.getCount());
		if (cursor != null) {
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					
					do {
						
						MediaPoint mediaPoint = new MediaPoint();
						String mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
						mediaPoint.setId(mediaId);
						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						Description description = new Description();
						description.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(description);
						// Each media entry costs one more query, through getMediaPathFromId.
						mediaPoint.setMediaPath(getMediaPathFromId(mediaId));
						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));
																					
						mediaPointList.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} 
		android.util.Log.d("SQLite", "GetParentMediaPoint - Size - " + mediaPointList.size());
		return mediaPointList;
	}
	
	/**
	 * True when the current book has at least one navPoint row; the other ePub tables are not
	 * checked.
	 */
	public boolean isBookExits() {
		String query = "select * from navPoint where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		final boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			android.util.Log.d("SQLite", "IsBookExits - true");
			return true;
		} else {
			android.util.Log.d("SQLite", "IsBookExits - false");
			return false;
		}
	}
	
	/**
	 * Only the first ncx row for the book is read; with none, the map comes back empty.
	 */
	public HashMap<String, String> getNcxData() {
		
		HashMap<String, String> ncxData = new HashMap<>();
		String query = "select * from ncx where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			String version = cursor.getString(cursor.getColumnIndex("version"));
			String lang = cursor.getString(cursor.getColumnIndex("lang"));
			String xmlns = cursor.getString(cursor.getColumnIndex("xmlns"));
			ncxData.put("version", version);
			ncxData.put("lang", lang);
			ncxData.put("xmlns", xmlns);
		}
		if (cursor != null) {
			cursor.close();
		}
		return ncxData;
	}
	
	/**
	 * Returns one map per meta row of the book, in query order, each holding the name and content
	 * under fixed keys.
	 */
	public ArrayList<HashMap<String, String>> getMetaData() {
		
		ArrayList<HashMap<String, String>> metaList = new ArrayList<>();
		
		String query = "select * from meta where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				
				do {
					HashMap<String, String> data = new HashMap<>();
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					data.put("name", name);
					data.put("content", content);
					metaList.add(data);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return metaList;
	}
	
	public void closeDB() {
		// getReadableDatabase may open the file, and run onCreate or onUpgrade, just so it can be
		// closed; the next get call opens it again.
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Returns only the media whose navId matches exactly, each with its MediaPath looked up by
	 * mediaId.
	 */
	public ArrayList<MediaPoint> getChildMediaPoint(String navId) {
		
		ArrayList<MediaPoint> mediaPointList = new ArrayList<MediaPoint>();
		String query = "select * from mediaPoint where navId=? and bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(navId), String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						
						MediaPoint mediaPoint = new MediaPoint();
						String mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
						mediaPoint.setId(mediaId);
						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						Description description = new Description();
						description.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(description);
						mediaPoint.setMediaPath(getMediaPathFromId(mediaId));
						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						
						mediaPointList.add(mediaPoint);
					} while (cursor.moveToNext());
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		android.util.Log.d("SQLite", "GetChildMediaPoint - " + mediaPointList.size());
		return mediaPointList;
	}
	
	/**
	 * Returns every media entry of the current book, not limited to one navigation entry, at the
	 * cost of one extra path query per entry.
	 */
	public ArrayList<MediaPoint> getAllMediaPoint() {
		
		ArrayList<MediaPoint> mediaPointList = new ArrayList<MediaPoint>();
		String query = "select * from mediaPoint where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						
						MediaPoint mediaPoint = new MediaPoint();
						String mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
						mediaPoint.setId(mediaId);
						android.util.Log.d("Media", "MediaId - " + mediaId);
						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						Description description = new Description();
						description.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(description);
						mediaPoint.setMediaPath(getMediaPathFromId(mediaId));
						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						mediaPointList.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} 
		android.util.Log.d("SQLite", "GetAllMediaPoint - Size - " + mediaPointList.size());
		return mediaPointList;
	}
	
	/**
	 * Always returns a MediaPath object; when no row matches, none of its fields are set here.
	 * Only the first match is read.
	 */
	public MediaPath getMediaPathFromId(String mediaId) {
				
		MediaPath mediaPath = new MediaPath();
		String query = "select * from mediaPath where bookId=? and mediaId=?";
		
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(bookId), String.valueOf(mediaId) });
		if (cursor != null) {
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					
					MediaPathCaption caption = new MediaPathCaption();
					caption.setmCaption(cursor.getString(cursor.getColumnIndex("caption")));
					mediaPath.setCaption(caption);
					mediaPath.setMediaSrc(cursor.getString(cursor.getColumnIndex("src")));
					mediaPath.setMediaThumbSrc(cursor.getString(cursor.getColumnIndex("thumbSrc")));
					mediaPath.setTitle("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return mediaPath;
	}
	
	/**
	 * A flat list of every navigation entry of the book. Unlike getChildChapter, which marks
	 * children as title chapters too, only level 0 rows are marked here.
	 */
	public ArrayList<AdvNavPoint> getAllNavPoint() {
		
		ArrayList<AdvNavPoint> navPointList = new ArrayList<AdvNavPoint>();
		String query = "select * from navPoint where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						
						String navId = cursor.getString(cursor.getColumnIndex("navId"));
						
						AdvNavPoint navPoint = new AdvNavPoint();
						navPoint.setAdv_nav_point_id(navId);
						navPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
			
						AdvText text = new AdvText();
						text.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));

						AdvNavLabel navLabel = new AdvNavLabel();
						navLabel.setText(text);
						navPoint.setNavLabel(navLabel);
						int level = cursor.getInt(cursor.getColumnIndex("level"));
						navPoint.setLevel(level);
						if (level == 0) {
							navPoint.setTitleChapter(true);
						} else {
							navPoint.setTitleChapter(false);
						}
						
						AdvContent navContent = new AdvContent();
						navContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
						navPoint.setNavContent(navContent);
						navPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					
						MediaMap mediaMap = new MediaMap();
						ArrayList<MediaPoint> childList = getChildMediaPoint(navId);
						mediaMap.mMediaPointList = childList;
						navPoint.setMediaMap(mediaMap);
						navPoint.setMediaPoint(null);
						
						navPointList.add(navPoint);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return navPointList;
	}
	
	/**
	 * Returns the id column of the first matching row, or 0 when none matches or the read fails,
	 * so callers cannot tell that case from a stored id of 0.
	 */
	public int getSelectedMediaPointPosition(String mediaId) {
	
		int mediaPosition = 0;
		String query = "select id from mediaPoint where mediaId=? and bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(mediaId), String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					mediaPosition = cursor.getInt(cursor.getColumnIndex("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return mediaPosition;
	}
	
	/**
	 * Returns null when the book has no docTitle row.
	 */
	public String getBookTitle() {
		
		String title = null;
		String query = "select * from docTitle where bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					title = cursor.getString(cursor.getColumnIndex("title"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return title;
	}
	
	/**
	 * The query has no bookId filter, so a media id stored for any book in the file counts as
	 * present.
	 */
	public boolean checkIfMediaPointExist(String mediaId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("mediaPoint", new String[] { "mediaId" },

        		"mediaId=?", new String[] { mediaId }, null, null, null, null);
        if (cursor != null) {
        	boolean exists = cursor.getCount() > 0;
        	cursor.close();
        	return exists;
        }
        return false;
	}
	
	/**
	 * Keeps its initial value when the entry is not found or the read fails.
	 */
	public String getContentFromNavpoint(String navId) {
		
		String content = "";
		String query = "select content from navPoint where navId=? and bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(navId), String.valueOf(bookId) });
		if (cursor != null) {
			
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					content = cursor.getString(cursor.getColumnIndex("content"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return content;
	}
	
	/**
	 * Finds the navigation entry that owns the given media id, or returns null when none matches.
	 * Only the first row is used, and it is always marked as a title chapter.
	 */
	public AdvNavPoint getNavPointFromMediaPoint(String mediaId) {
		String query = "select * from navPoint where navId IN (select navId from mediaPoint where mediaId=? and bookId=?) and bookId=?";
		final Cursor cursor = getReadableDatabase().rawQuery(query, new String[] {
				String.valueOf(mediaId), String.valueOf(bookId), String.valueOf(bookId) });
		AdvNavPoint navPoint = null;
		if (cursor != null) {
			try {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					
					navPoint = new AdvNavPoint();
					String navId = cursor.getString(cursor.getColumnIndex("navId"));
					navPoint.setAdv_nav_point_id(navId);
					navPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
					AdvText text = new AdvText();
					text.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
					AdvNavLabel navLabel = new AdvNavLabel();
					navLabel.setText(text);
					navPoint.setNavLabel(navLabel);
					navPoint.setTitleChapter(true);
					AdvContent navContent = new AdvContent();
					navContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
					navPoint.setNavContent(navContent);
					navPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					MediaMap mediaMap = new MediaMap();
					ArrayList<MediaPoint> mediaList = getChildMediaPoint(navId);
					mediaMap.mMediaPointList = mediaList;
					navPoint.setMediaMap(mediaMap);
					navPoint.setMediaPoint(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return navPoint;
	}
	
	/**
	 * bookMasterId is the primary key, so each id has one print-status row.
	 */
	public String getPrintQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS printstatus (");
		sql.append("'bookMasterId'VARCHAR PRIMARY KEY,");
		sql.append("'printEnabled' INTEGER DEFAULT 0 ,");
		sql.append("'shouldWatermark' INTEGER DEFAULT 0 ,");
		sql.append("'watermarkTextSource' VARCHAR ,");
		sql.append("'watermarkTextPosition' VARCHAR ,");
		sql.append("'pageRangeType' VARCHAR ,");
		sql.append("'pageRange' VARCHAR " );
		sql.append(")");
		System.out.println("get print Query :");
		return sql.toString();
	}
}
