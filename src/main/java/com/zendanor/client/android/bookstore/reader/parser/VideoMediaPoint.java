/*
 * Wraps an array of MediaPoint values.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class VideoMediaPoint {

	MediaPoint[] MediaPoint;	

	public MediaPoint[] getMediaPoint() {
		return MediaPoint;
	}

	public void setMediaPoint(MediaPoint[] mediaPoint) {
		// The field shares its name with the type, so this bare MediaPoint refers to the field.
		MediaPoint = mediaPoint;
	}
	
}
