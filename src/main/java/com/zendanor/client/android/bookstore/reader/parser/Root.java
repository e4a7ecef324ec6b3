/*
 * Top of a parsed playlist: it holds the media map, metadata and menu. parse fills it and passes
 * it to the manager.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class Root {
	private MediaMap mediaMap;			
	private MetaData metadata;
	/**
	 * Null unless the playlist has a menu element.
	 */
	private PlaylistMenu menu;
	public MediaMap getMediaMap() {
		return mediaMap;
	}
	public void setMediaMap(MediaMap mediaMap) {
		this.mediaMap = mediaMap;
	}
	public MetaData getMetadata() {
		return metadata;
	}
	public void setMetadata(MetaData metadata) {
		this.metadata = metadata;
	}
	public PlaylistMenu getMenu() {
		return menu;
	}
	public void setMenu(PlaylistMenu menu) {
		this.menu = menu;
	}
	
}
