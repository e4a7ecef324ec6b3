/*
 * Gives the print settings table's name, its content URI and its column names. It also holds the
 * text values some of those columns use: TRUE and FALSE, five watermark position codes and four
 * page range type codes.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class PrintConfiguration  {

	
	
	public static final String TABLE_NAME = "printstatus";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME);
	
	/**
	 * Builds a new Uri equal to CONTENT_URI on each call.
	 */
	public static Uri getUri(){
		return Uri.parse("content://com.zendanor.aha.android.bsa/"+TABLE_NAME);
	}
	
	
	public static final String PRINT_ENABLE = "printEnabled";
	public static final String SHOULD_WATERMARK = "shouldWatermark";
	public static final String WATERMARK_TXT_SOURCE = "watermarkTextSource";
	public static final String WATERMARK_TXT_POS = "watermarkTextPosition";
	public static final String PAGE_RANGE_TYPE = "pageRangeType";
	public static final String PAGE_RANGE = "pageRange";
	public static final String BOOK_MASTER_ID = "bookMasterId";
	
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";
	
	public static final String PRINT = "print";
	
	/**
	 * Watermark position codes that can be stored in the watermark text position column.
	 */
	public static final String TOP_LEFT = "TL";
	public static final String TOP_RIGHT = "TR";
	public static final String MID = "MID";
	public static final String BOTTOM_LEFT = "BL";
	public static final String BOTTOM_RIGHT = "BR";
	
	/**
	 * Page range type values. Nothing in this class ties a type to the format of the page range
	 * column.
	 */
	public static final String ALL = "ALL";
	public static final String PAGES= "PAGES";
	public static final String RANGE = "RANGE";
	public static final String PERCENTAGE = "PERCENTAGE";


  
}
