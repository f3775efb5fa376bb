/*
 * Obtains a validated HTTP client bound to a cellular network. It refuses in airplane mode, then
 * requests a cellular network with internet capability and waits up to the configured network
 * timeout. The connection is then checked through the validator. Each failure becomes an
 * AuthException with its own code, but before the no-network and failed-validation codes,
 * checkWifiAvailability may throw a Wi-Fi code instead. A network that was obtained but not
 * returned is released.
 */
package app.auth;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.provider.Settings;

import app.api.AuthConfig;
import app.http.ClientValidator;
import app.http.ConnectivityValidator;
import app.http.NetworkHttpClient;
import app.network.NetworkHandle;
import app.network.NetworkHelper;
import app.network.NetworkStatus;
import app.network.RequestTimeout;
import app.network.TransportType;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Requests and validates a cellular network for authentication.
 */
public final class NetworkSelector {

    public final AuthConfig networkConfig;
    public final NetworkHelper networkContext;
    public final ClientValidator validator;


    public NetworkSelector(NetworkHelper networkContext,
                           AuthConfig networkConfig,
                           ConnectivityValidator validator) {
        this.networkContext = networkContext;
        this.networkConfig = networkConfig;
        this.validator = validator;
    }

    public NetworkHttpClient selectCellular() throws AuthException {
        networkContext.log.debug("isAirplaneMode: Checking if device is in airplane mode.");
        // A missing setting defaults to 0, which counts as airplane mode off.
        boolean airplaneMode = Settings.Global.getInt(
                networkContext.context.getContentResolver(), "airplane_mode_on", 0) != 0;
        networkContext.log.debug("isAirplaneMode: Airplane mode " + (airplaneMode ? "IS" : "IS NOT") + " active.");
        if (airplaneMode) {
            throw new AuthException(5);
        }

        TransportType transport = TransportType.CELLULAR;
        int requestTimeout = networkConfig.networkTimeout;
        ConnectivityManager manager = networkContext.getConnectivityManager();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        NetworkHelper.RequestCallback callback = new NetworkHelper.RequestCallback(manager);
        networkContext.log.debug("Network %s requested, waiting (%d)ms for result (%s)",
                transport, requestTimeout, Thread.currentThread());
        // The timeout action is attached before the request, so it already exists if the wait
        // below runs out.
        callback.timeoutAction = new RequestTimeout(manager, callback);
        manager.requestNetwork(request, callback);
        try {
            // The boolean result of await is ignored; the outcome is judged only by
            // callback.network, so a timeout and an interrupt both lead to the null check.
            callback.latch.await(requestTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // No network arrived within the wait, so the stored timeout action runs with the manager
        // and callback it was built with.
        if (callback.network == null) {
            callback.timeoutAction.run();
        }

        NetworkHandle cellularNet = callback.network;
        if (cellularNet == null) {
            // When Wi-Fi is active this throws code 8 or 9 instead of 6.
            checkWifiAvailability();
            throw new AuthException(6);
        }

        try {
            NetworkHttpClient cellularValidator =
                    new NetworkHttpClient(cellularNet);
            int timeout = networkConfig.httpTimeout;
            // Both the primary and the secondary client get the same HTTP timeout from the config.
            cellularValidator.primary.timeout = timeout;
            cellularValidator.secondary.timeout = timeout;

            if (!validator.validate(cellularValidator)) {
                checkWifiAvailability();
                throw new AuthException(7);
            }
            return cellularValidator;
        } catch (AuthException | RuntimeException e) {
            cellularNet.release();
            throw e;
        }
    }

    /**
     * Throws if a Wi-Fi network is active, with a code that depends on the Wi-Fi calling mode.
     */
    public void checkWifiAvailability() throws AuthException {
        TransportType transport = TransportType.WIFI;
        ArrayList<NetworkStatus> list = new ArrayList<>();
        ConnectivityManager manager = networkContext.getConnectivityManager();
        // Takes a snapshot of every network's capabilities; the loop below stops at the first
        // Wi-Fi entry in state 1.
        for (Network network : manager.getAllNetworks()) {
            list.add(new NetworkStatus(manager.getNetworkCapabilities(network)));
        }
        boolean wifiActive = false;
        for (NetworkStatus status : list) {
            if (transport == status.transport && status.state == 1) {
                wifiActive = true;
                break;
            }
        }

        // Without active Wi-Fi the method returns normally, and the caller throws its own code.
        if (wifiActive) {
            int wfcMode;
            try {
                // The getInt overload without a default throws when the setting is absent; that
                // case is logged and treated as mode 0.
                wfcMode = Settings.System.getInt(networkContext.context.getContentResolver(), "wfc_ims_mode");
            } catch (Settings.SettingNotFoundException e) {
                networkContext.log.warn("settings not found - wfc_ims_mode");
                wfcMode = 0;
            }

            // Mode 2 gives code 8; any other mode, including the fallback 0, gives code 9.
            if (wfcMode == 2) {
                throw new AuthException(8);
            }

            throw new AuthException(9);
        }
    }
}
