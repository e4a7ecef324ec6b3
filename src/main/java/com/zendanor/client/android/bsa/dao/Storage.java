/*
 * Declares the whole data-access contract of the client: books on the shelf and in the catalog,
 * categories, server settings, EPUB and PDF selections such as bookmarks, notes and highlights,
 * image-shelf entries, print records and per-book languages. StorageFactory hands out a single
 * lazily built SqliteStorageImpl as the implementation, so callers obtain a Storage through it
 * rather than constructing one. The int codes declared at the top are passed into the paged list
 * and count queries, which take them together with offset, limit and String filters.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.Cursor;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.CatalogLanguage;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields of an interface are implicitly public, static and final, so each constant below is fixed
 * even though final is not written, and assigning to one does not compile.
 */
public interface Storage {

	/**
	 * Unlike the int codes below it is a String, so it matches the type of the String filter
	 * parameters, such as bookFilter, rather than sortBy.
	 */
	public static String ALL_BOOKS_STRING_FILTER = "QUERY_EBOOKS_TABLE";

	/**
	 * Sort and filter types used when querying the bookshelf and the catalog.
	 */
	public static int SORTBY_ALL = 0;
	public static int SORTBY_YETTODOWNLOAD = 1;
	public static int SORTBY_DOWNLOADED = 2;
	public static int SORTBY_LIKE = 3;
	public static int SORTBY_CATEGORY = 4;
	public static int SORTBY_TITLE_ASC = 5;
	public static int SORTBY_TITLE_DESC = 6;
	public static int SORTBY_NAME_ASC = 7;
	public static int SORTBY_NAME_DESC = 8;
	public static int SORTBY_AUTHOR_DESC = 9;
	public static int SORTBY_AUTHOR_ASC = 10;
	public static int SORTBY_LANGUAGE_FILTER = 11;
	/**
	 * The codes are not contiguous: they run 0 to 11, then 20 and 21, then 40 and 41, so code that
	 * indexes an array by them or checks a range must handle each value on its own.
	 */
	public static int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	public static int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static int SORTBY_PUBLISHED_DATE_DSC = 41;

	/**
	 * UPDATE_BOOKSHELF (1) and UPDATE_CATLOGS_BOOKSHELF (0) reuse the values of
	 * SORTBY_YETTODOWNLOAD and SORTBY_ALL, so a bare int cannot tell the two families apart; keep
	 * them in separate parameters.
	 */
	public static int UPDATE_BOOKSHELF = 1;

	public static int UPDATE_CATLOGS_BOOKSHELF = 0;

	public int addBookshelfBook(ShelfItem book);

	public int addBookshelfBooks(List<ShelfItem> books);

	public int addCategories(List<Category> categories);

	public int addCategory(Category category);

	public int addCatlogBook(CatalogItem book);

	public int addCatlogBooks(List<CatalogItem> books);

	public int addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMap);

	/**
	 * Get all the global setting of the server.
	 * 
	 * @return Map of all settings.
	 */
	public Map<String, String> getAllSettings();

	public List<ShelfItem> getAllFromBooksTable();

	public ShelfItem getBookshelfItem(String bookId);

	public List<ShelfItem> getBookshelfItems();

	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId);

	public CatalogItem getCatalogBook(String productId);

	/**
	 * Returns the catalog book item from the stored catalog.
	 */
	public List<CatalogItem> getCatalogBooks();

	/**
	 * Get all the categories from the DB.
	 * 
	 * @return List of categories.
	 */
	public List<Category> getCategories();

	/**
	 * Return the sub categories of given category.
	 * 
	 * @param categoryId
	 *            Parent category id for which sub categories to be retrieve.
	 * @return List of sub categories.
	 */
	public List<Category> getSubCategories(String categoryId);

	public List<ShelfItem> getBackup();

	/**
	 * Get the books for the specified accounts.
	 * 
	 * @param bookType
	 */
	public List<ShelfItem> getBookItemsByAccount(Account bookType);

	/**
	 * Returns the bookshelf items based on given sort by, offset and limit.
	 * 
	 * @param sortBy
	 * @param bookFilter
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<ShelfItem> getBookselfItems(int sortBy, int offset, int limit,
			String bookFilter, String sortOrder, String filterLanguage);

	/**
	 * Returns the bookshelf items count
	 * 
	 * @return
	 */
	public int getBookselfItemsCount();
	
	/**
	 * Returns the bookshelf items Contain Atleast one Video Book in Bookshelf item.
	 */
	public boolean getBookselfItemsContainVideoBooks();
	
	/**
	 * Paged form of the no-argument getCatalogBooks, taking the same parameters in the same order
	 * as getBookselfItems: a SORTBY code, offset and limit, then the book filter, sort order and
	 * language filter.
	 */
	public List<CatalogItem> getCatalogBooks(int sortBy,
			int offset, int limit, String bookFilter,
			String sortOrder, String filterLanguage);

	public int setUpdatedDate(String bookId, String date);
	
	/**
	 * Has the same parameters as getShelfCategoryCount; the two are told apart only by name,
	 * catalog counts here and shelf counts there.
	 */
	public int getCategoryCount( int type, String filter , String language, String subCategoryCount);
	
	public int getShelfCategoryCount( int type, String filter , String language, String subCategoryCount);

	public String getServerCpUrlSettings(String string);

	public int updateEpubSelection(
			EpubSelectionItem updatedepubSelectionItem);

	/**
	 * Overloaded with a form that drops bookmarktype; choose this one when the selection type
	 * matters.
	 */
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,
			int bookmarktype);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);

	public int deleteEpubSelection(Integer annotId);

	public int updateEpubSelections(List<EpubSelectionItem> selectionList);

	/**
	 * Despite the is prefix it returns an EpubSelectionItem rather than a boolean, looked up by
	 * book, chapter, location and selection type, so callers inspect the returned item.
	 */
	public EpubSelectionItem isBookmarkExist(String bookId, String chapterId,
			String location, int selectionType);

	public int addEpubSelection(EpubSelectionItem selectionItem);

	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
			String userId);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
			String userId);

	public EpubSelectionItem getLastReadSyncPage(String bookId);

	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);
	
	  public String getImageDescription(String bookId, String resourcesId);
	
	 /**
	  * Unlike the other sync methods, which return an int, this returns an array of
	  * ContentProviderResult, Android's batch result type, so callers read the outcome item by
	  * item.
	  */
	 public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubs);

	  public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubs);

	  public EpubSelectionItem getEpubSelectionItemfromTable(Integer integer);

	  public int updateEpubSelectionViaSync(List<EpubSelectionItem> epubs);
	  
	  public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubsync, int type);
	  
	  public int addSetting(String key, String value);

	  public int addSettings(Map<String, String> settings);
	  
	  public int deleteSetting(String key);

		public int updateSetting(String key, String value);
		public Map<String, String> getSettings(String baseURL);
		
		public boolean isHavingThumbImage(String bookId);
		

		public boolean isHavingMediumImage(String bookId);
		
		public void updateThumbImage(String bookId , String filePath);
		

		public void updateMediumImage(String bookId , String filePath);
		
		/**
		 * Returns a raw Cursor, so the caller owns it and must close it after reading;
		 * getImageListOfChapter takes the same arguments and returns a list instead.
		 */
		public Cursor getAllImagesOfChapter(String chapterId , String folderPath);
		
		
		
		public List<ImageShelfVO>  getImageListOfChapter(String chapterId , String folderPath);
		public List<String>  getChapterListForImageShelf(String bookId);
		public List<String>  getImageListOfChapterForImageShelf(String bookId , String chapterId);

		/**
		 * Takes prebuilt ContentProviderOperation entries, so the caller assembles the operations
		 * before the call.
		 */
		public int addImageShelf( ArrayList<ContentProviderOperation> ops);

		public int deleteImageShelf( String bookId);

	  public int updateBookamrksBasedonTocOpfId(String bookId, String oldTOCId, String newTOCId);
	  
	  public int deleteBookshelfBook(String bookId);
	  
	  public int deleteCatlogBook(String bookId);
	  
	  /**
	   * CatalogLanguage declares the request types REQ_TYPE_INSERT (1), REQ_TYPE_UPDATE (2),
	   * REQ_TYPE_DELETE (3) and REQ_TYPE_DELETE_ALL (4), whose names match this reqType parameter.
	   */
	  public int querySupportLanguagesTable(int reqType, String bookId, String catalogId, CatalogLanguage language);
	  
	  public CatalogLanguage getCatalogLanguage(String bookId, String catalogId);
	  
	  public int deleteMyBookshelf(int catalogid);
	  
	  public int deleteCategory(String catalogId);
	  
	  public int updateCategory(String categoryId, String categoryName);
	  
	  public int updateCatlogBook(CatalogItem book);
	  
	  public int updateBookshelfBook(ShelfItem item);
	  
	  /**
	   * Overloaded: this form takes no book, while the next sets status, percentage and path for
	   * one book id.
	   */
	  public int updateDownloadStatus();
	  
	  public int updateDownloadStatus(String bookid , int status , int downloadPercentage,String path);
	  
	  public int updatePDFNotesAndHighlights(EpubSelectionItem updatedepubSelectionItem, long pageNumber);
	  
	  public EpubSelectionItem getPDFSelectionItemfromTable(long selectionId);
	  
	  public List<EpubSelectionItem> getAllPdfNotesForBook(String code);
	  
	  public int deleteSoldebexBookmark(Integer selectionId);
	  
	  public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId);
	   
	   public int updateSoldebexBookmark(EpubSelectionItem bookmark);
	   
	   public EpubSelectionItem getSoldebexBookMark(String tocId,int pageNumber);
	   
	   public int addSoldebexBookmark(EpubSelectionItem bookmark);
	   
	   public int addSoldebexPrint(PrintConfigurationItem printconfigProp) ;
	   
	   public PrintConfigurationItem getPrintPdfDetail(String printId);		
		
	   public String getPrintStatus(String printId);
	   
	   public int updateBookThumbImage(String bookid , String path , int status);
	   
	   
	   public int deleteSoldebexAnnot(Integer selectionId);
	   
	   public int deleteSoldebexPrint(PrintConfigurationItem printConfigurationItem);
	   
	   public int deleteBookFromBooksTable(String bookid);
	   
	   /**
	    * Dates are written through setUpdatedDate as a String but read back here as a long, so the
	    * two formats must be kept convertible.
	    */
	   public long getLastUpdatedDate(String bookid);
	   
	   public int updateBooksTable(ShelfItem shelfItem);
	   
	   public int updateBooksTableEnc(ShelfItem shelfItem);
	    
	   public int updateBookshelf(List<ShelfItem> books);
	   
	   public int getCPBooksCount();
       
       /**
        * Returns CatalogItem objects, not ShelfItem, even though it takes a shelfId.
        */
       public List<CatalogItem> getShelfItemsByLanguageFilter(String shelfId , String language , int sortBy, int type, int offset, int limit);
       
       public int getCatalogsCount();
       
}
