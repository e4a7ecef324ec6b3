/*
 * A single shared instance writes and reads bitmaps as compressed files in a thumbnails subfolder
 * of the cache folder. Reads and writes both turn the key into a file name through fileFor, so a
 * key finds its file only if it is passed the same way to both. decodeSampledBitmapFromFile is
 * static and does not touch the cache folder.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps decoded cover and page images as files in the app's cache folder, one file per key. */
public class DiskCacheManager {

	private static DiskCacheManager instance;

	private final File cacheDir;

	private DiskCacheManager(Context context) {
		cacheDir = new File(context.getCacheDir(), "thumbnails");
		cacheDir.mkdirs();
	}

	public static synchronized DiskCacheManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context sets the folder; later calls ignore the context they
			// pass.
			instance = new DiskCacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	private File fileFor(String key) {
		// Each character other than letters, digits, dot, underscore and hyphen becomes an
		// underscore: "book/12:cover" turns into "book_12_cover", so keys that differ only in such
		// characters share one file.
		return new File(cacheDir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = fileFor(key);
		// Returns null when the file is absent, and BitmapFactory also returns null when the file
		// cannot be decoded.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void addBitmapToDiskCache(String key, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (key == null || bitmap == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
			// The quality value of 90 affects only lossy formats. Opening the FileOutputStream
			// truncates any earlier file stored under the same key.
			bitmap.compress(format, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Decodes an image file, sampled down by powers of two while it stays above the requested size (0 = full size). */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqHeight, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only outHeight and outWidth and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (reqHeight > 0 && reqWidth > 0) {
			// The sample size doubles while both halved sides still reach the request. For a
			// 2000x1500 file with reqHeight 300 and reqWidth 400: size 2 gives 1000x750 and size 4
			// gives 500x375, which both pass; size 8 gives 250 < 400, so 4 is used.
			while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
