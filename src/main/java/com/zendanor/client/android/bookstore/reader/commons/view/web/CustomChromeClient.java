/*
 * Uses JavaScript alerts from the reader's web view as a message channel. An alert starting with
 * CLASS names a highlight or note tag, which becomes a numeric selection id that is looked up
 * through the service client and shown in the reader's highlight popup or note display. Every
 * alert is confirmed and reported as handled. The other overridden callbacks just defer to the
 * base class. When a tag is shown, the constructor's context is cast to EPUBReader, so it must be
 * that activity.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class CustomChromeClient extends WebChromeClient {
	private Context context;
	private CustomWebView customWebView;
	private ServiceClient mController;
	
	
	public CustomChromeClient(Context context){
		this.context = context;
		mController = BookstoreClient.getInstance(context);
	}
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// Because of the cast, the view sending the alert must be a CustomWebView.
		customWebView = (CustomWebView)view;
		Log.v("LogTag JavaScript Return::", message);

		if(null != message && null != message){
			if(message.startsWith("CLASS")){
				// Confirming first releases the page's waiting alert call before the lookup and UI
				// work run.
				result.confirm();
				
				// The message is split on spaces and its third token is the tag, so the message
				// needs at least three tokens. For example, 'CLASS x dt42' yields tag dt42 and
				// selection id 42.
				String strArray[] = message.split(" ");
				
				EpubSelectionItem mEpubSelectionItem = mController.getEpubSelectionItemfromTable(getHighlightNoteId(strArray[2]));
		    	// Only highlight and note selections open UI; a missing item or any other type
		    	// does nothing beyond the confirmed alert.
		    	if(mEpubSelectionItem!=null && mEpubSelectionItem.getSelectionType()==EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){//Highlight
					((EPUBReader)context).mHighlightUIHelper.showHighlightPopView(strArray[2]);
		    	}else if(mEpubSelectionItem!=null && mEpubSelectionItem.getSelectionType()==EpubSelectionItem.SELECTION_TYPE_NOTE){//Notes
		    		((EPUBReader) context).mHighlightAndNotesHelper.noteDisplay(strArray[2],false);
		    	}
				
			}else{
				result.confirm();
			}
			return true;
		} else
			result.confirm();
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
	
	/**
	 * Removes every 'dt' and parses what remains, so 'dt42' gives 42. Text that is still not a
	 * number after removal gives null instead of throwing.
	 */
	public static Integer getHighlightNoteId(String strInput) {
		try {
			return Integer.parseInt(strInput.replace("dt", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
