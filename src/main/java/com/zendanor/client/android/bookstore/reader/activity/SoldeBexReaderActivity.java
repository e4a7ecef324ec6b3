package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.pdfnet.print.PrintConfgiurationHelper;
import com.soldebex.pdfnet.util.MiscUtils;
import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.soldebex.pdfnet.viewer.SharePickerDialogFragment;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;

/**
 * The PDF reader: shows the file of the ACTION_VIEW Uri in the SDK's page view, with the page
 * number and count. For a store book ("ReaderConstants.BOOK_ID") it also offers the PDF notebook,
 * bookmarks and notes on the current page, and printing under the store's print configuration.
 */
public class SoldeBexReaderActivity extends AppCompatActivity implements
		SharePickerDialogFragment.SharePickerDialogFragmentListener {

	/** The key the store's senders use for the book id. */
	public static final String EXTRA_BOOK_ID = "ReaderConstants.BOOK_ID";
	public static final String EXTRA_BOOK_NAME = "book-name";

	private static CompleteReaderPDFViewCtrl sPdfViewCtrl;

	/**
	 * Set by the PDF notebook before it moves the shared page view; the reader clears it and
	 * shows the new page when it is in front again.
	 */
	public static boolean ScreenLock;

	private File mFile;
	private String mBookId;
	private String mBookName;
	private TextView mPageLabel;
	/** The store book on the user's shelf, once the opening thread has read it. */
	private volatile ShelfItem mShelfItem;

	/** The page view of the open document. */
	public static CompleteReaderPDFViewCtrl getInstance() {
		return sPdfViewCtrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soldebex_reader);
		mPageLabel = (TextView) findViewById(R.id.pdf_page_label);
		mFile = new File(getIntent().getData().getPath());
		mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
		mBookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
		setTitle(mBookName != null ? mBookName : mFile.getName());

		CompleteReaderPDFViewCtrl viewCtrl = new CompleteReaderPDFViewCtrl(this);
		try {
			viewCtrl.setDoc(new PDFDoc(mFile.getAbsolutePath()));
		} catch (PDFNetException e) {
			Toast.makeText(this, R.string.error_opening_file, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((FrameLayout) findViewById(R.id.pdf_view_container)).addView(viewCtrl);
		sPdfViewCtrl = viewCtrl;
		viewCtrl.setOnPageChangeListener(new CompleteReaderPDFViewCtrl.OnPageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				showPageNumber();
			}
		});
		findViewById(R.id.pdf_page_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sPdfViewCtrl.gotoPreviousPage();
			}
		});
		findViewById(R.id.pdf_page_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sPdfViewCtrl.gotoNextPage();
			}
		});
		showPageNumber();
		if (mBookId != null) {
			loadPrintConfiguration();
		}
	}

	/**
	 * Fetches the book's print configuration from the store into the database and, online, the
	 * store's bookmarks and notes of the book.
	 */
	private void loadPrintConfiguration() {
		final Context context = getApplicationContext();
		final String bookId = mBookId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServiceClient client = BookstoreClient.getInstance(context);
					ShelfItem item = client.getShelfItem(bookId);
					if (item != null) {
						mShelfItem = item;
						if (isOnline()) {
							client.syncOnlineBookMarksPDF(item);
							client.syncOnlineNotesPDF(item);
						}
						client.offlinePrintPdf(item, bookId);
					}
				} catch (Exception e) {
					// Offline: the stored configuration stays.
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ScreenLock) {
			ScreenLock = false;
			showPageNumber();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The book's bookmarks and notes go up to the store (the client's own thread).
		if (mShelfItem != null && isOnline()) {
			BookstoreClient.getInstance(this).syncOfflineServicesPDF(mShelfItem);
		}
	}

	private boolean isOnline() {
		NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onDestroy() {
		if (sPdfViewCtrl != null && sPdfViewCtrl.getContext() == this) {
			sPdfViewCtrl = null;
		}
		super.onDestroy();
	}

	private void showPageNumber() {
		mPageLabel.setText(getString(R.string.pdf_page_of, sPdfViewCtrl.getCurrentPage(),
				sPdfViewCtrl.getPageCount()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.soldebex_reader, menu);
		menu.setGroupVisible(R.id.pdf_menu_book, mBookId != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.pdf_menu_notebook) {
			Intent notebook = new Intent(this, PDFNotebookActivity.class);
			notebook.putExtra("bookid", mBookId);
			notebook.putExtra("bookname", mBookName);
			notebook.putExtra("chapter_index", sPdfViewCtrl.getCurrentPage());
			startActivity(notebook);
			return true;
		} else if (id == R.id.pdf_menu_bookmark) {
			addSelection(3, null);
			Toast.makeText(this, R.string.pdf_bookmark_added, Toast.LENGTH_SHORT).show();
			return true;
		} else if (id == R.id.pdf_menu_note) {
			final EditText text = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.pdf_add_note).setView(text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addSelection(2, text.getText().toString());
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			return true;
		} else if (id == R.id.pdf_menu_share) {
			SharePickerDialogFragment.newInstance().show(getSupportFragmentManager(), "share_picker");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores a bookmark (type 3) or a note (type 2) on the current page. The store's PDF sync
	 * sends the page tag as the page number and a note's range "(x1, y1, x2, y2)" as its place on
	 * the page, which a note made here does not have.
	 */
	private void addSelection(int type, String note) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(mBookId);
		item.setSelectionType(type);
		item.setPageDisplayNo(String.valueOf(sPdfViewCtrl.getCurrentPage()));
		item.setPageTag(item.getPageDisplayNo());
		item.setPage((float) sPdfViewCtrl.getCurrentPage());
		item.setSelectionCreationDate(String.valueOf(System.currentTimeMillis()));
		item.setStatus(1);
		item.setServerId(0);
		item.setUpdated(false);
		ServiceClient client = BookstoreClient.getInstance(this);
		if (type == 3) {
			client.addSoldebexBookmark(item);
		} else {
			item.setSelectionDisplayText(note);
			item.setSelectionNotes(note);
			item.setSelectionRange("(0, 0, 0, 0)");
			client.addEpubSelection(item);
		}
	}

	@Override
	public void onShareModeSelected(int shareMode) {
		if (shareMode == SharePickerDialogFragment.MODE_SHARE) {
			MiscUtils.sharePdfFile(this, mFile);
		} else if (shareMode == SharePickerDialogFragment.MODE_PRINT) {
			new PrintConfgiurationHelper(this, BookstoreClient.getInstance(this), sPdfViewCtrl.getDoc())
					.handlePrintJob(mBookId, sPdfViewCtrl.getCurrentPage());
		}
	}

	@Override
	public void onSharePickerDialogFragmentDismiss() {
	}
}
