/*
 * Reads a book file into a String. Most paths are decoded with AESEncryption.decodeFileCBC using
 * the key and ivKey fields, but a path containing one fixed string is read as raw bytes instead.
 * The input stream and output buffer are instance fields, reused by each call.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;

import com.zendanor.android.commons.AESEncryption;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ReaderHelper {
	private Context context;
	private InputStream is;
	private ByteArrayOutputStream os;
	private byte[] key = "YOUR_AES_KEY_16B".getBytes(); // 128 bit key
	private byte[] ivKey = "YOUR_AES_IV_16BY".getBytes(); // 128 bit IV
	
	public ReaderHelper(Context context){
		this.context = context;
	}
	
	public String getDecodedData(String filePath) throws FileNotFoundException, UnsupportedEncodingException{
		if(!filePath.contains("9781433520235"))
		{
			is = new FileInputStream(filePath);
			// A null result from the decoder becomes an UnknownError; otherwise the output is
			// decoded as UTF-8.
			os  =AESEncryption.decodeFileCBC(key, ivKey, 2, is);
			if(os!=null)
			{
				return new String(os.toByteArray(),"UTF-8");
			}
			else
			{
				throw new UnknownError();
			}
		}
		else{
			try{
				is = new FileInputStream(filePath);
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		        int bufferSize = 256;
		        byte[] buffer = new byte[bufferSize];

		        // we need to know how may bytes were read to write them to the byteBuffer
		        int len = 0;
		        // read returns -1 at end of file. Only len bytes of each 256-byte chunk are
		        // copied, so a short last read adds no stale data.
		        while ((len = is.read(buffer)) != -1){
		            byteBuffer.write(buffer, 0, len);
		        }
		        // and then we can return your byte array.
		        byteBuffer.flush();
		        byteBuffer.close();

		        // Uses the platform default charset, unlike the UTF-8 of the decoded branch. An
		        // IOException leads to a null return after the stream is closed.
		        return new String(byteBuffer.toByteArray());
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(is!=null){
					try{
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		
	}
}
