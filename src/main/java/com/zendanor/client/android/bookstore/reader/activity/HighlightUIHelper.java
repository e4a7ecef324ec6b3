/*
 * Shows a popup palette for marking the selected passage in the reader's web view with one of five
 * colors or an underline, for removing the mark, or for adding a note. The constructor casts its
 * context to EPUBReader and builds the popup once, wiring every button up front. Each color or
 * underline button records the choice in fields of reader.mWebViewFragment.mWebview. It then runs
 * a javascript: URL that calls Hilite in the page, and repeats the change through the web view's
 * own method. showHighlightPopView marks the current choice before showing the window, and the
 * index 1–6 links setSelectedHighlightColor, getColorCodeIndex and the web view's
 * selected_highlight_color.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public  class HighlightUIHelper {
	private Context context;
	private EPUBReader reader;
	private View popupView;
	private PopupWindow highlightWindow;
	private InputMethodManager mInManager;
	private ImageView color1;
	private ImageView color2;
	private ImageView color3;
	private ImageView color4;
	private ImageView color5;
	private ImageView hilight_underline;
	private ImageView hilight_nocolor;

	static HighlightUIHelper highlightUIHelper;

	private ImageView hilight_addnote;
	/**
	 * Holds the last javascript: URL built by a button; each click overwrites it before loading
	 * it.
	 */
	private String highlight = "";
	/**
	 * Set only when showHighlightPopView gets a non-null id.
	 */
	private String highlightId;
	/**
	 * Stored selection found for highlightId, used to pick which button starts out selected.
	 */
	private EpubSelectionItem item;

	private static final String TAG = HighlightUIHelper.class.getSimpleName();

	/**
	 * The context must be an EPUBReader, otherwise the cast throws ClassCastException; the popup
	 * is built here, so every field is ready before any show call.
	 */
	public HighlightUIHelper(Context con) {
		context = con;
		this.reader = (EPUBReader) con;
		this.mInManager = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		createHighlightPopupView();
	}

	private void createHighlightPopupView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's size comes from the WRAP_CONTENT values given
		// to the PopupWindow below.
		popupView = inflater.inflate(R.layout.highlight_colors, null);

		// Finding the color views
		color1 = (ImageView) popupView.findViewById(R.id.hilight_color1);
		color2 = (ImageView) popupView.findViewById(R.id.hilight_color2);
		color3 = (ImageView) popupView.findViewById(R.id.hilight_color3);
		color4 = (ImageView) popupView.findViewById(R.id.hilight_color4);
		color5 = (ImageView) popupView.findViewById(R.id.hilight_color5);
		hilight_underline = (ImageView) popupView
				.findViewById(R.id.hilight_underline);
		hilight_nocolor = (ImageView) popupView
				.findViewById(R.id.hilight_nocolor);

		hilight_addnote = (ImageView) popupView
				.findViewById(R.id.hilight_addnote);
		popupView.setFocusable(true);

		// Get the selected position of Highlight Color and update
		// respective colors
		color1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Must run before updateHighlight, because it sets highlight_color to color_code1,
				// which that call then reads.
				setSelectedHighlightColor(1);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','"
						+ reader.mWebViewFragment.mWebview.color_code1
						+ "');";
				// Changes the page first through the Hilite script, then the web view's own record
				// with the same class and color.
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								reader.mWebViewFragment.mWebview.highlight_color);
			}
		});

		color2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSelectedHighlightColor(2);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','"
						+ reader.mWebViewFragment.mWebview.color_code2
						+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								reader.mWebViewFragment.mWebview.highlight_color);
			}
		});

		color3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSelectedHighlightColor(3);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','"
						+ reader.mWebViewFragment.mWebview.color_code3
						+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								reader.mWebViewFragment.mWebview.highlight_color);
			}
		});

		color4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSelectedHighlightColor(4);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','"
						+ reader.mWebViewFragment.mWebview.color_code4
						+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								reader.mWebViewFragment.mWebview.highlight_color);
			}
		});

		color5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSelectedHighlightColor(5);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','"
						+ reader.mWebViewFragment.mWebview.color_code5
						+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								reader.mWebViewFragment.mWebview.highlight_color);
			}
		});

		hilight_underline.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Index 6 selects underline; the literal "underline" is sent to both the page and
				// the web view rather than a color code.
				setSelectedHighlightColor(6);
				highlight = "javascript:Hilite.updateHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "','underline');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview
						.updateHighlight(
								reader.mWebViewFragment.mWebview.highlight_class,
								"underline");
			}
		});
		// to remove the Color or underline highlight
		hilight_nocolor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves the selected index unchanged and dismisses the window directly, so the
				// keyboard hiding in closeHighlightPopupWindow does not run here.
				highlight = "javascript:Hilite.removeHighlight('"
						+ reader.mWebViewFragment.mWebview.highlight_class
						+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				// The web view's record is removed only when a highlight class is set; the script
				// above runs either way.
				if (reader.mWebViewFragment.mWebview.highlight_class != null) {
					reader.mWebViewFragment.mWebview
							.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
				}
				highlightWindow.dismiss();
			}
		});

		hilight_addnote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show keyboard
				if (!mInManager.isAcceptingText()) {
					mInManager.toggleSoftInput(
							InputMethodManager.SHOW_FORCED, 0);
				}
				// The popup closes before noteDisplay opens the note for the current highlight
				// class.
				closeHighlightPopupWindow();
				reader.mHighlightAndNotesHelper
								.noteDisplay(
										reader.mWebViewFragment.mWebview.highlight_class,
										true);

			}
		});

		// Outside-touchable plus a non-null background lets touches outside the popup reach the
		// interceptor below as ACTION_OUTSIDE.
		highlightWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		highlightWindow.setOutsideTouchable(true);
		highlightWindow.setTouchable(true);
		highlightWindow.update();
		FontHelper.applyFont(reader, popupView,
				"fonts/lato_regular.ttf");
		highlightWindow.setBackgroundDrawable(new BitmapDrawable());
		highlightWindow.setAnimationStyle(R.style.note_popup_animation);

		highlightWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches are consumed and closed through closeHighlightPopupWindow, which
				// also hides the keyboard; other touches fall through to the buttons.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					closeHighlightPopupWindow();
					return true;
				}

				return false;
			}
		});
	}


	/**
	 * A null id means a new selection, so the index last stored in the web view is reused.
	 * Otherwise the id becomes highlight_class, so later button clicks act on that highlight, and
	 * the stored item's color picks the button. Example: "dt42" loads item 42, and a color equal
	 * to color_code3 selects button 3. The item and its color must exist, since getColorCodeIndex
	 * calls equals on the color. The window is placed at the top, 100 pixels down.
	 */
	public void showHighlightPopView(String highlightId) {
		if (highlightId == null) {
			setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
			highlightWindow.showAtLocation(popupView, Gravity.TOP, 0, 100);
		} else {
			this.highlightId = highlightId;
			reader.mWebViewFragment.mWebview.highlight_class = highlightId;
			item = reader.manager
					.getEpubSelectionItem(getHighlightNoteId(this.highlightId));
			setSelectedHighlightColor(getColorCodeIndex(item
					.getSelectionColor()));
			highlightWindow.showAtLocation(popupView, Gravity.TOP, 0, 100);
		}

	}

	/**
	 * Can be called when the popup is hidden. The keyboard is hidden against both the popup's
	 * window and the activity's focused view.
	 */
	public void closeHighlightPopupWindow() {
		if (highlightWindow != null && highlightWindow.isShowing()) {
			highlightWindow.dismiss();
		}
		if (mInManager != null) {
			mInManager.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
			if (reader.getCurrentFocus() != null) {
				mInManager.hideSoftInputFromWindow(reader.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Removes every "dt" and parses the rest: "dt42" gives 42, and "dt4x" gives null. A null id
	 * throws NullPointerException from replace.
	 */
	public static Integer getHighlightNoteId(String id) {
		Integer result = null;
		try {
			result = Integer.parseInt(id.replace("dt", ""));
		} catch (NumberFormatException nfe) {
		}
		return result;
	}

	/**
	 * Checks the five color codes, then underline, in that order; a color matching none of them
	 * falls back to 1.
	 */
	private int getColorCodeIndex(String color) {
		if (color.equals(reader.mWebViewFragment.mWebview.color_code1))
			return 1;
		else if (color.equals(reader.mWebViewFragment.mWebview.color_code2))
			return 2;
		else if (color.equals(reader.mWebViewFragment.mWebview.color_code3))
			return 3;
		else if (color.equals(reader.mWebViewFragment.mWebview.color_code4))
			return 4;
		else if (color.equals(reader.mWebViewFragment.mWebview.color_code5))
			return 5;
		else if (color.equals(reader.mWebViewFragment.mWebview.color_underline))
			return 6;
		else
			return 1;
	}

	/**
	 * Each case stores the index and matching color in the web view, and gives only that button
	 * its selected drawable while resetting the other five. A value outside 1–6 changes nothing.
	 */
	private void setSelectedHighlightColor(int colorPosition) {
		switch (colorPosition) {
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

		}
	}

}
