/*
 * Shows one PDF page from a PDFViewAdapter on a SurfaceView, drawn by the PDFRender thread.
 * surfaceCreated builds the thread, the first surfaceChanged sizes it, fits the page and starts
 * it, and surfaceDestroyed stops it. render stays null until surfaceCreated, and the adapter must
 * be set before the surface is sized. The loop sleeps until redraw(), renders the visible part of
 * the scaled page into a bitmap through the adapter and copies it to the surface. Touches
 * pinch-zoom the page or extend a selection.
 */
package com.zendanor.client.android.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;

public class PDFPixelView extends SurfaceView implements
		SurfaceHolder.Callback, PDFViewAdapter.PdfViewObserver {
	/**
	 * Holds the page geometry and touch state, and renders on its own thread whenever redraw()
	 * flags a draw. The view forwards touches here and calls scalePageToScreen on surface and page
	 * changes.
	 */
	public class PDFRender extends Thread {

		private Bitmap bitmap;
		
		private final int STATUS_WAIT = 1;
		private final int STATUS_DRAW = 2;
		private boolean running;
	
		/**
		 * Starts at 0, which is neither status, so the first loop pass draws without a redraw()
		 * call.
		 */
		private int status;

		
		
		/**
		 * Screen position of the scaled page's top-left corner, negative once zooming pushes the
		 * page past the left or top edge.
		 */
		private int pageOriginX; 
		private int pageOriginY; 
		private int pageWidth; 
		private int pageHeight; 
		private float pageScale;
		
		private int screenWidth;
		private int screenHeight;
		private MotionEvent lastevent;
		
		private int  NONE = 0;
		private int  DRAG = 1;
		private int  ZOOM = 2;
		private int  SELECTION = 3;
		private int touchMode;
		private float touchInitialSpacing;
		private float touchInitialScale;
		private PointF touchZoomMidpoint;
		private float touchDragStartX;
		private float touchDragStartY;
		private int touchInitialOriginX;
		private int touchInitialOriginY;
		private Rect srcRect;
		private RectF desRect;

		

		public PDFRender() {
			this.srcRect = new Rect(0, 0, 0, 0);
			this.desRect = new RectF(0, 0, 0, 0);
			this.touchZoomMidpoint=new PointF(0, 0);
			
		}

		/**
		 * Sets DRAW so a loop blocked in wait wakes, sees running false and leaves.
		 */
		public void shutdown() {
			running = false;
			status = STATUS_DRAW;
			synchronized (this) {
				notify();
			}
		}

		public void setScreenSize(int screenWidth, int screenHeight) {
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		}

		public boolean isRunning() {
			return running;
		}

		public void redraw() {
			status = this.STATUS_DRAW;
			synchronized (this) {
				notify();
			}
		}

		public void run() {

			running = true;

			while (running) {
				if (status == STATUS_WAIT) {
					synchronized (this) {
						try {
							System.out
									.println("Render  Worker is watiting .... STATUS="
											+ status);
							// Rechecked under the lock so a redraw() that set DRAW after the outer
							// check is not slept through.
							if (status == STATUS_WAIT)
								this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					continue;
				}
				synchronized (this) {
					// Cleared before rendering, so a redraw() that arrives during this pass sets
					// DRAW again and forces another pass with the newer geometry.
					status = STATUS_WAIT;
				}

				 

				System.out.println("page=" + pageWidth + "," + pageHeight + " (" +
				 adapter.getCurrentPageWidth()+","+adapter.getCurrentPageHeight()+"@"+pageScale+")"+ 
				 " @ " + pageOriginX + "," + pageOriginY);

				int w = pageWidth;
				int h = pageHeight;

				int patchX = 0;
				int patchY = 0;
				int patchWidth = 0;
				int patchHeight = 0;

				// Example: on a screen 800 wide, a page scaled to 1600 at origin -300 gives patchX
				// 300 and patchWidth 800, so page columns 300..1100 go to screen 0..800. A
				// 600-wide page at origin 100 gives patchX 0 and width 600, drawn at 100..700.
				patchX = -pageOriginX;
				patchY = -pageOriginY;

				// Clip the visible part of the page to the screen
				if (patchX < 0)
					patchX = 0;
				patchWidth = w;
				if (patchWidth > screenWidth)
					patchWidth = screenWidth;

				srcRect.left = 0;
				// Past the right page edge the patch slides back and the overshoot becomes a
				// bitmap offset. A 1600-wide page at origin -1000 renders columns 800..1600 and
				// draws bitmap columns 200..800 at screen 0..600.
				if (patchX + patchWidth > w) {
					srcRect.left += patchX + patchWidth - w;
					patchX = w - patchWidth;
				}

				if (patchY < 0)
					patchY = 0;
				patchHeight = h;
				if (patchHeight > screenHeight)
					patchHeight = screenHeight;
				srcRect.top = 0;
				if (patchY + patchHeight > h) {
					srcRect.top += patchY + patchHeight - h;
					patchY = h - patchHeight;
				}

				desRect.left = pageOriginX;
				if (desRect.left < 0)
					desRect.left = 0;
				desRect.top = pageOriginY;
				if (desRect.top < 0)
					desRect.top = 0;

				// Source and destination are trimmed by the same amounts, so the bitmap is copied
				// unscaled.
				desRect.right = desRect.left + patchWidth;
				srcRect.right = srcRect.left + patchWidth;
				if (srcRect.right > screenWidth) {
					desRect.right -= srcRect.right - screenWidth;
					srcRect.right = screenWidth;
				}
				if (desRect.right > screenWidth) {
					srcRect.right -= desRect.right - screenWidth;
					desRect.right = screenWidth;
				}

				desRect.bottom = desRect.top + patchHeight;
				srcRect.bottom = srcRect.top + patchHeight;
				if (srcRect.bottom > screenHeight) {
					desRect.bottom -= srcRect.bottom - screenHeight;
					srcRect.bottom = screenHeight;
				}
				if (desRect.bottom > screenHeight) {
					srcRect.bottom -= desRect.bottom - screenHeight;
					desRect.bottom = screenHeight;
				}

				System.out.println("patch=[" + patchX + "," + patchY + ","
						+ patchWidth + "," + patchHeight + "]");

				if (bitmap == null
						|| bitmap.getWidth() != patchWidth
						|| bitmap.getHeight() != patchHeight) {
					bitmap = Bitmap.createBitmap(patchWidth, patchHeight,
							Bitmap.Config.ARGB_8888);
				} 

				adapter.render(bitmap, w, h, patchX, patchY, patchWidth,
						patchHeight);

				draw();
			}

			System.out.println("Shuddowning Render...");
		}

		/**
		 * Called from the render loop and, during selection drags, from the UI thread. Skips the
		 * frame when lockCanvas returns null, and posts the canvas in finally even if drawing
		 * throws.
		 */
		private void draw() {

			Canvas canvas = null;

			try {
				canvas = surfaceHolder.lockCanvas(null);
				if (canvas == null)
					return;
				synchronized (surfaceHolder) {

					canvas.drawARGB(150, 125, 125, 125);
					canvas.drawBitmap(bitmap, srcRect, desRect, null);
					if(selectionMode){
						drawSelectionRect(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

		}

		/**
		 * Fits the whole page using the smaller ratio and centres it, undoing any zoom. A screen
		 * of 800x1200 and a page of 612x792 give ratios 1.307 and 1.515, so the page becomes
		 * 800x1035 at origin (0,82).
		 */
		private void scalePageToScreen() {
			
			float xScale =(float) screenWidth / adapter.getCurrentPageWidth();
			float yScale=(float) screenHeight / adapter.getCurrentPageHeight();

			synchronized (this) {
				

				if (xScale < yScale) {
					pageScale = xScale;
				} else {
					pageScale = yScale;
				}

				pageWidth = (int) (pageScale * adapter.getCurrentPageWidth() + 0.5);
				pageHeight = (int) (pageScale * adapter.getCurrentPageHeight() + 0.5);

				pageOriginX = (screenWidth - pageWidth) / 2;
				pageOriginY = (screenHeight - pageHeight) / 2;
			}

			System.out.println("scalePageToScreen: Raw="+adapter.getCurrentPageWidth()+"x"+adapter.getCurrentPageHeight()+" scaled="+ pageWidth +","+ pageHeight+" pageScale="+pageScale);

		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midpoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		public boolean onTouchEvent(MotionEvent event) {
	
			if(lastevent==null){
				lastevent=event;
			}
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Drag mode records the start point, but moves only resize a selection; dragging
				// does not change the page origin.
				touchMode = DRAG;
				touchDragStartX = event.getX();
				touchDragStartY = event.getY();
				touchInitialOriginX = pageOriginX;
				touchInitialOriginY = pageOriginY;

				System.out.println("Starting dragging from: " + touchDragStartX
						+ "," + touchDragStartY + " (" + pageOriginX + ","
						+ pageOriginY + ")");

				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
				touchInitialSpacing = spacing(event);
				// Fingers under 10 pixels apart start no zoom, which keeps the later division by
				// this spacing away from tiny values.
				if (touchInitialSpacing > 10f) {
					System.out.println("Started zooming: spacing="
							+ touchInitialSpacing);
					System.out.println("Started zooming: pageScale="
							+ pageScale);
					touchInitialScale = pageScale;
					touchMode = ZOOM;
					return true;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (touchMode != NONE) {
					System.out.println("Released!");
					touchMode = NONE;
					return true;
				}
				break;
				

			case MotionEvent.ACTION_MOVE:
				
				if (touchMode ==DRAG) {
					if(selectionMode){
						System.out.println("Selection  Dragging " +event.getX()+","+event.getY());
						// The selection only grows while the finger is right of its start point.
						if(event.getX() > selectionStartX){
							selectionRange.right=(int)event.getX();
							selectionRange.bottom=(int)event.getY();
							draw();
						}
					}
					return true;
				} else if (touchMode ==ZOOM) {
					float spacing = spacing(event);
					if (spacing > 10f) {

						// Scale follows finger spread: 1.3 at a 200-pixel spacing becomes 1.95 at
						// 300.
						float scale = this.touchInitialScale * spacing
								/ this.touchInitialSpacing;

						System.out.println("Zoomed to " + spacing);

						midpoint(touchZoomMidpoint,event);
						setPageScaleTo(scale, touchZoomMidpoint);
						
						return true;
					}
				}


				break;

			}
			return false;
		}

		private void setPageScaleTo(float scale, PointF midPoint) {

			// Page coordinate under the midpoint at the old scale. The new origin is chosen so
			// this point stays under the fingers, and width, then height, are held to at least
			// half the screen.
			float anchorRatioX = (midPoint.x-pageOriginX) / pageScale;
			float anchorRatioY = (midPoint.y-pageOriginY) / pageScale;
			synchronized (this) {
				pageWidth = (int) (scale * adapter.getCurrentPageWidth() + 0.5);
				if(pageWidth < screenWidth/2 ){
					int w = screenWidth/2;
					scale = (float) w / adapter.getCurrentPageWidth();
					pageWidth=(int) (scale * adapter.getCurrentPageWidth() + 0.5);
				}
				pageHeight = (int) (scale * adapter.getCurrentPageHeight() + 0.5);
				if(pageHeight < screenHeight/2 ){
					int h = screenHeight/2;
					scale = (float) h / adapter.getCurrentPageHeight();
					pageWidth=(int) (scale * adapter.getCurrentPageWidth() + 0.5);
					pageHeight=(int) (scale * adapter.getCurrentPageHeight() + 0.5);
				}
				pageScale = scale;
				
				float scaledAnchorX=pageWidth / adapter.getCurrentPageWidth() * anchorRatioX ;
				float scaledAnchorY=pageHeight / adapter.getCurrentPageHeight() * anchorRatioY;
				
				// Example: midpoint x 400, origin 0 and scale 1.3 give page x 307.7. At 1.95 a
				// 612-wide page is 1193 pixels, so that point lies 600 in and the origin becomes
				// -200.
				setPageOriginTo((int)(midPoint.x-scaledAnchorX+0.5),(int)(midPoint.y-scaledAnchorY+0.5));
				
			}
		}

		/**
		 * Clamps so the page always crosses the screen's centre lines. On a screen 800 wide, a
		 * 1193-wide page requested at x -900 ends at 293, short of 400, so x becomes -793. Always
		 * requests a redraw.
		 */
		private void setPageOriginTo(int pageOriginX, int pageOriginY) {

			if (pageOriginX + pageWidth < screenWidth / 2)
				pageOriginX = screenWidth / 2 - pageWidth;
			else if (pageOriginX > screenWidth / 2)
				pageOriginX = screenWidth / 2;
			if (pageOriginY + pageHeight < screenHeight / 2)
				pageOriginY = screenHeight / 2 - pageHeight;
			else if (pageOriginY > screenHeight / 2)
				pageOriginY = screenHeight / 2;

			if (pageOriginX != this.pageOriginX || pageOriginY != this.pageOriginY) {
				this.pageOriginX = pageOriginX;
				this.pageOriginY = pageOriginY;
			} 

			redraw();

		}
		
		 /**
		  * Needs the cursor bitmaps from emulateSelection. The left cursor sits left of the range,
		  * lifted by twice half its height, and the filled rectangle ends above the range bottom
		  * by half of each cursor's height.
		  */
		 private void drawSelectionRect(Canvas canvas){
			 int half = leftSelectionCursor.getHeight()/2;
			 
			 int left = selectionRange.left;
			 int top = selectionRange.top-half;
			 int right =  selectionRange.right;
			 int bottom = selectionRange.bottom-half;
			 
			
			 int lft = left-leftSelectionCursor.getWidth();
			    
		        Paint myPaint = new Paint();
		        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		        myPaint.setAntiAlias(false);
		        myPaint.setAlpha(170);
		        myPaint.setColor(Color.BLUE); 
		        
		        canvas.drawBitmap(leftSelectionCursor,lft ,top-half,myPaint);
		        bottom =  bottom-rightSelectionCursor.getHeight()/2;
		        lft=selectionRange.left;
		        RectF rectF = new RectF();
		        rectF.left=lft;
		        rectF.top=selectionRange.top;
		        rectF.right=right;
		        rectF.bottom=bottom;
		        canvas.drawRect(rectF, myPaint); 
		        
		    }

	

	}

	  private Bitmap leftSelectionCursor;
	  private Bitmap rightSelectionCursor;
	
	private boolean selectionMode;
	 private PDFRender render;
	 private  Rect selectionRange;
	
	private PDFViewAdapter adapter;
	private SurfaceHolder surfaceHolder;
	private float selectionStartX;
	private float selectionStartY;
	


	public PDFPixelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PDFPixelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PDFPixelView(Context context) {
		super(context);
		init();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 System.out.println("touch event ");
		if(render.onTouchEvent(event)){
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void init() {
		getHolder().addCallback(this);
		selectionRange=new Rect(0, 0, 0, 0);
		surfaceHolder = getHolder();
		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (Logger.isDebugLevel())
			Logger.debug(PDFPixelView.class, "surfaceChanged() -" + width + "x"
					+ height);
		
		this.render.setScreenSize(width, height);

		// A Thread starts only once, so later size changes store the size without refitting; each
		// surfaceCreated makes a fresh PDFRender.
		if(this.render.getState() == Thread.State.NEW){
			this.render.scalePageToScreen();
			this.render.start();
		}
			
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (Logger.isDebugLevel())
			Logger.debug(PDFPixelView.class, "surfaceCreated() -");

		render= new PDFRender();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (Logger.isDebugLevel())
			Logger.debug(PDFPixelView.class, "surfaceDestroyed() -");

		if (render.isRunning()) {
			render.shutdown();
		}

	}
	
	public PDFViewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * An adapter keeps one observer, so the previous adapter is detached to stop its page changes
	 * reaching this view. Null is not accepted.
	 */
	public void setAdapter(PDFViewAdapter adapter) {
		if(this.adapter !=null){
			this.adapter.unRegisterObserver();
		}
		this.adapter = adapter;
		this.adapter.registerObserver(this);
	}
	
	/**
	 * Cursor bitmaps are decoded on first use only. The selection starts as 50x50 at the touch
	 * point and is redrawn by the thread.
	 */
	public void emulateSelection(MotionEvent  event){
		
		if(rightSelectionCursor ==null ){
			rightSelectionCursor = BitmapFactory.decodeResource(getResources(),
	                R.drawable.cursor_right);
		}
		if(leftSelectionCursor ==null ){
			leftSelectionCursor= BitmapFactory.decodeResource(getResources(),R.drawable.cursor_left);
		}
		
		System.out.println("Selction  intial "+event.getX()+"X"+event.getY());
		selectionStartX=event.getX();
		selectionStartY=event.getY();
		selectionRange.left=(int) event.getX();
		selectionRange.top=(int)event.getY();
			selectionRange.right=selectionRange.left+50;
			selectionRange.bottom= selectionRange.top+50;
			this.selectionMode=true;
			render.redraw();
			
	}
	
	
	
	 @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	     
	    }

	/**
	 * Runs after each adapter navigation or fitScreen: refits the current page, discarding zoom,
	 * and queues a redraw.
	 */
	@Override
	public void update(int state) {
		System.out.println("Observer ................... "+state);
		render.scalePageToScreen();
		render.redraw();
		invalidate();
	}

}
