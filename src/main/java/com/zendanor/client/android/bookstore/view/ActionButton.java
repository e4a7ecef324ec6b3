/*
 * RelativeLayout subclass whose three constructors each call init, which has an empty body, so the
 * view lays out its children exactly as a plain RelativeLayout does.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ActionButton extends RelativeLayout {
	
	private ImageView arrow;
	private ImageButton button;
	

	public ActionButton(Context context) {
		super(context);
		init();
	}

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init(){
	}
	
}
