/*
 * A bridge that page JavaScript calls under the names "Epub3Reader" and "TextSelection"; it passes
 * page size, audio, page-turn and video events on to EPUB3Reader. injectJavaScript loads epub3.js
 * and hammer.min.js from assets plus the inline addVideo script into the page. The static
 * loadJavascript posts a script to the view's thread, using evaluateJavascript when
 * Utility.hasKitkat() is true and a "javascript:" URL otherwise. setEpub3Reader has to be called
 * before injectJavaScript or any bridge callback.
 */
package com.zendanor.client.android.epub3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideo;
import com.zendanor.client.android.bookstore.reader.activity.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Epub3JavaScriptInterface {
	
	/**
	 * The bridge name that the addVideo script uses (TextSelection.showLog,
	 * TextSelection.showVideoPath).
	 */
	private final String interfaceName = "TextSelection";
	
	CustomEpub3WebView web;
	
	private static final String EPUB3_JAVASCRIPT_TAG = Epub3JavaScriptInterface.class.getSimpleName();
	private EPUB3Reader epub3Reader;
	private Context context;
	String mVideoPath=null;
	
	public Epub3JavaScriptInterface() {
	}

	public Epub3JavaScriptInterface(CustomEpub3WebView web,Context context) {
			this.web=web;
			this.context = context;
			
		}

	public void setEpub3Reader(EPUB3Reader epub3Reader) {
		this.epub3Reader = epub3Reader;
	}
	
	/**
	 * The values arrive as strings, are parsed as floats and truncated: width "620.7" becomes 620,
	 * and scale "1.0" becomes 100 (a percentage).
	 */
	@JavascriptInterface
	public void setWebviewWidthAndHeight(String width, String height, String scale) {
		Log.i(EPUB3_JAVASCRIPT_TAG, "setWebviewWidthAndHeight() : width : " + width + " - height : " + height + " - scale : " + scale);
		epub3Reader.setWebviewWidthAndHeight((int) Float.parseFloat(width), (int) Float.parseFloat(height), (int) (Float.parseFloat(scale)*100));
	}
	
	@JavascriptInterface
	public void startAudioForSelectedWord(String content, String range) {
		epub3Reader.startAudioForSelectedWord(content, range);
	}
	
	@JavascriptInterface
    public void previousPage(){
      epub3Reader.animatePreviousPageTurn();

	}

	@JavascriptInterface
	public void nextPage() {
		epub3Reader.animateNextPageTurn();
	}

	@JavascriptInterface
	public void showLog (String txt)//method to print the text in the log.
	{
		Log.i(EPUB3_JAVASCRIPT_TAG, "returned Text: "+txt);
		
	}

	 /**
	  * Defines videosource(), which adds a click listener to each video element. On a click it
	  * blocks the default action and sends the element's src to showVideoPath.
	  */
	 String addVideo ="javascript:function videosource(){" +
	 		"TextSelection.showLog('Inside gotoAnchor before 123');" +
	 		"var videoTag=document.getElementsByTagName('video');" +
	 		"TextSelection.showLog('Inside gotoAnchor before 234');" +
	 		"for(var i=0; i<videoTag.length ; i++){" +
	 		"TextSelection.showLog('Inside gotoAnchor before 345');" +
	 		"videoTag[i].addEventListener('click',function(event){ " +
	 		"TextSelection.showLog('Inside gotoAnchor before 000');" +
	 		"event.preventDefault();" +
	 		"var vdSr=this.getAttribute('src');" +
	 		" TextSelection.showLog('Inside gotoAnchor before 456'+vdSr);" +
	 		"TextSelection.showVideoPath(vdSr);});}};";	
	 
	@JavascriptInterface
	 public void showVideoPath(String videosrc){
		 Log.i(EPUB3_JAVASCRIPT_TAG, "Video with path from Javascript "+ videosrc );

		 String[] completepath =  CustomEpub3WebView.mUrl.split("/html", 2);
		 String rootfolder = "";
		 if (completepath.length>0) {
			 rootfolder = completepath[0];
		 }

		mVideoPath = videosrc;
		mVideoPath = mVideoPath.replace("..", "");
		Log.i(EPUB3_JAVASCRIPT_TAG, "only video path: " + mVideoPath );
		mVideoPath = rootfolder + mVideoPath;
		Log.i(EPUB3_JAVASCRIPT_TAG, "Root folder: " + rootfolder );
		Log.i(EPUB3_JAVASCRIPT_TAG, "complete path of the video: " + mVideoPath );

		// A final copy for the Runnable; FullScreenVideo receives it under the extra key
		// "ComletePath", spelled as here.
		final String videoPath = mVideoPath;
		((Activity) context).runOnUiThread(new Runnable(){

		     public void run() {
				 Log.i(EPUB3_JAVASCRIPT_TAG, "runOnUiThread");
				 Intent in = new Intent(context, FullScreenVideo.class);
				 in.putExtra("ComletePath",videoPath);
				 context.startActivity(in);
		     }
		});
		 	
	 }   
	 
	/**
	 * Script order: epub3.js, then hammer.min.js, then the video script; videosource() only exists
	 * after the third.
	 */
	public void injectJavaScript(CustomEpub3WebView web) {
		Log.d(EPUB3_JAVASCRIPT_TAG, "Epub3JavaScriptInterface  CustomEpub3WebView: injectJavaScript()" );

		this.web = web;
		epub3Reader.loadJavascript(web, convertJSFileToString("epub3.js"));
		epub3Reader.loadJavascript(web, convertJSFileToString("hammer.min.js"));

		epub3Reader.loadJavascript(web,addVideo);


	}


	/**
	 * Reads an asset line by line and joins the lines with the platform line separator. If
	 * anything fails it returns an empty string, so an empty script gets sent.
	 */
	private String convertJSFileToString(String filePath) {
		BufferedReader bufferedReader = null;
		try {
			InputStream is = epub3Reader.getAssets().open(filePath);
			bufferedReader = 
                    new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            String newLine = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append(newLine);
            }
			return sb.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	
	/**
	 * Both branches post a Runnable, so callers on any thread get the script run on the view's
	 * thread.
	 */
	public static final void loadJavascript(final String javascript,final WebView webview) {
        if (Utility.hasKitkat()) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i(EPUB3_JAVASCRIPT_TAG , "javascript loaded is " + javascript);
                        }
                    });
                }
            });
        } else {
        	webview.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(EPUB3_JAVASCRIPT_TAG , "webview.post(new Runnable() " + javascript);
                    webview.loadUrl("javascript:" + javascript);
                }
            });
        }
    }

	public String getInterfaceName() {
		return interfaceName;
	}
}
