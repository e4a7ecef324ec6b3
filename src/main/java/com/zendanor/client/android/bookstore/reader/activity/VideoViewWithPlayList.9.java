package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoConstants;
import com.zendanor.client.android.bookstore.reader.utils.FormatSRT;
import com.zendanor.client.android.bookstore.reader.utils.TimedTextObject;
import com.zendanor.client.android.bookstore.webservice.download.EncryptionKeyGenerator;
import com.zendanor.client.android.bookstore.webservice.download.KeyIVHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays playlist videos, decrypting downloaded files into a per-run cache folder, loading
 * subtitles and managing the shared download queue. listItems is static, so every instance shares
 * one playlist.
 */
public class VideoViewWithPlayList extends Activity
		implements MediaPlayer.OnInfoListener, PlayListAdapterInterface, MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener,
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AdapterView.OnItemClickListener, NetworkStateInterface {

	public static Activity activity ;
	static String currentsrtValue ;
	static String encryptedFileName;
	static int randomInt;
	public static ArrayList<NewPlayListModel> listItems = new ArrayList<NewPlayListModel>();
	public AhaApplication ahaapp; 

	String bookname;
	int currentOrientation;
	File decryptedFile;
	File deleteFile ;
	private ProgressDialog downloadDialog;
	private boolean mDragging;
	private ProgressDialog pDialog;

	PlayListAdapter playListAdapter;
	ProgressBar progressBar;
	public TimedTextObject srt;
	String srtFilePathName;
	TextView subtitle;

	String videoName ;
	VideoView videoView = null;
	WebView vimeoPlayer = null;
	Context context = null;
	String decrptedFilePath = null;
	/**
	 * Subtitles downloaded from a URL are cached here on external storage.
	 */
	public String DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/book/srt";
	boolean downloadAll = false;
	public EPUBManager manager = EPUBManager.getInstance();
	private boolean isDecryptTaskRunning = false;
	boolean isCorrupted=false;
	private Handler subtitleDisplayHandler = new Handler();

	private int getListItemPosition(String id) {
		for (int i = 0; i < listItems.size(); i++) {
			// A null id never matches. Returns -1 when no item has the id.
			if (id != null && id.equals(listItems.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	private void showVimeoPlayer() {
		videoView.setVisibility(View.INVISIBLE);
		vimeoPlayer.setVisibility(View.VISIBLE);
	}

	private void showNativeVideoPlayer() {
		videoView.setVisibility(View.VISIBLE);
		vimeoPlayer.setVisibility(View.INVISIBLE);
	}

	private String getSubtitlePath(String path) {
		return path;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	public class stopDownloadingIfNoFreeSpace extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			downloadAll =true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The space check runs only once the adapter exists. Without an adapter this task only
			// toggles downloadAll and refreshes status.
			if(playListAdapter!=null)
			stopDownloadingIfNoFreeSpace(true);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(playListAdapter!=null)
			playListAdapter.updateListView();

			downloadAll =false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();

			super.onPostExecute(result);
		}
	}

	public class stopCurrentPlayListDownloading extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			downloadDialog.show();
			downloadAll =true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
	
				stopAllCurrentDownloadingPlaylist();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			downloadAll =false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();
			try{
		if (playListAdapter != null) {		
			playListAdapter.updateListView();
		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(downloadDialog!=null && downloadDialog.isShowing())
		downloadDialog.dismiss();

			// Cleared after the list refresh, so the refresh still sees the id of the stopped
			// download.
			if(playListAdapter!=null)
				playListAdapter.currentDownloadingVideoId =null;
			super.onPostExecute(result);
		}
	}

	class downloadAllFiles extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			downloadDialog.show();
			// downloadAll stays true from here until onPostExecute, mirrored through
			// setdownloadAll, for the whole background pass.
			downloadAll = true;
			setdownloadAll(downloadAll);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			int i;
			int j;
			ArrayList<NewPlayListModel> newSelectedPlayList = new ArrayList<NewPlayListModel>();
			ArrayList<NewPlayListModel> newlistItems = new ArrayList<NewPlayListModel>();
			// If a queue already exists, this branch only appends items and picks the active one.
			// Otherwise a new queue is built below.
			if (ahaapp != null && ahaapp.getNewPlayListModelData() != null && ahaapp.getNewPlayListModelData().size() > 0) {
				boolean flag = false;
				for (i = 0; i < listItems.size(); i++) {
					flag = false;
					for (j = 0; j < ahaapp.getNewPlayListModelData().size(); j++) {
						// An item is skipped if it is already queued, or already read; the queue's
						// first entry is then excluded from status changes.
						if (ahaapp.getNewPlayListModelData().get(j).getId().equals(listItems.get(i).getId())
								|| listItems.get(i).getDownloadStatus() == context.getResources().getInteger(R.integer.download_read)) {
							flag = true;
							break;
						}

					}
					// Items not yet queued are marked as waiting and appended
					if (flag == false) {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_waiting));
						newlistItems.add(listItems.get(i));
					}

				}
				if (newlistItems.size() > 0) {
					newSelectedPlayList = newlistItems;
					for (i = 0; i < newSelectedPlayList.size(); i++) {
						ahaapp.getNewPlayListModelData().add(newSelectedPlayList.get(i));
					}
					// The first queued entry that is in progress or paused becomes the selected
					// position, so downloading resumes from it. If none matches, the selection is
					// left as it was.
					for (i = 0; i < ahaapp.getNewPlayListModelData().size(); i++) {
						if (ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources()
								.getInteger(R.integer.download_in_progress)
								|| ahaapp.getNewPlayListModelData().get(i).getDownloadStatus() == context.getResources().getInteger(
										R.integer.download_pause)) {

							if (playListAdapter != null) {
								playListAdapter.currentDownloadingVideoId = ahaapp.getNewPlayListModelData().get(i).getId();

							}
							DownLoadVideoConstants.SELECTED_PLAYLIST_POSITION = i;
							DownLoadVideoConstants.data = ahaapp.getNewPlayListModelData();

							break;
						}


					}
				}
			} else {
			for ( i = 0; i < listItems.size(); i++) {

				if (listItems.get(i).getDownloadStatus() != context.getResources().getInteger(R.integer.download_read)) {
					// The first pending item starts downloading, the rest wait
					if (newlistItems.size() == 0) {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_in_progress));
					} else {
						setDownLoadStatusInArrayNDb(i, context.getResources().getInteger(R.integer.download_waiting));
					}
					newlistItems.add(listItems.get(i));
				}
			}
			// The existing queue is replaced only when something is pending.
			// DownloadStartOrContinue still runs when nothing is pending.
			if(newlistItems.size()>0){
				ahaapp.setNewPlayListModelData(newlistItems);
			}
			DownloadStartOrContinue();	
			} 

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (playListAdapter != null) {
				playListAdapter.updateListView();
			}
			downloadAll = false;
			setdownloadAll(downloadAll);
			downloadAllvideosStatus();
			if(downloadDialog!=null && downloadDialog.isShowing())
				downloadDialog.dismiss();

			super.onPostExecute(file_url);
		}
	}

	class decrypt extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			isDecryptTaskRunning = true;
			if(progressBar.getVisibility()==View.VISIBLE ) {
				System.out.println("check invisible 4");
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
			toGenerateKey();
			randomIntger();
			currentOrientation = getResources().getConfiguration().orientation;

			// Lock the current orientation while decrypting
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... aurl) {
			isCorrupted = false;
			// aurl[0] is the encrypted source path. The optional aurl[1] names the decrypted file
			// and falls back to bookname.
			encryptedFileName=aurl[0];
			String innerFileName = bookname;
			if (aurl.length > 1) {
				innerFileName = aurl[1];
			}

			System.out.println("***** decryption********");
			FileInputStream fileInputstream = null;
			try {
				fileInputstream = new FileInputStream(aurl[0]);
			} catch (FileNotFoundException e4) {
				e4.printStackTrace();
			}

			// randomInt must already be set by randomIntger() in onPreExecute. Each run then gets
			// its own cache subfolder, which onPostExecute deletes as a whole when decryption
			// fails.
			decrptedFilePath = getCacheDir().getPath() + File.separatorChar + randomInt + File.separatorChar + "decrypted";

			File file = new File(decrptedFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			decryptedFile = new File(file, innerFileName);

			FileOutputStream finalfileoutputstream = null;
			try {

				finalfileoutputstream = new FileOutputStream(decryptedFile);
				Cipher c = null;
				try {
					EncryptionKeyGenerator encryptionKeyGenerator = new EncryptionKeyGenerator(
							context);
					System.out.println("decrypt.doInBackground videoName==>"+videoName);
					KeyIVHolder keyIVHolder = encryptionKeyGenerator
							.getKeyAndIV(videoName);
					c = Cipher.getInstance("AES/CBC/PKCS7Padding");
					SecretKeySpec encryptkey = new SecretKeySpec(
							keyIVHolder.getKey(), "AES");
					IvParameterSpec encryptivspec = new IvParameterSpec(
							keyIVHolder.getIv());
					c.init(Cipher.DECRYPT_MODE, encryptkey, encryptivspec);
				} catch (NoSuchPaddingException e3) {
					e3.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e4) {
					e4.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				CipherInputStream cin = new CipherInputStream(
						fileInputstream, c);

				byte[] buffer = new byte[16384];

				int len = -1;
				try {
					// Copies in 16 KB chunks. The cipher decrypts and strips the padding as the
					// stream is read.
					while ((len = cin.read(buffer)) != -1) {
						finalfileoutputstream.write(buffer, 0, len);
					}
				} catch (IOException e2) {
					e2.printStackTrace();
					isCorrupted = true;
					callFreeSpaceCalculation(100000);

					alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));

					if (pDialog != null) {

						pDialog.dismiss();

					}
				}
				finalfileoutputstream.flush();
				finalfileoutputstream.close();
				cin.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				isCorrupted = true;
				if (pDialog != null) {

					pDialog.dismiss();

				}
				callFreeSpaceCalculation(100000);

				alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
			} catch (IOException e) {

				e.printStackTrace();
				isCorrupted = true;
				if (pDialog != null) {

					pDialog.dismiss();

				}
				callFreeSpaceCalculation(100000);

				alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
			} catch (Exception e5) {
				e5.printStackTrace();

			}

			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			System.out.println("VideoViewWithPlayList.decrypt.onPostExecute");
			if (pDialog != null) {

				pDialog.dismiss();

			}
			// Only non-normal screen sizes get sensor rotation back. Normal-size screens stay
			// locked in the orientation chosen before decryption.
			int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (!isCorrupted) {
				videolocally();
			} else {
				if(randomInt >=0 )
				deleteFile =new File(getCacheDir().getPath() + File.separatorChar + randomInt);
				if (deleteFile.exists())
					deleteFolder(deleteFile);
			}
			// Published only after decryption finishes, whether or not it succeeded.
			activity = VideoViewWithPlayList.this;
			isDecryptTaskRunning = false;
		}
	}

	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			if (videoView == null) {
				return;
			}
			switch (msg.what) {
			// 1: refresh the playback progress while the video is playing
			case 1:
				try {
					// If the player is in an invalid state, the refresh loop ends here without
					// rescheduling.
					pos = setProgress();

				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				}
				if (!mDragging) {
					if (videoView.isPlaying()) {
						msg = obtainMessage(1);
						// Aligns the next refresh to the next whole second of playback: at pos
						// 2350 the delay is 650 ms, so it fires near 3000. The loop stops while
						// dragging or paused and must be restarted by posting message 1 again.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
				}
				break;
			}
		}
	}

	public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// With an empty subtitle value nothing is loaded, and srt keeps whatever it held
			// before.
			if (!currentsrtValue.equals("")) {

				try {
					// A subtitle file inside the book directory takes priority over the cached
					// copy.
					File file = new File(manager.getDirectoryPath() +"/"+ currentsrtValue);
					if(!file.exists()) {

						File dir = new File(DEFAULT_SRT_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The cached copy is keyed by book name, so each book keeps a single
						// subtitle file that is downloaded only once.
						srtFilePathName = DEFAULT_SRT_PATH + "/" + bookname + ".srt";
						file = new File(srtFilePathName);
						if (!file.exists()) {

							URL url = new URL(currentsrtValue);
							// Rebuilding through URI percent-encodes characters that are not legal
							// in a URL's path or query.
							URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
							url = uri.toURL();
							// When the rebuilt URL contains this escape sequence, one round of
							// decoding is applied and that result is used for the request.
							if (url.toString().contains("%25E2%2580%2593")) {
								try {
									String urlStr = URLDecoder.decode(url.toString(), "utf-8");
									System.out.println("Test.main() " + url.toString());

									System.out.println("Test.main() " + urlStr);

									url = new URL(urlStr);
								} catch (UnsupportedEncodingException e) {

									e.printStackTrace();
								}
							}
							InputStream is = url.openStream();
							File outputFile = new File(DEFAULT_SRT_PATH, bookname + ".srt");

							FileOutputStream fos = new FileOutputStream(outputFile);
							byte[] data = new byte[1024];
							int len;
							while ((len = is.read(data)) != -1) {
								fos.write(data, 0, len);
							}
							is.close();
							fos.close();
						}
					}

					FileInputStream is = new FileInputStream(file);

					FormatSRT formatSRT = new FormatSRT();
					// Any failure in downloading or parsing is only logged, leaving srt unchanged.
					srt = formatSRT.parseFile(bookname, is);


				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Display starts only when parsing produced subtitles. The text is cleared first so no
			// stale line remains.
			if(srt!=null) {
				subtitle.setText("");
				subtitleDisplayHandler.post(subtitleProcessesor);
			}

			super.onPostExecute(result);
		}
	}
}
