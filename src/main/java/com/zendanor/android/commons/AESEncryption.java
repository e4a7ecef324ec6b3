/*
 * Wraps the platform's AES cipher for strings and streams through static methods that keep no
 * state between calls. encrypt and decrypt turn a text passphrase into a 16-byte key with copyOf
 * and use the provider's default AES transformation. decodeFileCBC decrypts a stream in CBC mode
 * with a key and IV the caller supplies, and picks the padding from the int constants. Every
 * method catches its checked exceptions, prints the stack trace and returns null instead of
 * throwing.
 */
package com.zendanor.android.commons;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    /**
     * Padding selectors for decodeFileCBC; any value other than PKCS5PADDING or PKCS7PADDING falls
     * through to no padding.
     */
    public static final int NOPADDING = 0;
    public static final int PKCS5PADDING = 1;
    public static final int PKCS7PADDING = 2;

    /**
     * Returns a new array of exactly length bytes: a shorter source is zero-filled at the end and
     * a longer one is cut. For example, a 3-byte key becomes 16 bytes with 13 trailing zeros, and
     * a 20-byte key keeps only its first 16 bytes.
     */
    public static byte[] copyOf(byte[] original, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length,length));
        return copy;
    }

    public static String encrypt(String plainText, String secretKey) {
        try {
            // Select encryption algorithm
            byte[] key = secretKey.getBytes("ASCII");
            // Forcing 16 bytes yields a 128-bit AES key whatever the passphrase length, so two
            // passphrases that share their first 16 characters give the same key.
            key = copyOf(key, 16);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] plainTextBytes = (plainText.getBytes("UTF-8"));
            byte[] buf = cipher.doFinal(plainTextBytes);
            // Flag 0 is Base64.DEFAULT, which wraps the output into lines and ends it with a
            // newline.
            String base64EncryptedString = Base64.encodeToString(buf, 0);
            return base64EncryptedString;
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(NoSuchPaddingException e) {
            e.printStackTrace();
        } catch(InvalidKeyException e) {
            e.printStackTrace();
        } catch(IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch(BadPaddingException e) {
            e.printStackTrace();
        }
        // Reached only after a caught checked exception; unchecked ones, such as a null argument,
        // still propagate to the caller.
        return null;
    }
    public static String decrypt(String encryptedString, String secretKey) {
        try {
            byte[] key = secretKey.getBytes("ASCII");
            key = copyOf(key, 16 ); // use only first 128 bit
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The UTF-8 bytes of encryptedString are passed to the cipher as the ciphertext
            // itself.
            byte[] encryptedStringBytes = encryptedString.getBytes("UTF-8");
            byte[] buf = cipher.doFinal(encryptedStringBytes);
            // The cipher's output is returned Base64-encoded with the same default flag as
            // encrypt.
            String base64DecryptedString = Base64.encodeToString(buf, 0);
            return base64DecryptedString;
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(NoSuchPaddingException e) {
            e.printStackTrace();
        } catch(InvalidKeyException e) {
            e.printStackTrace();
        } catch(IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch(BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * bk must be a valid AES key length (16, 24 or 32 bytes) and iv must be 16 bytes, otherwise
     * init throws and null is returned. The caller keeps ownership of encryptedFileStream, which
     * is not closed here.
     */
    public static ByteArrayOutputStream decodeFileCBC(byte[] bk,byte[] iv, int encryptionType, InputStream encryptedFileStream){
        try {
            SecretKeySpec aesKey = new SecretKeySpec(bk, "AES");
            Cipher aesCipher = null;
            if(encryptionType == PKCS7PADDING) {
                aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } else if(encryptionType == PKCS5PADDING) {
                aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } else {
                // Without padding the ciphertext length must be a multiple of the 16-byte block
                // size.
                aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            }
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            CipherInputStream fis = new CipherInputStream(encryptedFileStream, aesCipher);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buff = new byte[256];
            // Reads in 256-byte chunks until -1; the CipherInputStream finishes the cipher when
            // the source ends, so the final block is written too.
            int i = fis.read(buff);

            while (i != -1) {
                outputStream.write(buff, 0, i);
                i = fis.read(buff);
            }
            outputStream.flush();
            // Closing a ByteArrayOutputStream has no effect, so the returned stream can still be
            // read with toByteArray.
            outputStream.close();
            return outputStream;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts one fixed file to a fixed output path with a built-in key and IV in CBC/PKCS5 mode,
     * then prints the elapsed milliseconds.
     */
    private static void decodeCBCEPUB() {
        try {

            String key ="CDD3sAFS34dSDFS3";

            String iv = "AB345a78901F3456";
            byte[] bk = key.getBytes();
            // The IV comes from the platform default charset and must come to exactly 16 bytes for
            // IvParameterSpec to be accepted by init.
            byte[] biv = iv.getBytes();
            IvParameterSpec ivspec = new IvParameterSpec(biv); // transform
            // String to
            // IvParameter Spec
            // Info : constructor
            // with
            // parameter IV must be
            // of type byte[16]
            SecretKeySpec aesKey = new SecretKeySpec(bk, "AES");
            Cipher aesCipher = Cipher
                    .getInstance("AES/CBC/PKCS5Padding");
            // used the same as encrypting, but now in DECRYPT_MODE
            long start = System.currentTimeMillis();
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, ivspec);

            File file = new File("C:\\Users\\testuser\\Downloads\\epub_cbc_full_enc_img_embeded\\OEBPS\\ap1.xhtml");
            FileInputStream fis = new FileInputStream(file);

            CipherInputStream cis = new CipherInputStream(fis, aesCipher);
            FileOutputStream fos = new FileOutputStream(
                    "D:\\TEST\\decrpt-cbc-"+"ap1.xhtml");

            byte[] buff = new byte[256];
            int i = cis.read(buff);

            while (i != -1) {
                fos.write(buff, 0, i);
                i = cis.read(buff);
            }
            fos.flush();
            fos.close();
            long end = System
                    .currentTimeMillis();
            System.out.println("Decryption EPUB in CBC MODE  time "
                    + (end - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
