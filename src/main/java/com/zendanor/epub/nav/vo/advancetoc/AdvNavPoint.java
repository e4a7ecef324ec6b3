/*
 * A mutable holder for one advance-TOC navPoint, filled through setters. It does not override
 * equals or hashCode, so as a key in AdvNavMap's childMap a second object with equal fields would
 * not find the first one's children.
 */
package com.zendanor.epub.nav.vo.advancetoc;

/**
 * A navPoint of an advance TOC (enhanced book): a chapter or section with its media points.
 * Used as a map key by identity.
 */
public class AdvNavPoint {

	private String adv_nav_point_id;

	/**
	 * The play order is kept as text; number comparisons need it parsed first.
	 */
	private String playOrder;

	private String pathCoverArt;

	private AdvNavLabel navLabel;

	private AdvContent navContent;

	/**
	 * Has a setter but no getter, so nothing outside this object can read it.
	 */
	private boolean titleChapter;

	/**
	 * The map of media points and the single media point are set independently of each other, and
	 * either may stay null.
	 */
	private MediaMap mediaMap;

	private MediaPoint mediaPoint;

	/**
	 * The level is 0 until it is set, and parentNavId stays null unless a parent is assigned.
	 */
	private int level;

	private String parentNavId;

	public String getAdv_nav_point_id() {
		return adv_nav_point_id;
	}

	public void setAdv_nav_point_id(String adv_nav_point_id) {
		this.adv_nav_point_id = adv_nav_point_id;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	public String getPathCoverArt() {
		return pathCoverArt;
	}

	public void setPathCoverArt(String pathCoverArt) {
		this.pathCoverArt = pathCoverArt;
	}

	public AdvNavLabel getNavLabel() {
		return navLabel;
	}

	public void setNavLabel(AdvNavLabel navLabel) {
		this.navLabel = navLabel;
	}

	public AdvContent getNavContent() {
		return navContent;
	}

	public void setNavContent(AdvContent navContent) {
		this.navContent = navContent;
	}

	public void setTitleChapter(boolean titleChapter) {
		this.titleChapter = titleChapter;
	}

	public MediaMap getMediaMap() {
		return mediaMap;
	}

	public void setMediaMap(MediaMap mediaMap) {
		this.mediaMap = mediaMap;
	}

	public MediaPoint getMediaPoint() {
		return mediaPoint;
	}

	public void setMediaPoint(MediaPoint mediaPoint) {
		this.mediaPoint = mediaPoint;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentNavId() {
		return parentNavId;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}
}
