// Stand-in for Firebase Performance Monitoring's RemoteConfigManager (not served by the registries here):
// only its process-wide instance, which providers.RemoteConfigProvider hands out.
package com.google.firebase.perf.config;

public final class RemoteConfigManager {
    private static final RemoteConfigManager instance = new RemoteConfigManager();

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }
}
