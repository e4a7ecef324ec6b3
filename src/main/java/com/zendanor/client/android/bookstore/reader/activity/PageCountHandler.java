/*
 * Counts an EPUB's pages one spine item at a time by laying each item out in an off-screen WebView
 * and moving the run forward through this Handler's messages. PAGE_COUNT_START resets the total
 * and index, then runs a BookPageCountImpl for the first item. Each item's count reaches
 * setTotalPageCount, either as a PAGE_COUNT_UPDATE message or from the vertical-mode height
 * calculation after PAGE_COUNT_FINISH. setTotalPageCount adds the count, records it by idref and
 * posts PAGE_COUNT_NEXT, which loads the next item or, after the last item or a stop, gives the
 * dialog the final total.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.epub.vo.Itemref;

import java.util.LinkedHashMap;
import java.util.List;

public class PageCountHandler extends Handler implements BookPageCount {

    /**
     * Values of Message.what that drive the counting run.
     */
    public static final int PAGE_COUNT_START = 0;
    public static final int SPINE_ITEM_UPDATE = 1;
    public static final int PAGE_COUNT_FINISH = 2;
    public static final int PAGE_COUNT_STOP = 3;
    public static final int PAGE_COUNT_UPDATE = 4;
    public static final int PAGE_COUNT_NEXT = 5;
    private static final String TAG = "PageCountHandler";
    JavaScript scriptinterface;
    private BookPageCountImpl mBookPageCount;
    private WebView mTempWebView;
    private PageDialog mDialog;

    private EPUBReader reader;
    private List<Itemref> spineList;
    private Itemref mSpineItem;
    /**
     * Page count for each spine idref, in the order the items were first counted. A later run
     * overwrites entries by key, and each entry keeps its first position.
     */
    private LinkedHashMap<String, Integer> mPageCountHashMap;
    private int epubTotalPageCount;
    /**
     * Once true, the next PAGE_COUNT_NEXT reports the current total as final instead of loading
     * another item.
     */
    public boolean isBookPageCountStop = false;
    /**
     * Index into spineList of the item being measured.
     */
    private int currentIndex = 0;

    public PageCountHandler(EPUBReader currentReader) {
        reader = currentReader;
        spineList = reader.manager.getSpineList();

        mTempWebView = new WebView(reader);
        mPageCountHashMap = new LinkedHashMap<String, Integer>();
        scriptinterface = new JavaScript(mTempWebView, reader, this);
        // The bridge object is built with this handler and registered for scripts in the temporary
        // WebView under the name AndroidFunction.
        mTempWebView.addJavascriptInterface(scriptinterface, "AndroidFunction");
        WebSettings mSettings = mTempWebView.getSettings();
        // The text autosizing layout algorithm only exists from KitKat on.
        if (SDKBuildUtil.hasKitkat()) {
            mSettings
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        mSettings.setSupportZoom(false);
        mPageCountHashMap = new LinkedHashMap<String, Integer>();
    }

    public void injectJavaScript() {
        scriptinterface.injectJavascript("");
    }

    public void registerListener(PageDialog dialog) {
        mDialog = dialog;
        // Links both ways: the dialog receives progress callbacks and holds this handler.
        mDialog.setPageCountHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case PAGE_COUNT_START:
                Log.d(TAG, "PageCountHandler:: PAGE_COUNT_START :");

                // The dialog receives the total from the previous run, before that total is reset
                // to 0.
                if (mDialog != null)
                    mDialog.onPageCountStart(epubTotalPageCount);

                epubTotalPageCount = 0;
                currentIndex = 0;
                // Requires a non-empty spine list, since index 0 is read without a size check.
                mSpineItem = spineList.get(currentIndex);
                mBookPageCount = new BookPageCountImpl(reader, this,
                        mTempWebView, mSpineItem);
                // WebView calls must happen on the UI thread, so the counter runs through
                // runOnUiThread.
                reader.runOnUiThread(mBookPageCount);
                break;
            case PAGE_COUNT_FINISH:
                // reader mode 2 is paginated (horizontal) reading
                if (reader.manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL) {
                    // No count is recorded here. In this mode it must arrive as a
                    // PAGE_COUNT_UPDATE message for the run to move forward.
                    mBookPageCount.loadJavascript("pagination("
                            + reader.manager.getWebviewWidth() + ","
                            + reader.manager.getWebviewHeight() + ","
                            + reader.manager.getReaderMode() + ")", mTempWebView);
                    mBookPageCount.loadJavascript("getScrollwidth("
                            + reader.manager.getWebviewWidth() + ","
                            + reader.manager.getWebviewHeight() + ")", mTempWebView);
                } else {
                    updatePageCountFroVerticalMode();
                }
                break;
            case PAGE_COUNT_STOP:
                // Only sets the flag. The item that is already loading finishes, and the following
                // PAGE_COUNT_NEXT ends the run.
                isBookPageCountStop = true;
                break;

            case PAGE_COUNT_UPDATE:
                // Bundle.getInt returns 0 when the "pagecount" key is missing.
                setTotalPageCount(msg.getData().getInt("pagecount"));
                break;
            case PAGE_COUNT_NEXT:
                currentIndex++;
                // With 3 items, the message after the third count makes currentIndex 3 and ends
                // the run.
                if ((currentIndex < spineList.size()) && (!isBookPageCountStop)) {
                    mSpineItem = spineList.get(currentIndex);
                    mBookPageCount = new BookPageCountImpl(reader, this, mTempWebView, mSpineItem);
                    reader.runOnUiThread(mBookPageCount);
                } else {
                    // Drops any queued advance messages so the finished run cannot step further.
                    removeMessages(PAGE_COUNT_NEXT);
                    isBookPageCountStop = true;
                    if (mDialog != null)
                        mDialog.onPageCountFinished(epubTotalPageCount);
                }
        }
        super.handleMessage(msg);
    }

    @Override
    public void startBookPageCount() {
        isBookPageCountStop = false;
        // Clears the stop flag first so that a run stopped earlier can start again.
        PageCountHandler.this.sendEmptyMessage(PAGE_COUNT_START);
    }

    @Override
    public void stopBookPageCount() {
        PageCountHandler.this.sendEmptyMessage(PAGE_COUNT_STOP);
    }

    @Override
    public void stopAndStartBookPageCount() {
    }


    /**
     * If an exception is caught here, no count is recorded and the run does not move to the next
     * item.
     */
    private void updatePageCountFroVerticalMode() {
        try {

            // The cast applies to the height, and the division rounds up so a partial last page
            // counts: 5000 / 800 gives 7. A measured height of 0 records a count of 0, so the
            // next item still loads.
            int measuredHeight = mTempWebView.getMeasuredHeight();
            int totalPages = measuredHeight == 0 ? 0
                    : ((int) reader.manager.getWebviewHeight() + measuredHeight - 1)
                    / measuredHeight;

            Log.d(TAG, "Total Pages for vertical mode is" + totalPages);
            setTotalPageCount(totalPages);
        } catch (Exception e) {

        }
    }

    public void setTotalPageCount(int totalPages) {
        // The total accumulates across items: items of 4 and 7 pages leave 11.
        epubTotalPageCount = epubTotalPageCount + totalPages;
        // Outside this range the count is only added to the total; nothing is stored per item and
        // no advance is posted.
        if (currentIndex < spineList.size()) {
            Log.d(TAG, "currentIndex is " + currentIndex);
            Log.d(TAG, "mPageCountHashMap size is is " + currentIndex);
            reader.manager.setBackgroundPageCounts(epubTotalPageCount);
            mPageCountHashMap.put(mSpineItem.getIdref(), totalPages);
            // Posting the advance here chains the items, because each recorded count starts the
            // next item.
            PageCountHandler.this.sendEmptyMessage(PAGE_COUNT_NEXT);
            if (mDialog != null)
                mDialog.onPageCountUpdate(totalPages, mSpineItem);
        }
    }

    /**
     * Final only once onPageCountFinished has been called.
     */
    public int getTotalPageCount() {
        return epubTotalPageCount;
    }

    /**
     * returns the pagecounts for all id refs as a map
     */
    public LinkedHashMap<String, Integer> getBookPageCountHashMap() {

        // Returns the live map, so callers see later updates.
        return mPageCountHashMap;
    }
}
