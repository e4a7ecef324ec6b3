/*
 * Opens a web address in an in-app WebView, taking it from the TablePath extra. onCreate sets up
 * the layout, back button, zoom and JavaScript, then loads the address directly, or through the
 * Google Drive embedded viewer when it contains ".pdf". The lifecycle methods forward pause,
 * resume and destroy to the WebView so its timers and resources follow the activity. Touch events
 * reach the views and then a gesture detector whose callbacks all return false or do nothing.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zendanor.client.android.bookstore.reader.R;

public class EpubreaderWebview extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	public WebView tableSource;
	public static final String EPUB_TABLE_PATH = "TablePath";
	public Button tablebackButton;
	public  GestureDetector detectTap;
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_link);
        // Wait for transition effect to complete
        in.setDuration(1000);
        out.setDuration(1000);
        detectTap=new GestureDetector(this, this);
        tableSource = (WebView)findViewById(R.id.epubreader_table); 
        tablebackButton=(Button)findViewById(R.id.backButton_table);
        // getExtras() must be non-null with a TablePath value, or the contains check below throws.
        String tablePath = getIntent().getExtras().getString(EPUB_TABLE_PATH);
        tablebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
        tableSource.getSettings().setBuiltInZoomControls(true);
        tableSource.getSettings().setSupportZoom(true);
        tableSource.getSettings().setDisplayZoomControls(false);
        tableSource.getSettings().setJavaScriptEnabled(true);
        tableSource.setWebViewClient(new WebViewClient() {                              
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning false keeps every followed link inside this WebView rather than
            	// opening an external browser.
            	return false;
            }
        });  
        String drivePath="http://drive.google.com/viewerng/viewer?embedded=true&url=";			// PDFs are rendered through the Google Drive viewer
	       if(tablePath.contains(".pdf"))
	       {
	    	   System.out.println("url_check is pdf");
	    	   drivePath+=Uri.encode(tablePath, ":/");
	    	   tableSource.loadUrl(drivePath);
	       }
	       else
	       {
	    	   System.out.println("url_check is not pdf");
	    	   tableSource.loadUrl(tablePath);
	       } 
        super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume(){
		super.onResume();
		
		if (tableSource != null) {
            tableSource.onResume();
            tableSource.resumeTimers();
        }
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (tableSource != null) {
            tableSource.onPause();
            // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
            // process, so it is matched by resumeTimers in onResume.
            tableSource.pauseTimers();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tableSource != null) {
            // Frees the WebView's native resources; the view must not be used after this.
            tableSource.destroy();
        }
		
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
	}
	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       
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
}
