package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Dialog-style bookmark list. mEditButtonClicked 0 means edit mode and -1 means normal mode.
 */
public class BookmarkActivity extends Activity {
    private Button btnEdit;
    private TextView bookmark_head;
    BookmarksAdapter adapter;
    private String bookid;
    public ListView mList;
    private boolean mShowIcon = false;
    private int mEditButtonClicked = -1;


    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is
     *                           null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate for the dialog theme to take effect.
        setTheme(R.style.epub_toc_dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        // Colour 0 is fully transparent. The window wraps its width, fills the height and sits at
        // the top.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP);

        /** Retrieve ListView instance from resources.*/
        btnEdit = (Button) findViewById(R.id.edit_bookmarks);
        mList = (ListView) findViewById(android.R.id.list);
        bookmark_head = (TextView) findViewById(R.id.bookmark_textview_head);
        Typeface fonttype = Typeface.createFromAsset(getAssets(), Constants.REGULAR_FONT);
        bookmark_head.setTypeface(fonttype);

        // The intent must carry extras with "bookid" and "bookname". With no extras, getExtras
        // returns null and this line throws.
        Bundle getBundle = this.getIntent().getExtras();
        bookid = getBundle.getString("bookid");
        setTitle(getBundle.getString("bookname"));
        // After a configuration change, restore the edit state, the visible holder and the list
        // from the previous instance.
        MyBackup backup = (MyBackup) getLastNonConfigurationInstance();

        if (backup != null) {
            adapter = new BookmarksAdapter(this, bookid);
            mShowIcon = backup.getShowIcon();
            adapter.setVisibleHolder(backup.getBackupHolder());
            adapter.setList(mList);
            mEditButtonClicked = backup.editButtonClicked;
            changeButtonText(mEditButtonClicked);
        } else {
            adapter = new BookmarksAdapter(this, bookid);
        }

        /** Setting the adapter to the ListView */
        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Bookmarks navigate only outside edit mode. In edit mode a tap only shows a
                // toast.
                if (mEditButtonClicked != 0) {
                    EpubSelectionItem mSelectedItem = adapter.bookmark_list.get(i);
                    String opfId = mSelectedItem.getOpfId();
                    String cfiRagetext = mSelectedItem.getSelectionRange();
                    goTo(opfId, cfiRagetext);
                    if (Logger.isDebugLevel()) {
                        Log.i(TAG, "List Has been clicked");
                    }
                } else {
                    Toast.makeText(BookmarkActivity.this, "Please exit from Edit mode", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private static final String TAG = "BookmarkActivity";

    /**
     * position is a visible child index, not an adapter position. Convert it with
     * findCurrentPosition first.
     */
    String getBookmarkItemText(int position, boolean startPrefix) {
        TextView mBookmarkText = (TextView) mList.getChildAt(position).findViewById(R.id.bookmark_text);
        Typeface fonttype = Typeface.createFromAsset(getAssets(), Constants.REGULAR_FONT);
        mBookmarkText.setTypeface(fonttype);
        String mCompleteText = (String) mBookmarkText.getText();
        if (!startPrefix) {
            // Drops the first 8 characters, e.g. a 20-character text returns its last 12. Text
            // shorter than 8 characters throws.
            mCompleteText = mCompleteText.substring(8, mCompleteText.length());
        }
        return mCompleteText;
    }

    /**
     * For example, first visible 10, no headers and position 12 give child 2. Returns -1 when the
     * row is off screen.
     */
    int findCurrentPosition(int position, ListView listview) {
        int offsetPosition = listview.getFirstVisiblePosition() - listview.getHeaderViewsCount();
        position -= offsetPosition;

        if (position < 0 || position >= listview.getChildCount()) {
            Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
            return -1;
        }
        return position;
    }

    /**
     * "percentage" carries the CFI range text, not a number.
     */
    void goTo(String opfId, String cfiRanage) {
        Intent intent = new Intent();
        intent.putExtra("chapter_id", opfId);
        intent.putExtra("percentage", cfiRanage);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * 0 shows the Done look. Any other value shows the Delete look.
     */
    private void changeButtonText(int buttonId) {
        if (buttonId == 0) {
            btnEdit.setText(R.string.btn_txt_done);
            btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
        } else {
            btnEdit.setText(R.string.btn_txt_delete);
            btnEdit.setBackgroundResource(R.drawable.button_bg);
        }
    }

    private void refreshList(boolean showIcon, ListView listView) {
        adapter.setVisibleHolder(null);
        adapter.setList(listView);
        adapter.notifyDataSetChanged();

    }


    /**
     * Toggles between edit mode (0, icons shown) and normal mode (-1, icons hidden), then rebuilds
     * the list.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.edit_bookmarks) {
            if (mEditButtonClicked != 0) {
                mEditButtonClicked = 0;
                mShowIcon = true;
            } else {
                mEditButtonClicked = -1;
                mShowIcon = false;
            }
            changeButtonText(mEditButtonClicked);
            refreshList(mShowIcon, mList);
        }

    }


    /**
     * Called when the activity is just becoming visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity will start interacting with the user. At this
     * point the activity is at the top of the activity stack, with user input
     * going to the activity.
     * <p/>
     * <b>NOTE:</b> During the lifecycle of an activity, onResume() may be called
     * more than once.
     */
    @Override
    protected void onResume() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onResume is called");
        }
        super.onResume();
    }

    /*
      * @see android.app.Activity#onPause()
      */

    /**
     * Called when the activity loses foreground state, is no longer focusable or
     * before transition to stopped/hidden or destroyed state. The activity is
     * still visible to user, so it's recommended to keep it visually active and
     * continue updating the UI. Implementations of this method must be very quick
     * because the next activity will not be resumed until this method returns.
     * Followed by either onResume() if the activity returns back to the front, or
     * by onStop() if it becomes invisible to the user.
     */
    @Override
    protected void onPause() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onPause is called");
        }
        super.onPause();
    }

    /*
      * @see android.app.Activity#onStop()
      */

    /**
     * Called when the activity is no longer visible to the user, because another
     * activity has been resumed and is covering this one. This may happen because
     * it is being started, because another activity (either an existing one or a
     * new one) has done some action that requires it to be visible, or because
     * the activity is being destroyed. Followed by either onRestart() if the
     * activity is coming back to interact with the user, or by onDestroy() if
     * this activity is going away.
     */
    @Override
    protected void onStop() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onStop is called");
        }
        super.onStop();
    }

    /**
     * Holds UI state across a configuration change via onRetainNonConfigurationInstance.
     */
    class MyBackup {
        Object backupHolder;
        ListView listView;
        Boolean showIcon = false;
        int editButtonClicked = -1;

        MyBackup createBackup(boolean showIcon, Object backupHolder, ListView reference, int editButtonClicked) {
            this.showIcon = showIcon;
            this.backupHolder = backupHolder;
            listView = reference;
            this.editButtonClicked = editButtonClicked;
            return this;

        }

        public Boolean getShowIcon() {
            return showIcon;
        }

        public Object getBackupHolder() {
            return backupHolder;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The superclass result is discarded. Only MyBackup is retained.
        super.onRetainNonConfigurationInstance();

        return new MyBackup().createBackup(mShowIcon, adapter.getVisibleHolder(), mList, mEditButtonClicked);
    }

    /*
     * @see android.app.Activity#onDestroy()
     */

    /**
     * Called before the activity is destroyed. This is the final call that the
     * activity will receive. It could be called either because the activity is
     * finishing (due to someone calling finish() on it), or because the system is
     * temporarily destroying this instance of the activity to save space. You can
     * distinguish between these two scenarios with the isFinishing() method.
     *
     * <p>
     * Note: do not count on this method being called as a place for saving data!
     * For example, if an activity is editing data in a content provider, those
     * edits should be committed in either onPause() or onSaveInstanceState(Bundle),
     * not here. This method is usually implemented to free resources like threads
     * that are associated with an activity, so that a destroyed activity does not
     * leave such things around while the rest of its application is still running.
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
