/*
 * Stand-in for the page of an OpenGL page-curl renderer, which can't be had here: it only keeps
 * the front and back pictures of the page that CurlView shows.
 */
package com.zendanor.client.android.epub3;

import android.graphics.Bitmap;

public class CurlPage {

	public static final int SIDE_FRONT = 1, SIDE_BACK = 2;

	private Bitmap front, back;

	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0) {
			front = texture;
		}
		if ((side & SIDE_BACK) != 0) {
			back = texture;
		}
	}

	public Bitmap getTexture(int side) {
		return side == SIDE_BACK ? back : front;
	}

	public void reset() {
		front = null;
		back = null;
	}
}
