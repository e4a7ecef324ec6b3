/*
 * Routes link taps in the book's video-capable WebView and manages each page load. Web links and
 * mailto links are handed to other apps through intents, links with the ancillary-event scheme
 * start the video playlist activity, and any other link is matched to a spine item whose chapter
 * is decrypted and loaded into the same view. Page start shows a non-cancelable dialog that page
 * finish dismisses. After a short delay the hosting EpubVideo activity is told the page size, and
 * the view scrolls to its saved reading fraction. Stored highlights and notes for the current
 * chapter are reapplied by an AsyncTask that injects script into the view held in customWebView,
 * the field each callback refreshes and the task reads.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EpubVideo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.VideoViewWithPlayList;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.util.HashMap;
import java.util.List;

/**
 * It is basically an extension of WebViewClient class
 */
public class CustomVideoWebViewClient extends WebViewClient {

    private static boolean firstTimeLoading;
    /**
     * Refreshed from the WebView passed to each callback; the highlight task and the delayed
     * page-finish code read it, so a callback must have set it before they run.
     */
    private CustomVideoWebView customWebView;
    /**
     * Current highlight pass; replaced by a fresh instance on each run and cancelled by
     * cancelHighlightTaskOnBack.
     */
    public HighLightTask mHighlightTask;
    private CSSStrings mCssStrings;
    NotesHighlightsHandler mNotesAndHighlightsHandler;
    /**
     * Singleton captured when the class loads; shouldOverrideUrlLoading's last branch and
     * onPageFinished fetch the instance again into locals of the same name that hide this field.
     */
    public static EPUBManager manager = EPUBManager.getInstance();

    private Context context;
    private ProgressDialog dialog2;
    /**
     * boolean flag to check the link status
     */
    boolean contentlink = false;
    boolean javascript_load_flag = false;
    /**
     * Static, so shared by every client instance: false while a highlight pass runs, set true when
     * one finishes or is cancelled.
     */
    private static boolean isHighlightFinished = false;
    private Security mSecurity;

    /**
     * Constructor of this class
     *
     * @param context :
     *            The context which has been passed from other classes
     */
    public CustomVideoWebViewClient(Context context, Security security) {
        this.context = context;
        // One dialog per client, reused for every page load: shown in onPageStarted and dismissed
        // in onPageFinished.
        dialog2 = new TransparentDialog(context);

        this.mSecurity = security;
    }

    /** over riding method to handle url in webview */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Every branch ends by returning true, so the WebView never navigates to the URL itself;
        // the client either hands it to another activity or loads content it builds. The view is
        // cast to CustomVideoWebView, so this client must only be attached to that class.
        customWebView = (CustomVideoWebView) view;

        // Web URLs, including bare ones starting with www, go to whatever activity handles
        // ACTION_VIEW.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www")) {

            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(browserIntent);

        }
        /** ancillary event links open the video player */
        else if (url.startsWith("ipcancillaryeventoccured://")) {

            System.out.println("XXXCustomWebViewClient.shouldOverrideUrlLoading() " +
                    "Inside shouldOverrideUrlLoading ipcancillaryeventoccured");
            int selectedVideo = getValues(url);

            // Only a non-negative result from getValues starts the player; it is passed as the
            // SelectedVideo extra along with the book title and shelf item id.
            if (selectedVideo >= 0) {
                Intent intent = new Intent(context, VideoViewWithPlayList.class);
                System.out.println("XXXTestUser.....kayareeeeee poiyeee shouldoverride");
                intent.putExtra("SelectedVideo", selectedVideo);
                intent.putExtra("Book_name", manager.geteBookTitle());
                intent.putExtra("Folder_Name", manager.getShelfItem().getId());
                ((EpubVideo) context).isEntered = false;
                // context must be an EpubVideo; its isEntered flag is cleared just before the
                // player starts.
                context.startActivity(intent);
            }
        } else if (url.startsWith("mailto:")) {

            // Only the recipient from the mailto URL is carried into the send intent; the subject
            // is set empty.
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            context.startActivity(i);
        }
        /**
         * Handling href having "#" tag inside.
         * Other links are resolved to a spine item whose chapter is decrypted and loaded.
         */
        else {
            Log.i("CustomWebViewClient", "Inside shouldOverrideUrlLoading last else URL::" + url);
            EPUBManager manager = EPUBManager.getInstance();
            String spineHfref = url.substring(url.lastIndexOf('/') + 1);
            if (spineHfref.contains("#"))
            {
                // The anchor, kept with its '#', is stored on the view; a link without one clears
                // isanchorLink so an earlier anchor does not carry over.
                int i_anchorTag = spineHfref.lastIndexOf("#");
                customWebView.isanchorLink = true;
                customWebView.anchortag = spineHfref.substring(i_anchorTag);// with #
                spineHfref = spineHfref.substring(0, i_anchorTag);// without #
            }
            else
            {
                customWebView.isanchorLink = false;
            }
            manager.getEPub();
            System.out.println("lenovo" + manager.getSpineforAnchorLink(spineHfref));
            ((EpubVideo) context).mSpineItem = manager.getSpineforAnchorLink(spineHfref);
            // A spine item counts as linear when its linear attribute is absent or exactly "yes";
            // a null lookup or any other value, such as "no", loads nothing, yet the link is still
            // consumed by the return of true.
            Itemref spine = ((EpubVideo) context).mSpineItem;
            boolean isSpineLinear = spine != null && (spine.getLinear() == null || spine.getLinear().equals("yes"));
            if (spine != null && isSpineLinear) {

                Logger.debug(getClass(), "spine  linear for  for anchor tag is " + spine.getLinear());
                // Manager state (chapter index, OPF id, TOC item) is set before decrypting so it
                // names the chapter about to be shown; onPageFinished and the highlight lookup
                // later read the OPF id from it.
                manager.setChapterindex(spine.getIndex());
                String opfId = spine.getIdref();
                manager.setOpfId(opfId);
                String chapterUrl = manager.getCompleteChapterUrl(spine);
                manager.setTocItem(spine);
                Logger.debug(getClass(), "spine  url for anchor tag is " + chapterUrl);

                // chapterUrl must contain '/'; otherwise lastIndexOf gives -1 and substring(0, -1)
                // throws.
                int index = chapterUrl.lastIndexOf('/');

                String baseUrl = chapterUrl.substring(0, index);
                manager.getShelfItem();
                // Book ids without an underscore take a per-book key from app preferences,
                // decrypted through Security, and use DecryptionTool; ids containing one use the
                // key and IV strings held by the manager.
                if (!ReaderActivity.bookId.contains("_"))
                {
                    GoogleVersionPreferences mGoogleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    String key = mSecurity.decryptUserId(mGoogleVersionPreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
                    /** This call decrypts the chapter and returns the same */
                    String str = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(chapterUrl, context, key);
                    // chapterUrl is the base URL, so relative references inside the decrypted
                    // XHTML resolve against the chapter's location; plugins are switched on only
                    // in this branch.
                    view.getSettings().setPluginState(WebSettings.PluginState.ON);
                    view.loadDataWithBaseURL(chapterUrl, str, "application/xhtml+xml", "utf-8", "");
                } else {
                    String key = manager.getKeyString();
                    String ivStr = manager.getIvString();
                    String str1 = chapterUrl;
                    String str = manager.decryptEpubBookPage(str1, key, ivStr);
                    view.loadDataWithBaseURL(chapterUrl, str, "application/xhtml+xml", "utf-8", "");
                }
            }
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Logger.debug(getClass(), "OnPageStarted:: for url--->" + url);
        customWebView = (CustomVideoWebView) view;
        // setCancelable(false) keeps the back key from closing the dialog while the page loads;
        // ontouch is reset for each new page.
        dialog2.setCancelable(false);
        dialog2.show();
        customWebView.ontouch = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        System.out.println("Inside on page onPageFinished::" + url);
        // The runnable below runs 600 ms after the page finishes, on the view's thread, and reads
        // the content and view heights at that point.
        final long delayMillis = 600;
        dialog2.dismiss();
        customWebView = (CustomVideoWebView) view;
        final EPUBManager manager = EPUBManager.getInstance();

        // context must be an EpubVideo, which receives the OPF id, shelf item id, content height
        // and view height; the options menu of the manager's activity is then rebuilt.
        customWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((EpubVideo) context)
                        .onLoadPageFinished(manager.getOpfId(), manager.getShelfItem().getId(), customWebView.getContentHeight(),
                                customWebView.getHeight());
                ActivityCompat.invalidateOptionsMenu(manager.getActivity());

                // scroll to the saved reading position
                float positionInWV = 0;
                // percentage holds a fraction of the scaled content height: with content height
                // 2000, scale 1.5 and percentage "0.25", visibleHeight is 3000, positionInWV is
                // 750 and the view scrolls to y = 750. A null, empty or unparsable percentage
                // gives 0, the top.
                float visibleHeight = customWebView.getContentHeight() * customWebView.getScale();
                float dot = 0;
                if (customWebView.percentage != null && !customWebView.percentage.equals(""))
                {
                    try {
                        dot = Float.parseFloat(customWebView.percentage);
                    } catch (NumberFormatException e) {
                        dot = 0;
                    }
                }
                positionInWV = visibleHeight * dot;
                System.out.println("customWebView.percentage positionInWV " + positionInWV);
                int positionY = Math.round(positionInWV);
                customWebView.scrollTo(0, positionY);

                customWebView.setVisibility(View.VISIBLE);
                dialog2.dismiss();
            }

        }, delayMillis);

        super.onPageFinished(view, url);
    }


    /***
     * This method is used to call Highlight Task
     */
    private void callHighlightTask() {

        // A new task starts on every call, whether none exists, the last one finished, or one is
        // still pending or running, which is cancelled first. An AsyncTask can execute only once,
        // so each run needs a fresh instance.
        Logger.debug(getClass(), "Call Highlight Task");
        if (mHighlightTask == null) {
            mHighlightTask = new HighLightTask();
            mHighlightTask.execute();
        } else if (mHighlightTask != null
                && mHighlightTask.getStatus() == AsyncTask.Status.FINISHED) {
            mHighlightTask = new HighLightTask();
            mHighlightTask.execute();
        } else if (mHighlightTask != null) {
            mHighlightTask.cancel(true);
            mHighlightTask = new HighLightTask();
            mHighlightTask.execute();
        }
    }

    /***
     * Applies the stored highlights and notes in the background
     */
    private class HighLightTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * isHighlightFinished ends true whether the pass completes or is cancelled; onPreExecute
         * clears it when a pass begins.
         */
        @Override
        protected void onCancelled() {
            isHighlightFinished = true;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            isHighlightFinished = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked here and again before each item in
            // loadAndApplyHighlightAndNoteTask, so a cancel stops the pass before the next item's
            // script is sent.
            if (isCancelled()) {
                return null;
            }

            loadAndApplyHighlightAndNoteTask(this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread only after a pass that was not cancelled; it
            // jumps to a pending highlight link once, then clears the flag.
            if (customWebView.isHighlightLink) {
                loadJavaScript("gotoHighlightLink('" + customWebView.highlighttag + "')", customWebView);
            }
            customWebView.isHighlightLink = false;

            isHighlightFinished = true;
            // The no-argument Handler binds to the current thread's looper, here the main one, so
            // the visibility change is queued as a message rather than done inline.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    customWebView.setVisibility(View.VISIBLE);
                }
            }.sendEmptyMessage(1000);

        }

    }

    /***
     * This method is used to load and apply
     * Highlight and Notes on top
     * of HTML
     * @param task - HightLightTask
     */
    public void loadAndApplyHighlightAndNoteTask(HighLightTask task) {
        try
        {
            if (task.isCancelled())
            {
                return;
            }
            EPUBManager manager = EPUBManager.getInstance();
            // Selections are looked up by shelf item id and the manager's current OPF id, so they
            // belong to the chapter the manager last recorded. Any exception ends the pass
            // quietly, leaving later items unapplied.
            List<EpubSelectionItem> selectReferencesList = manager.getAllHighLight(manager.getShelfItem().getId(),
                    manager.getOpfId());
            if (selectReferencesList != null && selectReferencesList.size() > 0)
            {

                for (int j = 0; j < selectReferencesList.size(); j++) {
                    EpubSelectionItem refItems = selectReferencesList.get(j);
                    String selectionRange = refItems.getSelectionRange();
                    String selectionColor = refItems.getSelectionColor();
                    String pageTag = refItems.getPageTag();
                    int selectionType = (refItems.getSelectionType());

                    // Notes and highlights differ only in the script function called; other
                    // selection types are skipped, and an item is applied only when its status is
                    // 1.
                    if (selectionType == EpubSelectionItem.SELECTION_TYPE_NOTE) {

                        if (task.isCancelled())
                        {
                            return;
                        }

                        if (refItems.getStatus() == 1)
                        {
                            loadJavaScript("Hilite.applyNoteFromXpath('" + selectionRange + "','" + pageTag + "','" + selectionColor + "');", customWebView);
                        }
                    } else if (selectionType == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT) {
                        if (task.isCancelled())
                        {
                            return;
                        }
                        Logger.debug(getClass(), pageTag + " Highlight color" + selectionColor);
                        if (refItems.getStatus() == 1)
                        {
                            loadJavaScript("Hilite.applyHighlightFromXpath('" + selectionRange + "','" + pageTag + "','" + selectionColor + "');", customWebView);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private static void loadJavaScript(String script, WebView webView) {
        JavaScriptInterface.loadJavascript(script, webView);
    }

    /**
     * Stops a pending or running pass; does nothing if no pass has been created yet.
     */
    public void cancelHighlightTaskOnBack() {
        if (mHighlightTask != null)
            mHighlightTask.cancel(true);
    }

    private int getValues(String url) {
        int selectedVideo = 0;
        // Every occurrence of the scheme text is removed, not only the leading one.
        String str = url.replace("ipcancillaryeventoccured://", "");
        HashMap<String, String> vals = new HashMap<String, String>();
        String strArr[] = null;
        // The payload after the scheme is split into segments on "@@&@@", each read as key=value.
        // For "tagId=v3@@&@@x=1" the map gets tagId→v3 and x→1. A segment without "=" is skipped,
        // and a repeated key keeps its last value.
        strArr = str.split("@@&@@");
        for (int i = 0; i < strArr.length; i++) {
            System.out.println("CustomWebViewClient.getValues()" + strArr[i]);
            String[] strParams = strArr[i].split("=");
            if (strParams.length >= 2) {
                vals.put(strParams[0], strParams[1]);
            }
            strParams = null;
        }

        String tagId = vals.get("tagId");
        return selectedVideo;
    }

}
