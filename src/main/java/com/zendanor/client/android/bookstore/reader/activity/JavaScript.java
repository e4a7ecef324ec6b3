/*
 * Bridges the reader's WebView and Java. injectJavascript defines search, highlighting, pagination
 * and page-count functions in the loaded page, and those scripts report back through searchCount
 * and setPageCount. These store results in public fields that other classes poll, and setPageCount
 * also forwards each chapter's count to the PageCountHandler. loadJavascript runs a script string
 * on a WebView across platform versions.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

public class JavaScript {

	public boolean is_count_finish = false;
	/**
	 * Declared volatile so a thread polling it sees the write; because it is written after count,
	 * a thread that sees true also sees the new count.
	 */
	public volatile boolean is_serch_finish = false;
	private WebView temp_webview;
	/**
	 * Stays -1 until a search result arrives.
	 */
	public int count = -1;
	public int currentpoint = -1;
	public ArrayList<Integer> search_count = new ArrayList<Integer>();
	public String bodycontent;
	private EPUBReader reader;
	/**
	 * Running sum of every page count reported since this instance was created.
	 */
	public int total_page = 0;
	private PageCountHandler mPageHandler;
	public int page_count = 0;

	public JavaScript(WebView view) {
		this.temp_webview = view;
	}

	public JavaScript(WebView view, EPUBReader reader,
			PageCountHandler pageCountHadler) {
		this.temp_webview = view;
		this.reader = reader;
		this.mPageHandler = pageCountHadler;
	}

	@JavascriptInterface
	public void logFromJavaScript(String value) {
		System.out.println("From JavaScript::" + value);
	}

	@JavascriptInterface
	public void searchCount(String value) {
		count = Integer.parseInt(value);
		is_serch_finish = true;
		System.out.println("From JavaScript::" + value);
	}

	@JavascriptInterface
	public void setPageCount(String value) {
		// A null value is ignored. Otherwise the count is added to total_page and sent on as a
		// PAGE_COUNT_UPDATE message that holds it under "pagecount".
		if (value != null) {
			System.out.println("Number of Page2::" + value);
			page_count = Integer.parseInt(value);
			total_page = total_page + page_count;
			is_count_finish = true;
			// The background page count waits for this chapter's count.
			if (mPageHandler != null) {
				Message message = mPageHandler.obtainMessage(PageCountHandler.PAGE_COUNT_UPDATE);
				Bundle data = new Bundle();
				data.putInt("pagecount", page_count);
				message.setData(data);
				mPageHandler.sendMessage(message);
			}
		}
	}

	public void injectJavascript(String highlightWord) {

		// Each javascript: URL defines a global function in the document currently loaded, so the
		// definitions last only as long as that document.
		temp_webview
				.loadUrl("javascript:function search(defaultText, treatAsPhrase, textColor, bgColor) {"
						+ "if ((!textColor) || (!bgColor)) {"
						+ "highlightStartTag = \"\";"
						+ "highlightEndTag = \"\";"
						+ "}"
						+ "return highlightSearchTerms(defaultText, treatAsPhrase, true, highlightStartTag, highlightEndTag);"
						+ "}");
		temp_webview
				.loadUrl("javascript:function highlightSearchTerms(searchText, treatAsPhrase, warnOnFailure, highlightStartTag, highlightEndTag) {"
						+ "searchArray = [searchText];"
						+ "var bodyText = document.body.innerHTML;"
						+ "for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);"
						+ "}"
						+ "document.body.innerHTML = bodyText;"
						+ "return true;"
						+ "}");

		// Scans case-insensitively and wraps each match outside tags and script blocks in a
		// highlight font with an anchor named search0, search1 and so on. It restarts the scan on
		// the remaining text after each replacement, then reports the match count to searchCount.
		temp_webview
				.loadUrl("javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {"
						+ "if ((!highlightStartTag) || (!highlightEndTag)) {"
						+ "highlightStartTag = \"<font style='color:blue; background-color:yellow;'>"
						+ "<a name='search"
						+ "\";"
						+ "highlightEndTag = \"</font>\";"
						+ "}"
						+ "var newText = \"\";"
						+ "var i = -1;"
						+ "var counter=0;"
						+ "var lcSearchTerm = searchTerm.toLowerCase();"
						+ "var lcBodyText = bodyText.toLowerCase();"
						+ "while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;"
						+ "    bodyText = \"\";  } "
						+ "else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {"
						+ "       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {"
						+ "        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ "
						+ "bodyText.substr(i, searchTerm.length) + highlightEndTag;"
						+ "       bodyText = bodyText.substr(i + searchTerm.length);"
						+ "        lcBodyText = bodyText.toLowerCase();"
						+ "        i = -1;"
						+ "        counter=counter+1; "
						+ "     } "
						+ "    } }"
						+ "}AndroidFunction.searchCount(counter);"
						+ "return newText;"
						+ "}");

		// Lays the html element out as gapless CSS columns of the given width and height, so each
		// column is one page. Mode 3 halves the width, for example 1080 becomes 540, so two
		// columns share the given width.
		temp_webview
				.loadUrl("javascript:function pagination(width,height,mode) { "
						+ "var d = document.getElementsByTagName('html')[0];"
						+ "var ourH = window.innerHeight; "
						+ "var ourW = window.innerWidth; "
						+ "ourH=height;"
						+ "ourW=width;"
						+ "if(mode == 3){  ourW=Math.floor(ourW/2);}"
						+ "var css='width:'+ourW+'px; "
						+ "height:'+ourH+'px; "
						+ "-webkit-column-gap:0px; "
						+ "-webkit-column-width:'+ourW+'px; "
						+ "-webkit-column-height:'+ourH+'px;"
						+ "text-align:justify;"
						+ "line-height:1.5em;"
						+ "';d.setAttribute('style',css);" + "}");

		// The page count is the document's scroll width divided by the page width, rounded down: a
		// 3600 px scroll width at 720 px gives 5, which is sent to setPageCount.
		temp_webview
				.loadUrl("javascript:function getScrollwidth(width,height) { "
						+ "var d =document.getElementsByTagName('html')[0].scrollWidth;"
						+ "var ourW = window.innerWidth; "
						+ "ourW=width;"
						+ "var pageCount = Math.floor(d/ourW);"
						+ "AndroidFunction.setPageCount(pageCount);" + "}");

		temp_webview
				.loadUrl("javascript:function addJavascript() { "
						+ "var head= document.getElementsByTagName('head')[0];"
						+ "var element= document.createElement('link');"
						+ "element.setAttribute('rel', 'stylesheet');"
						+ "element.setAttribute('type', 'text/css');"
						+ "element.setAttribute('href', 'file:///android_asset/fonttypes.css');"
						+ "head.appendChild(element);" + "}");

		temp_webview
				.loadUrl("javascript:function addViewportTag() {"
						+ "var viewPortTag=document.createElement('meta');"
						+ "viewPortTag.id=\"viewport\";"
						+ "viewPortTag.name = \"viewport\";"
						+ "viewPortTag.content = \"width=device-width,"
						+ "target-densitydpi=device-dpi,"
						+ "initial-scale=1, "
						+ "maximum-scale=1,"
						+ "user-scalable=no;\";"
						+ "document.getElementsByTagName('head')[0].appendChild(viewPortTag); }");

		// Uses addRule where the first stylesheet offers it, and insertRule otherwise.
		temp_webview
				.loadUrl("javascript:function setCSSRule(selector , newRule){ "
						+ "var mySheet = document.styleSheets[0];"
						+ "if (mySheet.addRule) {"
						+ "mySheet.addRule(selector, newRule);"
						+ "} else { "
						+ "ruleIndex = mySheet.cssRules.length;"
						+ "mySheet.insertRule(selector + '{' + newRule + ';}', -1);"
						+ "}}");

	}

	public static final void loadJavascript(final String javascript,
			final WebView webview) {
		// evaluateJavascript exists from KitKat (API 19) on, and its null callback discards the
		// result. Older versions post a javascript: URL load to the view's thread instead.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webview.evaluateJavascript(javascript, null);
		} else {
			webview.post(new Runnable() {

				@Override
				public void run() {
					webview.loadUrl("javascript:" + javascript);
				}
			});
		}
	}
}
