/*
 * A plain data holder for one table-of-contents row. The left image and title describe a single
 * page or the left half of a spread. Epub3TOCAdapter treats a non-null rightImagePath as a
 * two-page spread, and uses rightTitle for the right-hand text.
 */
package com.zendanor.client.android.epub3;

public class Epub3TOCItem {

	private int id;
	private String leftImagePath;
	private String leftTitle;
	
	private String rightImagePath;
	private String rightTitle;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLeftImagePath() {
		return leftImagePath;
	}
	public void setLeftImagePath(String leftImagePath) {
		this.leftImagePath = leftImagePath;
	}
	public String getLeftTitle() {
		return leftTitle;
	}
	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}
	public String getRightImagePath() {
		return rightImagePath;
	}
	public void setRightImagePath(String rightImagePath) {
		this.rightImagePath = rightImagePath;
	}
	public String getRightTitle() {
		return rightTitle;
	}
	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}
}
