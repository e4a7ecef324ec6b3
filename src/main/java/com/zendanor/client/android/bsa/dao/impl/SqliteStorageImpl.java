/*
 * Stores and reads local book data: settings, catalog books with their extra key/value rows,
 * bookshelf books, categories, image-shelf rows, text selections (highlights, notes, bookmarks and
 * PDF annotations), supported-language rows and print settings. Most calls go through the
 * ContentResolver to provider URIs, while the joins between supportedLanguages and ebooks run as
 * raw SQL on a database opened in the constructor. Multi-row writes are collected as
 * ContentProviderOperation lists and sent in one applyBatch call, and single-row writes call
 * insert, update or delete directly. Cursor mappers and ContentValues builders must agree on
 * column names, and several queries split books by whether their _id contains an underscore.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.CatalogLanguage;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfiguration;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBook;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.dao.model.SupportedLanguage;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage implemented with SqliteProvider
 *
 */
public class SqliteStorageImpl implements Storage
{
	private static final String TAG = SqliteStorageImpl.class.getSimpleName();

	/**
	 * Carries every provider read and write in this class; the batch methods pass the same fixed
	 * authority string to applyBatch, so operations built here must target URIs of that authority.
	 */
	private ContentResolver resolver;
	private Context mContext;
    private int offset=0;
    private int icount=0;
    /**
     * Readable handle from SQLLiteHelper, used only for rawQuery joins of supportedLanguages with
     * ebooks in the count and paging methods; all other access goes through the resolver.
     */
    private SQLiteDatabase mDatabase;
	
	/**
	 * Opening the readable database happens here, so building this object already touches the
	 * database file; the context is kept only for that helper.
	 */
	public SqliteStorageImpl(ContentResolver resolver, Context context) {
		super();
		this.resolver = resolver;
		this.mContext = context;

        mDatabase = new SQLLiteHelper( mContext ).getReadableDatabase();
	}

	/**
	 * Builds one insert per map entry and applies them all in a single batch, so a failed batch is
	 * printed and swallowed and the caller still gets 0. A null map, or one whose loop adds
	 * nothing, skips applyBatch entirely.
	 */
	@Override
	public int addSettings(Map<String, String> settings)
	{
		if( settings != null )
		{
			ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
			Set<String> keys = settings.keySet();
			// Each key becomes its own insert with the key and value columns; the map cannot hold
			// duplicate keys, so a batch never carries two inserts for one key from this map.
			for (String key : keys) {
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", settings.get(key));
				
				ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert( Settings.CONTENT_URI );
				operation.withValues(values);
				operationsList.add(operation.build());
			}
			// Avoids calling applyBatch with an empty list when the map is empty.
			if( !operationsList.isEmpty() )
			{
				try {
					resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
				} catch (RemoteException e) {
	
					e.printStackTrace();
				} catch (OperationApplicationException e) {
	
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * Inserts one key/value row and returns the new row id, which ContentUris.parseId reads from
	 * the last path segment of the returned URI; the long is narrowed to int by the cast.
	 */
	@Override
	public int addSetting(String key, String value) 
	{
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		Uri uri = resolver.insert( Settings.CONTENT_URI, values );
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Changes only the value column of rows whose key matches; the key is placed between single
	 * quotes in the selection, and the result is the provider's count of updated rows.
	 */
	@Override
	public int updateSetting(String key, String value) 
	{
		ContentValues values = new ContentValues();
		values.put("value", value);
		String selection = "key='"+key+"'";
		return resolver.update( Settings.CONTENT_URI, values, selection, null );
	}

	/**
	 * Reads rows whose key equals the argument into a map. If several rows share the key, each put
	 * overwrites the previous one, so the last row in cursor order wins.
	 */
	@Override
	public Map<String, String> getSettings(String key) 
	{
		Map<String, String> settings = null;
		String selection = "key='"+key+"'";
		Cursor cursor = resolver.query(Settings.CONTENT_URI, null, selection, null, null);
		if (cursor != null) {
			settings = new HashMap<String, String>();
			if( cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					settings.put(cursor.getString(cursor.getColumnIndex( "key" )), cursor.getString(cursor.getColumnIndex( "value" )));
				}
			}
			cursor.close();
			// An empty result becomes null, so callers see the same value for no matching row as
			// for a null cursor.
			if( settings.isEmpty() )
				settings = null;
		}
		return settings;
	}


	/**
	 * Returns the number of rows the provider deleted for that key, 0 when none matched.
	 */
	@Override
	public int deleteSetting(String key) 
	{
		String selection = "key = '" + key + "'";
		return resolver.delete( Settings.CONTENT_URI, selection, null );
	}

	/**
	 * Same loop as getSettings without a selection, so the map holds every stored key; repeated
	 * keys keep the value of the last row read, and no rows gives null.
	 */
	@Override
	public Map<String, String> getAllSettings() 
	{
		Map<String, String> settings = null;
		Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			settings = new HashMap<String, String>();
			if( cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					settings.put(cursor.getString(cursor.getColumnIndex( "key" )), cursor.getString(cursor.getColumnIndex( "value" )));
				}
			}
			cursor.close();
			if( settings.isEmpty() )
				settings = null;
		}
		return settings;
	}

	/**
	 * Returns the value column of the matching row, or null when none matches; with several
	 * matches the loop keeps overwriting serverUrl, so the last row read wins.
	 */
	@Override
	public String getServerCpUrlSettings (String key)
	{

		Log.d(TAG, "getServerCpUrlSettings key="+key);
        String serverUrl = null;
        String selection = "key='"+key+"'";
        Cursor cursor = resolver.query(Settings.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {

            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString ( cursor.getColumnIndex ( "value" ) );
                    serverUrl= value;
                }
            }
            cursor.close ();

        }

        return serverUrl;
	}

	/**
	 * Upserts each catalog book: a lookup by id decides between a full insert (followed by its
	 * extra-info inserts) and an update that writes only product_url and published_date. All
	 * lookups run before the batch, so two entries with the same new id in one list both become
	 * inserts. The list must not be null, since its size is logged first; the result is -1 when
	 * the batch throws and 0 otherwise.
	 */
	@Override
	public int addCatlogBooks(List<CatalogItem> books)
	{
        Log.d(TAG, "addCatlogBooks: books "+books.size());
		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		for (CatalogItem book : books) {
            // The lookup maps through getEBook(Cursor), which also queries the extra infos, so
            // each incoming book costs at least two queries before anything is written.
            CatalogItem bookExist=getCatalogItemFromCatalogTable(book.getId());
            if(bookExist==null){
                ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert( Catalogs.CONTENT_URI );
                operation.withValues(getEBook(book));
                operationsList.add(operation.build());
                // Extra-info rows are queued right after their book insert, so they are applied in
                // the same batch; existing books get no extra-info rows here.
                insertExtras(book, operationsList);
            }
            else{
                ContentProviderOperation.Builder operation = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
                // updateContentValuesCatalogItem copies two fields onto the stored item and
                // returns it, so the selection uses the id of the row the lookup found.
                operation.withSelection("_id='" + updateContentValuesCatalogItem(bookExist,book).getId() + "'", null);
                operation.withValues(getEBookUpdatedValues(book));
                operationsList.add(operation.build());
            }

		}
		if( !operationsList.isEmpty() )
		{
			try {
				resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

    /**
     * Queries the provider's per-id URI and maps each returned row; with several rows the last one
     * wins, and no rows or a null cursor gives null.
     */
    public CatalogItem getCatalogItemFromCatalogTable(String bookId) 
    {
        CatalogItem catalogItem = null;
        Uri uri = Catalogs.getUri( bookId );
        Cursor cursor = resolver.query( uri, null, null, null, null );
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    catalogItem = getEBook(cursor);
                }
            }
            cursor.close();
        }

        return catalogItem;
    }

    /**
     * Mutates the stored item in place with the incoming product URL and published date and hands
     * the same object back; the caller only reads its id.
     */
    private CatalogItem updateContentValuesCatalogItem(CatalogItem exisitngCatalogItem, CatalogItem newCatalogItem) {

        exisitngCatalogItem.setProductURL(newCatalogItem.getProductURL());
        exisitngCatalogItem.setPublishedDate(newCatalogItem.getPublishedDate());

        return  exisitngCatalogItem;
    }


    /**
     * Only these two columns are written when a catalog book already exists, so stored download
     * status, image URIs and file location keep their values.
     */
    private ContentValues getEBookUpdatedValues(CatalogItem eBook) {
        ContentValues values = new ContentValues();

        values.put("product_url", eBook.getProductURL());
        values.put("published_date", eBook.getPublishedDate());

        return values;
    }

	/**
	 * Adds one insert into AdditionalInfos per extra, each linked back through book_id. Nothing is
	 * added when the map is null or empty, and the operations land in the caller's list rather
	 * than being applied here.
	 */
	private void insertExtras(CatalogItem ebook,
			ArrayList<ContentProviderOperation> operationsList) {
		Map<String, String> extras = ebook.getExtraInfos();
		if( extras != null && !extras.isEmpty() )
		{
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				ContentProviderOperation.Builder ops = ContentProviderOperation.newInsert(AdditionalInfos.CONTENT_URI);
				ops.withValue( "key", key );
				ops.withValue( "value", extras.get(key) );
				ops.withValue("book_id", ebook.getId());
				operationsList.add(ops.build());
			}
		}
	}

	/**
	 * Returns every catalog row as a list, empty when the table is empty and null only when the
	 * resolver returns no cursor; each row also triggers its own extra-info query.
	 */
	@Override
	public List<CatalogItem> getCatalogBooks() 
	{
        Log.d(TAG, "getCatalogBooks: ");
		Cursor cursor = resolver.query( Catalogs.CONTENT_URI, null, null, null, null);
		if( cursor != null )
		{
            Log.d(TAG, "getCatalogBooks: cursor not null");
			List<CatalogItem> ebooks = new ArrayList<CatalogItem>();
			if( cursor.getCount() > 0)
			{
                Log.d(TAG, "getCatalogBooks: cursor count >0");
				while (cursor.moveToNext())
				{	
					ebooks.add(getEBook(cursor));
				}
			}
            Log.d(TAG, "getCatalogBooks: books size "+ebooks.size());
			cursor.close();
			return ebooks;
		}
		return null;
	}

	/**
	 * Inserts the full column set from getEBook(CatalogItem), _id and the extras search string
	 * included, and returns the new row id as an int.
	 */
	@Override
	public int addCatlogBook(CatalogItem ebook)
	{
		ContentValues values = getEBook(ebook);
		Uri uri = resolver.insert(Catalogs.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Overwrites every column that getEBook(CatalogItem) produces for the row whose _id matches,
	 * including download fields, so fields the item leaves unset overwrite stored ones.
	 */
	@Override
	public int updateCatlogBook(CatalogItem ebook)
	{
		ContentValues values = getEBook(ebook);
		String selection = "_id= '"+ebook.getId()+"'";
		return resolver.update(Catalogs.CONTENT_URI, values, selection, null);
	}
	
	/**
	 * When bookshelf is 0 the same thumb URI is also written to the bookshelf row with that id;
	 * the returned count comes only from the catalog update.
	 */
	@Override
	public int updateBookThumbImage(String bookId, String imageUri, int bookshelf)
	{
		ContentValues values = new ContentValues();
		values.put( "thumb_image_uri", imageUri );
		String selection = "_id= '"+bookId+"'";
		if( bookshelf == 0 )
			resolver.update(Bookshelfs.CONTENT_URI, values, selection, null);
		return resolver.update(Catalogs.CONTENT_URI, values, selection, null);
	}
	
	@Override
	public int updateCategory(String catId, String catName){
		return 0;
	}

	/**
	 * Deletes the catalog row with that id and returns the provider's count, 0 when no row
	 * matched.
	 */
	@Override
	public int deleteCatlogBook(String id)
	{
        Log.d(TAG, "deleteCatlogBook: "+id);
		String selection = "_id = '"+id+"'";
        return resolver.delete(Catalogs.CONTENT_URI, selection, null);
	}

	/**
	 * Upserts bookshelf books the same way addCatlogBooks does for catalog books: inserts use the
	 * full bookshelf column set, updates use getBookshelfUpdatedValues. Here any exception during
	 * the batch, not only the two checked ones, leads to -1; otherwise the result is 0.
	 */
	@Override
	public int addBookshelfBooks(List<ShelfItem> ebooks) 
	{
            if(Logger.isDebugLevel())
                Logger.debug(getClass(), "addBookshelfBooks() ------ ");

		    ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		    for (ShelfItem ebook : ebooks) {
                // Lookups run one by one before the batch, so two entries with the same new id in
                // the list both become inserts.
                ShelfItem bookExist=getBookshelfItemFromBookshelfTable(ebook.getId());
                if(bookExist==null){
                    ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert( Bookshelfs.CONTENT_URI );
                    operation.withValues(getBookshelf(ebook));
                    operationsList.add(operation.build());
                }
                else{
                    ContentProviderOperation.Builder operation = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
                    // The selection takes the id from the stored item returned by
                    // updateContentValuesShelfItem, which is the row the lookup found.
                    operation.withSelection("_id='" + updateContentValuesShelfItem(bookExist,ebook).getId() + "'", null);
                    operation.withValues(getBookshelfUpdatedValues(ebook));
                    operationsList.add(operation.build());
                }
		    }
		    if( !operationsList.isEmpty() )
		    {
			    try {
				    resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
			    } catch (RemoteException e) {
				    e.printStackTrace();
				    return -1;
			    } catch (OperationApplicationException e) {
				    e.printStackTrace();
				    return -1;
			    } catch (Exception e) {//catch any other exceptions
                    e.printStackTrace();
                    return -1;
                }
		    }
		    return 0;
    }

    /**
     * Copies the published date and ContentModified value onto the stored item in place and
     * returns it; only its id is used afterwards.
     */
    private ShelfItem updateContentValuesShelfItem(ShelfItem existingShelfItem, ShelfItem newShelfItem) {

        existingShelfItem.setPublishedDate ( newShelfItem.getPublishedDate () );
        existingShelfItem.setContentModified(newShelfItem.getContentModified());
        return  existingShelfItem;
    }




    /**
     * Update values for an existing bookshelf row: published_date always, video_enabled always
     * (with NO when the incoming value is null), and ContentModified only when it is not an empty
     * string. The incoming ContentModified must not be null, since equalsIgnoreCase is called on
     * it.
     */
    private ContentValues getBookshelfUpdatedValues(ShelfItem eBook) {
        ContentValues values = new ContentValues();

        values.put("published_date", eBook.getPublishedDate());
        if ( eBook.getVideo_enabled() != null ) {
            System.out.println ( "Update 1" );
            values.put ( "video_enabled", eBook.getVideo_enabled() );
        }
        else {
            System.out.println ( "Update 2" );
            values.put ( "video_enabled", "NO" );
        }

        // An empty ContentModified leaves the stored value in place; for example "" keeps the old
        // value, while "v2" replaces it.
        if(!eBook.getContentModified().equalsIgnoreCase("")){
            values.put( "ContentModified", eBook.getContentModified());
        }
        return values;
    }

    /**
     * Reads the bookshelf row through its per-id URI, with its extra infos, and returns the last
     * row mapped, or null when there is none.
     */
    @Override
    public ShelfItem getBookshelfItemFromBookshelfTable(String bookId)
    {
        ShelfItem shelfItem = null;
        Uri uri = Bookshelfs.getUri( bookId );
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    shelfItem = getBookshelf(cursor);
                }
            }
            cursor.close();
        }

        return shelfItem;
    }

	/**
	 * The userId argument is only logged; the delete removes every bookshelf row whose _id has no
	 * underscore, whatever user it belongs to, and returns the count.
	 */
	@Override
	public int deleteMyBookshelf( int userId ) 
	{
		Log.d(TAG, "deleteMyBookshelf: userid"+ userId);
        if(Logger.isDebugLevel())
            Logger.debug(getClass(), "deleteMyBookshelf() - id="+userId);


		// In LIKE an unescaped underscore matches any single character, so the backslash escape
		// makes it match a literal underscore: an _id of 12345 is deleted, 12_345 is kept.
		int i = resolver.delete(Bookshelfs.CONTENT_URI, "_id NOT LIKE '%\\_%' escape '\\'", null);
		if(Logger.isInfoLevel())
            Logger.info(getClass(), i + " Book deleted from MyBookshelf");
		return i;
	}

	/**
	 * Inserts the full bookshelf column set and returns the new row id narrowed to int.
	 */
	@Override
	public int addBookshelfBook(ShelfItem ebook)
	{
		ContentValues values = getBookshelf(ebook);
		Uri uri = resolver.insert(Bookshelfs.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Overwrites every column getBookshelf(ShelfItem) produces for the matching _id, read-progress
	 * and download fields included.
	 */
	@Override
	public int updateBookshelfBook(ShelfItem ebook)
	{
		ContentValues values = getBookshelf(ebook);
		String selection = "_id ='"+ebook.getId()+"'";
		return resolver.update(Bookshelfs.CONTENT_URI, values, selection, null);
	}

	/**
	 * Queues one bookshelf update per item with the values from getUpdateBookshelf, then one
	 * catalog update per item setting download_status to 7, and applies all of them in one batch.
	 * Bookshelf operations precede catalog ones in the list. Batch failures are printed and the
	 * method returns 0 in every case; items must not be null.
	 */
	@Override
	public int updateBookshelf(List<ShelfItem> items) 
	{
        if(Logger.isDebugLevel())
            Logger.debug(getClass(), "updateBookshelfBooks() - "+items.size());

   		ContentProviderOperation.Builder builder ;
   		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
   		for (ShelfItem item : items) 
   		{
   			builder = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
   			builder.withValues(this.getUpdateBookshelf(item));
   			// The id is bound as a selection argument here, so a quote inside an id needs no
   			// escaping in this method.
   			builder.withSelection("_id=?", new String[]{item.getId()});
   			if(Logger.isDebugLevel())
                   Logger.debug(getClass(), "updateBookshelf():bookshelf bookid:- "+item.getId());
   			operationsList.add(builder.build());
   		}
   		
   		for (ShelfItem item : items) 
   		{
   			builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
   			builder.withValue("download_status", 7);
            builder.withSelection("_id=?", new String[]{item.getId()});
   			if(Logger.isDebugLevel())
                   Logger.debug(getClass(), "updateBookshelf() catalog bookid:- "+item.getId());
   			operationsList.add( builder.build() );
   		}
   		// results is only logged; the return value does not depend on it.
   		ContentProviderResult[] results = null;
   		if( !operationsList.isEmpty() )
   		{
		    try {
		    	results = resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
                if(Logger.isDebugLevel())
		    	    Logger.debug(getClass(), "updateBookshelf() applying batch- "+results.length);
		    }
		    catch (RemoteException e) {
			    e.printStackTrace();
		    }
		    catch (OperationApplicationException e) {
			    e.printStackTrace();
		    }
   		}
    	return 0;
	}

	/**
	 * Builds a partial update for a bookshelf row: descriptive, subscription, rating,
	 * ContentModified and extras columns. Thumb and medium image URIs, download status,
	 * percentage, date and file location, read-progress columns and the account-related columns
	 * are left out, so those stored values survive this update.
	 */
	private ContentValues getUpdateBookshelf(ShelfItem ebook) 
	{
		ContentValues values = new ContentValues();
		
		values.put( "_id", ebook.getId() );
		values.put( "name", ebook.getName() );
		values.put( "short_title", ebook.getShortTitle() );
		values.put( "description", ebook.getDescription());
		values.put( "android_market_id", ebook.getAndroidMarketId());
		values.put( "categories", ebook.getCategories());
		values.put( "rating", ebook.getRating());
		values.put( "published_date", ebook.getPublishedDate());
		values.put( "thumb_image_url", ebook.getThumbImageDownloadURL());
		values.put( "medium_image_url", ebook.getMediumImageDownloadURL());
		
		values.put( "format", ebook.getFormat());
		
		values.put( "user_id", ebook.getUserId());
		values.put( "subscription_start_date", ebook.getSubscriptionStartDate());
		values.put( "subscription_end_date", ebook.getSubscriptionEndDate());
        values.put ( "ContentModified", ebook.getContentModified ());
		values.put( "user_rating", ebook.getUserRating());
		values.put( "extras", ebook.getExtraInfosSearch() );

        Log.d ( TAG, "getUpdateBookshelf:-" + ebook.getId () );
        return values;
	}

    /**
     * Deletes the bookshelf row with that id and returns the provider's count.
     */
    @Override
    public int deleteBookshelfBook(String id)
    {
        Log.d(TAG, "deleteBookshelfBook: deletebook id "+id);
        if(Logger.isDebugLevel())
            Logger.debug(getClass(), "deleteBookshelfBook() - id="+id);

        String selection = "_id= '"+id+"'" ;
        return resolver.delete(Bookshelfs.CONTENT_URI, selection, null);
    }

    /**
     * Unlike getCatalogBooks, an empty table gives null here as well as a null cursor, so callers
     * must check for null rather than for an empty list.
     */
    @Override
	public List<ShelfItem> getBookshelfItems() 
    {
    	Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
    	if (cursor != null) {
    		List<ShelfItem> ebooklist = new ArrayList<ShelfItem>();
    		if( cursor.getCount() > 0) {
    			while (cursor.moveToNext()) {
    				ebooklist.add(getBookshelf(cursor));
    				}
    			
    		}
    		cursor.close();
    		if( !ebooklist.isEmpty() )
    		    return ebooklist;
    	
    	}
    	return null;
    }

    /**
     * Maps one catalog row by column name. getColumnIndex returns -1 for a missing column, so the
     * cursor must carry all these columns; the raw SELECT * joins with ebooks supply them.
     */
    private CatalogItem getEBook(Cursor cursor)
	{
		CatalogItem ebook = new CatalogItem();
		ebook.setId(cursor.getString(cursor.getColumnIndex("_id")));
		ebook.setName(cursor.getString(cursor.getColumnIndex("name")));
		ebook.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
		ebook.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		ebook.setAndroidMarketId(cursor.getString(cursor.getColumnIndex("android_market_id")));
		ebook.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
		ebook.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
		ebook.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
		ebook.setThumbImageDownloadURL(cursor.getString(cursor.getColumnIndex("thumb_image_url")));
		ebook.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
		ebook.setMediumImageDownloadURL(cursor.getString(cursor.getColumnIndex("medium_image_url")));
		ebook.setProductURL(cursor.getString(cursor.getColumnIndex("product_url")));
		ebook.setMediumImageURI(cursor.getString(cursor.getColumnIndex("medium_image_uri")));
		ebook.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
		ebook.setDownloadPercentage(cursor.getInt(cursor.getColumnIndex("download_percentage")));
		ebook.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
		ebook.setDownloadedFileLocation(cursor.getString(cursor.getColumnIndex("downloaded_file_location")));
		// Loading extras issues one more query per row, so mapping 50 rows runs 50 extra queries.
		getExtras(ebook);
		return ebook;
	}

	/**
	 * Queries AdditionalInfos for the item's id and adds each key/value row to the item; a null
	 * cursor or no rows leaves the item's extras as they were.
	 */
	private void getExtras(CatalogItem ebook)
	{
		Uri uri = AdditionalInfos.getUri(ebook.getId());
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if( cursor != null )
		{
			String key;
			String value;
			if( cursor.getCount() > 0 )
			{
				while( cursor.moveToNext() )
				{
				    key = cursor.getString(cursor.getColumnIndex( "key" ));
				    value = cursor.getString(cursor.getColumnIndex( "value" ));
                    System.out.println("Testing_extras--> key "+ key+ " Value - "+ value);
					ebook.addAdditionalInfo(key, value);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Full catalog column set used by inserts and full updates. The extras column stores the
	 * item's flattened search string, which is what the SORTBY_LIKE filters search with extras
	 * like.
	 */
	private ContentValues getEBook(CatalogItem ebooks) 
	{
		ContentValues values = new ContentValues();
		
		values.put( "_id", ebooks.getId() );
		values.put( "name", ebooks.getName() );
		values.put( "short_title", ebooks.getShortTitle() );
		values.put( "description", ebooks.getDescription());
		values.put( "android_market_id", ebooks.getAndroidMarketId());
		values.put( "categories", ebooks.getCategories());
		values.put( "rating", ebooks.getRating());
		values.put( "published_date", ebooks.getPublishedDate());
		values.put( "thumb_image_url", ebooks.getThumbImageDownloadURL());
		values.put( "thumb_image_uri", ebooks.getThumbImageURI());
		values.put( "medium_image_url", ebooks.getMediumImageDownloadURL());
		values.put( "medium_image_uri", ebooks.getMediumImageURI());
		values.put( "product_url", ebooks.getProductURL());
		values.put( "download_status", ebooks.getDownloadStatus());
		values.put( "download_percentage", ebooks.getDownloadPercentage());
		values.put( "format", ebooks.getFormat());
		values.put( "downloaded_file_location", ebooks.getDownloadedFileLocation());
		values.put( "extras", ebooks.getExtraInfosSearch() );

		return values;
	}

	/**
	 * Maps a bookshelf row: the shared catalog columns first, then the shelf-only ones. Passing
	 * the ShelfItem to getExtras means ShelfItem must be a CatalogItem subtype, which is also what
	 * lets getCatalogBook return a mapped shelf row.
	 */
	private ShelfItem getBookshelf(Cursor cursor)
	{
		ShelfItem bookshelf = new ShelfItem();
		bookshelf.setId(cursor.getString(cursor.getColumnIndex("_id")));
		bookshelf.setName(cursor.getString(cursor.getColumnIndex("name")));
		bookshelf.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
		bookshelf.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		bookshelf.setAndroidMarketId(cursor.getString(cursor.getColumnIndex("android_market_id")));
		bookshelf.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
		bookshelf.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
		bookshelf.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
		bookshelf.setThumbImageDownloadURL(cursor.getString(cursor.getColumnIndex("thumb_image_url")));
		bookshelf.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
		bookshelf.setMediumImageDownloadURL(cursor.getString(cursor.getColumnIndex("medium_image_url")));
		bookshelf.setMediumImageURI(cursor.getString(cursor.getColumnIndex("medium_image_uri")));
		bookshelf.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
		bookshelf.setDownloadPercentage(cursor.getInt(cursor.getColumnIndex("download_percentage")));
		bookshelf.setDownloadedFileLocation(cursor.getString(cursor.getColumnIndex("downloaded_file_location")));
		bookshelf.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
		
		// Extras are fetched in the middle of the mapping with a separate query; the outer cursor
		// position is untouched because the extras use their own cursor.
		getExtras(bookshelf);
		bookshelf.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		bookshelf.setDownloadDate(cursor.getString(cursor.getColumnIndex("download_date")));
		bookshelf.setSubscriptionStartDate(cursor.getString(cursor.getColumnIndex("subscription_start_date")));
		bookshelf.setSubscriptionEndDate(cursor.getString(cursor.getColumnIndex("subscription_end_date")));
		bookshelf.setReadCount(cursor.getInt(cursor.getColumnIndex("read_count")));
		bookshelf.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
		bookshelf.setLastReadpage(cursor.getInt(cursor.getColumnIndex("last_read_page")));
		bookshelf.setLastReadDate(cursor.getString(cursor.getColumnIndex("last_read_date")));
		bookshelf.setUserRating(cursor.getInt(cursor.getColumnIndex("user_rating")));

		bookshelf.setAccountId(cursor.getString(cursor.getColumnIndex("account_Id")));
		bookshelf.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
		bookshelf.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		bookshelf.setLastReadPercent(cursor.getFloat(cursor.getColumnIndex("lastReadPercent")));
		bookshelf.setSiteId(cursor.getString(cursor.getColumnIndex("siteId")));
        bookshelf.setInstitutionID(cursor.getString(cursor.getColumnIndex("institutionID")));
        bookshelf.setUniqueKey(cursor.getString(cursor.getColumnIndex("uniqueKey")));
        bookshelf.setEntitlementUrl(cursor.getString(cursor.getColumnIndex("entitlementUrl")));
        bookshelf.setServerUrl(cursor.getString(cursor.getColumnIndex("serverUrl")));
        bookshelf.setEncKey(cursor.getString(cursor.getColumnIndex("encKey")));
        bookshelf.setBookType(cursor.getInt(cursor.getColumnIndex("bookType")));
        bookshelf.setVideo_enabled(cursor.getString(cursor.getColumnIndex("video_enabled")));
        bookshelf.setContentModified(cursor.getString(cursor.getColumnIndex("ContentModified")));

        return bookshelf;
	}
	
	/**
	 * Maps one image-shelf row; the description is read from the column spelled desecription, the
	 * same spelling getImageDescription uses, so both must change together with the table.
	 */
	private ImageShelfVO getImageshelf(Cursor cursor){
		
		ImageShelfVO imgaeshelf = new ImageShelfVO();
		
		imgaeshelf.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
		imgaeshelf.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		imgaeshelf.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));		
		imgaeshelf.setDescription(cursor.getString(cursor.getColumnIndex("desecription")));		
		imgaeshelf.setChapterId(cursor.getString(cursor.getColumnIndex("chap_id")));
		imgaeshelf.setDownloadedDate(cursor.getString(cursor.getColumnIndex("last_updated")));
		imgaeshelf.setPath(cursor.getString(cursor.getColumnIndex("image_uri")));
		imgaeshelf.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));

		return imgaeshelf;
		
	}
	
	/**
	 * Full bookshelf column set for inserts and full updates; video_enabled and ContentModified
	 * are written as given, null included, unlike getBookshelfUpdatedValues which supplies NO for
	 * a missing video value.
	 */
	private ContentValues getBookshelf(ShelfItem ebooks) 
	{
		ContentValues values = new ContentValues();
		
		values.put( "_id", ebooks.getId() );
		values.put( "name", ebooks.getName() );
		values.put( "short_title", ebooks.getShortTitle() );
		values.put( "description", ebooks.getDescription());
		values.put( "android_market_id", ebooks.getAndroidMarketId());
		values.put( "categories", ebooks.getCategories());
		values.put( "rating", ebooks.getRating());
		values.put( "published_date", ebooks.getPublishedDate());
		values.put( "thumb_image_url", ebooks.getThumbImageDownloadURL());
		values.put( "thumb_image_uri", ebooks.getThumbImageURI());
		values.put( "medium_image_url", ebooks.getMediumImageDownloadURL());
		values.put( "medium_image_uri", ebooks.getMediumImageURI());
		values.put( "format", ebooks.getFormat());
		
		values.put( "user_id", ebooks.getUserId());
		values.put( "download_status", ebooks.getDownloadStatus());
		values.put( "download_percentage", ebooks.getDownloadPercentage());
		values.put( "download_date", ebooks.getDownloadDate());
		values.put( "downloaded_file_location", ebooks.getDownloadedFileLocation());
		values.put( "subscription_start_date", ebooks.getSubscriptionStartDate());
		values.put( "subscription_end_date", ebooks.getSubscriptionEndDate());
		values.put( "read_count", ebooks.getReadCount());
		values.put( "read_status", ebooks.getReadStatus());
		values.put( "last_read_page", ebooks.getLastReadpage());
		values.put( "last_read_date", ebooks.getLastReadDate());
		values.put( "user_rating", ebooks.getUserRating());
		values.put( "extras", ebooks.getExtraInfosSearch() );

		values.put( "account_Id", ebooks.getAccountId());
		values.put( "fileSize", ebooks.getFileSize());
		values.put( "author", ebooks.getAuthor());
		values.put( "lastReadPercent", ebooks.getLastReadPercent());
		values.put( "siteId", ebooks.getSiteId());
        values.put( "institutionID", ebooks.getInstitutionID());
        values.put( "uniqueKey", ebooks.getUniqueKey());
        values.put( "entitlementUrl", ebooks.getEntitlementUrl());
        values.put( "serverUrl", ebooks.getServerUrl());
        values.put( "encKey", ebooks.getEncKey());
        values.put( "bookType", ebooks.getBookType());
        values.put( "video_enabled", ebooks.getVideo_enabled ());
        values.put( "ContentModified", ebooks.getContentModified ());


		return values;
	}

	/**
	 * Inserts one category from getCategory(Category) and returns the new row id narrowed to int.
	 */
	@Override
	public int addCategory(Category category) 
	{

		ContentValues values = getCategory(category);
		Uri uri = resolver.insert(Categories.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Queues a plain insert per category with no existence check and applies them in one batch;
	 * batch failures are printed and 0 is returned either way. The list must not be null.
	 */
	@Override
	public int addCategories(List<Category> categories)
	{
        if(Logger.isDebugLevel())
            Logger.debug(getClass(), "addCategories() - ");

		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		for (Category category : categories)
		{
			ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert( Categories.CONTENT_URI );
			operation.withValues(getCategory(category));
			operationsList.add(operation.build());
		}
		if( !operationsList.isEmpty() )
		{
			try {
				resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Binds the id as a selection argument and returns 0 whatever the delete count is.
	 */
	@Override
	public int deleteCategory(String id) {
		resolver.delete(Categories.CONTENT_URI, "_id=?", new String[]{ id });
		return 0;
	}

	/**
	 * Returns all categories, an empty list when there are none and null only when no cursor comes
	 * back.
	 */
	@Override
	public List<Category> getCategories() 
	{
		
    	Cursor cursor = resolver.query(Categories.CONTENT_URI, null, null, null, null);
    	if (cursor != null) {
    		List<Category> categorylist = new ArrayList<Category>();
    		if( cursor.getCount() > 0) {
    			while (cursor.moveToNext()) {
    				categorylist.add(getCategory(cursor));
    				}
    			
    		}
    		cursor.close();
    		return categorylist;
    	
    	}
    	return null;

	}

	/**
	 * Same mapping as getCategories restricted to rows whose parent_id equals the given id; the id
	 * is placed between single quotes in the selection.
	 */
	@Override
	public List<Category> getSubCategories(String categoryId) {

		final String selection = "parent_id='" + categoryId + "'";

    	Cursor cursor = resolver.query(Categories.CONTENT_URI, null, selection, null, null);
    	if (cursor != null) {
    		List<Category> categorylist = new ArrayList<Category>();
    		if( cursor.getCount() > 0) {
    			while (cursor.moveToNext()) {
    				categorylist.add(getCategory(cursor));
    				}
    			
    		}
    		cursor.close();
    		return categorylist;
    	
    	}
    	return null;
	
	}

	/**
	 * Reads id, name and level, with name and level taken from the columns spelled catogery_name
	 * and catogery_level, matching the writer below.
	 */
	private Category getCategory(Cursor cursor)
	{
		Category category = new Category();
		category.setId(cursor.getString(cursor.getColumnIndex("_id")));
		category.setName(cursor.getString(cursor.getColumnIndex("catogery_name")));
		category.setLevel(cursor.getInt(cursor.getColumnIndex("catogery_level")));
		return category;
	}
	
	/**
	 * Column set for a category insert, including parent_id, which getSubCategories filters on.
	 */
	private ContentValues getCategory(Category category) 
	{
		ContentValues values = new ContentValues();
		
		values.put( "_id", category.getId() );
		values.put( "catogery_name", category.getName());
		values.put( "catogery_level", category.getLevel());
		values.put( "parent_id", category.getParentCategoryId());
		return values;
	}

	
	/**
	 * Writes status, percentage and file location to the catalog row first and then the bookshelf
	 * row with the same id; the returned count is the bookshelf one only.
	 */
	@Override
	public int updateDownloadStatus(String id, int downloadStatus,
			int downloadPercentage, String downloadedFileLocation) 
	{

		ContentValues values = new ContentValues();
		values.put( "download_status", downloadStatus );
		values.put( "download_percentage", downloadPercentage);
		values.put( "downloaded_file_location", downloadedFileLocation);
		String selection = "_id ='"+id+"'";
		resolver.update(Catalogs.CONTENT_URI, values, selection, null);
		return resolver.update(Bookshelfs.CONTENT_URI, values, selection, null);
	}

	/**
	 * Resets download_status and download_percentage to 0 on every catalog row whose _id has no
	 * underscore, and returns how many rows changed.
	 */
	@Override
	public int updateDownloadStatus() 
	{
		ContentValues values = new ContentValues();
		values.put( "download_status", 0 );
		values.put( "download_percentage", 0);
		return resolver.update(Catalogs.CONTENT_URI, values, "_id NOT LIKE '%\\_%' escape '\\'", null);
	}


	/**
	 * Projecting only _id keeps the cursor small, since only its row count is used.
	 */
	@Override
	public int getCatalogsCount() {
		Log.d(TAG, "getCatalogsCount: ");
        String[] projection = { "_id" };
        Cursor cursor = resolver.query( Catalogs.CONTENT_URI, projection, null, null, null );
		int count = cursor.getCount();
        Log.d(TAG, "getCatalogsCount: count "+count);
        cursor.close();
		return count;
	}

	/**
	 * Counts catalog books for a filter, search text, category and language. With no search text
	 * and a category, it counts a raw join of supportedLanguages and ebooks by language plus a
	 * status or category condition. Otherwise it builds a where clause and either counts through
	 * the catalog URI, when languageFilter is QUERY_EBOOKS_TABLE, or counts a raw join by language
	 * with or without the search text.
	 */
	@Override
	public int getCategoryCount(int filter, String name , String category, String languageFilter)
    {
        // This branch needs languageFilter to be bound into a LIKE pattern; a language of en
        // becomes %en%, which matches any stored language string containing en.
        if (name == null && category != null) {


            String sqlQuery;
            String[] args;
            // Category values are matched case-insensitively, so ONE and one take the same branch
            // and count rows with download_status 7.
            if (category.equalsIgnoreCase ( "one" )) {
                sqlQuery = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.download_status = 7 ORDER BY name ASC";
                args = new String[]{ "%" + languageFilter + "%" };
            }
            else if(category.equalsIgnoreCase ( "two" )){

                sqlQuery = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.download_status = 2 ORDER BY name ASC";
                args = new String[]{ "%" + languageFilter + "%" };
            }
            else{
                // Here the category is matched as a plain substring of ebooks.categories, without
                // the double quotes the where clause below requires.
                sqlQuery = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.categories LIKE ? ORDER BY name ASC";
                args = new String[]{ "%" + languageFilter + "%", "%" + category + "%" };
            }
            Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getCategoryCount 1085: " + sqlQuery + " " + category + " " + languageFilter);
            // The raw query reads from mDatabase, so it sees the tables directly rather than
            // through the provider.
            Cursor mCursor = mDatabase.rawQuery( sqlQuery, args);
            int count = mCursor.getCount();
            mCursor.close();
            return count;

        } else
            {
            // searchText keeps the unescaped text for bound arguments while name is escaped for
            // the literal SQL: O'Neil stays O'Neil in the bound pattern %O'Neil% and becomes
            // O''Neil inside the string literal.
            String searchText = name;
            // quotes in the search text are escaped so it stays inside the SQL literal
            if (name != null)
                name = name.replace("'", "''");
            String where = null;
            // Only one of the three filter kinds applies; SORTBY_LIKE searches name, extras and
            // description joined with OR.
            if (filter == SORTBY_LIKE)
                where = "name like '%" + name + "%'"
                  + " OR extras like '%" + name + "%'"
                  + " OR description like '%" + name + "%'";
            else if (filter == SORTBY_YETTODOWNLOAD)
                where = "download_status = 7";
            else if (filter == SORTBY_DOWNLOADED)
                where = "download_status = 2";
            // The category condition applies only when the filter set no where clause. The
            // category is wrapped in double quotes inside the pattern, so ab does not match a
            // stored "abc", while one and two swap in a download status condition.
            if (category != null && where == null) {

                where = "categories like '%\"" + category + "\"%'";
                if (category.equalsIgnoreCase ( "one" )) {
                    where = "download_status = 7";
                }
                if (category.equalsIgnoreCase ( "two" )) {
                    where = "download_status = 2";
                }

            }

            // When filter is none of the sort constants, order stays null and the provider's
            // default order is used.
            String order = null;
            if (filter == SORTBY_TITLE_ASC)
                order = "short_title asc";
            else if (filter == SORTBY_TITLE_DESC)
                order = "short_title desc";
            else if (filter == SORTBY_NAME_DESC)
                order = "name desc";
            else if (filter == SORTBY_NAME_ASC)
                order = "name asc";
            else if (filter == SORTBY_PUBLISHED_DATE_ASC)
                order = "published_date IS NULL, published_date asc, name asc";
            else if (filter == SORTBY_PUBLISHED_DATE_DSC)
                order = "published_date IS NULL, published_date desc, name desc";

            Cursor cursor;

            // QUERY_EBOOKS_TABLE selects the provider path; any other value is treated as a
            // language pattern, and languageFilter must not be null here because equalsIgnoreCase
            // is called on it.
            if (languageFilter.equalsIgnoreCase ( "QUERY_EBOOKS_TABLE" )) {
                cursor = resolver.query ( Catalogs.CONTENT_URI, null, where, null, order );

                int count = cursor.getCount ();
                cursor.close ();
                Log.i ( this.getClass ().getSimpleName (), "SqliteStorageImpl------ getCategoryCount 1149: " + count );
                return count;
            } else {

                // The join queries in this branch filter by language and search text only; the
                // where clause built above is used only by the provider query.
                String query = null;
                if (name != null) {
                    query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND (ebooks.name LIKE ? OR ebooks.extras LIKE ? OR ebooks.description LIKE ?) ORDER BY " + order;
                    String searchPattern = "%" + searchText + "%";

                    // The same pattern is bound three times, once for each searched column, with
                    // the language pattern first to match the placeholder order.
                    Cursor mCursor = mDatabase.rawQuery ( query, new String[]{ "%" + languageFilter + "%", searchPattern, searchPattern, searchPattern } );

                    int count = mCursor.getCount ();
                    mCursor.close ();

                    Log.i ( this.getClass ().getSimpleName (), "SqliteStorageImpl------ getCategoryCount 1166: " + "COUNT " + count + " " + query );

                    return count;
                } else {
                    query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? ORDER BY " + order;

                    Cursor mCursor = mDatabase.rawQuery ( query, new String[]{ "%" + languageFilter + "%" } );

                    int count = mCursor.getCount ();
                    mCursor.close ();
                    Log.i ( this.getClass ().getSimpleName (), "SqliteStorageImpl------ getCategoryCount 1174: " + "COUNT " + count + " " + query );

                    return count;

                }
            }
        }

    }

	/**
	 * Counts bookshelf rows with the same filter and category rules as getCategoryCount, plus
	 * category three for ids without an underscore and four for ids containing one. The
	 * languageFilter argument is compared with the video_enabled column, not with a language.
	 */
	@Override
	public int getShelfCategoryCount ( int filter, String name, String category, String languageFilter ) {

		String order = null;
		String where = null;

		// quotes in the search text are escaped so it stays inside the SQL literal
		if (name != null)
		    name = name.replace("'", "''");

		// SORTBY_LIKE uses the quote-escaped name, so a search for O'Neil is embedded as O''Neil
		// inside each literal.
		if (filter == SORTBY_LIKE)
            where = "name like '%" + name + "%'"
              + " OR extras like '%" + name + "%'"
              + " OR description like '%" + name + "%'";

		else if (filter == SORTBY_YETTODOWNLOAD)
            where = "download_status = 7";

		else if (filter == SORTBY_DOWNLOADED)
            where = "download_status = 2";

        // Category rules apply only when no filter condition was set; the later ifs can replace
        // the categories pattern, so a category of Three gives the underscore-free _id condition.
        if (category != null && where == null) {

            where = "categories like '%\"" + category + "\"%'";
            if (category.equalsIgnoreCase("one")) {
                where = "download_status = 7";

            }
            if (category.equalsIgnoreCase("two")) {
                where = "download_status = 2";
            }
            // The escaped underscore matches a literal underscore, so three keeps ids such as
            // 12345 and four keeps ids such as 12_345.
            if(category.equalsIgnoreCase("three")){
                where = "_id NOT LIKE '%\\_%' escape '\\'";
            }
            if(category.equalsIgnoreCase("four")){
                where = "_id LIKE '%\\_%' escape '\\'";
            }

        }



		// order is computed but only affects the cursor's row order, which a count does not depend
		// on.
		if (filter == SORTBY_TITLE_ASC)
		    order = "short_title asc";

		else if (filter == SORTBY_TITLE_DESC)
		    order = "short_title desc";

		else if (filter == SORTBY_NAME_DESC)
		    order = "name desc";

		else if (filter == SORTBY_NAME_ASC)
		    order = "name asc";

		else if (filter == SORTBY_PUBLISHED_DATE_ASC)
            order = "published_date IS NULL, published_date asc, name asc";

		else if (filter == SORTBY_PUBLISHED_DATE_DSC)
            order = "published_date IS NULL, published_date desc, name desc";

        System.out.println("Where statement 1: " + where);
		if (languageFilter != null) {
		    // Wrapping the existing clause in parentheses keeps its ORs inside: (name like '%x%'
		    // OR extras like '%x%' OR description like '%x%') and video_enabled = 'yes' would
		    // otherwise match any name hit regardless of video_enabled.
		    if (where != null) {
		        where = "(" + where + ")";
		        where = where + " and video_enabled = '" + languageFilter + "'";
            }
            else {
                where = "video_enabled = '" + languageFilter + "'";
            }
        }
		System.out.println("Where statement 2: " + where);
		Cursor cursor;

		// cursor.getCount() is read directly, so the resolver must return a cursor for this
		// selection.
		cursor = resolver.query( Bookshelfs.CONTENT_URI, null, where, null, order );
        int count = 0;
        if (cursor.getCount() > 0) {
            count = cursor.getCount();
        }
		cursor.close ();

        System.out.println("Where statement 3 count : " + count);
        return count;
	
	}

	/**
	 * Counts every bookshelf row using an _id-only projection, the same count
	 * getBookselfItemsCount returns.
	 */
	public int getBookshelfsItemsCount() {
        String[] projection = { "_id" };
        Cursor cursor = resolver.query( Bookshelfs.CONTENT_URI, projection, null, null, null );
		int count = cursor.getCount();
		cursor.close ();
		return count;
	}
	
	/**
	 * Returns one page of catalog books for a filter, search text, category and language.
	 * QUERY_EBOOKS_TABLE reads all matching catalog rows without paging; any other non-null
	 * languageFilter runs a raw join with supportedLanguages; null uses the catalog URI with a
	 * limit clause.
	 */
	@Override
    public List<CatalogItem> getCatalogBooks( int offset, int limit, int filter, String name, String category, String languageFilter )
    {
        Log.i(SqliteStorageImpl.class.getSimpleName(), "SqliteStorageImpl------ getCatalogBooks :1313 " + name + " " + category + " " + languageFilter);
        String searchText = name;
        // quotes in the search text are escaped so it stays inside the SQL literal
        if (name != null)
            name = name.replace("'", "''");
        String limitS = null;
        // A negative offset is clamped to 0 before any limit text is built.
        if(offset < 0)
            offset = 0;
        // With offset 20 and limit 10 the text becomes limit 20, 10, which SQLite reads as skip 20
        // rows and return at most 10.
        limitS = offset + ", " + limit;
        limitS = "limit " + limitS;

        String where = null;
        String order = null;
        // The filter, category and sort rules match getCategoryCount, so a page and its count
        // select the same rows on the provider path.
        if (filter == SORTBY_LIKE)
            where = "name like '%" + name + "%'"
              + " OR extras like '%" + name + "%'"
              + " OR description like '%" + name + "%'";
        else if (filter == SORTBY_YETTODOWNLOAD)
            where = "download_status = 7";
        else if (filter == SORTBY_DOWNLOADED)
            where = "download_status = 2";

        if (category != null && where == null) {

            where = "categories like '%\"" + category + "\"%'";
            if (category.equalsIgnoreCase("one")) {
                where = "download_status = 7";
            }
            if(category.equalsIgnoreCase ( "two" )){
                where = "download_status = 2";
            }

        }

        if (filter == SORTBY_TITLE_ASC)
            order = "short_title asc";
        else if (filter == SORTBY_TITLE_DESC)
            order = "short_title desc";
        else if (filter == SORTBY_NAME_DESC)
            order = "name desc";
        else if (filter == SORTBY_NAME_ASC)
            order = "name asc";
        else if (filter == SORTBY_PUBLISHED_DATE_ASC)
            order = "published_date IS NULL, published_date asc,name asc";
        else if (filter == SORTBY_PUBLISHED_DATE_DSC)
            order = "published_date IS NULL, published_date desc, name desc";

        System.out.println("Sort order  "+order);
        Cursor cursor;
        List<CatalogItem> ebooklist;

        // This path ignores offset and limit and returns every row matching where in the chosen
        // order.
        if (languageFilter != null && languageFilter.equalsIgnoreCase ( "QUERY_EBOOKS_TABLE" )) {
            ebooklist = new ArrayList<CatalogItem>();
            cursor = resolver.query(Catalogs.CONTENT_URI, null, where, null, order);
            Log.i(SqliteStorageImpl.class.getSimpleName(), "SqliteStorageImpl------getCatalogBooks 1378 " + name + " " + category + " " + languageFilter + " " +where);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ebooklist.add(getEBook(cursor));
                }
            }
                cursor.close();
                Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getCatalogBooks 1388: " + cursor.getCount());
                return ebooklist;
        }
        else {

            // Any other non-null languageFilter is used as a language pattern against
            // supportedLanguages.language in a join with ebooks.
            if (languageFilter != null) {
                ebooklist = new ArrayList<CatalogItem> ();
                // With search text, the join filters by language and by the text in name, extras
                // or description, and neither the where clause nor paging is applied.
                String query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND (ebooks.name LIKE ? OR ebooks.extras LIKE ? OR ebooks.description LIKE ?) ORDER BY " + order;
                String searchPattern = "%" + searchText + "%";
                String[] queryArgs = new String[]{ "%" + languageFilter + "%", searchPattern, searchPattern, searchPattern };
                // Without search text, the where clause is appended in parentheses and the page is
                // bound: limit 10 and offset 20 give the arguments %en%, 10 and 20 for a language
                // of en.
                if (searchText == null) {
                    query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ?"
                      + (where != null ? " AND (" + where + ")" : "") + " ORDER BY " + order + " LIMIT ? OFFSET ?";
                    queryArgs = new String[]{ "%" + languageFilter + "%", String.valueOf(limit), String.valueOf(offset) };
                }
                Log.i ( TAG, "Query------Table: 1295  " + query );
                // Joined rows are mapped with getEBook, so the join must expose every column that
                // mapper reads by name.
                Cursor cursor1 = mDatabase.rawQuery(query, queryArgs);
                Log.i(SqliteStorageImpl.class.getSimpleName(), "SqliteStorageImpl------getCatalogBooks 1401 " + name + " " + category + " " + languageFilter);
                if (cursor1 != null) {
                    if (cursor1.getCount() > 0) {
                        while (cursor1.moveToNext()) {
                            ebooklist.add ( getEBook ( cursor1 ) );
                        }
                    }
                    cursor1.close ();
                }

                Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getCatalogBooks 1414: " + cursor1.getCount());
                return ebooklist;
            } else {

                ebooklist = new ArrayList<CatalogItem> ();
                Log.i ( TAG, "Query------Table: 1309 " );

                // Catalogs.getLimitUri carries the limit text built above; where and order go to
                // the provider as usual.
                cursor = resolver.query(Catalogs.getLimitUri( limitS ), null, where, null, order);
                Log.i(SqliteStorageImpl.class.getSimpleName(), "SqliteStorageImpl------getCatalogBooks 1417 " + name + " " + category + " " + languageFilter + " " + where);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ebooklist.add ( getEBook ( cursor ) );
                        }
                    }
                    cursor.close ();
                }
                Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getCatalogBooks 1435: " + cursor.getCount());
                return ebooklist;

            }
        }
    }

	/**
	 * Returns one page of bookshelf rows built from the same filter and category rules as
	 * getShelfCategoryCount, with languageFilter compared with video_enabled. Unlike the catalog
	 * version, a negative offset is not clamped. An empty page gives an empty list; only a missing
	 * cursor gives null.
	 */
	@Override
	public List<ShelfItem> getBookselfItems( int offset, int limit, int filter,  String name, String category, String languageFilter )
	{
        String limitS = null;
        // With offset 0 and limit 25 the text is limit 0, 25, which the bookshelf limit URI
        // receives.
        limitS = offset + ", " + limit;
        limitS = "limit " + limitS;

		// quotes in the search text are escaped so it stays inside the SQL literal
		if (name != null)
		    name = name.replace("'", "''");
		
		String where = null;
		String order = null;

		if (filter == SORTBY_LIKE)
            where = "name like '%" + name + "%'"
              + " OR extras like '%" + name + "%'"
              + " OR description like '%" + name + "%'";

		else if (filter == SORTBY_YETTODOWNLOAD)
            where = "download_status = 7";

		else if (filter == SORTBY_DOWNLOADED)
            where = "download_status = 2";

        if (category != null && where == null) {

            where = "categories like '%\"" + category + "\"%'";
            if (category.equalsIgnoreCase("one")) {
                where = "download_status = 7";

            }
            if (category.equalsIgnoreCase("two")) {
                where = "download_status = 2";
            }
            // three and four split rows by whether _id holds a literal underscore, using the same
            // escaped pattern as deleteMyBookshelf.
            if (category.equalsIgnoreCase("three")) {
                where = "_id NOT LIKE '%\\_%' escape '\\'";
            }
            if (category.equalsIgnoreCase("four")) {
                where = "_id LIKE '%\\_%' escape '\\'";
            }
        }


		if (filter == SORTBY_TITLE_ASC)
		    order = "short_title asc";
		else if (filter == SORTBY_TITLE_DESC)
		    order = "short_title desc";
		else if (filter == SORTBY_NAME_ASC)
		    order = "name asc";
		else if (filter == SORTBY_NAME_DESC)
		    order = "name desc";
		else if (filter == SORTBY_PUBLISHED_DATE_ASC)
		    order = "published_date IS NULL, published_date asc, name asc";
		else if (filter == SORTBY_PUBLISHED_DATE_DSC)
		    order = "published_date IS NULL, published_date desc, name desc";
		
		// Rows are grouped by download_status before the chosen sort; with no matching sort the
		// text is download_status,null, and the constant null key leaves the status as the only
		// effective ordering.
		order = "download_status," + order;

        System.out.println("Where statement: " + where);
        // Parentheses keep the filter's OR terms together before video_enabled is ANDed in, as in
        // getShelfCategoryCount.
        if (languageFilter != null) {
            if (where != null) {
                where = "(" + where + ")";
                where = where + " and video_enabled = '" + languageFilter + "'";
            }
            else {
                where = "video_enabled = '" + languageFilter + "'";
            }
        }

        Cursor cursor = resolver.query(Bookshelfs.getLimitUri(limitS), null, where, null, order);
		if (cursor != null) {
			List<ShelfItem> ebooklist = new ArrayList<ShelfItem>();
			if( cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ebooklist.add(getBookshelf(cursor));
				}
				
			}
			cursor.close();
			return ebooklist;
		
		}
		return null;
	}

    /**
     * Returns true when at least one bookshelf row has video_enabled equal to yes, compared as
     * written in the selection.
     */
    @Override
    public boolean getBookselfItemsContainVideoBooks () {

        String where = " video_enabled = 'yes'";
        Cursor cursor = resolver.query( Bookshelfs.CONTENT_URI, null, where, null, null );
        boolean itemsExists;
        int count = cursor.getCount();
        if ( count > 0) {
            itemsExists = true;
        } else {
            itemsExists = false;
        }

        cursor.close ();
        return itemsExists;
    }

    /**
     * Counts all bookshelf rows through an _id-only projection; the cursor is used without a null
     * check.
     */
    @Override
    public int getBookselfItemsCount () {

        String[] projection = { "_id" };
        Cursor cursor = resolver.query( Bookshelfs.CONTENT_URI, projection, null, null, null );
        int count = cursor.getCount();
        cursor.close ();
        return count;
    }

	/**
	 * Ids without an underscore are read from the catalog table; ids containing one, such as
	 * 12_345, are read from the bookshelf table and returned as the CatalogItem supertype. bookId
	 * must not be null, and no match gives null.
	 */
	@Override
    public CatalogItem getCatalogBook(String bookId) 
    {
    	CatalogItem catalogItem = null;
		if( !bookId.contains( "_" ) ) 
		{
			Uri uri = Catalogs.getUri( bookId );
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) 
			{
				if( cursor.getCount() > 0) {
					while (cursor.moveToNext()) 
					{
						catalogItem = getEBook(cursor);
					}
					
				}
				cursor.close();
			
			}
		    
		}
		else 
		{
			Uri uri = Bookshelfs.getUri( bookId );
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) 
			{
				if( cursor.getCount() > 0)
				{
					while (cursor.moveToNext())
					{
						catalogItem = getBookshelf(cursor);
					}
				}
				cursor.close();
			}
		}
		return catalogItem;
	}
    
    /**
     * Reads a bookshelf row by id through its per-id URI; several rows leave the last one mapped,
     * none gives null.
     */
    @Override
    public ShelfItem getBookshelfItem(String id) 
    {
    	ShelfItem shelfItem = null;
    	Uri uri = Bookshelfs.getUri( id );
    	Cursor cursor = resolver.query(uri, null, null, null, null);
    	if (cursor != null) 
    	{
    		System.out.println("CURSOR Count "+cursor.getCount());
    		if( cursor.getCount() > 0)
    		{
    			while (cursor.moveToNext()) {
    				shelfItem = getBookshelf(cursor);
    				}
    			
    		}
    		cursor.close();
    	
    	}
    	return shelfItem;
    }

    /**
     * Beyond answering the question, a found thumb URI is copied from the catalog row to the
     * bookshelf row with the same id. Returns true when the catalog row exists with a non-null
     * thumb_image_uri, false otherwise.
     */
    @Override
	public boolean isHavingThumbImage(String id)
    {
        String[] projection = { "thumb_image_uri" };
        String selection = "_id = '"+id+"' and thumb_image_uri IS NOT NULL ";
        Cursor cursor = resolver.query(Catalogs.CONTENT_URI , projection, selection, null, null);
        if( cursor.getCount() >= 1 )
        {
            cursor.moveToNext();
            // Column 0 is thumb_image_uri because the projection holds that single column.
            String uri = cursor.getString(0);
            ContentValues values = new ContentValues();
            values.put( "thumb_image_uri", uri );
            String where = "_id= '"+id+"'";
            resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

	/**
	 * Writes the thumb URI to the catalog row and then the bookshelf row with the same id; the
	 * update counts are not returned.
	 */
	@Override
	public void updateThumbImage(String id, String thumbImageUri)
	{
		ContentValues values = new ContentValues();
		values.put( "thumb_image_uri", thumbImageUri );
		String where = "_id= '"+id+"'";
		resolver.update(Catalogs.CONTENT_URI, values, where, null);
		
		values = new ContentValues();
		values.put( "thumb_image_uri", thumbImageUri );
		where = "_id= '"+id+"'";
		resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
	}
	
    /**
     * Same two-table write as updateThumbImage for the medium image URI, catalog first and
     * bookshelf second.
     */
    @Override
    public void updateMediumImage(String id, String mediumImageUri)
    {

        ContentValues values = new ContentValues();
        values.put( "medium_image_uri", mediumImageUri );
        String where = "_id= '"+id+"'";
        resolver.update(Catalogs.CONTENT_URI, values, where, null);
        
        values = new ContentValues();
        values.put( "medium_image_uri", mediumImageUri );
        where = "_id= '"+id+"'";
        resolver.update(Bookshelfs.CONTENT_URI, values, where, null);
        
    }
	/**
	 * Returns bookshelf rows whose download_status is 3 or 5, those with 3 ahead of those with 5,
	 * or null when there are none.
	 */
	@Override
	public List<ShelfItem> getBackup() 
	{
		Cursor cursor = resolver.query( Bookshelfs.CONTENT_URI, null, "download_status IN (3,5)", null, "download_status asc" );
		if (cursor != null) {
    		List<ShelfItem> ebooklist = new ArrayList<ShelfItem>();
    		if( cursor.getCount() > 0) {
    			while (cursor.moveToNext()) {
    				ebooklist.add(this.getBookshelf(cursor));
    				}
    			
    		}
    		cursor.close();
    		if( !ebooklist.isEmpty() )
    		    return ebooklist;
    	
    	}
    	return null;
    }
    
	/**
	 * Reads last_updated from the first row of the book's image-shelf query. The result
	 * distinguishes cases: 0 when the cursor has no rows, -1 when the resolver returns no cursor,
	 * otherwise the stored long.
	 */
	@Override
    public long getLastUpdatedDate(String bookId)
    {
		Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate bookId = "+bookId);
        long lastUpdatedTimeStamp = 0;

        Uri uri = ImageShelf.getBookUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate cursor = "+cursor);
        if (cursor != null) 
        {
            Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate count = "+cursor.getCount());

            if( cursor.getCount() > 0) 
            {
            	// Only the first row is read; if the query returns several rows for the book, the
            	// others are ignored.
            	cursor.moveToFirst();
                lastUpdatedTimeStamp = cursor.getLong(cursor.getColumnIndex("last_updated"));
                Log.i("Config File Download", "from lastUpdatedTimeStamp"+lastUpdatedTimeStamp);
                Log.i("Config File Download", "from lastUpdatedTimeStamp bookId"+bookId);
                Log.i("Config File Download", "from lastUpdatedTimeStamp count"+cursor.getCount());
                Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = "+lastUpdatedTimeStamp);
            }
            cursor.close();
        
        }
        else
        {
        	Log.i("Config File Download", "from getLastUpdatedDate getColumnNames"+lastUpdatedTimeStamp);
        	Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = "+lastUpdatedTimeStamp);
        	lastUpdatedTimeStamp = -1l;
        }
        return lastUpdatedTimeStamp;
    }
	
	/**
	 * Returns the open cursor as is, possibly null; the caller owns it and must close it.
	 */
	@Override
	public Cursor getAllImagesOfChapter(String bookId, String chapterId)
	{
		Cursor cursor = null;
		
		Log.i("Config File Download", "from getAllImagesOfChapter bookId"+bookId);
	    Log.i("Config File Download", "from getAllImagesOfChapter count"+chapterId);
		Uri uri = ImageShelf.getImageUri(bookId, chapterId);
		cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) 
        {
            Log.i("Config File Download", "from getAllImagesOfChapter cursor size"+cursor.getCount());
        }
		else
		{
			Log.i("Config File Download", "from getAllImagesOfChapter cursor is null");
		}
		return cursor;
	}
	
	/**
	 * Deletes every image-shelf row whose book_id matches and returns how many went.
	 */
	@Override
	public int deleteImageShelf(String bookId)
	{
		int result = 0;
		
		Log.d(TAG, "deleteImageShelf: "+bookId);
		String where = "book_id = '"+bookId+"'" ;
		result = resolver.delete(ImageShelf.CONTENT_URI, where, null);

		return result;

	}
	
	/**
	 * Applies operations the caller built and returns the number of results, which is 0 for an
	 * empty list or when applyBatch throws; ops must not be null.
	 */
	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> ops)
	{
        if(Logger.isDebugLevel())
            Logger.debug(getClass(), "addImageShelf() - ");

        ContentProviderResult[] results = null;

		if( !ops.isEmpty() )
		{
			try 
			{
				results = resolver.applyBatch("com.zendanor.aha.android.bsa", ops);
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			} 
			catch (OperationApplicationException e) 
			{
				e.printStackTrace();
			}
		}
		
		// applyBatch returns one result per operation, so a successful batch of 12 operations
		// returns 12.
		return results != null && results.length > 0 ? results.length : 0;
	}
	
    /**
     * Collects chap_id from each row of the book's image-shelf query in cursor order; repeated
     * chapter ids in the rows stay repeated in the list.
     */
    @Override
    public List<String> getChapterListForImageShelf(String bookId)
    {
        List<String> chapterList = new ArrayList<String>();
        Uri uri = ImageShelf.getBookUri(bookId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) 
        {
            if( cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                // moveToFirst followed by count-bounded moveToNext visits each row exactly once.
                for(int i=0;i<cursor.getCount();i++)
                {
                    chapterList.add(cursor.getString(cursor.getColumnIndex("chap_id")));
                    cursor.moveToNext();    
                }
            }
        }
        cursor.close();
        Log.d("IMAGESHELF", "BookStoreClient getChapterListForImageShelf chapterList = "+chapterList);
        return chapterList;
    }
    
    /**
     * Collects the image_uri of every row in the chapter query, in cursor order; an empty list
     * means no rows or no cursor.
     */
    @Override
    public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId)
    {
        List<String> pathsList = new ArrayList<String>();
        Uri uri = ImageShelf.getImageUri(bookId, chapterId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) 
        {
        	Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor size"+cursor.getCount());
            if( cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor count is >0");
                for(int i=0;i<cursor.getCount();i++)
                {
                    pathsList.add(cursor.getString(cursor.getColumnIndex("image_uri")));
                    Log.i("Config File Download", "from getImageListOfChapterForImageShelf inside for loop"+cursor.getString(cursor.getColumnIndex("image_uri")));
                    cursor.moveToNext();    
                }
            }
        }
        Log.i("Config File Download", "from getImageListOfChapterForImageShelf list size"+pathsList.size());
        cursor.close();
        return pathsList;
    }
    
    /**
     * Same iteration as getImageListOfChapterForImageShelf but maps each row to a full
     * ImageShelfVO through getImageshelf.
     */
    @Override
    public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId)
    {
        List<ImageShelfVO> dataList = new ArrayList<ImageShelfVO>();
        Uri uri = ImageShelf.getImageUri(bookId, chapterId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) 
        {
        	Log.i("Config File Download", "from getImageListOfChapter cursor size"+cursor.getCount());
            if( cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                Log.i("Config File Download", "from getImageListOfChapter cursor count is >0");
                for(int i=0;i<cursor.getCount();i++)
                {
                	dataList.add(getImageshelf(cursor));
                    Log.i("Config File Download", "from getImageListOfChapter inside for loop"+cursor.getString(cursor.getColumnIndex("image_uri")));
                    cursor.moveToNext();    
                }
            }
        }
        Log.i("Config File Download", "from getImageListOfChapter list size"+dataList.size());
        cursor.close();
        return dataList;
    }
    
    /**
     * Returns the desecription column of the first row the image-description URI yields, or null
     * when there is none.
     */
    @Override
    public String getImageDescription(String bookId, String imageName)
    {
    	String descrption = null;
    	
    	Uri uri = ImageShelf.getImageDescriptionUri(bookId, imageName);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) 
        {
        	Log.i("Config File Download", "from getImageDescription cursor size"+cursor.getCount());
            if( cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                descrption = cursor.getString(cursor.getColumnIndex("desecription"));
            }
        }
        cursor.close();
    	return descrption;
    }

    /**
     * Overwrites every selection column for the row with that selectionId and returns the update
     * count.
     */
    @Override
    public int updateEpubSelection(EpubSelectionItem selectionItem){
        Log.d(TAG, "updateEpubSelection: "+selectionItem.getSelectionDisplayText());
        ContentValues values = getContentValuesFromEpubSelectionItems(selectionItem);
        String selection = "selectionId = '"+selectionItem.getSelectionId()+"'";
        return resolver.update( EpubSelections.CONTENT_URI, values, selection, null);
    }

    /**
     * Full selection column set used for inserts, full updates and sync updates; selectionId is
     * included, so an update rewrites the id with its own value.
     */
    private ContentValues getContentValuesFromEpubSelectionItems(EpubSelectionItem selectionItem) {
        ContentValues values = new ContentValues();
        values.put( "selectionId",selectionItem.getSelectionId());
        values.put( "book_Id",selectionItem.getBookId());
        values.put( "selectionRange" , selectionItem.getSelectionRange() );
        values.put( "selectionDisplayText", selectionItem.getSelectionDisplayText() );
        values.put( "selectionColor", selectionItem.getSelectionColor() );
        values.put( "selectionNotes", selectionItem.getSelectionNotes() );
        values.put( "selectionMediaPath", selectionItem.getSelectionMediaPath() );
        values.put( "selectionDisplayTitle", selectionItem.getSelectionDisplayTitle() );
        values.put( "selectionCreationDate", selectionItem.getSelectionCreationDate() );
        values.put( "selectionType", selectionItem.getSelectionType() );
        values.put( "selectionTagId", selectionItem.getSelectionTagId() );
        values.put( "opfId", selectionItem.getOpfId() );
        values.put( "serverId",selectionItem.getServerId() );
        values.put( "status",selectionItem.getStatus() );
        values.put( "pageDisplayNo",selectionItem.getPageDisplayNo() );
        values.put( "pageTag",selectionItem.getPageTag() );
        values.put( "spineIndex",selectionItem.getSpineIndex() );
        values.put( "updated",selectionItem.getUpdated() );
        values.put( "page",selectionItem.getPage() );
        return values;
    }

    /**
     * Deletes rows whose selectionId equals the argument, compared as quoted text, and returns the
     * count.
     */
    @Override
    public int deleteEpubSelection(Integer selectionId){
        Log.d(TAG, "deleteEpubSelection: selectionId"+ selectionId);
        getEpubSelectionItemfromTable(selectionId);
        String selection = "selectionId= '"+selectionId+"'";
        return resolver.delete(EpubSelections.CONTENT_URI, selection, null);
    }

    /**
     * Finds the selection row by selectionId; several matches leave the last one read, none gives
     * null.
     */
    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable( Integer selectionId )
    {

        Log.d(TAG, "getEpubSelectionItemfromTable: selectionId"+ selectionId);
        EpubSelectionItem selectionItem = null;
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionId='" + selectionId + "'", null, null);
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    selectionItem = getEpubSelectionItemFromCursor(cursor);
                }

            }
            cursor.close();

        }
        return selectionItem;
    }

    /**
     * Required columns are read directly, so a cursor lacking one of them fails; the later columns
     * are looked up first and defaulted when getColumnIndex returns -1.
     */
    private EpubSelectionItem getEpubSelectionItemFromCursor(Cursor cursor) {
        EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        item.setSelectionRange(cursor.getString(cursor.getColumnIndex("selectionRange")));
        item.setSelectionDisplayText(cursor.getString(cursor.getColumnIndex("selectionDisplayText")));
        item.setSelectionColor(cursor.getString(cursor.getColumnIndex("selectionColor")));
        item.setSelectionNotes(cursor.getString(cursor.getColumnIndex("selectionNotes")));
        item.setSelectionMediaPath(cursor.getString(cursor.getColumnIndex("selectionMediaPath")));
        item.setSelectionDisplayTitle(cursor.getString(cursor.getColumnIndex("selectionDisplayTitle")));
        item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
        item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        item.setSelectionTagId(cursor.getInt(cursor.getColumnIndex("selectionTagId")));
        item.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));
        // optional columns fall back to defaults when absent from the cursor
        int spineIndex = cursor.getColumnIndex("spineIndex");
        int page       = cursor.getColumnIndex("page");
        int pageDisplayNo = cursor.getColumnIndex ("pageDisplayNo");
        int pageTag = cursor.getColumnIndex("pageTag");
        int serverId         = cursor.getColumnIndex( "serverId" );
        int status           = cursor.getColumnIndex( "status" );
        int updated          = cursor.getColumnIndex( "updated" );
        item.setSpineIndex(spineIndex != -1 ? cursor.getInt(spineIndex) : 0);
        item.setPage(page != -1 ? cursor.getFloat(page):0);
        item.setPageDisplayNo( pageDisplayNo != -1 ? cursor.getString(pageDisplayNo) : null);
        item.setPageTag(pageTag != -1 ? cursor.getString(pageTag) : null);
        item.setServerId( ( serverId != -1 ? cursor.getInt( serverId ) : 0 ) );
        item.setStatus( ( status != -1 ? cursor.getInt( status ) : 0 ) );
        // updated is stored as an integer, so any non-zero value such as 1 becomes true, and 0 or
        // a missing column becomes false.
        item.setUpdated( ( updated != -1 ? cursor.getInt( updated ) : 0 ) != 0 );
        return item;
    }


    /**
     * Returns the book's selections of the given type whose status is above 0; status 0, also the
     * default when the column is missing, excludes a row. No matches give an empty list, a null
     * cursor gives null.
     */
    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int type){

        Log.d(TAG, "getAllEpubSelectionsForBook: "+ bookId +"selection type "+ type);
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdSelectionTypeUri(bookId,type), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            Log.d( TAG, "getAllEpubSelectionsForBook: cursor count" + cursor.getCount());
              if( cursor.getCount() > 0 )
            {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem item = getEpubSelectionItemFromCursor(cursor);
                    Log.d(TAG,"getAllEpubSelectionsForBook: item status"+item.getStatus()+"item title"+item.getSelectionDisplayText()+ item.getServerId()+ item.getUpdated());
                    if(item.getStatus() > 0) {
                        Log.d(TAG,"getAllEpubSelectionsForBook: item status > 0" + item.getStatus());
                        epubSelectionItemList.add ( item);
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * Keeps rows whose selectionType is 3, the same value getAllEpubNotesAndHighlights excludes,
     * so the two methods split a book's selections between them.
     */
    @Override
    public List<EpubSelectionItem> getAllEpubBookmarks(String bookId){
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdUri(bookId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 )
            {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor (cursor);
                    if(epubSelectionItem.getSelectionType().compareTo(3) == 0 ){
                        epubSelectionItemList.add (epubSelectionItem);
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }



    /**
     * For each incoming item, looks for a local match: the book's selectionType 4 row for the
     * super-bookmark type, otherwise a row with the same serverId and type. Only unmatched items
     * are inserted, in one batch; matched ones are left untouched. The result is null when nothing
     * was inserted or the batch threw.
     */
    @Override
    public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubItems){

        Log.d(TAG, "addEpubSelectionsViaSync: "+epubItems.size());
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();

        for(int i=0;epubItems!=null && i<epubItems.size();i++){

            EpubSelectionItem oldEpubItem = null;
            EpubSelectionItem newEpubItem = epubItems.get(i);
            if(newEpubItem.getSelectionType() != EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK)
            {
                Log.d(TAG, "addEpubSelectionsViaSync: getEpubItemfromTableForSync");
                // Lookups read the table before the batch runs, so two new items in one list that
                // would match each other are both inserted.
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, newEpubItem.getSelectionType());
            }
            else
            {
                Log.d(TAG, "addEpubSelectionsViaSync: getLastReadSyncPage");
                oldEpubItem = getLastReadSyncPage(newEpubItem.getBookId());
            }

            if(oldEpubItem == null){

                Log.d(TAG, "addEpubSelectionsViaSync: inserting to DB");

                ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert( EpubSelections.CONTENT_URI );
                operation.withValues(getContentValuesFromEpubSelectionItems(epubItems.get(i)));
                operationsList.add( operation.build() );
            }
        }
        ContentProviderResult[] results = null;
        if( !operationsList.isEmpty() )
        {
            try {
                results = resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);

            } catch (RemoteException e) {

                e.printStackTrace();
            } catch (OperationApplicationException e) {

                e.printStackTrace();
            }
        }
        return results;

    }

    //get item to be synced from DB
    @Override
    public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem epubItem,int selectionType){

        // Matches on serverId and the selectionType argument rather than the item's own type,
        // which lets callers probe one type and then another; with several matches the last row
        // read wins.
        EpubSelectionItem oldEpubItem = null;
        String serverId = epubItem.getServerId()+"";
        Cursor tableCursor = resolver.query(EpubSelections.CONTENT_URI, null, "serverId='" + serverId + "' AND selectionType='"+selectionType+"'", null, null);
        if (tableCursor != null)
        {
            if( tableCursor.getCount() > 0)
            {
                while (tableCursor.moveToNext()) {

                    oldEpubItem = getEpubSelectionItemFromCursor(tableCursor);
                }

            }

            tableCursor.close();

        }

        return oldEpubItem;
    }

    /**
     * Finds the local row for each incoming item and queues a delete by its serverId. Items of
     * type NONE are looked up as highlight first and note second; other types are looked up by
     * their own type. Returns the number of batch results, or 0 when nothing matched or the batch
     * threw.
     */
    @Override
    public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubItems){
        Log.d(TAG, "deleteEpubSelectionViaSync: "+epubItems.size());
        // One builder is reused: each withSelection replaces the previous selection, so every
        // built operation carries the serverId set just before its build call.
        ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete( EpubSelections.CONTENT_URI );
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        for (int i=0;epubItems!= null && i<epubItems.size();i++) {

            Log.d(TAG, "deleteEpubSelectionViaSync: item size"+epubItems.size());
            EpubSelectionItem newEpubItem = epubItems.get(i);
            int selectionType = newEpubItem.getSelectionType();
            EpubSelectionItem oldEpubItem;
            if (selectionType == EpubSelectionItem.SELECTION_TYPE_NONE){
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
                if(oldEpubItem == null){
                    Log.d(TAG, "deleteEpubSelectionViaSync: oldEpubItem null");
                    oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_NOTE);
                }
            }
            else{
                Log.d(TAG, "deleteEpubSelectionViaSync: selection type "+selectionType);
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, newEpubItem.getSelectionType());
            }
            if(oldEpubItem != null){
                Log.d(TAG, "deleteEpubSelectionViaSync: oldEpubItem not null");

                // Deleting by serverId alone removes every row sharing that serverId, whatever its
                // selection type.
                operation.withSelection("serverId='" + oldEpubItem.getServerId()+"'", null);
                operationsList.add( operation.build() );
            }
        }

        ContentProviderResult[] contentProviderResults = null;
        if( !operationsList.isEmpty() )
        {
            try 
            {
                Log.d(TAG, "deleteEpubSelectionViaSync: operationList not null");
                contentProviderResults = resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
                return contentProviderResults.length;
            } 
            catch (RemoteException e) {
                e.printStackTrace();
            }
            catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }


    /**
     * For each incoming item, finds the local row by serverId, then merges and writes it at once.
     * NONE tries highlight then note, NOTE tries note then highlight, HIGHLIGHT tries highlight
     * then note, and other types use their own type. A NOTE whose local row is stored as a
     * highlight is found on the second lookup and rewritten with type NOTE.
     */
    @Override
    public int updateEpubSelectionViaSync(List<EpubSelectionItem> epubItems){

        Log.d(TAG, "updateEpubSelectionViaSync: "+epubItems.size());
        ContentProviderOperation.newUpdate( EpubSelections.CONTENT_URI );
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        for (int i=0;epubItems!= null && i<epubItems.size();i++) {

            EpubSelectionItem newEpubItem = epubItems.get(i);
            int selectionType = newEpubItem.getSelectionType();
            EpubSelectionItem oldEpubItem = null;
            Log.d(TAG, "New epub item is " + newEpubItem.getServerId()+ "  " + newEpubItem.getSelectionType());


            if (selectionType == EpubSelectionItem.SELECTION_TYPE_NONE){
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
                if(oldEpubItem == null){
                    oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_NOTE);
                }
            }
            else if(newEpubItem.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE){
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_NOTE);
                Log.d(TAG,"old epub item is note " + (oldEpubItem != null?  oldEpubItem.getServerId():"null"));

                if(oldEpubItem == null){
                    oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
                    Log.d(TAG,"old epub item is highlight" +  (oldEpubItem != null?  oldEpubItem.getServerId():"null"));
                }
            }
            else if(newEpubItem.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
                Log.d(TAG,"old epub item is highlight"  + (oldEpubItem !=null?  oldEpubItem.getServerId():"null"));

                if(oldEpubItem == null){
                    oldEpubItem = getEpubItemfromTableForSync(newEpubItem, EpubSelectionItem.SELECTION_TYPE_NOTE);
                    Log.d(TAG,"old epub item is highlight" + (oldEpubItem !=null?  oldEpubItem.getServerId():"null"));
                }
            }

            else{
                oldEpubItem = getEpubItemfromTableForSync(newEpubItem, newEpubItem.getSelectionType());
            }

            if(oldEpubItem != null){
                EpubSelectionItem item = updateContentValuesForEpubSelection(oldEpubItem, newEpubItem);
                // The write targets the serverId and selectionId of the merged row, so only that
                // row changes even if another row shares the serverId.
                String where = "serverId='"+item.getServerId()+"' AND selectionId='" +item.getSelectionId()+"'";
                updateEpubSlectionItemViaSync(item, where);
            }
        }
        if( !operationsList.isEmpty() )
        {
            try
            {
                ContentProviderResult[] contentProviderResults = resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
                return contentProviderResults.length;
            }
            catch (RemoteException e) 
            {
                e.printStackTrace();
            } 
            catch (OperationApplicationException e) 
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    //get update content values for epub seleciton item
    private EpubSelectionItem updateContentValuesForEpubSelection(EpubSelectionItem oldEpubItem, EpubSelectionItem newEpubItem) {
        // Merges the incoming item into the stored one in place: serverId and updated are always
        // taken from the incoming item, the type only when it is not NONE, and color, notes and
        // display text only when they are non-empty. Incoming notes of "" keep the stored notes,
        // while a new color replaces the stored one.
        Log.d(TAG, "EpubSelectionItem is " + newEpubItem.getServerId());
        oldEpubItem.setServerId(newEpubItem.getServerId());
        String title = newEpubItem.getSelectionDisplayText();
        oldEpubItem.setUpdated(newEpubItem.getUpdated());
        String notes = newEpubItem.getSelectionNotes();
        String color = newEpubItem.getSelectionColor();
        int selectionType;
        if(newEpubItem.getSelectionType() !=EpubSelectionItem.SELECTION_TYPE_NONE){
            Log.d(TAG,"Server id for new epub selection item is"+newEpubItem.getSelectionType());
            selectionType = newEpubItem.getSelectionType();
        }
        else{
            Log.d(TAG,"Server id for new epub selection item else part is "+newEpubItem.getSelectionType());
            selectionType = oldEpubItem.getSelectionType();
        }

        if(color != null && !color.equals("")){ //update color for old item if a new color is picked
            oldEpubItem.setSelectionColor(color);
        }

        if(notes != null && !notes.equals("")){ //update notes for old item, if new notes added
            oldEpubItem.setSelectionNotes(notes);
        }
        if(title != null && !title.equals("")){ //update selection title for old item, if a new selection title added
            oldEpubItem.setSelectionDisplayText(title);
        }

        oldEpubItem.setSelectionType(selectionType);
        return  oldEpubItem;
    }

    /**
     * Finds each item's stored row by selectionId, merges the incoming fields with the same rules
     * as sync updates, and writes the merged row at once through updateEpubSelection, one update
     * call per matched item.
     */
    @Override
    public int updateEpubSelections(List<EpubSelectionItem> epubItems){

        Log.d(TAG, "updateEpubSelections items = " + epubItems.size());
        ContentProviderOperation.newUpdate( EpubSelections.CONTENT_URI );
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        for (int i=0;epubItems!= null && i<epubItems.size();i++) {

            EpubSelectionItem newEpubItem = epubItems.get(i);
            EpubSelectionItem oldEpubItem = getEpubSelectionItemfromTable(newEpubItem);
            if(oldEpubItem != null){
                Log.d(TAG, "updateEpubSelections: oldEpubItem not null"+ newEpubItem.getSelectionDisplayText() + "server id "+newEpubItem.getServerId() + " selection id "+newEpubItem.getSelectionId());
                EpubSelectionItem item  = updateContentValuesForEpubSelection(oldEpubItem, newEpubItem);
                updateEpubSelection(item);
            }
        }
        if( !operationsList.isEmpty() )
        {
            try
            {
                ContentProviderResult[] contentProviderResults = resolver.applyBatch("com.zendanor.aha.android.bsa", operationsList);
                return contentProviderResults.length;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same lookup as the Integer overload, taking the selectionId from the given item; the last
     * matching row wins.
     */
    public EpubSelectionItem getEpubSelectionItemfromTable( EpubSelectionItem epubItem)
    {
        Log.d(TAG, "getEpubSelectionItemfromTable: selection id "+ epubItem.getSelectionId());
        EpubSelectionItem selectionItem = null;
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionId='" +  epubItem.getSelectionId() + "'", null, null);
        if (cursor != null) {

            Log.d(TAG, "getEpubSelectionItemfromTable: cursor not null " +   cursor.getCount());
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    selectionItem = getEpubSelectionItemFromCursor(cursor);
                }

            }
            cursor.close();

        }
        return selectionItem;
    }

    /**
     * Returns every selection of the book except those with selectionType 3; an empty list means
     * none, null means no cursor.
     */
    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights( String bookId)
    {
        Log.d(TAG, "getAllEpubNotesAndHighlights: bookid" +  bookId);
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdUri(bookId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 ) {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor (cursor);
                    if(epubSelectionItem.getSelectionType().compareTo(3) != 0 ){
                        epubSelectionItemList.add(epubSelectionItem);
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * Matches on book, opf id and display title, each placed between single quotes; with several
     * matches the last row read is returned, and none gives null.
     */
    @Override
    public EpubSelectionItem isBookmarkExist(String bookId, String opfId, String spineHrefAnchor, int selectionType)
    {
        String where = "book_Id='" + bookId + "' AND opfId='" +opfId+"' AND selectionDisplayTitle='" +spineHrefAnchor+"'";
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, where, null, null);
        EpubSelectionItem selectionItem = null;
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    selectionItem = getEpubSelectionItemFromCursor(cursor);
                }

            }
            cursor.close();

        }

        return selectionItem;
    }
    
    /**
     * Inserts the full selection column set and returns the new row id narrowed to int.
     */
    @Override
    public int addEpubSelection(EpubSelectionItem items)
    {
        ContentValues values = getContentValuesFromEpubSelectionItems( items );
        Uri uri = resolver.insert( EpubSelections.CONTENT_URI, values );
        return (int) ContentUris.parseId(uri);
    }

    /**
     * Despite naming a books table, the delete runs against the bookshelf URI by _id and returns
     * the count.
     */
    @Override
    public int deleteBookFromBooksTable(String bookId) {

        Log.d(TAG, "deleteBookFromBooksTable: "+bookId);
        String selection = "_id ='"+bookId+"'";
        return resolver.delete(Bookshelfs.CONTENT_URI, selection, null);

    }

    /**
     * Returns every selection of the book with no type or status filter, unlike the overload that
     * takes a type.
     */
    @Override
    public List<EpubSelectionItem> getAllEpubSelectionsForBook( String bookId )
    {
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdUri(bookId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 ) {
                while( cursor.moveToNext() )
                {
                    epubSelectionItemList.add ( getEpubSelectionItemFromCursor(cursor) );
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * Same type-3 exclusion as the single-argument version, restricted to rows of one opf id
     * through the book-and-opf URI.
     */
    @Override
    public List<EpubSelectionItem> getAllEpubNotesAndHighlights( String bookId, String opfId )
    {
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 )  {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor (cursor);
                    if(epubSelectionItem.getSelectionType().compareTo(3) != 0 ){
                        epubSelectionItemList.add (epubSelectionItem);
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * The type-3 counterpart of the method above, returning only those rows for the given book and
     * opf id.
     */
    @Override
    public List<EpubSelectionItem> getAllBookMarksForEpub( String bookId,String opfId )
    {
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 ) {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor (cursor);
                    if(epubSelectionItem.getSelectionType().compareTo(3) == 0 ){
                        epubSelectionItemList.add (epubSelectionItem);
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }


    /**
     * Looks up the book's selectionType 4 row; addEpubSelectionsViaSync uses this to decide
     * whether the incoming super-bookmark already exists.
     */
    @Override
    public EpubSelectionItem getLastReadSyncPage(String bookId)
    {
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, "book_Id='" +bookId + "' AND selectionType='4'", null, null);
        EpubSelectionItem selectionItem = null;
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    selectionItem = getEpubSelectionItemFromCursor(cursor);
                }

            }
            cursor.close();

        }

        return selectionItem;
    }


    /**
     * Writes the full selection column set to whatever rows the caller's where clause matches and
     * returns the count.
     */
    public int updateEpubSlectionItemViaSync(EpubSelectionItem selectionItem, String where){
        Log.d(TAG, "updateEpubSlectionItemViaSync: "+selectionItem.getSelectionDisplayText());
        ContentValues values = getContentValuesFromEpubSelectionItems(selectionItem);
        return resolver.update( EpubSelections.CONTENT_URI, values, where, null);
    }

    /**
     * Updates a bookshelf row with getContentValuesFromBookItem, which leaves _id, published_date,
     * download_date, extras and ContentModified as stored.
     */
    @Override
    public int updateBooksTable(ShelfItem items)
    {
        ContentValues values = getContentValuesFromBookItem( items );
        String selection = "_id ='"+items.getId()+"'";
        return resolver.update( Bookshelfs.CONTENT_URI, values, selection, null );
    }

    /**
     * Nearly the full bookshelf set minus the columns named above; video_enabled is written as
     * given, null included.
     */
    private ContentValues getContentValuesFromBookItem(ShelfItem items) {
        ContentValues values = new ContentValues();
        values.put("name", items.getName());
        values.put( "short_title", items.getShortTitle() );
        values.put( "description", items.getDescription() );
        values.put( "android_market_id", items.getAndroidMarketId() );
        values.put( "categories", items.getCategories() );
        values.put( "rating", items.getRating() );
        values.put( "thumb_image_url", items.getThumbImageDownloadURL() );
        values.put( "thumb_image_uri", items.getThumbImageURI() );
        values.put( "medium_image_url", items.getMediumImageDownloadURL() );
        values.put( "medium_image_uri", items.getMediumImageURI() );
        values.put( "download_status", items.getDownloadStatus() );
        values.put( "download_percentage", items.getDownloadPercentage() );
        values.put( "downloaded_file_location", items.getDownloadedFileLocation() );
        values.put( "format", items.getFormat() );
        values.put( "user_id", items.getUserId() );
        values.put( "subscription_start_date", items.getSubscriptionStartDate() );
        values.put( "subscription_end_date", items.getSubscriptionEndDate() );
        values.put( "read_count", items.getReadCount() );
        values.put( "read_status", items.getReadStatus() );
        values.put("last_read_date", items.getLastReadDate());
        values.put( "last_read_page", items.getLastReadpage() );
        values.put( "user_rating", items.getUserRating() );
        values.put( "account_Id", items.getAccountId() );
        values.put( "fileSize",items.getFileSize() );
        values.put( "author",items.getAuthor() );
        values.put( "lastReadPercent",items.getLastReadPercent() );
        values.put( "siteId",items.getSiteId() );
        values.put( "institutionID",items.getInstitutionID() );
        values.put( "uniqueKey",items.getUniqueKey() );
        values.put( "entitlementUrl",items.getEntitlementUrl() );
        values.put( "serverUrl",items.getServerUrl() );
        values.put( "encKey",items.getEncKey() );
        values.put( "bookType",items.getBookType() );
        System.out.println ( "video_description --> " + items.getVideo_enabled () );
        values.put ( "video_enabled", items.getVideo_enabled () );
        return values;
    }

    @Override
    public int  setUpdatedDate(String bookid, String last_updated_date)
    {
		return 0;
    }

    /**
     * Inserts one shelf-to-book pair and returns the new row id narrowed to int.
     */
    @Override
    public int addMappingToShelfToBookTable(ShelfToBookMapping items)
    {
        ContentValues values = getContentValuesFromMapping( items );
        Uri uri = resolver.insert( ShelfToBook.CONTENT_URI, values );
        return (int) ContentUris.parseId(uri);
    }

    private ContentValues getContentValuesFromMapping(ShelfToBookMapping items) 
    {
        
        ContentValues values = new ContentValues();
        values.put( "shelf_Id",items.getShelfId());
        values.put( "book_Id", items.getBookId());
        return values;
    }
    
    /**
     * Loads every bookshelf row and keeps those whose account id equals the given one, ignoring
     * case, so ACC1 matches acc1. Returns null when the table is empty or nothing matches.
     */
    @Override
	public List<ShelfItem> getBookItemsByAccount( Account account )
    {
        List<ShelfItem> res = getAllFromBooksTable();
        List<ShelfItem> listRes = new ArrayList<ShelfItem>();
        String whereAccountId =account.getAccountId();
        if( res != null && res.size() > 0 )
        {
        	for(ShelfItem item : res)
        	{
        		if( item.getAccountId().equalsIgnoreCase(whereAccountId) )
        		{
        			listRes.add(item);
        		}
        	}
        	if( listRes.size() > 0 )
        		return listRes;
        }
        return null;
    }

    /**
     * Returns every bookshelf row, or null when the table is empty or no cursor comes back.
     */
    @Override
    public List<ShelfItem> getAllFromBooksTable()
    {
        Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            List<ShelfItem> ebooklist = new ArrayList<ShelfItem>();
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ebooklist.add(this.getBookshelf(cursor));
                }

            }
            cursor.close();
            if( !ebooklist.isEmpty() )
                return ebooklist;

        }
        return null;

    }

    /**
     * Counts bookshelf rows whose _id contains a literal underscore, the escape making the
     * underscore match itself rather than any character.
     */
    @Override
    public int getCPBooksCount()
    {
        String where = "_id LIKE '%\\_%' escape '\\'";
        Cursor cursor = resolver.query( Bookshelfs.CONTENT_URI, null, where, null, null );
        int count = cursor.getCount();
        cursor.close ();
        return count;
    }
    
    /**
     * Moves every selection of the book from the old opf id to the new one, whatever its type, and
     * returns the number of rows changed.
     */
    @Override
    public int updateBookamrksBasedonTocOpfId(String bookId,String newTocName,String oldTocName){
        ContentValues values = updateContentValuesForEpubSelectionItems(newTocName);
        String selection = "book_Id = '"+bookId +"' AND opfId = '"+oldTocName+"'";

        return resolver.update( EpubSelections.CONTENT_URI, values, selection, null);

    }

    private ContentValues updateContentValuesForEpubSelectionItems(String opfId) {
        ContentValues values = new ContentValues();
        values.put ( "opfId", opfId );

        return values;

    }

    /**
     * Finds a selection by selectionTagId, the long written into the quoted selection as text; the
     * last matching row wins.
     */
    @Override
    public EpubSelectionItem getPDFSelectionItemfromTable(long annotTagId)
    {
        Log.d(TAG, "getPDFSelectionItemfromTable: id "+ annotTagId);
        EpubSelectionItem selectionItem = null;
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionTagId='" + annotTagId + "'", null, null);
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    selectionItem = getEpubSelectionItemFromCursor(cursor);
                }

            }
            cursor.close();

        }
        return selectionItem;
    }

    /**
     * Overwrites the full selection column set on every row with that tag id and returns the
     * update count.
     */
    @Override
    public int updatePDFNotesAndHighlights(EpubSelectionItem pdfSelectionItem,long annotTagId)
    {
        Log.d(TAG, "updatePDFNotesAndHighlights: " + annotTagId);
        ContentValues values = getContentValuesFromEpubSelectionItems( pdfSelectionItem );
        String where = "selectionTagId = '"+annotTagId+"'";
        System.out.println("updatePDFSelection : where = : "+ where);
        int i = resolver.update(EpubSelections.CONTENT_URI, values, where, null);
        System.out.println("updatePDFSelection : i = : "+ i);
        return i;
    }

    /**
     * Inserts a bookmark row using the reduced ten-column set and returns the new row id narrowed
     * to int.
     */
    @Override
    public int addSoldebexBookmark(EpubSelectionItem soldebexSelectionItem)
    {

        ContentValues values = getContentValuesFromSoldebexBookmarkItems( soldebexSelectionItem );
        Uri uri = resolver.insert( EpubSelections.CONTENT_URI, values );
        return (int) ContentUris.parseId(uri);
    }


    /**
     * Reduced column set without range, display text, color, notes, media path, title, tag id, opf
     * id or spine index; updates made with it leave those columns as stored.
     */
    private ContentValues getContentValuesFromSoldebexBookmarkItems(EpubSelectionItem soldebexSelectionItem)
    {

        ContentValues values = new ContentValues();
        values.put( "selectionId",soldebexSelectionItem.getSelectionId());
        values.put( "book_Id",soldebexSelectionItem.getBookId());
        values.put( "serverId",soldebexSelectionItem.getServerId());
        values.put( "page",soldebexSelectionItem.getPage());
        values.put( "pageDisplayNo", soldebexSelectionItem.getPageDisplayNo());
        values.put( "pageTag", soldebexSelectionItem.getPageTag());
        values.put( "selectionType", soldebexSelectionItem.getSelectionType());
        values.put( "selectionCreationDate", soldebexSelectionItem.getSelectionCreationDate());
        values.put( "status", soldebexSelectionItem.getStatus());
        values.put( "updated", soldebexSelectionItem.getUpdated());

        return values;
    }

    /**
     * Deletes the selection rows with that selectionId and returns the count.
     */
    @Override
    public int deleteSoldebexBookmark(Integer selectionId)
    {
        Log.d(TAG, "deleteSoldebexBookmark: "+selectionId);
        String where = "selectionId= '"+selectionId+"'";
        int i = resolver.delete(EpubSelections.CONTENT_URI, where, null);
        return i;
    }

    /**
     * Overwrites only the reduced column set on the row with that selectionId.
     */
    @Override
    public int updateSoldebexBookmark(EpubSelectionItem soldebexSelectionItem)
    {
        ContentValues values = getContentValuesFromSoldebexBookmarkItems(soldebexSelectionItem);
        String where = "selectionId ='"+soldebexSelectionItem.getSelectionId()+"'";
        return resolver.update( EpubSelections.CONTENT_URI, values, where, null);
    }

    /**
     * Finds the type-3 row for a book and page number; the int page is compared as quoted text
     * against the stored page column.
     */
    @Override
    public EpubSelectionItem getSoldebexBookMark(String bookId, int pageNumber)
    {
        EpubSelectionItem selectionItem = null;
        Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, "book_Id='" +bookId + "' AND page='"+pageNumber+"' AND selectionType=3", null, null);
        if (cursor != null) {
            if( cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    selectionItem = getSoldebexBookmarkItemFromCursor(cursor);
                }

            }
            cursor.close();

        }
        return selectionItem;
    }
    /**
     * Reads the reduced column set; page is read as an integer and widened to float, so a stored
     * fractional page loses its fraction. status and updated are set to 0 and false whatever the
     * row holds.
     */
    private EpubSelectionItem getSoldebexBookmarkItemFromCursor(Cursor cursor)
    {
        EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
        item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
        item.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        item.setPage((float)cursor.getInt(cursor.getColumnIndex("page")));
        item.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));
        item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
        item.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
        item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
        item.setStatus(0);
        item.setUpdated(false);
        return item;
    }

    /**
     * Deletes rows whose selectionTagId matches, compared as quoted text, and returns the count.
     */
    @Override
    public int deleteSoldebexAnnot(Integer selectionTagId)
    {
        Log.d(TAG, "deleteSoldebexAnnot: "+selectionTagId);

        getPDFSelectionItemfromTable(selectionTagId.intValue());
        String selection = "selectionTagId='"+selectionTagId+"'";
        return resolver.delete(EpubSelections.CONTENT_URI, selection, null);
    }

    /**
     * Keeps the book's type-3 rows mapped with the reduced mapper, so each returned item has
     * status 0 and updated false.
     */
    @Override
    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId)
    {
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdUri(bookId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 ) {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getSoldebexBookmarkItemFromCursor (cursor);
                    if(epubSelectionItem.getSelectionType().compareTo(3) == 0 ){
                        epubSelectionItemList.add (epubSelectionItem);
                        System.out.println("soldebexMigration page = "+epubSelectionItem.getPageDisplayNo());
                    }
                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * Returns the book's selections whose type is neither 3 nor 1, mapped with the full mapper.
     */
    @Override
    public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId)
    {
        Log.d(TAG, "getAllPdfNotesForBook: "+bookId);
        Cursor cursor = resolver.query( EpubSelections.getEpubBookIdUri(bookId), null, null, null, null );
        if( cursor != null )
        {
            List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
            if( cursor.getCount() > 0 ) {
                while( cursor.moveToNext() )
                {
                    EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor (cursor);
                    Log.d(TAG, "getAllPdfNotesForBook: item selection type"+epubSelectionItem.getSelectionDisplayText()+" selection type "+epubSelectionItem.getSelectionType()+" Server id "+epubSelectionItem.getServerId());
                    if(epubSelectionItem.getSelectionType().compareTo(3) != 0 && epubSelectionItem.getSelectionType().compareTo(1) != 0){
                        Log.d(TAG, "getAllPdfNotesForBook: adding only notes"+epubSelectionItem.getSelectionDisplayText());
                        epubSelectionItemList.add (epubSelectionItem);

                    }

                }
            }
            cursor.close();
            return epubSelectionItemList;
        }
        return null;
    }

    /**
     * Dispatches on the request type: insert adds a bookId and language row, delete removes rows
     * matching both values, and delete-all removes every row. The method returns -1 for every
     * request type, so callers cannot read insert or delete results from it.
     */
    @Override
    public int querySupportLanguagesTable(int type, String bookId, String language, CatalogLanguage selectionItem)
    {
        Log.d(TAG, "querySupportLanguagesTable: "+type);
        switch (type)
        {
            case CatalogLanguage.REQ_TYPE_INSERT : //for adding items to table
                Log.d(TAG, "querySupportLanguagesTable: req type insert ");
                ContentValues values = new ContentValues();
                values.put("bookId", bookId);
                values.put("language", language);
                resolver.insert(SupportedLanguage.CONTENT_URI, values);
                break;
            case CatalogLanguage.REQ_TYPE_UPDATE :
                break;
            case CatalogLanguage.REQ_TYPE_DELETE ://for deleting items from table by bookid and language
                String where = "bookId = '"+bookId+"' AND language = '"+language+"'";
                resolver.delete(SupportedLanguage.CONTENT_URI, where, null);
                break;
            case CatalogLanguage.REQ_TYPE_DELETE_ALL ://for deleting items all from table
                resolver.delete(SupportedLanguage.CONTENT_URI, null, null);
                break;
        }
        return -1;
    }

    /**
     * Filters supported-language rows by book id only; with several languages stored for the book,
     * the last row read is returned.
     */
    @Override
    public CatalogLanguage getCatalogLanguage(String bookId, String language)
    {
        CatalogLanguage catalogItem = null;
        String where = "bookId='" + bookId + "'";
        Cursor cursor = resolver.query(SupportedLanguage.CONTENT_URI, null, where , null, null);
        if (cursor != null)
        {
            if( cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    catalogItem = getCatalogLanguageDetails(cursor);
                }

            }
            cursor.close();

        }
        return catalogItem;
    }
    /**
     * Reads bookId and the language column into a CatalogLanguage.
     */
    private CatalogLanguage getCatalogLanguageDetails(Cursor cursor)
    {
        CatalogLanguage models = new CatalogLanguage();
        models.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        models.setSupportLanguages(cursor.getString(cursor.getColumnIndex( "language")));

        return models;
    }

    /**
     * Despite the names, filter holds the language pattern and languageFilter chooses the
     * condition: one gives download_status 7, two gives 2, and any other value is a substring
     * match on ebooks.categories. With a non-null filter the join is paged; with a null filter
     * every catalog row comes back through the provider, ignoring languageFilter and paging.
     */
    @Override
    public List<CatalogItem> getShelfItemsByLanguageFilter( String filter, String languageFilter, int offset, int availableOffset, int limit, int sortOrder )
    {
        String query;
        String[] args;
        String orderBy = null;

        // A sortOrder that matches no constant leaves orderBy null, which is concatenated into the
        // raw query text as ORDER BY null.
        if( sortOrder == SORTBY_TITLE_ASC )
            orderBy = "short_title ASC";
        else if( sortOrder == SORTBY_TITLE_DESC )
            orderBy = "short_title DESC";
        else if( sortOrder == SORTBY_NAME_DESC )
            orderBy = "name DESC";
        else if( sortOrder == SORTBY_NAME_ASC )
            orderBy = "name ASC";
        else if( sortOrder == SORTBY_PUBLISHED_DATE_ASC )
            orderBy = "published_date IS NULL, published_date ASC,name ASC";
        else if( sortOrder == SORTBY_PUBLISHED_DATE_DSC )
            orderBy = "published_date IS NULL, published_date DESC, name DESC";


        Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getShelfItemsByLanguageFilter : " + filter + " " + languageFilter + " " + sortOrder);

        if (languageFilter != null) {
            if (languageFilter.equalsIgnoreCase("one")) {
                query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.download_status = 7 ORDER BY " + orderBy;
                args = new String[]{ "%" + filter + "%" };
            }
            else if (languageFilter.equalsIgnoreCase("two")) {
                query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.download_status = 2 ORDER BY " + orderBy;
                args = new String[]{ "%" + filter + "%" };
            }
            else{
                query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? AND ebooks.categories LIKE ? ORDER BY " + orderBy;
                args = new String[]{ "%" + filter + "%", "%" + languageFilter + "%" };
            }

        }
        else
            {
            query = "SELECT  * FROM supportedLanguages INNER JOIN ebooks ON ebooks._id = supportedLanguages.bookId WHERE supportedLanguages.language LIKE ? ORDER BY " + orderBy;
            args = new String[]{ "%" + filter + "%" };
        }

        if (filter != null) {
            // one page: availableOffset books from offset on
            query = query + " LIMIT ? OFFSET ?";
            // copyOf grows the argument array by two slots for the LIMIT and OFFSET placeholders
            // at the end: availableOffset 10 and offset 30 return rows 31 to 40 of the ordered
            // join.
            args = java.util.Arrays.copyOf(args, args.length + 2);
            args[args.length - 2] = String.valueOf(availableOffset);
            args[args.length - 1] = String.valueOf(offset);
            Cursor mCursor = mDatabase.rawQuery(query, args);
            List<CatalogItem> ebooklist = new ArrayList<CatalogItem>();
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {

                    while (mCursor.moveToNext()) {
                        ebooklist.add(getEBook(mCursor));

                    }
                }
            }

            mCursor.close();
            Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getShelfItemsByLanguageFilter 3263: " + "COUNT " + mCursor.getCount() + " " + query);

            return ebooklist;
        }
        else{
            // With a null filter the provider returns the whole catalog in orderBy order, without
            // language, category or paging.
            Cursor mCursor = resolver.query(Catalogs.CONTENT_URI, null, null, null, orderBy);
            List<CatalogItem> ebooklist = new ArrayList<CatalogItem>();
            if( mCursor != null)
            {
                if( mCursor.getCount() > 0)
                {

                    while (mCursor.moveToNext())
                    {
                        ebooklist.add(getEBook(mCursor));

                    }
                }
            }

            mCursor.close();
            Log.i(this.getClass().getSimpleName(), "SqliteStorageImpl------ getShelfItemsByLanguageFilter 3274: " + "COUNT " + mCursor.getCount() + " " + query);

            return ebooklist;

        }

    }

    /**
     * Writes only encKey on the bookshelf row with that id and returns the count.
     */
    @Override
    public int updateBooksTableEnc(ShelfItem items)
    {
        Log.d("ELSAPAC", "sqlimpl updateBooksTable");
        ContentValues values = getContentValuesFromBookItemEnc( items );
        String selection = "_id ='"+items.getId()+"'";
        int i = resolver.update( Bookshelfs.CONTENT_URI, values, selection, null );
        Log.d("thieme", "sqlimpl updateBooksTable update i = ");
        return i;
    }

    private ContentValues getContentValuesFromBookItemEnc(ShelfItem items) {
        ContentValues values = new ContentValues();
        values.put( "encKey",items.getEncKey());
        return values;
    }


    /**
     * Returns the raw printEnabled text of the first row for the book master id, or null when
     * there is none.
     */
    @Override
    public String getPrintStatus(String bookMasterId){

        String printEnabledStatus = null;

        String selection = "bookMasterId = '"+bookMasterId+"'";
        Cursor cursor = resolver.query(PrintConfiguration.CONTENT_URI, null, selection, null,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                printEnabledStatus = cursor.getString(cursor.getColumnIndex("printEnabled"));
            }
            cursor.close();
        }

        return printEnabledStatus;
    }
    /**
     * Maps each print row for the book master id and returns the last one, or null when none
     * exists.
     */
    @Override
    public PrintConfigurationItem getPrintPdfDetail ( String bookMasterId ){
        PrintConfigurationItem soldebexPrintItem = null;
        String selection = "bookMasterId = '"+bookMasterId+"'";
        Cursor cursor = resolver.query(PrintConfiguration.CONTENT_URI, null, selection, null,null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    soldebexPrintItem = getPrintItem ( cursor );
                }
            }
            cursor.close ();
        }

        return  soldebexPrintItem;
    }
    /**
     * Deletes every print row for the item's book master id and returns the count.
     */
    @Override
    public int deleteSoldebexPrint(PrintConfigurationItem soldebexSelectionItem)
    {
        Log.d(TAG, "deleteSoldebexPrint: ");
        String  selection = "bookMasterId = '"+soldebexSelectionItem.getBookMasterId()+"'";
        int i = resolver.delete(PrintConfiguration.CONTENT_URI, selection, null);
        return i;

    }
    /**
     * Inserts the item's print columns and returns the new row id narrowed to int.
     */
    @Override
    public int addSoldebexPrint(PrintConfigurationItem soldebexSelectionItem)
    {
        ContentValues values = getContentValuesFromSoldebexPrintItems(soldebexSelectionItem);
        Uri uri = resolver.insert( PrintConfiguration.CONTENT_URI, values );
        return (int) ContentUris.parseId(uri);
    }
    /**
     * printEnabled and shouldWatermark are stored as text and turned into booleans through
     * checkTrueFalse; the remaining columns are copied as strings.
     */
    private PrintConfigurationItem getPrintItem(Cursor cursor)
    {
        PrintConfigurationItem soldebexSelectionItem = new PrintConfigurationItem();
        soldebexSelectionItem.setBookMasterId(cursor.getString(cursor.getColumnIndex("bookMasterId")));
        soldebexSelectionItem.setPrintEnabled(checkTrueFalse(cursor.getString(cursor.getColumnIndex("printEnabled")),"TRUE"));
        soldebexSelectionItem.setShouldWatermark(checkTrueFalse(cursor.getString(cursor.getColumnIndex("shouldWatermark")),"TRUE"));
        soldebexSelectionItem.setWatermarkTextsource(cursor.getString(cursor.getColumnIndex("watermarkTextSource")));
        soldebexSelectionItem.setWatermarkTextPosition(cursor.getString(cursor.getColumnIndex("watermarkTextPosition")));
        soldebexSelectionItem.setPageRange(cursor.getString(cursor.getColumnIndex("pageRange")));
        soldebexSelectionItem.setPageRangeType(cursor.getString(cursor.getColumnIndex( "pageRangeType")));

        return soldebexSelectionItem;

    }
    /**
     * Returns true for the expected text in any case or for 1: with TRUE expected, true and 1 give
     * true, while yes and 0 give false. value must not be null.
     */
    private boolean checkTrueFalse(String value,String caseVal){

        if (value.equalsIgnoreCase ( caseVal )||value==caseVal||value.equalsIgnoreCase("1")||value=="1"){
            return  true;
        }
        else {
            return false;
        }
    }
    private ContentValues getContentValuesFromSoldebexPrintItems(PrintConfigurationItem soldebexPrintItem)
    {

        ContentValues values = new ContentValues();
        values.put( "bookMasterId",soldebexPrintItem.getBookMasterId());
        values.put( "printEnabled",soldebexPrintItem.getPrintEnabled());
        values.put( "shouldWatermark",soldebexPrintItem.getShouldWatermark());
        values.put( "watermarkTextSource",soldebexPrintItem.getWatermarkTextsource());
        values.put( "watermarkTextPosition",soldebexPrintItem.getWatermarkTextPosition());
        values.put( "pageRange",soldebexPrintItem.getPageRange());
        values.put( "pageRangeType",soldebexPrintItem.getPageRangeType() );

        return values;
    }

	@Override
	public boolean isHavingMediumImage(String id) {
		return false;
	}

}
