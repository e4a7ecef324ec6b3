/*
 * Holds a playlist menu's title and its list of Disc entries, built from the JSON menu object that
 * parse reads from root/menu.
 */
package com.zendanor.client.android.bookstore.reader.parser;

import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONArray;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;

import java.util.ArrayList;

public class PlaylistMenu {
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<Disc> getDiscs() {
		return discs;
	}
	public void setDiscs(ArrayList<Disc> discs) {
		this.discs = discs;
	}
	private String title;
	private ArrayList<Disc> discs;
	
	/**
	 * The title defaults to "". discs stays null when there is no disc key, and becomes an empty
	 * list when disc is neither exactly a JSONArray nor a JSONObject.
	 */
	public PlaylistMenu(JSONObject object)
	{
		this.title = object.optString("title", "");
		// disc can be JSONArray or JSONObject
		Object discObj = object.opt("disc");
		if (discObj != null) {
			discs = new ArrayList<Disc>();
			if(discObj.getClass() == JSONArray.class) {
				JSONArray discArray = (JSONArray) discObj;
				for (int dIndex = 0; dIndex < discArray.length(); dIndex++) {
					JSONObject discJsonObject = discArray.getJSONObject(dIndex);				
					discs.add(new Disc(discJsonObject));	
				}
			} else if(discObj.getClass() == JSONObject.class) {
				JSONObject discJsonObject = (JSONObject) discObj;
				discs.add(new Disc(discJsonObject));	
			}
		}	
	}
}
