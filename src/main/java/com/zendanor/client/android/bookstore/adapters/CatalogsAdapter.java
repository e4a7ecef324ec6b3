/*
 * Feeds a paged, multi-column grid of catalog items to a list view. Each list row is built by
 * getView from up to pageColumnCount items, and the row count is the item count divided by the
 * column count, rounded up. fetchData loads one page of pageItemCount items starting at offset:
 * from the service client when a search keyword is set, and from local storage otherwise. The
 * paging, sorting and filter methods change offset, currentPage, sortType, keyword or
 * categoryFilter, reload the page, and then call notifyChanged so that registered observers
 * redraw. Taps on a cell go through BookItemListener, which opens book info, broadcasts a
 * download, opens a reader or opens the product page, depending on sign-up and download status.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BookInfo;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.activity.Utils;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.RowLayout;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declared with implements, so BaseAdapter here is an interface, and every adapter method,
 * observer handling included, is written out below rather than inherited.
 */
public class CatalogsAdapter implements BaseAdapter{
    private static final String TAG = CatalogsAdapter.class.getSimpleName();
    /**
     * Zero-based index, in the whole filtered result, of the first item on the current page. It is
     * public and also set through setOffSet, so outside code can move it without a fetch.
     */
    public int offset;
    private List<CatalogItem> items;
    /**
     * Rows per page, by integer division: for example, 10 items over 3 columns gives 3.
     */
    private int viewCount;
    private ServiceClient client;
    private String keyword;
    /**
     * One-based page number, which moveNext and movePrevious change together with offset.
     */
    private int currentPage = 1;
    /**
     * Size of the whole filtered result rather than of one page. Every fetch overwrites it with
     * getCategoryCount, and moveNext compares against it to decide whether another page exists.
     */
    private int totalCount;
    /**
     * A null value means no category filter. sortBy writes the fixed values "one" or "two", and
     * fetchData saves the current value under "CatFilter" in languagePref.
     */
    private String categoryFilter;
    /**
     * Number of items on the current page, always set from items.size(). It drives getCount,
     * isEmpty, the padding in getView and getLastPosition.
     */
    private int itemsCount;
    /**
     * Written by getLastPosition and cleared by resetCurrentBooksCount, so its value is only as
     * fresh as the last getLastPosition call.
     */
    public int currentBooksCount = 0;
    /**
     * Holds the observers added through registerDataSetObserver. notifyChanged tells them to query
     * getCount again and rebuild the rows.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Storage mDBController;
    private int sortType;
    /**
     * getView compares this id with each item whose download status is 6 to decide whether to show
     * the download-limit alert. It is replaced through setItemId.
     */
    private String ItemId = "itemId12";
    /**
     * Kept and returned unchanged by setConnectionId and getConnectionId.
     */
    private String Connection = "networkerror";
    private Context context;
    /**
     * The "LangPref" preferences. Key "locale", defaulting to "en", picks the language for
     * fetching and for cell labels, and key "CatFilter" carries the category filter from fetchData
     * to refreshCatalogAdapter(String).
     */
    private SharedPreferences languagePref;
    private GoogleVersionPreferences mVersionPreferences;

    /**
     * Older constructor that learns the page geometry by inflating one catalog row instead of
     * taking it as arguments. maxRowHeight keeps its default of -1.
     */
    @Deprecated
    public CatalogsAdapter(Context context, ServiceClient client) {
        super();
        this.client = client;
        this.context = context;
        languagePref = context.getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // Storage must be set before init, because init's first fetch reads from it when no
        // keyword is set.
        mStorage = StorageFactory.getInstance(context).getStorage();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated without a parent and is never attached; it is used only to read its
        // column count and page size.
        RowLayout row = (RowLayout) inflater.inflate(R.layout.store_catalogs_row, null);
        pageColumnCount = row.getColumnCount();
        pageItemCount = row.getPagesize();
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        // init runs last because it divides by pageColumnCount and fetches pageItemCount items,
        // and both are assigned above.
        init();
    }
    /**
     * Height in pixels given to every row's list layout params. The default -1 equals
     * LayoutParams.MATCH_PARENT.
     */
    private int maxRowHeight = -1;
    private int pageColumnCount;
    private int pageItemCount;
    private Storage mStorage;
    public StoreHome storehome;
    /**
     * When true, getView gives every action button the disabled background after its normal state
     * has been set.
     */
    private boolean isTimeSettingChanged;

    /**
     * The "pending_download_url" preferences, keyed by book id. The click listener reads an
     * '@'-separated value from them for a downloaded book.
     */
    protected SharedPreferences mDownloadPreferences;

    /**
     * Main constructor: the caller supplies the page size, column count, row height, home screen
     * and time-setting flag, so no row has to be inflated.
     */
    public CatalogsAdapter(Context context, ServiceClient client, int pageItemCount, int pageColumnCount, int maxRowHeight, StoreHome storehome, boolean isTimeSettingChanged) {
        super();
        this.client = client;
        this.context = context;
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        languagePref = context.getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        this.storehome = storehome;
        this.isTimeSettingChanged = isTimeSettingChanged;
        mStorage = StorageFactory.getInstance(context).getStorage();
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        init();
    }
    /**
     * Loads the catalog count, derives viewCount and fetches the first page at offset, which is 0
     * for a new instance. A pageColumnCount of 0 would throw ArithmeticException at the division.
     */
    private void init() {
        // This value is overwritten at once by fetchData, which sets totalCount from
        // getCategoryCount.
        totalCount = client.getCatalogsCount();
        System.out.println("PAGE SIZE "+pageItemCount);
        System.out.println("PAGE SIZE "+pageColumnCount);
        viewCount = pageItemCount/pageColumnCount;
        fetchData(offset);
    }

    @Override
    public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        viewCount = pageItemCount/pageColumnCount;
        mDataSetObservable.notifyChanged();
    }

    /**
     * Loads one page starting at offset and replaces items, itemsCount and totalCount. It ends in
     * refreshCatalogAdapter(List), which notifies observers.
     */
    private void fetchData(int offset) {
    	// The filter is saved first so that refreshCatalogAdapter(String) can read it back later.
    	// apply updates the in-memory preferences at once and writes to disk in the background.
    	languagePref.edit().putString("CatFilter", categoryFilter).apply();
    	// Counts the whole result for this sort, keyword, filter and stored locale. That count,
    	// not the page size, becomes totalCount.
    	int categoryCount = client.getCategoryCount(sortType, keyword, categoryFilter,languagePref.getString("locale", "en"));
    	setTotalCount(categoryCount);
    	Log.i(TAG,"fetchData------ : "+keyword+" "+categoryCount);
        // The keyword chooses the source: a non-null keyword runs a search through the client, and
        // null reads the locale-filtered shelf items from storage.
        if(keyword != null) {
            items  = client.getCatalogs(offset, pageItemCount, sortType, keyword, categoryFilter,languagePref.getString("locale", "en"));
            Log.d(TAG, "fetchData: items size" + items.size());
        }
        else {
            items = mStorage.getShelfItemsByLanguageFilter(languagePref.getString("locale", "en"), categoryFilter, offset, pageItemCount, 0, sortType);
            Log.d(TAG, "fetchData: items size "+items.size());
        }
        itemsCount = items.size();
        // refreshCatalogAdapter(List) saves the filter and queries the count a second time, then
        // stores the list and notifies observers.
        refreshCatalogAdapter(items);
    }

    /**
     * Reloads the current page from storage only, for the given language, using the filter last
     * saved under "CatFilter". The count query still passes keyword and the stored locale, while
     * the item query uses lang.
     */
    public void refreshCatalogAdapter(String lang) {
    	Log.i(TAG,"CatalogsAdapter------ refreshCatalogAdapter = 203 "+lang+" "+categoryFilter);
    	// Reads the filter back from preferences; this gives null if none was ever saved.
    	categoryFilter = languagePref.getString("CatFilter", null);
    	int categoryCount = client.getCategoryCount(sortType, keyword,categoryFilter,languagePref.getString("locale", "en"));
    	setTotalCount(categoryCount);
        items = mStorage.getShelfItemsByLanguageFilter(lang, categoryFilter, offset, pageItemCount, 0, sortType);
        itemsCount = items.size();
        mDataSetObservable.notifyChanged();
    }
    
    /**
     * Makes the given list the current page. The list is kept by reference, so later changes by
     * the caller show through.
     */
    public void refreshCatalogAdapter(List<CatalogItem> item) {
    	Log.i(TAG,"CatalogsAdapter------ refreshCatalogAdapter = 224 "+categoryFilter);
    	languagePref.edit().putString("CatFilter", categoryFilter).apply();
    	int categoryCount = client.getCategoryCount(sortType, keyword,categoryFilter,languagePref.getString("locale", "en"));
    	setTotalCount(categoryCount);
        items = item;
        itemsCount = items.size();
        mDataSetObservable.notifyChanged();
    }
   
    /** Number of rows; each row holds up to pageColumnCount items. */
    @Override
    public int getCount() {
        int retVal = 0;
        // For example, with 3 columns, 7 items leave a remainder of 1 and give 7/3+1 = 3 rows, 6
        // items give 2 rows, and 0 items give 0 rows.
        if( itemsCount%pageColumnCount > 0 ) {
            retVal = itemsCount/pageColumnCount + 1;
        }
        else {
            retVal = itemsCount/pageColumnCount;
        }
        return retVal;
    }

    @Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Set by the click listener for a downloaded book just before a PDF reader is opened. They are
	 * adapter fields, so all listeners share them.
	 */
	private String key_string;
	private String iv_string;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RowLayout row = (RowLayout) inflater.inflate(R.layout.store_catalogs_row, parent, false);
        // Every row gets the same fixed height, maxRowHeight.
        row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, maxRowHeight));
        // Zero width with weight 1 splits the row width evenly between the cells.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        int emptyCount = 0;
        int emptySpaceIndex = 0;
        for( int i = 0; i < pageColumnCount; i++ ) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
            itemView.setLayoutParams(params);
            ImageView rightImageView = (ImageView) itemView.findViewById(R.id.store_home_body_book_image);
            // For example, with 3 columns, row 2 covers item indices 6, 7 and 8.
            int index = position * pageColumnCount + i;
            // Number of blank columns in the last row. For example, 7 items in 3 columns gives 3 -
            // 7%3 = 2.
            emptyCount = pageColumnCount - (itemsCount % pageColumnCount);
            emptySpaceIndex = 0;
            // Past the last item: pad the row with invisible placeholders
            if( emptyCount > emptySpaceIndex && itemsCount <= index ) {
                // Tracing 7 items in 3 columns on row 2: i=0 maps to index 6 and is drawn
                // normally, then i=1 maps to index 7 >= 7, so two invisible cells are added and
                // the row is returned. The returned row holds one item, one divider and two
                // placeholders.
                for(int j = emptySpaceIndex; j < emptyCount; j++) {
                    View emptyView = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
                    emptyView.setLayoutParams(params);
                    emptyView.setVisibility(View.INVISIBLE);
                    row.addView(emptyView);
                    // Reached only when there are no items at all, in which case a single
                    // placeholder is added.
                    if( itemsCount == 0 ) {
                        break;
                    }
                }
                return row;
            }
            // index is below itemsCount here, and itemsCount always equals items.size(), so this
            // lookup stays in range.
            CatalogItem item = items.get(index);
            System.out.println("INSIDE CATALOG ADAPTER" +item);
            // A known thumbnail URI is decoded from the local file. Without one, a download
            // broadcast carrying the book id, image type 1 and the download URL is sent, and this
            // cell shows no cover on this pass.
            if (item.getThumbImageURI() != null) {
				Uri imageUri = Uri.parse(item.getThumbImageURI());
				System.out.println("INSIDE CATALOG ADAPTER" +imageUri);
				 try {
					 // Only the path part of the URI is opened. Any failure to open or decode is
					 // printed, and the image view keeps its inflated content.
					 FileInputStream bookCoverStream =
					        new FileInputStream(imageUri.getPath());
					Bitmap b = BitmapFactory.decodeStream(bookCoverStream);
					rightImageView.setImageBitmap(b);
					bookCoverStream.close();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else{
    			Intent imageDownloadIntent = new Intent("com.zendanor.aha.android.bookstore.downloadimage");
    			imageDownloadIntent.putExtra("download.book.id", item.getId());
    			imageDownloadIntent.putExtra("catalog.image.type",1);//catalog image
    			imageDownloadIntent.putExtra("catalog.image.url", item.getThumbImageDownloadURL());
    			context.sendBroadcast(imageDownloadIntent);
    		}
            TextView mTextView = (TextView)itemView.findViewById(R.id.store_home_book_title);
            // The same typeface is applied to the title and to both info views of this cell.
            Typeface typefaceTitle = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
            mTextView.setTypeface(typefaceTitle);
            if (item.getName() != null) {
            	mTextView.setText(item.getName());
			}

            // message collects one "label: value" line per extra-info entry, in the map's
            // iteration order, and every line ends with a newline.
            String message = "";
            Map<String, String> map = item.getExtraInfos();
            Iterator<String> keyItr = map.keySet().iterator();
            while (keyItr.hasNext()) {
                String key = keyItr.next();
                String value = map.get(key);
                
				String selectedlanguage = languagePref.getString("locale", "en");
				
				// The file-size value is localized for every locale. The key is trimmed for this
				// test only, not for the label matching below.
				if(key.trim().equals("File Size")){
					value = Utils.localizeTheFileSize(value, selectedlanguage);
				}
				Log.i("Localizations", "fileSize after convering" + value);
				 
                Log.i(getClass().getSimpleName(), "Selected language------ : "+selectedlanguage);
                
                // Only the labels File Size, Author(s) and By are translated, for de, es, it, Ja,
                // pl and pt. Locale matching ignores case, so "ja" also matches "Ja". Any other
                // locale keeps the labels as they come.
                if(languagePref.getString("locale", "en").equalsIgnoreCase("de")){
                	if(key.equalsIgnoreCase("File Size")){
                		key = key.replace("File Size", "Dateigr\u00f6\u00dfe");
                	}
                	
                	if(key.equalsIgnoreCase("Author(s)")){
            			key = key.replace("Author(s)", "Nach Autor");
            		}
            		
            		if(key.equalsIgnoreCase("By")){
            			key = key.replace("By", "Durch");
            		}
            	}else if(languagePref.getString("locale", "en").equalsIgnoreCase("es")){
            		if(key.equalsIgnoreCase("File Size")){
                		key = key.replace("File Size", "Tama"+ (char)241 +"o de archivo");
                	}
                
                	if(key.equalsIgnoreCase("Author(s)")){
                		key = key.replace("Author(s)", "Por autor");
                	}
                	if(key.equalsIgnoreCase("By")){
            			key = key.replace("By", "Por");
            		} 
            	 }else if(languagePref.getString("locale", "en").equalsIgnoreCase("it")){
             		if(key.equalsIgnoreCase("File Size")){
                		key = key.replace("File Size", "Dimensione file");
                	}
                
                	if(key.equalsIgnoreCase("Author(s)")){
                		key = key.replace("Author(s)", "Per autore");
                	}
                	if(key.equalsIgnoreCase("By")){
            			key = key.replace("By", "Di");
            		}
            	  }else if(languagePref.getString("locale", "en").equalsIgnoreCase("Ja")){
                  		if(key.equalsIgnoreCase("File Size")){
                      		key = key.replace("File Size", "\u30d5\u30a1\u30a4\u30eb\u30b5\u30a4\u30ba");
                      	}
                      
                      	if(key.equalsIgnoreCase("Author(s)")){
                      		key = key.replace("Author(s)", "\u8457\u8005\u5225");
                      	}
                      	if(key.equalsIgnoreCase("By")){
                  			key = key.replace("By", "\u306b\u3088\u3063\u3066");
                  		}
                  }else if(languagePref.getString("locale", "en").equalsIgnoreCase("ko")){
                  	if(key.equalsIgnoreCase("File Size")){
                          		key = key.replace("File Size", "\ud30c\uc77c \ud06c\uae30");
                          	}
                          
                          	// Korean matches "By (author)" or "Author" instead of "Author(s)", and
                          	// replaces the whole key with a fixed label.
                          	if(key.equalsIgnoreCase("By (author)") || key.equalsIgnoreCase("Author")){
                          		key = "\uae30\uc900";
                          	}                       
                          	if(key.equalsIgnoreCase("By")){
                      			key = key.replace("By", "\uc73c\ub85c");
                      		}
                  }
                  else if(languagePref.getString("locale", "en").equalsIgnoreCase("pl")){
                  	if(key.equalsIgnoreCase("File Size")){
                          		key = key.replace("File Size", "Rozmiar pliku");
                          	}
                          
                          	if(key.equalsIgnoreCase("Author(s)")){
                          		key = key.replace("Author(s)", "Wg autora");
                          	}
                          	if(key.equalsIgnoreCase("By")){
                      			key = key.replace("By", "Przez");
                      		}
                  }
                  else if(languagePref.getString("locale", "en").equalsIgnoreCase("pt")){
                  	if(key.equalsIgnoreCase("File Size")){
                          		key = key.replace("File Size", "Tamanho do arquivo");
                          	}
                          
                          	if(key.equalsIgnoreCase("Author(s)")){
                          		key = key.replace("Author(s)", "Por autor");
                          	}
                          	if(key.equalsIgnoreCase("By")){
                      			key = key.replace("By", "De");
                      		}
                  }
                // After translation, the text of resource response_by_author inside the label is
                // replaced by resource replace_text_for_by_author.
                message += key.replace(context.getResources().getString(R.string.response_by_author), context.getResources().getString(R.string.replace_text_for_by_author)) + ": " + value + "\n";
               
            }
            
            // Only the first info view gets the text; the second only gets the typeface.
            TextView mInfoTextView = (TextView)itemView.findViewById(R.id.store_home_book_info_1);
            TextView mInfoTextView2 = (TextView)itemView.findViewById(R.id.store_home_book_info_2);
            
            mInfoTextView.setTypeface(typefaceTitle);
            mInfoTextView2.setTypeface(typefaceTitle);
            mInfoTextView.setText(message);
            // The left pane opens book info, and the button gets the download action.
            itemView.findViewById(R.id.store_home_book_info_leftpane).setOnClickListener(new BookItemListener(BookItemListener.ACTION_BOOK_INFO, item));
            
            Button tapText = (Button)itemView.findViewById(R.id.store_home_book_tap_text);
            tapText.setOnClickListener(new BookItemListener(BookItemListener.ACTION_DOWNLOAD, item));
            
            // Statuses 7 and 6 are tested by raw value. For a signed-up user they show a Download
            // button. Otherwise they show Buy, which is hidden when the client disables the buy
            // button.
            if(item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6){
            	if (client.isSignedUp()) {
            		// The download-limit alert appears only for status 6 when the item id equals
            		// getItemId(). The alertShown flag stops repeated getView calls from showing
            		// it again while it is up.
            		if(item.getDownloadStatus() == 6){
            			if(item.getId().equals(getItemId())) {
            			showAlertMessageError(context.getString(R.string.download_limit_error), client.getShelfItem(getItemId()).getShortTitle(), client.getShelfItem(getItemId()));
            		}
            		}
            		tapText.setVisibility(View.VISIBLE);
            		tapText.setBackgroundResource(R.drawable.store_button_selector);
            		// The label is stored on the item first and then read back into the button.
            		item.setbuttonStatus(context.getResources().getString(R.string.txt_download));
            		tapText.setText(item.getbuttonStatus());
            	} else {
            		item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_buy) + "  ");
            		tapText.setText(item.getbuttonStatus());
            		tapText.setText(item.getbuttonStatus());
            		tapText.setBackgroundResource(R.drawable.store_buy_button_selector);
            		if(client.isBuyButtonEnabled()){
            			tapText.setVisibility(View.VISIBLE);
            		}else{
            			tapText.setVisibility(View.GONE);
            		}
                }
            	
            }
            else if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING && client.isSignedUp()){
            	tapText.setVisibility(View.VISIBLE);
            	tapText.setBackgroundResource(R.drawable.store_read_button_selector);
            	item.setbuttonStatus(context.getResources().getString(R.string.btn_downloading));
        		tapText.setText(item.getbuttonStatus());
            }
            else if(item.getDownloadStatus() == CatalogItem.STATUS_WAITING && client.isSignedUp()){
            	tapText.setVisibility(View.VISIBLE);
            	tapText.setBackgroundResource(R.drawable.store_read_button_selector);
            	item.setbuttonStatus(context.getResources().getString(R.string.waiting));
        		tapText.setText(item.getbuttonStatus());
            }
            else if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED  && client.isSignedUp()){
            	tapText.setVisibility(View.VISIBLE);
            	tapText.setBackgroundResource(R.drawable.store_read_button_selector);
            	tapText.refreshDrawableState();
            	item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_read) + "  ");
        		tapText.setText(item.getbuttonStatus());
            }
            else {
            	item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_buy) + "  ");
        		tapText.setText(item.getbuttonStatus());
        		tapText.setText(item.getbuttonStatus());
        		tapText.setBackgroundResource(R.drawable.store_buy_button_selector);
        		if(client.isBuyButtonEnabled()){
        			tapText.setVisibility(View.VISIBLE);
        		}else{
        			tapText.setVisibility(View.GONE);
        		}
            }
            
            // Applied after the status branch, so it overrides the background chosen there.
            if(isTimeSettingChanged){
            	tapText.setBackgroundResource(R.drawable.disable_button_selector);
            }else{
            	tapText.setOnClickListener(new BookItemListener(BookItemListener.ACTION_DOWNLOAD, item));
            }
           
            row.addView(itemView);
            // Divider between columns, not after the last one
            if (pageColumnCount > 1 && pageColumnCount - 1 != i) {
                View divider = new View(context);
                divider.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
                divider.setBackgroundResource(R.color.grainsboro);
                row.addView(divider);
            }
        }
        return row;
    }

	/**
	 * Returns the immutable empty list for null input, so callers can iterate without a null
	 * check.
	 */
	private List<ShelfItem> nullCheckShelfItem(List<ShelfItem> itemList) {
        if (null == itemList)
            return Collections.emptyList();
        else
            return itemList;
    }

	@Override
    public boolean isEmpty() {
        // Reports whether the current page holds no items.
        return itemsCount == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registration and removal go through mDataSetObservable, whose notifyChanged is called
        // after every reload.
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public CoverAd getCoverColl(String coverId) {
        return null;
    }

    /**
     * One listener is created per clickable view. It holds the action and the page item captured
     * when getView ran.
     */
    class BookItemListener implements OnClickListener {

        /**
         * Listeners in this class are created only with ACTION_BOOK_INFO or ACTION_DOWNLOAD; in
         * onClick, ACTION_DELETE only logs.
         */
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        public static final int ACTION_BOOK_INFO = 2;
        private CatalogItem item;
        private int action;

        public BookItemListener(int action, CatalogItem item) {
            this.item = item;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if(Logger.isDebugLevel()) {
                Logger.debug(getClass(), " Sending Tap intent  ="+v.getId());
            }

            if (action == ACTION_BOOK_INFO) {
                if(Logger.isDebugLevel()) {
                    Logger.debug(getClass(), " Show Bookinfo ");
                }

                Intent intent = new Intent(context, BookInfo.class);
                // The whole CatalogItem goes in as an extra, which compiles only because
                // CatalogItem is Serializable or Parcelable.
                intent.putExtra("app.bookid", item);
                context.startActivity(intent);
            }
            else if( action == ACTION_DELETE ) {
                if(Logger.isDebugLevel()) {
                    Logger.debug(getClass(), " Sending Bookself Item delete Intent ="+v.getId());
                }
            }
            else {
                if(client.isSignedUp()) {
                	// Statuses 7, 6 and 3 start a download. With no active network an alert is
                	// shown, and the method returns before any broadcast is sent.
                	if(item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6
                			|| item.getDownloadStatus() == 3){
                		if(!isOnline())
            			{
            				showAlert(context.getResources().getString(R.string.network_not_available),context.getResources().getString(R.string.network));
            				return;
            			}
                        Logger.debug(getClass(), " Sending Bookself Item  file downlaod Intent ="+v.getId());
                        // The download broadcast carries the item, and an analytics event records
                        // the book id.
                        Intent intent = new Intent("com.zendanor.aha.android.bookstore.downloadbook");
                        intent.putExtra("book.id", item);
                        context.sendBroadcast(intent);
                        
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("BOOK_ID", item.getId());
                        FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", articleParams);
                	}
                    else if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                    	key_string = null;
                    	iv_string = null;
                    	if (mDownloadPreferences.contains(item.getId())) {
                         	// Stored value holds '@'-separated parts: key at index 1, iv at index 2
                         	String stringvalue = mDownloadPreferences.getString(item.getId(), "");
                         	// The stored value must split into at least three '@' parts, or this
                         	// indexing throws. If the book has no entry, key_string and iv_string
                         	// stay null.
                         	key_string = stringvalue.split("@")[1];
                         	iv_string = stringvalue.split("@")[2];
                         }
                    	downloadImageShelfConfigFile(item.getId());
                    	if( item.isPDF() ) {
                      	   Bundle bundle = new Bundle();
                      	   System.out.println("Inside On Post Execute  PDF Block");
                               Uri u = Uri.fromFile(new File(item.getDownloadedFileLocation()));
                               Intent pdfReaderIntent = new Intent(Intent.ACTION_VIEW, u);
                               // setClass makes the intent explicit to this reader, while the file
                               // URI stays as its data.
                               pdfReaderIntent.setClass(context, SoldeBexMainActivity.class);
                               pdfReaderIntent.putExtras(new Bundle());
                               pdfReaderIntent.putExtra("ReaderConstants.BOOK_ID",item.getId());
                               pdfReaderIntent.putExtra("filepathbsa",item.getDownloadedFileLocation());
                               pdfReaderIntent.putExtra("book-name", item.getName());
                               pdfReaderIntent.putExtras(bundle);
                               pdfReaderIntent.putExtra("iv_string", iv_string);
   					    		// The encryption key is read from the shelf item that the client
   					    		// returns for this id.
   					    		pdfReaderIntent.putExtra("BK_string", client.getShelfItem(item.getId()).getEncKey());
   					    		pdfReaderIntent.putExtra("key_string", key_string);
                               
                               context.startActivity(pdfReaderIntent);
                      	} else if( item.isEPUB() ) {
	                 		Intent readerActivityIntent = new Intent();
	                 		readerActivityIntent.setClass(context, ReaderActivity.class);
	                 		// REORDER_TO_FRONT brings an existing ReaderActivity to the front
	                 		// instead of stacking a new one.
	                 		readerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                 		readerActivityIntent.putExtra("com.zendanor.aha.android.bookstore.reader.catalog", client.getShelfItem(item.getId()));
	                 		readerActivityIntent.putExtra("app.bookid", item.getId());
	                 		readerActivityIntent.putExtra("app.mybookshelfitem", item);
	                 		
	 			       		context.startActivity(readerActivityIntent);
                      	} else {
                      		// Any format other than PDF or EPUB gets a not-supported toast.
                      		Toast.makeText(context, R.string.file_not_supported, 1000).show();
                      	}
                    }else if(item.getDownloadStatus() != CatalogItem.STATUS_WAITING){
                        client.openProductPage(item.getProductURL());
                    }
                }
                else {
                    client.openProductPage(item.getProductURL());
                }
            }
        }
        
        /**
         * Shows a dialog that cannot be cancelled and has one OK button, which only dismisses it.
         */
        public void showAlert(String description, String title){
    	    
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    		alertDialog.setTitle(title);
     		alertDialog.setMessage(description).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.password_ok),
    	        	new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			  dialog.dismiss();
    			}
    	        });
    				
    	    	AlertDialog alert = alertDialog.create();
    	    	alert.show();
    	    }
        
        /**
         * Returns true only when there is an active network that is connected or connecting. A
         * null active network or any exception gives false.
         */
        boolean isOnline() {

            try
            {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting())
                    return true;
                else
                    return false;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return false;
            
        }
        
        /**
         * Same as showAlert, but the single dismiss button is a negative button labelled from
         * R.string.txt_ok.
         */
        public void showAlertMessage(String description, String title){
    	    
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    		alertDialog.setTitle(title);
     		alertDialog.setMessage(description).setCancelable(false).setNegativeButton(R.string.txt_ok,
    	        	new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			  dialog.dismiss();
    			}
    	        });
    				
    	    	AlertDialog alert = alertDialog.create();
    	    	alert.show();
    	    }
    }

    @Override
    public void setCurrentPage(int  currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void setOffSet(int offSet) {
        this.offset = offSet;
    }

    @Override
    public void moveNext() {
        if(currentPage * pageItemCount < totalCount) {
            offset += pageItemCount;
            // fetchData runs before currentPage is increased. It already notifies through
            // refreshCatalogAdapter, so observers are told twice.
            fetchData(offset);
            currentPage++;
            mDataSetObservable.notifyChanged();
        }
    }

    @Override
    public void movePrevious() {
        if(currentPage > 1) {
            if(offset > 00) {
                offset = Math.max(0, offset - pageItemCount);
            }
            fetchData(offset);
            currentPage--;
            mDataSetObservable.notifyChanged();
        }
    }

    @Override
    public void refreshPage() {
        fetchData(offset);
        mDataSetObservable.notifyChanged();
    }

    @Override
    public int getFirstPosition() {
        if(offset >= pageItemCount) {
            return offset+1;
        }
        return 1;
    }

    @Override
    public int getLastPosition() {
        currentBooksCount = offset + itemsCount;
        return currentBooksCount;
    }

    @Override
    public int getTotalItemsCount() {
        return totalCount;
    }
    
    @Override
    public int getCurrentBooksCount(){
    	return currentBooksCount;
    }
    
    @Override
    public void resetCurrentBooksCount(){
    	currentBooksCount = 0;
    }
    /**
     * Every fetch and refresh overwrites this value with a new count.
     */
    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    @Override
    public void sortBy(int type, String key) {
        sortType = type;
        keyword = key;
    	if(type == 0 || type == 3){
    		categoryFilter = null;
    	}
    	
    	if(type == 1 ||  type == 3){
    		categoryFilter = "one";
    	}
    	
    	if(type == 2 ||  type == 3){
        	categoryFilter = "two";
        }
        refreshPage();
    }
    
    @Override
    public void sortBy(int type, String key, int alternateType) {
    	if(type == 0) {
    		sortType = alternateType;
    	}
    	else {
    		sortType = type;
    	}
        keyword = key;
    	if(type == 0 || type == 3){
    		categoryFilter = null;
    	}
    	if(type == 1 ||  type == 3){
    		categoryFilter = "one";
    	}
    	if(type == 2 ||  type == 3){
        	categoryFilter = "two";
        }
        refreshPage();
    }
    
    @Override
    public void filterByCategory(int cat, String filter) {
    	sortType = 0;
        keyword = null;
        if (cat == 0) {
            categoryFilter = null;
        }
        else {
            categoryFilter = filter;
        }
        refreshPage();
    }
    
    @Override
    public void filterByCategory(int cat, String filter, int sortTypeVal) {
    	sortType = sortTypeVal;
        keyword = null;
        if (cat == 0) {
            categoryFilter = null;
        }
        else {
            categoryFilter = filter;
        }
        refreshPage();
    }

    @Override
    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }

    @Override
    public String getItemId() {
        return ItemId;
    }

    @Override
    public void refreshAdaper() {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public void loadCatalogPage(int pageNumber, String lang) {
        refreshCatalogAdapter(lang);
    }

    @Override
    public void setConnectionId(String Connection) {
        this.Connection = Connection;
    }

    @Override
    public String getConnectionId() {
       return Connection;
    }
    
    /**
     * Set while an error dialog is showing and cleared by its OK handler. A new dialog is still
     * built on each call, but it is not shown while the flag is set.
     */
    private boolean alertShown = false;
    /**
     * Shows a dialog that cannot be cancelled; pressing OK clears the flag, dismisses it and
     * deletes the given book together with its file.
     */
    public void showAlertMessageError(String description, String title, ShelfItem item){
        
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      alertDialog.setTitle(title);
      alertDialog.setMessage(description).setCancelable(false).setNegativeButton(R.string.txt_ok,
            new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            alertShown = false;
            dialog.dismiss();
           
            deleteDownloadedBook(item, true);
         }
           });
         
            AlertDialog alert = alertDialog.create();
            if(!alertShown){
                alertShown = true;
                alert.show();
            }
        }
    
    /**
     * The steps run in order: the client deletes the book, a UI refresh is broadcast with its id,
     * and then its PDF bookmarks are removed. An exception at any step is logged, and the steps
     * after it are skipped.
     */
    public void deleteDownloadedBook(ShelfItem shelfItem, boolean deleteFile) {
        try {
            client.deleteBook(shelfItem.getId(), shelfItem.getDownloadedFileLocation(), deleteFile);
            Intent localBroadcast = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");
            localBroadcast.putExtra("item", shelfItem.getId());
            context.sendBroadcast(localBroadcast);
            deleteIndividualBookmarkDatabase(shelfItem.getId());
            shelfItem.isPDF();
        } catch (Exception ex) {
            Log.e(TAG, "Exception------: "+ex.getMessage());
        }
    }
    
    public void deleteIndividualBookmarkDatabase(String key){
    	// The bookmarks database is opened, used for one delete and closed within this call.
    	BookmarksDAO dao = new BookmarksDAO(context);
	    dao.open();
	    dao.deleteIndividualPdfBookmarks(key);
	    dao.close();
    }

	@Override
	public void downloadImageShelfConfigFile(String accessArgs) {
		Log.d("IMAGESHELF", "CatalogsAdapter bookId = " + accessArgs);
		Intent broadCastReceiver = new Intent("com.zendanor.aha.android.bookstore.downloadimageshelf");
		broadCastReceiver.putExtra("book.id", client.getCatalogBook(accessArgs));
		context.sendBroadcast(broadCastReceiver);
	}

	 @Override
	     public void resetSearchKeyword() {
	         keyword = null;
	     }

    }
