package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.UUID;

/**
 * Static helpers for the reader: book storage paths, brightness, toasts, dialog sizing and bitmap
 * decoding.
 */
public class Utility {

	private static String DEFUALT_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/book";
	/**
	 * Shared by every method here that reads window attributes; each call overwrites it with the
	 * latest activity's attributes.
	 */
	static WindowManager.LayoutParams layoutParams;

	public static String getBooksPathForAccount(String accountId) {
		return DEFUALT_DOWNLOAD_PATH;
	}

	public static String getDefaultDownloadPath() {
		return DEFUALT_DOWNLOAD_PATH;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Applies the reader brightness to the activity window, never going
	 * below 0.2.
	 */
	public static void setBrightness(Activity activity, Intent intent) {

		float brightness = ReaderConstants.getBrightness();

		layoutParams = activity.getWindow().getAttributes();

		// For example, a stored 0.05 is raised to 0.2; values at or above 0.2 pass through
		// unchanged.
		if (brightness < ReaderConstants.MIN_BRIGHTNESS) {
			brightness = ReaderConstants.MIN_BRIGHTNESS;
		}
		layoutParams.screenBrightness = brightness;
		activity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Returns the stored brightness level, falling back to the system
	 * brightness (or -1 if it is unavailable).
	 */
	public static float getDeviceBrightness(Activity activity) {
		float currentBrightness = -1;

		try {
			// The system setting is 0 to 255, scaled to 0 to 1; for example, 128 gives about
			// 0.502.
			currentBrightness = android.provider.Settings.System.getInt(activity.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		//Retrieve Stored brightness Level from SharedPreferences

		SharedPreferences settings= activity.getSharedPreferences("booknamebrightness",
				Context.MODE_PRIVATE);

		if(Logger.isDebugLevel())
		{
			Log.i("","brightnessLevel from getDeviceBrightness"+settings.getFloat("booknamebrightness level",currentBrightness));
		}
		// The stored value wins; currentBrightness is returned only when no value was saved.
		return settings.getFloat("booknamebrightness level", currentBrightness);
	}

	public static int[] setDialogDimention(Context context, Activity activity) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int width;
		
		// At rotation 0 or 180 the display height is used, otherwise the width. Example: 1280
		// gives width 640 and height 211.
		width = (int) (((display.getRotation() == Surface.ROTATION_0 || display
				.getRotation() == Surface.ROTATION_180) ? display.getHeight()
				: display.getWidth()) * .5);
		int height = (int) (width * .33);
		
		int[] dimentionArray = { 0, 0 };
		if (Logger.isDebugLevel()) {
			Log.i("TestDialogWidth", "width" + width + "height" + height
					+ "orientation" + display.getOrientation());
			
		}
		dimentionArray[0] = width;
		dimentionArray[1] = height;
		return dimentionArray;
	}

	/**
	 * One toast instance is reused, so a new message replaces the view of the one currently
	 * showing.
	 */
	static Toast toast;

	/**
	 * Inflates the custom toast layout showing the given message.
	 */
	public static View getToastView(Activity mActivity, String message) {
		LayoutInflater inflater = LayoutInflater.from(mActivity
				.getApplicationContext());
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) mActivity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);		
		return layout;
	}

	/**
	 * Shows the message in the shared toast, creating it on first use.
	 */
	public static void showToast(final Activity mActivity,
			final String message, final int length) {
		// On first use the toast is created and the call recurses once; the second pass takes the
		// non-null branch and shows it.
		if (toast != null) {
			toast.setView(getToastView(mActivity, message));
			toast.setDuration(length);
			toast.show();
		} else {
			toast = new Toast(mActivity.getApplicationContext());
			showToast(mActivity, message, length);
		}
	}

	public static void showToast(final Activity mActivity, final int msg_resId,
			final int length) {
		String message;
		if (toast != null) {
			message=mActivity.getApplicationContext().getResources().getString(msg_resId);
			toast.setView(getToastView(mActivity, message));
			toast.setDuration(length);
			toast.show();

		} else {
			toast = new Toast(mActivity.getApplicationContext());
			showToast(mActivity, msg_resId, length);
		}
	}

	public static void showToast(final Dialog dailogobj,
			final int msg_resId, final int length) {
		String message;
		Activity mActivity = dailogobj.getOwnerActivity();
		if (toast != null) {
			message=mActivity.getApplicationContext().getResources().getString(msg_resId);
			toast.setView(getToastView(mActivity, message));
			toast.setDuration(length);
			toast.show();

		} else {
			toast = new Toast(mActivity.getApplicationContext());
			// Delegates to the Activity overload using the dialog's owner activity.
			showToast(mActivity, msg_resId, length);
		}
	}

	public static boolean checkUsbConnectedToDevice(Context context) {
		UsbManager manger = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> device = manger.getDeviceList();
		System.out.println("Usb connected is" + (device != null
				&& !device.isEmpty()));
		return device != null && !device.isEmpty();
	}
	
	public static  boolean isDropBoxBook(ShelfItem book)
	{
		String accountId = book.getAccountId();
		// Trimming lets padded ids still match; a null account id (a store book) matches none.
		String accountIdTrim = accountId == null ? "" : accountId.trim();
		// Only the account id "-37" counts as a Dropbox book.
		return accountIdTrim.equals(Integer.toString(-37));
	}
	
	public static boolean isCPBook(ShelfItem book)
	{
		String accountId = book.getAccountId();
		String accountIdTrim = accountId == null ? "" : accountId.trim();
		// Only the account id "0" counts as a CP book.
		return accountIdTrim.equals(Integer.toString(0));
	}
	public static boolean isRetailUserBook(ShelfItem book)
	{
		// Any account id other than "0" or "-37", null included, is treated as a retail user book.
		return !isCPBook(book) && !isDropBoxBook(book);
	}
	
	public static String getExtractedBookPath(CatalogItem book,Context context)
	{
		GoogleVersionPreferences googleVersionPrefer= GoogleVersionPreferences.getGoogleAppVersion(context);
		
		String uId;
		
		// Ids containing an underscore resolve under the cp uid; all others use the regular uid.
		if(!book.getId().contains("_"))
			uId=googleVersionPrefer.getuId();
		else
			uId=googleVersionPrefer.getcpUid();
			
			
		String bookpath=Environment.getExternalStorageDirectory().getPath()+File.separatorChar+"book"+File.separator+uId+File.separatorChar+book.getId()+File.separatorChar;
		String defaultBookPath=DEFUALT_DOWNLOAD_PATH+File.separator+uId+File.separatorChar+book.getId()+File.separatorChar;
		
		File file=new File(bookpath);
		File defaultfile=new File(defaultBookPath);
		
		// Prefers the default download folder when that book directory already exists there.
		// Otherwise it falls back to the "book" folder at the external storage root. Both paths
		// end with a separator.
		if(!defaultfile.exists()){
		
			return bookpath;
		}
		else
		{
			
		bookpath=DEFUALT_DOWNLOAD_PATH+File.separator+uId+File.separatorChar+book.getId()+File.separatorChar;
		return bookpath;
		}
		
		
	}
	
	
	public static String getMigratedBookPath(ShelfItem book)
	{
		return DEFUALT_DOWNLOAD_PATH+File.separator+book.getId();
	}
	
	public static String generateRandomUUIDForBookContent()
	{
		UUID uuid = UUID.randomUUID();
		// Keeps only the upper 64 bits as unpadded hex, so the result is at most 16 characters and
		// may be shorter.
		String myRandom = Long.toHexString(uuid.getMostSignificantBits());
		System.out.println("random UUID generated");
		return myRandom;
		
	}
	
	
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode fills only outWidth/outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}
		BitmapFactory.decodeFileDescriptor(fd, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within both requested bounds keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);

			// Use the height ratio for landscape images and the width ratio
			// otherwise.
			inSampleSize = width > height ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// Example: 8000x1000 image, requested 800x600. Landscape picks heightRatio 2, but
			// 8,000,000/4 exceeds the 960,000 cap, so it steps to 3 (about 888,889 pixels).
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public static int getDiviceOrientation(Context context,Activity activity){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int orientation=1;
		// Returns 0 for rotation 0 or 180 and 1 for 90 or 270.
		if (display.getRotation() == Surface.ROTATION_0 ||display.getRotation() == Surface.ROTATION_180) {
		 orientation=0;
		}else{
			orientation=1;
		}
		if (Logger.isDebugLevel()) {
			
			Log.i("TestDialogWidth", "orientation" + display.getOrientation());
			
		}
		return orientation;
	}
}
