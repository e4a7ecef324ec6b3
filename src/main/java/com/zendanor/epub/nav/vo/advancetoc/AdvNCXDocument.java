/*
 * Groups media points under the navigation point they belong to, keeping one ordered map per media
 * kind. setMediaPointList reads each point's type code and passes it to the matching add method,
 * which creates its map on first use and appends the point to that navigation point's list.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import com.zendanor.android.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNCXDocument {

	public static final String ALGO_TYPE = "ALGO";
	public static final String AUDIO_TYPE = "AUD";
	public static final String VIDEO_TYPE = "VID";
	public static final String IMAGE_TYPE = "IMG";
	public static final String TABLE_TYPE = "TAB";
	public static final String GEN_TYPE = "GEN";
	public static final String QUIZ_TYPE = "GEN";
	public static final String SLIDES_TYPE = "SLID";
	

	
	/**
	 * Each map stays null until its first point arrives; LinkedHashMap keeps navigation points in
	 * the order they were first added.
	 */
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> imageMediaPointList ;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> videoMediaPointList ;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> audMediaPointList ;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> tableMediaPointList ;
	
	

		/**
		 * Type codes are matched exactly against the IMG, VID, AUD and TAB values, and any other
		 * code, such as GEN or SLID, is dropped with no error. The type must be non-null, because
		 * equals is called on it.
		 */
		public void setMediaPointList(AdvNavPoint key,	MediaPoint value) {
		Logger.debug(this.getClass(), "Adding navpoint id is " + value.getType());
		if (value.getType().equals("IMG")) {
			addToImageMap(key, value);
		}else if (value.getType().equals("VID")) {
			addToVideoMap(key, value);
		}else if (value.getType().equals("AUD")) {
			addToAudioMap(key, value);
		}else if (value.getType().equals("TAB")) {
			addToTableMap(key, value);
		}
	}
	
	private void addToImageMap(AdvNavPoint key, MediaPoint value){
		if (imageMediaPointList == null) {
			imageMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		// For a key seen before, the existing list is reused and grows: two IMG points for one
		// navigation point give a list of two. Putting the same key again does not change its
		// position in the map.
		List<MediaPoint> mediaPointList = imageMediaPointList.get(key);
		if(mediaPointList==null)
			mediaPointList = new ArrayList<MediaPoint>();
		mediaPointList.add(value);
		imageMediaPointList.put(key,mediaPointList);
	}
	
	private void addToVideoMap(AdvNavPoint key, MediaPoint value){
		if (videoMediaPointList == null) {
			videoMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> mediaPointList = videoMediaPointList.get(key);
		if(mediaPointList==null)
			mediaPointList = new ArrayList<MediaPoint>();
		mediaPointList.add(value);
		videoMediaPointList.put(key,mediaPointList);
	}
	
	private void addToAudioMap(AdvNavPoint key, MediaPoint value){
		if (audMediaPointList == null) {
			audMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> mediaPointList = audMediaPointList.get(key);
		if(mediaPointList==null)
			mediaPointList = new ArrayList<MediaPoint>();
		mediaPointList.add(value);
		audMediaPointList.put(key,mediaPointList);
	}
	
	private void addToTableMap(AdvNavPoint key, MediaPoint value){
		if (tableMediaPointList == null) {
			tableMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> mediaPointList = tableMediaPointList.get(key);
		if(mediaPointList==null)
			mediaPointList = new ArrayList<MediaPoint>();
		mediaPointList.add(value);
		tableMediaPointList.put(key,mediaPointList);
	}
}
