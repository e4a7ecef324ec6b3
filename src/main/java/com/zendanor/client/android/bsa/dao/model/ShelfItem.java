/*
 * Describes a book on a shelf, adding user, reading progress, storage and sync fields to the
 * inherited catalog data. The format checks and the file name come from the inherited getFormat
 * and getId, compared with the TYPE_ codes declared here. A version counter tracks changes not yet
 * synced: setSynced(false) adds one, setSynced(true) resets it to zero, and isSynched is true
 * while it is zero or below.
 */
package com.zendanor.client.android.bsa.dao.model;

public class ShelfItem extends CatalogItem {

	private static final long serialVersionUID = 2808734103986594543L;
	
	/**
	 * Codes for the bookType field. They start at 11, so they do not overlap the format codes 1 to
	 * 8 below.
	 */
	public static final int BOOK_TYPE_LIBRARY = 11;
	public static final int BOOK_TYPE_RETAIL = 12;
	public static final int BOOK_TYPE_CP = 13;
	public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
	public static final int BOOK_TYPE_DROPBOX = 15;
	public static final int BOOK_TYPE_CP_USER = 16;
	
	/**
	 * Format codes that isPDF, isEPUB and getFileName compare with getFormat(). PDF and EPUB each
	 * have two codes, one with a DRM prefix and one without.
	 */
	public static final int TYPE_EBOOK = 1;
	public static final int TYPE_AUDIOBOOK = 2;
	public static final int TYPE_VIDEOBOOK = 3;
	public static final int TYPE_INTERACTIVEBOOK = 4;
	public static final int TYPE_DRMPDF = 5;
	public static final int TYPE_DRMEPUB = 6;
	public static final int TYPE_EPUB = 7;
	public static final int TYPE_PDF = 8;
	
	private String userId;
	private String downloadDate;
	
	private String subscriptionStartDate;
	private String subscriptionEndDate;
	private int readCount;
	private int readStatus;
	/**
	 * This int is separate from the Integer lastReadPage further down. It is read through
	 * getLastReadpage and setLastReadpage, the Integer through getLastReadPage and
	 * setLastReadPage, and setting one does not change the other.
	 */
	private int lastReadpage;
	private String lastReadDate;
	private int userRating;
	private String downloadedFileLocation;
	/**
	 * Count of changes not yet synced; zero or below means synced.
	 */
	private int version;

	/**
	 * Boxed, so it is null until set, unlike the primitive progress fields above.
	 */
	private Integer lastReadPage;
	private Float lastReadPercent;
	private String lastViewedDate;
	private Boolean libraryBookDeleteContent;
	private Boolean libraryBookDeleteUserSelection;
	
	private String fileSize;
	private String author;
	private String accountId;
	private String serverUrl;
	private String bookTitle;
	private Integer bookType;
	private String libraryBookUserName;
	private String siteId;
	private String institutionID;
	private String entitlementUrl;
	private String bookStorageUri;
	private String encKey;
	private String uniqueKey;
    private String video_enabled;
    /**
     * Starts as an empty string, while the other string fields start as null.
     */
    private String contentModified = "";

	private String subEndDate;
	private String subStartDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	public void setSubscriptionStartDate(String subscriptionStartDate) {
		this.subscriptionStartDate = subscriptionStartDate;
	}

	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public void setSubscriptionEndDate(String subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}

	/**
	 * Overrides the parent accessor so the count comes from this class's own readCount field.
	 */
	@Override
	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getLastReadpage() {
		return lastReadpage;
	}

	public void setLastReadpage(int lastReadpage) {
		this.lastReadpage = lastReadpage;
	}

	public String getLastReadDate() {
		return lastReadDate;
	}

	public void setLastReadDate(String lastReadDate) {
		this.lastReadDate = lastReadDate;
	}

	public int getUserRating() {
		return userRating;
	}

	public void setUserRating(int userRating) {
		this.userRating = userRating;
	}
	
	/**
	 * Example: starting from version 0, two calls to setSynced(false) give 2, and isSynched
	 * returns false. After setVersion(-1) the item still counts as synced.
	 */
	public boolean isSynched(){
		return  version <= 0;
	}
	/**
	 * Repeated false calls keep counting up. Past Integer.MAX_VALUE the increment wraps to a
	 * negative number, which isSynched then reads as synced.
	 */
	public void setSynced(boolean synced){
		if(synced){
			this.version = 0; 
		}
		else{
			this.version++;
		}
	}

	public void setVersion(int version){
		this.version = version;
	}

	/**
	 * Overrides the parent accessors so the location is kept in this class's own field.
	 */
	@Override
	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	@Override
	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	/**
	 * True for both PDF format codes, 5 and 8. Any other code, including the EPUB ones, gives
	 * false.
	 */
	@Override
	public boolean isPDF() {
		int format = this.getFormat(); 
		return format == TYPE_DRMPDF || format == TYPE_PDF;
	}
	
	@Override
	public boolean isEPUB(){
		int format = this.getFormat();
		return format == TYPE_DRMEPUB || format == TYPE_EPUB;
	}
	
	/**
	 * Picks the extension from the format: 6 or 7 give .epub, 5 or 8 give .pdf, and any other code
	 * gives .reader. For example, id 42 with format 8 gives "42.pdf", and with format 2 gives
	 * "42.reader".
	 */
	public String getFileName() {
		int format = this.getFormat();
		String fileExtn = format == TYPE_EPUB || format == TYPE_DRMEPUB ? ".epub" : (format == TYPE_DRMPDF
				|| format == TYPE_PDF ? ".pdf" : ".reader");
		return this.getId() + fileExtn;
	}
	
	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	

	public Integer getBookType() {
		return bookType;
	}

	public void setBookType(Integer bookType) {
		this.bookType = bookType;
	}

	public String getLibraryBookUserName() {
		return libraryBookUserName;
	}

	public void setLibraryBookUserName(String libraryBookUserName) {
		this.libraryBookUserName = libraryBookUserName;
	}
	

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	
	

	
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	
	
	public String getFileSize() {
		return fileSize;
	}

	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	
	public Integer getLastReadPage() {
		return lastReadPage;
	}

	public void setLastReadPage(Integer lastReadPage) {
		this.lastReadPage = lastReadPage;
	}

	public Float getLastReadPercent() {
		return lastReadPercent;
	}

	public void setLastReadPercent(Float lastReadPercent) {
		this.lastReadPercent = lastReadPercent;
	}

	public String getLastViewedDate() {
		return lastViewedDate;
	}

	public void setLastViewedDate(String lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getInstitutionID() {
		return institutionID;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	
	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
	
	

	public String getEntitlementUrl() {
		return entitlementUrl;
	}

	public void setEntitlementUrl(String entitlementUrl) {
		this.entitlementUrl = entitlementUrl;
	}

	public String getBookStorageUri() {
		return bookStorageUri;
	}

	public void setBookStorageUri(String bookStorageUri) {
		this.bookStorageUri = bookStorageUri;
	}

	public Boolean getLibraryBookDeleteContent() {
		return libraryBookDeleteContent;
	}

	public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
		this.libraryBookDeleteContent = libraryBookDeleteContent;
	}

	public Boolean getLibraryBookDeleteUserSelection() {
		return libraryBookDeleteUserSelection;
	}

	public void setLibraryBookDeleteUserSelection(Boolean libraryBookDeleteUserSelection) {
		this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
	}

    public String getEncKey() {
        return encKey;
    }

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public String getVideo_enabled() {
		return video_enabled;
	}

	public void setVideo_enabled(String video_enabled) {
		this.video_enabled = video_enabled;
	}
	public String getContentModified() {  return contentModified; }

	public void setContentModified(String contentModified){ this.contentModified = contentModified; }

}
