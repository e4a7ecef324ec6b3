/*
 * List adapter for font choices. Each row shows a font name, previews it in a typeface loaded from
 * assets by row position, and highlights the row at selectedpos. Positions 0 to 5 map to fixed
 * font files in that order, so the names passed in must follow the same order; rows after 5 keep
 * the default typeface. selectedpos is public and static, so every instance shares one selection,
 * and -1 highlights none.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

public class FontsAdapter  extends BaseAdapter {

	ArrayList <String> fonts;
	public static ArrayList<ViewHolder> viewholder;
	public static int selectedpos = -1;

	public class ViewHolder{
		public TextView txt_item;

		ViewHolder() {}
	}

	public FontsAdapter (ArrayList <String> Fonts ) {
		fonts = Fonts;

	}

	@Override
	public int getCount() {
		return fonts != null ? fonts.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return fonts != null ? fonts.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
				       
		// A fresh row is inflated on every call and convertView is never reused, so no highlight
		// carries over and the non-selected branch need not reset the background.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fonts_item, null);

		TextView txt = (TextView) row.findViewById(R.id.fonts_text);

		txt.setText(fonts.get(position));

		// The selected row gets a translucent background (alpha 180) and white text; every other
		// row uses the toc_content text colour.
		if (position == selectedpos) {    
			row.setBackgroundColor(Color.argb(180, 101, 126, 170));
			txt.setTextColor(Color.WHITE);

		}else{
			txt.setTextColor(parent.getContext().getResources().getColor(R.color.toc_content));
		}
		// The typeface depends only on position, not on the name in the list: 0 Lato, 1 Cochin, 2
		// Courier, 3 Roboto Slab, 4 Palatino, 5 Times.
		if(position == 0){
		
			Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/lato_regular.ttf");
		          txt.setTypeface(myTypeface);  
		    
		}else if(position == 1){
			    Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/cochin.ttf");
		          txt.setTypeface(myTypeface);
		          
		}else if(position == 2){
		    	
		     	Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/cour.ttf");
		        txt.setTypeface(myTypeface);
		               
		}else if(position == 3){
		    	
		     	Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/robotoslab_regular.ttf");
		     	txt.setTypeface(myTypeface);
		       
		}else if(position == 4){
		    
		     	Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/palatino.ttf");
		  		txt.setTypeface(myTypeface);  
		    
		}else if(position == 5){
		    	
		     	Typeface myTypeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/times.ttf");  
		        txt.setTypeface(myTypeface);
		                   
		}

		return row;
		
	}

}
