package com.zendanor.client.android.bookstore.webservice.download;

import java.nio.charset.StandardCharsets;

/**
 * An AES key and IV pair made by EncryptionKeyGenerator (16 characters each).
 */
public class KeyIVHolder {

	private String key;

	private String iv;

	public void setKey(String key) {
		this.key = key;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public byte[] getKey() {
		return key.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getIv() {
		return iv.getBytes(StandardCharsets.UTF_8);
	}
}
