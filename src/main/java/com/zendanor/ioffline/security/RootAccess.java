/*
 * Security implementation for the root-response path. It launches a recursive delete of the
 * download folder, signs the bookstore client out, reports signed-in accounts and kills processes
 * through CheckRootAccess. Every key, ID and encryption method here is a no-op or returns null.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bsa.provider.Account;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class RootAccess implements Security {

	Context context;
	
	public RootAccess(Context context){
		    Logger.debug(getClass(), "RootAccess:: implementation called");
			this.context = context;
	}

	@Override
	public void createMasterKey() {
		return;
	}

	@Override
	public String getMasterKey() {
		return null;
	}
	
	@Override
	public String getAndroidId() {
		return null;
	}
	
	
	@Override
	public String generateRandomUUIDForBookContent(){
		return null;
	}
	
	
	@Override
	public boolean deleteDeviceData(boolean isSuAvailable){
		// isSuAvailable is not used; the path comes from Utility.getDefaultDownloadPath.
		String location = Utility.getDefaultDownloadPath();
		boolean isDeleted = false;
		if(new File(location).exists()){
		    String cmd = "rm -r "+location;
		    Runtime r=Runtime.getRuntime();
		       try {
				r.exec(cmd);
				// Set once the process is launched; exec does not wait, so true does not mean the
				// files are already gone.
				isDeleted = true;
			} catch (IOException e) {
				isDeleted = false;
			}
		}
		return isDeleted;
	}
	
	
	@Override
	public boolean backGroundLogout(Account account){
		BookstoreClient bookstore;
		try {
			bookstore = (BookstoreClient) BookstoreClient.getInstance(context);
			bookstore.logout();
			return true;
		} catch (BookstoreException e) {
			e.printStackTrace();
		}
		// Returns false when logout threw.
		return false;
	}
	
	
	@Override
	public List<Account> whichAccountsLoggedIn(){
		// The bookstore client holds one signed-in user at a time.
		if (BookstoreClient.getInstance(context).isSignedUp()) {
			// The placeholder Account only signals that one user is signed in; callers use the
			// list's size.
			return Collections.singletonList(new Account());
		}
		return null;
	}
	
	@Override
	public String decryptRandomKey(String randomKey){
		return null;
	};
	
	@Override
	public String encryptRandomKey(String randomKey){
		return null;
	};
	
	@Override
	public String decryptUserId(String userId){
		return null;
	};
	
	@Override
	public String encryptUserId(String userId){
		return null;
	};
	
	@Override
	public boolean killProcess(String processName){
		return CheckRootAccess.killProcess(processName);
	}
	
	@Override
	public boolean isRootAccessGiven(){
		return CheckRootAccess.isRootAccessGiven();
	}
}
