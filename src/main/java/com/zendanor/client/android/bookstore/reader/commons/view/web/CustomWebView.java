/*
 * A WebView subclass set up as a book page holder: init turns on JavaScript and file access, fixes
 * the font size, turns off zoom, installs the chrome and page clients and registers a
 * JavaScriptInterface bridge. Highlights and notes are made in two steps: makeHilight or makeNote
 * first stores a placeholder EpubSelectionItem through EPUBManager, remembers its id and the page
 * tag "dt<id>", then runs a Hilite script in the page. updateHighlightFromJavascript or
 * updateNoteFromJavaScript later writes the range and text onto that remembered id, or deletes the
 * row when the text is empty. They share selected_highlight_color, highlight_color,
 * highlight_class, noteData and the pending ids, so each update must follow its matching make
 * call. Recoloring and removal turn a "dt" tag back into a stored row id.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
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
 * Customized webview which is meant for using as a page holder control for the paginated views.
 * It holds a reference to CustomChromeClient for implementing all the browser based calls such as JS alerts.
 */
public class CustomWebView extends WebView implements View.OnLongClickListener {

	/**
	 * Taken from getContext in init and passed to the security module and the bridge.
	 */
	protected Context ctx;
	private boolean overScrollBottom;
	private boolean overScrollTop;
	private boolean overScrollRight;
	private boolean overScrollLeft;
	private JavaScriptInterface javaScriptInterface;
	private WebSettings webview_setting;
	public CustomWebViewClient webViewClient;
	public float y1, y2;
	public boolean isloaded = false;
	public boolean isSearch = false;
	public boolean ontouch = false;
	public boolean isprevious = false;
	public boolean isbookmark = false;
	public String percentage = "";
	public boolean isanchorLink = false;
	public boolean isHighlightLink = false;
	public boolean isSecondHighlightLink = false;
	public boolean pagenavigation = false;
	public int pagetonavigate = 0;
	/**
	 * Only noteData starts as an empty string; the other four start null until a highlight or note
	 * sets them.
	 */
	public String anchortag, highlighttag, highlight_class, highlight_color, noteData = "";
	/**
	 * CSS color strings chosen by selected_highlight_color values 1 to 5; value 6 uses
	 * color_underline instead.
	 */
	public String color_code1 = "#dfbdf9", color_code2 = "#78b4f3", color_code3 = "#91ec88", color_code4 = "#ffff55", color_code5 = "#ff5b3b";
	public String color_underline = "underline", color_remove = "removehighlight";
	/**
	 * Valid choices are 1 to 6; any other value leaves the make methods with an empty script and
	 * an unchanged highlight_color.
	 */
	public int selected_highlight_color = 1;

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    /**
     * Obtained in init and handed to CustomWebViewClient.
     */
    Security mSecurity;
    public String pWebviewClassName = "";

    protected int contentWidth = 0;

	/**
	 * Shared by all three constructors, so every instance gets the same settings, clients and
	 * bridge.
	 */
	private void init() {

        ctx = this.getContext();
        // The client field is declared further down without an initializer, so this assignment is
        // kept.
        this.client = BookstoreClient.getInstance(ctx);
        mSecurity = SecurityProvider.getSecurityModule(ctx, 0);
        webview_setting = this.getSettings();
        webview_setting.setJavaScriptEnabled(true);
        webview_setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webview_setting.setAllowFileAccess(true);
        webview_setting.setDefaultFixedFontSize(24);

        // TEXT_AUTOSIZING exists only from API 19, so older devices keep the default layout
        // algorithm.
        if( Build.VERSION.SDK_INT >= 19 ) {
            webview_setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webview_setting.setSupportZoom(false);
        webview_setting.setAllowFileAccess(true);
        // These two setters exist only from API 16; they stop scripts in file: pages from reading
        // other file URLs or other origins.
        if(Build.VERSION.SDK_INT>=16){
        	webview_setting.setAllowFileAccessFromFileURLs(false);
        	webview_setting.setAllowUniversalAccessFromFileURLs(false);
        }

        setWebChromeClient(new CustomChromeClient(this.getContext()));

        // Kept in a public field so other code can reach the page client.
        webViewClient = new CustomWebViewClient(this.getContext(), mSecurity);
        setWebViewClient(webViewClient);

        // bridge between the page scripts and the app
        javaScriptInterface = new JavaScriptInterface(this,ctx);
        
        // Page scripts reach the bridge as a global object under the name returned by
        // getInterfaceName.
        this.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());

        setOnLongClickListener(this);
    }
	

    public ServiceClient client;
    public String search_word;
    
    /**
     * Wraps the code in a function run through a javascript: URL, so "a();" becomes
     * "javascript:(function() { a();})()"; the argument must be valid as a function body.
     */
    public void injectJavaScript(String javaScript) {
        loadUrl("javascript:(function() { " + javaScript + "})()");
    }
    
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    public void flingScroll(int vx, int vy) {
        Logger.debug(getClass(), "flingScroll is called" );
        super.flingScroll(vx, vy);

        // Reports the position after the fling as a scroll change whose old and new coordinates
        // are equal.
        onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            // Any exception from the WebView's own touch handling is swallowed and the event
            // counts as consumed.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return true;
            }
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

    public boolean rangyload = false;

	/**
	 * Returning false leaves the long press unconsumed, so the WebView's default long-press
	 * handling still runs.
	 */
	@Override
	public boolean onLongClick(View v) {
        this.onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
		System.out.println("Inside On Longpress CustomWebView");
		return false;
	}
	public boolean islongtouch = false;
	
    private int newHighlightSelectionId = -1;
    private int newNoteSelectionId = -1;
	public void makeHilight() {
		// The placeholder row is saved with the color and page tag left by the previous call;
		// updateHighlightFromJavascript later overwrites both.
		newHighlightSelectionId = insertHighlight(null, null);
		// An id of 42 gives the tag "dt42"; updateHighlight and removeHighlight strip "dt" to get
		// 42 back.
		highlight_class = "dt" + newHighlightSelectionId;
		String jsScript = "";
		switch (selected_highlight_color) {
		case 1:
			this.highlight_color = color_code1;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_code1 + "');";
			break;
		case 2:
			this.highlight_color = color_code2;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_code2 + "');";
			break;
		case 3:
			this.highlight_color = color_code3;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_code3 + "');";
			break;
		case 4:
			this.highlight_color = color_code4;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_code4 + "');";
			break;
		case 5:
			this.highlight_color = color_code5;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_code5 + "');";
			break;
		case 6:
			this.highlight_color = color_underline;
			jsScript = "Hilite.makeHighlight('" + this.highlight_class + "','" + this.color_underline + "');";
			break;
		}
		// An empty script is still sent when the color choice matched no case.
		JavaScriptInterface.loadJavascript(jsScript, this);
	}

	
	
	public void makeNote(String note) 
	{
		// insertNote runs before noteData is set below, so the placeholder holds the previous note
		// text until updateNoteFromJavaScript writes the current one.
		newNoteSelectionId = insertNote(null, null, null);
		highlight_class = "dt" + newNoteSelectionId;
		noteData = note;
		String jsScript = "";
		switch (selected_highlight_color) {
		case 1:
			highlight_color = color_code1;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_code1 + "');";
			break;
		case 2:
			highlight_color = color_code2;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_code2 + "');";
			break;
		case 3:
			highlight_color = color_code3;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_code3 + "');";
			break;
		case 4:
			highlight_color = color_code4;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_code4 + "');";
			break;
		case 5:
			highlight_color = color_code5;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_code5 + "');";
			break;
		case 6:
			highlight_color = color_underline;
			jsScript = "Hilite.makeNote('" + highlight_class + "','" + color_underline + "');";
			break;
		}
		JavaScriptInterface.loadJavascript(jsScript, this);
	}
	
	/**
	 * Epoch milliseconds as a decimal string, not a formatted date.
	 */
	private String todaysDateString() {
		Date d = new Date();
		return "" + d.getTime();
	}
	
    /**
     * Returns the row id from addEpubSelection, which makeHilight turns into the "dt" page tag.
     */
    public int insertHighlight(String selectionRange, String selectionDisplayText) {

    	// The same value 1 is used as both the selection type and the status.
    	final int UI_HIGHLIGHT = 1;
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem highlightitem  = new EpubSelectionItem();
    	highlightitem.setSelectionType(UI_HIGHLIGHT);
    	highlightitem.setBookId(epubManager.getShelfItem().getId());
    	highlightitem.setOpfId(epubManager.getOpfId());
    	highlightitem.setSelectionRange(selectionRange);
    	highlightitem.setSelectionDisplayText(selectionDisplayText);
    	highlightitem.setSelectionColor(highlight_color);
    	highlightitem.setSelectionCreationDate(todaysDateString());
    	highlightitem.setPageTag(highlight_class);
    	// Server id 0 sends the row down the outright-delete path in removeHighlight, which only
    	// soft-deletes rows with a positive server id.
    	highlightitem.setServerId(0);
    	highlightitem.setStatus(UI_HIGHLIGHT);
    	
    	Log.d("HIGH", "insertHighlight highlightitem = " + highlightitem.toString());
    	return epubManager.addEpubSelection(highlightitem);
    }
    
    /**
     * Recolors the row named by the page tag with the current highlight_color. A tag whose
     * remainder after removing "dt" is not a number leaves itemid null.
     */
    public void updateHighlight(String _colorid, String id) {
    	// strip the "dt" prefix to get the selection id
        String stripped = _colorid.replace("dt", "");
        Integer itemid = null;
        try {
        	itemid = Integer.parseInt(stripped);
			
		} catch (NumberFormatException e) {
		}

    	
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem item = epubManager.getEpubSelectionItem(itemid);
    	// Any exception here, including one from a null item, is printed and the update is
    	// skipped.
    	try {
    		item.setSelectionColor(this.highlight_color);
    		
    		// The updated flag is cleared only for rows with a positive server id; rows at 0 keep
    		// theirs.
    		if (item.getServerId() > 0)
    			item.setUpdated(false);
    		epubManager.updateEpubSelection(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Completes the row made by the latest makeHilight, found through newHighlightSelectionId.
     */
    public void updateHighlightFromJavascript(String selectionRange,String selectionDisplayText) 
    {
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem item = epubManager.getEpubSelectionItem(newHighlightSelectionId);
    	
    	try {
    		item.setSelectionColor(this.highlight_color);
    		item.setPageTag(highlight_class);
    		item.setSelectionRange(selectionRange);
    		item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
    		item.setSelectionDisplayText(selectionDisplayText);
    		String currentTitleId = epubManager.getOpfId();
    		System.out.println("Title id is ::"+currentTitleId);
    		item.setOpfId(currentTitleId);
    		TOCItem currentTocItem = epubManager.getTocItem();
    		
    		// Uses the current table-of-contents title, or the opf id when there is no current TOC
    		// item.
    		item.setSelectionDisplayTitle((currentTocItem != null ? currentTocItem.getTitle() : epubManager.getOpfId()));
    		
    		if (item.getServerId() > 0)
    			item.setUpdated(false);
    		
    		// A null or empty selection text deletes the placeholder row instead of saving it.
    		if(selectionDisplayText == null || selectionDisplayText.equals(""))
    			epubManager.deleteEpubSlectionItem(newHighlightSelectionId);
    		else
    			epubManager.updateEpubSelection(item);
    	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Builds a note row with the current noteData and highlight_color, server id 0, status 1 and
	 * updated false, and returns its new id.
	 */
	public int insertNote(String selectionRange, String selectionDisplayText,String pageTag) 
	{
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem item  = new EpubSelectionItem();
    	
		item.setBookId(epubManager.getShelfItem().getId());
		item.setOpfId(epubManager.getOpfId());
		item.setSelectionRange(selectionRange);
		item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
		item.setSelectionDisplayText(selectionDisplayText);
		item.setSelectionCreationDate(todaysDateString());
		item.setSelectionNotes(noteData);
		item.setPageTag(pageTag);
		item.setSelectionColor(highlight_color);
		item.setServerId(0);
		item.setStatus(1);
		item.setUpdated(false);
		
		return epubManager.addEpubSelection(item);
	}
	
	/**
	 * Completes the row made by the latest makeNote. It has no try block, so any exception from
	 * the lookup or the setters goes to the caller.
	 */
	public void updateNoteFromJavaScript(String rangeOnLoad, String noteSelectionTxt, String pageTag)
	{ 
		Logger.debug(getClass(), "updateNoteFromJavaScript::"+noteSelectionTxt +"::"+ rangeOnLoad);
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem item = epubManager.getEpubSelectionItem(newNoteSelectionId);

    	item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
		item.setBookId(epubManager.getShelfItem().getId());
		item.setOpfId(epubManager.getOpfId());
		item.setSelectionRange(rangeOnLoad);
		item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
		item.setSelectionDisplayText(noteSelectionTxt);
		item.setOpfId(epubManager.getOpfId());
		item.setSelectionDisplayTitle(epubManager.getTocItem() != null ? epubManager.getTocItem().getTitle() : epubManager.getOpfId());
		item.setSelectionNotes(noteData);
		item.setPageTag(pageTag);
		item.setSelectionColor(highlight_color);
		item.setServerId(0);
		item.setStatus(1);
		
		// An empty selection deletes the row and runs a script that removes the "dt<id>" note
		// marker from the page.
		if(noteSelectionTxt == null || noteSelectionTxt.equals("")) {
			epubManager.deleteEpubSlectionItem(newNoteSelectionId);
			String jsScript = "Hilite.removeNote('dt" + newNoteSelectionId + "');";
			JavaScriptInterface.loadJavascript(jsScript, this);
		} else
			epubManager.updateEpubSelection(item);
	}
	

	/**
	 * Rows with a positive server id are kept with status 0 and updated false; any other row is
	 * deleted outright.
	 */
	public void removeHighlight(String selectionId) {

    	// A null id skips the replace; Integer.parseInt(null) then throws NumberFormatException,
    	// which is caught and leaves itemid null.
    	if (selectionId != null) {
            selectionId = selectionId.replace("dt", "");
        }

        Integer itemid = null;
        try {
        	itemid = Integer.parseInt(selectionId);
			
		} catch (NumberFormatException e) {
		}
        
    	EPUBManager epubManager = EPUBManager.getInstance();
    	EpubSelectionItem item = epubManager.getEpubSelectionItem(itemid);
    	if (item != null) {

    		if (item.getServerId() > 0) {
        		item.setUpdated(false);
    			item.setStatus(0);
        		epubManager.updateEpubSelection(item);
    		} else {
    			epubManager.deleteEpubSlectionItem(itemid);
    		}
    	}
    	
    }
	
}
