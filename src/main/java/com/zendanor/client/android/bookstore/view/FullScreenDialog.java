/*
 * Builds a full-screen store dialog whose content is picked by an integer screen id. Each
 * constructor stores the context and id, creates the category and sorting adapters, then calls
 * setView, which inflates the layout for that id and wires the back and close buttons if the
 * layout contains them. The about, FAQ and support screens load local HTML assets; FAQ and support
 * pick their page from the locale saved in the "LangPref" preferences. The back button and
 * onBackPressed share static state in BaseActivity and CategoryAdapter, clearing a bookshelf flag
 * in the "account" preferences and marking the account dialog hidden. The back button's visibility
 * comes from showBack in onStart and can be changed later with enableBackButton.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;

public class FullScreenDialog extends Dialog {

	private Context context;

	/**
	 * Screen ids switched on in setView. SCREEN_DOWNLOAD_SORT reuses the account layout.
	 * SCREEN_BOOK_INFO and DOWNLOAD_CATEGORY have no case, so they reach default and the dialog
	 * gets no content view.
	 */
	public static final int SCREEN_ACCOUNT = 1;
	public static final int SCREEN_NEW_ACCOUNT = 2;
	public static final int SCREEN_ABOUT_US = 3;
	public static final int SCREEN_FAQ = 4;
	public static final int SCREEN_DOWNLOAD_SORT = 5;
	public static final int SCREEN_SORT = 6;
	public static final int SCREEN_CATEGORY = 7;
	public static final int SCREEN_BOOK_INFO = 8;
	public static final int DOWNLOAD_CATEGORY = 9;
	public static final int SEARCH = 10;
	public static final int SCREEN_SUPPORT = 11;
	public static final int SCREEN_FORGOT_PASSWORD = 12;
	public static final int SCREEN_SIGNOUT = 13;
	public static final int SCREEN_CONFIRM_PASSWORD = 14;

	/**
	 * Fixed at construction; it picks the layout in setView and is returned by getDialogId.
	 */
	private int dialogId;
	/**
	 * Set only for the about, FAQ and support screens. For every other screen it stays null, so
	 * enableBackButton has no effect there.
	 */
	private Button back;
	/**
	 * Created in every constructor before setView, because the sort and category screens bind
	 * these adapters while inflating.
	 */
	public CategoryAdapter category;
	public SortingAdapter sorting;
	/**
	 * Optional second dialog set by callers; the close button dismisses it together with this one.
	 */
	public Dialog dialog;
	/**
	 * Read in onStart: false, the default, hides the back button and true shows it.
	 */
	public boolean showBack = false;

	/**
	 * Dialog is always given R.style.store_full_screen_dialog. context and dialogId must be
	 * assigned before setView runs, since it reads both.
	 */
	public FullScreenDialog(Context context, int dialogId) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		if (category == null) {
			category = new CategoryAdapter(context);
		}
		if (sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	/**
	 * Same set-up as the two-argument constructor.
	 */
	public FullScreenDialog(Context context, int dialogId, int theme) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		if (category == null) {
			category = new CategoryAdapter(context);
		}
		if (sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	/**
	 * Sets showBack before setView so that onStart can apply it to the back button.
	 */
	public FullScreenDialog(Context context, int dialogId, int theme,
			boolean showBack) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		this.showBack = showBack;
		if (category == null) {
			category = new CategoryAdapter(context);
		}
		if (sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	/**
	 * Runs once from the constructor. The font is loaded from assets on each call and applied only
	 * to the titles of the web-view screens.
	 */
	private void setView() {
		Typeface customfonts = Typeface.createFromAsset(context.getAssets(),
				"fonts/lato_regular.ttf");
		View fullScreenView = null;
		switch (dialogId) {
		case SCREEN_ACCOUNT:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_account, null);

			break;
			

			case SCREEN_NEW_ACCOUNT:
				fullScreenView = LayoutInflater.from(context).inflate(
						R.layout.fullscreen_register, null);

				break;

		case SCREEN_ABOUT_US:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			back = (Button) fullScreenView
					.findViewById(R.id.fullscreen_dialog_back_button);
			TextView title = (TextView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_title);
			title.setTypeface(customfonts);
			title.setText(R.string.app_info);
			WebView dialogWebView = (WebView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_webview);
			// Returning true consumes the long press, so the web view's own long-press handling,
			// such as text selection, does not start.
			dialogWebView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			dialogWebView.loadUrl("file:///android_asset/aboutus.html");
			break;
		case SCREEN_FAQ:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			TextView title1 = (TextView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_title);
			title1.setTypeface(customfonts);
			back = (Button) fullScreenView
					.findViewById(R.id.fullscreen_dialog_back_button);
			title1.setText(R.string.faq);
			WebView dialogWebView1 = (WebView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_webview);
			dialogWebView1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// The saved locale defaults to "en" when none is stored. A code outside the eight
			// listed ones matches no branch, and the web view is left without a page.
			SharedPreferences languagePref = context.getSharedPreferences(
					"LangPref", Context.MODE_PRIVATE);
			String lang = languagePref.getString("locale", "en");
			if (lang.equalsIgnoreCase("de")){
				dialogWebView1.loadUrl("file:///android_asset/faq-de.html");
			}
			else if (lang.equalsIgnoreCase("es")){
				dialogWebView1.loadUrl("file:///android_asset/faq-es.html");
			}
			else if (lang.equalsIgnoreCase("it")){
				dialogWebView1.loadUrl("file:///android_asset/faq-it.html");
			}
			else if (lang.equalsIgnoreCase("ja")){
				dialogWebView1.loadUrl("file:///android_asset/faq-ja.html");
			}
			else if (lang.equalsIgnoreCase("ko")){
				dialogWebView1.loadUrl("file:///android_asset/faq-ko.html");
			}
			else if (lang.equalsIgnoreCase("pl")){
				dialogWebView1.loadUrl("file:///android_asset/faq-pl.html");
			}
			else if (lang.equalsIgnoreCase("pt")){
				dialogWebView1.loadUrl("file:///android_asset/faq-pt.html");
			}
			else if (lang.equalsIgnoreCase("en")){
				dialogWebView1.loadUrl("file:///android_asset/faq-en.html");
			}
			break;
		case SCREEN_DOWNLOAD_SORT:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_account, null);

			break;
		case SCREEN_SORT:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_home_sort, null);
			ListView sortList = (ListView) fullScreenView
					.findViewById(R.id.store_sort_list);
			sortList.setAdapter(sorting);
			break;
		case SCREEN_CATEGORY:
			System.out.println("SCREEN_CATEGORY:");
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_home_category, null);
			ListView categoryList = (ListView) fullScreenView
					.findViewById(R.id.store_category_list);
			categoryList.setAdapter(category);
			break;

		case SEARCH:
			if(Logger.isDebugLevel())
			Log.d("TestDialogWidth", "brightnessLevel:-");
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.search_dialog, null);
			// Pins the search dialog to the top of the screen.
			this.getWindow().setGravity(Gravity.TOP);
			break;

		case SCREEN_SUPPORT:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			TextView title_main = (TextView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_title);
			title_main.setTypeface(customfonts);
			back = (Button) fullScreenView
					.findViewById(R.id.fullscreen_dialog_back_button);
			title_main.setText(R.string.support_menu);
			WebView dialog_WebView1 = (WebView) fullScreenView
					.findViewById(R.id.fullscreen_dialog_webview);
			dialog_WebView1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// Same locale lookup as the FAQ screen, loading the support page for that language.
			SharedPreferences languagePref2 = context.getSharedPreferences(
					"LangPref", Context.MODE_PRIVATE);
			String lang2 = languagePref2.getString("locale", "en");
			if (lang2.equalsIgnoreCase("de")){
				dialog_WebView1.loadUrl("file:///android_asset/support-de.html");
			}
			else if (lang2.equalsIgnoreCase("es")){
				dialog_WebView1.loadUrl("file:///android_asset/support-es.html");
			}
			else if (lang2.equalsIgnoreCase("it")){
				dialog_WebView1.loadUrl("file:///android_asset/support-it.html");
			}
			else if (lang2.equalsIgnoreCase("ja")){
				dialog_WebView1.loadUrl("file:///android_asset/support-ja.html");
			}
			else if (lang2.equalsIgnoreCase("ko")){
				dialog_WebView1.loadUrl("file:///android_asset/support-ko.html");
			}
			else if (lang2.equalsIgnoreCase("pl")){
				dialog_WebView1.loadUrl("file:///android_asset/support-pl.html");
			}
			else if (lang2.equalsIgnoreCase("pt")){
				dialog_WebView1.loadUrl("file:///android_asset/support-pt.html");
			}
			else if (lang2.equalsIgnoreCase("en")){
				dialog_WebView1.loadUrl("file:///android_asset/support-en.html");
			}
			break;

		case SCREEN_FORGOT_PASSWORD:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_forgotpassword, null);

			break;
		case SCREEN_CONFIRM_PASSWORD:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_password_confirmation, null);

			break;
		case SCREEN_SIGNOUT:
			fullScreenView = LayoutInflater.from(context).inflate(
					R.layout.store_signout, null);

			break;
		default:
			break;
		}
		// Only screens that inflated a layout get a content view and button wiring.
		if (fullScreenView != null) {
			setContentView(fullScreenView);
			// This local lookup wires the listener for any inflated layout that has the button,
			// not only the three screens that set the field.
			Button back = (Button) fullScreenView
					.findViewById(R.id.fullscreen_dialog_back_button);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(Logger.isDebugLevel()){Log.d("Login", "onClick of back from FullScreenDialog:");}
						// While subcategories are showing, back returns to the top-level list (id
						// "0") and leaves the dialog open. This path requires the context to be a
						// BaseActivity.
						if (CategoryAdapter.saubcategoriesVisible) {
							((BaseActivity) context).showSubCategory("0");
							CategoryAdapter.saubcategoriesVisible = false;
						} else {
							// Otherwise it consumes the Back_key flag, clears the saved bookshelf
							// flag, marks the account dialog hidden and closes the dialog.
							if (BaseActivity.Back_key == true) {
								BaseActivity.Back_key = false;
								SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								boolean bookShelfval = sp.getBoolean(BaseActivity.bookshelfbool, false);
								// Writes only when the flag is set; commit writes synchronously.
								if(bookShelfval==true){
									editor.putBoolean(BaseActivity.bookshelfbool, false);
									editor.commit();
								}
								
								
							}
							BaseActivity.setmAccountDialogIsVisible(false);
							dismiss();
						}
					}
				});
			}
			ImageButton close = (ImageButton) fullScreenView
					.findViewById(R.id.fullscreen_dialog_close_button);
			if (close != null) {
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Logger.isDebugLevel()) {
							Log.d("Login",
									"onClick of close from FullScreenDialog:");
						}
						// Closes the attached dialog first, if one was set, so both go away
						// together.
						if (dialog != null) {
							dialog.dismiss();
						}
						dismiss();

					}
				});
			}
		}
	}

	public int getDialogId() {
		return this.dialogId;
	}

	/**
	 * Does the same clean-up as the back button when Back_key is set, but skips the subcategory
	 * check. It always hands on to super, which closes the dialog when it is cancelable.
	 */
	@Override
	public void onBackPressed() {
		if ((BaseActivity.Back_key == true)) {
			BaseActivity.Back_key = false;
			SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			boolean bookShelfval = sp.getBoolean(BaseActivity.bookshelfbool, false);
			if(bookShelfval==true){
				editor.putBoolean(BaseActivity.bookshelfbool, false);
				editor.commit();
			}
			BaseActivity.mAccountDialogIsVisible = false;
			
		}
		super.onBackPressed();
	}

	/**
	 * Takes a View visibility constant, for example View.VISIBLE or View.GONE.
	 */
	public void enableBackButton(int action) {
		if (back != null) {
			back.setVisibility(action);
		}
	}

	/**
	 * Applies showBack each time the dialog starts, so an earlier enableBackButton call is
	 * overridden on the next start.
	 */
	@Override
	protected void onStart() {
		if (back != null) {
			if (showBack == false) {
				back.setVisibility(View.INVISIBLE);
			} else {
				back.setVisibility(View.VISIBLE);
			}
			super.onStart();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
