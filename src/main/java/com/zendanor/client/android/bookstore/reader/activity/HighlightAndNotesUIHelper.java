/*
 * Drives two popup windows over the reader's web view: a palette for recoloring, underlining,
 * removing or annotating a highlight, and a note editor with its own color row and a save button.
 * The constructor inflates both layouts once, and colorPopupMenu and noteDisplay rebind their
 * icons to this listener each time a window is shown. Palette clicks send Hilite JavaScript to the
 * page through loadUrl and make the matching Java-side call on mWebview. Note color clicks only
 * change the current color, which the save handler applies. The windows share mWebview's
 * highlight_class, highlight_color and selected_highlight_color as the current selection and
 * color. The icon fields are bound only when a window opens, so the color setters must run after
 * colorPopupMenu or openNoteWindow.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/*
 * Notes UI 
 */
public class HighlightAndNotesUIHelper implements OnClickListener{

	/*
	 * Popup views for adding notes
	 */
	private NotePopupWindow popupWindow;
	/**
	 * settingsWindow shows the palette layout (Settings), and popupWindow above shows the note
	 * editor (popupView); createPopUpView builds both once and every later open reuses them.
	 */
	private NotePopupWindow settingsWindow;
	EPUBReader reader;
	public boolean isEnable = false;

	private View popupView;
	private InputMethodManager inputMethodManager;
	/**
	 * Both windows use device_width / 4 as their x offset from the top-centre gravity anchor.
	 */
	private int device_width, device_height;
	private Spinner spinner;
	private ImageView color1, color2, color3, color4, color5;
	private ImageView hilight_underline;
	private ImageView hilight_nocolor, hilight_addnote;
	/**
	 * Inflated highlight_colors layout; colorPopupMenu looks the palette icons up in it on every
	 * call.
	 */
	private View Settings;

	// View for popup window
	private EditText note_txt;
	/**
	 * Bound from popupView in openNoteWindow; setSelectedNoteColor dereferences them, so it only
	 * works after the editor has opened once.
	 */
	private ImageView note_color1, note_color2, note_color3, note_color4,
			note_color5, note_underline, note_delete;

	/**
	 * Trimmed note text read when save is pressed; an all-space entry becomes "" and so counts as
	 * empty.
	 */
	private String mNotes;
	/**
	 * Selection record loaded by the most recent colorPopupMenu or noteDisplay call; the save
	 * listener reads this field when pressed, not a copy, so opening another selection in between
	 * replaces it.
	 */
	private EpubSelectionItem item;
	/**
	 * True when the editor was reached from the palette's add-note icon or
	 * closeSettingWindowandOpenNoteWindow; the save handler uses it to choose its branch and
	 * clears it afterwards.
	 */
	private boolean isOpenedByHighlight=false;
	private String highlightId;

	//Constructor for highlight and notes UI helper
	public HighlightAndNotesUIHelper(EPUBReader context) {
		// Assigned before createPopUpView because the inflaters and NotePopupWindow use reader as
		// their context.
		reader = context;
		// Creating the popupview for notes and highlights
		createPopUpView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hilight_color1) {
			// setSelectedHighlightColor runs first, so highlight_color already equals color_code1
			// when it is passed to updateHighlight below; the page and the web view object get the
			// same color.
			setSelectedHighlightColor(1);
			// With highlight_class "dt12", this builds
			// javascript:Hilite.updateHighlight('dt12','<color_code1>'); and loads it as a URL.
			String colorCode1 = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code1 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(colorCode1);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color2) {
			setSelectedHighlightColor(2);
			String colorCode2 = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code2 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(colorCode2);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color3) {
			setSelectedHighlightColor(3);
			String colorCode3 = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code3 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(colorCode3);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color4) {
			setSelectedHighlightColor(4);
			String colorCode4 = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code4 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(colorCode4);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color5) {
			setSelectedHighlightColor(5);
			String colorCode5 = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code5 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(colorCode5);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_underline) {
			// Index 6 stands for underline; the page and updateHighlight receive the literal
			// "underline" rather than color_underline.
			setSelectedHighlightColor(6);
			String underline = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','underline');";
			reader.mWebViewFragment.mWebview.loadUrl(underline);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class,
					"underline");

		} else if (v.getId() == R.id.hilight_nocolor) {
			// The JavaScript removal is sent as is, while the Java-side removeHighlight runs only
			// when highlight_class is non-null.
			String removeHilight = "javascript:Hilite.removeHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";
			reader.mWebViewFragment.mWebview.loadUrl(removeHilight);
			if (reader.mWebViewFragment.mWebview.highlight_class != null) {
				reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			}
			// Removing the highlight closes the palette, since nothing is left to recolor; the
			// color clicks above keep it open.
			settingsWindow.dismiss();
		} else if (v.getId() == R.id.hilight_addnote) {
			settingsWindow.dismiss();
			// Marks the editor as opened from a highlight, so saving with text turns this
			// highlight into a note.
			isOpenedByHighlight=true;
			noteDisplay(reader.mWebViewFragment.mWebview.highlight_class, isOpenedByHighlight);
		} else if (v.getId() == R.id.note_color1) {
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
			// note_nocolor is bound to note_delete; it removes the note mark in the page and the
			// selection through mWebview.removeHighlight, then closes the editor without saving.
			Logger.debug(getClass(), "Note delete id is"+reader.mWebViewFragment.mWebview.highlight_class);

			String deleteNote = "javascript:Hilite.removeNote('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";
			reader.mWebViewFragment.mWebview.loadUrl(deleteNote);
			reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			popupWindow.dismiss();
		} 
	}

	/*
	 * Popup menu
	 */
	public void colorPopupMenu(String selectionId)  {
		// The palette icons are looked up and given this listener on every call;
		// setSelectedHighlightColor below depends on these fields being set.
		color1 = (ImageView) Settings.findViewById(R.id.hilight_color1);
		color1.setOnClickListener(this);
		color2 = (ImageView) Settings.findViewById(R.id.hilight_color2);
		color2.setOnClickListener(this);
		color3 = (ImageView) Settings.findViewById(R.id.hilight_color3);
		color3.setOnClickListener(this);
		color4 = (ImageView) Settings.findViewById(R.id.hilight_color4);
		color4.setOnClickListener(this);
		color5 = (ImageView) Settings.findViewById(R.id.hilight_color5);
		color5.setOnClickListener(this);
		hilight_underline = (ImageView) Settings
				.findViewById(R.id.hilight_underline);
		hilight_underline.setOnClickListener(this);
		hilight_nocolor = (ImageView) Settings
				.findViewById(R.id.hilight_nocolor);
		hilight_nocolor.setOnClickListener(this);
		hilight_addnote = (ImageView) Settings
				.findViewById(R.id.hilight_addnote);
		hilight_addnote.setOnClickListener(this);
		settingsWindow.setFocusable(true);
		// Replaces the transparent ColorDrawable set in createPopUpView with an empty
		// BitmapDrawable each time the palette opens.
		settingsWindow.setBackgroundDrawable(new BitmapDrawable());
		// A null id means a fresh selection: the palette preselects whichever index was used last.
		// Otherwise the id becomes the current highlight_class and the stored color is
		// preselected.
		if (selectionId == null) {
			// Example: device_width 1080 gives x = 270; y is a fixed 100 pixels below the top.
			int x = (device_width / 2) / 2;
			int y = 100;
			setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
			settingsWindow.showAtLocation(Settings, Gravity.TOP, x, y);

		} else {
			this.highlightId = selectionId;
			reader.mWebViewFragment.mWebview.highlight_class = this.highlightId;
			// "dt12" yields 12; an id whose remainder is not numeric yields null, which is passed
			// on to getEpubSelectionItem unchanged.
			Integer selection_id = getHighlightNoteId(highlightId);
			item = reader.manager.getEpubSelectionItem(selection_id);
			if (item != null && item.getSelectionColor() != null) {
				// A stored color that matches none of the codes maps to index 1 in
				// getColorCodeIndex; a record without a color also gets index 1.
				setSelectedHighlightColor(getColorCodeIndex(item.getSelectionColor()));
			} else {
				setSelectedHighlightColor(1);
			}
			int x = (device_width / 2) / 2;
			int y = 100;
			settingsWindow.showAtLocation(Settings, Gravity.TOP, x, y);
		}

	}

	/*
	 * Popup menu
	 * 
	 * @param selectionid
	 */
	public void noteDisplay(final String selectionid, boolean isOpenedByHighlight) {
		Logger.debug(getClass(), "selection id is "+selectionid);
		this.isOpenedByHighlight=isOpenedByHighlight;

		// Must come first: openNoteWindow binds the note color icons and clears note_txt, which
		// the color setter and setText below rely on.
		popupWindow.openNoteWindow(selectionid);

		if (selectionid == null) {
			setSelectedNoteColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
		} else {
			Integer selection_id = null;
			// Same parsing as getHighlightNoteId done inline; a failed parse leaves selection_id
			// null and item is then looked up with null.
			String selection_pk = selectionid.replace("dt", "");
			reader.mWebViewFragment.mWebview.highlight_class = selectionid;
			try {
				selection_id = Integer.parseInt(selection_pk);
			} catch (NumberFormatException e) {
			}
			item = reader.manager.getEpubSelectionItem(selection_id);

			if (item != null) {
				// Overwrites the empty text that openNoteWindow set.
				note_txt.setText(item.getSelectionNotes());
				String tempColor = item.getSelectionColor();
				if (tempColor != null) {
					setSelectedNoteColor(getColorCodeIndex(tempColor));
				} else {
					setSelectedNoteColor(1);
				}
			} else {
				setSelectedNoteColor(1);
			}
		}

		Button saveButton = (Button) popupView.findViewById(R.id.save);
		// A fresh listener is installed on every call, replacing the previous one, so a save
		// always acts on the latest selectionid.
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mNotes = note_txt.getText().toString().trim();
				if (selectionid == null) {
					// Inserting note
					if ((mNotes.length() > 0 && !mNotes.toString().equals("")) ) {
						Logger.debug(getClass(), "Inside note creation for first time ");
						reader.mWebViewFragment.mWebview.makeNote(mNotes);
					} else  {
						// Adding highlight if no Notes text is given
						Logger.debug(getClass(), "creating highlight for first time ");
						reader.mWebViewFragment.mWebview.makeHilight();
					}

				} else {
					// Existing record with no stored item (lookup returned null) is skipped, but
					// the editor still closes below.
					if (item != null) {
						item.setSelectionNotes(mNotes);
						// Normalises the current color: getColorCodeIndex maps highlight_color to
						// an index and setSelectedNoteColor writes that index's code back, so an
						// unrecognised color becomes color_code1 before it is stored on the item.
						setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
						item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
						// Only records with a server id above zero get setUpdated(false); others
						// keep their flag as loaded.
						if(item.getServerId()>0){
							item.setUpdated(false);
						}
						// Turning a highlight into a note if Notes text is given
						if(HighlightAndNotesUIHelper.this.isOpenedByHighlight && (mNotes.length()>0)){
						    item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
						    reader.manager.updateEpubSelection(item);
						    JavaScriptInterface.loadJavascript("Hilite.removeHighlight('"+ reader.mWebViewFragment.mWebview.highlight_class+ "');", reader.mWebViewFragment.mWebview);
						    JavaScriptInterface.loadJavascript("Hilite.applyNoteFromXpath('"+item.getSelectionRange()+"','"+reader.mWebViewFragment.mWebview.highlight_class+"','"+item.getSelectionColor()+"');", reader.mWebViewFragment.mWebview);
						    // Cleared so a later save from a note-opened editor does not take a
						    // highlight branch.
						    HighlightAndNotesUIHelper.this.isOpenedByHighlight=false;
					    }
					    //If Empty text is saved with highlight
						else if(HighlightAndNotesUIHelper.this.isOpenedByHighlight && (mNotes.length()==0)){
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
							reader.manager.updateEpubSelection(item);
						    JavaScriptInterface.loadJavascript("Hilite.updateHighlight('"+ reader.mWebViewFragment.mWebview.highlight_class
						    + "','"+item.getSelectionColor()+"');", reader.mWebViewFragment.mWebview);
						    HighlightAndNotesUIHelper.this.isOpenedByHighlight=false;
						}
					    else if(!HighlightAndNotesUIHelper.this.isOpenedByHighlight && (mNotes.length()==0)){
						    item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
						    reader.manager.updateEpubSelection(item);
						    JavaScriptInterface.loadJavascript("Hilite.removeNote('"+ reader.mWebViewFragment.mWebview.highlight_class + "');", reader.mWebViewFragment.mWebview);
						    JavaScriptInterface.loadJavascript("Hilite.applyHighlightFromXpath('"+item.getSelectionRange()+"','"+reader.mWebViewFragment.mWebview.highlight_class+"','"+item.getSelectionColor()+"');", reader.mWebViewFragment.mWebview);
						    HighlightAndNotesUIHelper.this.isOpenedByHighlight=false;
					    }
						else{
						  // Reached only when the flag is already false and text is non-empty, so
						  // no reset is needed here.
						  item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
						  reader.manager.updateEpubSelection(item);
						  // Updating the existing note
						  JavaScriptInterface.loadJavascript("Hilite.updateNote('"+item.getPageTag()
						    +"','"+reader.mWebViewFragment.mWebview.highlight_color+"');", reader.mWebViewFragment.mWebview);
						}
					}
				}
				// The editor closes after every save, whichever branch ran.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Selects a note color by index 1 to 6, with 6 as underline. It writes mWebview's
	 * selected_highlight_color and highlight_color, which the palette shares, and marks one note
	 * icon as selected while resetting the rest. Any other index changes nothing.
	 */
	private void setSelectedNoteColor(int index) {
		switch (index) {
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
		default:
			break;
		}

	}

	/**
	 * Maps a color code back to its index by comparing against the five codes and then the
	 * underline code; the first match wins, and an unknown code returns 1. colorCode must be
	 * non-null, since equals is called on it.
	 */
	private int getColorCodeIndex(String colorCode) {
		if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code1))
			return 1;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code2))
			return 2;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code3))
			return 3;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code4))
			return 4;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code5))
			return 5;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_underline))
			return 6;
		else
			return 1;
	}

	/*
	 * Closing the pop ups for highlight and notes
	 */
	public void closeHighlightPopWindow() {
		// The windows may not be showing.
		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();

		}

	}
	/*
	 * Returning Highlight id
	 * @param highlightId
	 * @return Integer
	 */
	public static Integer getHighlightNoteId(String highlightId) {
		try{
			String selection_pk=highlightId.replace("dt","");
			return Integer.parseInt(selection_pk);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/*
	 * Closing Settings menu after clicking add notes icon and navigating to open notes window
	 @Param selectionId
	 */
	public void closeSettingWindowandOpenNoteWindow(String selectionId) {
		// Only dismisses when showing, then opens the editor with the highlight flag set, so
		// saving with text converts the selection into a note.
		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
		noteDisplay(selectionId, true);
	}

	/*
	 * creating popup view for notes and highlights
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void createPopUpView() {
		// Creating the PopupWindow for notes window
		popupView = LayoutInflater.from(reader).inflate(
				R.layout.note_popup, null, false);

		// Each helper instance builds its own windows.
		popupWindow = new NotePopupWindow(popupView, reader);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		// Outside-touchable is what lets the interceptor below receive ACTION_OUTSIDE events for
		// touches beyond the window.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		/* Adding touch listner to handle outside touch. */
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				// An outside touch dismisses the window; it is shown again for the next note.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Inflated with a null parent, like the note layout above.
		Settings = LayoutInflater.from(reader).inflate(
				R.layout.highlight_colors, null);
		settingsWindow = new NotePopupWindow(Settings, reader);
		settingsWindow
		.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		settingsWindow.setFocusable(true);
		settingsWindow.setOutsideTouchable(true);
		settingsWindow.setTouchable(true);
		settingsWindow.update();
		settingsWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		/* Adding touch listner to handle outside touch. */
		settingsWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					settingsWindow.dismiss();
					return true;
				}
				return false;
			}
		});

	}

	/*
	 * Window for adding notes to the selected text.
	 */
	class NotePopupWindow extends PopupWindow implements OnDismissListener {

		public String selectionID;
		private EPUBReader reader;
		public NotePopupWindow(View contentView, EPUBReader reader) {
			super(contentView);
			setHeight(LayoutParams.WRAP_CONTENT);
			setWidth(LayoutParams.WRAP_CONTENT);
			update();
			FontHelper.applyFont(reader,
					contentView, "fonts/lato_regular.ttf");
			this.setAnimationStyle(R.style.note_popup_animation);
			this.reader=reader;
		}

		@Override
		public void onDismiss() {

		}

		/**
		 * Rebinds the note icons and text field from popupView and clears the text. It then shows
		 * the outer popupWindow at x = device_width / 4 and y = 30 before adjusting the reader's
		 * bars and dialogs.
		 */
		private void openNoteWindow(String selectionId) {

			note_color1 = (ImageView) popupView.findViewById(R.id.note_color1);
			note_color1.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color2 = (ImageView) popupView.findViewById(R.id.note_color2);
			note_color2.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color3 = (ImageView) popupView.findViewById(R.id.note_color3);
			note_color3.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color4 = (ImageView) popupView.findViewById(R.id.note_color4);
			note_color4.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color5 = (ImageView) popupView.findViewById(R.id.note_color5);
			note_color5.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_underline = (ImageView) popupView
					.findViewById(R.id.note_underline);
			note_underline.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_delete = (ImageView) popupView.findViewById(R.id.note_nocolor);
			note_delete.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_txt = (EditText) popupView.findViewById(R.id.note_txt);
			setFocusChangeListener(note_txt);
			// Cleared on every open; noteDisplay refills it afterwards for an existing selection.
			note_txt.setText("");
			note_txt.setFocusable(true);
			note_txt.requestFocus();

			int x = (device_width / 2) / 2;
			int y = 30;
			popupWindow.showAtLocation(popupView, Gravity.TOP, x, y);
			// Switched after showing so the editor resizes around the keyboard.
			popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Below KitKat, the action bar is hidden for every open. On KitKat and later, the
			// system UI is hidden, and the page dialog closed, only for a new selection.
			if(!SDKBuildUtil.hasKitkat()){
				reader.hideActionBarWithActionMode();
			}
			else{
				// For a new selection only, an open goto dialog is closed and the system UI is
				// hidden.
				if(selectionId==null){
					if(reader.gotoDialog!=null){
						if(reader.gotoDialog.isShowing()){
							reader.dismissDialog(EPUBReader.PAGE_DIALOG);
						}
					}
					reader.hideSystemUI();

				}
			}

			// On every platform level, a new selection also closes any showing page dialog; an
			// existing selection leaves it open.
			if(selectionId==null){
				if(reader.mPageDialog!=null){
					if(reader.mPageDialog.isShowing()){
						reader.mPageDialog.dismiss();
					}
				}
			}

		}
	}

	/**
	 * Makes the keyboard follow the text field: visible while it has focus, hidden once focus
	 * leaves. The listener is reinstalled on each open, replacing the previous one.
	 */
	private void setFocusChangeListener(EditText v) {
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else {
					popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
	}

	/**
	 * Palette counterpart of setSelectedNoteColor: it sets the same shared index and color on
	 * mWebview and marks one palette icon as selected. colorPopupMenu must have bound color1 to
	 * hilight_underline first, and an index outside 1 to 6 changes nothing.
	 */
	private void setSelectedHighlightColor(int index) {

		switch (index) {

		case 1:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
			color1.setBackgroundResource(R.drawable.highlights_color1_selected);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 2:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2_selected);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 3:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3_selected);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 4:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4_selected);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 5:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5_selected);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 6:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline
			.setBackgroundResource(R.drawable.underline_selected);
			break;
		default:
			break;

		}

	}
}
