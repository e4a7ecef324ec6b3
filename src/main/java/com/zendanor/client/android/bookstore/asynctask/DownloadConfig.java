/*
 * Fetches a book's image shelf configuration XML from ServiceClient, parses it with
 * ImageShelfHandler, and replaces the book's stored image shelf rows with the parsed entries. The
 * book id comes from the constructor or from the first execute argument. For ids containing an
 * underscore, the part before the first underscore selects the file and the server stamp, while
 * the full id keys the stored rows. The task result is null on success, an Exception with message
 * "uptodate" when the client reports no update, or the failure from fetching or parsing.
 * onPostExecute only logs which of these happened.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 *
 * This is used to download the image shelf configuration file of a book and
 * store the parsed image shelf entries.
 */
public class DownloadConfig extends AsyncTask<String, String, Exception> {

	private ServiceClient client;
	private Context context;
	private String bookId;
	private final static String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";

	/**
	 * Method to construct this class
	 */
	public DownloadConfig(Context context, ServiceClient client, String bookId) {
		this.context = context;
		this.client = client;
		this.bookId = bookId;
	}

	/**
	 * before start to do background operation.
	 */
	@Override
	protected void onPreExecute() {
		Log.d("IMAGESHELF", "DownloadConfig onPreExecute");
		super.onPreExecute();
	}

	/**
	 * to do the operation in background(Download operation)
	 */
	@Override
	protected Exception doInBackground(String... params) {
		// An execute argument overrides the constructor's id. With no argument, the constructor's
		// id is used.
		if (params.length > 0)
			bookId = params[0];

		if (!(client.checkIfFileGotUpdated(bookId))) {
			Log.d("IMAGESHELF", "DownloadConfig uptodate");
			// Used as a marker, not an error. onPostExecute recognizes it by its message.
			return new Exception("uptodate");
		}
		try {
			if (!bookId.contains("_"))
				parseImageshelfXML(client.getConfigurationStream(bookId));
			else {
				// For "123_4", the configuration of "123" is fetched, but the parser still stores
				// rows under "123_4".
				String id = bookId.substring(0, bookId.indexOf("_"));
				parseImageshelfXML(client.getConfigurationStream(id));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	/**
	 * called when the background operations are finished.
	 */
	@Override
	protected void onPostExecute(Exception result) {
		if (result == null) {
			Log.i(TAG_DOWNLOAD_CONFIG_FILE, "Config file has been downloaded successfuly" + result);
		} else if (result.getMessage() != null && result.getMessage().equalsIgnoreCase("uptodate")) {
			Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from post else if" + result);
		} else
			Log.e(TAG_DOWNLOAD_CONFIG_FILE,
					"Config file has got some serious issue while downloading. Please check logs" + result.toString());
		super.onPostExecute(result);
	}

	/**
	 * Only checks that something exists at the path. A directory also counts.
	 */
	boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Parse the image shelf xml file
	 */
	private void parseImageshelfXML(InputStream imgInpStream) {

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the downloaded file must not pull in external entities
		try {
			// If the factory rejects either feature, the error is logged and parsing goes ahead.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			if (!bookId.contains("_")) {
				ImageShelfHandler handler = new ImageShelfHandler(bookId, client.getServerStamp(bookId));
				sp.parse(imgInpStream, handler);

				// Existing rows are replaced only after a complete parse. Parse errors are passed on,
				// so doInBackground returns them.
				Log.d("IMAGESHELF", "DownloadConfig from no of rows got deleted");
				Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from no of rows got deleted:-" + client.deleteImageShelf(bookId));
				client.addImageShelf(handler.getImageShelfOperations());
			} else {
				// Same steps as the branch above, except the server stamp is looked up by the part
				// before the underscore, while the rows are deleted and tagged with the full id.
				String id = bookId.substring(0, bookId.indexOf("_"));
				ImageShelfHandler handler = new ImageShelfHandler(bookId, client.getServerStamp(id));
				sp.parse(imgInpStream, handler);
				Log.d("IMAGESHELF", "DownloadConfig from no of rows got deleted");
				Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from no of rows got deleted:-" + client.deleteImageShelf(bookId));
				client.addImageShelf(handler.getImageShelfOperations());
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Wrapped as unchecked so that doInBackground's catch returns it as the task result.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Closed on every path, including after a parse error.
			if (imgInpStream != null) {
				try {
					imgInpStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parse XML
	 */
	void parseImageshelfXML(String strImgConfigFile) {

		// Parses a local file path with the same handler. Errors are only logged, and the parsed
		// entries are not passed to the client.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		InputStream imgInpStream = null;
		try {
			imgInpStream = new FileInputStream(strImgConfigFile);
			sp = spf.newSAXParser();
			sp.parse(imgInpStream, new ImageShelfHandler(bookId, client.getServerStamp(bookId)));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (imgInpStream != null) {
				try {
					imgInpStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
