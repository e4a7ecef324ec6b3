package com.zendanor.ioffline.sdk.eservice.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fields of the entitlement files as the entitlement service writes them: .ief fields keyed by
 * the file's transaction time, padded or zero-filled; descriptive fields only Base64.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementFieldsTest {

	private static String encrypt(String transformation, String key, byte[] plain) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptionTool.keyBytes(key), "AES"),
				new IvParameterSpec(EncryptionTool.keyBytes(EncryptionTool.SHARED_IV)));
		return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
	}

	@Test
	public void iefFieldsAreReadWithTheTransactionTime() throws Exception {
		String time = "1700000000123";
		String url = "http://127.0.0.1:8080/packs/b1.ief";
		assertEquals(url, DecryptionTool.DecryptIefNodeValues(time,
				encrypt("AES/CBC/PKCS5Padding", time, url.getBytes(StandardCharsets.UTF_8))));

		byte[] zeroFilled = new byte[32];
		System.arraycopy("0123456789abcdef0".getBytes(StandardCharsets.UTF_8), 0, zeroFilled, 0, 17);
		assertEquals("0123456789abcdef0", DecryptionTool.DecryptWithOutPaddingIefNodeValues(time,
				encrypt("AES/CBC/NoPadding", time, zeroFilled)));

		assertNull("a damaged field gives null",
				DecryptionTool.DecryptWithOutPaddingIefNodeValues(time, "not base64 %%"));
		assertEquals("Tom & Jerry", DecryptionTool.DecodeIefNodeValues(
				Base64.encodeToString("Tom & Jerry".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
	}
}
