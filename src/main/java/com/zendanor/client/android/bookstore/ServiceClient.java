/*
 * Declares what the store screens and tasks ask of the store client: sign-in and settings, sync,
 * catalogue and shelf data, downloads, the image shelf, EPUB selections, and PDF bookmarks, notes
 * and printing. BaseActivity gets its instance from BookstoreClient.getInstance and passes it to
 * the sign-in, registration and sign-out tasks. The account and sync operations declare the
 * checked BookstoreException, and the configuration download and stream methods declare plain
 * Exception. The remaining methods return their values with no checked failure.
 */
package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The store client: sign-in, catalogue and bookshelf sync, downloads and the
 * local catalogue, shelf and selection data. {@link BookstoreClient} is the implementation.
 */
public interface ServiceClient {

	// settings and sign-in
	void init();

	void updateSettingsDB();

	/**
	 * BaseActivity's sign-in dialog starts AHALogin with this client and the trimmed user name and
	 * password.
	 */
	void login(String userName, String password) throws BookstoreException;

	void socialLogin(JSONObject socialuserdetails, String Provider, String Socialemail) throws BookstoreException;

	/**
	 * BaseActivity hands NewAccount only a name and password that were confirmed and are not
	 * empty.
	 */
	void createNewAccount(String userName, String password) throws BookstoreException;

	/**
	 * Called by BaseActivity's ForgotPassword on a worker thread with a trimmed, non-blank
	 * address. The message of a thrown exception is shown to the user in an alert.
	 */
	void forgotPassword(String userName) throws BookstoreException;

	/**
	 * Both the sign-out dialog and AlertDialogActivity start the logout task with this client.
	 */
	void logout() throws BookstoreException;

	/**
	 * Reports its outcome as a boolean and can also fail with BookstoreException.
	 */
	boolean deRegister() throws BookstoreException;

	boolean isSignedUp();

	int isPreviousUser(String currentUserId);

	Map<String, String> getSetting();

	void setHost(String host);

	String getBooKWebURL(String bookId);

	String getServerCpUrlSettings(String url);

	boolean isBuyButtonEnabled();

	void openProductPage(String productPage);

	void setLatestsyncAnchor(boolean status);

	boolean getPublisherUpdated();

	Context getContext();

	// sync
	void doSync(SyncListener listener) throws BookstoreException;

	/**
	 * A sync with no listener argument, which declares BookstoreException like doSync.
	 */
	void doSyncForSplashScreen() throws BookstoreException;

	// catalogue and shelf
	List<Category> getCategories();

	List<Category> getSubCategories(String categoryId);

	int getCatalogsCount();

	int getCategoryCount(int sort, String categoryid, String sortby, String sortDir);

	/**
	 * Takes the same sort, category, sortby and sortDir arguments as getCategoryCount, so a count
	 * and the matching rows can be asked for with one set of values.
	 */
	List<CatalogItem> getCatalogs(int index, int count, int sort, String categoryid, String sortby, String sortDir);

	/**
	 * Shelf counterpart of getCatalogs, with the same argument list, returning ShelfItem rows.
	 */
	List<ShelfItem> getBookselfItems(int index, int count, int sort, String categoryid, String sortby, String sortDir);

	int getBookselfItemsCount();

	int getShelfCategoryCount(int isDownloaded, String text, String categoryId, String id);

	boolean getBookselfItemsContainVideoBooks();

	CatalogItem getCatalogBook(String bookId);

	ShelfItem getShelfItem(String bookID);

	ShelfItem getBookItemFromBooksTable(String BookID);

	ShelfItem getBookshelfItemFromBookshelfTable(String bookID);

	List<ShelfItem> getAllFromBooksTable();

	List<ShelfItem> getBackup();

	List<ShelfItem> getBookItemsByAccount(Account mAccount);

	int getCPBooksCount();

	int addBookshelfBook(ShelfItem shelfItem);

	void addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMapping);

	int updateBooksTable(ShelfItem shelfItem);

	int deleteBookFromBooksTable(String bookID);

	void deleteAllFromBookshelfTable();

	void resetCatalog();

	void updateBookReadCount(ShelfItem shelfItem);

	void updateBookLastViewedDate(ShelfItem shelfItem);

	void updateBookContentUpdated(ShelfItem shelfItem);

	String getBooksCacheDirectory();

	// downloads
	void addToDownloadBasket(CatalogItem catalogItem);

	void addToImageDownloadBasket(ImageDownloadTask task);

	boolean isrun();

	DownloadBookQueue getDownloadBasket();

	/**
	 * ConcurrentLinkedQueue is non-blocking and can be shared between threads without outside
	 * locking.
	 */
	ConcurrentLinkedQueue<String> getConcurrentLinkedQueue();

	/**
	 * Returns a plain Object, which carries no state of its own.
	 */
	Object getDownloadLock();

	/**
	 * A boxed Boolean, so it can be null as well as true or false.
	 */
	Boolean getIsDownloadLocked();

	void setIsDownloadLocked(Boolean isDownloadLocked);

	/**
	 * One overload takes a whole list of shelf items. The other takes a single book by id and
	 * content path, plus the destroyed flag.
	 */
	void deleteBook(List<ShelfItem> shelfArray);

	void deleteBook(String bookId, String contentPath, boolean destroyed);

	// image shelf
	boolean checkIfFileGotUpdated(String bookId);

	long getServerStamp(String bookId);

	/**
	 * Declares plain Exception, so callers have to catch Exception broadly, as with
	 * getConfigurationStream.
	 */
	void DownloadConfigurationFile(String imageServerURL) throws Exception;

	void closeConfigFileStream();

	InputStream getConfigurationStream(String URL) throws Exception;

	String getConfigFileName(String bookId);

	/**
	 * Takes a list of ContentProviderOperation objects that the caller builds in advance.
	 */
	int addImageShelf(ArrayList<ContentProviderOperation> mOperations);

	List<String> getChapterListForImageShelf(String BookId);

	List<String> getImageListOfChapterForImageShelf(String BookId, String chapterName);

	int deleteImageShelf(String bookId);

	String getImageDescription(String BookId, String chapter);

	List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterName);

	// EPUB selections
	int updateEpubSelection(EpubSelectionItem epubNotesAndHighlightsItem);

	int deleteEpubSelection(Integer selectionId);

	List<EpubSelectionItem> getAllEpubSelectionsForBook(String BookID, int selectionType);

	/**
	 * Same as the overload above but without the selectionType argument.
	 */
	List<EpubSelectionItem> getAllEpubSelectionsForBook(String BookID);

	EpubSelectionItem isBookmarkExist(String bookId, String opfId, String tagId, int selectionType);

	int addEpubSelection(EpubSelectionItem item);

	EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId);

	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId);

	/**
	 * Unlike the other add methods, which return an int, this returns ContentProviderResult
	 * objects.
	 */
	ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> selectionItemList);

	int deleteEpubSelectionViaSync(List<EpubSelectionItem> item);

	int updateEpubSelectionViaSync(List<EpubSelectionItem> item);

	int updateEpubSelections(List<EpubSelectionItem> item);

	EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubItem, int i);

	List<EpubSelectionItem> getSelectionList(String bookId, String opfId, int selectionType);

	List<EpubSelectionItem> getAllEpubBookmarks(String bookID);

	List<EpubSelectionItem> getAllBookMarksForEpub(String bookID, String opfId);

	EpubSelectionItem getLastReadSyncPage(String BookID);

	int updateBookamrksBasedonTocOpfId(String bookId, String oldTocOpfId, String newTocOpfId);

	List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException;

	void syncOnlineBookMarks() throws BookstoreException;

	void syncOfflineBookMarks(ShelfItem item) throws BookstoreException;

	void syncOfflineHighlights(ShelfItem item) throws BookstoreException;

	void syncOfflineServices(ShelfItem item);

	// PDF bookmarks, notes and print settings
	EpubSelectionItem getPDFSelectionItemfromTable(long selectionId);

	/**
	 * The selection type is a long here, while the other selection methods take an int.
	 */
	int updatePDFNotesAndHighlights(EpubSelectionItem item, long type);

	int addSoldebexBookmark(EpubSelectionItem item);

	int deleteSoldebexBookmark(Integer selectionId);

	int updateSoldebexBookmark(EpubSelectionItem item);

	EpubSelectionItem getSoldebexBookMark(String pageNumber, int type);

	int deleteSoldebexAnnot(Integer selectionId);

	List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookID);

	List<EpubSelectionItem> getAllPdfNotesForBook(String bookID);

	void syncOfflineServicesPDF(ShelfItem item);

	List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem item) throws BookstoreException;

	void syncOnlineBookMarksPDF(ShelfItem item) throws BookstoreException;

	/**
	 * Declares BookstoreException, like the other print and sync operations that take a ShelfItem.
	 */
	void offlinePrintPdf(ShelfItem item, String damsID) throws BookstoreException;

	String getPrintStatus(String damsId);

	PrintConfigurationItem getPrintDetail(String printID);

	int deleteDBpdfPrintStatus(PrintConfigurationItem item);

	int addDBpdfPrintStatus(PrintConfigurationItem item);
}
