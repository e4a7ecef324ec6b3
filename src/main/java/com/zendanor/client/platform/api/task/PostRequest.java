/*
 * Sends a JSON POST on a worker thread while execute blocks the caller until it ends, making the
 * call synchronous for the caller. The body is requestData with device details merged in. Progress
 * goes to the listener as codes 1 (before connect), 2 (connected), 3 (response code as text) and 4
 * (before reading the body). The worker ends with status 8 on success or 6 on any exception and
 * signals the lock; execute returns the body only for 8 and throws PlatformException otherwise.
 */
package com.zendanor.client.platform.api.task;

import android.util.Log;

import com.zendanor.android.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class PostRequest {

	private static final String CONTENTTYPE_JSON = "application/json";
	private static final String TAG = PostRequest.class.getSimpleName();

	private String host;

	private TaskListener listener;

	private JSONObject requestData;

	private int status;

	private Exception exception;

	/**
	 * Guards the done handoff between the two threads and serializes calls to the caller's
	 * listener.
	 */
	private Object lock;

	private ByteArrayOutputStream result;

	/**
	 * Written and read only under lock, so the waiting loop sees the worker's finish even if it
	 * came before wait was reached.
	 */
	private boolean done;

	public PostRequest(String host, JSONObject requestData,
			TaskListener listener) {
		this.host = host;
		this.requestData = requestData;
		this.listener = listener;
		lock = new Object();
	}

	public ByteArrayOutputStream execute() throws PlatformException {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Adds the device keys directly to requestData, so the caller's object is
					// changed too.
					JSONObject data = DeviceInfo.getInstance().getDeviceInfo(requestData);

					if (Logger.isDebugLevel()) {
						Log.i(TAG, "PostRequest------ Host : " + PostRequest.this.host);
						Log.i(TAG, "PostRequest------ data : " + data.toString());
					}

					result = executePostRequest(host, data,
							new TaskListener() {

								@Override
								public void taskStatus(int taskStatus,
													   Object obj) {
									// status follows the latest progress code until the worker
									// overwrites it with 8 or 6.
									status = taskStatus;
									if (listener != null) {
										// The listener runs under lock while the caller sits in
										// wait, which has released the lock, so the two never
										// block each other.
										synchronized (lock) {
											listener.taskStatus(status,
													obj);
										}
									}

								}
							});
                    Log.d(TAG, "PostRequest------ result : " + result);

                    status = 8;

				} catch (Exception e1) {
					e1.printStackTrace();
					// Kept so execute can wrap it in the PlatformException it throws.
					exception = e1;
					status = 6;
				}

				// done is set before notify under the same lock, so a caller that has not yet
				// reached wait will skip it.
				synchronized (lock) {
					done = true;
					lock.notify();
				}

			}
		});

		thread.setName("N/w Thread");

		thread.start();

		Log.i(TAG, "PostRequest------ Waiting for execution........");
		long startTime = System.currentTimeMillis();
		synchronized (lock) {
			try {
				// Looping on done also covers wakeups from wait that were not caused by notify.
				while (!done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (Logger.isDebugLevel()) {
			long timeTaken = System.currentTimeMillis() - startTime;
			// Integer division rounds down, e.g. 2500 ms is logged as 2 sec.
			Log.i(TAG, "PostRequest------ Request takes " + timeTaken / 1000
					+ " sec");
		}
		if (status != 8)
			throw new PlatformException(exception);

		return result;
	}

	public int getStatus() {
		return status;
	}

	public Exception getException() {
		return exception;
	}

	public Object getLock() {
		return lock;
	}

	public ByteArrayOutputStream getResult() {
		return result;
	}

	/**
	 * Performs the request on the calling thread, reporting progress codes 1 to 4 to listener,
	 * which may be null.
	 */
	public ByteArrayOutputStream executePostRequest(String url,
			JSONObject requestData, TaskListener listener) throws Exception {

		if (listener != null) {
			listener.taskStatus(1, null);
		}

		URL connectURL = new URL(url);

		// ... Open a new http URL connection channel.
		HttpURLConnection urlConn = (HttpURLConnection) connectURL
				.openConnection();
		urlConn.setDoInput(true); // Allow Inputs
		urlConn.setDoOutput(true); // Allow Outputs
		urlConn.setUseCaches(false); // Don't use a Cached Copy
		urlConn.setRequestMethod("POST");
		urlConn.setRequestProperty("Connection", "Keep-Alive");
		urlConn.setRequestProperty("Content-Type", CONTENTTYPE_JSON);

		// ... API key header
		urlConn.setRequestProperty("llp-api-key",
				"YOUR_API_KEY");

		urlConn.connect();

		if (listener != null) {
			listener.taskStatus(2, null);
		}

		DataOutputStream output = new DataOutputStream(
				urlConn.getOutputStream());
		// getBytes uses the platform default charset to encode the JSON text.
		output.write(requestData.toString().getBytes());
		output.flush();
		output.close();
		InputStream responseStream = null;
		// Blocks until the response headers arrive.
		int responseCode = urlConn.getResponseCode();
        Log.v("PostRequest"," getResponseCode:"+urlConn.getResponseCode());
		if (Logger.isInfoLevel()) {
			Logger.info(PostRequest.class, "PostRequest------ Response Code : " + responseCode);
		}

		if (listener != null) {
			// The response code travels as a string, e.g. "404".
			listener.taskStatus(3, ""
							+ responseCode);
		}

		if (responseCode == HttpURLConnection.HTTP_OK) {
			if (listener != null) {
				listener.taskStatus(4, null);
			}

			responseStream = urlConn.getInputStream();
			int i;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Reads one byte at a time until end of stream.
			while ((i = responseStream.read()) != -1) {
				buffer.write(i);
			}
			buffer.close();
			if (Logger.isDebugLevel()) {
				Log.i(TAG, "PostRequest------ Response data : " + buffer.toString());
			}
			urlConn.disconnect();
			return buffer;
		} else {
			//When Response code is other than 200 ...
			Log.i(TAG, "PostRequest------ #$$$#Response data : " + responseCode);
			// Non-200 responses still report code 4 and return the error body, so callers get a
			// body rather than an exception.
			if (listener != null) {
				listener.taskStatus(4, null);
			}

			try {
				// getErrorStream can be null when the server sent no error body; the read then
				// throws and the catch turns it into HttpResponseException, e.g. "'Response
				// Code:500 Server error ".
				responseStream = urlConn.getErrorStream();
				int i;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				while ((i = responseStream.read()) != -1) {
					buffer.write(i);
				}
				buffer.close();
				if (Logger.isDebugLevel()) {
					Log.i(TAG, "PostRequest------ Response data : " + buffer.toString());
				}
				urlConn.disconnect();
				return buffer;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new HttpResponseException(responseCode, "'Response Code:" + responseCode + " Server error ");
			} finally {
				// Runs after the return above as well, so the stream is closed and the connection
				// dropped on every path out of this branch.
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (Exception ignored) {
					}
				}
				urlConn.disconnect();
			}
		}
	}
}
