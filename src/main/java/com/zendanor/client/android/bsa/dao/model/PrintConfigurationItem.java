/*
 * Holds one book's print settings, keyed by bookMasterId, as a serializable record. It has a
 * no-argument constructor and a constructor that sets all seven fields. It only stores values: the
 * range type and watermark position are free strings and are not checked against the codes in
 * PrintConfiguration.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class PrintConfigurationItem implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	
	private String bookMasterId;
	/**
	 * Both flags are primitive, so an item built with the no-argument constructor reports printing
	 * and watermarking as false.
	 */
	private boolean printEnabled;
	private boolean shouldWatermark;
	/**
	 * The field and its accessors use the spelling Textsource, while the matching column constant
	 * is WATERMARK_TXT_SOURCE.
	 */
	private String watermarkTextsource;
	private String watermarkTextPosition;
	private String pageRangeType;
	private String pageRange;
	
	
	
	public PrintConfigurationItem() {
	}
	
	
	
	/**
	 * Arguments are stored in the order given. The two booleans come second and third, ahead of
	 * the four strings.
	 */
	public PrintConfigurationItem(String bookMasterId, boolean printEnabled,boolean shouldWatermark,
			String watermarkTextsource, String watermarkTextPosition,
			String pageRangeType, String pageRange) {
		super();
		this.bookMasterId = bookMasterId;
		this.printEnabled = printEnabled;
		this.shouldWatermark = shouldWatermark;
		this.watermarkTextsource = watermarkTextsource;
		this.watermarkTextPosition = watermarkTextPosition;
		this.pageRangeType = pageRangeType;
		this.pageRange = pageRange;
	}
	
	
	public String getBookMasterId() {
		return bookMasterId;
	}
	public void setBookMasterId(String bookMasterId) {
		this.bookMasterId = bookMasterId;
	}
	
	
	public boolean getPrintEnabled() {
		return printEnabled;
	}
	public void setPrintEnabled(boolean printEnabled) {
		this.printEnabled = printEnabled;
	}
	
	
	public boolean getShouldWatermark() {
		return shouldWatermark;
	}
	public void setShouldWatermark(boolean shoudWatermark) {
		this.shouldWatermark = shoudWatermark;
	}
	
	
	public String getWatermarkTextsource() {
		return watermarkTextsource;
	}
	public void setWatermarkTextsource(String watermarkTextsource) {
		this.watermarkTextsource = watermarkTextsource;
	}
	
	
	public String getWatermarkTextPosition() {
		return watermarkTextPosition;
	}
	public void setWatermarkTextPosition(String watermarkTextPosition) {
		this.watermarkTextPosition = watermarkTextPosition;
	}
	
	
	public String getPageRangeType() {
		return pageRangeType;
	}
	public void setPageRangeType(String pageRangeType) {
		this.pageRangeType = pageRangeType;
	}
	
	public String getPageRange() {
		return pageRange;
	}
	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}
	
	
	
}
