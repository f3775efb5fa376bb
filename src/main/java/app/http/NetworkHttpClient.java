package app.http;

import android.net.NetworkCapabilities;

import app.network.NetworkHandle;
import app.steps.HttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP client whose connections go over one network: primary follows redirects, secondary does
 * not.
 */
public final class NetworkHttpClient implements HttpClient {

    public final NetworkHandle handle;
    public final Channel primary;
    public final Channel secondary;

    public NetworkHttpClient(NetworkHandle handle) {
        this.handle = handle;
        this.primary = new Channel(true);
        this.secondary = new Channel(false);
    }

    @Override
    public int getConnectionState() {
        if (handle.released) {
            return 0;
        }
        NetworkCapabilities caps = handle.manager.getNetworkCapabilities(handle.network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? 1 : 0;
    }

    /**
     * One way of sending GET requests over the network; timeout is in milliseconds.
     */
    public final class Channel {

        public int timeout;
        public final boolean followRedirects;

        Channel(boolean followRedirects) {
            this.followRedirects = followRedirects;
        }

        /**
         * The caller closes the response.
         */
        public Response get(String url) throws IOException {
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(handle.network.getSocketFactory())
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .followRedirects(followRedirects)
                    .followSslRedirects(followRedirects)
                    .build();
            return client.newCall(new Request.Builder().url(url).build()).execute();
        }
    }
}
