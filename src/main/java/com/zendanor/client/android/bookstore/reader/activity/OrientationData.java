/*
 * Plain holder for reader display state: a mode flag, the current spine item, a chapter index, a
 * font size and a font name. The fields are public and also have matching getters and setters.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.Itemref;

public  class OrientationData {
	/**
	 * Readable both directly and through getMode and setMode; nothing here gives a meaning to true
	 * or false.
	 */
	public boolean mode;
	public Itemref spine;	
	public int chapterindex;
	public int fontsize;
	public String font;
	
	public boolean getMode() {
		return mode;
	}
	public void setMode(boolean mode) {
		this.mode = mode;
	}
	public void setCurrentSpine(Itemref sp){
		
		this.spine = sp;
		
	}

	public Itemref getCurrentSpine() {
		
		return this.spine;
	}
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}
	public int getFontsize() {
		return fontsize;
	}
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}
	

}
