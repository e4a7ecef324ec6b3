/*
 * Text view that renders in the font stored at fonts/lato_regular.ttf in the app assets. Each
 * constructor calls init, which sets that typeface except in layout-editor previews, where
 * isInEditMode is true.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AHAtextView extends AppCompatTextView {
	

	public AHAtextView(Context context) {
		super(context);
		init();
	}

	public AHAtextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AHAtextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init(){
		if (!isInEditMode())
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/lato_regular.ttf"));
	}

}
