package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;
import com.zendanor.client.android.bsa.provider.SequenceContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

	public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener, PlayListAdapterInterface, MediaPlayer.OnVideoSizeChangedListener,
		View.OnTouchListener,View.OnClickListener,TextView.OnEditorActionListener, TextWatcher,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
        AdapterView.OnItemClickListener,NetworkStateInterface {
			
		String TAG = this.getClass().getName();
		
		String filePathName;
		
		 String bookname;
		 static int randomInt;		 
		
		 public static  String folderName;
		 boolean downloadAll=false;
		public int currentVideoDownloadStatus;

		 /**
		  * Static, so every instance of this activity shares one list.
		  */
		 public static ArrayList<NewPlayListModel> listItems=new ArrayList<NewPlayListModel>();
		 public AhaApplication ahaapp;
		 int progress;
		 
		 File deleteFile,decryptedFile;

		 PlayListAdapter playListAdapter;
		 VideoView videoView=null;
		 Context context=null;

         AlertDialog alertDialog=null;

		 private boolean isDecryptTaskRunning=false;

		 public static String splitToComponentTimes(long ms)
		 {
		        // Formats a duration as HH:MM:SS. Minutes and seconds are the remainders after
		        // removing whole hours and whole minutes, so 3,725,000 ms gives "01:02:05". Hours
		        // do not wrap at 24, so 90,000,000 ms gives "25:00:00".
		        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)), TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));     		       
		 }
		 	
		@Override
		protected void attachBaseContext(Context base) {
			super.attachBaseContext((AudioServiceActivityLeak.preventLeakOf(base)));
		}
		
		 
		 public int getCurrentVideoDownloadStatus() {
			return currentVideoDownloadStatus;
		}

		public void setCurrentVideoDownloadStatus(int currentVideoDownloadStatus) {
			System.out.println("Testing_video--> Inside setCurrentVideoDownloadStatus "+currentVideoDownloadStatus);
			this.currentVideoDownloadStatus = currentVideoDownloadStatus;
		}
		
		/**
		 * Runs on the UI thread. It resets the item to yet-to-start in the global queue, the
		 * adapter and the DB, and only then drops it from the queue. After that it starts whatever
		 * is now first.
		 */
		public void  showFileNotFound(final String mvideoName,final boolean isInputStreamNull) {
					         
			 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
					for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(mvideoName)){
							System.out.println(TAG+" VideoViewWithPlayList.showFileNotFound()...1");
							ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
							break;
						}									
					}
				} 
				
				setDownloadStatusInAdapter(mvideoName, context.getResources().getInteger(R.integer.download_yet_to_start));				
				
				updateDB(mvideoName,context.getResources().getInteger(R.integer.download_yet_to_start));
				removingItemFromGlobalArray(mvideoName);
				
				if(playListAdapter!=null && playListAdapter.currentDownloadingVideoId!=null && playListAdapter.currentDownloadingVideoId.equals(mvideoName)){
					
					playListAdapter.currentDownloadingVideoId=null;
				}
							
				downloadAllvideosStatus();
				playListAdapter.updateListView();
				
				// A non-null input stream means the file itself was missing, which gets a dialog;
				// otherwise only a toast is shown.
				if(!isInputStreamNull){
					
				
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewWithPlayList.this);
			    builder.setMessage(getString(R.string.file_not_found));
			    builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
			        
			        public void onClick(DialogInterface dialog, int which) {
			           
			            if(dialog!=null) {
							dialog.dismiss();
			            }
			        }
			    });			    
			    // Only one file-not-found dialog is shown at a time; while one is visible, later
			    // calls do not stack another.
			    if(alertDialog==null || !alertDialog.isShowing()){
			    	alertDialog = builder.create();
			    	alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	alertDialog.show();
			    	}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
				}
				DownloadStartOrContinue();
			}	 			      
			      
			  });
			
		}
		 /**
		  * Always takes index 0 of the global queue as the next download. It marks that item in
		  * progress, publishes it through the DownLoadVideoConstants statics, and writes the
		  * status to the DB. If the service basket already exists it is fed directly; otherwise
		  * the adapter starts the download. A null or empty queue does nothing.
		  */
		 private void DownloadStartOrContinue() {
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){

					if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0)
					{
						if(playListAdapter!=null) {
							playListAdapter.currentDownloadingVideoId=ahaapp.getNewPlayListModelData().get(0).getId();
						}
						
						ahaapp.getNewPlayListModelData().get(0).setDownloadStatus(context.getResources().getInteger(R.integer.download_in_progress));
						DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION=0;
						DownLoadVideoConstants.data=ahaapp.getNewPlayListModelData();
						updateDB(0, context.getResources().getInteger(R.integer.download_in_progress), ahaapp.getNewPlayListModelData());
						if(playListAdapter!=null){
						
						if(DownLoadVideoService.basket!=null)
						{
							final List<SequenceContent> seqContent=playListAdapter.getSequencetotalContentLength(DownLoadVideoConstants.data.get(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION).getId(),folderName);
							DownLoadVideoService.basket.fetchDownloading(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION,seqContent);
						}
						else
						{
							playListAdapter.startDownloading(DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION, ahaapp.getNewPlayListModelData());
						}
								
							}
					}
				}
			}

		public void updateListItem(String videoId,String errorMessage){

			 	System.out.println(TAG+" VideoViewWithPlayList.updateListItem update call");
				// The next queued item is only requested while online. The decrypt step below runs
				// either way.
				if(playListAdapter!=null && isOnline()){						
				playListAdapter.downloadNextItem(videoId,errorMessage);								
				}	
				
				
				
				this.filePathName=VideoDownloadingQueue.DEFAULTVIDEOS_PATH+File.separatorChar+folderName+File.separatorChar+bookname;		
				
				File file=new File(filePathName);
				if(file.exists() && file.isFile()){	
					
					if(callFreeSpaceCalculation(file.length())){     				
	     			
						// Keeps a second decrypt task from starting while one is still running.
						if(!isDecryptTaskRunning) {
							new decrypt().execute(file.getAbsolutePath(),bookname);
						}
					}
					else{
						alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
					}
				}

		}
		
		/**
		 * Any exception inside is printed and swallowed. Offline, or with an empty adapter,
		 * nothing changes.
		 */
		public void updateListItemAfterException(final String status,final String fileid) {
			runOnUiThread(new Runnable() {
				
				public void run() {
					try {
						if(isOnline()){
							if(playListAdapter!=null && playListAdapter.data!=null && playListAdapter.data.size()>0){	
								

								
								if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
									for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
										if(ahaapp.getNewPlayListModelData().get(i).getId().equals(fileid))
										{																					
											updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_yet_to_start));
											break;
										}									
									}
								} else {
									int status_db=context.getResources().getInteger(R.integer.download_yet_to_start);
									updateDB(fileid, status_db);
								}
								
								setDownloadStatusInAdapter(fileid, context.getResources().getInteger(R.integer.download_yet_to_start));
								System.out.println("Notify ....5 ");
								downloadAllvideosStatus();
								removingItemFromGlobalArray(fileid);
								playListAdapter.notifyDataSetChanged();
								
								
							}								
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			 			      
			      
			  });			
		}
		 
		 public void alertUnableMsg(final String Msg){
			 
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.string.Warning));
					builder.setMessage(Msg)
					.setCancelable(false)
					.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {		            	
						public void onClick(DialogInterface dialog, int id) {
							if(dialog!=null){
								dialog.dismiss();
							}
						}
					});		
					AlertDialog alert = builder.create();		
					alert.show();	
					
				}
			});
			 
		 }

		public void updateProgressCount(int progress,String status) {
			// A negative progress leaves isPeekElement untouched.
			if(progress>-1){
			DownLoadVideoService.isPeekElement=false;
			}
			if(playListAdapter!=null) {
				playListAdapter.updateProgressBar(progress,status);
			}
			
		}	
		public boolean getdownloadAll() {
			return  downloadAll;
		}

		public void setdownloadAll(boolean status_downloadAll) {
			this.downloadAll=status_downloadAll;
		}

		@Override
		public boolean getStatus_downloadAll(){
			return getdownloadAll();
		}

		public void delete_randomFile() {
			VideoDownloadingQueue.deleteFiles(decryptedFile.getAbsolutePath());
			
			// With a negative randomInt, deleteFile keeps whatever value it had before.
			if(randomInt>=0){
				deleteFile=new File(Environment.getExternalStorageDirectory().getPath()+File.separatorChar+randomInt);	
			}
			if(deleteFile.exists()){		
				deleteFolder(deleteFile);	
			} 
		}
		 
		
		 boolean alertAlreadyProvided=false;
		private boolean isnetworkAvailable=false;		
		public void DownloadingResumeOrNot(boolean status_networkAvailable) {
			isnetworkAvailable=status_networkAvailable;
			
			if(!status_networkAvailable) {

				if(playListAdapter!=null) {
					 stopDownloadingAfterNetworkDisconnect(); 
				}
			} else {
				// Playback resumes from the position saved when the network dropped.
				videoView.seekTo(progress);
		 	    videoView.start();	
		 		Handler handler = new Handler();
				// Waits 5000 ms and checks isOnline again before resuming downloads, so a short
				// reconnect does not restart them.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
				 
						if(playListAdapter!=null  && ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && isOnline()) {
							resumeDownloading();															 			 		
							playListAdapter.updateListView();	
						} 
						
					}
				}, 5000);
			}	
		}

		public void stopDownloadingAfterNetworkDisconnect() {
			if(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID!=null){
					
				if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
					for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						// Only the item that is both the current download and in progress is
						// paused; other items keep their status.
						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID) && (ahaapp.getNewPlayListModelData().get(i).getDownloadStatus()==context.getResources().getInteger(R.integer.download_in_progress)))
						{		
							// The position is saved before pausing so that reconnecting can seek
							// back to it.
							if(!alertAlreadyProvided){
								progress= videoView.getCurrentPosition();
								if(videoView.isPlaying()) {
								videoView.pause();
								} 
 								showAlert(getResources().getString(R.string.network_not_available),getResources().getString(R.string.network));
							}

							updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_pause));		
 							setDownloadStatusInAdapter(ahaapp.getNewPlayListModelData().get(i).getId(), context.getResources().getInteger(R.integer.download_pause));
							break;
						}									                            
					}
				}				
			}
			
			downloadAllvideosStatus();
			playListAdapter.updateListView();
			// This is cleared even when no matching item was found.
			playListAdapter.currentDownloadingVideoId=null;

		}
		
		/**
		 * Returns a copy of originalList with one entry removed per filterList item whose id
		 * matches. If originalList holds duplicate ids, each filter entry removes only the first
		 * of them. The input lists are not changed.
		 */
		public ArrayList<NewPlayListModel> getFilteredSet(ArrayList<NewPlayListModel> originalList, ArrayList<NewPlayListModel> filterList) {
			ArrayList<NewPlayListModel> resultList = new ArrayList<NewPlayListModel>(originalList);
			for (NewPlayListModel filterItem : filterList) {
				for (NewPlayListModel resultItem : resultList) {
					if(!filterItem.getId().equals(resultItem.getId())) continue;
					// Removing while inside the for-each is only valid because of the break that
					// follows; stepping the iterator again after remove would throw
					// ConcurrentModificationException.
					resultList.remove(resultItem);
					break;
				}
			}
			return resultList;
		}
		/**
		 * The current download becomes paused and waiting items become yet-to-start. Entries
		 * present in listItems are then removed from the global queue. Always returns true.
		 */
		public boolean stopAllCurrentDownloadingPlaylist(){
			
			if(DownLoadVideoService.basket!=null){
				DownLoadVideoService.basket.stopAllDownloading(true);
			}
		
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {

					for (int j = 0; j < playListAdapter.data.size(); j++) {

						if(ahaapp.getNewPlayListModelData().get(i).getId().equals(playListAdapter.data.get(j).getId())){
							if( playListAdapter.data.get(j).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)){
					 		                   				
			                   				ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_pause));
			                   				updateStatusInArray(j, context.getResources().getInteger(R.integer.download_pause));
			                   			} else if(playListAdapter.data.get(j).getDownloadStatus() == context.getResources().getInteger(R.integer.download_waiting)){
			                   				ahaapp.getNewPlayListModelData().get(i).setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
			                   				updateStatusInArray(j, context.getResources().getInteger(R.integer.download_yet_to_start));
			                   			}
					        	
					          }
						}
			     }
					ArrayList<NewPlayListModel> filterList=new ArrayList<NewPlayListModel>();
					filterList=getFilteredSet(ahaapp.getNewPlayListModelData(),listItems);
					
					if(filterList.size()>0){
					if(ahaapp!=null ){
					ahaapp.setNewPlayListModelData(filterList);
					}
					}else {
						// An emptied queue is stored as null rather than as an empty list.
						ahaapp.setNewPlayListModelData(null);
					}
			 
			}
			return true;				
		}
		
		private boolean checkItemExitsGlobally(ArrayList<NewPlayListModel> newPlayListModelData,String Id){
			if(newPlayListModelData!=null && Id!=null){
				for (int i = 0; i < newPlayListModelData.size(); i++) {
					if(newPlayListModelData.get(i).getId().equals(Id))
						return true;
					
				}
				
			}
			return false;
			
			
		}
		
		/**
		 * Returns -1 when the list or id is null, or when the id is absent.
		 */
		private int returnPositionItemExitsGlobally(ArrayList<NewPlayListModel> newPlayListModelData,String Id){
			if(newPlayListModelData!=null && Id!=null){
				for (int i = 0; i < newPlayListModelData.size(); i++) {
					if(newPlayListModelData.get(i).getId().equals(Id))
						return i;
					
				}
				
			}
			return -1;
			
			
		}
		public void stopDownloadingIfNoFreeSpace(boolean status) {


			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				


			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					
					if(ahaapp.getNewPlayListModelData().get(i).getId().equals(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID)){
						// The current item is reset only when status is true. Waiting items are
						// reset either way.
						if(status){
							updateStatusInGlobalArray(i,context.getResources().getInteger(R.integer.download_yet_to_start));							
						}
					} else if(ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources().getInteger(R.integer.download_waiting)){
               			updateStatusInGlobalArray(i, context.getResources().getInteger(R.integer.download_yet_to_start));
               		}
				}																	
			}
			setDownloadStatusInAdapter(DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID, context.getResources().getInteger(R.integer.download_yet_to_start));
			// The whole global queue is discarded after the reset.
			ahaapp.setNewPlayListModelData(null);
			}
			playListAdapter.currentDownloadingVideoId=null;

		}
		@Override
		public void setListItemStatusForSelectedPosition(int status,String mVideoId){
		int position = getListItemPosition(mVideoId);		
		// A position of -1 means the id was not found, and the update is skipped.
		if(listItems != null && listItems.size() > 0 && position != -1){
			listItems.get(position).setDownloadStatus(status);
		}
		
	}

	public boolean callFreeSpaceCalculation(long fileLength) {
		
		//Free space calculation:
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		long available = statFs.getFreeBytes();
		System.out.println(TAG+" callFreeSpaceCalculation() freeBytes==>"+available);
		long free_byte=available/1024/1024;
		System.out.println(TAG+" callFreeSpaceCalculation() free_byte==>"+free_byte);
		
		long content_length=0; 		
		long conLength=0;	
		
		if(ahaapp!=null){
			if(ahaapp.getContent_length()!=0){
				content_length=ahaapp.getContent_length();
			}
		}	

		// The required space is the stored content length plus the file size plus a quarter of the
		// file size. For a 104,857,600-byte file with content length 0, this is 131,072,000 bytes,
		// or 125 MiB.
		conLength= (long) (content_length+fileLength+(fileLength*0.25));
		System.out.println(TAG+" callFreeSpaceCalculation() conLength==>"+conLength);
		conLength=conLength/1024/1024;
		System.out.println(TAG+" callFreeSpaceCalculation() content_length==>"+conLength);
		
		// Both sides are truncated to whole MiB before a strict comparison. With 125.9 MiB free,
		// the free side counts as 125, so a 125 MiB need is refused.
		if(free_byte>conLength){
			return true;
		}
		
		return false;
	}
		/**
		 * Removes only the first entry with this id. A queue left empty becomes null, so the
		 * callers' null checks treat it as "no queue".
		 */
		private void removingItemFromGlobalArray(String Id){
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()>0){
				for (int i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
					if(ahaapp.getNewPlayListModelData().get(i).getId().equals(Id)){
						ahaapp.getNewPlayListModelData().remove(i);
				       break;
					}																	
			}
			}
			if(ahaapp!=null && ahaapp.getNewPlayListModelData()!=null && ahaapp.getNewPlayListModelData().size()==0){
				ahaapp.setNewPlayListModelData(null);
			}
		}
		
	}
