package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's page WebView under the name the commons package and the enhanced quiz use.
 */
public class CustomWebView extends com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
