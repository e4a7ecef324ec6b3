/*
 * A WebViewClient that, after each page finishes loading, runs a script giving the body the window
 * height and a CSS column width equal to the view's pixel width, so the content flows in columns
 * one view wide. It also prints the key codes of key events it receives.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {

    private Context context;
    private byte[] jsData;

    public JavascriptHelper(Context context) {
        this.context = context;
        init();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // A view 1080 pixels wide gives WebkitColumnWidth '1080px'.
        String padding = "var d = document.getElementsByTagName('body')[0];d.style.height=window.innerHeight;d.style.WebkitColumnWidth='"+view.getWidth()+"px';document.body.offsetWidth=window.innerWidth;";

        view.loadUrl("javascript:(function(){" + padding + "})()");

        // The script is queued before the superclass callback runs.
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }


    public void init() {
        
    }
    
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event){
		System.out.println("onUnhandledKeyEvent ..........." + event.getKeyCode());
	}

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){
    	System.out.println("shouldOverrideKeyEvent ..........." + event.getKeyCode());
    	return super.shouldOverrideKeyEvent(view, event);
    }
    
}
