package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * Column names and content URIs of the accounts table.
 */
public class Accounts
{
	public static final String TABLE_NAME = "accounts";
	/**
	 * All content URIs here share the AUTHORITY from BooksInterface, which must match the
	 * authority the content provider is registered under.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ BooksInterface.AUTHORITY + "/accounts");
	public static final String ACCOUNT_NAME = "accountName";
	public static final String ACCOUNT_ID = "accountId";
	public static final String LOGO_URL = "logoUrl";
	public static final String PASSCODE = "passCode";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String PORTAL_URL = "portalUrl";
	public static final String ENCRYPTION_KEY = "encKey";
	public static final String LAST_UPDATED = "lastUpdated";
	/**
	 * To identify the account is either in enable state or disable state
	 */
	public static final String ENABLE_ACCOUNT = "enable";

	public static final String IS_LOGGED_IN="isLoggedIn";
	
	/**
	 * Returns the content URI for the given account id.
	 * 
	 * @param accountId
	 * @return Uri
	 */
	public static Uri getAccountsIdUri(String accountId){
		// accountId is appended as-is, with no encoding, so a '/', '?' or '#' in it would change
		// the URI path. Example: id 42 gives .../accounts/accountId/42.
		return Uri.parse("content://"
				+ BooksInterface.AUTHORITY + "/accounts/accountId/"+accountId);
	}

	/**
	 * Returns the content URI for the given account name.
	 * 
	 * @param accountName
	 * @return Uri
	 */
	public static Uri getAccountsNameUri(String accountName){
		return Uri.parse("content://"
				+ BooksInterface.AUTHORITY + "/accounts/accountName/"+accountName);
	}
	public static final String DESCRIPTION = "description";

}
