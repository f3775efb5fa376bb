package app.network;

import android.net.ConnectivityManager;

/**
 * Withdraws a network request that got no network in time.
 */
public final class RequestTimeout implements Runnable {

    public final ConnectivityManager manager;
    public final NetworkHelper.RequestCallback callback;

    public RequestTimeout(ConnectivityManager manager, NetworkHelper.RequestCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.unregisterNetworkCallback(callback);
    }
}
