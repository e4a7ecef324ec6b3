/*
 * Contract with two shown implementations: SecureUUID handles master-key storage and encryption,
 * and RootAccess handles the root response of deleting data, logging out and killing processes;
 * each returns null, false or nothing for the other group.
 */
package com.zendanor.ioffline.security;

import com.zendanor.client.android.bsa.provider.Account;

import java.util.List;

public interface Security {
	
	public boolean isRootAccessGiven();
	
	public void createMasterKey();
	
	public String getMasterKey();
	
	public String getAndroidId();
	
	public String generateRandomUUIDForBookContent();
	
	public String encryptRandomKey(String randomKey);
	
	public String decryptRandomKey(String randomKey);
	
	public String encryptUserId(String userId);
	
	public String decryptUserId(String encryptedUserId);
	
	/**
	 * The boolean return reports the implementation's own success rule, not a uniform guarantee.
	 */
	public boolean deleteDeviceData(boolean isSuAvailable);
	
	public boolean backGroundLogout(Account account);
	
	public List<Account> whichAccountsLoggedIn();
	
	public boolean killProcess(String processName);
	
}
