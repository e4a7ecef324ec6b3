package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

public class EpubreaderQuiz extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	public WebView tableSource;
    
    
    
       public GestureDetector detectTap;
       public GestureDetector.SimpleOnGestureListener gestureTable;
       public Button tablebackButton;
       private Context context;
       private Security mSecurity;
     public TextView tableCaptionView;
     /**
      * Intent extra key under which callers pass the quiz URL or path.
      */
     public static final String EPUB_QUIZ_PATH = "TablePath";
     
     /**
      * Fade-in and fade-out animations, each given a one-second duration in onCreate.
      */
     final Animation in = new AlphaAnimation(0.0f, 1.0f);
 	final Animation out = new AlphaAnimation(1.0f, 0.0f);
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
    {
      
    	  setContentView(R.layout.enhanced_quiz1);
    	  
		in.setDuration(1000);
		out.setDuration(1000);
           
       
       
       // The activity serves as both gesture and double-tap listener, so the callbacks at the end
       // of the class receive its events.
       detectTap = new GestureDetector(this,this);
       
       mSecurity = SecurityProvider.getSecurityModule(this, 0);
      
       
       super.onCreate(savedInstanceState);
    }
  
   

	@Override
    protected void onResume()
    {
  	tableSource=(WebView) findViewById(R.id.epubreader_quiz);
  	// getExtras() returns null when the intent carries no extras, so callers must always supply
  	// EPUB_QUIZ_PATH.
  	Bundle tableDate= getIntent().getExtras();
  	
  
  	String quizPath = tableDate.getString(EPUB_QUIZ_PATH);
  	
  	
  	
  	  
  	  WebSettings quizSettings = tableSource.getSettings();
  	  quizSettings.setJavaScriptEnabled(true);
  	quizSettings.setJavaScriptCanOpenWindowsAutomatically(true);
  	quizSettings.setAllowFileAccessFromFileURLs(false);
  	quizSettings.setAllowFileAccess(true);
		quizSettings.setAllowContentAccess(true);

  	   quizSettings.setUseWideViewPort(true);
  	   tableSource.getSettings().setDomStorageEnabled(true);
  	   tableSource.getSettings().setDatabaseEnabled(true);
  	
  	tableSource.setWebViewClient(new PraveenClient());
  	// The load only happens while the view has no URL, so resuming after a completed load does not
  	// reload the quiz.
  	if (tableSource.getUrl() == null) {
  		tableSource.loadUrl(quizPath);
  	}
  	super.onResume();
    }
    
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    
    @Override
    protected void onDestroy() {
    	
    	tableSource.clearHistory();
    	tableSource.clearFormData();
    	tableSource.clearCache(true);
    	
    	super.onDestroy();
    };
    
    
    public void makeInvisible() {
    	
    }
    
    
   
public class  PraveenClient extends WebViewClient {
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// Close the quiz when the page requests it
		if (url.contains("closegenericmedia://")) {
			
			// The view is cleared before finish() closes the activity, and returning true keeps
			// the web view from trying to load the custom-scheme URL.
			tableSource.freeMemory();
	        tableSource.clearHistory();
	    	tableSource.clearFormData();
	    	tableSource.clearCache(true);
			finish();
			return true;
		}
		
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// Clearing after every load leaves the web view no history for back navigation inside the
		// page.
		tableSource.clearHistory();
    	tableSource.clearFormData();
    	tableSource.clearCache(true);
    	
		super.onPageFinished(view, url);
	}

}

    
    
   
    @Override
	public void finish() {
		super.finish();
		// The slide-out transition runs on every finish, including the one triggered by the close
		// URL.
		this.overridePendingTransition(R.anim.slide_in_right, 
		R.anim.slide_out_right);
	}
    
    
    
    @Override
    public void onBackPressed() {
    	
    	tableSource.clearHistory();
    	tableSource.clearFormData();
    	tableSource.clearCache(true);
    	super.onBackPressed();
    }
    

   
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	super.dispatchTouchEvent(event);
		// The result of the normal dispatch is discarded; the return value comes from the gesture
		// detector.
		return this.detectTap.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false; 
	}

	@Override
	
	public boolean onFling(MotionEvent event1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

    }
