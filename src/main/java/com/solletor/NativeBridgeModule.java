/*
 * Exposes two JavaScript methods: one switches the Facebook SDK's automatic event logging and
 * advertiser ID collection together, and the other sends a beacon payload through the client
 * MainActivity started.
 */
package com.solletor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beacon.BeaconClient;

import com.facebook.FacebookSdk;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import payload.TimedPayload;

import java.net.MalformedURLException;
import java.net.URL;

public class NativeBridgeModule extends ReactContextBaseJavaModule {

    public NativeBridgeModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "NativeBridge";
    }

    @ReactMethod
    public void enableFacebookAnalyticsTracking(Boolean enable){
        // Both settings take the same flag; a null Boolean fails when it is unboxed.
        FacebookSdk.setAutoLogAppEventsEnabled(enable);
        FacebookSdk.setAdvertiserIDCollectionEnabled(enable);
    }

    @ReactMethod
    public void sendBeaconLog(String endpoint){
        TimedPayload sender = MainActivity.beaconSender;
        // Nothing is sent until MainActivity has created the sender and its client holds both a
        // context and a session id.
        if(sender != null && ((BeaconClient) sender.value).appContext != null && ((BeaconClient) sender.value).sessionId != null) {
            URL url;

            try {
                url = new URL(endpoint);
            } catch (MalformedURLException e) {
                ((BeaconClient) sender.value).getClass();
                return;
            }

            BeaconClient client = (BeaconClient) sender.value;
            client.getClass();

            // The payload is built from the parsed endpoint and posted to a fixed URL; any
            // exception is swallowed, so JavaScript never sees a failure.
            if (BeaconClient.instance != null) {
                try {
                    BeaconClient.send(client.buildPayload(url.toString()), "https://c.riskified.com/client_infos.json");
                } catch (Exception e) {
                }
            }

        }

    }
}
