/*
 * Contract between a page source and the view: page size, paging, and rendering a patch of the
 * scaled page, with one observer told of page changes. Registering replaces the earlier observer,
 * and fitScreen just sends the same update(1).
 */
package com.zendanor.client.android.reader.view;

import android.graphics.Bitmap;

public abstract class PDFViewAdapter {

	public abstract  float getCurrentPageWidth();
	public abstract float getCurrentPageHeight();
	public abstract int getPageNumber();
	public abstract void highlight();
	public abstract void addNotes();
	public abstract void search();
	protected PdfViewObserver  observer;
	public abstract void moveNext();
	public abstract void movePrevious();
	public abstract void moveFirst();
	public abstract void moveLast();
	/**
	 * w and h give the full scaled page, and the patch is a rectangle within it.
	 */
	public abstract void render(Bitmap mBitmap, int w, int h, int patchX, int patchY,
			int patchWidth, int patchHeight);
	public abstract void movePage(int pageNumber);
	
	public void registerObserver(PdfViewObserver observer){
		this.observer=observer;
	}
	
	public void unRegisterObserver(){
		this.observer=null;
	}
	
	public abstract void  destory();
	
	
	public void fitScreen(){
		this.notifyPageNavigation();
	}

	public void notifyPageNavigation() {
		if(observer!=null){
			observer.update(1);
		}
		
	}
	
	public static interface PdfViewObserver{
		public void  update(int state);
	}
	
	
}
