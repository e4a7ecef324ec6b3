/*
 * Callback interface a reader implements so its selection lists can delete an item or jump to a
 * location. It also holds shared constants: string keys, string identifiers for controls,
 * highlight colours as #RRGGBB hex strings, and resource ids of the colour and action views.
 * Implementers inherit every constant along with the three callbacks.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.HashMap;

/**
 * Interface to communicate with reader
 * 
 * 
 */
public interface EpubSelectionListener {
	
	/**
	 * Key names, which can differ from the constant names; SELECTION_ID, for example, uses
	 * "classId".
	 */
	public static final String SELECTION_TYPE = "selectionType"; 
	
	public static final String SELECTION_TEXT = "selectionText";
	
	public static final String SELECTION_ID = "classId"; 
	
	public static final String OPF_ID = "opfId";
	
	public static final String SELECTION_PERCENTAGE = "selectionPercentage";
	
	/**
	 * Lower-case constants are plain string identifiers for controls and colour options, not
	 * colours themselves.
	 */
	public static final String edit_button = "edit";
	
	public static final String cancel_button = "cancel";
	
	public static final String delete_button = "delete";
	
	public static final String search_bar = "search";
	
	public static final String search_button = "search_notebook";
	
	public static final String color_underline = "underline";
	
	public static final String sync_button = "sync";

	
	/**
	 * Five highlight colours as #RRGGBB strings. color_all is a plain marker string, not a colour
	 * value.
	 */
	public static final String color_code_green = "#91ec88";
	
	public static final String color_code_red = "#ff5b3b";
	
	public static final String color_code_yellow = "#ffff55";
	
	public static final String color_code_blue = "#78b4f3";
	
	public static final String color_code_voilet = "#dfbdf9";
	
	public static final String color_all = "all_color";
	
	/**
	 * Resource ids for the colour pickers. Codes 1 to 5 match the five colour views, 6 is the
	 * underline view and 7 is the all-colours view.
	 */
	public static final int VIEW_COLOR_CODE1 = R.id.hilight_color1;
	
	public static final int VIEW_COLOR_CODE2 = R.id.hilight_color2;
	
	public static final int VIEW_COLOR_CODE3 = R.id.hilight_color3;
	
	public static final int VIEW_COLOR_CODE4 = R.id.hilight_color4;
	
	public static final int VIEW_COLOR_CODE5 = R.id.hilight_color5;
	
	public static final int VIEW_COLOR_CODE6 = R.id.hilight_underline;
	
	public static final int VIEW_COLOR_CODE7 = R.id.hilight_color_all;
	
	
	public static final int VIEW_EDIT_BUTTON = R.id.editbutton;
	
	public static final int VIEW_DELETE_BUTTON = R.id.deletebutton;
	
	public static final int VIEW_CANCEL_BUTTON = R.id.cancelbutton;

	/**
	 * Delete callback that receives the item, its selection type and a message string.
	 */
	public void onDelete(EpubSelectionItem epubSelectionItem, int selectionType,
			String message);

	/**
	 * onNavigate takes a target location as a string map, while onNavigateTOC takes a
	 * table-of-contents entry.
	 */
	public void onNavigate(HashMap<String,String> hrefMap);
	
	public void onNavigateTOC(TOCItem navItem);
	

}
