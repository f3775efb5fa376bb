// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (not served by the registries
// here): it hands back the connection it is given, with no performance trace.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
