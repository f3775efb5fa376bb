/*
 * Holds a response's headers together with its body, either as a raw InputStream or as parsed
 * JSON.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ResponseData {
    public final Map<String, List<String>> headers;
    public final InputStream is;
    public final JsonObject json;

    /**
     * Each constructor sets one body form and leaves the other null, so getJson or getStream
     * returns null for the form not used.
     */
    public ResponseData(InputStream is, Map<String, List<String>> headers) {
        json = null;
        this.headers = headers;
        this.is = is;
    }

    public ResponseData(JsonObject json, Map<String, List<String>> headers) {
        this.json = json;
        this.headers = headers;
        this.is = null;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public InputStream getStream() {
        return is;
    }

    public JsonObject getJson() {
        return json;
    }
}
