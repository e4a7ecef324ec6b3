/*
 * Runs ServiceClient.doSync on a background thread, passing the task itself as the SyncListener
 * for progress callbacks. While the sync runs, an optional view spins continuously. Afterward it
 * broadcasts a UI refresh tagged as a sync refresh, stops the spin and, if an activity was given,
 * finishes it. A returned BookstoreException is not used in onPostExecute, so the same steps run
 * after success or failure.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.aha.androidAhaeubooks.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;

/**
 * Implementing SyncListener lets doSync report sending and receiving progress back to this task.
 */
public class Sync extends AsyncTask<Void, String, BookstoreException>   implements SyncListener  {
	private Context context;

	private ServiceClient client;
	protected ProgressDialog mDialog;
	private View view;

	private Activity activity;

	public Sync(Context context, ServiceClient client, View view, Activity activity) {
		this.context = context;
		this.client = client;
		this.view = view;
		this.activity = activity;
	}

	public Sync(Context context, ServiceClient client ,View view) {
		this.context = context;
		this.client =client;
		this.view = view;
	}

	@Override
	protected  void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		if (view != null) {
			// Pivot values of 0.5 relative to the view rotate it about its own center, one full
			// turn every 3000 ms. The linear interpolator and infinite repeat keep the speed
			// constant until the animation is cleared.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f); 
			anim.setRepeatCount(Animation.INFINITE); 
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(3000);
			view.startAnimation(anim); 
		}
		super.onPreExecute();
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			// Sync.this is the listener whose sendingItems and receivingItems methods doSync can
			// call.
			client.doSync(Sync.this);
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		super.onPostExecute(result);
		Intent intent = new Intent("com.zendanor.aha.android.bookstore.refresh.ui");
		// The SyncIntent extra lets receivers tell this refresh apart from the same action
		// broadcast by Login, NewAccount and logout.
		intent.putExtra("SyncIntent", "syncIntent");
		context.sendBroadcast(intent);
		if (view != null) {
			// Ends the infinite rotation started in onPreExecute; without this the view keeps
			// spinning.
			view.clearAnimation();
		}
		// the three-argument constructor leaves no activity to finish
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Non-cancelable alert whose OK button only dismisses it; the context must be able to host a
	 * dialog.
	 */
	public void showAlertMessage(String message, String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message).setCancelable(false).
		setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dia = alertDialog.create();
		dia.show();	
	}


	@Override
	public void sendingItems(int totalItems, int itemSent, String message) {
	}

	@Override
	public void receivingItems(int totalItems, int received, String item) {
		System.out.println("Call back .....");
	}


}
