/*
 * Static helpers shared by the security code: the book download path, the path of an extracted
 * item, USB device detection, random hex IDs and the account-based checks on shelf items.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Utility class to provide common functionality.
 * 
 */
public class Utility {
 
	/**
	 * Computed once at class load from external storage; RootAccess deletes this folder.
	 */
	private static String DEFUALT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separatorChar + "book";
	static Toast toast = null;
	static WindowManager.LayoutParams layoutParams = null;

	/**
	 * Checks if any USB device is attached.
	 * 
	 * @param context
	 * @return true if the USB manager lists at least one device
	 */
	public  static boolean checkUsbConnectedToDevice(Context context){
		// getDeviceList lists devices attached while the phone acts as USB host.
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> usbObject =usbManager.getDeviceList();
		System.out.println("Usb connected is"+((usbObject!=null && !usbObject.isEmpty())));
		return (usbObject!=null && !usbObject.isEmpty());
	}


	public static String getExtractedBookPath(ShelfItem item){

		StringBuilder builder = new StringBuilder();
			// Produces "<download path>/<item id>".
			builder.append(DEFUALT_DOWNLOAD_PATH).append(File.separator)
					                     .append(item.getId());
					                     
		return builder.toString();
	}
	
	
	/* Returns the default download path; the account name is not used.
	 */
	public static String getBooksPathForAccount(String accountShortName) {

		StringBuilder builder = new StringBuilder();

	    builder.append(DEFUALT_DOWNLOAD_PATH);
		return builder.toString();
	}
	
	/**
	 * Same hex scheme as SecureUUID: at most 16 digits, with leading zeros dropped.
	 */
	public static String generateRandomUUIDForBookContent(){
		long mostSignificantBits= UUID.randomUUID().getMostSignificantBits();
		String randomUUIDString = Long.toHexString(mostSignificantBits);
		System.out.println("random UUID generated");
		return randomUUIDString;
	}
	
	public static boolean  isCPBook( ShelfItem shelfItem ) {
		// True only when the trimmed account ID is exactly "0"; a null account ID throws.
		if(shelfItem.getAccountId().trim().equals(Integer.toString(0))) {
			return true;
		}
		
		return false;
	}
	
	
	public static boolean  isRetailUserBook( ShelfItem shelfItem ) {
		
		// Returns true for any item, including null.
		return true;
	}
	
	public static String getDefaultDownloadPath(){
		return DEFUALT_DOWNLOAD_PATH;
	}
	
}
