package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Inverse of EncryptionTool (AES/CBC, keys and IVs as their first 16 UTF-8 bytes, zero-padded),
 * and the decoding of the store's data: CP book pages (server key and IV), the retail book
 * password and the fields of the entitlement files (.ipef with the shared key, .ief with the
 * transaction time as key). Each method returns null when its input can't be decrypted.
 */
public class DecryptionTool {

	/** Opens a page given as a file:// or content:// URL, or as a plain path. */
	private static InputStream openPage(String fileUri, Context context) throws Exception {
		Uri uri = Uri.parse(fileUri);
		if (uri.getScheme() == null) {
			return new FileInputStream(fileUri);
		}
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return context.getContentResolver().openInputStream(uri);
	}

	private static String decryptPage(String fileUri, Context context, String key, String iv) {
		if (fileUri == null || key == null || iv == null) {
			return null;
		}
		try {
			return new String(EncryptionTool.aes(Cipher.DECRYPT_MODE, EncryptionTool.CBC_PKCS5, key,
					iv, EncryptionTool.readAll(openPage(fileUri, context))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptBase64(String transformation, String encrypted, String key,
			String iv) {
		if (encrypted == null || key == null) {
			return null;
		}
		try {
			return new String(EncryptionTool.aes(Cipher.DECRYPT_MODE, transformation, key, iv,
					Base64.decode(encrypted.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A page of a CP book, encrypted by the store with the book's key and IV. */
	public static String decryptEpubBookPage(String fileUri, String key, String iv, Context context) {
		return decryptPage(fileUri, context, key, iv);
	}

	/** A page encrypted at extraction by EncryptionTool with the book's random key. */
	public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String fileUri, Context context,
			String randomKey) {
		return decryptPage(fileUri, context, randomKey, EncryptionTool.SHARED_IV);
	}

	public static String decryptRandomKeyWithMasterKeyAndIV(String encryptedRandomKey,
			String masterKey) {
		return decryptBase64(EncryptionTool.CBC_PKCS5, encryptedRandomKey, masterKey,
				EncryptionTool.SHARED_IV);
	}

	public static String decryptUniqueIdentifierWithSharedKeyAndIV(String encryptedIdentifier) {
		return decryptBase64(EncryptionTool.CBC_PKCS5, encryptedIdentifier,
				EncryptionTool.SHARED_KEY, EncryptionTool.SHARED_IV);
	}

	/** The zip password of a retail book, from the book's encKey (shared key and IV). */
	public static String decryptRetailUserString(String encKey) {
		return decryptBase64(EncryptionTool.CBC_PKCS5, encKey, EncryptionTool.SHARED_KEY,
				EncryptionTool.SHARED_IV);
	}

	/** A field of a pre-entitlement (.ipef) file (shared key and IV). */
	public static String DecryptIpefNodeValues(String value) {
		return decryptBase64(EncryptionTool.CBC_PKCS5, value, EncryptionTool.SHARED_KEY,
				EncryptionTool.SHARED_IV);
	}

	/** A descriptive field of an entitlement (.ief) file: Base64 text, not encrypted. */
	public static String DecodeIefNodeValues(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.decode(value.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A protected field of an entitlement (.ief) file, keyed by its transaction time. */
	public static String DecryptIefNodeValues(String transactionTime, String value) {
		return decryptBase64(EncryptionTool.CBC_PKCS5, value, transactionTime,
				EncryptionTool.SHARED_IV);
	}

	/**
	 * As DecryptIefNodeValues for fields encrypted without padding (block-sized or zero-filled);
	 * trailing zero bytes are dropped.
	 */
	public static String DecryptWithOutPaddingIefNodeValues(String transactionTime, String value) {
		String plain = decryptBase64(EncryptionTool.CBC_NO_PADDING, value, transactionTime,
				EncryptionTool.SHARED_IV);
		if (plain == null) {
			return null;
		}
		int end = plain.length();
		while (end > 0 && plain.charAt(end - 1) == '\0') {
			end--;
		}
		return plain.substring(0, end);
	}
}
