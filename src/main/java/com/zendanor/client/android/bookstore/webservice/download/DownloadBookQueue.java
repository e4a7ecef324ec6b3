/*
 * Works through a shared queue of book ids one book at a time, so that only one book downloads at
 * once. For the id at the head of the queue, run() calls fetchDownloadURl, which gets a download
 * URL and sets the client's download-locked flag. It then starts a FileDownload thread and waits
 * on the client's lock object until that thread clears the flag and notifies. FileDownload streams
 * the book into a .tmp file, renames it, extracts or records it, and reports progress and errors
 * through storage status updates and broadcasts. Both threads share the interrupt, disconnect,
 * stream and error-flag fields, and setUserId must run before the queue so that requests carry a
 * uid.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This queue will hold the set to fetch download url from server for a perticular book. 
 * ShelfItem object will hold download url, this item will be inserted to call back queue.
 *  
 * @see ConcurrentLinkedQueue
 * @see ExtractEpub
 * 
 * */

public class DownloadBookQueue implements  Runnable{


	/**
	 * Read timeout for book downloads, in milliseconds: 200000 ms is 200 seconds per blocked read.
	 */
	private static final int DEFAULT_TIMEOUT = 200000;



	final public static String TAG = "DownloadBookQueue";

	/**
	 * Size of both the stream buffer and the read array, so each read returns at most 8192 bytes.
	 */
	private static final int CHUNK_SIZE = 8192;	

	private Context context;

	private ServiceClient mClient;

	private Storage storage;

	private Object lock = new Object(); 

	private JSONParser parser ;

	/**
	 * One JSON object is reused as every POST body; "bid" and "uid" are overwritten on each
	 * request instead of being built fresh.
	 */
	private JSONObject headers;

	private String url;

	/**
	 * Holds the .tmp file while bytes arrive, and the final file named by item.getFileName() after
	 * a complete download.
	 */
	private String downloadDirectory;

	/**
	 * Stays null until setUserId runs; whatever it holds is sent as "uid" with each server
	 * request.
	 */
	private String userId;

	/**
	 * Set by downloadhere to DEFAULT_PATH/uid/bookId/ with a trailing separator.
	 * DictionaryDownloadTask writes dict.xlsx into whatever value it holds when that task runs.
	 */
	private String cacheDirectory;
	
	/**
	 * One instance is broadcast again and again, so extras such as "download_book", "item" and
	 * "download_location" stay on it from earlier puts until they are overwritten.
	 */
	public Intent refreshIntent = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");

	public Intent connectionchange = new Intent("com.zendanor.aha.android.bookstore.activity.connection.change");
    
 	/**
 	 * Root of the per-user, per-book extraction folders used by downloadhere and loadBookAgain.
 	 */
 	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath()
 	        + File.separatorChar + "Android/data/com.aha.androidAhaeubooks/book"; 

 	/**
 	 * downloadhere reads the book from this folder as <id>.epub, not from downloadDirectory.
 	 */
 	public static String EBOOKS_PATH = Environment.getExternalStorageDirectory().getPath()
 	        + File.separatorChar + "Android/data/com.aha.androidAhaeubooks/ebooks"; 
 	
 	/**
 	 * Passed as the single vararg to DictionaryDownloadTask, which only reads element 0.
 	 */
 	public static String dictionaryUrl = "";
 	
 	
	/**
	 * This queue will hold the items for downloading url from server.
	 */
	public ConcurrentLinkedQueue<String> concurrentQueue;

	/**
	 * Values are "@"-separated. Element 0 is the download URL for ids that contain "_", and
	 * elements 1 and 2 go to decryptPDFBook; for example "u@a@b" gives "u", then "a" and "b".
	 */
	private SharedPreferences mDownloadUrlPreferences;

	private boolean exception = false;
	
	/**
	 * True from the start of run() until its loop ends; isRunning reports it.
	 */
	private boolean running ;

	/**
	 * Set by setStop and checked before every chunk read. It is cleared at each run() iteration
	 * and again by notifyOtherDownloadThreadAndUpdateQueue.
	 */
	private boolean interrupt = false;
	
	/**
	 * Decides what a stopped, partial download becomes: status 0 with progress 0 when true, status
	 * 7 with the reached percentage when false.
	 */
	private boolean logout = false;

	private boolean isDownloadRunning = false;

	Thread downloadThread = null;
	
	/**
	 * Set when connectivity is gone after a failure. run() then leaves the head id in the queue
	 * and exits its loop, so that book is picked up again on the next run.
	 */
	private boolean disconnect=false;
	
	private EPub book;
	
	/**
	 * Error flags, streams and the last read count are fields rather than locals, so
	 * FileDownload's catch and finally blocks can inspect and close them. count is -1 after a read
	 * reaches the end of the stream.
	 */
	boolean exceptioncatch=false;
	boolean fileNotFoundException=false;
	int count=0;
	FileOutputStream fout;
	BufferedInputStream is;
	
	/**
	 * Takes the queue from the client, so enqueueItem and this runnable work on the object
	 * returned by getConcurrentLinkedQueue. The preferences file is opened in mode 0.
	 */
	public DownloadBookQueue(Context context, Storage storage,
			JSONObject headers, String url, String downloadDirectory) {

		this.context = context;
		mClient = BookstoreClient.getInstance(context);

		this.storage = storage;
		this.headers = headers;
		this.url = url;
		this.downloadDirectory = downloadDirectory;

		concurrentQueue = mClient.getConcurrentLinkedQueue();
		parser = new JSONParser();
		mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", 0);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Marked running before the queue is checked, so isRunning is true even for a run that
		// finds the queue empty.
		running =true;	
		interrupt = false;
		disconnect=false;
		boolean flag = true;
	
		// With an empty queue the loop body never runs and the thread only toggles running.
		if(concurrentQueue.size() == 0)
			flag = false;
		while(flag){
			interrupt = false;
			// peek rather than poll keeps the id at the head while its download runs.
			// enqueueItem's contains check therefore rejects it meanwhile, and after a disconnect
			// the id stays queued for a retry.
			String bookId = concurrentQueue.peek();
			isOnline();
			context.sendBroadcast(refreshIntent);
			try {
				if (Logger.isDebugLevel()){
					System.out.println("Downloading Book  "+bookId);
				}
				// When a URL is found this call does not return until the FileDownload thread
				// releases the client's download lock.
				fetchDownloadURl(bookId);
				
				// disconnect may have been set by FileDownload's finally block during the call
				// above. In that case the id is kept at the head.
				if(!disconnect && !concurrentQueue.isEmpty()){
					concurrentQueue.remove();
				}

			} catch(Exception e ) {
				try {
					// Short pause before checking connectivity after a failure.
					Thread.sleep(300);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				// Offline means the id is kept and a connection-change broadcast goes out. Online
				// means status 6 is stored and a urlnotfound broadcast is sent with DownloadUrl
				// "connection".
				if(!isOnline()){
					disconnect=true;
					context.sendBroadcast(connectionchange);
				}else{
					//Update the ui
					storage.updateDownloadStatus(bookId, 6, 0, null);
					Intent intentDownloadExc = new Intent(
							"com.zendanor.aha.android.bookstore.refresh.urlnotfound");
					intentDownloadExc
							.putExtra(
									"ItemId",
									bookId);
					intentDownloadExc
							.putExtra(
									"DownloadUrl",
									"connection");

					context.sendBroadcast(intentDownloadExc);
					e.printStackTrace();
				}
					
				if(!disconnect && !concurrentQueue.isEmpty()){
					concurrentQueue.remove();
				}
			}
			// Stops when offline or when the queue is drained; otherwise the next head id is
			// processed.
			flag = (!disconnect && concurrentQueue.size() != 0);
			
		}
		
		if (Logger.isDebugLevel()){
			System.out.println("Client thread exiting...");
		}
		running = false;

	}

	/**
	 * Request to server for fetch download url. Reponse is a JSON and parsed to object of ShelfItem.
	 * ShelfItem's download url will be fetched and the book download is started.
	 * 
	 * @param bookId
	 * @throws JSONException
	 * @throws PlatformException
	 * @throws Exception
	 */
	private void fetchDownloadURl(String bookId) throws JSONException,
			PlatformException, Exception {


		// Picks the URL source from the id. For example, "123" is posted to the server with bid
		// and uid, while "123_4" is looked up in the pending-download preferences. A null URL ends
		// in a urlnotfound broadcast; a non-null URL starts a FileDownload and blocks until it
		// finishes.
		if (Logger.isDebugLevel()){
			System.out.println("BookId "+bookId);
		}
		// Item has to perform download Url action.
		ShelfItem bookshelfItem = storage.getBookshelfItem(bookId);

		String downloadUrl = null;

		if (!bookId.contains("_")) {
			headers.put("bid", bookId);

			headers.put("uid", userId);

			PostRequest request = new PostRequest(url, headers, null);
			ByteArrayOutputStream responseStream = request.execute();

			// Returns the URL, or null; on null, the reason is read later from
			// getDownloadUrlError.
			downloadUrl = parser.parseDownloadURL(
					responseStream.toString(), storage,
					bookshelfItem);

		} else {

			if (mDownloadUrlPreferences != null) {

				downloadUrl = mDownloadUrlPreferences.getString(bookId, "").split("@")[0];
			}
		}

		if (downloadUrl != null) {

			bookshelfItem.setDownloadUrl(downloadUrl);
			// The thread is named after the book. It reads the URL just set on bookshelfItem.
			downloadThread = new Thread(new FileDownload(bookshelfItem), bookshelfItem.getName());

			// Update Refresh Intent and change state to Download
			storage.updateDownloadStatus(bookId, CatalogItem.STATUS_DOWNLOADING, 0 , null);
			context.sendBroadcast(refreshIntent);

			// Lock the download queue before the download thread can release it, then wait.
			mClient.setIsDownloadLocked(true);

			// The flag is set before the thread starts, so it cannot be cleared before it is set.
			// If the download ends before this thread reaches the synchronized block, the while
			// test finds false and no wait happens, so no notify is lost.
			downloadThread.start();

			synchronized (mClient.getDownloadLock()) {
				// Looping on the flag, instead of a single wait, also covers wakeups that happen
				// while the flag is still true.
				while (mClient.getIsDownloadLocked()) {
					try {
						mClient.getDownloadLock().wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			// update the ui.
			storage.updateDownloadStatus(bookId, 6, 0 , null);
			Intent intentDownloadExc = new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
			intentDownloadExc.putExtra("ItemId", bookId);

			// Errors are matched in order by substring: limit exceeded, then device revoked, then
			// not subscribed, then the generic "downloadnu" value.
			if (parser.getDownloadUrlError().contains("download_limit_exceeded")) {

				intentDownloadExc.putExtra("DownloadUrl", "limit_exceeded");

			} else if (parser.getDownloadUrlError().contains("device_revoked")) {
				// The deauthorize broadcast is sent in addition; the urlnotfound intent below
				// still goes out, with no DownloadUrl extra in this case.
				Intent intent = new Intent("com.zendanor.aha.android.bookstore.deauthorize");
				context.sendBroadcast(intent);
			} else if (parser.getDownloadUrlError().contains("ipc.webcall.error.product_not_subscribed")) {

				intentDownloadExc.putExtra("DownloadUrl", "ipc.webcall.error.product_not_subscribed");
			} else {
				intentDownloadExc.putExtra("DownloadUrl", "downloadnu");
			}

			context.sendBroadcast(intentDownloadExc);
			if (Logger.isErrorLevel()){
				System.out.println("intent.getStringExtra() "+"Download url not found bookid "+bookId);
			}
		}


	}

	/**
	 * Detect connection exists in device.
	 * 
	 * @return boolean
	 */
	public boolean isOnline() {
		// Returns false when there is no active network or when any exception occurs. A connecting
		// network counts as online.
		boolean status = false;
		try {		
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null){
				status = networkInfo.isConnectedOrConnecting();
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Method to stop download.
	 * 
	 * @param shutdown
	 * @param isLogout
	 */

	public void setStop(final boolean shutdown, boolean isLogout) {
		// Only sets flags. The read loops check interrupt between chunks, so a stop takes effect
		// once the current read returns.
		interrupt = shutdown;
		logout = isLogout;
	}

	/**
	 * Takes the value under "AuthSettings" as the uid; a missing key leaves userId null.
	 */
	public void setUserId(Map<String, String> settings){
		userId = settings.get("AuthSettings");
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Deletes depth first. For a folder holding file a and subfolder b, it removes a, then b's
	 * contents, then b, then the folder. It returns false at the first failure, leaving the rest
	 * in place.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


    /**
     * To delete the specified path's dir or file
     * 
     * @param path
     *            : provide the path of the dir or file which needs to deleted.
     */
    public static void deleteFiles(String path) {

        // Starts a separate "rm -r" process. Runtime.exec does not wait for it, so the files may
        // still exist when this method returns, and a failure to start is ignored.
        File file = new File(path);

        if (file.exists()) {
            String[] deleteCmd = new String[] { "rm", "-r", file.getAbsolutePath() };
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }
    
	/**
	 * Add a book to Download queue
	 * 
	 * @param item - CatalogItem(Fron Catalog)
	 */
	public void enqueueItem(CatalogItem item) {
		// Check CatalogItem Id is already in concurrent queue
		if(!concurrentQueue.contains(item.getId())){
			// An id already in the queue is not added twice. This method only queues the id and
			// does not start run().
			concurrentQueue.add(item.getId());

			// Check if Downloading is Started 
			if(mClient.getIsDownloadLocked()){
				// Item is only added to Queue
				//Change UI
				storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_WAITING, 0 ,null);
				context.sendBroadcast(refreshIntent);
			}
			if (Logger.isInfoLevel()){
				System.out.println("Added to basket");
			}
		}else {
			if (Logger.isInfoLevel()){
				System.out.println("Aleardy in  Queue.");
			}
		}
	}

	/**
	 * Fetches a dictionary file into the current cacheDirectory as dict.xlsx, off the calling
	 * thread, in 8192-byte chunks that the shared interrupt flag can stop.
	 */
	class DictionaryDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... dictionaryUrl) {
			FileOutputStream fout = null;
			BufferedInputStream is = null;
			int count;

			try {
				
				// Only the first URL passed to execute is used.
				URL url = new URL(dictionaryUrl[0]);
				HttpURLConnection connection=(HttpURLConnection) url.openConnection();
				 connection.setDoInput(true);
			      connection.setDoOutput(true); 
			      connection.setUseCaches(false);         
			      connection.setRequestMethod("GET"); 
			      connection.setConnectTimeout(8000);
			      connection.connect();
			      
			      // Follows a single 301 redirect. The second connection gets only doInput, not
			      // the GET method, the cache setting or the timeout.
			      if(connection.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) 
			      {
			        
			          String location = connection.getHeaderField("Location");
			          URL url1 = new URL(location);
			          connection= (HttpURLConnection) url1.openConnection();
			          connection.setDoInput(true);
			          connection.connect();
			          
			         
			      }
			      
			    connection.getContentLength();
                
			    // cacheDirectory already ends with a separator, so the file name is appended
			    // directly.
			    File file = new File(cacheDirectory + "dict.xlsx");
			    
				if (!file.exists())
				    file.createNewFile();
				// Opened in append mode, so a repeated run adds its bytes after those already in
				// dict.xlsx.
				fout = new FileOutputStream(file, true);
				InputStream inputStream = connection.getInputStream();
				is = new BufferedInputStream(inputStream,
						CHUNK_SIZE);
				byte data[] = new byte[CHUNK_SIZE];
				
				while (!interrupt && (count = is.read(data, 0, CHUNK_SIZE)) != -1) {
					fout.write(data, 0, count);
				}
				fout.flush();
				fout.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The streams may already be closed by the try block; closing them again is
				// harmless and its errors are ignored.
				try {
					if (fout != null)
						fout.close();
				} catch (IOException e) {
				}
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
			
				
			return null;

		}

	}

	
	/**
	 * This takes care of fetching the book from URL and store the same into
	 * predefined location. Change in UI will be done by this INNER class
	 * 
	 */
	class FileDownload implements Runnable {


	    /**
	     * Downloads one ShelfItem on its own thread. Its finally block always releases the queue
	     * thread through notifyOtherDownloadThreadAndUpdateQueue.
	     */
	    private ShelfItem item;

		ServiceClient client;

		GoogleVersionPreferences mGooglePreferences;
        ReadBook readBookTask;
		EPub epub;
		String uid;
		
		int progress = 0;

		public FileDownload(ShelfItem item) {
			this.item = item;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			// Progress restarts at 0 for this item. The connection is declared outside the try so
			// finally can disconnect it.
			progress = 0;
			HttpURLConnection connection = null;
			try {

			    // Strips ":" and "/" so the id can serve as a file name; for example "urn:a/b"
			    // becomes "urnab".
			    String downloadfilename = item.getId().replace(":", "").replace("/", "");
			    
				String downloadFile = downloadDirectory + "/" + downloadfilename + ".tmp";

				URL url = new URL(item.getDownloadUrl());

				connection=(HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true); 
				connection.setUseCaches(false);         
	           connection.setRequestMethod("GET"); 
				connection.setConnectTimeout(8000);
				// Connect timeout is 8 seconds and read timeout 200 seconds. The redirected
				// connection below keeps only the read timeout.
				connection.setReadTimeout(DEFAULT_TIMEOUT);
			    connection.connect(); 
				
		        if(connection.getResponseCode()==HttpURLConnection.HTTP_MOVED_PERM) 
		        {
		          
		            String location = connection.getHeaderField("Location");
		            URL url1 = new URL(location);
		            connection=(HttpURLConnection) url1.openConnection();
		            connection.setReadTimeout(DEFAULT_TIMEOUT);
		            connection.setDoInput(true);
		            connection.connect(); 
		        }   


				long total = 0;

				// getContentLength returns -1 when the length is unknown; the progress math below
				// guards for that.
				final int fileSize = connection.getContentLength();

				byte data[] = new byte[CHUNK_SIZE];

				try {
					File file = new File(downloadDirectory);
					if (!file.exists()) {
						file.mkdirs();

					}
					// The .tmp file is overwritten, so bytes left by an earlier attempt are dropped. A
					// FileNotFoundException here is only flagged. fout then stays unset, and the
					// write below throws into the generic catch.
					fout = new FileOutputStream(downloadFile,false);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.i("DownloadBookQueue","from FileNotFoundException block");
					fileNotFoundException=true;
					exceptioncatch=false;
				}

				// An HTTP error status makes getInputStream throw, which lands in the generic
				// catch.
				InputStream inputStream = connection.getInputStream();

				is = new BufferedInputStream(inputStream, CHUNK_SIZE);

				while (!interrupt && (count = is.read(data, 0, CHUNK_SIZE))!=-1)
				 {
					total += count;

					fout.write(data, 0, count);
					
					// With fileSize 200000 and total 40960, (40960*100)/200000 = 20. Without a
					// positive length the old value is kept, so no updates are sent.
					int progressTemp = fileSize > 0 ? (int) ((total * 100) / fileSize) : progress;

					// Only multiples of 5 that differ from the last value are reported. A jump
					// from 19 to 21 reports nothing, and an initial 0 is never reported because
					// progress starts at 0.
					if (progressTemp % 5 == 0 && (progress != progressTemp)) {
					    progress = progressTemp;
						if (Logger.isInfoLevel()){
							Log.e("JSONTransportClient", "total = " + progress);
						}
						// Progress updates synchronize on the same client lock that the queue
						// thread waits on; wait() releases that lock, so this does not deadlock.
						synchronized(mClient.getDownloadLock()){
							//We have to change UI in this case progress of a book
							storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_DOWNLOADING, progress ,null);
							refreshIntent.putExtra("download_book", progress);
							refreshIntent.putExtra("item", item.getId());
							context.sendBroadcast(refreshIntent);
                            if (Logger.isDebugLevel()){
                                System.out.println("Sending Referes Intent....");
                            }
						}
					}

				}

				fout.flush();
				fout.close();
				is.close();
				// Without a usable length, a complete read counts as 100.
				if (fileSize <= 0 && count == -1) {
					progress = 100;
				}
				// A stop can still leave progress at 100 if it arrived after the last chunk, and
				// then the book is finished normally.
				if(interrupt) {// This is for immediate stop.

					synchronized(mClient.getDownloadLock()){
						
						final File tmpFile = new File(downloadFile);

						final File newFile = new File(downloadDirectory+"/"+item.getFileName());
						// A partial, stopped download keeps its .tmp file, and only the status
						// changes.
						if(progress == 100){
							tmpFile.renameTo(newFile);
							
							unZipContent(newFile.getAbsolutePath());
							
						} else  {
							// if logout do not maintain the download progress
							// move the book status to pending
							if (logout) {
							    storage.updateDownloadStatus(item.getId(), 0, 0, null);
								
							} else {
								// update the database with the download %
							    storage.updateDownloadStatus(item.getId(), 7, progress, null);
							}
						}
						refreshIntent.putExtra("item", item.getId());
						context.sendBroadcast(refreshIntent);
						System.out.println("XYZ********3"+interrupt+Thread.currentThread().getName());


					}

				} else {
					//This block is for Normal case.

					final File tmpFile = new File(downloadFile);

					final File newFile = new File(downloadDirectory + "/"
							+ item.getFileName());
					// The rename result is ignored. The .tmp file is only renamed when progress
					// reached 100, either from the length math or from a complete read with no
					// length.
					if (progress == 100) {
						tmpFile.renameTo(newFile);
					}


					Log.v("JSONTransportClient", "downloading finished");

					synchronized (mClient.getDownloadLock()) {

						// client is assigned here before unZipContent, which reads it when debug
						// logging is on.
						client = BookstoreClient.getInstance(context);


						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);

						// unzip content if completely downloaded
						if (progress == 100) {
							unZipContent(newFile.getAbsolutePath());

						} else {

							//If logout do not maintain the download progress.
							// Move the book state to Pending
							if (logout) {
								
								storage.updateDownloadStatus(item.getId(), 0, 0,null);
								refreshIntent.putExtra("download_book", 0);

							} else {
								// update the database with the download %
							    storage.updateDownloadStatus(item.getId(), 7, progress, newFile.getAbsolutePath());
							}

						}
						refreshIntent.putExtra("item", item.getId());
						context.sendBroadcast(refreshIntent);


					}
				}   

			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.i("DownloadBookQueue","from generic exception block");
				// A failed file open has already set fileNotFoundException, so it is reported
				// under its own reason instead of as a connection error.
				if(!fileNotFoundException)
				exceptioncatch=true;

			}

			finally {
				
				try {
					// Short pause before checking connectivity.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				// Offline sets disconnect, which makes run() keep this id at the head and leave
				// its loop after the lock is released below.
				if(!isOnline()){

					disconnect=true;
					exceptioncatch=false;
					context.sendBroadcast(connectionchange);

				}else{
						
					// put recovration state in file download
					if(exceptioncatch){
						
						exceptioncatch=false;
						Intent intentDownloadExc = new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
						intentDownloadExc.putExtra("ItemId", item.getId());
						intentDownloadExc.putExtra("DownloadUrl", "connection");
						Log.i("DownloadBookQueue","from exceptioncatch final block");
						storage.updateDownloadStatus(item.getId(), 6, 0, null);
						context.sendBroadcast(intentDownloadExc);

					}
					
					
					else if(fileNotFoundException){
						
						fileNotFoundException=false;
						Log.i("DownloadBookQueue","from fileNotFoundException final block");
						Intent intentDownloadExc = new Intent("com.zendanor.aha.android.bookstore.refresh.urlnotfound");
						intentDownloadExc.putExtra("ItemId", item.getId());
						intentDownloadExc.putExtra("DownloadUrl", "fileNotFoundException");
						storage.updateDownloadStatus(item.getId(), 6, 0, null);
						context.sendBroadcast(intentDownloadExc);

					}
				}
				// Runs on every path through finally, including failures, so run() never stays
				// blocked waiting for this download.
				notifyOtherDownloadThreadAndUpdateQueue();
				try {
					// Second close of the shared streams; errors are ignored because they may
					// already be closed.
					if (fout != null) {
						fout.flush();
						fout.close();
					}
				} catch (Exception e) {
				}
				try {
					if (is != null) {
						is.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
					
				} catch (Exception e) {
					
				}
				
			
			}

		}

		/**
		 * Unzip the book after download successfully.
		 * 
		 * @param fileName
		 */
		private void unZipContent(final String fileName) {


			// EPUB books are extracted through downloadhere and marked downloaded, or get status 6
			// if extraction throws. PDFs whose id has no "_" are marked downloaded at once. PDFs
			// with "_" are decrypted and given status 2 only when Utility.isCPBook holds. Other
			// types get no status change here. The caller broadcasts refreshIntent with the extras
			// set here.
			if (item.isEPUB()) {

				if (epub == null) {

					if (Logger.isDebugLevel()){
						Logger.debug(
								getClass(),
								" Extracting EPUB "
										+ client.getBooksCacheDirectory());
					}

					try {
						downloadhere(item);
						storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_DOWNLOADED, progress, new File(fileName).getAbsolutePath());
						refreshIntent.putExtra("download_book", 100);
						refreshIntent.putExtra("download_location", new File(fileName).getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
						storage.updateDownloadStatus(item.getId(), 6, 0, null);
					}


						

					
				}
			} else if (item.isPDF()) {

				if (!item.getId().contains("_")) {

					storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_DOWNLOADED, progress, new File(fileName).getAbsolutePath());
					refreshIntent.putExtra("download_book", 100);
					refreshIntent.putExtra("download_location", new File(fileName).getAbsolutePath());

				} else {

					if (mDownloadUrlPreferences != null) {

						if (Utility.isCPBook(item)) {

							// Parts 1 and 2 of the stored "@"-separated value are passed on; for
							// "url@a@b" they are "a" and "b".
							BookExtractionUtil.decryptPDFBook(fileName, mDownloadUrlPreferences.getString(item
									.getId(), "").split("@")[1],
									mDownloadUrlPreferences.getString(item
											.getId(), "").split("@")[2],item);	
						
						storage.updateDownloadStatus(item.getId(), 2, progress , new File(fileName).getAbsolutePath());
						refreshIntent.putExtra("download_book", 100);
						refreshIntent.putExtra("download_location", new File(fileName).getAbsolutePath());
						}

					}
				}

			}

		}


		/**
		 * Clears interrupt so a stop aimed at this book does not stop the next one. The flag is
		 * cleared before notify under the lock, so the woken queue thread finds it false and
		 * leaves its wait loop.
		 */
		private void notifyOtherDownloadThreadAndUpdateQueue(){
			interrupt = false;
			mClient.setIsDownloadLocked(false);
			synchronized (mClient.getDownloadLock()){
				mClient.getDownloadLock().notify();
			}
		}

		
		/**
		 * Parses the .epub into book, using the per-user cache folder. Ids without "_" use getuId,
		 * the encrypted reader when an encKey exists, and a dictionary download afterward. Ids
		 * with "_" use getcpUid and the plain reader. A ParserException deletes the cache and is
		 * rethrown as a RuntimeException, so unZipContent stores status 6.
		 */
		private void downloadhere(ShelfItem item) {

			String books_downloader_path = EBOOKS_PATH;
			String bookPath =  books_downloader_path
					+ File.separatorChar   + item.getId() + ".epub";
			
			 mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			    if(!item.getId().contains("_")){
			    	
				    String uid= mGooglePreferences.getuId();
				    cacheDirectory = DEFAULT_PATH
	                        + File.separatorChar + uid + File.separatorChar + item.getId()
	                        + File.separatorChar;
				    
				     ExtractEpub extractEpub = new ExtractEpub(
	                         cacheDirectory, bookPath, context, item.getId());
				     
				     String encKey = item.getEncKey();
				    	if(encKey!=null){
				    		Log.d("PATH_FILE", "encKey!=null");
					
				    		try {
					    		
				       			book=extractEpub.readPasswordProtectedEpub(bookPath,encKey);
					    	
				       		} catch (ParserException e) {
				       			e.printStackTrace();
				       			deleteFiles(cacheDirectory);
				       			throw new RuntimeException(e);
				       		}
				    		}else{ 
				    			Log.d("PATH_FILE", "encKey==null");
			
				    	try {
			            	
			            	book= extractEpub.read(bookPath);
				    	
			            } catch (ParserException e) {
			                e.printStackTrace();
			                deleteFiles(cacheDirectory);
			                throw new RuntimeException(e);
			            }
				    	}
					// On API 11 and later the pool executor is used, so the dictionary download
					// can run alongside other tasks instead of on the serial executor.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		                    new DictionaryDownloadTask().executeOnExecutor(
		                            AsyncTask.THREAD_POOL_EXECUTOR, dictionaryUrl);
		                } else {
		                    // For android 2.x users
		                	 new DictionaryDownloadTask().execute(dictionaryUrl);
		                }
			    }else{
			    	
			    	String uid= mGooglePreferences.getcpUid();
				    cacheDirectory = DEFAULT_PATH
	                        + File.separatorChar + uid + File.separatorChar + item.getId()
	                        + File.separatorChar;
				    
				     ExtractEpub extractEpub = new ExtractEpub(
	                         cacheDirectory, bookPath, context, item.getId());
				     
				     try {
			            	
			            	book= extractEpub.read(bookPath);
				    	
			            } catch (ParserException e) {
			                e.printStackTrace();
			                deleteFiles(cacheDirectory);
			                throw new RuntimeException(e);
			            }
			    	
			    	
			    }
			    
			    
			    
			    
		}

		/**
		 * Re-runs EPUB extraction in the background and returns any exception instead of throwing
		 * it. onPostExecute then turns that exception into an alert or a reload.
		 */
		class ReadBook extends AsyncTask<Void, Void, Exception> {

			@Override
			protected void onCancelled(Exception result) {
				Log.i("Cancel", "test exception"+result);
				super.onCancelled(result);
			}

			
			@Override
			protected void onCancelled() {
				Log.i("Cancel", "inside onCancelled ");
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			/**
			 * Parsing is skipped when epub is already set, so the same book is not parsed again.
			 */
			@Override
			protected Exception doInBackground(Void... arg0) {

				// parse only if not done once for the same book as it takes
				// lot of time
				if (item.isEPUB() && epub == null) {

					if (Logger.isDebugLevel()){
						Logger.debug(
								getClass(),
								" Extracting EPUB "
										+ client.getBooksCacheDirectory());
					}

					try {
						downloadhere(item);
					}catch(Exception ex) {
						return ex;
					}
				}
				return null;
			}

			/**
			 * Same paths as the outer downloadhere, except that a ParserException is only logged
			 * (and the cache deleted on the uid branches), not rethrown. doInBackground therefore
			 * sees only other exceptions.
			 */
			private void downloadhere(ShelfItem item) {

				String books_downloader_path = EBOOKS_PATH;
				String bookPath =  books_downloader_path
						+ File.separatorChar   + item.getId() + ".epub";
				
				 mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
				    if(!item.getId().contains("_")){
				    	
					    String uid= mGooglePreferences.getuId();
					    cacheDirectory = DEFAULT_PATH
		                        + File.separatorChar + uid + File.separatorChar + item.getId()
		                        + File.separatorChar;
					    
					     ExtractEpub extractEpub = new ExtractEpub(
		                         cacheDirectory, bookPath, context, item.getId());
					     
					     String encKey = item.getEncKey();
					    	if(encKey!=null){
					    		Log.d("PATH_FILE", "encKey!=null");
						
					    		try {
						    		
					       			book=extractEpub.readPasswordProtectedEpub(bookPath,encKey);
						    	
					       		} catch (ParserException e) {
					       			e.printStackTrace();
					       			deleteFiles(cacheDirectory);
					       		}
					    		}else{ 
					    			Log.d("PATH_FILE", "encKey==null");
				
					    	try {
				            	
				            	book= extractEpub.read(bookPath);
					    	
				            } catch (ParserException e) {
				                e.printStackTrace();
				                deleteFiles(cacheDirectory);
				            }
					    	}
				    }else{
				    	
				    	String uid= mGooglePreferences.getcpUid();
					    cacheDirectory = DEFAULT_PATH
		                        + File.separatorChar + uid + File.separatorChar + item.getId()
		                        + File.separatorChar;
					    
					     ExtractEpub extractEpub = new ExtractEpub(
		                         cacheDirectory, bookPath, context, item.getId());
					     
					     try {
				            	
				            	book= extractEpub.read(bookPath);
					    	
				            } catch (ParserException e) {
				                e.printStackTrace();
				            }
				    	
				    	
				    }
			}

			/**
			 * A null result means success and nothing is shown.
			 */
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);

				if (result != null) {

					String errorMsg = result.getMessage();
					System.out.println("Error Message::" + errorMsg);

					Log.d("DownloadBookQueue","Exception"+result);


					// Picks the same uid that downloadhere used, so loadBookAgain deletes the
					// folder that was actually extracted.
					if (!item.getId().contains("_")) {
						uid = mGooglePreferences.getuId();
					} else {

						uid = mGooglePreferences.getcpUid();
					}

					if (errorMsg == null) {

						showAlert(
								"Unable to open. Please delete the eBook and download it again.",
								context.getResources().getString(
										R.string.dialog_error_title));
					}
					else if (errorMsg.contains("Epub File Not Available")) {

						showAlert("Book not Available,Please Download Again", context
								.getResources().getString(
										R.string.dialog_error_title));

					}

					else if (errorMsg.contains("Memory Not Available")) {

						showAlert("No space left on device", context.getResources()
								.getString(R.string.dialog_error_title));

					}

					else if (errorMsg.contains("Container File Not Available")) {

						// A book that has been read before gets its cache deleted and parsed
						// again; a book never read gets an alert instead. The OPF and NCX cases
						// below follow the same rule.
						if (item.getReadCount() > 0) {

							loadBookAgain();
						} else {

							showAlert("Book can't open",
									context.getResources().getString(
											R.string.dialog_error_title));
						}
						
					} else if (errorMsg.contains("OPF File Not Available")) {

						if (item.getReadCount() > 0) {

							loadBookAgain();
						} else {

							showAlert("Book cann't open",
									context.getResources().getString(
											R.string.dialog_error_title));
						}
						
					}else if (errorMsg.contains("NCX File Not Available")) {

						if (item.getReadCount() > 0) {

							loadBookAgain();
						} else {

							showAlert("Book cann't open",
									context.getResources().getString(
											R.string.dialog_error_title));
						}
						
					}else {
						showAlert(
								"Unable to open. Please delete the eBook and download it again.",
								context.getResources().getString(
										R.string.dialog_error_title));
					}
					
				}
			}

			

		
	        /**
	         * Deletes DEFAULT_PATH/uid/bookId and starts a fresh ReadBook only when the whole
	         * folder was deleted. A partial delete therefore ends without a retry.
	         */
	        public void loadBookAgain(){
	        	
	        	String PATH = DEFAULT_PATH
		                + File.separatorChar + uid + File.separatorChar
		                + item.getId();

	        	Log.i("ReaderBase", "Path to delete::" + PATH);
	        
	        		File dir =new File(PATH);
	        		if (deleteDir(dir)) {
	        			Log.i("ReaderBase", "File deleted::" + PATH);
	        			new ReadBook().execute();
	        		}
	        }
	        
			public void showAlert(final String errorMsg, final String errorTitle){}
				
		}
	
       }
}
