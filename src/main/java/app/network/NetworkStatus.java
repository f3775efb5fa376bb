package app.network;

import android.net.NetworkCapabilities;

/**
 * Transport and state of one network: state 1 when it has internet capability, 0 otherwise.
 */
public final class NetworkStatus {

    public final TransportType transport;
    public final int state;

    public NetworkStatus(NetworkCapabilities caps) {
        if (caps == null) {
            transport = null;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transport = TransportType.WIFI;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            transport = TransportType.CELLULAR;
        } else {
            transport = null;
        }
        state = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? 1 : 0;
    }
}
