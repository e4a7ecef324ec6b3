/*
 * Downloads the video files of one playlist entry on a background thread, resuming a partial plain
 * file with an HTTP Range request, then encrypts the finished file with AES/CBC into the book's
 * video folder and deletes the plain copy. The constructor or run() calls fetchDownloading, which
 * starts a FileDownload thread; that thread calls setDownloadingItem, which picks the path to
 * fetch through checkIfFileAlreadyExistorNot, streams chunks to disk and computes a percentage.
 * Pause, stop and network state are fields that other threads set through pausePeekElement,
 * stopAllDownloading and isNetworkAvailable, and the read loop checks them before every chunk.
 * Results leave the class only as broadcasts to UpdateReceiver, one of which is picked in
 * setDownloadingItem's finally block by a fixed order of flags.
 */
package com.zendanor.client.android.bookstore.reader.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.receiver.UpdateReceiver;
import com.zendanor.client.android.bookstore.webservice.download.EncryptionKeyGenerator;
import com.zendanor.client.android.bookstore.webservice.download.KeyIVHolder;
import com.zendanor.client.android.bsa.provider.SequenceContent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VideoDownloadingQueue implements Runnable,NetworkStateInterface {

	AhaApplication ahaapp;
	private Thread downloadThread;
	public static final String TAG = "VideoDownloadingQueue Test";

	/**
	 * Index into the application's playlist model list; set by the constructor and overwritten by
	 * every FileDownload that is created.
	 */
	private int currentPosition = -1;
	/**
	 * 200 seconds in milliseconds, used as both the connect and the read timeout.
	 */
	private final int DEFAULT_TIMEOUT = 200 * 1000;

	/**
	 * Number of download paths of the current entry, set in checkIfFileAlreadyExistorNot; progress
	 * divides the 0–100 range among them.
	 */
	private int sequencecount = 1;
	private final int CHUNK_SIZE = 8192;
	private String fileName;
	/**
	 * File object for tmpfile; the read loop treats its disappearance during a download as
	 * file-not-found.
	 */
	File tempFile;
	long contentLength = 0L;
	/**
	 * Root for the encrypted videos, one subfolder per book id; an existing file here marks a part
	 * as already done.
	 */
	public static String DEFAULTVIDEOS_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/book"
			+ File.separatorChar + "evideos";

	/**
	 * Root for the plain, possibly partial downloads; deleteFiles refuses any path containing this
	 * prefix.
	 */
	public static String VIDEOBOOKS_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separatorChar
			+ "Android/data/com.aha.androidAhaeubooks/ebooks"
			+ File.separatorChar
			+ "evideos";

	String videoUrl;
	String bookId;
	Context context;
	String tmpfile;
	String videoId;
	int count = 0;
	/**
	 * Volatile because pausePeekElement sets it from another thread while the download thread
	 * reads it before each chunk.
	 */
	private volatile boolean pauseDownloadingvideo = false;
	List<SequenceContent> sequenceList;
	int progress;
	/**
	 * Bytes of the current file received so far, including bytes resumed from disk.
	 */
	private long progressDownloadLength = 0;
	/**
	 * Expected full size of the current file: response length plus the resumed offset.
	 */
	private long individualContentLength;
	/**
	 * One-based index of the download path being fetched.
	 */
	private int currentSequence = 1;
	/**
	 * Percentage already covered by earlier paths, added to the current part's share.
	 */
	private int downloadedPercentage;
	/**
	 * Outcome flags, reset at the start of each setDownloadingItem and read in its finally block
	 * to choose the broadcast.
	 */
	private boolean noFreeSpace;
	private boolean isConnectionError;
	private boolean exceptioncatch;
	private volatile boolean isstopAllDownloading;
	private boolean isInputStreamNull;
	private boolean fileNotFoundException;
	private boolean isNetworkConnect;
	public static int download_yet_to_start = 1 ;
	public static int download_waiting = 2;
	public static int download_pause = 3;
	public static int download_in_progress = 5 ;
	public static int download_read = 6;

	/**
	 * Starts a download thread immediately when online; run() starts another one for the same
	 * position only when no download thread is still running.
	 */
	public VideoDownloadingQueue(int currentPosition,
			List<SequenceContent> sequenceList, Context context) {
		this.context = context;
		this.currentPosition = currentPosition;
		this.sequenceList = sequenceList;
		// The application context must be the app's own Application subclass, or this cast throws.
		ahaapp = (AhaApplication) context.getApplicationContext();
		if (isOnline()) {
			isNetworkConnect = true;
			fetchDownloading(this.currentPosition, this.sequenceList);
		} else {
			isNetworkConnect = false;

		}
	}

	/**
	 * Starts a download only when no earlier download thread is alive; offline it just records the
	 * network state.
	 */
	@Override
	public void run() {
		if (isOnline()) {
			isNetworkConnect = true;
			if (downloadThread == null || !downloadThread.isAlive()) {
				fetchDownloading(currentPosition, sequenceList);
			}
		} else {
			isNetworkConnect = false;
		}
	}

	/**
	 * Pause and stop are cleared before the thread starts so an old request cannot end the new
	 * download; the previous thread reference is replaced, not stopped.
	 */
	public void fetchDownloading(int position, List<SequenceContent> sequenceId) {
		pauseDownloadingvideo = false;
		isstopAllDownloading = false;
		downloadThread = new Thread(new FileDownload(position, sequenceId));
		downloadThread.start();
	}

	/**
	 * Takes effect at the next chunk; a stop with no other flag set ends the download with no
	 * broadcast.
	 */
	public void stopAllDownloading(boolean isstopdownload) {
		this.isstopAllDownloading = isstopdownload;
	}

	class FileDownload implements Runnable {
		/**
		 * Read the video bit by bit and write it to a temporary folder.
		 */

		public FileDownload(int position, List<SequenceContent> sequenceId) {
			// Writes the outer queue's fields, so the download uses whatever position the most
			// recent FileDownload set.
			currentPosition = position;
			sequenceList = sequenceId;
		}

		@Override
		public void run() {

			// Connectivity is checked again on the worker thread; offline, nothing is downloaded
			// or broadcast.
			if (isOnline()) {
				isNetworkConnect = true;
				setDownloadingItem();
			} else {
				isNetworkConnect = false;
			}

		}

	}

	/**
	 * Downloads the current part of the current entry, encrypts it when complete, and in the
	 * finally block sends at most one status broadcast.
	 */
	private void setDownloadingItem() {
		int islength;
		// Every other flag is cleared here; pause and stop are cleared in fetchDownloading before
		// the thread starts, so a request made after that is kept.
		exceptioncatch = false;
		fileNotFoundException = false;
		isConnectionError = false; 
		noFreeSpace = false;
		isInputStreamNull = false;
		progressDownloadLength = 0;
		individualContentLength = 0;
		downloadedPercentage = 0;
		currentSequence = 1;
		File file;
		URL url;
		HttpURLConnection conn;
		BufferedInputStream in = null;
		InputStream input;
		islength = 0;
		try {
			if (ahaapp != null) {
				if (ahaapp.getNewPlayListModelData() != null
						&& !ahaapp.getNewPlayListModelData().isEmpty()) {
					bookId = ahaapp.getBookId();
					videoId = ahaapp.getNewPlayListModelData()
							.get(currentPosition).getId();
					// Published so other code can tell which video is downloading.
					DownLoadVideoConstants.CURRENT_DOWNLOADING_VIDEO_ID = videoId;

					// Single-part entries get an initial 0% update before the network work starts.
					if (sequenceList.size() == 1) {
						updateProgress(0, videoId);
					}
					// -1 means the single part is already complete; otherwise this is the resume
					// offset, or 0 for a fresh download.
					long fileLength = checkIfFileAlreadyExistorNot();

					if (fileLength != -1) {
						url = new URL(videoUrl);
						conn = (HttpURLConnection) url.openConnection();
						if (fileLength > 0) {
							try {
								// With 5000 bytes on disk this sends "Range: bytes=5000-", asking
								// only for the rest.
								String byteRange = fileLength + "-";
								conn.setRequestProperty("Range", "bytes="
										+ byteRange);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							conn.setRequestMethod("GET");
						}
						conn.setConnectTimeout(DEFAULT_TIMEOUT);
						conn.setReadTimeout(DEFAULT_TIMEOUT);
						// A 403 skips the download; with no flag set the finally block still sends
						// update_list_item unless stopped.
						if (conn.getResponseCode() != 403) {

							// Only one 301 hop is followed; the new connection gets the same
							// Range header and timeouts as above.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
								String movedUrl = conn.getHeaderField("Location");
								conn = (HttpURLConnection) new URL(movedUrl).openConnection();
								if (fileLength > 0) {
									conn.setRequestProperty("Range", "bytes="
											+ fileLength + "-");
								}
								conn.setConnectTimeout(DEFAULT_TIMEOUT);
								conn.setReadTimeout(DEFAULT_TIMEOUT);
								conn.setDoInput(true);
								conn.connect();
							}
							// A full response to a ranged request starts the temp file over.
							if (fileLength > 0
									&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								fileLength = 0;
							}

							try {
								byte data[] = new byte[CHUNK_SIZE];
								progress = 0;
								count = 0;
								// With a Range request this is the remaining length, not the full
								// size; it is -1 when the server sends none.
								contentLength = conn.getContentLength();
								individualContentLength = conn
										.getContentLength();
								// Example: 5000 bytes resumed and 3000 sent gives an expected size
								// of 8000 with the counter starting at 5000.
								if (fileLength > 0) {
									progressDownloadLength = fileLength;
									individualContentLength = individualContentLength
											+ fileLength;
								} else {
									// Only a fresh download reports the content length to the
									// receiver.
									updateContentLength(videoId, videoUrl,
											String.valueOf(conn
													.getContentLength()));
									progressDownloadLength = 0;
								}
								// Example: part 3 of 4 gives (3 - 1) * 100 / 4 = 50% already done.
								if (currentSequence > 1) {
									downloadedPercentage = (currentSequence - 1)
											* 100 / sequencecount;
								}

								// The space check uses only the bytes still to come, with the 50%
								// margin added in callFreeSpaceCalculation.
								if (callFreeSpaceCalculation(contentLength)) {
									file = new File(VIDEOBOOKS_PATH + "/"
											+ bookId);
									if (!file.exists()) {
										file.mkdirs();
									}

									// Append mode keeps the existing partial bytes when the server
									// honoured the Range offset; otherwise the file is rewritten.
									FileOutputStream os = new FileOutputStream(
											tmpfile, fileLength > 0);
									try {

									try {
										// HttpURLConnection throws FileNotFoundException for
										// responses such as 404; the null stream then ends the
										// loop before any read and selects the input-stream
										// variant of showFileNotFound.
										input = conn.getInputStream();
										in = new BufferedInputStream(input,
												CHUNK_SIZE);
									} catch (FileNotFoundException e) {
										isInputStreamNull = true;
										in = null;
									}

									// A network-down notice received before reading starts counts
									// as a connection error.
									if (isNetworkConnect) {
										// Every stop condition, including a fresh connectivity
										// query, is checked before each chunk, so pause or stop
										// takes effect within one chunk.
										while (!isstopAllDownloading
												&& !noFreeSpace
												&& !fileNotFoundException
												&& !isConnectionError
												&& !pauseDownloadingvideo
												&& in != null
												&& isNetworkConnect
												&& !exceptioncatch
												&& isOnline()) {

											count = in
													.read(data, 0, CHUNK_SIZE);
											// -1 marks the end of the stream.
											if (count == -1) {

												System.out
														.println("XXXFileDownload.run JSONTransportClient==> total = end");
												break;
											} else {

												progressDownloadLength = progressDownloadLength
														+ count;

												if (this.tempFile.exists()) {

													try {
														// Any write failure is treated as a full disk; the
														// loop exits at its next check.
														os.write(data, 0, count);
													} catch (IOException e) {
														e.printStackTrace();
														callFreeSpaceCalculation(100000);
														noFreeSpace = true;
													}
													if (individualContentLength > 0) {
														// Example: 4000 of 8000 bytes, 2 parts and 50% done
														// before gives 4000 * 100 / 16000 + 50 = 75.
														islength = (int) (progressDownloadLength * 100
																/ (individualContentLength * sequencecount) + downloadedPercentage);
													}

													// A broadcast goes out only when the integer
													// percentage changes, and never for 100 or more
													// here.
													if (progress != islength) {
														progress = islength;
														DownLoadVideoConstants.CURRENT_PROGRESS = progress;
														if (!pauseDownloadingvideo
																&& progress < 100) {
															updateProgress(
																	progress,
																	videoId);
														}
													} else if (progressDownloadLength == individualContentLength) {
														if (progress > 100) {
															break;
														}

													}

												} else {
													System.out
															.println("VideoDownloadingQueue Test file not found exception");
													fileNotFoundException = true;
													in = null;
													break;
												}
											}
										}
										os.flush();
										os.close();
										if (in != null) {
											in.close();
										}
										conn.disconnect();
										// Completion steps run only after a natural end of the
										// stream, with no stop, pause or error.
										if (!isstopAllDownloading
												&& !pauseDownloadingvideo
												&& !fileNotFoundException
												&& isNetworkConnect
												&& !exceptioncatch
												&& !isConnectionError) {
											File tempFile = new File(tmpfile);

											// A part counts as complete only when the received
											// bytes equal the expected size; otherwise the plain
											// file stays for a later resume.
											if (individualContentLength == progressDownloadLength) {
												System.out
														.println("VideoDownloadingQueue Test ddd 16 ");
												file.renameTo(tempFile);
											}
											System.out
													.println("VideoDownloadingQueue Test downloading finished");
											boolean writtenInBookFolder = false;
											if (individualContentLength == progressDownloadLength) {

												// Encrypts into the final folder and deletes the
												// plain file; returns false on any failure.
												writtenInBookFolder = writeToBookFolder(tempFile
														.getAbsolutePath());
											}

											if (writtenInBookFolder
													&& (individualContentLength == progressDownloadLength)) {
												System.out
														.println("VideoDownloadingQueue Test ddd 19 ");
												// A single-part entry reports 100%; a multi-part
												// entry repeats its last computed percentage.
												if (sequencecount == 1) {
													updateProgress(100, videoId);
												} else if (sequencecount > 1
														&& !pauseDownloadingvideo) {
													updateProgress(progress,
															videoId);
												}

											} else {
												if (!writtenInBookFolder) {
													System.out
															.println("VideoDownloadingQueue Test encryptValue  ddd100 "
																	+ writtenInBookFolder);

												}
											}
											System.out
													.println("VideoDownloadingQueue Test encryption finished");
										} else {

											// Stopped or paused with the network gone is reported
											// as a connection error, which takes priority in the
											// finally block.
											if (!isNetworkConnect) {
												isConnectionError = true;
											}
										}

									} else {
										isConnectionError = true;

									}
									} finally {
										os.close();
										if (in != null) {
											in.close();
										}
										conn.disconnect();
									}
								} else {
									System.out
											.println("VideoDownloadingQueue Test No free space");
									noFreeSpace = true;

								}
							} catch (FileNotFoundException e) {

								e.printStackTrace();
								fileNotFoundException = true;
								System.out
										.println("VideoDownloadingQueue Test from FileNotFoundException block");

							}

						}
					} else if (fileLength == -1) {
						// The file is already complete on disk, so the entry is reported as
						// finished without any network access.
						updateProgress(100, videoId);
					}
				}
			}
		} catch (Exception e) {
			// Waits one second, then sets exceptioncatch unless every listed flag is set and the
			// device is offline.
			System.out.println("VideoDownloadingQueue Test Exception...1");
			e.printStackTrace();
			try {
				System.out.println("VideoDownloadingQueue Test Exception...2");
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				System.out.println("VideoDownloadingQueue Test Exception...3");
				e1.printStackTrace();
			}
			System.out.println("VideoDownloadingQueue Test Exception...4");
			if ((isstopAllDownloading == false)
					|| (fileNotFoundException == false)
					|| isConnectionError == false || noFreeSpace == false
					|| pauseDownloadingvideo == false || isOnline()) {
				System.out.println("VideoDownloadingQueue Test Exception...5");
				exceptioncatch = true;
			}
			System.out.println("VideoDownloadingQueue Test Exception...6");

		} finally {

			// Priority order: connection error, no space, null stream, file not found, pause,
			// other exception (only when online), then the normal update unless stopped.
			if (isConnectionError) {
				stopDownloadingAfterNetworkDisconnect();

			} else if (noFreeSpace) {
				updateListAfterNoFreeSpace();
			} else if (isInputStreamNull) {
				showFileNotFound(videoId, true);
			} else if (fileNotFoundException) {
				showFileNotFound(videoId, false);

			} else if (pauseDownloadingvideo) {
				updateListItemAfterPause(videoUrl, videoId);
			} else if (exceptioncatch) {
				if (isOnline()) {
					updateListAfterException(videoUrl, videoId);
				}
			} else if (!isstopAllDownloading) {
				updateListItem(videoUrl, videoId);
			}
		}
	}

	/**
	 * Walks the entry's download paths in order and stops at the first whose encrypted file is
	 * missing, returning the plain file's length for resuming, or 0 if there is none. For a
	 * single-path entry whose encrypted file matches the server's length it returns -1. It also
	 * sets sequencecount, videoUrl, fileName, tmpfile, tempFile and currentSequence as side
	 * effects.
	 */
	private long checkIfFileAlreadyExistorNot() {
		int i;
		long position = 0;
		sequencecount = ahaapp.getNewPlayListModelData().get(currentPosition)
				.getDownloadPath().length;

		for (i = 0; i < ahaapp.getNewPlayListModelData().get(currentPosition)
				.getDownloadPath().length; i++) {

			videoUrl = ahaapp.getNewPlayListModelData().get(currentPosition)
					.getDownloadPath()[i];
			fileName = ahaapp.getNewPlayListModelData().get(currentPosition)
					.getId();
			// check the existence in the SD card
			File extFile = new File(DEFAULTVIDEOS_PATH + "/" + bookId + "/"
					+ fileName);
			tmpfile = VIDEOBOOKS_PATH + "/" + bookId + "/" + fileName;
			tempFile = new File(tmpfile);

			if (!extFile.exists()) {
				// resume from the partially downloaded temporary file, if any
				if (tempFile.exists()) {
					position = tempFile.length();
				}
				currentSequence = i + 1;
				break;
			}

			if (ahaapp.getNewPlayListModelData().get(currentPosition)
					.getDownloadPath().length == 1
					&& checkIfAvailableContentEqualsTotalContentLength(extFile,
							videoUrl)) {
				position = -1;
				break;
			}
		}
		return position;
	}

	/**
	 * Compares the local file size with the server's Content-Length; a 403 or any exception leaves
	 * the server length at 0, so only an empty file would match.
	 */
	private boolean checkIfAvailableContentEqualsTotalContentLength(
			File extFile, String videoUrl) {
		URL url;
		HttpURLConnection conn;
		long islength = extFile.length();
		long actualFileLength = 0;

		try {
			url = new URL(videoUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(DEFAULT_TIMEOUT);

			if (conn.getResponseCode() != 403) {

				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String movedUrl = conn.getHeaderField("Location");
					conn = (HttpURLConnection) new URL(movedUrl)
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
				}
				actualFileLength = conn.getContentLength();
				conn.disconnect();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (islength == actualFileLength) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Streams the plain file through an AES cipher into the book's video folder; closing the
	 * cipher stream writes the final padded block and closes the file stream under it. On a write
	 * error the partial output is deleted and noFreeSpace is set; the plain file is deleted only
	 * after success.
	 */
	private boolean writeToBookFolder(String tempVideoPath) {
		boolean status = false;
		int count = 0;
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream(tempVideoPath);
			File file = new File(DEFAULTVIDEOS_PATH + File.separatorChar
					+ bookId);

			if (!file.exists()) {
				file.mkdirs();
			}

			File localVideo = new File(file, "/" + fileName);
			out = new FileOutputStream(localVideo);

			Cipher encipher = getCipherInstance();
			CipherOutputStream cos = new CipherOutputStream(out, encipher);

			byte data[] = new byte[16384];
			while ((count = in.read(data)) != -1) {
				try {
					cos.write(data, 0, count);
				} catch (IOException e) {
					e.printStackTrace();
					callFreeSpaceCalculation(100000);
					noFreeSpace = true;
					localVideo.delete();
					throw e;
				}
			}
			cos.close();
			in.close();
			out.close();

			deleteFilesafterWrite(tempVideoPath);

			status = true;
		} catch (Exception e) {
			status = false;
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	/**
	 * Key and IV come from the key generator for the current videoId; PKCS7 padding means the
	 * output is up to one 16-byte block longer than the input.
	 */
	private Cipher getCipherInstance() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		EncryptionKeyGenerator encryptionKeyGenerator = new EncryptionKeyGenerator(
				context);
		KeyIVHolder keyIVHolder = encryptionKeyGenerator.getKeyAndIV(videoId);
		SecretKeySpec key = new SecretKeySpec(keyIVHolder.getKey(), "AES");
		IvParameterSpec iv = new IvParameterSpec(keyIVHolder.getIv());
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher;
	}

	/**
	 * Runs rm -r without waiting for it and ignores any error; paths containing the plain-download
	 * root are skipped.
	 */
	public static void deleteFiles(String path) {
		if (!path.contains(VIDEOBOOKS_PATH)) {
			System.out.println("XXX deleteFiles...inside");
			File file = new File(path);
			if (file.exists()) {
				String deleteCmd = "rm -r " + path;
				Runtime runtime = Runtime.getRuntime();

				try {
					runtime.exec(deleteCmd);

				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Waits for rm -r to finish and logs a nonzero exit code; an interrupt restores the thread's
	 * interrupt flag instead of being swallowed.
	 */
	public static void deleteFilesafterWrite(String path) {
		File file = new File(path);
		if (file.exists()) {
			String deleteCmd = "rm -r " + path;
			Runtime runtime = Runtime.getRuntime();

			try {
				Process process = runtime.exec(deleteCmd);
				try {
					if (process.waitFor() != 0) {
						System.out.println("VideoDownloadingQueue Test delete failed " + path);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					process.destroy();
				}

			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns false when there is no context, no active network or any exception.
	 */
	public boolean isOnline() {
		boolean isConnected = false;
		ConnectivityManager cm = null;
		try {
			if (context != null) {
				cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();

				if (netInfo != null) {
					isConnected = netInfo.isConnected();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;

	}

	/**
	 * Requires free space to exceed 1.5 times the given length, compared in whole MiB with a
	 * strict greater-than. Example: 10,000,000 bytes becomes 15,000,000, which is 14 MiB, so at
	 * least 15 free MiB are needed. A length of -1 rounds to 0 MiB; the padded byte count is also
	 * stored on the application object.
	 */
	public boolean callFreeSpaceCalculation(long contentLength) {
		// get the free space in SD card (in bytes)
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long free_byte = stat.getFreeBytes();
		System.out
				.println("VideoDownloadingQueue Test callFreeSpaceCalculation() freeBytes==>"
						+ free_byte);
		free_byte = free_byte / 1024 / 1024;
		System.out
				.println("VideoDownloadingQueue Test callFreeSpaceCalculation() free_byte==>"
						+ free_byte);

		// Content Length is in bytes
		contentLength = (long) (contentLength + (.5 * contentLength));
		ahaapp.setContent_length(contentLength);
		System.out
				.println("VideoDownloadingQueue Test callFreeSpaceCalculation() conLength==>"
						+ contentLength);
		contentLength = contentLength / 1024 / 1024;
		System.out
				.println("VideoDownloadingQueue Test callFreeSpaceCalculation() content_length==>"
						+ contentLength);
		return free_byte > contentLength;
	}

	/**
	 * Also stores the value in the shared progress constant so it can be read without the
	 * broadcast.
	 */
	private void updateProgress(int progress, String videoId) {

		DownLoadVideoConstants.CURRENT_PROGRESS = progress;
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("progress_update");
		intent.putExtra("progress", progress);
		intent.putExtra("videoId", videoId);
		context.sendBroadcast(intent);
	}

	/**
	 * Tells the receiver the download was paused; the partial plain file is kept for a Range
	 * resume.
	 */
	private void updateListItemAfterPause(String videoUrl, String videoId) {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("update_List_Item_After_Pause");

		intent.putExtra("videoId", videoId);
		intent.putExtra("videoUrl", videoUrl);

		context.sendBroadcast(intent);
	}

	private void updateListItem(String videoUrl, String videoId) {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("update_list_item");
		intent.putExtra("videoId", videoId);
		intent.putExtra("videoUrl", videoUrl);
		context.sendBroadcast(intent);
	}

	/**
	 * Sent only when online after an unexpected exception.
	 */
	private void updateListAfterException(String videoUrl, String videoId) {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("update_list_item_after_exception");
		intent.putExtra("videoId", videoId);
		intent.putExtra("videoUrl", videoUrl);
		context.sendBroadcast(intent);
	}

	/**
	 * The length is sent as a String and is the raw header value, -1 when unknown.
	 */
	private void updateContentLength(String videoId, String videoUrl,
			String contentLength) {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("update_content_length");
		intent.putExtra("videoId", videoId);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("contentLength", contentLength);
		context.sendBroadcast(intent);
	}

	private void stopDownloadingAfterNetworkDisconnect() {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("stop_Downloading_After_Network_Disconnect");
		context.sendBroadcast(intent);
	}

	private void updateListAfterNoFreeSpace() {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("update_List_After_NoFreeSpace");
		context.sendBroadcast(intent);
	}

	/**
	 * Despite the parameter name, callers pass the video id; the boolean tells a null response
	 * stream from a vanished plain file.
	 */
	private void showFileNotFound(String videoName, boolean isInputStreamNull) {
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction("show_file_not_found");
		intent.putExtra("isInputStreamNull", isInputStreamNull);
		intent.putExtra("videoName", videoName);
		context.sendBroadcast(intent);
	}

	/**
	 * False ends the read loop at the next chunk, and the code after the loop turns it into a
	 * connection error.
	 */
	@Override
	public void isNetworkAvailable(boolean status) {
		isNetworkConnect = status;
	}

	/**
	 * The read loop checks this flag before each chunk; on exit the finally block sends the pause
	 * broadcast, and fetchDownloading clears the flag for the next run.
	 */
	public void pausePeekElement(boolean isPause) {

		this.pauseDownloadingvideo = isPause;

	}
}
