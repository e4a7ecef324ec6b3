/*
 * Holds a playlist theme's colour code and name, read from the metadata theme object.
 */
package com.zendanor.client.android.bookstore.reader.parser;

import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;

public class Theme {
	private String colorCode;
	private String themeName;
	
	public String getColorCode() {
		return colorCode;
	}
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}
	/**
	 * getColorName and setColorName read and write themeName.
	 */
	public String getColorName() {
		return themeName;
	}
	public void setColorName(String themeName) {
		this.themeName = themeName;
	}
	
	/**
	 * A null object, which parse passes when there is no theme, leaves both fields null. Present
	 * keys that are missing become "".
	 */
	public Theme(JSONObject object) {
		if(object!=null){
		this.colorCode = object.optString("colorCode", "");
		this.themeName = object.optString("content", "");
		}
	}
}
