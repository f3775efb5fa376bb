package app.network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * A requested network, held until release() gives the request back.
 */
public final class NetworkHandle {

    public final ConnectivityManager manager;
    public final ConnectivityManager.NetworkCallback request;
    public final Network network;
    public volatile boolean released;

    public NetworkHandle(ConnectivityManager manager, ConnectivityManager.NetworkCallback request, Network network) {
        this.manager = manager;
        this.request = request;
        this.network = network;
    }

    public void release() {
        if (!released) {
            released = true;
            manager.unregisterNetworkCallback(request);
        }
    }
}
