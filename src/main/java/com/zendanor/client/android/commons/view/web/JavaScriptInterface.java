/*
 * Bridges a CustomWebView and the page it shows. injectJavascript loads script functions for
 * setting the font, case-insensitive search highlighting, jumping to a numbered match and
 * scrolling to the end. The highlight script reports its match count through android.searchCount,
 * which matches searchCount here; that method sets count, shows a toast and resets currentpoint.
 * The other methods store the height or body text passed in, or log text.
 */
package com.zendanor.client.android.commons.view.web;

import android.util.Log;
import android.widget.Toast;

public class JavaScriptInterface {

	public String bodycontent;
	private int height;
	private int width;
	/**
	 * Stays -1 until a search reports its result.
	 */
	public int count = -1;
	CustomWebView reader;
	/**
	 * Match anchors are numbered from search0, so the 0 set after a search points at the first
	 * match.
	 */
	public int currentpoint = -1;

	public JavaScriptInterface(CustomWebView chromiumWebView) {
		this.reader = chromiumWebView;
	}

	public void callback(String pageWidth) {

		System.out.println("Page Width === "+pageWidth+"view width-="+ this.reader.getWidth());
	}

	public void log(String pageWidth) {

		Log.w("javascript", pageWidth);
	}

	public void showHTML(String paramString) {
		paramString.contains("some keyword");
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-integer text. For example, "3" sets
	 * count to 3, toasts "3 Results Found" and resets currentpoint to 0.
	 */
	public void searchCount(String value) {
		this.count = Integer.parseInt(value);
		if (this.count == 0) {
			Toast.makeText(this.reader.getContext(), "No Results Found", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(this.reader.getContext(),
					value + " Results Found", Toast.LENGTH_LONG).show();
		}
		this.currentpoint = 0;
	}
	
	/**
	 * Throws NumberFormatException on non-integer text; getHeight returns 0 until this succeeds.
	 */
	public void setHeight(String webheight) {
		
		this.height = Integer.parseInt(webheight );
		System.out.println("Webview height in JavaScriptInterface::"+height);
	
	}
	
	public int getHeight() {
		return this.height;
		
	} 
	
	
	public void setBodyContent(String content) {
		
		this.bodycontent = content;
		if(this.bodycontent != null)
		System.out.println("Body Content was set::");
		else
			System.out.println("Body Content was NULL::");
	}

	
	
	
	/**
	 * Each loadUrl with a javascript: URL runs its text in the loaded page and defines a global
	 * function. search1 needs highlightSearchTerms and doHighlight, which it finds by name when it
	 * runs, so all of them must be loaded before a search starts.
	 */
	public void injectJavascript() {
		String setFontSizeJs = "javascript:function setFont(font,size) { "
				+ "for ( i = 0; i < document.all.length; i++) {"+
						"document.all[i].style.fontFamily = font;"+
				"}" + "}";
		// Passes empty tags, which doHighlight treats as missing and replaces with its anchored
		// highlight markup.
		String javaScriptCode = "javascript:function search1(defaultText, htmlbodytext) {" +
				"highlightStartTag = \"\";" +
				"highlightEndTag = \"\";" +
		"return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);" +
		"}";
		// Rewrites the whole body with the highlighted text, then jumps to #search0, the first
		// match.
		String gotoscript = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {" +
		"searchArray = [searchText];" +
			"var bodyText = document.body.innerHTML;" +
			"for (var i = 0; i < searchArray.length; i++) {" +
				"  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);" +
			"}document.body.innerHTML = bodyText;" +
			"var link=\"#search0\";" +
			"window.location=link ;" +
			"return true;" +
		"}";
		// Searches case-insensitively and skips matches inside a tag (the last < before the match
		// comes after the last >) or inside a script block. Each match is wrapped with an anchor
		// named search plus a counter; e.g. the term cat in "a cat" yields "a " + font tag + <a
		// name='search0'></a>cat</font>. After each wrap, the remaining text is searched again
		// from its start.
		String searchScript ="javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {" +
					"if ((!highlightStartTag) || (!highlightEndTag)) {" +
					"highlightStartTag = \"<font "
				+ "style='color:blue; background-color:yellow;'><a name='search"+"\";" +
				"highlightEndTag = \"</font>\";" +
				"}" +

				"var newText = \"\";"
				+ "var i = -1;var counter=0;"
				+ "var lcSearchTerm = searchTerm.toLowerCase();"
				+ "var lcBodyText = bodyText.toLowerCase();"
				+ "while (bodyText.length > 0) {"
				+ " i = lcBodyText.indexOf(lcSearchTerm, i+1);" 
				+ "  if (i < 0) {"
				+ "   newText += bodyText;" 
				+ "    bodyText = \"\";"
				+ "  } else {" 
				+ "     "
				+ "if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {"
				+ "       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {"
				+ "        newText += bodyText.substring(0, i) + highlightStartTag +counter +"
				+ "\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;"
				+ "       bodyText = bodyText.substr(i + searchTerm.length);"
				+ "        lcBodyText = bodyText.toLowerCase();" 
				+ "        i = -1;      "
				+ "  counter=counter+1;  "
				+ "    }     "
				+ "} }"
				+ "}"
				+ "android.searchCount(counter);"
				+ "return newText;}";
		
		// Jumps to a match anchor: point 2 goes to #search2.
		String gotoSearch="javascript:function gotoLink(point) {" +
				"var link=\"#search\"+point;" +
			"window.location=link ;" +
			"}";
		
		// Scrolls so the bottom of the body meets the bottom of the window: a body 3000 high in a
		// window 800 high scrolls to 2200.
		String  gotoLast="javascript:function gotoLast() { " +
				"var d = document.getElementsByTagName('body')[0];" +
				"var ourH = window.innerHeight; var fullH = d.offsetHeight; window.scroll(0, fullH - ourH);" +
			"}";
		reader.loadUrl(setFontSizeJs);
		reader.loadUrl(javaScriptCode);
		reader.loadUrl(gotoscript);
		reader.loadUrl(searchScript);
		reader.loadUrl(gotoSearch);
		reader.loadUrl(gotoLast);
	}
	
}
