package com.obrito.plugin.model;

import com.google.gson.JsonObject;

/**
 * One store of the offers response, handed to the host as it came.
 */
public class Store {

    private final JsonObject json;

    public Store(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }
}
