/*
 * Ensures a cache directory exists and locates an unpacked EPUB's advanced table-of-contents NCX
 * file, passing its absolute path to AdvanceNcxDbHandler. parseBook builds the path from the book
 * folder, the first root file's folder and the manifest's NCX name, then parseAdavnceTOCNCX
 * constructs the handler for its side effects.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.activity.advance.AdvanceNcxDbHandler;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;

import java.io.File;

public class AdvExtractEpub {
	private File cacheDirectory;
	Context mContext;
	private boolean fileflag = false;

	public AdvExtractEpub(String outZipPath, Context oContext) {
		cacheDirectory = new File(outZipPath);
		mContext = oContext;
		if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "*****All ready UnZiped******");
			}
		} else {
			cacheDirectory.mkdirs();
		}

	}

	public void parseBook(String bookName, EPub ePub) throws ParserException {
		// Needs at least one root file. For example, bookName resolving to /data/b1 with root
		// folder OEBPS gives /data/b1/OEBPS/, and the NCX name is appended to that below.
		String ncxDefaultPath = new File(bookName).getAbsolutePath()
				+ File.separatorChar + ePub.getRootFiles().get(0).getRootFolderPath()
				+ File.separatorChar;
		if (Logger.isDebugLevel()) {
			Log.d("AdvExtractEpub", "parseBook: ncx Path" + ncxDefaultPath);
		}
		/**
		 * Obtain the advance TOC NCX file name from the manifest.
		 */
		String advNcxFileName = ePub.getContent().getManifest().getAdvanceTocNCXFileName();
		if (Logger.isDebugLevel()) {
			Log.d("AdvExtractEpub", "parseBook: advNcxFileName " + advNcxFileName);
		}

		
		parseAdavnceTOCNCX(ncxDefaultPath + advNcxFileName);

	}

	/**
	 * Returns null in every case; the work is whatever constructing the handler does, and any
	 * exception it throws is printed and swallowed.
	 */
	private AdvNavMap parseAdavnceTOCNCX(String fileName) throws ParserException {
		if (fileName != null) {
			// create sql Instance for TOC
			try {
				new AdvanceNcxDbHandler(fileName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
