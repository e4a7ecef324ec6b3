/*
 * Presents a MuPDFCore document through the PDFViewAdapter contract, keeping a zero-based page
 * index and that page's size. The navigation methods set the index, with next, previous and
 * movePage ignoring moves outside the page range. They then call move(), which loads the page in
 * the core, caches its size cut to whole units and notifies the observer so the view refits and
 * redraws. render passes patches straight to drawPage.
 */
package com.zendanor.client.android.reader.view;

import android.graphics.Bitmap;

import com.artifex.mupdf.MuPDFCore;

public class PDFAdapetr extends PDFViewAdapter {

	private int pageNumber;
	/**
	 * Zero until the first navigation, so before then the view sees a 0x0 page.
	 */
	private float pageHeight; 
	private float pageWidth;
	private MuPDFCore mupdf;

	public PDFAdapetr(MuPDFCore mupdf) {
		this.mupdf = mupdf;
		
	}
	@Override
	public float getCurrentPageWidth() {
		return pageWidth;
	}

	@Override
	public float getCurrentPageHeight() {
		return pageHeight;
	}

	@Override
	public void destory() {

	}

	@Override
	public void highlight() {

	}

	@Override
	public int getPageNumber() {
		// Index 0 reports page 1.
		return pageNumber+1;
	}

	@Override
	public void addNotes() {

	}

	@Override
	public void moveFirst() {
		pageNumber=0;
		move();
	}

	

	/**
	 * Loads the current page, updates its size and notifies the observer.
	 */
	private void move() {
		mupdf.gotoPageInternal(pageNumber);
		this.pageWidth=(int) mupdf.getPageWidth();
		this.pageHeight=(int)mupdf.getPageHeight();
		notifyPageNavigation();
		
	}
	@Override
	public void moveNext() {
		System.out.println("Page No "+pageNumber+" count "+mupdf.getPageCount());
		if(pageNumber < mupdf.getPageCount() - 1 ){
			pageNumber++;
			this.move();
		}		
		
	}

	@Override
	public void movePrevious() {
		System.out.println("Page No "+pageNumber);
		if(pageNumber > 0){
			pageNumber--;
			this.move();
		}
	}

	@Override
	public void moveLast() {
		pageNumber=mupdf.getPageCount()-1;
		this.move();
		
	}
	@Override
	public void render(Bitmap mBitmap, int w, int h, int patchX, int patchY,
			int patchWidth, int patchHeight) {
		mupdf.drawPage( mBitmap,  w,  h, patchX,  patchY, patchWidth, patchHeight);
		
	}
	@Override
	public void movePage(int targetPage) {
		 // Takes a one-based number: with 10 pages, 3 gives index 2, while 0 or 11 is ignored and
		 // sends no notification.
		 if(targetPage > 0 && targetPage <= mupdf.getPageCount()){
			pageNumber=targetPage-1;
			this.move();
		} 
	}
	@Override
	public void search() {
		
		
	}

}
