/*
 * Activity for a video-enabled EPUB that hosts an EpubVideoFragment and passes page-load and
 * activity-result events on to it. createView builds local video data from a playlist when none is
 * stored, shows the title in the action bar and, for books that are not enhanced, sets up the
 * settings window and attaches the fragment. One second after onResume, it stops the app-wide
 * video download service when the app has a different book recorded. Many listener and gesture
 * methods are left empty or return false or null.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomVideoWebView;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.parser.PlayListParsing;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class EpubVideo extends ReaderBase implements WebViewLoadListener, EpubSelectionListener, BookmarkLoadListener {
    public EpubVideoFragment mWebViewFragment;
    EpubSelectionListener mEpubslectionListener;
    /**
     * True from onStart until onDestroy.
     */
    public boolean active = false;
    /**
     * Makes onResume's delayed check run once; onStop and onDestroy clear it so the next resume
     * checks again.
     */
    public boolean isEntered = false;
    ActionBar actionBar;
    AhaApplication ahaapp;
    public String bookId;
    VideoInformations videohelper;
    ArrayList<NewPlayListModel> newPlayListModeldata;
    private Context context;
    RelativeLayout rlProgress;
    SharedPreferences myReaderPreferences;
    private GoogleVersionPreferences mSharedPreferences;
    private EpubSettingsWindow mSettingsWindow;
    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.epub_reader);
        rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
        hideProgress();
        mWebViewFragment = EpubVideoFragment.createInstance(1);
        bookId = mBookItem.getId();
        context = this;
        ahaapp = ((AhaApplication) getApplicationContext());
        videohelper = new VideoInformations(this,bookId);
        // When selectMedia reports zero or fewer, the playlist is parsed and createMedia runs.
        // Parse errors are only printed, and createMedia runs only after a successful parse. The
        // helper is closed only on this path.
        if (videohelper.selectMedia() <= 0) {
            PlayListParsing parse = new PlayListParsing();
            boolean parsed = false;
            try {
                parsed = parse.parse();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (parsed) {
                videohelper.createMedia();
                videohelper.selectMedia();
            }
            videohelper.close();

        }
        showSystemUI();
        /*****For Remote debugging webview *****/
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of web contents is turned on only on API 19 and later, and only
            // when the app is built debuggable.
            CustomVideoWebView.setWebContentsDebuggingEnabled(true);
        }

        // Enhanced books skip this step, so mSharedPreferences stays null and resetautoPageToNull
        // then does nothing.
        if (!manager.isEnhancedBook()) {
            initWebViewResources();
            replaceWebviewFragment();
        }
    }

    /**
     * The fonts layout is inflated with no parent only to give the settings window its view and
     * context. The reader settings live in the private "EpubBookSettings" preferences.
     */
    private void initWebViewResources() {
        mEpubslectionListener = this;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.fonts, null);
        mSettingsWindow = new EpubSettingsWindow(view.getContext(), this, view);
        myReaderPreferences = getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
        mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
    }

    /**
     * Replaces whatever fragment is in webview_container with the video fragment, using the
     * fragment-open transition.
     */
    public void replaceWebviewFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.webview_container, mWebViewFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Clears the stored auto-page state and then registers this activity with the manager,
        // before the framework's post-create step.
        resetautoPageToNull();
        manager.setReaderInstance(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public void onLoadWebViewForSpineNavigation() {
        mWebViewFragment.onLoadWebViewForSpineNavigation();
    }
    /**
     * Clears the three auto-page preferences; it does nothing when the preferences were never set
     * up.
     */
    void resetautoPageToNull() {
        if (mSharedPreferences != null) {
            mSharedPreferences.setReaderAutoPageOpen(null);
            mSharedPreferences.setReaderAutoPageChapter(null);
            mSharedPreferences.setReaderAutoPagePercent(null);
        }
    }

    /**
     * Horizontal and two-page modes both use HorizontalNavigation, and vertical mode uses this
     * activity as the gesture listener. Any other mode leaves the detector unchanged.
     */
    void setGestureDetector() {
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL)
            detector = new GestureDetector(new HorizontalNavigation(this));
        if (manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE)
            detector = new GestureDetector(new HorizontalNavigation(this));
        else if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL)
            detector = new GestureDetector(this);
    }

    /**
     * Only a navigation value of 3 changes the mode: portrait selects horizontal and any other
     * orientation selects two-page. Other values leave the mode as it is.
     */
    void setReaderNavigation() {
        int orientation = getResources().getConfiguration().orientation;
        if (manager.getReaderNavigation() == 3) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                manager.setReaderMode(ReaderConstants.READER_MODE_HORIZONTAL);
            else
                manager.setReaderMode(ReaderConstants.READER_MODE_TWOPAGE);
        }
    }

    @Override
    public void onLoadPageFinished(String url, String opfId, float playOrder, float yp) {
        mWebViewFragment.onLoadPageFinished(url, opfId, playOrder, yp);
    }

    /**
     * Uses the title from the metadata of the manager's root and makes the action bar visible.
     */
    public void showSystemUI() {
        EPUBManager manager = EPUBManager.getInstance();
        if (SDKBuildUtil.hasKitkat()) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(manager.getRoot().getMetadata().getTitle());
            getActionBar().show();
        } else {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(manager.getRoot().getMetadata().getTitle());
            getActionBar().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDelete(EpubSelectionItem item, int type, String opfHref) {

    }

    @Override
    public String lastProgressPercent() {
        return null;
    }

    @Override
    public void addNewBookmark(String bookMarkID, EpubSelectionItem bookmarkItem) {

    }

    @Override
    public void removeBookmark(String bookMarkID, EpubSelectionItem bookmarkItem) {

    }

    @Override
    public String getBookMarkPercent() {
        return null;
    }

    @Override
    public void removeBookmark(EpubSelectionItem bookmarkItem) {

    }

    @Override
    public void onStop() {
        super.onStop();
        isEntered = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent intent) {
        super.onActivityResult(requestCode, resultcode, intent);
        if (requestCode == 101 && intent != null){

            String stringExtra = intent.getStringExtra("Ipanel_state");
            String currentVideoId = intent.getStringExtra("currentVideoId");
                if (mWebViewFragment != null && mWebViewFragment.isVisible()) {
                    mWebViewFragment.onActivityResultFromActivity(stringExtra,currentVideoId);
                }

        }
    }

    @Override
    public void onLoadWebviewForTOCItem(TOCItem item) {

    }

    public void hideProgress() {
        rlProgress.setVisibility(View.GONE);
    }

    public void showProgress() {
        rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the auto-page state and the entered flag so a new instance starts fresh.
        super.onDestroy();
        active = false;
        // The highlight task is cancelled whenever the fragment's web view was created.
        if(mWebViewFragment != null && mWebViewFragment.mWebview != null) mWebViewFragment.mWebview.webViewClient.cancelHighlightTaskOnBack();
        resetautoPageToNull();
        isEntered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebViewFragment.setProgressVisible();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isEntered) {
                    isEntered = true;
                    if((ahaapp.getBookId() != null && !ahaapp.getBookId().isEmpty()) && ahaapp.getBookId().equals(bookId) && ahaapp.isDownloading()){ // means we are downloading
                    }else{
                        if((ahaapp.getBookId() != null && !ahaapp.getBookId().isEmpty()) && !ahaapp.getBookId().equals(bookId)){
                            ahaapp.setBookId(bookId);
                            ahaapp.setDownloading(false);
                            ahaapp.setDownloadVideoQueue(null);
                            Intent intent=new Intent(EpubVideo.this,DownLoadVideoService.class);
                            intent.setAction("stop down load ");
                            startService(intent);
                        }
                    }
                }
            }
        }, 1000L);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongclick(MotionEvent event) {

    }

    @Override
    public void ondoubletap() {

    }

    @Override
    public boolean onScrolling(int velocityX, int velocityY) {
        return false;
    }

    @Override
    public boolean onSwipeLeft(View view) {
        return false;
    }

    @Override
    public boolean onSwipeRight(View view) {
        return false;
    }

    @Override
    public boolean onSwipeUp(View view) {
        return false;
    }

    @Override
    public boolean onSwipeDown(View view) {
        return false;
    }

    @Override
    public void handleOnClick(View view) {

    }

	@Override
	public void startBookPageCount() {
		
	}

    @Override
    public void onStartPageLoad(String url, String opfId) {

    }

    @Override
    public void onLoadWebviewWithAnchorLink(String link) {

    }

    @Override
    public void onNavigate(HashMap<String, String> param) {

    }

    @Override
    public void onLoadWebviewWithNBHNavigation(String resourceId) {

    }

    @Override
    public void onNavigateTOC(TOCItem tocItem) {

    }

    @Override
    public void onLoadWebViewSetting() {

    }
}
