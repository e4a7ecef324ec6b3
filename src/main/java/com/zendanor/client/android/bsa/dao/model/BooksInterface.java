package com.zendanor.client.android.bsa.dao.model;

/**
 * Content URI interface to return the database uri based on authority. Table
 * columns of the Content URIs.
 * 
 * 
 */
public interface BooksInterface {
	final String AUTHORITY = "com.zendanor.aha.android.bsa";

	final String AUTHOR = "author";
	final String BOOK_FORMAT = "bookFormat";
	final String BOOK_ID = "bookId";
	final String BOOK_RATING = "bookRating";
	final String BOOK_STORAGE_URI = "bookStorageUri";
	final String BOOK_TITLE = "bookTitle";
	final String COVER_ART_URL = "coverArtUrl";
	final String DESCRIPTION = "description";
	final String DOWNLOAD_STATUS = "downloadStatus";
	final String ENCRYPTION_KEY = "encKey";
	final String ENTITLEMENT_URL = "entitlementUrl";
	final String FILE_SIZE = "fileSize";

	final String LAST_READ_PAGE = "lastReadPage";
	final String LAST_READ_PERCENT = "lastReadPercent";
	final String LAST_VIEWED_DATE = "lastViewedDate";
	final String READ_COUNT = "readCount";

	/**
	 * The column string is account_Id, whereas Accounts.ACCOUNT_ID is accountId, so the two
	 * same-named constants are not interchangeable.
	 */
	final String ACCOUNT_ID = "account_Id";
	final String SERVER_URL = "serverUrl";
	final String SITE_ID = "siteId";
	final String SUB_END_DATE = "subEndDate";
	final String SUB_START_DATE = "subStartDate";
	final String THUMBNAIL_URI = "thumbnailUri";
	final String UNIQUE_KEY = "uniqueKey";
	final String USER_ID = "userId";
	final String USER_RATING = "userRating";
	final String INSTITUTION_ID = "institutionID";

}
