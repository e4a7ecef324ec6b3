package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;

/**
 * The media points of an advance-TOC navPoint.
 */
public class MediaMap {

	public ArrayList<MediaPoint> mMediaPointList = new ArrayList<MediaPoint>();
}
