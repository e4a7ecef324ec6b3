/*
 * Shows a catalog book's detail screen with its cover, title, localized info lines, published
 * date, HTML description and one action button whose label and action follow the book's download
 * status and sign-up state. onCreate reads the CatalogItem from the launching intent and fills the
 * views, and onResume reapplies the saved language, rebuilds the button and description layout
 * through reLoadView, registers RefreshReceiver and reloads the cover. Work outside the screen is
 * asked for by broadcast: cover, book and shelf-config downloads go out as intents. Refresh
 * broadcasts coming back make RefreshReceiver refetch the item from the client. The "locale" value
 * in the "LangPref" preferences drives both the resource configuration and the hand-translated
 * info labels.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BookInfo extends Activity {
	/**
	 * The book on screen. It is set once from the intent in onCreate and later replaced by
	 * RefreshReceiver with fresh copies from the client, so other code should always read this
	 * field rather than a saved reference.
	 */
	CatalogItem catalogItem = null;
	ImageView bookThumb;
	DownloadReceiver downloadReceiver;
	IntentFilter downloadFilter;
	/**
	 * The activity itself, used as the Context for broadcasts, preferences and resources
	 * throughout.
	 */
	private ContextWrapper context = this;
	Button buttoninfo;
	private SharedPreferences languagePref;
	/**
	 * Cipher strings taken from the book's "pending_download_url" entry when Read is tapped and
	 * passed on to the PDF reader. They keep their last values if the entry is missing.
	 */
	private String iv_string;
	protected SharedPreferences mDownloadPreferences;
	private String key_string;

	/**
	 * Picks between two paths. If the item already knows a local cover URI, the file at that path
	 * is decoded straight into bookThumb. Otherwise a download request is broadcast with the book
	 * id and remote URL. RefreshReceiver calls this again after refetching the item, so once the
	 * URI is filled in the file path is taken.
	 */
	void loadImage() {
		Uri uri = null;
		
		if (catalogItem.getMediumImageURI() != null){
			uri = Uri.parse(catalogItem.getMediumImageURI());
			FileInputStream in;
			try {
				in = new FileInputStream(uri.getPath());
				Bitmap b = BitmapFactory.decodeStream(in);
				 bookThumb.setImageBitmap(b);
				   
				 in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else{
			Intent i = new Intent(
					"com.zendanor.aha.android.bookstore.downloadimage");
			i.putExtra("download.book.id", catalogItem.getId());
			i.putExtra("catalog.image.type", 2);
			i.putExtra("catalog.image.url", catalogItem.getMediumImageDownloadURL());
			context.sendBroadcast(i);
		}
	}

	ServiceClient client;
	  private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved locale is applied before super.onCreate and setContentView, so the layout
		// inflates with that language's resources.
		languageCheck();
		client =BookstoreClient.getInstance(this);
		// Holds one entry per book id that the Read path splits on '@' to get key and IV strings.
		mDownloadPreferences = context.getSharedPreferences("pending_download_url", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_bookinfo_updated);
		TextView book_author = (TextView) findViewById(R.id.book_author_field);
		TextView book_size = (TextView) findViewById(R.id.book_size_field);
		TextView published_date = (TextView) findViewById(R.id.publishedDate_field);
		Typeface type = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/lato_regular.ttf");

		book_author.setTypeface(type);
		book_size.setTypeface(type);
		published_date.setTypeface(type);
		
		// Author and size are not shown in their own fields; they appear in the combined info text
		// built below.
		book_author.setVisibility(View.GONE);
		book_size.setVisibility(View.GONE);
		// Created here but registered only in onResume, and unregistered in onPause.
		refreshReceiver = new RefreshReceiver();
		if (getIntent().hasExtra("app.bookid")) {
			catalogItem = (CatalogItem) getIntent().getExtras().getSerializable(
					"app.bookid");
		}

		// Everything after this needs the item, so the screen closes at once when the intent
		// carried none.
		if (catalogItem == null) {
			finish();
			return;
		}

		bookThumb = (ImageView) findViewById(R.id.book_thumb);
		
		loadImage();
		
		
		TextView book_title = (TextView) findViewById(R.id.book_title_field);
		book_title.setTypeface(type);
		
		if(catalogItem.getName() != null){
		book_title.setText(catalogItem.getName());
			book_title.setTextColor(Color.BLACK);
		}
		else{
		    book_title.setText(R.string.txt_title_not_available);
		}
		// Builds one "label: value" line per extra-info entry, in the map's iteration order. For
		// locale "de", the entry Pages=320 becomes "Seite: 320\n". Keys without a translation for
		// the locale pass through unchanged, and any locale outside the listed ones leaves every
		// label in its original form.
		Map<String, String> extraInfos = catalogItem.getExtraInfos();
		TextView book_page_count = (TextView) findViewById(R.id.book_page_count_field);
		Iterator<String> it = extraInfos.keySet().iterator();
		String str = "";
		
		// Falls back to "en" when no language has been saved.
		String locale = context.getSharedPreferences("LangPref", 0).getString("locale", "en");
		while (it.hasNext()) {
			String key = it.next();

			String value = extraInfos.get(key);

			// Trimming lets a padded "File Size" key still get its value localized by Utils.
			if (key.trim().equals("File Size")) {

				value = Utils.localizeTheFileSize(value,locale);

			}
			 Log.i("Localizations", "fileSize after convering" + value);
			// Translate the known info labels for the selected language
			if(locale.equalsIgnoreCase("de")){
				
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "Dateigröße");
					}if(key.equalsIgnoreCase("Author(s)")){
						key = key.replace("Author(s)", "Nach Autor");
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "Seite");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "Durch");
					}
				
			}else if(locale.equalsIgnoreCase("es")){
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "Tamaño de archivo");
					}if(key.equalsIgnoreCase("Author(s)")){
						key = key.replace("Author(s)", "Por autor");
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "Página");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "Por");
					}
				
			}else if(locale.equalsIgnoreCase("it")){
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "Dimensione file");
					}if(key.equalsIgnoreCase("Author(s)")){
						key = key.replace("Author(s)", "Per autore");
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "Pagina");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "Di");
					}
				
			}else if(locale.equalsIgnoreCase("ja")){
			
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "ファイルサイズ");
					}if(key.equalsIgnoreCase("Author(s)")){
						key = key.replace("Author(s)", "著者別");
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "ページ");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "によって");
					}
				
			}else if(locale.equalsIgnoreCase("ko")){
			
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "파일 크기");
					}if(key.equalsIgnoreCase("By (author)") || key.equalsIgnoreCase("Author")){
						key = "기준";
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "페이지");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "으로");
					}
				
			}else if(locale.equalsIgnoreCase("pl")){
				
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "Rozmiar pliku");
					}if(key.equalsIgnoreCase("Author(s)")){
						key = key.replace("Author(s)", "Wg autora");
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "Strona");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "Przez");
					}
				
			}else if(locale.equalsIgnoreCase("pt")){
				
					if(key.equalsIgnoreCase("File Size")){
						key = key.replace("File Size", "Tamanho do arquivo");
					}if(key.equalsIgnoreCase("By (author)") || key.equalsIgnoreCase("Author(s)")){
						key = "Por autor";
					}if(key.equalsIgnoreCase("Pages")){
						key = key.replace("Pages", "Página");
					}if(key.equalsIgnoreCase("By")){
						key = key.replace("By", "De");
					}
				
			}
			// After translation, every label also has the response_by_author resource text swapped
			// for replace_text_for_by_author, so this mapping follows the active resource
			// language.
			str = str + key.replace(this.context.getResources().getString(R.string.response_by_author), this.context.getResources().getString(R.string.replace_text_for_by_author))
					+ ": " + value + "\n";
		}
		book_page_count.setTypeface(type);
		book_page_count.setText(str);
		book_page_count.setTextColor(Color.BLACK);

		// The date line is shown only for a non-empty date, formatted by Utils for the same locale
		// as the info labels.
		if (catalogItem.getPublishedDate() != null
				&& !catalogItem.getPublishedDate().isEmpty()) {
			String otherDate = Utils.convertToLocalizedFormat(catalogItem.getPublishedDate(),locale);
			published_date.setText(getResources().getString(R.string.Published_date)+" "+otherDate);
		} else {
			published_date.setVisibility(View.GONE);
		}

		WebView discription = (WebView) findViewById(R.id.book_discription);
		
		// loadData takes the page as data-URL content, so the wrapped HTML is URI-encoded first.
		// An empty description leaves the WebView blank.
		if(!catalogItem.getDescription().equals("")){

			String header = "<?xml version='1.0' encoding='utf-8'?><html><body>";
			String footer = " </body></html>";
			discription.loadData(Uri.encode(header + catalogItem.getDescription() + footer), "text/html; charset=utf-8", "UTF-8");
			WebSettings websettings = discription.getSettings();
			websettings.setSupportZoom(false);
        	websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		buttoninfo = (Button) findViewById(R.id.bookinfo_button);
		buttoninfo.setOnClickListener(new BookInfoListener(catalogItem));
		
		// Chooses the button state in order. Statuses 7 or 6 show Download, downloaded shows Read,
		// downloading shows Downloading and waiting shows Waiting, each only for a signed-up user.
		// Every other case, including any state while not signed up, shows Buy. reLoadView repeats
		// this chain, so the two must be changed together.
		if ((catalogItem.getDownloadStatus() == 7
				|| catalogItem.getDownloadStatus() == 6)&&client.isSignedUp()) {

			String source_text = " "
					+ this.context.getResources().getString(
							R.string.txt_download) + " ";
			this.buttoninfo.setText(source_text);
			buttoninfo
					.setBackgroundResource(R.drawable.store_button_selector);
			buttoninfo.setVisibility(View.VISIBLE);

		}else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED && client.isSignedUp()) {
		
			String source_text = " "
					+ this.context.getResources().getString(R.string.btn_read)
					+ " ";
			this.buttoninfo.setText(source_text);
			buttoninfo
					.setBackgroundResource(R.drawable.store_read_button_selector);
			buttoninfo.setVisibility(View.VISIBLE);

		} 
		 else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING && client.isSignedUp()) {

			String source_text = "  "
					+ this.context.getResources().getString(
							R.string.btn_downloading) + "  ";
			this.buttoninfo.setText(source_text);
			buttoninfo
					.setBackgroundResource(R.drawable.store_read_button_selector);
			buttoninfo.setVisibility(View.VISIBLE);

		} else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_WAITING && client.isSignedUp()) {
		    								
			String source_text = "  "
					+ this.context.getResources().getString(R.string.waiting)
					+ "  ";
			this.buttoninfo.setText(source_text);
			buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
			buttoninfo.setVisibility(View.VISIBLE);

		} else {
			// The Buy label is also stored on the item, which RefreshReceiver carries over when it
			// refetches the book.
			catalogItem.setbuttonStatus("  "
					+ this.context.getResources().getString(R.string.btn_buy)
					+ "  ");
			buttoninfo.setText(catalogItem.getbuttonStatus());
			
			buttoninfo.setBackgroundResource((R.drawable.store_buy_button_selector));
			// The Buy button is hidden entirely when the client disables buying.
			if(client.isBuyButtonEnabled()){
				buttoninfo.setVisibility(View.VISIBLE);
			}else{
				buttoninfo.setVisibility(View.GONE);
			}

		}
		
	}

	/**
	 * OK only dismisses this alert, and the screen stays open.
	 */
	public void showAlert(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reports true for a connected or connecting active network. It reports false when there is no
	 * active network or the lookup throws.
	 */
	boolean isOnline() {
		NetworkInfo activeNetworkInfo = null;

		try {
			activeNetworkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();

			return activeNetworkInfo != null ? activeNetworkInfo
					.isConnectedOrConnecting() : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Reparses the string with the first pattern and formats it with the second. The input is
	 * returned unchanged when parsing fails.
	 */
	public String convertToOtherformat(String datee) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-mm-dd");
		Date d = null;
		try {
			d = fmt.parse(datee);
		} catch (ParseException e) {
			e.printStackTrace();
			return datee;
		}
		fmt.applyPattern("mm-dd-yyyy");
		return fmt.format(d);
	}

	public String convertDate(String datee) {
		SimpleDateFormat fmt = new SimpleDateFormat("dd-mm-yyyy");

		return "" + fmt.format(datee);
	}

	/**
	 * Unlike showAlert, pressing OK here also closes the activity.
	 */
	public void showAlertMessage(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The item given to the constructor is overwritten with the current catalogItem on each click,
	 * so the action always uses the copy most recently refreshed by RefreshReceiver. Clicks do
	 * nothing when the user is not signed up.
	 */
	class BookInfoListener implements View.OnClickListener {
		CatalogItem item;

		BookInfoListener(CatalogItem item) {
			this.item = item;
		}

		public void onClick(View v) {
			
			if(client.isSignedUp()){
			item = catalogItem;
			// Statuses 7, 3 or 6 request a download. The item is sent by broadcast and an
			// analytics event is recorded, then the screen closes; offline, only an alert is shown
			// and the screen stays.
			if (catalogItem.getDownloadStatus()==7||catalogItem.getDownloadStatus()==3||catalogItem.getDownloadStatus()==6) {
				if (isOnline()) {
					Intent intent = new Intent("com.zendanor.aha.android.bookstore.downloadbook");
					intent.putExtra("book.id", item);
					context.sendBroadcast(intent);
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("BOOK_ID", item.getId());
					FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", parms);
					finish();
				} else {
					showAlert(context.getResources().getString(R.string.network_not_available), BookInfo.this.context.getResources().getString(R.string.network));
				}
				
			} else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
			
				// The entry must hold at least three '@'-separated parts. For "x@K@V", key_string
				// becomes "K" and iv_string becomes "V".
				if(mDownloadPreferences.contains(item.getId()))
				{
					String keyString = mDownloadPreferences.getString(item.getId(),"");
					key_string = keyString.split("@")[1];
					iv_string = keyString.split("@")[2];
				}
				// A shelf config download is requested for every Read tap, before the reader is
				// chosen.
				downloadImageShelfConfigFile(item.getId());
				// PDFs open SoldeBexMainActivity with the file path, id, name, the two cipher
				// strings and the shelf item's encryption key. EPUBs open ReaderActivity with the
				// shelf item. Any other format shows a toast, and the screen closes in all three
				// cases.
				if(item.isPDF())
				{
					System.out.println("itemid...Cata"+item.getId());
					Bundle bundle=new Bundle();
					bundle.putString("bookid",item.getId());
					System.out.println("Inside On Post Execute  PDF Block");
					Uri filePathBsa = Uri.fromFile(new File(item.getDownloadedFileLocation()));
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW,filePathBsa);
					pdfIntent.putExtras(new Bundle());
					pdfIntent.putExtra("ReaderConstants.BOOK_ID", item.getId());
					pdfIntent.setClass(getApplicationContext(), SoldeBexMainActivity.class);
					pdfIntent.putExtra("filepathbsa",item.getDownloadedFileLocation());
					pdfIntent.putExtra("book-name", item.getName());
					pdfIntent.putExtras(bundle);
					pdfIntent.putExtra("iv_string",iv_string );
					pdfIntent.putExtra("BK_string",client.getShelfItem(item.getId()).getEncKey());
					pdfIntent.putExtra("key_string",key_string);
					startActivity(pdfIntent);
				}
				else if(item.isEPUB()){
					Intent intent = new Intent();
					intent.setClass(context, ReaderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(
							"com.zendanor.aha.android.bookstore.reader.catalog",
							client.getShelfItem(item.getId()));
					intent.putExtra("app.bookid", item.getId());
					intent.putExtra("app.mybookshelfitem", item);
					context.startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "file not supported", Toast.LENGTH_SHORT).show();
				}
				finish();
				
			} else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_WAITING) {

				
				finish();
			} else {
				//open the product page in device's default browser
				client.openProductPage(item.getProductURL());
			}
			}

		}
	}

	public void onViewClick(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadReceiver != null) {
			// Pairs with the registration in onResume, so the receiver is active only while the
			// screen is in front.
			unregisterReceiver(downloadReceiver);
		}
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}

	}

	@Override
	protected void onResume() {
		
        Log.i("", "from bookinfo onResume ");
        super.onResume();
        languageCheck();
        // Relies on catalogItem and buttoninfo set in onCreate. The language is rechecked first so
        // the button labels use the current locale.
        reLoadView();
        registerReceiver(refreshReceiver, new IntentFilter(
				"com.zendanor.aha.android.bookstore.refresh.ui"));
       
	    loadImage();
	}

	class RefreshReceiver extends BroadcastReceiver{
		/**
		 * Any refresh broadcast first refetches the item and copies its cover URI, which lets the
		 * final loadImage find a newly downloaded cover.
		 */
		public void onReceive(Context context, Intent intent) {

			try{
			if(catalogItem!=null)
			{
			    catalogItem = client.getCatalogBook(catalogItem.getId());
				catalogItem.setMediumImageURI(client.getCatalogBook(catalogItem.getId()).getMediumImageURI());
			}
			// Only a broadcast naming this book's id goes further. The item is refetched again,
			// keeping the button label stored on the old copy.
			if (intent.getExtras() != null && intent.getExtras().containsKey("item")){
				if (intent.getExtras().getString("item")!=null && intent.getExtras().getString("item").equalsIgnoreCase(catalogItem.getId())){

			String buttonStatus = catalogItem.getbuttonStatus();
			catalogItem = client.getCatalogBook(catalogItem.getId());
			catalogItem.setMediumImageURI(client.getCatalogBook(catalogItem.getId()).getMediumImageURI());
			catalogItem.setbuttonStatus(buttonStatus);
					if (intent.hasExtra("download_book")) {
						// A download_book value of 100 switches the button to Read, marks the item
						// downloaded and records the file location when one is sent. This keeps
						// the click handler in step without waiting for the client's copy to
						// change.
						if (intent.getIntExtra("download_book", 0) == 100) {
                        	buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
    						 String source_text = " "
    									+ context.getResources().getString(
    											R.string.btn_read) + " ";
    								buttoninfo.setText(source_text);
    								catalogItem.setDownloadStatus(CatalogItem.STATUS_DOWNLOADED);
    								catalogItem.setbuttonStatus(" " + context.getResources().getString(
											R.string.btn_read) + " ");
    						
    								if(intent.hasExtra("download_location")){
    						     		catalogItem.setDownloadedFileLocation(intent.getStringExtra("download_location"));
    								}
						}
					}
				}
				}
				}catch(NullPointerException e){
            	Log.e("AAO", "NullPointerException");
            } catch (RuntimeException e) {
            	Log.e("AAO", "RuntimeException");
			}
			loadImage();
		}
	    
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A fresh Configuration carrying only the saved locale replaces the resource
		// configuration, so the system's new locale is overridden by the user's choice.
		Configuration config = new Configuration();
		languagePref = this.getSharedPreferences("LangPref",Context.MODE_PRIVATE);
		String defaultLocale = languagePref.getString("locale","en");
		config.locale = new Locale(defaultLocale);
		getResources().updateConfiguration(config,getResources().getDisplayMetrics());
		reLoadView();
	}

	/**
	 * Brings the button back in line with the item's current status (same chain as onCreate), then
	 * sizes the description for the screen.
	 */
	void reLoadView(){
		 
		//simple button 
			if ((catalogItem.getDownloadStatus() == 7
					|| catalogItem.getDownloadStatus() == 6)&&client.isSignedUp()) {

				String source_text = " "
						+ this.context.getResources().getString(
								R.string.txt_download) + " ";
				this.buttoninfo.setText(source_text);
				buttoninfo
						.setBackgroundResource(R.drawable.store_button_selector);
				buttoninfo.setVisibility(View.VISIBLE);

			}else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED && client.isSignedUp()) {
				
				String source_text = " "
						+ this.context.getResources().getString(R.string.btn_read)
						+ " ";
				this.buttoninfo.setText(source_text);
				buttoninfo
						.setBackgroundResource(R.drawable.store_read_button_selector);
				buttoninfo.setVisibility(View.VISIBLE);

			} 
			 else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING && client.isSignedUp()) {

				String source_text = "  "
						+ this.context.getResources().getString(
								R.string.btn_downloading) + "  ";
				this.buttoninfo.setText(source_text);
				buttoninfo
						.setBackgroundResource(R.drawable.store_read_button_selector);
				buttoninfo.setVisibility(View.VISIBLE);

			} else if (catalogItem.getDownloadStatus() == CatalogItem.STATUS_WAITING && client.isSignedUp()) {
			    								
				String source_text = "  "
						+ this.context.getResources().getString(R.string.waiting)
						+ "  ";
				this.buttoninfo.setText(source_text);
				buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
				buttoninfo.setVisibility(View.VISIBLE);

			} else {
				catalogItem.setbuttonStatus("  "+ this.context.getResources().getString(R.string.btn_buy) + "  ");
				buttoninfo.setText(catalogItem.getbuttonStatus());
				buttoninfo.setBackgroundResource((R.drawable.store_buy_button_selector));
				if(client.isBuyButtonEnabled()){
					buttoninfo.setVisibility(View.VISIBLE);
				}else{
					buttoninfo.setVisibility(View.GONE);
				}

			}
         // End simple button
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
		System.out.println("description.");
    	// At display rotation 0 the description takes 90% of the width and 40% of the height, for
    	// example 648 by 512 on a 720 by 1280 display. At any other rotation it takes 60% of the
    	// width and 10% of the height.
    	if(display.getOrientation()==0)
    	{
    	 WebView discription = (WebView) findViewById(R.id.book_discription);
		 ViewGroup.LayoutParams params = discription.getLayoutParams();  
	    	
	    	params.width=(display.getWidth()* 90 /100);
	    	params.height=(display.getHeight()* 40 /100);

	    	discription.setLayoutParams(params);
	    	
        	WebSettings websettings = discription.getSettings();
        	websettings.setSupportZoom(false);
        	websettings.setJavaScriptEnabled(true);
        	websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        	websettings.setSansSerifFontFamily("sans");
    	}
    	else
    	{
    		WebView discription = (WebView) findViewById(R.id.book_discription);
    		 ViewGroup.LayoutParams params = discription.getLayoutParams();  
 	    	
    		 params.height=(display.getHeight()* 10 /100);
	    	params.width=(display.getWidth()* 60 /100);
	    
	    	discription.setLayoutParams(params);
	    	
	    	WebSettings websettings = discription.getSettings();
        	websettings.setSupportZoom(false);
	        	websettings.setJavaScriptEnabled(true);
	        	websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	        	websettings.setSansSerifFontFamily("sans");
    	}
    
	}
	/**
	 * Broadcasts the client's catalog copy of the book rather than catalogItem, so the request
	 * carries whatever the client currently holds for that id.
	 */
	public void downloadImageShelfConfigFile(String bookId) {
		Intent intent = new Intent("com.zendanor.aha.android.bookstore.downloadimageshelf");
		intent.putExtra("book.id", client.getCatalogBook(bookId));
		context.sendBroadcast(intent);

	}
	/**
	 * The string "null" is the marker for no saved language. When there is no saved language, or
	 * device-language following is on (its default is true), the device language is saved if it
	 * matches an entry in BaseActivity's supported list. For example, a device language of "de" is
	 * saved only if "de" is in that list. Otherwise "en" is saved, but only when nothing was
	 * stored before.
	 */
	private void languageCheck() {
		languagePref = this.getSharedPreferences("LangPref",
				Context.MODE_PRIVATE);
		String defaultLocale = languagePref.getString("locale", "null");
		Locale current = getResources().getConfiguration().locale;
		String currentDeviceLang = Locale.getDefault().getLanguage()
						.toString();
		boolean langEnabled = false;
		
		// Condition to set language and default language
		if (defaultLocale.contains("null")
				|| languagePref.getBoolean("deviceLangSupportEnabled", true)) {
			for (int i = 0; i < BaseActivity.Languages.length; i++) {
				if (currentDeviceLang.contains(BaseActivity.suppotedLanguages[i])) {
					langEnabled = true;
					break;
				}
			}
			if (langEnabled) {
				languagePref.edit()
				.putString("locale", currentDeviceLang)
				.commit();
			} else {
				if (defaultLocale.contains("null")) {
					languagePref.edit().putString("locale", "en")
							.commit();
				}
			}

			Log.d("currentDeviceLang", "" + currentDeviceLang);
			// Following the device language is switched on here, so later calls keep taking this
			// branch while the flag stays true.
			languagePref.edit()
					.putBoolean("deviceLangSupportEnabled", true)
					.commit();
			Configuration config = new Configuration();
			config.locale = new Locale(languagePref.getString("locale", "en"));
			getBaseContext().getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		} else {
			Configuration config = new Configuration();
			config.locale = new Locale(defaultLocale);
			getBaseContext().getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}

	}
}
