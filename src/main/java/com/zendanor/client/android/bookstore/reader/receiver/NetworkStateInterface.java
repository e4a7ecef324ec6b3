package com.zendanor.client.android.bookstore.reader.receiver;

/**
 * Callback for hosts that react when connectivity switches between connected and disconnected.
 */
public interface NetworkStateInterface {

    /**
     * Current state of network.
     */
    void isNetworkAvailable(boolean status);

}
