/*
 * IntentService that runs the root response on its worker thread. It takes security module 1 from
 * SecurityProvider, and if root access is granted it lists signed-in accounts, deletes device
 * data, logs those accounts out and kills the app's own process.
 */
package com.zendanor.ioffline.security;

import android.app.IntentService;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.provider.Account;

import java.util.List;

public class SecurityService extends IntentService {

	private Security mSecurity;
	
	public SecurityService() {
		super("SecurityService");
	}

	/**
	 * The given name is ignored and the worker always uses "SecurityService".
	 */
	public SecurityService(String name) {
		super("SecurityService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 1);
		boolean isSuAvailable = mSecurity.isRootAccessGiven();
		if(isSuAvailable){
			// Accounts are collected before deletion and logout so the logout loop still has them.
			List<Account> accounts =  mSecurity.whichAccountsLoggedIn();
			mSecurity.deleteDeviceData(isSuAvailable);
			doBackgroundLogout(accounts);
			boolean result = mSecurity.killProcess(getApplicationContext().getPackageName());
			// Falls back to killing this process directly when the module's kill reports failure.
			if(!result){
				  android.os.Process.killProcess(android.os.Process.myPid());
			}
		}else{
			Logger.debug(getClass(),"result is false on handleIntent");
		}
		Logger.debug(getClass(),"Called on handleIntent");
	}
	
	
	private void doBackgroundLogout(List<Account> accounts){
		// A null account list ends the loop at once instead of throwing.
		for(int i=0;accounts!=null && i<accounts.size();i++){
			mSecurity.backGroundLogout(accounts.get(i));
		}
	}
	

}
