package com.zendanor.client.android.bsa.dao.model;

/**
 * An account whose books are on the shelf (see the columns in Accounts).
 */
public class Account {

	private String accountId;
	private String portalUrl;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getPortalUrl() {
		return portalUrl;
	}
}
