/*
 * Tracks which pages of the open chapter hold bookmarks, as a map keyed by strings such as "Page
 * 3". The web view reports onStartPageLoad and then onLoadPageFinished. Each starts an
 * EpubBookmarkLoadThread: the start thread fetches the book's bookmarks for the chapter, and the
 * finish thread waits for it and then builds the page-key map. Lookups, additions and removals go
 * through that map under this object's lock. The class also encodes the current reading position
 * as "fraction@page". On the first finished load it starts one background sync of bookmarks and
 * highlights.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EpubBookmarkUtil implements BookmarkLoadListener {

    private static final String PAGE = "Page ";
    private EPUBManager manager;
    private List<EpubSelectionItem> mEpubSelctionList;
    private HashMap<String, EpubSelectionItem> mEpubBookmarkMap;
    private EpubBookmarkLoadThread mEpubBookmarkLoadThread;
    private EpubBookmarkLoadHandler mEpubBookmarkLoadHandler;
    private Context mContext;
    private ServiceClient mController;
    /**
     * Counts finished loads only up to one, so the online sync runs once per instance.
     */
    private int counter=0;

    public static final int ON_LOADSTART = 0;
    public static final int ON_LOAD_FINISH = 1;
    /**
     * Written on the UI thread and read by the calling thread to scale the content height.
     */
    float webViewScale;
    private CustomWebView mCustomWebview;

    public EpubBookmarkUtil(Context context) {
        this.mContext = context;
        manager = EPUBManager.getInstance();
        // The context must be an EPUBReader whose web view fragment already holds its web view.
        mCustomWebview = ((EPUBReader)context).mWebViewFragment.mWebview;

        mController = BookstoreClient.getInstance(mContext);
    }

    private void getAllBookmarks(String bookId, String opfId) {
    	  // Replaces the list wholesale. The finish thread reads it only after joining the start
    	  // thread that set it.
    	  mEpubSelctionList = mController.getAllBookMarksForEpub(bookId, opfId);
    }

    private void onFinishLoading(String bookId, String opfId,
            float totalContentLength, float singleContentLength) {
        Logger.debug(
                getClass(),
                "onFinishLoading:: total content length and single content length"
                        + bookId + " ::" + opfId + "::" + totalContentLength
                        + "::" + singleContentLength);

        // The empty map is published at once, so keys from the previous chapter disappear
        // immediately. Lookups made while it is still filling see partial results.
        HashMap<String, EpubSelectionItem> map = new HashMap<String, EpubSelectionItem>();
        synchronized (this) {
            mEpubBookmarkMap = map;
        }
        if (mEpubSelctionList != null) {
            for (EpubSelectionItem item : mEpubSelctionList) {
                // Only active bookmarks (status above 0) of the loaded chapter count.
                // removeBookmark sets status 0 on server-known items, so those are skipped here.
                if (item.getStatus() > 0 && item.getOpfId().equals(opfId)) {
                    String bookMarkValue = getPageKeyforBookmark(item,
                            totalContentLength, singleContentLength);
                    synchronized (this) {
                        // The first bookmark for a page wins. For example, positions 0.40 and 0.41
                        // can both round to "Page 3", and only the earlier one in the list is
                        // kept.
                        if (!map.containsKey(bookMarkValue)) {
                            map.put(bookMarkValue, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the formula by reader mode. Vertical mode uses scroll height; horizontal and
     * two-page modes use column width. Any other mode yields a null key.
     */
    private String getPageKeyforBookmark(EpubSelectionItem item,
            float totalContentLength, float singleContentLength) {
        String BookMarkPage = null;
        // 1: vertical mode
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {

            BookMarkPage = getBookmarkPageForVerticalMode(item,
                    totalContentLength, singleContentLength);
        }
        // 2: horizontal mode, 3: single page mode
        else if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL
                || manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE) {

            BookMarkPage = getBookmarkPageForHorizontalMode(item,
                    totalContentLength, singleContentLength);
            

        }
        return BookMarkPage;
    }

    public boolean isPageBookmarked(int page) {
        return checkBookMark(page);
    }

    /**
     * Adds a bookmark under the given page key.
     */
    @Override
    public synchronized void addNewBookmark(String bookMarkValue, EpubSelectionItem item) {

        // Before the first finished load the map is null and the bookmark is dropped. Unlike
        // onFinishLoading, an existing key is overwritten.
        if (mEpubBookmarkMap != null) {
            mEpubBookmarkMap.put(bookMarkValue, item);
        } 
    }

    
    private boolean checkBookMark(int page){

        if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL) {
            manager.getWebviewWidth();
            

        } else if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
            manager.getWebviewHeight();
            
        }
        return false;
    }
    /**
     * Encodes the position as "fraction@page". In vertical mode, page = round((scrollY + height) /
     * height) and fraction = scrollY / (contentHeight × scale). For example, height 800, scrollY
     * 1600 and content 4000 at scale 1 give "0.400000@3". Paged modes give currentpage × width /
     * contentWidth, e.g. page 2, width 1080, content 5400 gives "0.400000@2". A zero page count or
     * width gives fraction 0. Any other mode returns null.
     */
    public String getBookMarkPercent() {
        String percent = null  ;
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
            int y =mCustomWebview.getHeight();
            ((EPUBReader)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewScale = mCustomWebview.getScale();
                }
            });
            float total = (mCustomWebview.getContentHeight() * webViewScale);
            int pageNumer;
            System.out.println("getScrollY" + mCustomWebview.getScrollY());
            float y1= mCustomWebview.getScrollY();
            pageNumer = Math.round(( y1 + y) / y);
            percent=getDecimalFormat(y1 / total)+"@"+pageNumer;
        } 
        else if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || manager.getReaderMode()==ReaderConstants.READER_MODE_TWOPAGE) {
            float contentWidth = manager.getWebviewContentWidth();
            int currentpage = manager.getCurrentpage();
            int pageCount = manager.getChapterPageCount();
            float Width = manager.getWebviewWidth();
            if (pageCount == 0 || Width == 0) {

                percent= getDecimalFormat((float) 0)+"@"+currentpage;
            } else {
                percent=getDecimalFormat(((currentpage) * (Width)) / contentWidth)+"@"+currentpage;
            }

        }

        return percent;
    }
    private String  getDecimalFormat(Float value){
        
        // Always six decimal places, e.g. 0.4 becomes "0.400000".
        return String.format("%.6f", value);
    }

    /**
     * The latch makes the caller wait until the UI thread has stored the current scale. Page =
     * round((fraction × scaled total + single) / single). For example, 0.4 of 4000 with single
     * height 800 gives (1600 + 800) / 800 = 3, matching the page number getBookMarkPercent writes
     * for that position.
     */
    private String getBookmarkPageForVerticalMode(EpubSelectionItem item,
            float totalContentLength, float singleContentLength) {
        float positionPercentage = 0;
        final CountDownLatch latch = new CountDownLatch(1);
        ((EPUBReader)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewScale = mCustomWebview.getScale();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        float total = (totalContentLength * webViewScale);
        int pageNum;

        try {
            positionPercentage = Float.parseFloat(item.getSelectionRange());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        pageNum = Math.round(((positionPercentage * total) + singleContentLength) / (singleContentLength));

        return PAGE + Integer.toString(pageNum);
    }

    private String getBookmarkPageForHorizontalMode(EpubSelectionItem item,
            float totalContentLength, float singleContentLength) {
        float positionPercentage = 0;
        int currentPage;

        try {
            positionPercentage = Float.parseFloat(item.getSelectionRange());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Page = round(fraction × total / single). For example, 0.4 × 5400 / 1080 = 2, matching
        // the currentpage that getBookMarkPercent recorded.
        currentPage = Math.round((positionPercentage * totalContentLength)
                / singleContentLength);

        return PAGE + Integer.toString(currentPage);
    }

    /**
     * Gives the same fraction as getBookMarkPercent without the page suffix. The vertical value is
     * Float's default string form, not fixed to six decimals.
     */
    public String lastProgressPercent() {
        String percent = null;
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
            ((EPUBReader)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webViewScale = mCustomWebview.getScale();
                }
            });
            float total = (mCustomWebview.getContentHeight() * webViewScale);
            
            mCustomWebview.getHeight();

            percent = mCustomWebview.getScrollY() / total + "";
        }

        else if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || manager.getReaderMode()== ReaderConstants.READER_MODE_TWOPAGE) {
            int currentpage = manager.getCurrentpage();
            int pageCount = manager.getChapterPageCount();
            float Width = manager.getWebviewWidth();
            float contentWidth = manager.getWebviewContentWidth();
            if (pageCount == 0 || Width == 0) {

                percent = getDecimalFormat((float) 0) + "";
            } else {
                percent = getDecimalFormat(((currentpage) * (Width)) / contentWidth)
                        + "";
            }

        }

        return percent;
    }

    @Override
    public void onLoadPageFinished(String opfId, String bookId,
            float totalContentLength, float singleContentLength) {
        Logger.debug(getClass(), "onLoadPageFinished::" + opfId + "   ::: "
                + bookId);
        Log.d("EPUB_BookMarkUtil","@onLoadPageFinished"+counter);
        if(counter==0){
              new syncNotesandBookmarks().execute();
              counter++;
        }
        // A still-running finish thread is interrupted because its map would be stale. A start
        // thread is left running, and the new finish thread joins it through previous so the
        // bookmark list is in place first.
        if (mEpubBookmarkLoadThread != null
                && mEpubBookmarkLoadThread.isAlive()) {
            if (mEpubBookmarkLoadThread.loadType != ON_LOADSTART) {
                mEpubBookmarkLoadThread.interrupt();
            }
            Thread previous = mEpubBookmarkLoadThread;
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,
                    opfId, bookId, totalContentLength, singleContentLength);
            mEpubBookmarkLoadThread.previous = previous;
            mEpubBookmarkLoadThread.start();
        } else {
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,
                    opfId, bookId, totalContentLength, singleContentLength);
            mEpubBookmarkLoadThread.start();
        }
    }
    /**
     * Skipped for video books. When online it syncs bookmarks and then highlights, then pauses
     * about one second. The result is always null; BookstoreException and InterruptedException are
     * only printed.
     */
    public class syncNotesandBookmarks extends AsyncTask<String, String, Exception> {

		@Override
		protected Exception doInBackground(String... params) {

			try {

				if (!manager.isVideoBook) {
					Log.v("@@@@@@@@@@@@","onLoadPageFinished Sync");
					if (isOnline()) {
						Log.v("@@@@@@@@@@@@","onLoadPageFinished Sync@");
						BookstoreClient.getInstance(mContext).syncOnlineBookMarks();
						BookstoreClient.getInstance(mContext).syncOnlineHighlights();
					}

					for(int i=0;i!=2;i++){
						Thread.sleep(500);
					}
				}

			} catch (BookstoreException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

	}
	/**
	 * Counts as online only when an active network is connected or connecting; any exception
	 * yields false.
	 */
	boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    @Override
    public void onStartPageLoad(String opfId, String bookId) {
        Logger.debug(getClass(), "onStartPageLoad::" + opfId + "   ::: "
                + bookId);

        // A start load interrupts whatever thread is running. The new start thread has no previous
        // and fetches right away.
        if (mEpubBookmarkLoadThread != null
                && mEpubBookmarkLoadThread.isAlive()) {
            mEpubBookmarkLoadThread.interrupt();
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,
                    opfId, bookId, 0, 0);
            mEpubBookmarkLoadThread.start();
        } else {
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,
                    opfId, bookId, 0, 0);
            mEpubBookmarkLoadThread.start();
        }
    }

    @Override
    public synchronized void removeBookmark(String bookMarkValue, EpubSelectionItem item) {
        if (mEpubBookmarkMap == null) {
            return;
        }
        // After dropping the key, the stored record is re-read by selection id. A record with a
        // server id above 0 is kept with status 0 and updated false. One without a server id is
        // deleted outright. These storage calls run while holding the lock.
        EpubSelectionItem itm = mEpubBookmarkMap.get(bookMarkValue);
        mEpubBookmarkMap.remove(bookMarkValue);
        if(itm != null)
        	itm = mController.getEpubSelectionItemfromTable(itm.getSelectionId());
		if (itm != null) {
			if(itm.getServerId()>0){
				Logger.debug(getClass(), "Bookmark is removed from DB server id greater than zero");
			 itm.setUpdated(false);
			 itm.setStatus(0);
			 mController.updateEpubSelection(itm);
			}
			else{
				Logger.debug(getClass(), "Bookmark is removed from DB");
			 mController.deleteEpubSelection(itm.getSelectionId());
			}
		}

    }

    
    /*
     * Removes the page key of the given bookmark from the map.
     */
    @Override
    public void removeBookmark(EpubSelectionItem item) {
        // Recomputes the page key from the current measurements. It finds the entry only if those
        // match the sizes used when the map was built. Only the map entry is dropped; storage is
        // untouched.
        String key = null;
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
            // vertical mode
            key = getBookmarkPageForVerticalMode(item, mCustomWebview.getContentHeight(),mCustomWebview.getHeight());
        } else {
            // horizontal mode
            key = getBookmarkPageForHorizontalMode(item,
                    manager.getWebviewContentWidth(),manager.getWebviewWidth());
        }

        synchronized (this) {
        EpubSelectionItem itm = mEpubBookmarkMap != null && key != null ? mEpubBookmarkMap.get(key)
                : null;
        if (mEpubBookmarkMap != null && itm != null) {
            mEpubBookmarkMap.remove(key);
        }
        }

    }

    /*
     * Returns whether the given page key is in the bookmark map.
     */
    public synchronized boolean isPageBookmarked(String key) {
        // Returns false until the first finished load has created the map.
        if (mEpubBookmarkMap != null) {
            return mEpubBookmarkMap.containsKey(key);
        }
        return false;
    }

    /**
     * One load step for a chapter: either fetching its bookmarks or turning them into page keys.
     */
    private class EpubBookmarkLoadThread extends Thread {

        private String opfId;
        private String bookId;
        private float toatlContentLength;
        private float singleContentLength;
        private int loadType = -1;
        /**
         * Set only on a finish thread created while another thread was still alive; it is joined
         * before the map is built.
         */
        private Thread previous;

        EpubBookmarkLoadThread(int type, String opfId, String bookid,
                float toatlContentLength, float singleContentLength) {
            this.loadType = type;
            this.opfId = opfId;
            this.bookId = bookid;
            this.toatlContentLength = toatlContentLength;
            this.singleContentLength = singleContentLength;
        }

        @Override
        public void run() {
            switch (this.loadType) {
            case ON_LOADSTART:
                // Interruption is checked only once, before fetching. An interrupt that arrives
                // during the fetch does not stop it.
                if (isInterrupted()) {
                    return;
                }
                getAllBookmarks(bookId, opfId);
                break;
            case ON_LOAD_FINISH:
                if (previous != null) {
                    try {
                        // If interrupted while waiting on the earlier thread, the finish thread
                        // returns without building a map.
                        previous.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (isInterrupted()) {
                    return;
                }
                onFinishLoading(bookId, opfId, toatlContentLength,
                        singleContentLength);
            }
            // With no Runnable target, Thread.run does nothing here.
            super.run();
        }
    }
    
    private void invalidateOptionMenu(Context mContext) {
	}

    private class EpubBookmarkLoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
    

}
