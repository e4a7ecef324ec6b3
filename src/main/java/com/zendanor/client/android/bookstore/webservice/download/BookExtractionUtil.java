package com.zendanor.client.android.bookstore.webservice.download;

import android.util.Base64;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens a content-provider book: a downloaded PDF that came AES-CBC encrypted with the entitlement's key and IV. */
public class BookExtractionUtil {

	/** Replaces the encrypted file at filePath with its plain PDF; key and iv are Base64 text. Leaves the file as it is when decryption fails. */
	public static void decryptPDFBook(String filePath, String key, String iv, ShelfItem item) {
		ByteArrayOutputStream plain;
		try (InputStream in = new FileInputStream(filePath)) {
			plain = AESEncryption.decodeFileCBC(Base64.decode(key, Base64.DEFAULT), Base64.decode(iv, Base64.DEFAULT),
					AESEncryption.PKCS5PADDING, in);
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}
		if (plain == null) {
			return;
		}
		File tmp = new File(filePath + ".dec");
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			plain.writeTo(out);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return;
		}
		tmp.renameTo(new File(filePath));
	}
}
