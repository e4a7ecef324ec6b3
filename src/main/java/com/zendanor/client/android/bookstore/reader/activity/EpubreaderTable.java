/*
 * Shows one encrypted table page from an EPUB in a zoomable WebView, using the file path in the
 * TablePath extra. onCreate sets the layout, the gesture detector and the security module.
 * onResume then finds the views, derives the decryption key from the current book id in
 * ReaderActivity, decrypts the page and loads it. The back button and system back both end in
 * finish, which adds a slide-out transition. Touches reach the views first and then a gesture
 * detector whose callbacks all return false or do nothing.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

public class EpubreaderTable extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	public WebView tableSource;
	public static final String EPUB_TABLE_PATH = "TablePath";
	public static final String EPUB_TABLE_CAPTION = "TableCaption";
	public Button tablebackButton;
	public TextView tableCaptionView;
	public  GestureDetector detectTap;
	public static  boolean flag=false;
	public GestureDetector.SimpleOnGestureListener gestureTable;
	private Security mSecurity;
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.enhanced_table);
		  // Wait for transition effect to complete
        in.setDuration(1000);
        out.setDuration(1000);
        detectTap=new GestureDetector(this,this);
    
        // The module is kept for onResume, which uses it to turn the stored book identifier into
        // the page key; the lifecycle always runs onCreate before onResume, so it is set by then.
        mSecurity = SecurityProvider.getSecurityModule(this, 0);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume(){
        tableSource = (WebView)findViewById(R.id.epubreader_table);
        tablebackButton=(Button)findViewById(R.id.backButton_table);
        // getExtras() must not be null and must carry TablePath; the same path is both the
        // encrypted file to decrypt and the base URL for loading below.
        String tablePath = getIntent().getExtras().getString(EPUB_TABLE_PATH);
        getIntent().getExtras().getString(EPUB_TABLE_CAPTION);
        tablebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
        
        // Key derivation: the static ReaderActivity.bookId is mapped to a stored unique
        // identifier, which the security module decrypts into the key for this book's pages.
        GoogleVersionPreferences g=GoogleVersionPreferences.getGoogleAppVersion(this);
		String uniqueBookId=g.getUniqueBookIdentifier(ReaderActivity.bookId);
		String key=mSecurity.decryptUserId(uniqueBookId);
        
        // This runs on every resume, so coming back to this screen decrypts and reloads the page
        // again.
        String tablehtml= DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(tablePath, EpubreaderTable.this,key);
        tableSource.getSettings().setBuiltInZoomControls(true);
        tableSource.getSettings().setSupportZoom(true);
        tableSource.getSettings().setDisplayZoomControls(false);
        tableSource.getSettings().setJavaScriptEnabled(true);
        tableSource.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs can't read other files or cross-origin content, while the
        // WebView itself may still open local files and content provider URLs.
        tableSource.getSettings().setAllowFileAccessFromFileURLs(false);
        tableSource.getSettings().setAllowUniversalAccessFromFileURLs(false);
        tableSource.getSettings().setAllowFileAccess(true);
        tableSource.getSettings().setDomStorageEnabled(true);
        tableSource.getSettings().setAllowContentAccess(true);
        tableSource.setWebViewClient(new EnhancedTableWebViewClient());
        // Using tablePath as the base URL lets relative references in the decrypted HTML, such as
        // images or stylesheets, resolve against the page's own folder.
        tableSource.loadDataWithBaseURL(tablePath, tablehtml, "text/html", "UTF-8", null);
        super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	public class EnhancedTableWebViewClient extends WebViewClient{
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			Log.d("Enhanced","shouldOverrideUrlLoading");
	        return super.shouldOverrideUrlLoading(view, url);
	    }
		
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
		 }
		 @Override
		 public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
	     }
		
	}
	
	@Override
	public void finish() {
		super.finish();	
 	    // Called after super.finish() so the closing screen slides out to the right instead of
 	    // using the default transition.
 	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	  
	    @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	       
	    	// Views below still get every event; the value returned is the detector's result, not
	    	// whether a view used the event.
	    	super.dispatchTouchEvent(ev);
	        return detectTap.onTouchEvent(ev);
	    }

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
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
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	 public void makeInvisible(){
	    } 
}
