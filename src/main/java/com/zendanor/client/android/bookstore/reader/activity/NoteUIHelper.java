/*
 * Runs the popup used to create or edit a note or highlight for a text selection in the EPUB
 * reader. The constructor takes the context as the reader and builds the popup once. After that,
 * showNotePopView is called for each selection; when it gets a selection id, it preloads the
 * stored item's note text and color. The color buttons write the chosen index and color string
 * into fields on the reader's web view, and save reads them back from there. Save either creates a
 * new note or highlight through the web view, or updates the stored item and redraws it with
 * Hilite JavaScript calls. The selectionid, item and isOpenedByHighlight values set in
 * showNotePopView are what the later click handling relies on.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class NoteUIHelper implements View.OnClickListener{

	 private PopupWindow noteWindow;
	    private Button btnSave;
	    private String mNotes = "";
	    private ImageView note_color1, note_color2, note_color3, note_color4, note_color5, note_underline, note_delete;
	    private EditText note_txt;
	    private EPUBReader reader;
	    private EpubSelectionItem item;
	    private String highlight;
		private Context context;
	    private View popupView;
	    private String selectionid;
	    private boolean isOpenedByHighlight;
	    public NoteUIHelper(Context context){
	    	this.context = context;
	    	// The context must be an EPUBReader. Any other Context fails this cast with a
	    	// ClassCastException.
	    	reader = (EPUBReader)context;
	    	createNotePopupView();
	    }
	    private void createNotePopupView() {
	        //Note-Color PopupView

	        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // The view is inflated with no parent, so the window's WRAP_CONTENT size below decides
	        // the popup's size.
	        popupView = layoutInflater.inflate(R.layout.note_popup, null);
	        note_color1 = (ImageView) popupView.findViewById(R.id.note_color1);
	        note_color2 = (ImageView) popupView.findViewById(R.id.note_color2);
	        note_color3 = (ImageView) popupView.findViewById(R.id.note_color3);
	        note_color4 = (ImageView) popupView.findViewById(R.id.note_color4);
	        note_color5 = (ImageView) popupView.findViewById(R.id.note_color5);
	        note_underline = (ImageView) popupView.findViewById(R.id.note_underline);
	        note_delete = (ImageView) popupView.findViewById(R.id.note_nocolor);
	        btnSave = (Button) popupView.findViewById(R.id.save);
	        note_txt = (EditText) popupView.findViewById(R.id.note_txt);
	        note_color1.setOnClickListener(this);
	        note_color2.setOnClickListener(this);
	        note_color3.setOnClickListener(this);
	        note_color4.setOnClickListener(this);
	        note_color5.setOnClickListener(this);
	        note_underline.setOnClickListener(this);
	        note_delete.setOnClickListener(this);
	        btnSave.setOnClickListener(this);
	        
	  
	        //Creating the PopupWindow
	        noteWindow = new PopupWindow(popupView,  LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT, true);            
	        noteWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        // A touch outside the popup reaches the interceptor below as ACTION_OUTSIDE, and the
	        // interceptor closes the popup.
	        noteWindow.setOutsideTouchable(true);
	        noteWindow.setTouchable(true);
	        noteWindow.update();
	        
	        FontHelper.applyFont(reader, popupView, "fonts/lato_regular.ttf");
	        //Clear the default translucent background
	        noteWindow.setBackgroundDrawable(new BitmapDrawable());
	        noteWindow.setAnimationStyle(R.style.note_popup_animation);
	        noteWindow.setTouchInterceptor(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Outside taps are consumed and close the popup. All other events return false
	                // so the popup's own views still get them.
	                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	                	closeNotePopupWindow();
	                    return true;
	                }
	                return false;
	            }
	        });
	        note_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus forces the keyboard open. showNotePopView requests focus on
					// this field every time it opens, so the keyboard appears with the popup.
					if(hasFocus){
						InputMethodManager inputMethodManager = (InputMethodManager)reader.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	
					}
				}
			});
	    }

	    /**
	     * A null selectionid means a new selection. A non-null id such as "dt42" names a stored
	     * item to edit. isOpenedByHighlight tells save which conversion rules apply.
	     */
	    public void showNotePopView(String selectionid, boolean isOpenedByHighlight) {
	    	this.selectionid = selectionid;
	    	this.isOpenedByHighlight = isOpenedByHighlight;
	    	note_txt.setText("");
	    	note_txt.requestFocus();
	        // Shown at the top of the window, 30 pixels down, after the text field has been
	        // cleared and focused.
	        noteWindow.showAtLocation(popupView, Gravity.TOP, 0, 30);
	        // Before KitKat only the action bar is hidden. On KitKat and later, a fresh selection
	        // also closes the page dialog if it is showing and hides the system UI.
	        if (!SDKBuildUtil.hasKitkat()) {
				reader.hideActionBarWithActionMode();
			} else if(selectionid == null){
				if(reader.gotoDialog != null && reader.gotoDialog.isShowing()){
					reader.dismissDialog(EPUBReader.PAGE_DIALOG);	
				}
				reader.hideSystemUI();

			}
	        if(selectionid == null){
	        	// A new selection keeps whatever color index the web view last had selected.
	        	setSelectedNoteColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
	        }else{
	     
	        	// The "dt" prefix is removed to get the stored id, for example "dt42" becomes 42.
	        	// highlight_class keeps the full "dt42", because the JavaScript calls need it.
	        	String idText = selectionid.replace("dt", "");
	            reader.mWebViewFragment.mWebview.highlight_class = selectionid;
	            // If the text after stripping is not numeric, id stays null and is passed to the
	            // lookup as it is.
	            Integer id = null;
	    		try {
	    			id = Integer.parseInt(idText);
	    		} catch (NumberFormatException e) {
	    		}
	    		item = reader.manager.getEpubSelectionItem(id);
	    		// When an item is found, its note text and color are restored. A missing color, or
	    		// a color that matches no button, falls back to index 1.
	    		if (item != null) {
	    			note_txt.setText(item.getSelectionNotes());
	    			String mHiglightColor = item.getSelectionColor();
	    			if(mHiglightColor != null){
	    				setSelectedNoteColor(getColorCodeIndex(mHiglightColor));
	    			}else{
	    				setSelectedNoteColor(1);
	    			}
	    		} else {
					setSelectedNoteColor(1);
				}
	        }
	
	    }
	    public void closeNotePopupWindow() {
	      if (noteWindow != null && noteWindow.isShowing()) {
	    	  noteWindow.dismiss();
	      }
	    }
	    
	    /**
	     * Uses the same prefix stripping as showNotePopView: "dt7" gives 7, and "dtx" gives null.
	     * highlightID must not be null.
	     */
	    public static Integer getHighlightNoteId(String highlightID){
	    	Integer hid = null;
	    	try {
	    		hid = Integer.parseInt(highlightID.replace("dt", ""));
	    	} catch (NumberFormatException e) { }
	    	return hid;
	    }
	    
	    /**
	     * Compares the stored color string with the web view's six color fields in turn and
	     * returns the first match as 1–6. Anything that doesn't match returns 1. The argument must
	     * be non-null.
	     */
	    private int getColorCodeIndex(String mColorCode) {
			if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_code1)) {
				return 1;
			} else if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_code2)) {
				return 2;
			} else if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_code3)) {
				return 3;
			} else if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_code4)) {
				return 4;
			} else if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_code5)) {
				return 5;
			} else if (mColorCode.equals(reader.mWebViewFragment.mWebview.color_underline)) {
				return 6;
			}
			return 1;
		}
	    
	    /**
	     * Writes both the index and the matching color string onto the web view, where save and
	     * later selections read them. It resets all six buttons' backgrounds so that only the
	     * chosen one shows its selected drawable. Values outside 1–6 change nothing.
	     */
	    private void setSelectedNoteColor(int i) {
			switch (i) {
			case 1:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
				note_color1.setBackgroundResource(R.drawable.highlights_color1_selected);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 2:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2_selected);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 3:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3_selected);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 4:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4_selected);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 5:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5_selected);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 6:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline_selected);
				break;
			}
	
		}
	    @Override
	    public void onClick(View v) {
			if (v.getId() == R.id.note_color1) {
				setSelectedNoteColor(1);
			} else if (v.getId() == R.id.note_color2) {
				setSelectedNoteColor(2);
			} else if (v.getId() == R.id.note_color3) {
				setSelectedNoteColor(3);
			} else if (v.getId() == R.id.note_color4) {
				setSelectedNoteColor(4);
			} else if (v.getId() == R.id.note_color5) {
				setSelectedNoteColor(5);
			} else if (v.getId() == R.id.note_underline) {
				setSelectedNoteColor(6);
			} else if (v.getId() == R.id.note_nocolor) {
				// Removes the current highlight_class from the page with JavaScript and from the
				// web view's own records. It then closes the popup without saving any note text.
				Logger.debug(getClass(), "Note delete id is" + reader.mWebViewFragment.mWebview.highlight_class);
				highlight = "javascript:Hilite.removeNote('"
						+ reader.mWebViewFragment.mWebview.highlight_class + "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
				noteWindow.dismiss();
	
			} else if (v.getId() == R.id.save) {
				// The text is trimmed, so a note made only of spaces counts as empty and takes the
				// empty-text branches below.
				mNotes = note_txt.getText().toString().trim();
				if (selectionid == null) {
					// For a new selection, non-empty text creates a note and empty text creates a
					// plain highlight. Both are created through the web view.
					if (mNotes.length() > 0 && !mNotes.toString().equals("")) {
						// When user create note for first time
						Logger.debug(getClass(), "Inside note creation for first time ");
						reader.mWebViewFragment.mWebview.makeNote(mNotes);
					} else {
						// When user create highlight for first time
						Logger.debug(getClass(), "creating highlight for first time ");
						reader.mWebViewFragment.mWebview.makeHilight();
					}
				} else {
					// If the stored item was not found, nothing is updated and the popup just
					// closes.
					if (item != null) {
						item.setSelectionNotes(mNotes);
						// The current color is round-tripped through its index before it is
						// stored. A color that matches no button becomes color_code1. For example,
						// an unmatched highlight_color gives index 1, highlight_color is then set
						// to color_code1, and that is what item.setSelectionColor saves.
						setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
						item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
						// Only items with a positive server id have their updated flag cleared on
						// save. Items with a server id of zero or less keep their flag as it is.
						if (item.getServerId() > 0) {
							item.setUpdated(false);
						}
						// There are four cases, chosen by opened-by-highlight and empty or
						// non-empty text. Each case saves the item through the manager first, then
						// redraws the page markup to match the new type.
						if (isOpenedByHighlight && mNotes.length() > 0) {
							// When user create note for already saved
							// highlight
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
							reader.manager.updateEpubSelection(item);
							// The highlight markup is removed before the note markup is re-applied
							// from the stored range with the same class and color.
							JavaScriptInterface.loadJavascript("Hilite.removeHighlight('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "');",
									reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("Hilite.applyNoteFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
							// The flag only lasts until the next showNotePopView call, which sets
							// it again.
							isOpenedByHighlight = false;
						} else if (isOpenedByHighlight && mNotes.length() == 0) {
							// When user delete note for already saved note
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
							reader.manager.updateEpubSelection(item);
							JavaScriptInterface.loadJavascript("Hilite.updateHighlight('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
							isOpenedByHighlight = false;
						} else if (!isOpenedByHighlight && mNotes.length() == 0) {
							// When user delete highlight for already note saved as highlight
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
							reader.manager.updateEpubSelection(item);
							// The reverse of the highlight-to-note case: the note markup is
							// removed, then highlight markup is re-applied from the stored range.
							JavaScriptInterface.loadJavascript("Hilite.removeNote('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "');", reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("Hilite.applyHighlightFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
							isOpenedByHighlight = false;
						} else {
							// If existing note is updated
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
							reader.manager.updateEpubSelection(item);
							// The page tag identifies the note to update, and highlight_color here
							// equals the color just stored on the item.
							JavaScriptInterface.loadJavascript("Hilite.updateNote('" + item.getPageTag()
									+ "','" + reader.mWebViewFragment.mWebview.highlight_color + "');", reader.mWebViewFragment.mWebview);
						}
					}
				}
				// The popup closes after every save, including when no item was found.
				noteWindow.dismiss();
			}
		}
}
