/*
 * Wraps the notebook list header found under a root view. The constructor looks up every button,
 * tags each colour button with its filter code and shows only Edit. setListenerToFooterView then
 * sends all ten buttons to one click listener, which tells them apart by view and tag.
 * BookmarkCheck shows or hides the colour row on its own.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.View;
import android.widget.Button;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * Holds the notebook list header: Edit / Delete / Cancel and the colour filter buttons. Each
 * colour button carries, under its own id as tag key, the colour code the adapters filter on.
 */
public class TabHeaderFooterView {

	public Button mEditbutton, mDeleteButton, mCancel;
	public View mColorButtonVoilet, mColorButtonBlue, mColorButtonGreen, mColorButtonYellow,
			mColorButtonRed, mColorButtonUnderLine, mColorButtonAll;
	/**
	 * Starts false to match the visibilities the constructor sets; nothing in this class changes
	 * it.
	 */
	public boolean isEditMode = false;
	private View mColorRow;

	public TabHeaderFooterView(View root) {
		mEditbutton = (Button) root.findViewById(R.id.editbutton);
		mDeleteButton = (Button) root.findViewById(R.id.deletebutton);
		mCancel = (Button) root.findViewById(R.id.cancelbutton);
		mColorRow = root.findViewById(R.id.hilight_color_row);
		mColorButtonVoilet = colorButton(root, R.id.hilight_color1, EpubSelectionListener.color_code_voilet);
		mColorButtonBlue = colorButton(root, R.id.hilight_color2, EpubSelectionListener.color_code_blue);
		mColorButtonGreen = colorButton(root, R.id.hilight_color3, EpubSelectionListener.color_code_green);
		mColorButtonYellow = colorButton(root, R.id.hilight_color4, EpubSelectionListener.color_code_yellow);
		mColorButtonRed = colorButton(root, R.id.hilight_color5, EpubSelectionListener.color_code_red);
		mColorButtonUnderLine = colorButton(root, R.id.hilight_underline, EpubSelectionListener.color_underline);
		mColorButtonAll = colorButton(root, R.id.hilight_color_all, EpubSelectionListener.color_all);
		// Starts in browse mode: only Edit shows, while Delete and Cancel are GONE and take no
		// space until a caller makes them visible.
		mEditbutton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mCancel.setVisibility(View.GONE);
	}

	/**
	 * The view's own resource id is the tag key, so a listener reads the code back with
	 * view.getTag(view.getId()). Each id must exist in the root's layout, or findViewById returns
	 * null and setTag throws a NullPointerException.
	 */
	private static View colorButton(View root, int id, String colorCode) {
		View button = root.findViewById(id);
		button.setTag(id, colorCode);
		return button;
	}

	/**
	 * Call after construction. A single listener is set on every button, so it must branch on the
	 * clicked view's id.
	 */
	public void setListenerToFooterView(View.OnClickListener listener) {
		mEditbutton.setOnClickListener(listener);
		mDeleteButton.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mColorButtonVoilet.setOnClickListener(listener);
		mColorButtonBlue.setOnClickListener(listener);
		mColorButtonGreen.setOnClickListener(listener);
		mColorButtonYellow.setOnClickListener(listener);
		mColorButtonRed.setOnClickListener(listener);
		mColorButtonUnderLine.setOnClickListener(listener);
		mColorButtonAll.setOnClickListener(listener);
	}

	/** Bookmarks have no colour, so their list hides the colour filters. */
	public void BookmarkCheck(boolean isBookmarkList) {
		// GONE rather than INVISIBLE, so the bookmark list also gets back the row's space.
		mColorRow.setVisibility(isBookmarkList ? View.GONE : View.VISIBLE);
	}
}
