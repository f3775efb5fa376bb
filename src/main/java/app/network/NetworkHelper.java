package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.log.LogConfig;
import app.log.TaggedLogger;

import java.util.concurrent.CountDownLatch;

/**
 * Gives the authentication flow its context, its log and the connectivity service.
 */
public final class NetworkHelper {

    public final Context context;
    public final TaggedLogger log = LogConfig.getLogger("network");

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The card plug-in's feature switches: its SDK hub answers them from the loaded configuration.
     */
    public interface FeatureSettings {
        boolean readBooleanSetting(String key, boolean defaultValue);
    }

    public static boolean readBooleanSetting(FeatureSettings settings, String key, boolean defaultValue) {
        return settings.readBooleanSetting(key, defaultValue);
    }

    /**
     * Callback of one network request: the first network delivered is kept and releases the latch.
     */
    public static final class RequestCallback extends ConnectivityManager.NetworkCallback {

        public final ConnectivityManager manager;
        public final CountDownLatch latch = new CountDownLatch(1);
        public volatile NetworkHandle network;
        public Runnable timeoutAction;

        public RequestCallback(ConnectivityManager manager) {
            this.manager = manager;
        }

        @Override
        public void onAvailable(Network network) {
            if (this.network == null) {
                this.network = new NetworkHandle(manager, this, network);
            }
            latch.countDown();
        }
    }
}
