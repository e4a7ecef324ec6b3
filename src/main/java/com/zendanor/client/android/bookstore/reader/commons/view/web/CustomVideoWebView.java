/*
 * A WebView for the EPUB reader that runs JavaScript, sends navigation to a
 * CustomVideoWebViewClient and alerts to CustomChromeClient, and exposes a JavaScriptInterface to
 * page scripts. Highlights and notes are made in two steps. makeHilight or makeNote first stores a
 * placeholder selection through EPUBManager, takes its id as the tag dtN and asks the page script
 * to mark the text. The update methods then receive the range and text and either fill in the
 * placeholder or delete it when the text is empty. The pending ids, color and tag are kept in
 * fields, so each make call should be followed by its update before the next make call.
 * removeHighlight deletes local-only selections and keeps synced ones with status 0.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;

/**
 * CustomVideoWebView holds functions used for making the webview a
 * highly customizable view.
 */
public class CustomVideoWebView extends WebView implements View.OnLongClickListener {

    private WebSettings webview_setting;

    public CustomVideoWebViewClient webViewClient;

    protected Context ctx;

    private JavaScriptInterface javaScriptInterface;

    public float y1;

    public float y2;

    public String search_word;

    public boolean isloaded = false;

    public boolean isSearch = false;

    public boolean ontouch = false;

    /**
     * Color of the latest highlight or note. The make methods set it, and the insert and update
     * methods store it on the selection.
     */
    public String highlight_color;

    /**
     * Tag of the latest selection, 'dt' followed by its stored id (for example dt42). It is also
     * the class name passed to the page script.
     */
    public String highlight_class;

    public boolean isprevious = false;

    public boolean isbookmark = false;

    public String percentage = "";

    public boolean isanchorLink = false;

    public String anchortag;

    public boolean isHighlightLink = false;

    public boolean isSecondHighlightLink = false;

    public String highlighttag;

    public ServiceClient client;

    public boolean pagenavigation = false;

    public int pagetonavigate = 0;

    public String noteData = "";

    /**
     * Colors sent to the page script and stored on the selection for choices 1 to 5.
     */
    public String color_code1 = "#dfbdf9";

    public String color_code2 = "#78b4f3";

    public String color_code3 = "#91ec88";

    public String color_code4 = "#ffff55";

    public String color_code5 = "#ff5b3b";

    /**
     * Sent in place of a color when style 6 is chosen.
     */
    public String color_underline = "underline";

    public String color_remove = "removehighlight";

    /**
     * Selects the style for makeHilight and makeNote: 1 to 5 pick color_code1 to color_code5, 6
     * picks underline, and any other value leaves no script to run.
     */
    public int selected_highlight_color = 1;

    protected int contentWidth = 0;

    public boolean rangyload = false;

    public boolean islongtouch = false;

    private boolean overScrollTop;

    private boolean overScrollBottom;

    private boolean overScrollRight;

    private boolean overScrollLeft;

    /**
     * Id of the placeholder highlight made by makeHilight, read back by
     * updateHighlightFromJavascript. It is -1 until the first highlight.
     */
    private int newHighlightSelectionId = -1;

    /**
     * Id of the placeholder note made by makeNote, read back by updateNoteFromJavaScript. It is -1
     * until the first note.
     */
    private int newNoteSelectionId = -1;

    Security mSecurity;

    /**
     * Every constructor runs init, so each inflation path gets the same settings, clients and
     * script interface.
     */
    public CustomVideoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomVideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomVideoWebView(Context context) {
        super(context);
        init();
    }

    /**
     * this will initialize the basic requirement for the webview
     */
    private void init() {
        ctx = getContext();
        client = BookstoreClient.getInstance(ctx);
        mSecurity = SecurityProvider.getSecurityModule(ctx, 0);

        // this is for the webview Core code
        webview_setting = getSettings();
        // JavaScript must be on because highlights, notes and the JavaScriptInterface all work
        // through page scripts.
        webview_setting.setJavaScriptEnabled(true);
        webview_setting.setJavaScriptCanOpenWindowsAutomatically(true);

        webview_setting.setAllowFileAccess(true);
        webview_setting.setDomStorageEnabled(true);
        webview_setting.setDefaultFixedFontSize(24);
        webview_setting.setSupportZoom(false);
        // These two file-URL settings exist only from API 16, which is why the version check
        // guards them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webview_setting.setAllowFileAccessFromFileURLs(false);
            webview_setting.setAllowUniversalAccessFromFileURLs(false);
        }

        // Alerts from the page go to CustomChromeClient, which turns tagged alerts into highlight
        // and note popups.
        setWebChromeClient(new CustomChromeClient(getContext()));

        // this will redirect the all navigation with in the webview itself
        webViewClient = new CustomVideoWebViewClient(getContext(), mSecurity);
        // The field keeps the same client instance that the view uses, so other code can reach it.
        setWebViewClient(webViewClient);

        javaScriptInterface = new JavaScriptInterface(this, ctx);

        // Registered under the name the interface reports, which is the name page scripts use to
        // call into Java.
        addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());
        setOnLongClickListener(this);
    }

    /**
     * Wraps the snippet in an anonymous function and runs it as a javascript: URL, so its local
     * variables stay out of the page's global scope.
     */
    public void injectJavaScript(String str) {
        this.loadUrl("javascript:(function() { " + str + "})()");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void flingScroll(int vx, int vy) {
        Logger.debug(CustomVideoWebView.this.getClass(), "flingScroll is called");
        super.flingScroll(vx, vy);
        // Fires the scroll callback after the fling with identical old and new offsets, so the
        // callback runs with the current position.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        try {
            // Exceptions from the base touch handling are caught and the event is reported as
            // consumed, so a failure there does not propagate.
            flag = super.onTouchEvent(event);
        } catch (Exception e) {
            flag = true;
        }
        return flag;

    }

    public boolean isOverScrollBottom() {
        return overScrollBottom;
    }

    public boolean isOverScrollTop() {
        return overScrollTop;
    }

    public boolean isOverScrollRight() {
        return overScrollRight;
    }

    public boolean isOverScrollLeft() {
        return overScrollLeft;
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
        super.createContextMenu(menu);

    }

    public JavaScriptInterface getJavaScriptInterface() {
        return javaScriptInterface;
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press runs the same scroll callback. Returning false lets the base view continue
        // with its own long-press handling.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        System.out.println("Inside On Longpress CustomVideoWebView");
        return false;
    }

    // *****************MAKE COLOR NOTE HIGHLIGTH FUNCTIONS ********************
    public void makeHilight() {
        String colorName = "";
        // insertHighlight reads highlight_color and highlight_class before this method sets them,
        // so the placeholder first gets the values from the previous call.
        // updateHighlightFromJavascript overwrites both later.
        newHighlightSelectionId = insertHighlight(null, null);
        highlight_class = "dt" + newHighlightSelectionId;
        // For example, style 2 with id 42 produces the script call
        // Hilite.makeHighlight('dt42','#78b4f3').
        switch (selected_highlight_color) {
            case 1:
                highlight_color = color_code1;
                colorName = highlight_class + "','" + color_code1;
                break;
            case 2:
                highlight_color = color_code2;
                colorName = highlight_class + "','" + color_code2;
                break;
            case 3:
                highlight_color = color_code3;
                colorName = highlight_class + "','" + color_code3;
                break;
            case 4:
                highlight_color = color_code4;
                colorName = highlight_class + "','" + color_code4;
                break;
            case 5:
                highlight_color = color_code5;
                colorName = highlight_class + "','" + color_code5;
                break;
            case 6:
                highlight_color = color_underline;
                colorName = highlight_class + "','" + color_underline;
                break;
        }

        String javascript;

        // an unknown color leaves no script to run
        javascript = colorName.equals("") ? "" : "Hilite.makeHighlight('" + colorName + "');";

        // The placeholder stays stored even when the style is unknown and the script is empty.
        JavaScriptInterface.loadJavascript(javascript, this);
    }

    public void makeNote(String note) {
        String colorName = "";
        // The placeholder gets a null page tag and reads noteData before the next line sets it, so
        // it holds the previous note's text. updateNoteFromJavaScript rewrites the tag, text and
        // notes.
        newNoteSelectionId = insertNote(null, null, null);
        highlight_class = "dt" + newNoteSelectionId;
        this.noteData = note;

        switch (selected_highlight_color) {
            case 1:
                highlight_color = color_code1;
                colorName = this.highlight_class + "','" + color_code1;
                break;
            case 2:
                highlight_color = color_code2;
                colorName = this.highlight_class + "','" + color_code2;
                break;
            case 3:
                highlight_color = color_code3;
                colorName = this.highlight_class + "','" + color_code3;
                break;
            case 4:
                highlight_color = color_code4;
                colorName = this.highlight_class + "','" + color_code4;
                break;
            case 5:
                highlight_color = color_code5;
                colorName = this.highlight_class + "','" + color_code5;
                break;
            case 6:
                highlight_color = color_underline;
                colorName = this.highlight_class + "','" + color_underline;
                break;
        }

        String javascript;

        // an unknown color leaves no script to run
        javascript = colorName.equals("") ? "" : "Hilite.makeNote('" + colorName + "');";

        JavaScriptInterface.loadJavascript(javascript, this);

    }

    /**
     * Stores a new highlight for the current book and OPF with server id 0 and status 1, and
     * returns the id that addEpubSelection assigns; that id becomes the dtN tag.
     */
    public int insertHighlight(String selectionRange, String strSelectionDisplayContent) {
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
        item.setBookId(mEPUBManager.getShelfItem().getId());
        item.setOpfId(mEPUBManager.getOpfId());
        item.setSelectionRange(selectionRange);
        item.setSelectionDisplayText(strSelectionDisplayContent);
        item.setSelectionColor(highlight_color);
        item.setSelectionCreationDate(todaysDateString());
        item.setPageTag(highlight_class);
        item.setServerId(0);
        item.setStatus(1);
        return mEPUBManager.addEpubSelection(item);
    }

    private String todaysDateString() {
        // The creation date is the current epoch time in milliseconds, as text.
        return new Date().getTime() + "";
    }

    /**
     * Recolors the stored selection named by a tag such as dt42 with the current highlight_color.
     * A tag that does not parse gives a null id, and any failure in the lookup or update,
     * including a missing item, is printed and ignored.
     */
    public void updateHighlight(String pageTag, String strSelectionDisplayContent) {
        Integer selectionId;
        try {
            selectionId = Integer.parseInt(pageTag.replace("dt", ""));
        } catch (NumberFormatException e) {
            selectionId = null;
        }
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        EpubSelectionItem item = mEPUBManager.getEpubSelectionItem(selectionId);

        try {

            item.setSelectionColor(highlight_color);

            // Only selections with a server id above 0 get setUpdated(false); local-only ones keep
            // their flag.
            if (item.getServerId().intValue() > 0) {
                item.setUpdated(false);
            }

            mEPUBManager.updateEpubSelection(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * updating highlight from javascript
     * @param strSelectionRange
     * @param strSelectionDisplayContent
     */
    public void updateHighlightFromJavascript(String strSelectionRange, String strSelectionDisplayContent) {
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        // Fills in the placeholder from the last makeHilight, found through
        // newHighlightSelectionId.
        EpubSelectionItem item = mEPUBManager.getEpubSelectionItem(newHighlightSelectionId);

        try {

            item.setSelectionColor(highlight_color);
            item.setPageTag(highlight_class);
            item.setSelectionRange(strSelectionRange);
            item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
            item.setSelectionDisplayText(strSelectionDisplayContent);

            // set OPFID and OPF Title
            String strOpfId = mEPUBManager.getOpfId();

            System.out.println("Title id is ::" + strOpfId);

            item.setOpfId(strOpfId);
            TOCItem mTocItem = mEPUBManager.getTocItem();
            // The display title falls back to the OPF id when there is no current TOC item.
            item.setSelectionDisplayTitle((mTocItem != null) ? mTocItem.getTitle() : mEPUBManager.getOpfId());

            if (item.getServerId().intValue() > 0) {
                item.setUpdated(false);
            }
            // A null or empty display text means nothing was selected, so the placeholder is
            // deleted instead of kept.
            if (null != strSelectionDisplayContent && !strSelectionDisplayContent.equals("")) {
                mEPUBManager.updateEpubSelection(item);
            } else {
                mEPUBManager.deleteEpubSlectionItem(newHighlightSelectionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike insertHighlight, this takes the page tag from its argument and always sets updated to
     * false.
     */
    public int insertNote(String selectionRange, String strSelectionDisplayContent, String pageTag) {
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        EpubSelectionItem item = new EpubSelectionItem();
        item.setBookId(mEPUBManager.getShelfItem().getId());
        item.setOpfId(mEPUBManager.getOpfId());
        item.setSelectionRange(selectionRange);
        item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
        item.setSelectionDisplayText(strSelectionDisplayContent);
        item.setSelectionCreationDate(todaysDateString());

        item.setSelectionNotes(this.noteData);
        item.setPageTag(pageTag);
        item.setSelectionColor(highlight_color);
        item.setServerId(0);
        item.setStatus(1);
        item.setUpdated(false);

        return mEPUBManager.addEpubSelection(item);
    }

    /**
     * updating notes from java script
     * @param selectionRange
     * @param strSelectionDisplayContent
     * @param pageTag
     */
    public void updateNoteFromJavaScript(String selectionRange, String strSelectionDisplayContent, String pageTag) {

        Logger.debug(CustomVideoWebView.this.getClass(), "updateNoteFromJavaScript::" + strSelectionDisplayContent + "::" + selectionRange);
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        // Reads the placeholder made by the last makeNote through newNoteSelectionId.
        EpubSelectionItem item = mEPUBManager.getEpubSelectionItem(newNoteSelectionId);
        item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
        item.setBookId(mEPUBManager.getShelfItem().getId());
        item.setOpfId(mEPUBManager.getOpfId());
        item.setSelectionRange(selectionRange);
        item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
        item.setSelectionDisplayText(strSelectionDisplayContent);
        item.setOpfId(mEPUBManager.getOpfId());
        TOCItem mTocItem = mEPUBManager.getTocItem();
        item.setSelectionDisplayTitle((mTocItem != null) ? mTocItem.getTitle() : mEPUBManager.getOpfId());

        item.setSelectionNotes(this.noteData);
        item.setPageTag(pageTag);
        item.setSelectionColor(highlight_color);
        // Every update resets the server id to 0 and the status to 1, the same values a new note
        // gets.
        item.setServerId(0);
        item.setStatus(1);
        // With no display text, the note placeholder is deleted and the page is told to remove the
        // dtN marker it added, for example with Hilite.removeNote('dt42').
        if (null != strSelectionDisplayContent && !strSelectionDisplayContent.equals("")) {
            mEPUBManager.updateEpubSelection(item);
        } else {
            mEPUBManager.deleteEpubSlectionItem(newNoteSelectionId);
            // To Delete TAG from the Page
            String strRemoveMarker = "Hilite.removeNote('dt" + newNoteSelectionId + "');";
            JavaScriptInterface.loadJavascript(strRemoveMarker, this);
        }
    }

    public void removeHighlight(String classname) {
        EPUBManager mEPUBManager = EPUBManager.getInstance();
        Integer selectionId = null;
        if (classname != null) {
            classname = classname.replace("dt", "");
        }
        try {
            // A null tag reaches parseInt as null, which throws NumberFormatException, so it ends
            // with a null id like any unparsable tag.
            selectionId = Integer.parseInt(classname);
        } catch (NumberFormatException e) {
            selectionId = null;
        }
        EpubSelectionItem item = mEPUBManager.getEpubSelectionItem(selectionId);
        if (null != item) {
            // Synced selections (server id above 0) stay in storage with status 0 and are marked
            // not updated; local-only ones are deleted outright.
            if (item.getServerId().intValue() > 0) {
                item.setUpdated(false);
                item.setStatus(0);
                mEPUBManager.updateEpubSelection(item);
            } else {
                mEPUBManager.deleteEpubSlectionItem(selectionId);
            }
        }
    }

}
