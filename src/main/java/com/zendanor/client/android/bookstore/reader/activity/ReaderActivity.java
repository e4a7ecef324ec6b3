package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.RateApp.RateDialog;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Meta;

/**
 * Opens a downloaded EPUB from the shelf: parses it into the shared EPUBManager in the
 * background, then starts the reader that fits the book (video, fixed-layout EPUB 3 or the
 * reflowable reader) with the extras ReaderBase reads, and closes itself.
 */
public class ReaderActivity extends Activity {

	/** Id of the open book; the key of its per-book content key in the preferences. */
	public static String bookId;
	public static Context mContextEnhanced;

	private ShelfItem mShelfItem;
	private ReadBook mReadBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContextEnhanced = this;
		// The store client (and through it EPUBManager) keeps the first context it is given.
		BookstoreClient.getInstance(this);
		mShelfItem = readShelfItem(getIntent());
		if (mShelfItem == null) {
			Toast.makeText(this, R.string.book_currupted, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		bookId = mShelfItem.getId();
		// An opened book counts towards the rating prompt, shown when the store screens resume.
		RateDialog rateDialog = new RateDialog(this);
		rateDialog.bookIdInsertion(bookId);
		rateDialog.setBookReadState(true);
		mReadBook = new ReadBook();
		mReadBook.execute();
	}

	/**
	 * The shelf and the catalogue send the ShelfItem under "…reader.catalog"; BookInfo sends it
	 * under "app.mybookshelfitem" with the id under "app.bookid". The item is taken from the
	 * extras, else read from the shelf table by id.
	 */
	private ShelfItem readShelfItem(Intent i) {
		for (String key : new String[] { "com.zendanor.aha.android.bookstore.reader.catalog",
				"app.mybookshelfitem" }) {
			Object item = i.getSerializableExtra(key);
			if (item instanceof ShelfItem) {
				return (ShelfItem) item;
			}
		}
		String id = i.getStringExtra("app.bookid");
		return id == null ? null : BookstoreClient.getInstance(this).getShelfItem(id);
	}

	/** Fixed-layout books (rendition:layout pre-paginated) go to the EPUB 3 reader. */
	static boolean isFixedLayout(EPub book) {
		if (book == null || book.getContent() == null || book.getContent().getMetadata() == null
				|| book.getContent().getMetadata().getMetas() == null) {
			return false;
		}
		for (Meta meta : book.getContent().getMetadata().getMetas()) {
			if ("rendition:layout".equals(meta.getProperty()) && "pre-paginated".equals(meta.getValue())) {
				return true;
			}
		}
		return false;
	}

	private void openReader() {
		EPUBManager manager = EPUBManager.getInstance();
		Intent intent = new Intent();
		if (manager.isVideoBook) {
			intent.setClass(this, EpubVideo.class);
		} else if (isFixedLayout(manager.getEPub())) {
			intent.setClass(this, EPUB3Reader.class);
		} else {
			intent.setClass(this, EPUBReader.class);
		}
		intent.putExtra("com.zendanor.aha.android.bookstore.reader.catalog", mShelfItem);
		intent.putExtra("book_title", mShelfItem.getBookTitle() != null ? mShelfItem.getBookTitle() : mShelfItem.getName());
		// "chap@fontType@fontSize@percent", written by the reader when it stops.
		SharedPreferences settings = getSharedPreferences(ReaderConstants.EPUB_BOOK_SETTING, Context.MODE_PRIVATE);
		String last = settings.getString(mShelfItem.getId(), null);
		int chapter = 0;
		if (last != null) {
			String[] parts = last.split("@");
			try {
				chapter = Integer.parseInt(parts[0]);
			} catch (NumberFormatException e) {
				chapter = 0;
			}
			if (parts.length > 3 && !"null".equals(parts[3])) {
				intent.putExtra(ReaderConstants.LAST_PERCENT, parts[3]);
			}
		}
		intent.putExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, chapter);
		// "mode@fontType@fontSize@", kept by the reflowable reader for itself.
		String setting = settings.getString(ReaderConstants.READER_SETTING, null);
		if (setting != null && EPUBReader.class.getName().equals(intent.getComponent().getClassName())) {
			try {
				intent.putExtra(ReaderConstants.READER_MODE, Integer.parseInt(setting.split("@")[0]));
			} catch (NumberFormatException e) {
				Logger.debug(ReaderActivity.class, "no reader mode in " + setting);
			}
		}
		if (getIntent().hasExtra("iv_string")) {
			intent.putExtra("iv_string", getIntent().getStringExtra("iv_string"));
		}
		if (getIntent().hasExtra("key_string")) {
			intent.putExtra("key_string", getIntent().getStringExtra("key_string"));
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReadBook != null) {
			mReadBook.cancel(true);
		}
		if (mContextEnhanced == this) {
			mContextEnhanced = null;
		}
	}

	/** Parses the book into EPUBManager off the main thread, then opens its reader. */
	public class ReadBook extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				EPUBManager.getInstance().init((CatalogItem) mShelfItem, this);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (result != null || EPUBManager.getInstance().getEPub() == null) {
				Logger.error(ReaderActivity.class, "Book could not be opened: " + result);
				Toast.makeText(ReaderActivity.this, R.string.book_currupted, Toast.LENGTH_SHORT).show();
			} else {
				openReader();
			}
			finish();
		}
	}
}
