/*
 * Pages through the bookshelf's ShelfItem records fetched from ServiceClient and renders each page
 * as rows of cover views, one row per getView call with pageColumnCount cells. Paging and query
 * state (offset, currentPage, sortBy, keyword, filter) lives in fields. moveNext, movePrevious,
 * refreshPage, sortBy and filterByCategory change that state, reload items and totalCount through
 * fetchData, then notify observers registered on dataObservable so the host view rebuilds its
 * rows. Taps on a cover go to the inner BookshelfListener, which acts on the item's download
 * status: start a download by broadcast, open the PDF or EPUB reader, confirm stopping a download,
 * or take a waiting item off the queue. Delete confirmations remove the book file, its bookmarks,
 * print preferences and video records, then broadcast a UI refresh. Expiry compares the
 * subscription end date with the later of the device clock and a date kept in the "uuid"
 * preference.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.aha.androidAhaeubooks.R;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.reader.activity.SoldeBexMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.ShelfView;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the project's BaseAdapter interface rather than extending the Android widget class,
 * so paging, sorting and observer handling are all done here by hand.
 */
@SuppressWarnings("deprecation")
public class BookshelfAdapter implements BaseAdapter {


	/**
	 * Expiry codes. isExpired returns EXPIRED or NEARLY_EXPIRE when DateUtility.findExpired yields
	 * that same value, and NOT_EXPIRED for anything else or when there is no end date.
	 */
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEARLY_EXPIRE = 3;	
	public static final int NOT_EXPIRED = 4;
	public static final int NEW = -1;
	/**
	 * Reassigned for every cell built in getView, so after a call it holds only the last inflated
	 * cell.
	 */
	RelativeLayout column;
	private int pageColumnCount;
	private int pageItemCount;
	/**
	 * Index of the first item of the current page within the whole filtered list; it moves in
	 * steps of pageItemCount, e.g. 0, 12, 24 for pages of 12.
	 */
	private int offset;
	/**
	 * Query state passed to every client count and fetch call; sortBy and filterByCategory set
	 * these before refreshing.
	 */
	private int sortBy;
	private String keyword;
	private String filter;
	/**
	 * Size of the whole filtered set as reported by the client; moveNext uses it to tell whether
	 * another page exists.
	 */
	private int totalCount;
	/**
	 * Rows per page, from integer division of page size by column count, e.g. 12 items over 4
	 * columns gives 3 rows; getCount reports this value.
	 */
	private int viewCount;
	/**
	 * One-based page number, kept in step with offset by moveNext and movePrevious.
	 */
	private int currentPage = 1;
	private ServiceClient client;
	private Activity  activity;
	private Context context;
	ImageView expiryImage;
	public  int currentBooksCount = 0;
	/**
	 * Number of items actually returned for the current page; on the last page it can be smaller
	 * than pageItemCount, which is what makes getView add placeholder cells.
	 */
	private int itemsCount;
	/**
	 * Items the view-taking confirmation dialog has added, at most once each; deleteDownloadedItem
	 * clears it.
	 */
	private List<ShelfItem> concurrentList; 
	private String DownloadUrl;
	/**
	 * The current page of items, replaced wholesale on each fetchData; getView indexes it as
	 * rowIndex * pageColumnCount + column.
	 */
	public List<ShelfItem> items;

	/**
	 * Created on the first delete tap in BookshelfListener and returned by getMarkedDeleteItems;
	 * it stays null until then.
	 */
	private List<ShelfItem> deleteList;
	private boolean deleteMode;
	/**
	 * Observers registered through registerDataSetObserver; paging and refresh calls fire
	 * notifyChanged, and setDeleteMode fires notifyInvalidated.
	 */
	public final DataSetObservable dataObservable = new DataSetObservable();
	private int maxRowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * For a status-6 item, getView compares the item's id with ItemId and uses the Connection tag
	 * to choose the error dialog. The starting values match no tag that getView checks, so no
	 * dialog shows until a setter changes them.
	 */
	private String ItemId="itemId12";
	private String Connection="networkerror";
	private AhaApplication ahaapp;
	public Map<String, View> coverAdCollection;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Per-book entries keyed by book id; readBook splits the stored value on '@' and reads the key
	 * from field 1 and the IV from field 2.
	 */
	protected SharedPreferences mDownloadPreferences;
	String isVideo,iv_string,key_string;
	/**
	 * Supplies the "uuid" preference whose "Date" value getComparedCurrentDate compares with the
	 * device clock.
	 */
	PersistentStorage m_urlpersist;
	final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 20;
	int phonestate,storage;
	public boolean isDeviceTimeSettingChanged;
	/**
	 * All fields init depends on (client, pageItemCount, pageColumnCount) are assigned before init
	 * runs, because init queries the client at once and divides by pageColumnCount, so a column
	 * count of zero throws ArithmeticException.
	 */
	public BookshelfAdapter(Activity activity,Context context, ServiceClient client,int pagesize,
			int pageColumnCount,int availableRowHeight,boolean deleteMode)
	{
		this.activity=activity;
		this.client = client;
		this.context= context;
		this.pageColumnCount=pageColumnCount;
		this.pageItemCount=pagesize;
		System.out.println("Myavooo...1.......BookshelfAdapter.BookshelfAdapter maxRowHeight==>"+availableRowHeight);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
		m_urlpersist = PersistentStorage.newInstance(context);	
		init();
	}




	/**
	 * Takes the column count and page size from a ShelfView inflated from the row layout instead
	 * of from parameters; activity and the preference fields are not set on this path.
	 */
	@Deprecated
	public BookshelfAdapter(Context context, ServiceClient client)
	{
		this.client = client;
		this.context= context;
		ShelfView view=(ShelfView)LayoutInflater.from(context).inflate(R.layout.store_bookshelf_row, null);

		this.pageColumnCount=view.getColumnCount();
		this.pageItemCount=view.getPagesize();
		init();
	}



	/**
	 * This method will initialize the BookshelfAdapter object with default values.
	 *
	 */
	private void init()
	{
		System.out.println("video_check-- inside init()");
		// This unfiltered count is replaced almost at once, because fetchData stores the count for
		// the current sort, keyword and filter.
		totalCount=client.getBookselfItemsCount();
		viewCount= pageItemCount/pageColumnCount;	
		System.out.println("video_check-- inside init before fetchdata ");
		// offset is still 0 here, so construction always loads the first page.
		fetchData(offset);	
		System.out.println("video_check-- inside init after fetchdata ");
		concurrentList=new ArrayList<ShelfItem>();
		//mapping the specific bookid with specific cover Ad
		coverAdCollection= new HashMap<String, View>();
	}



	/**
	 * This methods will perform some operation actual data retrieval operation
	 * @param offSet
	 * 			Starting index
	 */
	private void fetchData(int offSet)
	{
		System.out.println("video_check-- inside fetch data ");
		// The count and the page fetch use the same sortBy, keyword, filter and the static
		// Bookshelf.isVideo flag, so totalCount and items describe the same filtered set.
		int shelfcount =client.getShelfCategoryCount(sortBy, keyword, filter, Bookshelf.isVideo);
		System.out.println("video_check-- inside fetch data shelfcount ==  "+shelfcount);
		setTotalCount(shelfcount);

		items=client.getBookselfItems(offSet,pageItemCount,sortBy,keyword,filter, Bookshelf.isVideo);
		System.out.println("video_check-- inside fetch data items ==  "+items);
		// Cached for getView's placeholder arithmetic and for getLastPosition.
		itemsCount=items.size();
		System.out.println("video_check-- inside fetch data itemscount ==  "+items.size());

	}




	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getCount()
	 */
	public int getCount() {
		// Counts rows, not books; each row holds up to pageColumnCount covers.
		return  viewCount;
	}

	/**
	 * This method will be used For the Deletion of the Download item.
	 *
	 */
	public void deleteDownloadedItem()
	{
		// Clears the video records of every book on the current page. An exception for one item is
		// printed and the loop moves on to the next.
		concurrentList.clear();
		for(int i=0;i<items.size();i++)
		{			
			try
			{
				ShelfItem item=items.get(i);
				// Each book has its own VideoInformations store keyed by id; it is closed right
				// after deleteAll.
				VideoInformations info = new VideoInformations(context, item.getId());
				info.deleteAll();
				info.close();
				if( item.getDownloadStatus()==2||item.getDownloadStatus()==6)
				{
					ArrayList<String> itemsList = new ArrayList<String>();
					itemsList.add(item.getId());
				}
			}
			catch (Exception e) {
				System.out.println("Exception*******"+e);
			}
		}	
	}
	/**
	 * Removes the book through the client using its id and downloaded file location, broadcasts a
	 * UI refresh carrying the id, then drops its PDF bookmarks. Any exception is printed and
	 * swallowed, and steps after the failing one do not run.
	 */
	public void deleteDownloadedBook(ShelfItem item,boolean Updatedbook)
	{
		try {
			String id = item.getId();
			String bookName = item.getDownloadedFileLocation();
			client.deleteBook(id, bookName,Updatedbook);
			Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");	
			broadcast.putExtra("item", item.getId());
			this.context.sendBroadcast(broadcast);
			deleteIndividualBookmarkDatabase(item.getId());
			item.isPDF();

		}	
		catch (Exception e) {
			System.out.println("Exception*******"+e);
		}
	}
	/**
	 * Opens the bookmark store, deletes the bookmarks for the given book id, and closes the store
	 * again.
	 */
	public void deleteIndividualBookmarkDatabase(String item) {
		BookmarksDAO db = new BookmarksDAO(context);
		db.open();
		db.deleteIndividualPdfBookmarks(item);
		db.close();
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#setCurrentPage(int)
	 */
	@Override
	public void setCurrentPage(int i) {
		// Neither setter reloads data; a new offset only takes effect on the next fetchData, for
		// example through refreshPage.
		this.currentPage=i;
	}


	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#setOffSet(int)
	 */
	@Override
	public void setOffSet(int offset)
	{
		this.offset=offset;
	}

	private Context getContext()
	{
		return null;

	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int rowIndex, View row, final ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled row argument is not reused; cells
		// go into the row's first child strip.
		LinearLayout rowView = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.store_bookshelf_row, null);
		
		LinearLayout rowStrip = (LinearLayout)rowView.getChildAt(0);
		rowStrip.setPadding(10, 10, 10, 10);
		for(int i=0;i<pageColumnCount;++i)
		{
			System.out.println("pageColumnCount"+pageColumnCount);
			// Position of this cell in items, e.g. row 2 with 4 columns, cell 1 gives 2*4+1 = 9.
			int index=rowIndex*pageColumnCount + i;			
			column=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);
			CoverAd coverAd=(CoverAd)column.findViewById(R.id.bookshelf_item_booktemplate);
			coverAd.setContainerHeight(380);
			coverAd.setContainerWidth(280);
			expiryImage = (ImageView)column.findViewById(R.id.bookshelf_item_expiry);
			// Cells left empty in the last row, e.g. 10 items over 4 columns gives 4-(10%4) = 2.
			// When the count divides evenly the result equals pageColumnCount, but then no cell
			// runs past the end inside a full row.
			int missingCount=pageColumnCount-(itemsCount%pageColumnCount);
			// Reached for the first cell past the last fetched item: the rest of the row gets
			// placeholders, and the break after the inner loop ends the column loop.
			if(itemsCount<=index)
			{
				// fill the rest of the row with invisible placeholders
				for(int j=0;j<missingCount;j++)
				{
					coverAd.setCover(null);
					column=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);
					// Placeholders use the same zero width, weight 1 and margins as real cells but
					// stay invisible, so covers in a short last row keep the width they have in
					// full rows.
					TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(0,
							maxRowHeight, 1);
					layoutParam.setMargins(10, 3, 10, 10);
					column.setLayoutParams(layoutParam);
					column.setVisibility(View.INVISIBLE);
					rowStrip.addView(column);
					// With no items at all, only one placeholder is added.
					if(itemsCount==0) {
						break;
					}
				}
				break;
			}
			else
			{
				Log.i("", "getView else:start");
				final ShelfItem  item=items.get(index);
				
				/* Set the padding for each column */
				TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(0,
						maxRowHeight, 1);
				layoutParam.setMargins(10, 3, 10, 10);
				column.setLayoutParams(layoutParam);
				rowStrip.addView(column);


				int id=column.getId();

				// Starts as true, so if isExpired throws ParseException below the cover is still
				// given the expired treatment.
				boolean isExpired = true;

				System.out.println("INSIDE BOOKSHELF ADAPTER : "+item.getMediumImageURI());
				
				if (item.getName() != null) {
					coverAd.setContentDescription(item.getName());
				}
				if(item.getContentModified() != null)
				{
					Log.d("BookshelfAdapter", "inside getview shelfitem contentmodified....."+item.getContentModified());
				}
				
				// A local thumbnail URI means the image is already on disk and is decoded here;
				// without one a broadcast asks for the thumbnail to be downloaded, with image type
				// 1 and the item's download URL.
				String mediumImageURI=item.getThumbImageURI();
				//Book thumbnail image is null... Initiate load process of thumbnail
				if (mediumImageURI!=null) 
				{
					
					Uri mediumUri=Uri.parse(item.getThumbImageURI());
					
					System.out.println("INSIDE BOOKSHELF ADAPTER :medium image uri is not null "+mediumUri) ;
					try {
				
						// The URI's path is opened as a file, and the stream is closed in finally
						// even when decoding throws.
						FileInputStream coverStream = new FileInputStream(mediumUri.getPath());
						try {
							coverAd.setCover(BitmapFactory.decodeStream(coverStream));
						} finally {
							coverStream.close();
						}
						System.gc();
			
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					System.out.println("INSIDE BOOKSHELF ADAPTER : thumbnail image download url is null"); 
					Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.downloadimage");
					broadcast.putExtra("download.book.id", item.getId()); 
					broadcast.putExtra("catalog.image.type",1);
					broadcast.putExtra("catalog.image.url",item.getThumbImageDownloadURL());
					this.context.sendBroadcast(broadcast); 
				}
				// Pins the expiry badge to the cover's bottom-right corner, inset 15 from the
				// right and 55 from the bottom.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_BOTTOM , R.id.bookshelf_item_booktemplate);
				params.addRule(RelativeLayout.ALIGN_RIGHT , R.id.bookshelf_item_booktemplate);
				Log.i("BookShelfAdapter", "coverAd.getPaddingRight()...." + coverAd.getPaddingRight());
				params.setMargins(0, 0, 15, 55);
				expiryImage.setLayoutParams(params);
				
				
				// The badge shows only for downloaded books whose contentModified is "yes",
				// compared ignoring case. The same test in BookshelfListener decides whether a tap
				// offers the updated content.
				if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED && item.getContentModified() != null && item.getContentModified().equalsIgnoreCase("yes")){
					expiryImage.setVisibility(View.VISIBLE);
				}else{
					expiryImage.setVisibility(View.INVISIBLE);
				}

				if(!isDeviceTimeSettingChanged){
				
					coverAd.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD,item));
				}
				// Every cover gets the download action; BookshelfListener decides what to do from
				// the item's status when the tap happens.
				coverAd.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD,item));
				// Ids without an underscore are offered deletion only once downloaded, while ids
				// with an underscore are offered it in any status. Returning false reports the
				// long press as not consumed.
				coverAd.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						

						if(!item.getId().contains("_")){
							if(item.getDownloadStatus()==CatalogItem.STATUS_DOWNLOADED)
							{
								showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+" '"+
										item.getName()+"' "+context.getString(R.string.delete_confirmation_msg_suffix),
										context.getString(R.string.confirm),item);
							}	
						}else{
							showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+" '"+
									item.getName()+"' "+context.getString(R.string.delete_confirmation_msg_suffix),
									context.getString(R.string.confirm),item);
						}
						

					
						return false;
					}
				});


				// Status sets the overlay: downloading shows a 0 to 100 progress bar filled to the
				// item's percentage, waiting shows the waiting indicator, downloaded clears it.
				if(item.getDownloadStatus()==CatalogItem.STATUS_DOWNLOADING)
				{	
					coverAd.setWaiting(false);
					coverAd.setShowDownloadProgressView(true);
					coverAd.setMaxDownloadProgress(100); 
					coverAd.setMinDownloadProgress(item.getDownloadPercentage());
				}
				else if(item.getDownloadStatus()==CatalogItem.STATUS_WAITING)
				{	
					coverAd.setWaiting(true);
					coverAd.setShowDownloadProgressView(false);
				}
				else if(item.getDownloadStatus()==CatalogItem.STATUS_DOWNLOADED)
				{	
					coverAd.setWaiting(false);
				}
				else if(item.getDownloadStatus()==6)
				{	
					// The error dialog appears only for the item whose id was last stored through
					// setItemId. Its OK button deletes the partial book with the updated-book flag
					// set.
					if(getItemId().equals(item.getId()))
					{							
						if(getConnectionId().equals("downloadnu"))
						{
							coverAd.setWaiting(false);
							coverAd.setShowDownloadProgressView(false);
							showAlertMessageError(context.getString(R.string.error_download),
									context.getString(R.string.error_alertbox_heading),item);
						}
						else if(getConnectionId().equals("connection"))
						{	
							showAlertMessageError(context.getString(R.string.error_network),
									context.getString(R.string.error_alertbox_heading),item);
						}
						else if(getConnectionId().equals("fileNotFoundException"))
						{	
							showAlertMessageError(context.getString(R.string.error_file_not_found),context.getString(R.string.error_alertbox_heading),item);
						}
						else if(getConnectionId().equals("limit_exceeded"))
						{	
							// For the download-limit case the heading is the short title of the
							// shelf item the client looks up by the stored id.
							showAlertMessageError(context.getString(R.string.download_limit_error), client.getShelfItem(getItemId()).getShortTitle(), item);
						}



						// Resetting the tag to a value that matches none of the branches keeps the
						// next getView of this item from showing the same dialog again.
						setConnectionId("xyzerror");
					}
				}


				// The progress view stays only while a download is running or paused; every other
				// status hides it, including the waiting branch above.
				if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING || item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOAD_PAUSED)
				{
					System.out.println("getDownloadPercentage()=*****  "+item.getDownloadUrl());
				}
				else
				{
					coverAd.setShowDownloadProgressView(false);	
				}
				// Covers not yet downloaded and expired covers both get the same setAlpha(60)
				// treatment.
				if(item.getDownloadStatus()!=CatalogItem.STATUS_DOWNLOADED){
					coverAd.setAlpha(60);
				}
				try {
					isExpired = (isExpired(item)==EXPIRED);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(isExpired){
					coverAd.setAlpha(60);
				}

				// The delete icon appears only in delete mode and only for downloaded books;
				// otherwise it is GONE so it takes no space in the cell.
				ImageView imageView=(ImageView)column.findViewById(R.id.bookshelf_item_delete);
				if(deleteMode && item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED)
				{
					imageView.setVisibility(View.VISIBLE);	
					imageView.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DELETE,item));

				}	
				else
					imageView.setVisibility(View.GONE);
			}
		}

		Log.i("", "getView else:end");
		return rowView;
	}

	/**
	 * Non-cancelable notice whose only button closes it.
	 */
	public void showAlert(String msg,String heading) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(heading);

		alertDialog.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = alertDialog.create();

		alert.show();
	}

	/**
	 * This method will show message and confirm.
	 * @param message
	 * @param listener
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
		// Cancel has a null listener, so pressing it just closes the dialog.
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("OK", listener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}

	/**
	 * This method will check network Connection
	 * @return
	 */
	boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
			{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}


	/**
	 * This method update the screen on download error.  
	 * @param message
	 * 			Error Message
	 * 
	 * @param heading
	 * 			Set Heading for the error message
	 * @param item
	 * 			
	 */
	public void showAlertMessageError(String message, String heading, final ShelfItem item) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(heading);
		alertDialog.setMessage(message)
		.setCancelable(false)
		.setNegativeButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int id) {
				dialog.dismiss();
				deleteDownloadedBook(item,true);
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}


	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// viewCount comes from page geometry, so this reports whether a page has any rows rather
		// than whether any items were fetched.
		return viewCount==0;
	}
	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#registerDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers receive the notifyChanged and notifyInvalidated calls made on dataObservable.
		dataObservable.registerObserver(observer);
	}


	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataObservable.unregisterObserver(observer);
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#moveNext()
	 */
	@Override
	public void moveNext() {
		// Advances only while items remain past the current page, e.g. page 2 of size 12 with 30
		// items: 24 < 30, so offset becomes 24 and the page becomes 3; with 24 items it stops.
		// Observers are notified after the fetch so they see the new items.
		if((currentPage * pageItemCount)<totalCount)
		{
			offset=offset+pageItemCount;
			fetchData(offset);
			currentPage++;
			dataObservable.notifyChanged();
		}
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#movePrevious()
	 */
	@Override
	public void movePrevious() {
		// Does nothing on page 1; the offset is clamped so it never goes below 0.
		if(currentPage>1)
		{
			if(offset>0)
			{
				offset=Math.max(0, offset-pageItemCount);
			}
			fetchData(offset);
			currentPage--;
			dataObservable.notifyChanged();

		}

	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#refreshPage()
	 */
	@Override
	public void refreshPage()
	{	
		// When the context is the Bookshelf activity its tabs are updated first. The reload keeps
		// the current offset and currentPage.
		if(context instanceof Bookshelf){
			((Bookshelf)context).setVisibilityTab();	}
		fetchData(offset);
		dataObservable.notifyChanged();
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#refreshAdaper()
	 */
	@Override
	public void refreshAdaper() {
		// Redraws from the items already loaded, without querying the client.
		dataObservable.notifyChanged();		
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getFirstPosition()
	 */
	@Override
	public int getFirstPosition() {
		// One-based position of the first item shown, e.g. offset 12 gives 13 and offset 0 gives
		// 1.
		return offset>=pageItemCount?(offset+1):1;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getLastPosition()
	 */
	@Override
	public int getLastPosition() {
		// One-based position of the last item shown, e.g. offset 24 with 6 fetched gives 30. The
		// result is also cached in currentBooksCount for getCurrentBooksCount.
		currentBooksCount = offset+itemsCount;
		return currentBooksCount;
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#getTotalItemsCount()
	 */
	@Override
	public int getTotalItemsCount() {
		return totalCount;
	}

	/**
	 * This method will return the current book size
	 * @return
	 */
	public int getCurrentBooksCount() {
		return currentBooksCount;
	}

	/**
	 * This method will reset the current book count
	 */

	public void resetCurrentBooksCount() {
		// Only clears the cached value; the next getLastPosition sets it again.
		currentBooksCount=0;
	}

	/**
	 * Set the total count of item
	 * @param totalCount
	 * 			total count of items
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	/**
	 * notifyInvalidated rather than notifyChanged tells observers the current data is invalid so
	 * they rebuild; items are not refetched.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		dataObservable.notifyInvalidated();
	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#sortBy(int, java.lang.String)
	 */
	@Override
	public void sortBy(int sortBy, String keyword)
	{
		// The checks run in sequence and a later match overwrites filter: 0 clears it, 1 gives
		// "one", 2 "two", 20 "three", 21 "four". A value matching none of the checks keeps the
		// previous filter. refreshPage then reloads at the current offset.
		this.sortBy=sortBy;
		this.keyword=keyword;
		if(sortBy==0 ||sortBy==3)
		{
			filter=null;
		}

		if(sortBy==1  || sortBy==3)
		{
			filter="one";
		}

		if(sortBy==2  || sortBy==3)
		{
			filter="two";
		}
		if(sortBy==20  || sortBy==3)
		{
			filter="three";
		}
		if(sortBy==21 || sortBy==3)
		{
			filter="four";
		}

		refreshPage();


	}

	@Override
	public void sortBy(int sortBy, String keyword,int defaultSortBy)
	{
		// A sortBy of 0 stores defaultSortBy as the sort, but the filter is still chosen from the
		// raw argument, so 0 also clears the filter.
		if(sortBy==0){
			this.sortBy=defaultSortBy;
		}else{
			this.sortBy=sortBy;
		}
		
		this.keyword=keyword;
		if(sortBy==0 ||sortBy==3)
		{
			filter=null;
		}

		if(sortBy==1  || sortBy==3)
		{
			filter="one";
		}

		if(sortBy==2  || sortBy==3)
		{
			filter="two";
		}
		if(sortBy==20  || sortBy==3)
		{
			filter="three";
		}
		if(sortBy==21 || sortBy==3)
		{
			filter="four";
		}

		refreshPage();


	}

	/* 
	 * @see com.zendanor.client.android.bookstore.adapters.BaseAdapter#filterByCategory(int, java.lang.String)
	 */
	public void filterByCategory(int value, String key)
	{
		// Category filtering resets the sort to 0 and clears the keyword; value 0 removes the
		// filter, and any other value makes key the filter. The offset is kept.
		this.sortBy=0;
		this.keyword=null;
		if(value==0)
		{
			this.filter=null;
		}
		else
		{
			this.filter=key;
		}
		refreshPage();
	}

	@Override
	public void filterByCategory(int value, String key,int defaultSortBy)
	{
		// Same as the two-argument form, but the sort becomes defaultSortBy instead of 0.
		this.sortBy=defaultSortBy;
		this.keyword=null;
		if(value==0)
		{
			this.filter=null;
		}
		else
		{
			this.filter=key;
		}
		refreshPage();
	}

	/**
	 * Delete confirmation. OK first stops the video download service when the app's loaded
	 * playlist belongs to this book, then deletes the book, clears its "print"+id preferences and
	 * its video records. The refresh broadcast and refreshPage run even if a step inside the try
	 * throws.
	 */
	public void showAlertMessage(String message, String heading, final ShelfItem bookItem) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(heading);

		alertDialog.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int id) {
				try
				{
					ahaapp = (AhaApplication) context.getApplicationContext();
					
					if(ahaapp.getNewPlayListModelData()!=null){
						if(ahaapp.getBookId().equals(bookItem.getId())){
					Intent intent = new Intent(context , DownLoadVideoService.class);							  		  
					intent.setAction("stop down load "); 
					context.startService(intent);
					
						}
					}
					deleteDownloadedBook(bookItem,false);
					//clear the book's print preferences
					context.getSharedPreferences("print"+bookItem.getId(), Context.MODE_PRIVATE).edit().clear().commit();
					//delete videodb 
					VideoInformations videoinfo=new VideoInformations(context, bookItem.getId());
					videoinfo.deleteAll();
					videoinfo.close();

				}
				catch (Exception e) {
					e.printStackTrace();
				}
				Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");	
				broadcast.putExtra("item", bookItem.getId());
				context.sendBroadcast(broadcast);					
				refreshPage();

			}
		});
		alertDialog.setNegativeButton(R.string.txt_cancle,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * No end date means NOT_EXPIRED. Otherwise the end date is parsed by DateUtility, and a parse
	 * failure propagates as ParseException: getView then treats the item as expired and
	 * BookshelfListener as not expired. EXPIRED returns at once, NEARLY_EXPIRE is kept, and any
	 * other result stays NOT_EXPIRED.
	 */
	public Integer isExpired(ShelfItem item) throws ParseException
	{
		String subEndDate = item.getSubscriptionEndDate();
		Integer dateValue = NOT_EXPIRED; 
		if(subEndDate != null){
			Date uuidDate  = getComparedCurrentDate();

			Date subEndDt = DateUtility.formateDate(item.getSubscriptionEndDate());
			Logger.debug(getClass(), "comparedDate::"+uuidDate);
			Logger.debug(getClass(), "subEndDate::"+subEndDt+"::"+item.getSubscriptionEndDate());
			Integer expiredValue = DateUtility.findExpired(uuidDate, subEndDt);

			if(expiredValue.compareTo(EXPIRED) == 0){
				dateValue = EXPIRED;
				return dateValue;
			}
			
			if(expiredValue.compareTo(NEARLY_EXPIRE) == 0){
				dateValue = NEARLY_EXPIRE;
			}
		}


		return dateValue;
	}
	
	
	private Date getComparedCurrentDate() {
		// Now is formatted and parsed back with this pattern so it has the same minute precision
		// as the stored value before the two are compared.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yy|HH:mm|z");

		Calendar c = Calendar.getInstance();
		Date cDate = c.getTime();

		String currentCalDate=dateFormatter.format(cDate);
		SharedPreferences uuid = m_urlpersist
				.createPreference("uuid");
		String uuidDate = uuid.getString("Date", "");

		// use the later of the device date and the stored uuid date
		Date compDate= null;
		try{
			Date dCalDate=dateFormatter.parse(currentCalDate);
			Date dUUIDDate=dateFormatter.parse(uuidDate);
			// The later date wins, e.g. a device clock set back below the stored date still yields
			// the stored date. If either parse fails the trace is printed and null is returned.
			if(dCalDate.compareTo(dUUIDDate)>0){

				compDate=dateFormatter.parse(currentCalDate);
			}else{

				compDate=dateFormatter.parse(uuidDate);
			}

		}catch(ParseException pe){
			pe.printStackTrace();
		}
		return compDate;
	}


	/**
	 * Null until the first delete tap creates the list.
	 */
	public List<ShelfItem> getMarkedDeleteItems() {
		return deleteList;
	}

	@Override
	public void loadCatalogPage(int page, String query) {

	}

	@Override
	public void resetSearchKeyword() {

	}

	@Override
	public void update(int pageItemCount, int pageColumnCount,
			int availableRowHeight) {
		// Changes geometry and rows per page without reloading, so items keep the old page size
		// until the next fetchData.
		this.pageColumnCount=pageColumnCount;
		this.pageItemCount=pageItemCount;
		System.out.println("Myavooo...2.......BookshelfAdapter.BookshelfAdapter maxRowHeight==>"+availableRowHeight);
		this.viewCount= pageItemCount/pageColumnCount;
	}

	/**
	 * getView compares these two values against each status-6 item to decide whether, and which,
	 * error dialog to show.
	 */
	public void setItemId(String itemid)
	{
		ItemId=itemid;
	}

	public String getItemId()
	{
		return ItemId;
	}

	public void setConnectionId(String connid)
	{
		Connection=connid;
	}

	public String getConnectionId()
	{
		return Connection;
	}

	/**
	 * The lookup returns null for an id with no entry, and the cast assumes the stored view is a
	 * CoverAd.
	 */
	public CoverAd getCoverColl(String id){
		return (CoverAd)BookshelfAdapter.this.coverAdCollection.get(id);
	}

	@Override
	public void downloadImageShelfConfigFile(String bookId)
	{
		// Broadcasts the client's catalog book for this id under "book.id"; readBook calls this
		// before opening a book.
		Log.d("IMAGESHELF", "BookshelfAdapter bookId = "+bookId);
		Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.downloadimageshelf");
		broadcast.putExtra("book.id", client.getCatalogBook(bookId));
		context.sendBroadcast(broadcast);
	}



	/**
	 * One listener per cover or delete icon, holding the tapped item and the action chosen in
	 * getView.
	 */
	class BookshelfListener implements View.OnClickListener
	{

		public static final int ACTION_DOWNLOAD=1;
		public static final int ACTION_DELETE=0;

		private ShelfItem item;
		private int action;

		public BookshelfListener(int action,ShelfItem item)
		{
			this.item=item;
			this.action=action;

		}
		@Override
		public void onClick(View view) {
			boolean isExpired;
			try {
				// Expiry is checked again on each tap; here a parse failure counts as not expired.
				isExpired = (isExpired(item)==EXPIRED) ? true:false;
			} catch (ParseException e) {
				isExpired=false;
				e.printStackTrace();		
			}
			// The delete action makes sure deleteList exists, then asks for confirmation through
			// the outer delete dialog.
			if(action==ACTION_DELETE)
			{
				if(Logger.isDebugLevel())
				{
					Logger.debug(getClass(), " Sending Bookself Item delete Intent ="+ view.getId());	
				}
				if(deleteList==null)
				{
					deleteList=new ArrayList<ShelfItem>();
				}
				BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+" '"+
						item.getName()+"' "+context.getString(R.string.delete_confirmation_msg_suffix),
						context.getString(R.string.confirm),item);
				
			}
			else
			{
				{

					// Statuses 7, 6 or 8 start a download, outside delete mode only: offline shows
					// a network notice; online broadcasts the whole item under "book.id" and
					// records a BOOK_DOWNLOAD analytics event with its id.
					if(item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6 
							|| item.getDownloadStatus() == 8)
					{
						if(!deleteMode)
						{
							Logger.debug(getClass(), " Sending Bookself Item  file downlaod Intent ="+ view.getId());
							
							if(!isOnline())
							{
								showAlert(context.getResources().getString(R.string.network_not_available),context.getResources().getString(R.string.network));
							}
							else
							{
								Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.downloadbook");
								broadcast.putExtra("book.id", item);
								context.sendBroadcast(broadcast);
								Map<String, String> flurryParams = new HashMap<String, String>();
								flurryParams.put("BOOK_ID", item.getId());
								FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", flurryParams);
							}
						}
					}


					else if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED)
					{

						// A downloaded book that has not expired either offers the updated
						// content, under the same contentModified test getView uses for the badge,
						// or opens at once. An expired book only gets a notice.
						if(!isExpired)
						{	
							if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED && item.getContentModified() != null && item.getContentModified().equalsIgnoreCase("yes")){
								showUpdateAlert("An updated version of the ebook is available. \n Would you like to download the updated content to your device?", "Download updated content",item);
							}else{
								readBook();
							}

						}
						else
						{
							showAlertMessage(context.getResources().getString(R.string.book_expired),context.getResources().getString(R.string.expired));	
						}		
					}

					else if(item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING)
					{
						// Tapping a running download asks whether to stop it when online; offline
						// shows the network notice. Html.fromHtml turns markup in the name into
						// plain text for the message.
						if(!deleteMode)
						{
							if(isOnline())
							{
								showStop(context.getString(R.string.stop_download_confirmation_msg_prefix)+
										" '"+Html.fromHtml(item.getName())+"' "+
										context.getString(R.string.stop_download_confirmation_msg_suffix), 
										context.getResources().getString(R.string.alert), item);
							}
							else
							{
								showAlert(context.getResources().getString(R.string.network_not_available),context.getResources().getString(R.string.network));
							}
						}
					}

					else if(item.getDownloadStatus() == CatalogItem.STATUS_WAITING)
					{
						// A waiting item still in the client's queue is taken out of it, its
						// stored status becomes 7 with arguments 0 and null, and a refresh
						// broadcast makes the shelf redraw it.
						if(!deleteMode && client.getConcurrentLinkedQueue()!=null &&
								client.getConcurrentLinkedQueue().contains(item.getId()))
						{
							client.getConcurrentLinkedQueue().remove(item.getId());
							StorageFactory.getInstance(context).getStorage().updateDownloadStatus(item.getId(), 7, 0, null);
							Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");
							context.sendBroadcast(broadcast);
						}
					}

				}
			}

		}
		/**
		 * Non-cancelable notice. The OK handler is empty, but AlertDialog buttons close the dialog
		 * by default.
		 */
		public void showAlertMessage(String message, String heading) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


			alertDialog.setTitle(heading);

			alertDialog.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.txt_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {

				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		/**
		 * With a stored entry for the book, fields 1 and 2 of its '@'-split value become the key
		 * and IV; a value with fewer than three fields throws ArrayIndexOutOfBoundsException.
		 * Without an entry both are null and the readers get null extras.
		 */
		public void readBook()
		{
			//get decryption key shared preference
			
			if(mDownloadPreferences.contains(item.getId())){
				String key_values = mDownloadPreferences.getString(item.getId(), "");

				key_string =key_values.split("@")[1];
				iv_string = key_values.split("@")[2];
				
			}else{
				key_string = null;
				iv_string = null;
			}
			downloadImageShelfConfigFile(item.getId());
			if(item.isPDF()==true){
				
				if(!deleteMode)
				{
					System.out.println("itemid...shelf"+item.getId()+"storage = "
							+storage);
					storage = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
					System.out.println("Inside On Post Execute  PDF Block");
					// PDFs open through an explicit ACTION_VIEW intent to SoldeBexMainActivity
					// with the file URI, plus the id, name, file path, key, IV and the item's
					// encryption key as extras.
					Uri documentData = Uri.fromFile(new File(item.getDownloadedFileLocation()));
					Intent launchPdfIntent = new Intent(Intent.ACTION_VIEW, documentData);
					Bundle infoBundle = new Bundle();

					launchPdfIntent.setClass(context, SoldeBexMainActivity.class);
					launchPdfIntent.putExtras(infoBundle);
					
					launchPdfIntent.putExtra("ReaderConstants.BOOK_ID",item.getId());
					launchPdfIntent.putExtra("book-name",item.getName());
					
					launchPdfIntent.putExtra("filepathbsa",item.getDownloadedFileLocation());
					launchPdfIntent.putExtra("iv_string",iv_string);
					launchPdfIntent.putExtra("key_string",key_string);
					launchPdfIntent.putExtra("BK_string",item.getEncKey());
					System.out.println("permission storage = "+storage);
					context.startActivity(launchPdfIntent);
				}
				else
				{
					BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+" '"+item.getName()+"' "
							+context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm),item);
				}
			}else if(item.isEPUB())
			{
				System.out.println("XXXBookshelfListener.onClick");
				if(!deleteMode)
				{
					// EPUBs open in ReaderActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, which
					// brings an existing instance forward instead of starting a new one. The
					// context must be a BaseActivity because of the cast that resets isEntered.
					Intent intent = new Intent();
					intent.setClass(context, ReaderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.zendanor.aha.android.bookstore.reader.catalog", item);
					intent.putExtra("app.bookid", item.getId());
					intent.putExtra("app.mybookshelfitem", item);
					intent.putExtra("iv_string",iv_string);
					intent.putExtra("key_string",key_string);
					((BaseActivity) context).isEntered=false;
					context.startActivity(intent);
				}
				else
				{
					BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+" '"+item.getName()+"' "
							+context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm),item);
				}
			}
			else
			{  
				// Books that are neither PDF nor EPUB only get a short "not supported" toast.
				Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
			}
		}



		/**
		 * Steps in order: delete the file and bookmarks, clear print preferences and video
		 * records, broadcast a refresh and reload the page, then broadcast a new download and tell
		 * the client the content was updated. When reached from showUpdateAlert, updatedBook and
		 * the listener's item are the same object.
		 */
		public void deleteAndRedownloadBook(ShelfItem updatedBook) {
			deleteDownloadedBook(updatedBook,false);
			context.getSharedPreferences("print"+updatedBook.getId(), Context.MODE_PRIVATE).edit().clear().commit();
			//delete videodb 
			VideoInformations videoinfo=new VideoInformations(context, updatedBook.getId());
			videoinfo.deleteAll();
			videoinfo.close();
			Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");	
			broadcast.putExtra("item", updatedBook.getId());
			context.sendBroadcast(broadcast);
			refreshPage();
			broadcast = new Intent("com.zendanor.aha.android.bookstore.downloadbook");
			broadcast.putExtra("book.id", item);
			context.sendBroadcast(broadcast);
			
			client.updateBookContentUpdated(item);

		}

		/**
		 * Download replaces the stored copy with the updated content; Cancel closes the dialog and
		 * opens the copy already on the device.
		 */
		public void showUpdateAlert(String message, String heading,
				final ShelfItem item) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

			alertDialog.setTitle(heading);

			alertDialog
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Download",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					deleteAndRedownloadBook(item);
				}
			});

			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.dismiss();
					readBook();
				}
			});

			AlertDialog alert = alertDialog.create();
			alert.show();
		}

		/**
		 * OK stops only when the client's download queue has a head: it sets the stop flag on the
		 * download basket, then deletes the partial book with the updated-book flag set.
		 */
		public void showStop(String message, String heading,final ShelfItem item) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


			alertDialog.setTitle(heading);

			alertDialog.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.txt_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					
					if(client.getConcurrentLinkedQueue()!=null &&
							client.getConcurrentLinkedQueue().peek()!=null)
					{
						client.getDownloadBasket().setStop(true, false);
						deleteDownloadedBook(item,true);
					}

				}
			});
			alertDialog.setNegativeButton(R.string.txt_cancle,
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = alertDialog.create();
			alert.show();
		}




		/**
		 * OK adds the listener's item to concurrentList if it is not already there and broadcasts
		 * a download request for it.
		 */
		public void showAlertMessage(String message, String heading,final View view) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


			alertDialog.setTitle(heading);

			alertDialog.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.txt_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					if(!concurrentList.contains(item))
					{
						concurrentList.add(item);
					}

					Intent broadcast = new Intent("com.zendanor.aha.android.bookstore.downloadbook");
					broadcast.putExtra("book.id", item);
					context.sendBroadcast(broadcast);	
					dialog.dismiss();
				}
			});
			alertDialog.setNegativeButton(R.string.txt_cancle,
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = alertDialog.create();
			alert.show();
		}
	}

	static class ViewHolder 
	{
		LinearLayout rootView;

	}

}
