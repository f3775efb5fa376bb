package app.auth;

import app.http.NetworkHttpClient;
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

    /**
     * A client that is replaced, or dropped with null, gives its network back.
     */
    public void setClient(HttpClient client) {
        Entry previous = cached;
        cached = client == null ? null : new Entry(client);
        if (previous != null && previous.client != client && previous.client instanceof NetworkHttpClient) {
            ((NetworkHttpClient) previous.client).handle.release();
        }
    }
}
