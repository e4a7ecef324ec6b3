/*
 * Builds a popup settings panel for an EPUB reader or a video book where the user picks navigation
 * direction, page layout, font family, text alignment, font size, colour theme and screen
 * brightness. The constructors find the panel's controls inside the supplied view through setView,
 * then restore per-book choices from GoogleVersionPreferences, keyed by the shelf item's id. Each
 * user change is saved to those preferences first. It then reaches the reader's WebView either as
 * injected JavaScript CSS rules or as a full reader re-init scheduled through ReloadPageHandler.
 * Brightness works through a step-to-fraction map that the seekbar listener's constructor creates,
 * so that listener must exist before any brightness is applied.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup that both displays the reading settings and handles their clicks, spinner selections,
 * checkbox toggles and seekbar moves.
 */
public class EpubSettingsWindow extends PopupWindow implements View.OnClickListener {
	private static final int RELOAD_CHAPTER = 1;
	/**
	 * Alpha for the selected option's icon; DISPLAY_HALF dims the options that are not chosen.
	 */
	private static final float DISPLAY_FULL = 1.0f;
	private static final float DISPLAY_HALF = 0.6f;
	/**
	 * Layout and navigation codes are stored per book in preferences and read back in setLayout,
	 * so their values must stay stable across releases.
	 */
	private static final int LAYOUT_DOUBLE_PAGE = 4;
	private static final int LAYOUT_SINGLE_PAGE = 3;
	private static final int HORIZONTAL_NAVIGATION = 2;
	/**
	 * Seekbar step used when auto brightness is on; through mProgressHashMap, step 10 gives a
	 * window brightness of 0.55f.
	 */
	private static final int BRIGHTNESS_MID_VALUE = 10;
	private static final int VERTICAL_NAVIGATION = 1;
	/**
	 * Format template for an injected CSS rule; for example, "Lato Regular" becomes "font-family:
	 * Lato Regular!important".
	 */
	private static String FONT = "font-family: %s!important";
	private static String TEXTALIGN = "text-align: %s!important";
	private ImageView vertical;
	private LinearLayout lin;
	private EPUBReader reader;
	private ImageView horizontal;
	private ImageView single, doublepage;
	private TextView mTextDoublePageNote;
	private int navigation;
	private Context mContext;
	private Spinner mFontSpinner;
	private Spinner mTextAlignSpinner;
	/** SeekBar for Brightness */
	private SeekBar mBrightnessSeekBar;

	/** Check Box for auto brightness */
	private CheckBox mAutoBrightnessCheckBox;

	/**
	 * Maps seekbar steps 0 to 20 to window brightness fractions. It is created in the
	 * SeekBarChangeListener constructor and filled by setBrightnessProgress.
	 */
	public HashMap<Integer, Float> mProgressHashMap;
	/**
	 * Font size in WebView units. The constructor seeds it with FONT_SIZE_1, setFontSizeView
	 * overwrites it from preferences, and the plus and minus buttons change it in steps of 2.
	 */
	public int mFontSize = -1;
	private Button mFontSizeAdd;
	private Button mFontSizeMinus;
	private TextView mFontSizePercentage;
	/**
	 * Current layout code; 0 means none chosen yet, and the horizontal navigation paths then treat
	 * it as single page.
	 */
	private int layout = 0;
	private ImageView mThemeWhite;
	private ImageView mThemeSepia;
	private ImageView mThemeBlackImage;
	private EpubVideo videoBook;
	private CatalogItem mBookItem;
	private GoogleVersionPreferences mSharedPrefernces;
	private SeekBarChangeListener mBrightnessListener;
	private ReloadPageHandler mReloadHandler;
	private ArrayList<String> mListFonts;
	List<String> mFontList;
	List<String> mTextAlignList;
	/**
	 * Counts selection callbacks per spinner so the first one, fired when the spinner is populated
	 * or restored, does not reapply or resave the setting.
	 */
	int fontCount = 0;
	int alignCount = 0;

	/**
	 * Reader variant: wires every control, including font size, theme and brightness, to an
	 * EPUBReader.
	 */
	public EpubSettingsWindow(Context ctx, EPUBReader reader, View aView) {
		super(aView);
		this.reader = reader;
		mContext = ctx;
		mBookItem = reader.manager.getShelfItem();
		FontHelper.applyFont(reader, aView, "fonts/lato_regular.ttf");
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		// Re-applies the popup's WRAP_CONTENT size and background settings.
		update();
		mReloadHandler = new ReloadPageHandler();
		this.setAnimationStyle(R.style.window_animation);
		this.reader = reader;
		// Preferences must be loaded before setView, because setView restores the text alignment
		// from them.
		mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(reader);
		// Must be created before setView attaches it to the seekbar; its constructor also builds
		// mProgressHashMap, which the brightness code below reads.
		mBrightnessListener = new SeekBarChangeListener(reader);
		mFontSize = reader.getResources().getInteger(R.integer.FONT_SIZE_1);
		setView(aView);
		// Runs after setView because it needs the font spinner and mFontList that setView creates.
		setFontSizeType();
		setLayout();
		// The checkbox and seekbar must already be found by setView before the saved brightness is
		// applied here.
		setintitialBrigtnessView();

	}

	/**
	 * Video variant. It leaves reader null and creates no brightness listener, so setView skips
	 * the font size and theme controls. The reader-null guards also turn navigation, font size and
	 * window brightness changes into no-ops.
	 */
	public EpubSettingsWindow(Context ctx, EpubVideo videoBook, View aView) {
		super(aView);
		this.videoBook = videoBook;
		mContext = ctx;
		mBookItem = videoBook.manager.getShelfItem();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		update();
		mReloadHandler = new ReloadPageHandler();
		this.setAnimationStyle(R.style.window_animation);
		mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(videoBook);
		setView(aView);
		setLayout();
		setintitialBrigtnessView();

	}

	/**
	 * Restores the saved navigation and layout icons for the current book, and only when the book
	 * has a non-empty id. A saved code matching no case leaves that pair of icons as the layout
	 * defines them.
	 */
	private void setLayout() {
		if (mBookItem != null && mBookItem.getId() != null && !mBookItem.getId().isEmpty()) {
			layout = mSharedPrefernces.getEpubLayoutSetting(mBookItem.getId());
			navigation = mSharedPrefernces.getEpubNavigationSetting(mBookItem.getId());
			switch (navigation) {
			case VERTICAL_NAVIGATION:
				vertical.setAlpha(DISPLAY_FULL);
				horizontal.setAlpha(DISPLAY_HALF);
				break;

			case HORIZONTAL_NAVIGATION:
				horizontal.setAlpha(DISPLAY_FULL);
				vertical.setAlpha(DISPLAY_HALF);
				break;
			}
			switch (layout) {
			case LAYOUT_SINGLE_PAGE:
				single.setAlpha(DISPLAY_FULL);
				doublepage.setAlpha(DISPLAY_HALF);
				break;

			case LAYOUT_DOUBLE_PAGE:
				doublepage.setAlpha(DISPLAY_FULL);
				// The note is only shown for a saved double-page layout; its text is whatever the
				// layout already holds.
				mTextDoublePageNote.setVisibility(View.VISIBLE);
				single.setAlpha(DISPLAY_HALF);
				break;
			}

		}
	}

	/**
	 * Selects the saved alignment label in its spinner, or the default entry at position 0 when
	 * none is saved. The saved value is the displayed label, so it matches only when it equals a
	 * string in mTextAlignList.
	 */
	private void setintitialTextAlignment() {
		if (mBookItem != null && mBookItem.getId() != null && !mBookItem.getId().isEmpty()) {
			String textAlign = mSharedPrefernces.getTextAlignSetting(mBookItem.getId());
			if (textAlign != null) {
				mTextAlignSpinner.setSelection((mTextAlignList.indexOf(textAlign)));
			} else {
				mTextAlignSpinner.setSelection(0);
			}
		}
	}

	/**
	 * Finds and wires all controls. Both spinners are filled before setintitialTextAlignment
	 * because that method reads mTextAlignList. The brightness checkbox is found here so the
	 * constructor's brightness restore can use it.
	 */
	private void setView(View aView) {
		mTextDoublePageNote = ((TextView) aView.findViewById(R.id.double_page_note));
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/lato_regular.ttf");
		mTextDoublePageNote.setTypeface(tf);
		mBrightnessSeekBar = ((SeekBar) aView.findViewById(R.id.epub_brightness_seekbar));
		mBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessListener);
		// Keeps the screen awake while the seekbar is shown, and arrow keys move it one step at a
		// time.
		mBrightnessSeekBar.setKeepScreenOn(true);
		mBrightnessSeekBar.setKeyProgressIncrement(1);

		mFontSpinner = (Spinner) aView.findViewById(R.id.fonts_type_spinner);
		addFontItemToSpinner();
		mTextAlignSpinner = (Spinner) aView.findViewById(R.id.Text_align_spinner);
		addAlignValuesToSpinner();
		setAutoCheckBrightness(aView);
		setintitialTextAlignment();
		vertical = (ImageView) aView.findViewById(R.id.vertcal);
		vertical.setOnClickListener(this);
		horizontal = (ImageView) aView.findViewById(R.id.horizontal);
		horizontal.setOnClickListener(this);
		single = (ImageView) aView.findViewById(R.id.single);
		single.setOnClickListener(this);
		doublepage = (ImageView) aView.findViewById(R.id.doublepage);
		doublepage.setOnClickListener(this);

		mFontSizeAdd = (Button) aView.findViewById(R.id.font_button_plus);
		mFontSizeMinus = (Button) aView.findViewById(R.id.font_button_minus);
		mFontSizeAdd.setOnClickListener(this);
		mFontSizeMinus.setOnClickListener(this);
		mFontSizePercentage = (TextView) aView.findViewById(R.id.font_size_text);
		mFontSizePercentage.setTypeface(tf);
		// Font size and theme controls depend on the EPUBReader, so the video variant leaves them
		// unwired.
		if (reader != null) {
			setFontSizeView();
			setThemeView(aView);
		}

	}

	/**
	 * Tags each theme icon with its theme constant under R.id.themes_text so onClick can read
	 * which theme was tapped. It then highlights the theme saved under "reader_theme" in the
	 * "EpubBookSettings" preferences, which defaults to 0.
	 */
	private void setThemeView(View aView) {
		mThemeBlackImage = (ImageView) aView.findViewById(R.id.theme_black);
		mThemeWhite = (ImageView) aView.findViewById(R.id.theme_white);
		mThemeSepia = (ImageView) aView.findViewById(R.id.theme_sepia);
		mThemeBlackImage.setOnClickListener(this);
		mThemeWhite.setOnClickListener(this);
		mThemeSepia.setOnClickListener(this);
		mThemeBlackImage.setTag(R.id.themes_text, ReaderConstants.READER_THEME_BLACK);
		mThemeWhite.setTag(R.id.themes_text, ReaderConstants.READER_THEME_WHITE);
		mThemeSepia.setTag(R.id.themes_text, ReaderConstants.READER_THEME_SEPIA);
		int index = reader.getSharedPreferences("EpubBookSettings", 0).getInt("reader_theme", 0);
		updateThemeView(index);
	}

	/**
	 * Dims all three theme icons to 0.5, then brightens the one matching index; an index matching
	 * no theme leaves all three dimmed.
	 */
	private void updateThemeView(int index) {
		mThemeSepia.setAlpha(0.5f);
		mThemeBlackImage.setAlpha(0.5f);
		mThemeWhite.setAlpha(0.5f);
		switch (index) {
		case ReaderConstants.READER_THEME_WHITE:
			mThemeWhite.setAlpha(1f);
			break;
		case ReaderConstants.READER_THEME_SEPIA:
			mThemeSepia.setAlpha(1f);
			break;
		case ReaderConstants.READER_THEME_BLACK:
			mThemeBlackImage.setAlpha(1f);
			break;
		}

	}

	/**
	 * Fills the font spinner from getFontsArrayList, which also sets mFontList, the list the
	 * selection listener indexes into.
	 */
	public void addFontItemToSpinner() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mFontSpinner.getContext(),
				android.R.layout.simple_spinner_item, getFontsArrayList());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontSpinner.setAdapter(dataAdapter);
		mFontSpinner.setOnItemSelectedListener(new CustomFontSelectedListener());
	}

	/**
	 * Fills the alignment spinner and sets mTextAlignList, the list used to restore and to decode
	 * selections.
	 */
	public void addAlignValuesToSpinner() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mTextAlignSpinner.getContext(),
				android.R.layout.simple_spinner_item, getAlignArrayList());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTextAlignSpinner.setAdapter(dataAdapter);
		mTextAlignSpinner.setOnItemSelectedListener(new TextAlignSelectedListener());
	}

	/**
	 * Applies a chosen font family. The default label is saved as null. In horizontal and two-page
	 * modes a named font is injected as a CSS rule and the scroll width is requested again; in
	 * vertical mode the rule is injected and the chapter reloaded. Choosing the default always
	 * reloads, since no rule is removed.
	 */
	public class CustomFontSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {

			// Skips the first callback, which comes from populating the spinner rather than from
			// the user.
			if (fontCount != 0) {
				String fontType = mFontList.get(position);
				if (fontType.equals(mContext.getResources().getString(R.string.pdf_settings_default))) {
					fontType = null;
				}
				mSharedPrefernces.setEpubFontStyleSetting(mBookItem.getId(), fontType);
				if (reader != null && (reader.manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || reader.manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE)) {
					if (fontType != null) {
						if (!fontType.equals("Times New Roman")) {
							JavaScriptInterface.loadJavascript("setCSSRule('*','" + String.format(FONT, fontType) + "')",
									reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("getScrollwidth()", reader.mWebViewFragment.mWebview);

						} else {
							JavaScriptInterface.loadJavascript(
									"setCSSRule('*','" + String.format(FONT, fontType
											+ ";src: url(file:///android_asset/fonts/lato_regular.ttf);") + "')",
									reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("getScrollwidth()", reader.mWebViewFragment.mWebview);
						}
					} else {
						// The default font has no CSS rule to inject, so the chapter is rebuilt
						// after 50 ms to drop the earlier rule.
						mReloadHandler.reloadChapter(0, 50);
					}
				} else if (reader != null && reader.manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
					if (fontType != null) {
						JavaScriptInterface.loadJavascript("setCSSRule('*','" + String.format(FONT, fontType) + "')",
								reader.mWebViewFragment.mWebview);
						// Vertical mode reloads 50 ms after injecting the rule.
						mReloadHandler.reloadChapter(0, 50);
					} else {
						mReloadHandler.reloadChapter(0, 50);
					}

				}
			}
			fontCount++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Applies a chosen text alignment. The displayed label is saved, and then it is turned into a
	 * CSS value for injection. The default label saves null and reloads the chapter after 100 ms
	 * instead of injecting anything.
	 */
	public class TextAlignSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {

			if (alignCount != 0) {
				String textAlign = mTextAlignList.get(position);
				if (textAlign.equals(mContext.getResources().getString(R.string.pdf_settings_default))) {
					mSharedPrefernces.setTextAlignSetting(mBookItem.getId(), null);
					mReloadHandler.reloadChapter(0, 100);
				} else {
					mSharedPrefernces.setTextAlignSetting(mBookItem.getId(), textAlign);
					// Maps localized Justify and Left labels to the CSS words "Justify" and
					// "Left"; labels not listed pass through unchanged. For example, "Izquierda"
					// becomes "text-align: Left!important".
					switch (textAlign) {

					case "両端揃え":
						textAlign = "Justify";
						break;

					case "左揃え":
						textAlign = "Left";
						break;

					case "Ausrichten":
						textAlign = "Justify";
						break;

					case "Links":
						textAlign = "Left";
						break;

					case "Giustifica":
						textAlign = "Justify";
						break;

					case "Sinistra":
						textAlign = "Left";
						break;

					case "Wyjustuj":
						textAlign = "Justify";
						break;

					case "Wyrównaj do lewej":
						textAlign = "Left";
						break;

					case "양쪽 정렬":
						textAlign = "Justify";
						break;

					case "왼쪽":
						textAlign = "Left";
						break;

					case "Justificar":
						textAlign = "Justify";
						break;

					case "Izquierda":
						textAlign = "Left";
						break;

					case "Esquerda":
						textAlign = "Left";
						break;

					}
					// Both branches inject the same rule; only a null reader skips injection, and
					// the preference is already saved by then.
					if (reader != null && (reader.manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || reader.manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE)) {
						JavaScriptInterface.loadJavascript(
								"setCSSRule('*','" + String.format(TEXTALIGN, textAlign) + "')",
								reader.mWebViewFragment.mWebview);
					} else if (reader != null) {
						JavaScriptInterface.loadJavascript(
								"setCSSRule('*','" + String.format(TEXTALIGN, textAlign) + "')",
								reader.mWebViewFragment.mWebview);
					}
				}
			}
			alignCount++;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Dispatches every click in the panel: the four layout and navigation icons go to
	 * setNavigation, the font buttons change the size, and the theme icons swap the WebView theme.
	 */
	@Override
	public void onClick(View aView) {
		switch (aView.getId()) {
		case R.id.vertcal:
			setNavigation(aView.getId());
			break;
		case R.id.horizontal:
			setNavigation(aView.getId());
			break;
		case R.id.single:
			setNavigation(aView.getId());
			break;
		case R.id.doublepage:
			setNavigation(aView.getId());
			break;
		case R.id.font_button_minus:
			// Lowers the size by 2 only while it is above 14; for example, 16 becomes 14, and a
			// further tap at 14 does nothing.
			if (mFontSize > 14) {
				mFontSize = mFontSize - 2;
				Logger.debug(getClass(), "Font size is -- " + mFontSize);
				setFontSizeSetting();
			}
			break;
		case R.id.font_button_plus:
			// Raises the size by 2 only while it is below 28; for example, 26 becomes 28, and then
			// the button stops.
			if (mFontSize < 28) {
				Logger.debug(getClass(), "Font size is ++ " + mFontSize);
				mFontSize = mFontSize + 2;
				setFontSizeSetting();
			}
			break;
		case R.id.theme_black:
			// Removes the reader's current theme class before adding the tapped one. The theme id
			// comes from the tag set in setThemeView.
			reader.mWebViewFragment.mWebview.loadUrl("javascript:removeTheme('" + reader.manager.getTheme(reader) + "')");
			reader.mWebViewFragment.mWebview.loadUrl("javascript:addTheme('" + (Integer) aView.getTag(R.id.themes_text) + "')");
			updateThemeView((Integer) aView.getTag(R.id.themes_text));
			reader.mWebViewFragment.mWebview.loadUrl("javascript:display('" + (Integer) aView.getTag(R.id.themes_text) + "')");
			break;
		case R.id.theme_white:
			reader.mWebViewFragment.mWebview.loadUrl("javascript:removeTheme('" + reader.manager.getTheme(reader) + "')");
			// The white theme schedules a chapter reload 50 ms later, so the addTheme call below
			// runs before the reload; black and sepia call display instead.
			mReloadHandler.reloadChapter(0, 50);
			reader.mWebViewFragment.mWebview.loadUrl("javascript:addTheme('" + (Integer) aView.getTag(R.id.themes_text) + "')");
			updateThemeView((Integer) aView.getTag(R.id.themes_text));
			break;
		case R.id.theme_sepia:
			reader.mWebViewFragment.mWebview.loadUrl("javascript:removeTheme('" + reader.manager.getTheme(reader) + "')");
			reader.mWebViewFragment.mWebview.loadUrl("javascript:addTheme('" + (Integer) aView.getTag(R.id.themes_text) + "')");
			updateThemeView((Integer) aView.getTag(R.id.themes_text));
			reader.mWebViewFragment.mWebview.loadUrl("javascript:display('" + (Integer) aView.getTag(R.id.themes_text) + "')");
			break;
		}
	}

	/**
	 * Saves mFontSize for the book, then refreshes the label, which reads the value back from
	 * preferences, so the save must come first. It then sets the WebView's default font size.
	 * Horizontal and two-page modes also request the scroll width again; any other mode changes
	 * nothing.
	 */
	public void setFontSizeSetting() {
		if (reader == null) {
			return;
		}
		if (reader.manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL || reader.manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE) {
			mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(), mFontSize);
			setFontSizeView();
			reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
			JavaScriptInterface.loadJavascript("getScrollwidth()", reader.mWebViewFragment.mWebview);
		} else if (reader.manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
			mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(), mFontSize);
			setFontSizeView();
			reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
		}
	}

	/**
	 * Handles the four layout and navigation icons. Vertical forces a single-page layout.
	 * Horizontal uses the current layout, with 0 treated as single page, where double page also
	 * locks landscape orientation. Each mode switch records the reading position, sets the reader
	 * mode and its navigation code (1, 2 or 3) and re-inits the reader.
	 */
	public void setNavigation(int id) {
		if (reader == null) {
			return;
		}
		if (id == R.id.vertcal) {
			navigation = VERTICAL_NAVIGATION;
			vertical.setAlpha(1);
			single.setAlpha(1);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			horizontal.setAlpha(0.5f);
			doublepage.setAlpha(0.5f);
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), LAYOUT_SINGLE_PAGE);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// Saves the position by paragraph id when the WebView has one, otherwise by the last
			// configuration, before init rebuilds the view.
			String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
			if (paragraphId != null) {
				reader.setLastParagraphConfig(paragraphId);
			} else {
				reader.setLastConfiguration();
			}
			reader.manager.setReaderMode(ReaderConstants.READER_MODE_VERTICAL);
			reader.manager.setReaderNavigation(1);
			reader.removeDialog(EPUBReader.PAGE_DIALOG);
			reader.init();
		} else if (id == R.id.horizontal) {
			navigation = HORIZONTAL_NAVIGATION;
			if (layout == 0) {
				layout = LAYOUT_SINGLE_PAGE;
			}
			horizontal.setAlpha(1);
			vertical.setAlpha(0.5f);
			if (layout == LAYOUT_SINGLE_PAGE && navigation == HORIZONTAL_NAVIGATION) {
				single.setAlpha(1);
				doublepage.setAlpha(0.6f);
				vertical.setAlpha(0.6f);
				horizontal.setAlpha(1);
				mTextDoublePageNote.setVisibility(View.INVISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
				if (paragraphId != null) {
					reader.setLastParagraphConfig(paragraphId);
				} else {
					reader.setLastConfiguration();
				}
				reader.manager.setReaderMode(ReaderConstants.READER_MODE_HORIZONTAL);
				reader.manager.setReaderNavigation(2);
				reader.removeDialog(EPUBReader.PAGE_DIALOG);
				reader.init();
			} else if (layout == LAYOUT_DOUBLE_PAGE && navigation == HORIZONTAL_NAVIGATION) {
				doublepage.setAlpha(1);
				vertical.setAlpha(0.6f);
				single.setAlpha(0.6f);
				horizontal.setAlpha(1);
				mTextDoublePageNote.setText(R.string.for_landscape);
				mTextDoublePageNote.setVisibility(View.VISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
				if (paragraphId != null) {
					reader.setLastParagraphConfig(paragraphId);
				} else {
					reader.setLastConfiguration();
				}
				reader.manager.setReaderMode(ReaderConstants.READER_MODE_TWOPAGE);
				reader.manager.setReaderNavigation(3);
				reader.removeDialog(EPUBReader.PAGE_DIALOG);
				reader.init();
			}
			// Persisted after the mode switch; if layout held a code other than single or double,
			// only these saves happen.
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
		} else if (id == R.id.single) {
			layout = LAYOUT_SINGLE_PAGE;
			updateLayoutView(layout, navigation);
			loadViewOnPageMode(layout, navigation);
		} else if (id == R.id.doublepage) {
			layout = LAYOUT_DOUBLE_PAGE;
			updateLayoutView(layout, navigation);
			// Double page chosen under vertical navigation only updates the note through
			// updateLayoutView and does not reload, since vertical mode cannot show two pages.
			if (navigation != VERTICAL_NAVIGATION) {
				loadViewOnPageMode(layout, navigation);
			}

		}
	}

	/**
	 * Performs the same mode switch as the vertical and horizontal paths of setNavigation, but for
	 * a given layout and navigation. The parameters shadow the fields, so defaulting layout 0 to
	 * single page changes only the local copy. Any navigation code other than 1 or 2 does nothing.
	 */
	public void loadViewOnPageMode(int layout, int navigation) {
		if (navigation == VERTICAL_NAVIGATION) {
			this.navigation = VERTICAL_NAVIGATION;
			vertical.setAlpha(1);
			single.setAlpha(1);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			horizontal.setAlpha(0.5f);
			doublepage.setAlpha(0.5f);
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), LAYOUT_SINGLE_PAGE);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
			if (paragraphId != null) {
				reader.setLastParagraphConfig(paragraphId);
			} else {
				reader.setLastConfiguration();
			}
			reader.manager.setReaderMode(ReaderConstants.READER_MODE_VERTICAL);
			reader.manager.setReaderNavigation(1);
			reader.removeDialog(EPUBReader.PAGE_DIALOG);

			reader.init();
		} else if (navigation == HORIZONTAL_NAVIGATION) {
			this.navigation = HORIZONTAL_NAVIGATION;
			if (layout == 0) {
				layout = LAYOUT_SINGLE_PAGE;
			}
			horizontal.setAlpha(1);
			vertical.setAlpha(0.5f);
			if (layout == LAYOUT_SINGLE_PAGE && this.navigation == HORIZONTAL_NAVIGATION) {
				single.setAlpha(1);
				doublepage.setAlpha(0.6f);
				vertical.setAlpha(0.6f);
				horizontal.setAlpha(1);
				mTextDoublePageNote.setVisibility(View.INVISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
				if (paragraphId != null) {
					reader.setLastParagraphConfig(paragraphId);
				} else {
					reader.setLastConfiguration();
				}
				reader.manager.setReaderMode(ReaderConstants.READER_MODE_HORIZONTAL);
				reader.manager.setReaderNavigation(2);
				reader.removeDialog(EPUBReader.PAGE_DIALOG);
				reader.init();
			} else if (layout == LAYOUT_DOUBLE_PAGE && this.navigation == HORIZONTAL_NAVIGATION) {
				doublepage.setAlpha(1);
				vertical.setAlpha(0.6f);
				single.setAlpha(0.6f);
				horizontal.setAlpha(1);
				mTextDoublePageNote.setText(R.string.for_landscape);
				mTextDoublePageNote.setVisibility(View.VISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				String paragraphId = reader.mWebViewFragment.mWebview.pWebviewClassName;
				if (paragraphId != null) {
					reader.setLastParagraphConfig(paragraphId);
				} else {
					reader.setLastConfiguration();
				}
				reader.manager.setReaderMode(ReaderConstants.READER_MODE_TWOPAGE);
				reader.manager.setReaderNavigation(3);
				reader.removeDialog(EPUBReader.PAGE_DIALOG);
				reader.init();
			}
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
		}
	}

	/**
	 * Updates icon alphas and the note for a layout and navigation pair, and saves valid pairs.
	 * Double page with vertical navigation only shows the for_horizontal note and saves nothing.
	 */
	private void updateLayoutView(int layout, int navigation) {
		if (layout == LAYOUT_SINGLE_PAGE && navigation == HORIZONTAL_NAVIGATION) {
			single.setAlpha(1);
			doublepage.setAlpha(0.6f);
			vertical.setAlpha(0.6f);
			horizontal.setAlpha(1);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
		} else if (layout == LAYOUT_SINGLE_PAGE && navigation == VERTICAL_NAVIGATION) {
			vertical.setAlpha(1);
			single.setAlpha(1);
			doublepage.setAlpha(0.6f);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
		} else if (layout == LAYOUT_DOUBLE_PAGE && navigation == HORIZONTAL_NAVIGATION) {
			doublepage.setAlpha(1);
			vertical.setAlpha(0.6f);
			single.setAlpha(0.6f);
			horizontal.setAlpha(1);
			mTextDoublePageNote.setText(R.string.for_landscape);
			mTextDoublePageNote.setVisibility(View.VISIBLE);
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(), navigation);
		} else if (layout == LAYOUT_DOUBLE_PAGE && navigation == VERTICAL_NAVIGATION) {
			mTextDoublePageNote.setText(R.string.for_horizontal);
			mTextDoublePageNote.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Position 0 is the localized default label, which the listener saves as null; the other
	 * entries are injected by name as CSS font families.
	 */
	private List<String> getFontsArrayList() {
		mFontList = new ArrayList<String>();
		mFontList.add(0, mContext.getResources().getString(R.string.pdf_settings_default));
		mFontList.add(1, "Roboto Slab");
		mFontList.add(2, "Source Serif Pro");
		mFontList.add(3, "Lato Regular");
		return mFontList;
	}

	/**
	 * Order sets spinner positions: 0 is default, 1 is justify and 2 is left, all localized
	 * strings.
	 */
	private List<String> getAlignArrayList() {
		mTextAlignList = new ArrayList<String>();
		mTextAlignList.add(0, mContext.getResources().getString(R.string.pdf_settings_default));
		mTextAlignList.add(1, mContext.getResources().getString(R.string.pdf_settings_justify));
		mTextAlignList.add(2, mContext.getResources().getString(R.string.pdf_settings_left));
		return mTextAlignList;
	}

	/**
	 * Reloads mFontSize from the saved setting and shows the matching percentage. FONT_SIZE_1
	 * shows 75 % and dims minus; FONT_SIZE_8 shows 250 % and dims plus. The sizes in between
	 * restore both buttons. A value matching no resource leaves the label and buttons as they
	 * were.
	 */
	public void setFontSizeView() {
		mFontSize = mSharedPrefernces.getEpubFontSizeSetting(mBookItem.getId());
		if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_1)) {
			mFontSizePercentage.setText("75 %");
			mFontSizeMinus.setAlpha(0.3f);
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_2)) {
			mFontSizePercentage.setText("100 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_3)) {
			mFontSizePercentage.setText("125 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_4)) {
			mFontSizePercentage.setText("150 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_5)) {
			mFontSizePercentage.setText("175 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_6)) {
			mFontSizePercentage.setText("200 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_7)) {
			mFontSizePercentage.setText("225 %");
			setAlphaForButton();
		} else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_8)) {
			mFontSizePercentage.setText("250 %");
			mFontSizeAdd.setAlpha(0.3f);
		}
	}

	/**
	 * Restores both font buttons to full opacity after either end size had dimmed one.
	 */
	public void setAlphaForButton() {
		mFontSizeAdd.setAlpha(1.0f);
		mFontSizeMinus.setAlpha(1.0f);
	}

	/**
	 * Selects the saved font family in the spinner by its position in mFontList.
	 */
	public void setFontSizeType() {
		String font = mSharedPrefernces.getEpubFontTypeSetting(mBookItem.getId());
		int position = mFontList.indexOf(font);
		mFontSpinner.setSelection(position, true);
	}

	/**
	 * This method used to set initial brightness view initially check auto
	 * brigtness is enabled or not if enabled set initial brightness value
	 * otherwise set previous field values from shared prefernces
	 */
	private void setintitialBrigtnessView() {
		// Manual mode applies the saved step to both the seekbar and the window. Auto mode resets
		// brightness to the mid step and locks the seekbar.
		if (!mSharedPrefernces.getReaderBrightnessAutoCheck()) {
			mBrightnessSeekBar.setProgress(mSharedPrefernces.getReaderBrightness());
			getWindowBrightness(mSharedPrefernces.getReaderBrightness());
			mAutoBrightnessCheckBox.setChecked(false);

		} else {
			setAutoCheckBrigtness();
			mAutoBrightnessCheckBox.setChecked(true);

		}
	}

	/**
	 * This method used to set brightness to mid value 10
	 */
	private void setAutoCheckBrigtness() {
		// Applies step 10 to the window, saves it and the auto flag, and disables the seekbar so
		// the user cannot move it.
		getWindowBrightness(BRIGHTNESS_MID_VALUE);
		mSharedPrefernces.setReaderBrightness(BRIGHTNESS_MID_VALUE);
		mSharedPrefernces.setReaderBrightnessAutoCheck(true);
		mBrightnessSeekBar.setProgress(BRIGHTNESS_MID_VALUE);
		mBrightnessSeekBar.setEnabled(false);
	}

	/**
	 * This mehtod used to set auto check to false when user unchecked the auto
	 * check box
	 */
	private void disableAutoCheck() {
		// Unlocks the seekbar; the window brightness stays at its current level until the seekbar
		// moves.
		mSharedPrefernces.setReaderBrightnessAutoCheck(false);
		mBrightnessSeekBar.setEnabled(true);
	}

	/**
	 * This method used to handle events
	 * 
	 * @param aView
	 */
	private void setAutoCheckBrightness(View aView) {
		mAutoBrightnessCheckBox = (CheckBox) aView.findViewById(R.id.brightness_autocheck);
		// Toggling the checkbox switches between the locked mid-step mode and manual control.
		mAutoBrightnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setAutoCheckBrigtness();
				} else {
					disableAutoCheck();
				}
			}
		});
	}

	/**
	 * Converts a seekbar step to a window brightness fraction through mProgressHashMap; for
	 * example, step 20 gives 1.0f. The video variant has no reader and does nothing here.
	 */
	private void getWindowBrightness(int aBrightLevel) {
		if (reader != null) {
			WindowManager.LayoutParams layout = reader.getWindow().getAttributes();
			layout.screenBrightness = mProgressHashMap.get(aBrightLevel);
			reader.getWindow().setAttributes(layout);
		}
	}

	/**
	 * This seekbar change listener used to handle seekbar changing events and
	 * set view accroding to that
	 */
	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		int progress;
		EPUBReader reader;

		/**
		 * Builds mProgressHashMap on the outer window, so brightness lookups work only after this
		 * listener is constructed.
		 */
		public SeekBarChangeListener(EPUBReader reader) {
			this.reader = reader;
			mProgressHashMap = new HashMap<Integer, Float>();
			setBrightnessProgress();
		}

		/**
		 * Each change posts its own Handler message 5 ms later, which applies the step to the
		 * window and saves it. The Handler binds to the calling thread's Looper, which is the UI
		 * thread for seekbar callbacks.
		 */
		@Override
		public void onProgressChanged(SeekBar aSeekBar, final int aProgressValue, boolean aPbool) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					getWindowBrightness(aProgressValue);
					setBrigtnessView(aProgressValue);
				}
			};
			handler.sendEmptyMessageDelayed(0, 5);
		}

		private void setBrigtnessView(int aBrightValue) {
			mSharedPrefernces.setReaderBrightness(aBrightValue);

		}

		/**
		 * Applies the current step as soon as a drag starts, before any progress change arrives.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar aSeekBar) {
			getWindowBrightness(aSeekBar.getProgress());
		}

		@Override
		public void onStopTrackingTouch(SeekBar aSeekBar) {

		}

	}

	/**
	 * @Description : This method used to set float value for each steps
	 * 
	 */
	public void setBrightnessProgress() {
		// Step 0 maps to 0.05f, so the slider never sets a fully dark window. Steps 0 to 18 rise
		// by 0.05 each, and step 20 reaches 1.0f.
		mProgressHashMap.put(0, 0.05f);
		mProgressHashMap.put(1, 0.1f);
		mProgressHashMap.put(2, 0.15f);
		mProgressHashMap.put(3, 0.2f);
		mProgressHashMap.put(4, 0.25f);
		mProgressHashMap.put(5, 0.3f);
		mProgressHashMap.put(6, 0.35f);
		mProgressHashMap.put(7, 0.4f);
		mProgressHashMap.put(8, 0.45f);
		mProgressHashMap.put(9, 0.5f);
		mProgressHashMap.put(10, 0.55f);
		mProgressHashMap.put(11, 0.6f);
		mProgressHashMap.put(12, 0.65f);
		mProgressHashMap.put(13, 0.7f);
		mProgressHashMap.put(14, 0.75f);
		mProgressHashMap.put(15, 0.8f);
		mProgressHashMap.put(16, 0.85f);
		mProgressHashMap.put(17, 0.9f);
		mProgressHashMap.put(18, 0.95f);
		mProgressHashMap.put(19, 0.95f);
		mProgressHashMap.put(20, 1.0f);
	}

	/**
	 * Rebuilds the reader on message 0 by saving the last configuration and then calling init.
	 */
	private class ReloadPageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				reader.setLastConfiguration();
				reader.init();
			}
			super.handleMessage(msg);
		}

		void reloadChapter(int what, long delay) {
			// Drops any pending reload first, so several requests within the delay, such as quick
			// font changes, end in a single init. Every caller passes 0 as what.
			removeMessages(0);
			sendEmptyMessageDelayed(what, delay);
		}
	}

}
