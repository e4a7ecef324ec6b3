/*
 * Security implementation that manages a master UUID in GoogleVersionPreferences and uses it to
 * encrypt and decrypt random keys and user IDs through EncryptionTool and DecryptionTool. The
 * root-response operations do nothing and return false or null, and root access is always reported
 * as not given.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.client.android.bsa.provider.Account;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.List;
import java.util.UUID;

public class SecureUUID implements Security {
	
	private GoogleVersionPreferences mGooglePlayPreferences;
	private Context mContext;
	
	public SecureUUID(Context context){
		this.mContext = context;
		mGooglePlayPreferences =  GoogleVersionPreferences.getGoogleAppVersion(context);
	}

	@Override
	public void createMasterKey() {
		// Has to run before getMasterKey can return a value.
		mGooglePlayPreferences.setMasterUUID();	
	}

	@Override
	public String getMasterKey() {
		
		// The plain stored UUID is used first; the decrypted value is read only when that is null.
		String masterUUID = mGooglePlayPreferences.getRandomUUID();
		if(masterUUID == null){
			masterUUID = mGooglePlayPreferences.getDecryptedRandomUUID();
		}
		return masterUUID;
	}
	
	@Override
	public String getAndroidId() {
		return  Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	//Hex string of the most significant bits of a random UUID.
	@Override
	public String generateRandomUUIDForBookContent(){
		long mostSignificantBits= UUID.randomUUID().getMostSignificantBits();
		// Leading zeros are dropped, so the string has at most 16 hex digits; a negative value
		// gives exactly 16 in two's complement.
		return Long.toHexString(mostSignificantBits);
	}
	
	
	
	public String encryptRandomKey(String randomKey){
		// User IDs and random keys are encrypted the same way, using the current master key from
		// getMasterKey.
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(randomKey, getMasterKey());
	}
	
	public String decryptRandomKey(String randomKey){
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(randomKey, getMasterKey());
	}
	
	public String encryptUserId(String userId){
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(userId, getMasterKey());
	}
	
	public String decryptUserId(String encryptedUserId){
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(encryptedUserId, getMasterKey());
	}

	@Override
	public boolean deleteDeviceData(boolean isSuAvailable) {
		return false;
	}

	@Override
	public boolean backGroundLogout(Account account) {
		return false;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {	
		return null;
	}

	@Override
	public boolean killProcess(String processName) {
		return false;
	}

	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

}
