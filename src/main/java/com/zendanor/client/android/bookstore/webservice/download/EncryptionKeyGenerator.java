package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionKeyGenerator {

	private String pref_commonkey = "pref_common_key";
	private String CommonKey = "common_key";
	private SharedPreferences pref;
	private String commonKeyValue="";
	private Context context;
	
	/**
	 * 
	 * @param context context
	 */
	public EncryptionKeyGenerator (Context context) {
		this.context = context;
		createSharedPreference();
	}
	
	
	/**
	 * Generate key n IV based on SHA Algorithm.
	 * 
	 * @param meassage 			The message the key and IV are derived from.
	 * @return holder			An object for {@link KeyIVHolder} that represents KEY-IV Pairs used for encryption 
	 */
	public KeyIVHolder getKeyAndIV(String meassage){
		// This is the secrete key which is used to SHA algorithm for generating the encryption key.
		String secrete_key = "YOUR_SECRET_KEY";
		// This text is used to generate the common key using SHA algorithm.
		// The common key is used to generate the encryption key 
		String commonSharedSecret = "YOUR_COMMON_SHARED_SECRET";
		
		try{
		// Common key is generated
		String commonKey = generateCommonKey(commonSharedSecret,secrete_key);
		// Encryption key and IV is generated using the common key 
		String key_iv = createSHA(meassage,commonKey);
		//creating the holder object which is to be used in the Encryption-Decryption
		KeyIVHolder holder = new KeyIVHolder();
		key_iv = key_iv.trim();
		holder.setKey(key_iv.substring(0, 16));
		holder.setIv(key_iv.substring(key_iv.length()-16));
		
		return holder;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Common Key will remain same until the application is uninstalled.
	 * Common Key is generated based on two parameter. and used as like
	 * secrete key for encryption on another process.
	 * @param message 		The message the common key is derived from.
	 * @param secrete_key	Secrete key for the SHA algorithm
	 * @return common key
	 * @throws Exception
	 */
	private String generateCommonKey(String message, String secrete_key) throws Exception{
		commonKeyValue = getCommonKey();
		if(commonKeyValue.isEmpty()){
			commonKeyValue = createSHA(message,secrete_key);
			commonKeyValue = commonKeyValue.trim();
			commonKeyValue = commonKeyValue.substring(0,16);
			setCommonKey(commonKeyValue);
		}
		return commonKeyValue;
	}
	
	/**
	 * Create encrypted key using SHA
	 * @param message		The message that need to be encrypted using SHA Algorithm
	 * @param key			Key for the SHA algorithm
	 * @return				SHA Generated Key
	 * @throws Exception
	 */
	private String createSHA(String message,String key) throws Exception {
		Mac sha256_HMAC = Mac.getInstance( "HmacSHA256" );
	    SecretKeySpec secret_key = new SecretKeySpec( key.getBytes( "UTF-8" ), "HmacSHA256" );
	    sha256_HMAC.init( secret_key );
	    String encryptedText = Base64.encodeToString( sha256_HMAC.doFinal( message.getBytes( "UTF-8" ) ), Base64.DEFAULT );
		return encryptedText;
	}
	

	
	private void createSharedPreference(){
		pref = context.getSharedPreferences(pref_commonkey, Context.MODE_PRIVATE);
	}

	private void setCommonKey(String key){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(CommonKey,key);
		editor.commit();
	}

	private String getCommonKey(){
		String common_key = pref.getString(CommonKey, "");
		return common_key;
	}
}
