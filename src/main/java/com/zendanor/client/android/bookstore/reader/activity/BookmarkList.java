/*
 * Shows the bookmarks of one book in a list and turns a tap on a row into a navigation request.
 * The book id and title come from the launching intent. In onResume a fresh BookmarksAdapter is
 * bound to the list. A tap passes the bookmark's chapter id and stored position to a static
 * listener, then closes the activity. The listener is shared by every instance and must be
 * registered through setEpubSelectionListener before taps or deletes can reach it.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarkList extends Activity {

    /**
     * Static, so a single listener serves all instances and stays set after this activity is gone.
     */
    private static EpubSelectionListener mEpubSelectionListener;

    public ListView mList;

    BookmarksAdapter adapter;

    private boolean mShowIcon = false;
    private Button btnEdit;

    private int mEditButtonClicked = -1;

    private String bookid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_book_marklist);
        // The intent must carry extras holding "bookid" and "bookname". getExtras() returns null
        // when there are none, and the next call would then throw.
        final Bundle bookArguments = getIntent().getExtras();
        mList = (ListView) findViewById(R.id.btitle);

        bookid = bookArguments.getString("bookid");
        setTitle(bookArguments.getString("bookname"));

    }

    /**
     * Converts an adapter position into an index among the list's on-screen child views. For
     * example, with first visible position 10 and one header, firstPosition is 9, so position 12
     * maps to child 3. The method returns -1 when that row is scrolled off screen.
     */
    int findCurrentPosition(int desiredPosition, ListView list) {
        int firstPosition = list.getFirstVisiblePosition()
                - list.getHeaderViewsCount();

        int wantedChild = desiredPosition - firstPosition;

        if (wantedChild < 0 || wantedChild >= list.getChildCount()) {
            Log.w("BookmarkActivity",
                    "Unable to get view for desired position, because "
                            + "it's not being displayed on screen.");
            return -1;
        }
        return wantedChild;
    }

    /**
     * Hands the chapter and position back to the launching activity as RESULT_OK data under the
     * keys "chapter_id" and "percentage", then closes.
     */
    void goTo(String chapterName, String percentage) {
        Intent jumpData = new Intent();
        jumpData.putExtra("chapter_id", chapterName);
        jumpData.putExtra("percentage", percentage);
        setResult(RESULT_OK, jumpData);
        finish();
    }

    /*
     * onStart will be called after onCreate
     * @see android.app.Activity#onStart()
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {

        final Bundle bookArguments = getIntent().getExtras();

        bookid = bookArguments.getString("bookid");
        System.out.println("book id" + bookid);
        // A new adapter is created on every resume, so the list is rebuilt each time the activity
        // returns to the front.
        BookmarksAdapter adapter = new BookmarksAdapter(this, bookid);
        mList.setAdapter(adapter);
        adapter.initializeHeaderFooterView();
        mList.setClickable(true);
        adapter.initializeHeaderFooterView();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Toast.makeText(getApplicationContext(),"BookmarkList",Toast.LENGTH_LONG).show();
                // Every item the adapter returns must be an EpubSelectionItem, or this cast
                // throws.
                EpubSelectionItem selctionItem = (EpubSelectionItem) parent
                        .getAdapter().getItem(position);
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("opfId", selctionItem.getOpfId());
                info.put("selectionPercentage",
                        selctionItem.getSelectionRange());
                // The selection type lets the listener tell a bookmark jump from other kinds of
                // selection.
                info.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
                // Without a registered listener, a tap only shows the toast and the activity stays
                // open.
                if (mEpubSelectionListener != null) {
                    mEpubSelectionListener.onNavigate(info);
                    finishFromChild(BookmarkList.this);
                }

            }
        });

        super.onResume();
    }

    protected void onPause() {
        if (Logger.isDebugLevel()) {
            Log.i("BookmarkActivity", "onPause is called");
        }
        super.onPause();
    }

    protected void onStop() {
        if (Logger.isDebugLevel()) {
            Log.i("BookmarkActivity", "onStop is called");
        }
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }

    /**
     * Any configuration change delivered here closes the list instead of re-laying it out. Android
     * delivers only the changes the activity declares it handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(getClass(), "onConfigurationChanged::");
        super.onConfigurationChanged(newConfig);
        finish();
    }

    /**
     * The listener is used without a null check, so it must be set before a delete arrives.
     */
    public void onDelete(EpubSelectionItem epItem, int pos, String fromAcitiviy) {
        mEpubSelectionListener.onDelete(epItem, pos, fromAcitiviy);
    }

}
