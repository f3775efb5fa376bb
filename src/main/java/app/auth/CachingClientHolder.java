package app.auth;

import app.log.TaggedLogger;
import app.steps.HttpClient;

/**
 * Keeps the last connected client so that a later run can reuse it.
 */
public final class CachingClientHolder implements ClientHolder {

    public static final TaggedLogger LOG = new TaggedLogger("client");

    /**
     * Null when no client is kept.
     */
    public volatile Entry cached;

    public static final class Entry {
        public final HttpClient client;

        public Entry(HttpClient client) {
            this.client = client;
        }
    }

    public void setClient(HttpClient client) {
        cached = client == null ? null : new Entry(client);
    }
}
