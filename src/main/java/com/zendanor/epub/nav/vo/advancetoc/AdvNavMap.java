package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The advance TOC of a book: top-level chapters and, per chapter, its child navPoints (in order).
 */
public class AdvNavMap {

	private ArrayList<AdvNavPoint> parentList;

	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap;

	public ArrayList<AdvNavPoint> getParentList() {
		return parentList;
	}

	public void setParentList(ArrayList<AdvNavPoint> parentList) {
		this.parentList = parentList;
	}

	public HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildMap() {
		return childMap;
	}

	public void setChildMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap) {
		this.childMap = childMap;
	}
}
