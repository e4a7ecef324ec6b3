/*
 * Saves a book's video structure in a local SQLite database and loads it back again. createMedia
 * takes the Root held by the shared EPUBManager and writes one row per media point to media, one
 * row per video tag to media_path, and one summary row to media_details. selectMedia reads those
 * rows, sorted by media order and then sub-order, into a new Root and hands it back to the
 * manager. The update methods change download status and content length in place, srt_value keeps
 * the current subtitle text, and the delete methods clear rows for one book or for every book. All
 * methods share the one db field and the nested OpenHelper, which creates the schema and upgrades
 * it.
 */
package com.zendanor.client.android.bookstore.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.parser.MediaMap;
import com.zendanor.client.android.bookstore.reader.parser.MediaPath;
import com.zendanor.client.android.bookstore.reader.parser.MediaPoint;
import com.zendanor.client.android.bookstore.reader.parser.MetaData;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.parser.Root;
import com.zendanor.client.android.bookstore.reader.parser.Videotag;
import com.zendanor.client.android.bsa.provider.SequenceContent;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This class connects with Db to store and get data from the table for video
 */
public class VideoInformations {
	
	/**
	 * Shared singleton: createMedia reads its current root, and selectMedia replaces that root
	 * with the one it builds from the database.
	 */
	public static EPUBManager  manager = EPUBManager.getInstance();
	
    /**
     * A media_path row belongs to a media row through media_id together with bookId; media_details
     * holds one row per bookId.
     */
    public static final String TABLE_MEDIA = "media";
	public static final String TABLE_MEDIA_PATH = "media_path";
	public static final String TABLE_MEDIA_DETAILS = "media_details";
	public static final String TABLE_SRT_VALUE = "srt_value";
    
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_MEDIA_TITLE = "mediaTitle";
    public static final String COLUMN_MEDIA_DESC = "mediaDesc";
    public static final String COLUMN_MEDIA_URL = "mediaURL";
    public static final String COLUMN_MEDIA_STREAM_PATH = "mediaStreamPath";
    public static final String COLUMN_MEDIA_SRT_FILE_PATH = "mediaSRTFilePath";
    public static final String COLUMN_MEDIA_ORDER = "mediaOrder";
    public static final String COLUMN_MEDIA_ID = "media_id";
    public static final String COLUMN_MEDIA_DOWNLOAD_STATUS = "mediaDownloadStatus";
    public static final String COLUMN_MEDIA_SHOULD_REPLAY = "mediaShouldReplay";
    public static final String COLUMN_MEDIA_SHOULD_PLAY_NEXT_VIDEO = "mediaShouldPlayNextVideo";
    public static final String COLUMN_MEDIA_INTERACTION = "mediaInteraction";
    public static final String COLUMN_MEDIA_SEQUENCE = "mediaSequence";
    public static final String COLUMN_MEDIA_ThumbSrc = "mediaThumbsrc";
    public static final String COLUMN_MEDIA_SHOULD_AUTO_PLAY = "mediaShouldAutoPlay";
    public static final String COLUMN_MEDIA_SUB_ORDER = "mediaSubOrder";
    public static final String COLUMN_MEDIA_PAUSE_AT = "mediaPauseAt";
    public static final String COLUMN_MEDIA_CONTENT_LENGTH = "mediaContentLength";
    
    public static final String COLUMN_MEDIA_BOOK_TITLE = "book_title";
    public static final String COLUMN_MEDIA_NO_OF_VIDEOS = "noOfVideos";
    
    
    public static final String COLUMN_CURRENT_CONTENT = "current_content";   
    

    /**
     * Each method sets this again from openHelper; selectMedia and getContentLength close it
     * before they return.
     */
    private SQLiteDatabase db;
    ContentValues values;

    
    OpenHelper openHelper = null;
    
    public VideoInformations(Context context) {
    	this.context = context;
    	openHelper = new OpenHelper(context);
	}

	String bookid;
    private Context context;
    
    /**
     * The book-scoped inserts, queries, updates and deletes all build their filters from this
     * bookid, so they need this constructor.
     */
    public VideoInformations(Context context,String bookid) {
    	this.context = context;
    	this.bookid = bookid;
    	openHelper = new OpenHelper(context);
	}
	
    /*
     * Stores the media details and media component paths of the current root
     * in the tables "media", "media_path" and "media_details"
     */
    public boolean createMedia() {
    
    	// The same two ContentValues are reused in every loop pass. Each key is put again before
    	// every insert, so no value carries over from the previous media point.
    	db = openHelper.getWritableDatabase();
    	ContentValues mediaValues = new ContentValues();
    	ContentValues mediaPathValues = new ContentValues();
    	Root media = manager.getRoot();
    	for(int i=0;i<media.getMediaMap().getMediaPoint().length;i++)
    	{

    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_ID,media.getMediaMap().getMediaPoint()[i].getId());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_TITLE,media.getMediaMap().getMediaPoint()[i].getLabel());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_DESC, media.getMediaMap().getMediaPoint()[i].getDesc());
    		 mediaValues.put(VideoInformations.COLUMN_BOOK_ID, this.bookid);
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_ORDER, media.getMediaMap().getMediaPoint()[i].getOrder());
    		 // Every media point starts with download status 1; the updateDownloadStatus overloads
    		 // change it later.
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_DOWNLOAD_STATUS, 1);	
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_SHOULD_REPLAY, media.getMediaMap().getMediaPoint()[i].getReplay());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_SHOULD_PLAY_NEXT_VIDEO, media.getMediaMap().getMediaPoint()[i].getNextvideoPlay());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_INTERACTION, media.getMediaMap().getMediaPoint()[i].getInteraction());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_SEQUENCE, media.getMediaMap().getMediaPoint()[i].getSequence());
    		 mediaValues.put(VideoInformations.COLUMN_MEDIA_ThumbSrc, media.getMediaMap().getMediaPoint()[i].getMediaPath().getThumbSrc());
    		 db.insert(VideoInformations.TABLE_MEDIA, null, mediaValues);
    		 // One media_path row is written per video tag of the current media point, keyed by
    		 // that point's id and this book.
    		 for(int j=0;j<media.getMediaMap().getMediaPoint()[i].getVideotag().length;j++)
    		 {
    			 
    			 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_ID,media.getMediaMap().getMediaPoint()[i].getId());
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_URL,media.getMediaMap().getMediaPoint()[i].getVideotag()[j].getDownloadPath());
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_STREAM_PATH,media.getMediaMap().getMediaPoint()[i].getVideotag()[j].getHref());
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_SRT_FILE_PATH,media.getMediaMap().getMediaPoint()[i].getVideotag()[j].getSrtPath());
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_PAUSE_AT,media.getMediaMap().getMediaPoint()[i].getVideotag()[j].getPauseAt());
        		 // Content length starts as the text "0" until updateContentLengthDB writes the
        		 // real value.
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_CONTENT_LENGTH,"0");
        		 // The tag's index becomes its sub-order, so selectMedia's ORDER BY on sub-order
        		 // gives back the tags in their original order, e.g. 0, 1, 2.
        		 mediaPathValues.put(VideoInformations.COLUMN_MEDIA_SUB_ORDER, j);
        		 mediaPathValues.put(VideoInformations.COLUMN_BOOK_ID, bookid);
        		 db.insert(VideoInformations.TABLE_MEDIA_PATH, null, mediaPathValues);
    		 }
    	}
    	
    	ContentValues mediaMetadataValues = new ContentValues();
    	mediaMetadataValues.put(VideoInformations.COLUMN_BOOK_ID,bookid);
    	mediaMetadataValues.put(VideoInformations.COLUMN_MEDIA_BOOK_TITLE,media.getMetadata().getTitle());
    	mediaMetadataValues.put(VideoInformations.COLUMN_MEDIA_NO_OF_VIDEOS,media.getMetadata().getNoOfVideos());
    	// media_details uses bookId as its primary key, so a second call for the same book makes
    	// this insert return -1 without throwing; the method returns true no matter what the
    	// inserts return.
    	db.insert(VideoInformations.TABLE_MEDIA_DETAILS, null, mediaMetadataValues);
    	
    	return true;
	}
    
    private int getCount(String table)
    {
    	db = openHelper.getReadableDatabase();
    	new ContentValues();
    	db.rawQuery("SELECT COUNT(*) FROM"+table,null);
    	return 0;
    }
    
    /*
     * This method returns the number of videos present in the table
     */
    public int selectMedia() {
    	System.out.println("stop issues 100030 selectMedia ");
    	db = openHelper.getReadableDatabase();

    	String[] MediaColumn = new String[] {COLUMN_MEDIA_ID, COLUMN_MEDIA_TITLE,COLUMN_MEDIA_DESC,COLUMN_BOOK_ID, COLUMN_MEDIA_ORDER, COLUMN_MEDIA_DOWNLOAD_STATUS, COLUMN_MEDIA_SHOULD_REPLAY, COLUMN_MEDIA_SHOULD_PLAY_NEXT_VIDEO, COLUMN_MEDIA_INTERACTION,COLUMN_MEDIA_SEQUENCE, COLUMN_MEDIA_ThumbSrc};
    	String[] MediaPathColumn = new String[] {COLUMN_MEDIA_ID, COLUMN_BOOK_ID, COLUMN_MEDIA_SUB_ORDER, COLUMN_MEDIA_URL, COLUMN_MEDIA_STREAM_PATH,COLUMN_MEDIA_SRT_FILE_PATH, COLUMN_MEDIA_PAUSE_AT, COLUMN_MEDIA_CONTENT_LENGTH};
    	String[] MediaDetailsColumn = new String[] {COLUMN_MEDIA_BOOK_TITLE, COLUMN_MEDIA_NO_OF_VIDEOS};
    	String[] args = {bookid};
    	
    	// Gets this book's media rows sorted by mediaOrder; each row then becomes one MediaPoint
    	// in that order.
    	Cursor cursor = db.query(false, TABLE_MEDIA, MediaColumn, COLUMN_BOOK_ID+"="+bookid, null, null, null, COLUMN_MEDIA_ORDER, null);
    	Root media = null;

    	System.out.println("VideoInformations.selectMedia() 1");
    	try {
			if (cursor.moveToFirst()) {
				media= new Root();

				MediaMap mediaMap = new MediaMap();
			    ArrayList<MediaPoint> mediaPointList = new ArrayList<MediaPoint>();
				do {
					MediaPoint mp = new MediaPoint();
					mp.setId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_ID)));
					mp.setReplay(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_SHOULD_REPLAY)));
					mp.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_DESC)));
					mp.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_DOWNLOAD_STATUS)));
					System.out.println("stop issues 100031 COLUMN_MEDIA_DOWNLOAD_STATUS "+cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_DOWNLOAD_STATUS)));
					mp.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_ORDER)));
					mp.setSequence(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_SEQUENCE)));
					mp.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_TITLE)));
					mp.setInteraction(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_INTERACTION)));
					mp.setNextvideoPlay(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_SHOULD_PLAY_NEXT_VIDEO)));
					MediaPath path = new MediaPath();
					path.setThumbSrc(cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_ThumbSrc)));
					mp.setMediaPath(path);
					// For each point, gets the path rows that match both this book and the point's
					// media id, sorted by sub-order so the Videotag array keeps the stored order.
					Cursor mediaPathCursor = db.query(false, TABLE_MEDIA_PATH, MediaPathColumn, COLUMN_BOOK_ID+"="+bookid+" and "+COLUMN_MEDIA_ID+"=?", new String[] {cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_ID))}, null, null, COLUMN_MEDIA_SUB_ORDER, null);
					ArrayList<Videotag> videotagList = new ArrayList<Videotag>();
					if (mediaPathCursor.moveToFirst()) {
						do {
							Videotag vt = new Videotag();
							vt.setDownloadPath(mediaPathCursor.getString(mediaPathCursor.getColumnIndexOrThrow(COLUMN_MEDIA_URL)));
							vt.setHref(mediaPathCursor.getString(mediaPathCursor.getColumnIndexOrThrow(COLUMN_MEDIA_STREAM_PATH)));
							vt.setSrtPath(mediaPathCursor.getString(mediaPathCursor.getColumnIndexOrThrow(COLUMN_MEDIA_SRT_FILE_PATH)));
							vt.setPauseAt(mediaPathCursor.getString(mediaPathCursor.getColumnIndexOrThrow(COLUMN_MEDIA_PAUSE_AT)));
							vt.setContentLength(mediaPathCursor.getString(mediaPathCursor.getColumnIndexOrThrow(COLUMN_MEDIA_CONTENT_LENGTH)));
							videotagList.add(vt);
						} while (mediaPathCursor.moveToNext());
						mp.setVideotag(videotagList.toArray(new Videotag[videotagList.size()]));
						// only media points that have at least one path are kept
						mediaPointList.add(mp);
					}
					mediaPathCursor.close();
					// The point array is rebuilt after each row, so after the loop it holds every
					// point that was kept. If no point had a path, it is empty and the method
					// returns 0.
					mediaMap.setMediaPoint(mediaPointList.toArray(new MediaPoint[mediaPointList.size()]));
					media.setMediaMap(mediaMap);
				} while (cursor.moveToNext());
				Cursor mediaDetailsCursor = db.query(false, TABLE_MEDIA_DETAILS, MediaDetailsColumn, COLUMN_BOOK_ID+"="+bookid, null, null, null, null,null);
				if(mediaDetailsCursor.moveToFirst()){
					MetaData metaData = new MetaData();
					// noOfVideos is read as text and parsed; a null or non-numeric value throws
					// NumberFormatException out of the method, after the finally block has closed
					// the cursor and db.
					metaData.setNoOfVideos(Integer.valueOf(mediaDetailsCursor.getString(mediaDetailsCursor.getColumnIndex(COLUMN_MEDIA_NO_OF_VIDEOS))));
					metaData.setTitle(mediaDetailsCursor.getString(mediaDetailsCursor.getColumnIndex(COLUMN_MEDIA_BOOK_TITLE)));
					media.setMetadata(metaData);
				}
				manager.setRoot(media);
				mediaDetailsCursor.close();
				// Returns the number of points that were kept, which can be smaller than the
				// number of media rows. The finally block still runs on this return and closes the
				// cursor and the database.
				return media.getMediaMap().getMediaPoint().length;
			}
			else
			  	{cursor.close();
			  	db.close();
			  	}
		} 
    	finally {
    		cursor.close();
    		db.close();
		}
    	// Reached only when this book has no rows in media.
    	return 0;

	}
    
	/**
	 * Opens a writable handle and locks on it while the worker updates one media row. Any
	 * exception is printed and not rethrown, and the handle is closed afterwards.
	 */
	public void updateDownloadStatus(final String BOOKID,final String mediaID,final Integer newDownloadStatus){
		
		 SQLiteDatabase tempDB= null;
		try {
			 tempDB = openHelper.getWritableDatabase();
			 
			 synchronized (tempDB) {
				 _updateDownloadStatus(BOOKID,mediaID,newDownloadStatus,tempDB);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(null!= tempDB && tempDB.isOpen()){
				tempDB.close();
			}
		}
	}
	
	/**
	 * Only the update through tempDB changes data. The two SELECTs before and after it use a
	 * separate readable handle and just print the stored status, so the caller gets no result. The
	 * update matches both the book id and the media id, and affects 0 rows if either doesn't
	 * match.
	 */
	public void _updateDownloadStatus(String BOOKID,String mediaID,Integer newDownloadStatus,SQLiteDatabase tempDB) throws SQLException {
	    db = openHelper.getReadableDatabase();

  	    ContentValues mediaValues = new ContentValues();
		mediaValues.put(VideoInformations.COLUMN_MEDIA_DOWNLOAD_STATUS, newDownloadStatus);
		
		try{
		    String selectQuery = "SELECT "+COLUMN_MEDIA_DOWNLOAD_STATUS+" FROM media WHERE media_id = ?";
			Cursor c = db.rawQuery(selectQuery,new String[] {mediaID});
		    ArrayList<String> values=new ArrayList<String>();
		    if(c.moveToFirst()){
		    	do{
					int downloadStatus = c.getInt(c.getColumnIndex(VideoInformations.COLUMN_MEDIA_DOWNLOAD_STATUS));
		    		System.out.println("stop issues 100021 downloadStatus"+downloadStatus);
		    		}
		    	while (c.moveToNext());
		    	}
		    c.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		int noOFRowsEffected=	tempDB.update(VideoInformations.TABLE_MEDIA, mediaValues, VideoInformations.COLUMN_BOOK_ID+"="+BOOKID+" and "+VideoInformations.COLUMN_MEDIA_ID+"=?", new String[] {mediaID});
		System.out.println("stop issues 100022 noOFRowsEffected"+noOFRowsEffected);
		try{
		    String selectQuery = "SELECT "+COLUMN_MEDIA_DOWNLOAD_STATUS+" FROM media WHERE media_id = ?";
			Cursor cursor = db.rawQuery(selectQuery,new String[] {mediaID});
		    ArrayList<String> values=new ArrayList<String>();
		    if(cursor.moveToFirst()){
		    	do{
					int downloadStatus = cursor.getInt(cursor.getColumnIndex(VideoInformations.COLUMN_MEDIA_DOWNLOAD_STATUS));
		    		System.out.println("stop issues 100023 downloadStatus"+downloadStatus);
		    		}
		    	while (cursor.moveToNext());
		    	}
		    cursor.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	    }
	
	/**
	 * Same locking and error handling as the single-media overload, but the worker updates every
	 * playlist entry that shares a download file.
	 */
	public void updateDownloadStatus(final String BOOKID,final ArrayList<NewPlayListModel> playList,final int downloadStatus,final int playListPosition)
	{
		SQLiteDatabase tempDB= null;
		try {
			 tempDB = openHelper.getWritableDatabase();
			 
			 synchronized (tempDB) {
				 _updateDownloadStatus(BOOKID, playList, downloadStatus, playListPosition,tempDB);
				}
				
			 
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(null!= tempDB && tempDB.isOpen()){
				tempDB.close();
			}
		}
	}
	
	/**
	 * Sets the status on every playlist entry whose first download path equals that of the entry
	 * at playListPosition. Example: entries A(x), B(y), C(x) with position 0 update A and C. Each
	 * entry must have at least one download path, and playListPosition must be a valid index.
	 */
	public void _updateDownloadStatus(String BOOKID,final ArrayList<NewPlayListModel> playList,final int downloadStatus,final int playListPosition,SQLiteDatabase tempDB)
	{
  	    
		for(int i=0;i<playList.size();i++)
		{
			if(playList.get(i).getDownloadPath()[0].equals(playList.get(playListPosition).getDownloadPath()[0]))
			{
				ContentValues mediaValues = new ContentValues();
				mediaValues.put(VideoInformations.COLUMN_MEDIA_DOWNLOAD_STATUS, downloadStatus);
				tempDB.update(VideoInformations.TABLE_MEDIA, mediaValues, VideoInformations.COLUMN_BOOK_ID+"="+BOOKID+" and "+VideoInformations.COLUMN_MEDIA_ID+"=?", new String[] {playList.get(i).getId()});
			}
		}
		    
	}
	

    
    /**
     * Changes the one media_path row that matches this book, the media id and the download URL;
     * the length is stored as text, the same as the initial "0".
     */
    public void updateContentLengthDB(String mediaId,String downloadPath, String ContentLength){
    	db = openHelper.getWritableDatabase();
    	
    	ContentValues mediaPathValues = new ContentValues();
    	mediaPathValues.put(VideoInformations.COLUMN_MEDIA_CONTENT_LENGTH,ContentLength);
    	db.update(VideoInformations.TABLE_MEDIA_PATH,mediaPathValues,VideoInformations.COLUMN_BOOK_ID+"="+bookid+" and "+VideoInformations.COLUMN_MEDIA_ID+"=? and "+VideoInformations.COLUMN_MEDIA_URL+"=?",new String[] {mediaId, downloadPath});
    	
    }
    
    /**
     * Filters only by media id, not by book, so matching path rows from every stored book are
     * returned. Returns an empty list when nothing matches, and also when the query throws, since
     * the exception is printed and not rethrown.
     */
    public List<SequenceContent> getContentLength( String vedioId) {
    	List<SequenceContent> lstSequence = new ArrayList<SequenceContent>();
    	db = openHelper.getReadableDatabase();
	      String selectQuery = "SELECT * FROM media_path WHERE media_id = ?";
	      SequenceContent sc = null;
	      Cursor cursor=null;
	      try{
	    	  cursor = db.rawQuery(selectQuery,new String[] {vedioId});
	    	    if(cursor.moveToFirst()){
	    	    	do{
	    	    		String contentLength = cursor.getString(cursor.getColumnIndex(VideoInformations.COLUMN_MEDIA_CONTENT_LENGTH));
	    	    		String url = cursor.getString(cursor.getColumnIndex(VideoInformations.COLUMN_MEDIA_URL));
	    	    		String vId = cursor.getString(cursor.getColumnIndex(VideoInformations.COLUMN_MEDIA_ID));
	    				Integer seqId = cursor.getInt(cursor.getColumnIndex(VideoInformations.COLUMN_MEDIA_SUB_ORDER));
	    	    		sc = new SequenceContent();
	    	    		sc.setUrl(url);
	    	    		sc.setContentLength(contentLength);
	    	    		sc.setVideoId(vId);
	    	    		sc.setMediaOrder(seqId);
	    	    		lstSequence.add(sc);
	    	    	}while (cursor.moveToNext());
	    	    }
	      }catch(Exception e){
	    	e.printStackTrace();
	      }finally{
	    	  cursor.close();
	    	  db.close();
	      }
	      
		return lstSequence;
    }
    
    /**
     * Upsert on a table with no key: it updates every existing row first, and inserts only when
     * there was no row. It returns the number of rows updated, 1 after a successful insert, or 0
     * if the insert failed.
     */
    public int updateSrtTable(String newContent){
    	db = openHelper.getWritableDatabase();

    	ContentValues srtValue = new ContentValues();
    	srtValue.put(VideoInformations.COLUMN_CURRENT_CONTENT,newContent);
    	int rows = db.update(VideoInformations.TABLE_SRT_VALUE, srtValue, null, null);
    	if (rows == 0 && db.insert(VideoInformations.TABLE_SRT_VALUE, null, srtValue) != -1) {
    		rows = 1;
    	}
    	return rows;
    }
    
    /**
     * Returns the content of the first row, or null when the table is empty.
     */
    public String getSrtContent(){
    	db = openHelper.getReadableDatabase();
    	ContentValues srtValue = new ContentValues();
    	String text=null;
    	Cursor cursor;
    	cursor=db.rawQuery("SELECT "+VideoInformations.COLUMN_CURRENT_CONTENT+" FROM "+VideoInformations.TABLE_SRT_VALUE,null);
    	if(cursor.moveToFirst())
    	{
    		text=cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CURRENT_CONTENT));
    	}
    	cursor.close();
    	
        return text;
    }
    
    
    
    /**
     * Removes only this book's rows from the three media tables; srt_value is not touched.
     */
    public void deleteAll(){
    	db = openHelper.getWritableDatabase();
    	
    	db.delete(VideoInformations.TABLE_MEDIA, COLUMN_BOOK_ID+"="+bookid, null);
    	db.delete(VideoInformations.TABLE_MEDIA_DETAILS, COLUMN_BOOK_ID+"="+bookid, null);
    	db.delete(VideoInformations.TABLE_MEDIA_PATH, COLUMN_BOOK_ID+"="+bookid, null);
    	}
    
	public void close()
	{
		if(openHelper != null)
			openHelper.close();
	}
    
	
	public void update(String bookId){
		
	}
	
	
	/**
	 * Clears the three media tables for all books, but leaves srt_value as it is.
	 */
	public void deleteAllDataAfterLogout(){
		db=openHelper.getWritableDatabase();
		db.delete(TABLE_MEDIA, null, null);
		db.delete(TABLE_MEDIA_DETAILS, null, null);
		db.delete(TABLE_MEDIA_PATH, null, null);
	}

	/**
	 * Creates the four tables on first use and adds the newer media_path columns to older
	 * databases.
	 */
	public static class OpenHelper extends SQLiteOpenHelper{

		private static final String DATABASE_NAME = "VideoInformations.db";
	    /**
	     * Android calls onUpgrade when the stored version is lower than this value, so a schema
	     * change must raise it and add a case.
	     */
	    private static final int DB_VERSION = 5;
	    
	    private static final String DATABASE_CREATE1 = "create table "
				+ TABLE_MEDIA + "( " + COLUMN_MEDIA_ID
				+ " VARCHAR NOT NULL, " + COLUMN_MEDIA_TITLE + " TEXT , "
				+ COLUMN_MEDIA_DESC + " TEXT , " + COLUMN_BOOK_ID
				+ " VARCHAR , " + COLUMN_MEDIA_ORDER + " integer ,  "
				+ COLUMN_MEDIA_DOWNLOAD_STATUS +" integer , "
				+ COLUMN_MEDIA_SHOULD_REPLAY + " VARCHAR , "
				+ COLUMN_MEDIA_SHOULD_PLAY_NEXT_VIDEO + " VARCHAR , "
				+ COLUMN_MEDIA_INTERACTION + " VARCHAR ,  "
				+ COLUMN_MEDIA_SEQUENCE + " VARCHAR ,"
				+ COLUMN_MEDIA_ThumbSrc + " TEXT );";
	    
	    private static final String DATABASE_CREATE2 = "create table "
				+ TABLE_MEDIA_PATH + "( " + COLUMN_MEDIA_ID
				+ " VARCHAR NOT NULL, " + COLUMN_MEDIA_URL + " TEXT , "
				+ COLUMN_MEDIA_STREAM_PATH + " TEXT , "
				+ COLUMN_MEDIA_SRT_FILE_PATH + " TEXT , "
				+ COLUMN_MEDIA_PAUSE_AT + " VARCHAR ,  "
				+ COLUMN_MEDIA_CONTENT_LENGTH + " VARCHAR , "
				+ COLUMN_MEDIA_SUB_ORDER + " integer,  "
				+ COLUMN_BOOK_ID + " VARCHAR );";
	    
	    /**
	     * bookId is the primary key, so each book can have only one summary row.
	     */
	    private static final String DATABASE_CREATE3 = "create table "
				+ TABLE_MEDIA_DETAILS + "( " + COLUMN_BOOK_ID
				+ " VARCHAR primary key NOT NULL, " + COLUMN_MEDIA_BOOK_TITLE + " TEXT , "
				+ COLUMN_MEDIA_NO_OF_VIDEOS + " integer );";
	    
	    /**
	     * Has no key; when only updateSrtTable writes to it, it stays at one row, since it inserts
	     * only when the update changed nothing.
	     */
	    private static final String DATABASE_CREATE4="create table "+TABLE_SRT_VALUE + "( "+
				COLUMN_CURRENT_CONTENT+" VARCHAR );"; 
		
		private static final String ALTER_DATABASE_CREATE2 = "ALTER TABLE "
				+ TABLE_MEDIA_PATH + " ADD COLUMN " + COLUMN_MEDIA_PAUSE_AT
				+ " VARCHAR;";
		
		private static final String ALTER_DATABASE_CREATE2_CONTENTLENGTH = "ALTER TABLE "
				+ TABLE_MEDIA_PATH + " ADD COLUMN " + COLUMN_MEDIA_CONTENT_LENGTH
				+ " VARCHAR;";
	    
	    private GoogleVersionPreferences mGooglePreferences;

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// A new database gets all columns here, including pause-at and content length, so
			// onUpgrade does not run for it.
			db.execSQL(DATABASE_CREATE1);
			db.execSQL(DATABASE_CREATE2);
			db.execSQL(DATABASE_CREATE3);
			db.execSQL(DATABASE_CREATE4);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Old versions 2, 3 and 4 share one path that adds the pause-at and content-length
			// columns to media_path; any other old version matches no case and is left unchanged.
			switch (oldVersion) {
			case 2:
			case 3:
			case 4:
				db.execSQL(ALTER_DATABASE_CREATE2);
				db.execSQL(ALTER_DATABASE_CREATE2_CONTENTLENGTH);
				break;

			}
		}
	    
	}
	
}
