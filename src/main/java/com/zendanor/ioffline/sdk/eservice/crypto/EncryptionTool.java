package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.util.Base64;

import com.zendanor.android.commons.AESEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own protected data with AES/CBC/PKCS5Padding; DecryptionTool is its inverse.
 * A key or IV string is used as its first 16 UTF-8 bytes, zero-padded (as AESEncryption does).
 * Book pages: per-book random key with the shared IV, written in place as raw bytes. Keys and
 * the master UUID at rest: Base64 text, with the master key and shared IV, or the shared key and IV.
 */
public class EncryptionTool {

	/** Placeholder shared secrets of the app; the real values are not part of the sources. */
	static final String SHARED_KEY = "YOUR_SHARED_KEY";

	static final String SHARED_IV = "YOUR_SHARED_IV";

	static final String CBC_PKCS5 = "AES/CBC/PKCS5Padding";

	static final String CBC_NO_PADDING = "AES/CBC/NoPadding";

	static byte[] keyBytes(String key) {
		return AESEncryption.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
	}

	static byte[] aes(int mode, String transformation, String key, String iv, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(keyBytes(key), "AES"),
				new IvParameterSpec(keyBytes(iv)));
		return cipher.doFinal(data);
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String encryptToBase64(String plain, String key, String iv) {
		if (plain == null || key == null) {
			return null;
		}
		try {
			return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, CBC_PKCS5, key, iv,
					plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encrypts an extracted book page in place with the book's random key and the shared IV.
	 * Returns false (the page left as it was) when it can't be read or written.
	 */
	public static boolean encryptEpubBookPageWithRandomKeyAndSharedIV(File page, Context context,
			String randomKey) {
		try {
			byte[] encrypted = aes(Cipher.ENCRYPT_MODE, CBC_PKCS5, randomKey, SHARED_IV,
					readAll(new FileInputStream(page)));
			FileOutputStream out = new FileOutputStream(page);
			try {
				out.write(encrypted);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** A book's random key (or a user id) encrypted with the device master key. */
	public static String encryptRandomKeyWithMasterKeyAndIV(String randomKey, String masterKey) {
		return encryptToBase64(randomKey, masterKey, SHARED_IV);
	}

	/** The master UUID as it is stored in the preferences. */
	public static String encryptUniqueIdentifierWithSharedKeyAndIV(String uniqueIdentifier) {
		return encryptToBase64(uniqueIdentifier, SHARED_KEY, SHARED_IV);
	}
}
