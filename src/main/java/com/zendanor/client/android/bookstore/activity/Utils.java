/*
 * Static helpers: one copies a stream, and the other two rewrite a file-size number or a
 * yyyy-MM-dd date text in the format of a given language code.
 */
package com.zendanor.client.android.bookstore.activity;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Copies in 1024-byte chunks until end of stream. A read or write error reaches the caller,
	 * and neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	public static String localizeTheFileSize(String fileSize,
			String selectedLang) {
		Log.i("Localizations", "fileSize before convering " + fileSize);
		// Captures a number such as 12, 1.5 or .5 that is followed by whitespace and a non-space
		// unit.
		Pattern p = Pattern.compile("(\\d+(?:\\.\\d*)?|\\.\\d+)\\s+(\\S+)");
		Matcher m = p.matcher(fileSize);
		// the last number followed by a unit is the one localized
		String size = null;
		while (m.find()) {
			size = m.group(1);
		}
		if (size == null)
			return fileSize;
		// Double.valueOf cannot fail here, as the regex only admits digits with at most one dot.
		Double sizeInDouble = Double.valueOf(size);
		Log.i("Localizations", "Current selected Lang " + selectedLang);
		DecimalFormat df = (DecimalFormat) DecimalFormat
				.getInstance(new Locale(selectedLang));
		String localizedFormat = df.format(sizeInDouble);
		// replace swaps every copy of that number text, so with language de, "1.5 MB" becomes "1,5
		// MB".
		return fileSize.replace(size, localizedFormat);

	}

	public  static String convertToLocalizedFormat(String dateText,
			String selectedLang) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// Any language but en gets its locale's medium date style, while en gets month-day-year
		// with dashes.
		if (!selectedLang.equals("en")) {

			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
					new Locale(selectedLang));
			try {
				// On a parse error the text is returned unchanged and only logged.
				Date d = format.parse(dateText);
				dateText = df.format(d);
			} catch (ParseException e) {
				Log.d("Utils", "ParseException : " + e.getMessage());
			}
		} else {
			SimpleDateFormat format2 = new SimpleDateFormat("MM-dd-yyyy");
			Date d = null;
			try {
				d = format.parse(dateText);
				dateText = format2.format(d);
			} catch (ParseException e) {
				Log.d("Utils", "ParseException : " + e.getMessage());
			}

		}
		return dateText;

	}

}
