/*
 * A WebView for reading EPUB3 pages that links three things: a WebViewClient that drives page
 * loading, a JavaScript bridge (Epub3JavaScriptInterface), and a gesture detector for touches.
 * When a page starts loading, the listener's onPageLoadStart fires. When it finishes, the bridge
 * injects its scripts and videosource() is run. About 300 ms later executeJSHandler works out the
 * usable page size from the display and the margin dimens, then calls setCss, initOnload and
 * registerSwipeListener. About 500 ms after that, notifyPageLoadFinishHandler stores the URL in
 * the static mUrl and calls onPageLoadFinish. setEpub3Reader must be called before links are
 * followed or pages finish loading, because the client and both handlers use epub3Reader.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;

import java.io.Serializable;

public class CustomEpub3WebView extends WebView implements Serializable, View.OnTouchListener {

	private static final long serialVersionUID = 1L;
	
	public static boolean webViewDimensionIsSet = false;

	/**
	 * Static, so every instance shares it. notifyPageLoadFinishHandler sets it to the last page
	 * that finished loading, and Epub3JavaScriptInterface.showVideoPath reads it to find the
	 * book's root folder.
	 */
	public static String mUrl;
	
	/**
	 * Set in onPageFinished to the view that just loaded; it is the target for the videosource()
	 * call.
	 */
	private CustomEpub3WebView customView;
	
	private Epub3JavaScriptInterface javaScriptInterface;
	
	private OnPageLoadListener pageLoadListener;
	private static final String EPUB3_WEBVIEW_TAG = "EPUB3 WebView";
	
	/**
	 * The bridge object is registered under this name and also under getInterfaceName()
	 * ("TextSelection"); the injected video script calls it by the second name.
	 */
	private final String EPUB3_READER = "Epub3Reader";
	
	/**
	 * Bundle key under which this view travels, as a Serializable, to the two delayed handlers.
	 */
	private final String WEB_VIEW_KEY = "WebViewKey";
	
	/**
	 * A URL prefix test, so "http" also matches "https" URLs.
	 */
	private final String FILE = "file";
	private final String HTTP = "http";
	private GestureDetector mGestureDetector;
	private EPUB3Reader epub3Reader;

	public ServiceClient client;

	/**
	 * onPageLoadStart comes from onPageStarted; onPageLoadFinish comes about 800 ms after
	 * onPageFinished, once the layout scripts have been sent.
	 */
	public interface OnPageLoadListener {
		public void onPageLoadStart();
		public void onPageLoadFinish(CustomEpub3WebView view);
	}
	
	public CustomEpub3WebView(Context context) {
		super(context);
		init();
	}

	public CustomEpub3WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEpub3WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors end here, so every instance gets the same clients, bridge and touch
	 * listener.
	 */
	private void init() {
		Log.d("init", "********************************   ");
		client = BookstoreClient.getInstance(getContext());
		setSoundEffectsEnabled(true);
	    setDrawingCacheEnabled(true); 
		
		setWebViewClient(new EPUB3WebViewClient());
		setWebChromeClient(new EPUB3WebChromeClient());
		// The bridge keeps this context; showVideoPath casts it to Activity, so the view must be
		// created with an Activity context.
		javaScriptInterface = new Epub3JavaScriptInterface(this, getContext());
		addJavascriptInterface(javaScriptInterface, EPUB3_READER);
		addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());
		
		//Gesture detection..
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        setOnTouchListener(this);
	}

	/**
	 * Turns the drawing cache off and forces a redraw; onDraw turns it back on, so the cache stays
	 * off only until the next draw.
	 */
	public void clearCacheAndInvalidate() {
		setDrawingCacheEnabled(false);
		invalidate();
	}

	@Override	
	protected void onDraw (Canvas canvas) {
	   super.onDraw(canvas);
	   setDrawingCacheEnabled(true);
	}
	
	public void setOnPageLoadListener(OnPageLoadListener pageLoadListener) {
		this.pageLoadListener = pageLoadListener;
	}
	
	private class EPUB3WebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback callback) {
			Log.i(EPUB3_WEBVIEW_TAG, "onShowCustomView " + view);	
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Calls the default first, then invokes the callback with allow=false and
			// retain=false, denying geolocation to every origin that asks.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			callback.invoke(origin, false, false);
		}

		@Override
		public void onHideCustomView() {
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {
			return super.onConsoleMessage(message);
		}
		
		WebChromeClient.CustomViewCallback callback;

		@Override
		public void onCompletion(MediaPlayer mp) {
			callback.onCustomViewHidden();
		} 

	}
	
	private class EPUB3WebViewClient extends WebViewClient {
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true in every case, so the WebView never navigates by itself: file URLs
			// become linked pages in the reader, http(s) URLs open in a browser, and any other
			// scheme is dropped.
			Log.i(EPUB3_WEBVIEW_TAG, "shouldOverrideUrlLoading() : view : " + view + " - url : " + url);
			if(url.startsWith(FILE)) {
				epub3Reader.loadLinkedPage(url);
			} else if(url.startsWith(HTTP)) {
				epub3Reader.loadUrlOnBrowser(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(pageLoadListener != null) {
				pageLoadListener.onPageLoadStart();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			customView=(CustomEpub3WebView)view;
			Log.i(EPUB3_WEBVIEW_TAG, "onPageFinished() : view.getUrl() : " + view.getUrl());

			// The reader must be set before injection, because injectJavaScript runs scripts
			// through epub3Reader and reads the script files from its assets.
			javaScriptInterface.setEpub3Reader(getEpub3Reader());
			javaScriptInterface.injectJavaScript((CustomEpub3WebView) view);
			
           // Calls the function that the injected addVideo script defines, so it has to come after
           // injectJavaScript.
           loadJavaScript("videosource()",customView);

			Bundle bundle = new Bundle();
			bundle.putSerializable(WEB_VIEW_KEY, (CustomEpub3WebView) view);
			
			Message msg = new Message();
			msg.setData(bundle);
			
			// The layout scripts run 300 ms later from executeJSHandler, which gets the view back
			// out of the bundle.
			executeJSHandler.sendMessageDelayed(msg, 300);
		}
		
		/**
		 * Built with no Looper argument, so it posts to the looper of the thread that created this
		 * client, the thread that ran init.
		 */
		private Handler executeJSHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle data = msg.getData();
				CustomEpub3WebView view = (CustomEpub3WebView) data.getSerializable(WEB_VIEW_KEY);
				
				String url = view.getUrl();
				Log.i(EPUB3_WEBVIEW_TAG, "executeJSHandler : view.getUrl() : " + url);
				
				DisplayMetrics DISPLAY_SCREEN = new DisplayMetrics();
				epub3Reader.getWindowManager().getDefaultDisplay()
				.getMetrics(DISPLAY_SCREEN);
				
				Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN =   "
						+ DISPLAY_SCREEN );

				int top_bar_margin = (int) getResources().getDimension(R.dimen.epub3_frame_top_bar);
				int side_margin = (int) getResources().getDimension(R.dimen.epub3_frame_side_margin);
				int top_margin = (int) getResources().getDimension(R.dimen.epub3_frame_top_margin);
				int bottom_margin = (int) getResources().getDimension(R.dimen.epub3_frame_bottom_margin);
				
				Log.i(EPUB3_WEBVIEW_TAG, "epub3Reader.isSpread() : " + epub3Reader.isSpread() );
				
				// Width example with widthPixels 1280 and side_margin 20: in spread mode 1280/2 -
				// 20 = 620 (one margin per half page); in single mode 1280 - 2*20 = 1240.
				int DISPLAY_SCREEN_WIDTH = 0;
				
				if(epub3Reader.isSpread()){
					DISPLAY_SCREEN_WIDTH = (DISPLAY_SCREEN.widthPixels / 2)
							- side_margin;
					Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN_WIDTH =   "
							+ DISPLAY_SCREEN_WIDTH );
				} else {
					DISPLAY_SCREEN_WIDTH = DISPLAY_SCREEN.widthPixels - side_margin * 2;
				}
				
				// Height example with heightPixels 800, top bar 50, top margin 10 and bottom
				// margin 10: 800 - 50 - 20 = 730.
				int DISPLAY_SCREEN_HEIGHT = DISPLAY_SCREEN.heightPixels
						- top_bar_margin - (top_margin + bottom_margin);
				Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN_HEIGHT =   "
						+ DISPLAY_SCREEN_HEIGHT );
				
				// The extension is the text after the last dot, e.g. ".../ch1.xhtml" gives
				// "xhtml"; with no dot, lastIndexOf returns -1 and the whole URL is passed on.
				int lastindex = url.lastIndexOf(".");
				String fileExt = url.substring(lastindex + 1);
				
				Log.i(EPUB3_WEBVIEW_TAG, "Page Finish Handler : width : " + DISPLAY_SCREEN_WIDTH + " - height : "
								+ DISPLAY_SCREEN_HEIGHT + " - fileExt : "
								+ fileExt + " - dimesnionsCalculated : " + epub3Reader.isDimesnionsCalculated());
				
				// The flag is set before the call, so getWebViewDimension runs only once per
				// reader; on that first load setCss is sent twice.
				if(!epub3Reader.isDimesnionsCalculated()) {
					epub3Reader.setDimesnionsCalculated(true);
					epub3Reader.loadJavascript(view, "setCss()");
					epub3Reader.loadJavascript(view, "getWebViewDimension('" + fileExt
							+ "', '" + DISPLAY_SCREEN_WIDTH + "', '"
							+ DISPLAY_SCREEN_HEIGHT + "', '" + 1.0 + "')");
				}
				
				epub3Reader.loadJavascript(view, "setCss()");
				epub3Reader.loadJavascript(view, "initOnload('" + fileExt + "', '" + DISPLAY_SCREEN_WIDTH
						+ "', '" + DISPLAY_SCREEN_HEIGHT + "', '" + 1.0
						+ "')");
				
				epub3Reader.loadJavascript(view, "registerSwipeListener()");
				
				// The same bundle is reused, so the final handler gets the same view 500 ms later.
				Message msg2 = new Message();
				msg2.setData(data);
				notifyPageLoadFinishHandler.sendMessageDelayed(msg2, 500);
				
			}
		};

		private Handler notifyPageLoadFinishHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle data = msg.getData();
				CustomEpub3WebView view = (CustomEpub3WebView) data.getSerializable(WEB_VIEW_KEY); 
				// mUrl is updated before the listener runs, so the listener and later video clicks
				// see the new page URL.
				mUrl = view.getUrl();
				Log.i(EPUB3_WEBVIEW_TAG, "notifyPageLoadFinishHandler : view.getUrl() : " + view.getUrl());
								
				if(pageLoadListener != null) {
					pageLoadListener.onPageLoadFinish(view);
				}
			}
		};

	}
	
	/**
	 * Double-tap events return true (consumed); the other gestures keep the default behaviour.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
        	Log.i("", "DoubleTapEvent");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

	/**
	 * Returns the detector's result; when it is true the event counts as consumed and the
	 * WebView's own touch handling is skipped.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	        return mGestureDetector.onTouchEvent(event);
	}
	
	public EPUB3Reader getEpub3Reader() {
		return epub3Reader;
	}

	public void setEpub3Reader(EPUB3Reader epub3Reader) {
		this.epub3Reader = epub3Reader;
	}
	
	/**
	 * Static helper that forwards to Epub3JavaScriptInterface.loadJavascript, which posts the
	 * script to the view.
	 */
	private static void loadJavaScript(String javaScript, WebView webView) {
		Log.i(EPUB3_WEBVIEW_TAG, "loadJavaScript :javaScript webview: " + javaScript );
		Epub3JavaScriptInterface.loadJavascript(javaScript, webView);
	}

}
