/*
 * Receives connectivity broadcasts, works out whether the active network is connected, and passes
 * the result to one listener. That listener is the VideoViewWithPlayList activity when its static
 * reference is set, and otherwise the DownLoadVideoService context. A static flag holds the last
 * state reported, so a listener is called only when the state changes. Each listener is cast to
 * NetworkStateInterface, so it must implement that interface or the cast throws
 * ClassCastException.
 */
package com.zendanor.client.android.bookstore.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendanor.client.android.bookstore.reader.activity.VideoViewWithPlayList;
import com.zendanor.client.android.bookstore.reader.services.DownLoadVideoService;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "NetworkChangeReceiver";
    /**
     * Static, so every receiver instance shares it. It starts true, so a first broadcast showing a
     * connected network notifies nobody, while the first disconnect does.
     */
    private static boolean lastReportedAvailable = true;
    Context mContext;
    private static NetworkStateInterface networkStateInterface;
    private static NetworkStateInterface networkStateInterfaceVideoView;

    public NetworkStateReceiver(Context ctx) {
        mContext = ctx;
    }

    public NetworkStateReceiver() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        System.out.println(LOG_TAG + " on receive ");
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = isNetworkAvailable(manager);
        // Listeners are only notified when the connectivity state actually changes.
        if (VideoViewWithPlayList.activity != null) {

            // The flag is only updated inside a listener branch, so a change seen while neither
            // listener exists is not recorded and is reported later if a broadcast arrives once a
            // listener is set.
            if (lastReportedAvailable != isAvailable) {
                lastReportedAvailable = isAvailable;
                networkStateInterfaceVideoView = (NetworkStateInterface) VideoViewWithPlayList.activity;
                networkStateInterfaceVideoView.isNetworkAvailable(isAvailable);
                System.out.println(LOG_TAG + " on receive  updating videoview ");
            }
        } else if (DownLoadVideoService.serviceContext != null) {

            if (lastReportedAvailable != isAvailable) {
                lastReportedAvailable = isAvailable;
                networkStateInterface = (NetworkStateInterface) DownLoadVideoService.serviceContext;
                networkStateInterface.isNetworkAvailable(isAvailable);
                System.out.println(LOG_TAG + " on receive  updating service ");
            }
        }

    }

    /**
     * Returns false for a null manager or when there is no active network. Only State.CONNECTED
     * counts, so a network that is still CONNECTING reads as unavailable.
     */
    private boolean isNetworkAvailable(ConnectivityManager manager) {
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        return false;
    }
}
