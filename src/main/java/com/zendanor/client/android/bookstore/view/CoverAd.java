/*
 * Image view that draws a book cover scaled to fit the view, and above it either a waiting label
 * or a download percentage with an animated spinner. The cover's size comes from setContainerWidth
 * and setContainerHeight, not from the bitmap, and is shrunk to the view while keeping its aspect
 * ratio. While the progress view is on, every draw posts another redraw 350 ms later through the
 * Handler, so the animation runs until setShowDownloadProgressView(false) is called.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

public class CoverAd extends ImageView {

  private int alpha;
  private Bitmap cover;
  Handler hnder;
  float aspect_ratio;

  int cover_height,cover_width;
  int contanier_width,contanier_height;
  private int minDownloadProgress;
  private int maxDownloadProgress;
  private boolean showDownloadProgressView;
  private boolean waiting;
  
  private int containerHeight;
  private int containerWidth;
  
  /**
   * Sixteen spinner frames, each draw showing the next one.
   */
  int[]download={R.drawable.progress_one,R.drawable.progress_two,R.drawable.progress_three,R.drawable.progress_four,R.drawable.progress_five,R.drawable.progress_6,R.drawable.progress_7,R.drawable.progress_8,R.drawable.progress_9,R.drawable.progress_10,R.drawable.progress_11,R.drawable.progress_12,R.drawable.progress_13,R.drawable.progress_14,R.drawable.progress_15,R.drawable.progress_16};
  /**
   * Static, so every instance that shows progress advances the same frame index.
   */
  static int count=0;

  
  public int getContainerHeight() {
	return containerHeight;
}

public void setContainerHeight(int containerHeight) {
	this.containerHeight = containerHeight;
}

public int getContainerWidth() {
	return containerWidth;
}

public void setContainerWidth(int containerWidth) {
	this.containerWidth = containerWidth;
}

public CoverAd(Context context) {
    super(context);
    init();
  }

  public CoverAd(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CoverAd(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
	  hnder=new Handler();
	  // Placeholder cover, so the view has a bitmap to draw before setCover is called.
	  cover=BitmapFactory.decodeResource(getResources(), R.drawable.store_deafult_book);
  }
 
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Paint paint=new Paint();
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextSize(20);
    paint.setTypeface(Typeface.DEFAULT);
    Rect rect=new Rect();
    getDrawingRect(rect);
    RectF bounds=new RectF();
    
    // Desired cover size set by the owner; if it was never set, it is 0, the scaled size is 0 and
    // createScaledBitmap throws.
    cover_width=this.getContainerWidth();
    cover_height=this.getContainerHeight();
    
    contanier_width=this.getWidth();
    contanier_height=this.getHeight();

    aspect_ratio=(float)cover_width/(float)cover_height;

    // scale the cover down to fit the view, keeping its aspect ratio
    if(cover_width > contanier_width ){
      // Example: a desired 300 by 400 in a 200 by 250 view gives a ratio of 0.75; the width clamps
      // to 200 and the height to 266, which still exceeds 250, so the height becomes 250 and the
      // width 187.
      cover_width=contanier_width;
      cover_height=(int)(contanier_width/aspect_ratio);

      if(cover_height > contanier_height){
          cover_height=contanier_height;
          cover_width=(int)(cover_height * aspect_ratio);
      }
  }else if(cover_height > contanier_height){
      cover_height=contanier_height;
      cover_width=(int)(cover_height * aspect_ratio);
  }

    // The cover is centred horizontally and bottom-aligned; in the example above, l = (200 - 187)
    // / 2 = 6 in integer arithmetic and t = 0.
    float l=(contanier_width-cover_width)/2;
    float r=contanier_width-(cover_width-contanier_width)/2;
    float t=contanier_height-cover_height;
    float b=contanier_height;

    bounds.left=l;
    bounds.right=r;
    bounds.top=t;
    bounds.bottom=b;

    if(alpha>0){
      Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
      alphaPaint.setAlpha(alpha);
      canvas.drawBitmap(Bitmap.createScaledBitmap(cover,cover_width,cover_height,false), l, t, alphaPaint);
    }else{
      // Any exception from scaling or drawing here, such as the IllegalArgumentException for a
      // zero size, is swallowed and no cover is drawn.
      try {
        canvas.drawBitmap(Bitmap.createScaledBitmap(cover,cover_width,cover_height,false), l, t, null);
      }
      catch (Exception e){

      }
      }
    int cHeight = canvas.getHeight();
    int cWidth = canvas.getWidth();
    int xPos = (cWidth / 2);
    // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until the
    // text is centred vertically on the canvas.
    int yPos = (int) ((cHeight / 2)-((paint.descent() + paint.ascent()) / 2)) ;

if(!BaseActivity.config_change) {
    if (waiting) {

      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(this.getResources().getString(R.string.waiting),xPos,yPos,paint);
    }
    if(showDownloadProgressView){
        xPos = (getWidth()/3)+12;
        yPos = (getHeight()/2)-12;
        canvas.drawText(minDownloadProgress+"%",xPos,yPos,paint);
       if(count>=download.length)
           count=0;
        try {
            Bitmap progess=BitmapFactory.decodeResource(getResources(), download[count++]);
            // The frame is centred horizontally, and its top sits a quarter of its height above
            // the middle.
            canvas.drawBitmap(progess,(getWidth()/2)-(progess.getWidth()/2),(getHeight()/2)-(progess.getHeight()/4),paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                invalidate();
            }
        };
        // Each draw schedules the next, giving about three frames a second; turning the progress
        // view off ends the chain, because the next draw posts nothing.
        hnder.postDelayed(runnable,350);
    }
}
// This branch does the same waiting and progress drawing as the one above, taken when
// BaseActivity.config_change is set.
if (BaseActivity.config_change){

    if(waiting){
          paint.setTextAlign(Paint.Align.CENTER);
          canvas.drawText(this.getResources().getString(R.string.waiting),xPos,yPos,paint);
        }
    if(showDownloadProgressView){
        xPos = (getWidth()/3)+12;
        yPos = (getHeight()/2)-12;
        canvas.drawText(minDownloadProgress+"%",xPos,yPos,paint);
        if(count>=download.length)
            count=0;
            try {
                Bitmap progess=BitmapFactory.decodeResource(getResources(), download[count++]);
                canvas.drawBitmap(progess,(getWidth()/2)-(progess.getWidth()/2),(getHeight()/2)-(progess.getHeight()/4),paint);

            } catch (Exception e) {
                e.printStackTrace();
            }

    Runnable runnable = new Runnable() {
            @Override
            public void run() {

                invalidate();
            }
        };
        hnder.postDelayed(runnable,350);
    }
}
  }

  public void setCover(Bitmap bmp) {
	  // A null bitmap falls back to the placeholder, so onDraw always has a bitmap to scale.
	  bmp= bmp==null ? BitmapFactory.decodeResource(getResources(), R.drawable.store_deafult_book) : bmp ;
    cover=bmp;
    invalidate();
  }

  @Override
  public void setAlpha(int alpha) {
    // Kept because onDraw switches to an alpha-blended draw whenever this value is above 0.
    this.alpha=alpha;
    super.setAlpha(alpha);
  }
  public int getMaxDownloadProgress() {
		return maxDownloadProgress;
	}

	public void setMaxDownloadProgress(int maxDownloadProgress) {
		this.maxDownloadProgress = maxDownloadProgress;
		 invalidate();
	}
	public void setWaiting(boolean waiting) {
		this.waiting=waiting;
		invalidate();
	}
	public int getMinDownloadProgress() {
		return minDownloadProgress;
	}

	public void setMinDownloadProgress(int minDownloadProgress) {
		this.minDownloadProgress = minDownloadProgress;
		 invalidate();
	}
	
	
	public boolean isEnableDownloadProgress() {
		return showDownloadProgressView;
	}

	public void setShowDownloadProgressView(boolean showDownloadProgressView) {
		this.showDownloadProgressView = showDownloadProgressView;
		invalidate();
	}
	public boolean isShowDownloadProgressView() {
		return showDownloadProgressView;
	}
    
}
