package com.zendanor.client.android.bookstore.reader.activity;

import com.soldebex.pdfnet.viewer.CompleteReaderMainActivity;

/**
 * The PDF entry the store starts (shelf, catalogue, book details): ACTION_VIEW with the book's
 * file Uri and the extras "ReaderConstants.BOOK_ID" (the literal key), "book-name",
 * "filepathbsa", "iv_string", "key_string" and "BK_string". It is the PDF file browser host,
 * which opens the book in SoldeBexReaderActivity at once.
 */
public class SoldeBexMainActivity extends CompleteReaderMainActivity {
}
