/*
 * Holds one filter choice read from JSON, a display label and a value, each read through
 * JsonUtils.getStringOrEmpty under the keys "label" and "value".
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class FilterOption implements Serializable {

    public final String label;
    public final String value;

    public FilterOption(JsonObject filterOption) {
        label = JsonUtils.getStringOrEmpty(filterOption, "label");
        value = JsonUtils.getStringOrEmpty(filterOption, "value");
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
