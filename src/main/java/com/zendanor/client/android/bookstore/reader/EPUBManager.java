/*
 * Holds the state of the one EPUB book open in the reader, as a singleton created on first use.
 * init parses the extracted book, fills the static TOC and spine lists, and builds four lookup
 * maps that link spine entries, manifest ids, TOC items and chapter file URLs. Reader code then
 * uses these lists and maps to step through chapters, resolve links and build file paths, and
 * reads or stores bookmarks and highlights through the service client. It also keeps reader layout
 * values, decrypts AES-encrypted chapter files into strings, and applies and saves a colour theme.
 * The lookups that read book, bookContents or items without a null check need init to have run
 * first.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.R;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubVideo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderBase;
import com.zendanor.client.android.bookstore.reader.activity.ReaderConstants;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.parser.Root;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Spine;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EPUBManager {
	private static final String TAG = "EPUBManager";
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static EPUBManager epubManager = null;
	private ServiceClient mController;

	private EPub book;
	/**
	 * TOC entries of the current book. The field is null when the book has no table of contents,
	 * and init resets it for each new book.
	 */
	public static List<TOCItem> items;
	private String cacheDirectory;
	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separatorChar + "book";
	private int chapterindex;
	private List<Item> chapters;
	public static List<Item> bookContents;
	/**
	 * Cursor into linearSpineList used by getNextChapter and getPreviousChapter. It starts at -1,
	 * so the first getNextChapter call returns element 0.
	 */
	private int index = -1;
	public static List<Itemref> spineList;
	public static List<Itemref> linearSpineList;
	public static List<Itemref> nonLinearSpineList;
	private boolean isReaderIsRunning;
	private String opfId;
	private int chapterCount;
	private boolean isDropbox = false;
	private String ivString, keyString;
	private int reader_mode = ReaderConstants.READER_MODE_VERTICAL;
	private int reader_navigation = 4;
	private TOCItem tocitem;
	private int book_pagecount = 0;
	private int chapter_pagecount = 0;
	private int currentpage = 0;
	private float webviewHeight = 0;
	private float webviewWidth = 0;
	private float webviewContentWidth = 0;
	private boolean bookintialized = false;
	private HashMap<Itemref, Integer> pageCountList;
	private Context context;
	public static Itemref currentSpine;
	private ReaderBase activity;
	private Security mSecurity;

	private CatalogItem mBookitem;
	private EPUBReader mEPUBReader;
	private CatalogItem currentBookItem;
	private EpubVideo mEpubVideo;
	boolean isEnhancedBook = false;
	public boolean isVideoBook = false;
	private Root root;
	/**
	 * Spine entry keyed by its idref, which is a manifest id. It is filled by
	 * prepareHashMapFromSpineList and read by getSpineItemFromOpfId and
	 * prepareSpineItemsFromTocList.
	 */
	private HashMap<String, Itemref>  mSpineHashMap;
	/**
	 * TOC item keyed by the manifest id of the content file that the TOC href points into.
	 */
	private HashMap<String, TOCItem> mTocHashMapsFromSpine;
	private HashMap<Itemref,String> mBookContentPathHashMap;
	/**
	 * Spine entry for each TOC item, found through the manifest id that getOpfIdFromTocItem
	 * returns.
	 */
	private HashMap<TOCItem, Itemref> mSpineHashMapFromTocItem;
	private ArrayList<SearchData> search_data_list;
	public static boolean isConfigurationChanged;
	private String NumberOfVideos;
	private String Title;


	/**
	 * Takes the context from the service client and gets the security module for it. It creates
	 * the four lookup maps once, and init clears and refills them for each book.
	 */
	private EPUBManager() {
		super();
		mController = BookstoreClient.getInstance(context);
		context = mController.getContext();
		this.mSecurity = SecurityProvider.getSecurityModule(context, 0);

		mSpineHashMap = new HashMap<String, Itemref>();
		mTocHashMapsFromSpine = new HashMap<String, TOCItem>();
		mBookContentPathHashMap = new HashMap<Itemref, String>();
		mSpineHashMapFromTocItem = new HashMap<TOCItem, Itemref>();
	}

	public static EPUBManager getInstance() {
		if (epubManager == null)
			epubManager = new EPUBManager();
		return epubManager;
	}

	public CatalogItem getCurrentBookItem() {
		return currentBookItem;
	}

	public void setCurrentBookItem(CatalogItem currentBookItem) {
		this.currentBookItem = currentBookItem;
	}

	/**
	 * Finds the extraction directory, parses the book, makes sure the navPoint table exists before
	 * the advanced TOC parse, and flags the book as enhanced when its manifest names an advance
	 * TOC file. When parsing yields a book, the shared lists and maps are reset and reloaded.
	 * Bookmarks are migrated unless the book is a video, and then the lookup maps are built.
	 * readBook's cancel flag is only checked after all of this work, so a cancel does not stop
	 * parsing.
	 */
	public void init(CatalogItem item, ReaderActivity.ReadBook readBook) throws Exception {

		Logger.isDebugLevel();
		this.mBookitem = item;
		cacheDirectory = Utility.getExtractedBookPath(item, context);
		setCurrentBookItem(mBookitem);
		if(Logger.isDebugLevel())
			Logger.debug(this.getClass()," Extracting EPUB "+cacheDirectory);
		book = new ExtractEpub(cacheDirectory, context).parseBook(cacheDirectory,item.getId());
		//advanced toc parsing.
		SQLLiteHelper mSqLiteHelper = new SQLLiteHelper(context);
		if(!mSqLiteHelper.isTableExists("navPoint"))
			mSqLiteHelper.createAdvanceEPubTable();
		new AdvExtractEpub(cacheDirectory,context).parseBook(cacheDirectory, book);
		// A book whose manifest holds an advance TOC opens as an enhanced book.
		setEnhancedBook(book != null && book.getContent().getManifest().getAdvanceTocNCXFileName() != null);

		if (book != null) {
			if(Logger.isDebugLevel())
				Log.d(TAG, "init: book not null"+book.getAllTitles());
			// The static lists and the maps still hold the previous book's data at this point.
			// Clearing them keeps the lookups from mixing two books, and getVerticalSpineList
			// reloads the non-linear list lazily.
			nonLinearSpineList = null;
			items = null;
			mSpineHashMap.clear();
			mTocHashMapsFromSpine.clear();
			mBookContentPathHashMap.clear();
			mSpineHashMapFromTocItem.clear();
			if (book.getTableOfContents() != null) {
				items = book.getTableOfContents().getItems();
			}
			isVideoBook = book.isVideo();
			spineList = book.getSpine().getItemrefs();
			linearSpineList= book.getSpine().getLinearItemRefs();
			bookContents = book.getAllBookContent();
			Log.d("Seekbar", "All Content Size - " + bookContents.size());
			if ( !isVideoBook )
				updateBookmarksDBonMigration(mBookitem);

			//creating HashMap from Spine List
			prepareHashMapFromSpineList(spineList);
			prepareTocHashMapFromSpineList();
			prepareHashMapPathForSpineItems();
			// Must run after prepareHashMapFromSpineList, because it looks up the spine entries in
			// mSpineHashMap.
			prepareSpineItemsFromTocList();
			// The value is one less than the number of content files: 12 files give a chapterCount
			// of 11. getNextChapter(int) treats this as the largest 1-based TOC index.
			chapterCount = bookContents.size() - 1;
			Log.d("Seekbar", "Chapter Count - " + chapterCount);
		} else {
			if(Logger.isDebugLevel())
				Log.e(TAG, "init: book is null");
		}
		if (readBook.isCancelled()) {
			return;
		}
	}

	/**
	 * Rewrites stored bookmark ids in place through the controller. For example, TOC id "ch01"
	 * with href "Text/ch1.xhtml#s2" gives "Text/ch1.xhtml", which is matched against the content
	 * hrefs ignoring case. If no content href matches, null is passed as the new id.
	 */
	public void updateBookmarksDBonMigration(CatalogItem book)
	{
		//getting the bookmarks for book.
		List<EpubSelectionItem> items_list= mController.getAllEpubBookmarks(book.getId());

		// For each TOC entry, bookmarks whose opfId equals the TOC id (ignoring case) are
		// rewritten to the manifest id of the file with that href, fragment removed. Nothing is
		// done when items is null.
		for(int i= 0;items != null && i<items.size();i++)
		{
			TOCItem tocItem = items.get(i);
			for(int j=0;j<items_list.size();j++)
			{
				EpubSelectionItem epubselecttionItem = items_list.get(j);
				if(epubselecttionItem.getOpfId().equalsIgnoreCase(tocItem.getId()))
				{
					String filename =tocItem.getCompleteHref();
					if (filename != null && filename.indexOf('#') >= 0)
						filename = filename.substring(0, filename.indexOf('#'));
					String opfId = getOpfItembasedonHref(filename);
					mController.updateBookamrksBasedonTocOpfId(book.getId(), opfId, tocItem.getId());
				}
			}
		}
	}

	public void setEnhancedBook(boolean isEnhancedBook) {
		this.isEnhancedBook = isEnhancedBook;
	}

	public boolean isEnhancedBook() {
		return isEnhancedBook;
	}

	/**
	 * Entries with a null idref are skipped. When two entries share an idref, the later one
	 * replaces the earlier in the map.
	 */
	private void prepareHashMapFromSpineList(List<Itemref> spine)
	{
		for(int i=0;i<spine.size();i++)
		{
			String key = spine.get(i).getIdref();
			if(key != null)
				mSpineHashMap.put(key ,spine.get(i));
		}
	}

	/**
	 * Returns null when no TOC entry maps to the spine entry's idref. The item itself must not be
	 * null.
	 */
	public TOCItem getTocItemFromSpineItem(Itemref item)
	{
		return mTocHashMapsFromSpine.get(item.getIdref());
	}

	public TOCItem getTocItemFromOpfid(String idRef)
	{
		return mTocHashMapsFromSpine.get(idRef);
	}

	/**
	 * Scans the manifest in order and returns the spine entry for the first XHTML or HTML item
	 * whose last path segment occurs inside href. The test is containment, so a short name such as
	 * "1.xhtml" also occurs inside "ch1.xhtml#p3", and manifest order then decides which item
	 * wins. Returns null when nothing matches or when that manifest id has no spine entry.
	 */
	public Itemref getSpineforAnchorLink(String href)
	{
		// Only the last path segment is kept: "Text/ch1.xhtml#p3" becomes "ch1.xhtml#p3".
		// Manifest hrefs are cut the same way before the containment test.
		if (href.contains("/"))
		{
			String str[] = href.split("/");
			href = str[str.length - 1];
		}

		List<Item> list = book.getContent().getManifest().getItems();
		if (list != null && list.size() > 0)
		{
			for(int i =0;i<list.size();i++)
			{
				Item item = list.get(i);
				Log.d("Item","Ref - "+item.getHref());
				Log.d("Item","Id - "+item.getId());

				if (href != null)
				{
					String link = item.getHref();

					if (link.contains("/"))
					{
						String str[] = link.split("/");
						link = str[str.length - 1];
					}

					// An empty link would be contained in every href, so it is excluded.
					if (link != null && link.length() > 0 && href.contains(link))
					{
						String mime = item.getMediaType();
						if (mime.equals("application/xhtml+xml") || mime.equals("text/html"))
						{
							return getSpineItemFromOpfId(item.getId());
						}

					}
				}
			}
		}

		return null;
	}

	/**
	 * The argument is compared with each manifest item's media type, not its id. The href of the
	 * first item with that media type is returned, or null if there is none.
	 */
	public String getVideoHref(String id){
		List<Item> list = book.getContent().getManifest().getItems();
		for (int i =0;i<list.size();i++){
			Item item = list.get(i);
			if (item.getMediaType().equals(id)) {
				return item.getHref();
			}
		}
		return null;
	}

	/**
	 * For each TOC item, the first content file whose href occurs inside the TOC href is recorded
	 * under that file's manifest id. Both hrefs are normalised by replacing "html" with "xhtml"
	 * when "xhtml" is absent: "ch1.html#a" becomes "ch1.xhtml#a" and matches content "ch1.html",
	 * which becomes "ch1.xhtml". When several TOC items point into the same file, the last one
	 * stays in the map.
	 */
	private void prepareTocHashMapFromSpineList()
	{
		if(items==null)
			return;
		for(int i=0;i<items.size();i++)
		{
			TOCItem tocItem = items.get(i);
			if(tocItem != null)
			{
				for(int j=0;j<bookContents.size();j++)
				{
					Item item = bookContents.get(j);
					String tocHref = tocItem.getCompleteHref();
					if(!tocHref.contains("xhtml"))
						tocHref= tocHref.replace("html", "xhtml");

					String contentHref = item.getHref();
					if(!contentHref.contains("xhtml"))
						contentHref =contentHref.replace("html", "xhtml");


					if(tocHref.contains(contentHref))
					{
						mTocHashMapsFromSpine.put(item.getId(), tocItem);
						break;
					}
				}
			}
		}
	}

	private void prepareHashMapPathForSpineItems()
	{
		for(int i=0;i<spineList.size();i++)
		{
			Itemref spineitem = spineList.get(i);
			getChapterPathForSpineItem(spineitem);
		}
	}

	private void getChapterPathForSpineItem(Itemref item)
	{
		for(int i=0;i<bookContents.size();i++)
		{
			Item content = bookContents.get(i);
			String href =content.ifIdRefValidReturnHrefElseNull(item);
			if(href!= null)
				mBookContentPathHashMap.put(item, getRootPath()+File.separator+href);
		}
	}

	/**
	 * TOC items whose href matches no content file are skipped. A matched manifest id that is not
	 * in the spine is stored with a null value.
	 */
	private void prepareSpineItemsFromTocList()
	{
		if(items==null)
			return;
		for(int i=0;i<items.size();i++)
		{
			TOCItem item = items.get(i);
			String opfId = getOpfIdFromTocItem(item);
			if(opfId!=null)
			{
				Itemref spineItem = mSpineHashMap.get(opfId);
				mSpineHashMapFromTocItem.put(items.get(i), spineItem);
			}

		}

	}

	public Itemref getSpineItemFromToc(TOCItem item)
	{
		return mSpineHashMapFromTocItem.get(item);
	}

	/**
	 * The lookup is done by Spine; the rest of the method only logs.
	 */
	public Itemref getSpineItemFromIndex(int index) {
		Spine spine = book.getSpine();
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getPageProgressionDirection());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getToc());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		return spine.getSpineItemFromIndex(index);
	}

	public String getFileSystemURLWithoutInitial(TOCItem item) {
		String rootPath = getRootPathWithoutInitial();
		if (item != null) {
			String filename = item.getCompleteHref();
			System.out.println("RootPath::" + rootPath);
			System.out.println("Filename::" + filename);
			return rootPath + File.separatorChar + filename;
		}
		return rootPath + File.separatorChar;
	}

	/**
	 * Ends with a separator, for example cacheDirectory + "/" + bookPath + "/".
	 */
	public String getRootPathWithoutInitial() {
		String bookPath = book.getBookPath();
		return cacheDirectory + File.separatorChar + bookPath
				+ File.separatorChar;
	}

	public EPub getEPub() {
		return book;
	}

	public CatalogItem getShelfItem() {
		return mBookitem;
	}

	@Deprecated
	public void saveCoverPath(EPub book) {
	}

	public String getFileSystemURL(TOCItem item) {
		String rootPath = getRootPath();
		String filename = item.getCompleteHref();
		return rootPath + File.separatorChar + filename;
	}

	public String getFileSystemURL(Item item) {
		String rootPath = getRootPath();
		String filename = item.getHref();
		return rootPath + File.separatorChar + filename;
	}

	public List<TOCItem> getItems() {
		return items;
	}

	/**
	 * items is null for a book without a table of contents, and this call and getTOCItemSize then
	 * throw NullPointerException.
	 */
	public int getItemSize() {
		return items.size();
	}

	public int getTOCItemSize() {
		return items.size();
	}

	public int getSpineListSize() {
		return spineList.size();
	}

	/**
	 * Reloads the linear spine from the book if it was reset. It returns an empty list when
	 * neither the list nor a book is available.
	 */
	public List<Itemref> getSpineList() {
		if(linearSpineList== null &&  book != null){
			linearSpineList= book.getSpine().getLinearItemRefs();
		}else if(linearSpineList== null ){
			return Collections.emptyList();
		}
		return linearSpineList;
	}
	/**
	 * Returns the non-linear spine entries, loaded from the book the first time after init resets
	 * them.
	 */
	public List<Itemref> getVerticalSpineList() {
		if(nonLinearSpineList==null){
			nonLinearSpineList= book.getSpine().getNonLinearItemRefs();
		}

		return nonLinearSpineList;
	}
	public List<Item> getBookContents() {
		if (bookContents == null) {
			bookContents = book.getAllBookContent();
		}
		return bookContents;
	}

	/**
	 * Returns the URL stored by init, or null for a spine entry that was not mapped.
	 */
	public String getCompleteChapterUrl(Itemref item) {

		return mBookContentPathHashMap.get(item);
	}

	public String getCompleteChapterUrlWithoutInitials(Itemref item) {
		for(int i=0;i<bookContents.size();i++){
			Item content=bookContents.get(i);
			Logger.debug(this.getClass(),"id and idref is"+content.getId() +"  "+item.getIdref());
			String href =content.ifIdRefValidReturnHrefElseNull(item);
			if(href!= null){
				return getRootPathWithoutInitial()+File.separator+href;

			}

		}
		return null;
	}

	public String getRootPath() {

		String bookPath = book.getBookPath();
		return "file:///" + cacheDirectory + File.separatorChar + bookPath
				+ File.separatorChar;
	}

	public String getDirectoryPath(){
		return cacheDirectory + File.separator + book.getBookPath();
	}

	public String getFileSystemUri(TOCItem item) {
		System.out.println("Root file Path for Retail user ::"+getDirectoryPath());
		System.out.println("Filename for retail user book::"+item.getCompleteHref());
		return getDirectoryPath() + File.separatorChar + item.getCompleteHref();
	}

	public boolean isReaderIsRunning() {
		return isReaderIsRunning;
	}

	public void setReaderIsRunning(boolean isReaderIsRunning) {
		this.isReaderIsRunning = isReaderIsRunning;
	}

	/**
	 * The cursor keeps moving past the end: with 3 chapters and index 2, a call sets index to 3
	 * and returns null. A following getPreviousChapter moves it back to 2 and returns the last
	 * chapter again.
	 */
	public Itemref getNextChapter() {
		if (linearSpineList != null && !linearSpineList.isEmpty()) {
			index++;
			if (index > linearSpineList.size() - 1) {
				return null;
			}
			return linearSpineList.get(index);
		}
		return null;
	}

	/**
	 * The cursor never goes below 0. At 0 or -1 this returns null and leaves index unchanged.
	 */
	public Itemref getPreviousChapter() {
		if (linearSpineList != null && !linearSpineList.isEmpty()) {
			if (index > 0) {
				index--;
				return linearSpineList.get(index);
			}
		}
		return null;
	}

	public void setEPUB(EPub epub) {
		this.book = epub;
	}

	public int getChaptersCount() {
		return chapterCount;
	}

	// Returns the actual Chapter, avoid going over the limitations
	public TOCItem getNextChapter(int index) {
		// The index is 1-based and is checked against chapterCount, not against the TOC size. With
		// chapterCount 11, index 12 gives items[10], and 0 or a negative index gives items[0].
		if (index > 0 && index <= chapterCount) {
			return items.get(index - 1);
		} else if (index > chapterCount) {
			return items.get(chapterCount - 1);
		} else {
			// Falls back to the first chapter
			return items.get(0);
		}
	}

	// Return the TOC Chapter or first chapter if not available
	public TOCItem getTocChapter(int index) throws NullPointerException{
		try {
			// The index here is 0-based. Any value outside the TOC's range returns the first TOC
			// item. A null TOC is logged and the NullPointerException is rethrown.
			if (index >= 0 && index < items.size()) {
				return items.get(index);
			} else if (index > chapterCount) {
				return items.get(0);
			} else {
				// Falls back to the first chapter
				return items.get(0);
			}
		}  catch (NullPointerException e) {
			if(Logger.isErrorLevel())
				Log.d(TAG,"TOC not available");
			e.printStackTrace();
			throw e;

		} 


	}

	/**
	 * Returns null when the chosen TOC item points into no content file.
	 */
	public String getOpfIdFromTocIndex(int tocIndex)
	{
		TOCItem item = getTocChapter(tocIndex);
		return getOpfIdFromTocItem(item);
	}
	/**
	 * Returns the id of the first content file whose href occurs inside the TOC href.
	 * "Text/ch1.xhtml#s2" matches "Text/ch1.xhtml", and unlike prepareTocHashMapFromSpineList no
	 * html/xhtml normalisation is done.
	 */
	public String getOpfIdFromTocItem(TOCItem item)
	{
		String href = item.getCompleteHref();
		Item content;
		for (int i = 0; i < bookContents.size(); i++) {
			content = bookContents.get(i);
			if(href.contains(content.getHref()))
			{
				return content.getId();
			}
		}
		return null;
	}
	/**
	 * Matches manifest ids exactly, case-sensitive, by a linear scan over the content files.
	 */
	public Item getOpfItem(String opfId)
	{
		Item content;
		for (int i = 0; i < bookContents.size(); i++) {
			content=bookContents.get(i);
			if(content.getId().equals(opfId))
				return content;
		}
		return null;
	}

	public Itemref getSpineItemFromOpfId(String opfId)
	{
		return mSpineHashMap.get(opfId);
	}

	/**
	 * Works in the opposite direction to getOpfIdFromTocItem: it returns the first TOC item whose
	 * href contains the content file's href.
	 */
	public TOCItem getTocForOPFID(String opfId)
	{
		Item content = getOpfItem(opfId);
		if (content != null)
		{
			for (int i = 0; i < items.size(); i++) {
				TOCItem item = items.get(i);
				String href = item.getCompleteHref();
				if(href.contains(content.getHref()))
				{
					System.out.println("Return result TOC  href"+ item.getCompleteHref());
					return item;
				}

			}
		}
		return null;
	}

	/**
	 * Compares against TOC ids, ignoring case, not against manifest ids.
	 */
	public TOCItem  getTocbasedonOpfId(String opfId)
	{
		for (int i = 0; i < items.size(); i++) {
			TOCItem item = items.get(i);
			String id=item.getId();
			if(id.equalsIgnoreCase(opfId))
				return item;
		}
		return null;
	}

	/**
	 * Matches the whole href ignoring case, so callers must strip any "#fragment" first, as
	 * updateBookmarksDBonMigration does.
	 */
	public String getOpfItembasedonHref(String href)
	{

		for (int i = 0; i < bookContents.size(); i++) {
			Item item = bookContents.get(i);
			String contentHref = item.getHref();
			if(contentHref.equalsIgnoreCase(href))
			{
				return item.getId();
			}
		}
		return null;
	}

	public void setOpfId(String id) {
		this.opfId = id;
	}

	public String getOpfId() {
		return this.opfId;
	}

	/**
	 * Returns the TOC item at the index that the table of contents gives for this page-number
	 * string. getPreviousChapter(String) does the same lookup.
	 */
	public TOCItem getNextChapter(String currentPageNumber) {
		int index = book.getTableOfContents().getPageNumber(
				currentPageNumber);

		return items.get(index);

	}

	public TOCItem getPreviousChapter(String currentPageNumber) {
		int index = book.getTableOfContents().getPageNumber(
				currentPageNumber);

		return items.get(index);

	}

	/**
	 * Deletes depth-first, so children are removed before their directory. It stops at the first
	 * child that fails, leaving the rest in place, and a plain file is deleted directly.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Reads the same cursor that getNextChapter and getPreviousChapter move. Setting it to -1
	 * makes the next getNextChapter start from the first chapter.
	 */
	public int getChapterindex() {
		return index;
	}

	public void setChapterindex(int chapterindex) {
		this.index = chapterindex;
	}

	public List<EpubSelectionItem> getEpubHighLight(String bookId, String opfId,
													int pageNo) {
		return mController.getSelectionList(bookId,
				opfId, pageNo);

	}

	/**
	 * The id argument is compared with each selection's creation date string.
	 */
	public EpubSelectionItem getEpubSelectionItem(String bookId, String opfId,
												  String id, int pageNo) {
		List<EpubSelectionItem> item = mController.getSelectionList(bookId,
				opfId, pageNo);
		for (int i = 0; item != null && i < item.size(); i++) {
			EpubSelectionItem epubitem = item.get(i);
			if (epubitem.getSelectionCreationDate().equals(id))
				return epubitem;
		}
		return null;

	}

	public void setSearchData(ArrayList<SearchData> data)
	{
		this.search_data_list = data;
	}

	public ArrayList<SearchData> getSearchData()
	{
		return this.search_data_list;
	}

	public boolean getIsDropbox() {
		return isDropbox;
	}

	public void setIsDropbox(boolean value) {
		isDropbox = value;
	}

	public String getIvString() {
		return ivString;
	}

	public void setIvString(String string) {
		this.ivString = string;
	}

	public String getKeyString() {
		return keyString;
	}

	public void setKeyString(String string) {
		this.keyString = string;
	}

	public TOCItem getTocItem() {
		return this.tocitem;
	}

	/**
	 * If the spine entry has no TOC entry, the previous TOC item is kept, so the current TOC item
	 * stays on the last chapter that had one.
	 */
	public void setTocItem(Itemref spine)
	{
		TOCItem item = mTocHashMapsFromSpine.get(spine.getIdref());
		if(item != null)
			this.tocitem = item;
	}

	public void setTocItem(TOCItem item)
	{
		this.tocitem = item;

	}

	public ReaderBase getActivity() {
		return activity;
	}

	public void setActivity(ReaderBase activity) {
		this.activity = activity;
	}

	public int getReaderMode() {
		return this.reader_mode;
	}

	public void setReaderMode(int mode) {
		this.reader_mode = mode;
	}

	public int getReaderNavigation() {
		return this.reader_navigation;
	}

	public void setReaderNavigation(int nav) {
		this.reader_navigation = nav;
	}

	public int getBackgroundCount() {
		return book_pagecount;
	}

	/**
	 * This Function is called from Webview.
	 */
	@JavascriptInterface
	public void setBackgroundPageCounts(int count) {
		book_pagecount = count;
	}

	public int getChapterPageCount() {
		return chapter_pagecount;
	}

	public void setChapterPageCount(int count)
	{
		chapter_pagecount = count;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int page) {
		currentpage = page;
	}

	public float getWebviewHeight() {
		return webviewHeight;
	}

	public void setWebviewHeight(float height) {
		webviewHeight = height;
	}

	public float getWebviewWidth() {
		return webviewWidth;
	}

	public void setWebviewWidth(float width) {
		webviewWidth = width;
	}

	public boolean isBookintialized() {
		return bookintialized;
	}

	public void setBookintialized(boolean bookintialized) {
		this.bookintialized = bookintialized;
	}

	public HashMap<Itemref, Integer> getPageCountMap() {
		return pageCountList;
	}

	/**
	 * This Function is called from Webview.
	 */
	@JavascriptInterface
	public void setPageCountMap(HashMap<Itemref, Integer> map)
	{
		pageCountList = new HashMap<Itemref, Integer>();
	}

	public static Itemref getCurrentSpine() {
		return currentSpine;
	}

	public static void setCurrentSpine(Itemref spine)
	{
		EPUBManager.currentSpine = spine;
	}


	/**
	 * Opens filePath through the ContentResolver, so it must be a URI the resolver can open. It
	 * decrypts AES/CBC/PKCS5 into memory in 4096-byte chunks and returns the text in the platform
	 * default charset. Returns null if the cipher cannot be set up or an IOException occurs.
	 */
	public String decryptEpubBookPage(String filePath, String key, String iv_key)
	{
		String decrypted = null;

		// The key and IV bytes come from the platform default charset. The key must come to 16, 24
		// or 32 bytes and the IV to 16, or cipher init throws and the method returns null.
		byte[] skeyBytes = key.getBytes();
		byte[] ivBytes = iv_key.getBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		Uri uri = Uri.parse(filePath);

		try {
			CipherInputStream myCipherIs = null;
			InputStream is = null;

			try {
				is = context.getContentResolver().openInputStream(uri);

				Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5Padding");
				ciph.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
				myCipherIs = new CipherInputStream(is, ciph);

				ByteArrayOutputStream mArrayOutputStream=new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n = myCipherIs.read(buf);

				while (n!=-1)
				{
					mArrayOutputStream.write(buf, 0, n);
					n = myCipherIs.read(buf);
				}
				byte[] b=mArrayOutputStream.toByteArray();
				mArrayOutputStream.close();
				myCipherIs.close();

				decrypted = new String(b);
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} finally {
				// Closing the CipherInputStream also closes the stream it wraps, so only one of
				// the two needs closing.
				if (myCipherIs != null)
					myCipherIs.close();
				else if (is != null)
					is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return decrypted;
	}

	/**
	 * A null argument is ignored and the earlier reader stays set. The EpubVideo overload below
	 * follows the same rule.
	 */
	public void setReaderInstance(EPUBReader mEPUBReader) {
		if (mEPUBReader != null) {
			this.mEPUBReader = mEPUBReader;
		}
	}
	//Movie Player
	public void setReaderInstance(EpubVideo mEpubVideo) {
		if (mEpubVideo != null) {
			this.mEpubVideo = mEpubVideo;
		}
	}

	public EPUBReader getReaderinstance() {
		return this.mEPUBReader;
	}

	public float getWebviewContentWidth() {
		return webviewContentWidth;
	}

	public void setWebviewContentWidth(float webviewContentWidth) {
		this.webviewContentWidth = webviewContentWidth;
	}

	public EpubSelectionItem isAlreadyBookmarked(String bookId,String opfId,String pageNumber)
	{
		Logger.debug(this.getClass(),"The bookmarked value is bookid"+bookId
				+" the chapter id" +opfId+ " page number is" +pageNumber);
		return mController.isBookmarkExist(bookId, opfId, pageNumber,EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
	}

	public int addEpubSelection(EpubSelectionItem item)
	{
		return mController.addEpubSelection(item);
	}

	public EpubSelectionItem getEpubSelectionItem(Integer id)
	{
		return mController.getEpubSelectionItemfromTable(id);
	}

	public void updateEpubSelection(EpubSelectionItem item)
	{
		mController.updateEpubSelection(item);
	}

	public void deleteEpubSlectionItem(Integer id)
	{
		mController.deleteEpubSelection(id);
	}

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId)
	{
		return mController.getAllEpubNotesAndHighlights(bookId);
	}

	public List<EpubSelectionItem> getAllSyncedEpubBookmarks(String bookId) {
		return mController.getAllEpubSelectionsForBook(bookId,EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
	}

	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId)
	{
		return mController.getAllEpubBookmarks(bookId);
	}

	public List<EpubSelectionItem> getAllHighLight(String bookId,String chapterId)
	{
		return mController.getAllEpubNotesAndHighlights(bookId,chapterId);
	}

	public EpubSelectionItem getLastSyncPage(String shelfId)
	{
		return mController.getLastReadSyncPage(shelfId);
	}

	/**
	 * Gets the controller again from the context before writing the shelf item to the books table.
	 */
	public void setLastPageOfBook(ShelfItem item)
	{
		mController = BookstoreClient.getInstance(context);
		mController.updateBooksTable(item);

	}

	public String getCacheDirectory() {
		return this.cacheDirectory;
	}

	/**
	 * Returns READER_THEME_WHITE when no theme has been saved.
	 */
	public int getTheme(Context con) {

		SharedPreferences sharedPref = con.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
		return sharedPref.getInt("reader_theme", ReaderConstants.READER_THEME_WHITE);
	}

	/**
	 * con must be an EPUBReader, or the cast throws ClassCastException. An unknown theme value
	 * leaves the colours as they are but is still saved. commit writes the preference
	 * synchronously, and the options menu is invalidated so it is rebuilt for the new theme.
	 */
	public void setTheme(int theme, Context con) {

		EPUBReader epub = (EPUBReader)con;
		View view = epub.findViewById(com.zendanor.client.android.bookstore.R.id.webview_layout);

		// 0: day, 1: sepia, 2: night
		switch (theme) {
			case ReaderConstants.READER_THEME_WHITE:
				epub.getActionBar().setBackgroundDrawable(con.getResources().getDrawable(com.zendanor.client.android.bookstore.R.drawable.reader_header));
				view.setBackgroundColor(con.getResources().getColor(com.zendanor.client.android.bookstore.R.color.White));
				break;
			case ReaderConstants.READER_THEME_BLACK:
				epub.getActionBar().setBackgroundDrawable(con.getResources().getDrawable(com.zendanor.client.android.bookstore.R.drawable.reader_header_black));
				view.setBackgroundColor(con.getResources().getColor(com.zendanor.client.android.bookstore.R.color.Black));
				break;
			case ReaderConstants.READER_THEME_SEPIA:
				epub.getActionBar().setBackgroundDrawable(con.getResources().getDrawable(com.zendanor.client.android.bookstore.R.drawable.reader_header_sepia));
				view.setBackgroundColor(con.getResources().getColor(com.zendanor.client.android.bookstore.R.color.reader_sepia_backgroud));
				break;
			default:
				break;
		}

		epub.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE).edit()
				.putInt("reader_theme", theme).commit();


		ActivityCompat.invalidateOptionsMenu((epub));
	}

	/**
	 * Static, so the flag is shared by all callers and keeps its value across activity instances.
	 */
	public static boolean isConfigurationChanged() {
		return isConfigurationChanged;
	}

	public static void setConfigurationChanged(boolean isConfigurationChanged) {
		EPUBManager.isConfigurationChanged = isConfigurationChanged;
	}

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	/**
	 * Get Number of videos
	 */
	public String getNumberOfVideos() {
		return NumberOfVideos;
	}
	/**
	 * Set Number of Videos
	 */
	public void setNumberOfVideos(String numberOfVideos) {
		NumberOfVideos = numberOfVideos;
	}

	/**
	 * Get Title
	 */
	public String getTitle() {
		return Title;
	}
	/**
	 * Set Title
	 */
	public void setTitle(String title) {
		Title = title;
	}
	/**
	 * Get the EBook Title
	 */
	public String geteBookTitle() {
		return eBookTitle;
	}
	/**
	 * Set the EBook Title
	 */
	public void seteBookTitle(String eBookTitle) {
		this.eBookTitle = eBookTitle;
	}
	String temp_href;
	String temp_ref;

	private String eBookTitle;

}
