/*
 * Shows a dialog for choosing the app language. It has a switch that follows the device language
 * and a single-choice list of BaseActivity.Languages, which can be used only while the switch is
 * off. Each change is written to the "LangPref" preferences under "locale", "SelectedPosition" and
 * "deviceLangSupportEnabled". It is then applied to the activity's resources with
 * updateConfiguration and reported through LanguageListener.getModifiedData. Switch changes also
 * reload the catalog through the BaseAdapter when one was supplied. GoogleVersionPreferences holds
 * the last explicit list choice, so turning the switch off restores it.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.Locale;

public class LanguageChooser extends DialogFragment {
	private Context mContext;
	private BaseAdapter mStoreHome;
	/**
	 * Static, so the value outlives a single instance, including one re-created through the
	 * no-argument constructor, which sets nothing.
	 */
	private static int checkedItem;

	private SharedPreferences languagePref;
	private ListView listView;
	private Switch aSwitch;
	
	/**
	 * Previous position and locale, captured just before the switch overwrites them with the
	 * device language.
	 */
	private static int selectedLangPos;
	private static String popupLang;

	private LanguageListener mInterface;
	private Configuration config;	
	private Locale lang;
	private GoogleVersionPreferences mVersionPreferences;
	
	private static final String TAG = LanguageChooser.class.getSimpleName();
	String lan;

	/**
	 * Used when the system re-creates the fragment. onCreateDialog then takes mContext,
	 * mVersionPreferences and mInterface from the activity, which must implement LanguageListener.
	 */
	public LanguageChooser() {

	}

	/**
	 * The adapter may be null; catalog reloads are then skipped. selected_option_id is the list
	 * row to check while the switch is off.
	 */
	public LanguageChooser(BaseAdapter adapter, Context context,
			int selected_option_id, LanguageListener mInterface) {
		mStoreHome = adapter;
		mContext = context;
		checkedItem = selected_option_id;
		this.mInterface = mInterface;
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		config = new Configuration();
		
		languagePref = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
		// The default "English" is used only when no locale has been saved.
		lang = new Locale(languagePref.getString("locale", "English"));
		
		config.locale = lang;
		if (mContext == null) {
			mContext = getActivity();
		}
		if (mVersionPreferences == null) {
			mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
		}
		if (mInterface == null) {
			mInterface = (LanguageListener) getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		final View view = inflater.inflate(R.layout.custom_toggle, null);
		Log.d("LANG", "selection_id:" + checkedItem);
		// Rows are drawn with black text in the Lato font; the font is loaded again for every row
		// view.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(),
				android.R.layout.simple_list_item_checked,
				BaseActivity.Languages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				TextView tv = (TextView) view;

				tv.setTextColor(getResources().getColor(R.color.black));
				Typeface type = Typeface.createFromAsset(
						mContext.getAssets(), "fonts/lato_regular.ttf");
				tv.setTypeface(type);

				return view;
			}

		};

		listView = (ListView) view.findViewById(R.id.cust_list_view);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		aSwitch = (Switch) view.findViewById(R.id.cust_switch);

		boolean deviceLangSupported = languagePref.getBoolean(
				"deviceLangSupportEnabled", true);

		// The switch is on by default when the key is missing. When on, the list is locked and the
		// saved row is unchecked. When off, the list is enabled and row checkedItem is checked.
		if (deviceLangSupported) {
			aSwitch.setChecked(true);
			listView.setEnabled(false);
			listView.setClickable(false);
			listView.setItemChecked(checkedItem, false);
		} else {
			aSwitch.setChecked(false);
			listView.setEnabled(true);
			listView.setClickable(true);
			listView.setItemChecked(checkedItem, true);
		}

		aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					// Posts the work to the main thread's queue, so it runs after the current
					// check-change callback has returned.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							
							listView.setEnabled(false);
							listView.setClickable(false);

							popupLang = languagePref.getString("locale", "en");
							selectedLangPos = languagePref
									.getInt("SelectedPosition", -1);
							languagePref.edit()
									.putBoolean("deviceLangSupportEnabled",
											true).apply();
							// Stores only the device's language code, for example "de" for a
							// German device locale.
							languagePref.edit()
									.putString("locale",
											Locale.getDefault().getLanguage())
									.apply();
							// -1 means no list entry is chosen. The same -1 is passed on to
							// getModifiedData and loadCatalogPage below.
							languagePref.edit()
									.putInt("SelectedPosition", -1)
									.apply();
							
							lang = new Locale(languagePref.getString("locale",
									"en"));
							
							
							config.locale = lang;
							// Applies the new locale to the activity's base resources, so later
							// string lookups resolve in that language.
							getActivity()
									.getBaseContext()
									.getResources()
									.updateConfiguration(
											config,
											getResources()
													.getDisplayMetrics());

							listView.setItemChecked(checkedItem, false);
							for (int i = 0; i <= adapter.getCount(); i++) {
								listView.setItemChecked(i, false);
							}
							// The switch texts are set again so they are read in the newly applied
							// locale.
							aSwitch.setText(getActivity().getResources()
									.getText(R.string.use_device_settings));
							aSwitch.setTextOff(getActivity().getResources()
									.getText(R.string.switch_text_off));
							aSwitch.setTextOn(getActivity().getResources()
									.getText(R.string.switch_text_on));
							aSwitch.invalidate();

							mInterface.getModifiedData(-1,
									languagePref.getString("locale", "en"));
							
							if (mStoreHome != null) {
								mStoreHome.loadCatalogPage(-1, languagePref.getString("locale", "en"));
							}
						

						}
					});

				} else {

					listView.setEnabled(true);
					listView.setClickable(true);

					// Turning the switch off restores the last explicit choice kept in
					// GoogleVersionPreferences, both its locale and its list position.
					languagePref.edit()
					.putString("locale",
					mVersionPreferences.getSelectedLanguage())
					.apply();
					
					languagePref.edit()
							.putInt("SelectedPosition",
									mVersionPreferences.getSelectedLanguagePosition())
							.apply();
					
					languagePref.edit()
							.putBoolean("deviceLangSupportEnabled", false)
							.apply();

					lang = new Locale(mVersionPreferences.getSelectedLanguage());
					config.locale = lang;

					getActivity()
							.getBaseContext()
							.getResources()
							.updateConfiguration(config,
									getResources().getDisplayMetrics());

					selectedLangPos = mVersionPreferences.getSelectedLanguagePosition();
					listView.setItemChecked(selectedLangPos, true);
					aSwitch.setText(getActivity().getResources().getText(
							R.string.use_device_settings));
					aSwitch.setTextOff(getActivity().getResources().getText(
							R.string.switch_text_off));
					aSwitch.setTextOn(getActivity().getResources().getText(
							R.string.switch_text_on));
					aSwitch.invalidate();

					mInterface.getModifiedData(mVersionPreferences.getSelectedLanguagePosition(),
							mVersionPreferences.getSelectedLanguage());
					if (mStoreHome != null) {
						mStoreHome.loadCatalogPage(mVersionPreferences.getSelectedLanguagePosition(), mVersionPreferences.getSelectedLanguage());
					}

				}

			}
		});

		// Maps the tapped label to a locale code, stores it in both "LangPref" and
		// GoogleVersionPreferences and applies it. Unlike the switch paths, this path does not
		// call loadCatalogPage.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mVersionPreferences.setSelectedLanguagePosition(position);
				lang = setLocaleFromDialog(BaseActivity.Languages[position]);
				config.locale = lang;
				languagePref.edit()
						.putString("locale", lang.toString()).apply();
				languagePref.edit().putInt("SelectedPosition", position).apply();
				// A null value removes the stored category filter, so it does not carry over to
				// the new language.
				languagePref.edit().putString("CatFilter", null).apply();
				mVersionPreferences.setSelectedLanguage(lang.toString());
				getActivity()
						.getBaseContext()
						.getResources()
						.updateConfiguration(config,
								getResources().getDisplayMetrics());
				aSwitch.setText(getActivity().getResources().getText(
						R.string.use_device_settings));
				aSwitch.setTextOff(getActivity().getResources().getText(
						R.string.switch_text_off));
				aSwitch.setTextOn(getActivity().getResources().getText(
						R.string.switch_text_on));
				aSwitch.invalidate();

				mInterface.getModifiedData(position,
						languagePref.getString("locale", "en"));
				
				
			}

		});

		builder.setView(view);
		return builder.create();
	}

	/**
	 * Looks up the locale code for a display label in BaseActivity.langToLocaleMap and builds a
	 * Locale from it. The label must be a key of that map.
	 */
	private Locale setLocaleFromDialog(String lang) {
		lan = BaseActivity.langToLocaleMap.get(lang);
		Log.d("VALUE OF LAN", lan);
		Log.d("TEST2", lan);
		Locale locale = new Locale(lan);
		Log.d("LANG", "notnull");
		return locale;

	}

}
