// Stand-in for Firebase Performance Monitoring's SessionManager (not served by the registries here):
// only its process-wide instance, which providers.SessionManagerProvider hands out.
package com.google.firebase.perf.session;

public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }
}
