// Stands in for the shopper SDK's Firebase Cloud Messaging feature, which no registry serves. SdkState
// creates it by its (sender id) constructor and adds it to the session; push registration itself is
// Google's service and is not rebuilt: the feature keeps the sender id it was made for.
package com.gps.sdk.fcm;

import com.obrito.plugin.Plugin;

public class FirebaseFeature extends Plugin {
    public final String senderId;

    public FirebaseFeature(String senderId) {
        this.senderId = senderId;
    }
}
