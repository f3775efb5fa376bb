/*
 * Reads typed values from a JSON configuration object by key path, with fixed fallbacks for
 * missing values: an empty string, -1, null or a caller's default. Links and labels are kept under
 * constants and input limits under validation, and applyInputLength passes those limits to an edit
 * text.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.List;

public class JsonConfigReader {

    public final JsonObject json;

    public JsonConfigReader(JsonObject contentJson, ConfigManager configManager) {
        this.json = contentJson;

    }

    public JsonElement getElement(String... keys) {
        return JsonUtils.getNested(json, keys);
    }

    /**
     * A missing path gives ""; a present element is converted by Gson's getAsString.
     */
    public String getString(String... keys) {
        JsonElement element = getElement(keys);
        return element == null ?
                "" : element.getAsString();
    }


    /**
     * Strict: throws IllegalStateException if the path is not an array or the array holds a null
     * entry. An empty array gives an empty list.
     */
    public List<String> getStringList(final String... keys) {
        final ArrayList<String> values = new ArrayList<>();

        JsonElement element = getElement(keys);
        if (element != null && element.isJsonArray()) {
            final JsonArray array = element.getAsJsonArray();
            for (int i = 0, sz = array.size(); i < sz; i++) {
                JsonElement value = array.get(i);
                if (value != null && !value.isJsonNull()) {
                    values.add(value.getAsString());
                } else {
                    throw new IllegalStateException("values can't be null");
                }
            }
        } else {
            throw new IllegalStateException("element is not a json array");
        }

        return values;
    }

    /**
     * Every key but the last steps into a nested object, and the last one reads an integer. A
     * missing value, or no keys at all, returns -1, which cannot be told apart from a stored -1.
     */
    public int getInt(final String... keys) {
        Integer value = null;

        JsonObject client = json;
        for (int depth = 0; depth < keys.length; depth++) {
            String key = keys[depth];
            if (depth == keys.length - 1) {
                value = JsonUtils.getIntegerOrNull(client, key);
            } else {
                client = JsonUtils.getObject(client, key);
            }
        }

        return value == null ? -1 : value;
    }

    /**
     * Retrieves "maxCharacters" of validation from json object
     *
     * @param tag contains "maxCharacters" of validation to retrieve
     * @return null if tag is empty or "maxCharacters" of validation is not found, "maxCharacters" of validation otherwise
     */
    public Integer getMaxCharacters(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        // For tag "zip" and {"validation":{"zip":{"maxCharacters":5}}} this returns 5, while a
        // string value such as "5" gives null.
        JsonElement element = getElement("validation", tag, "maxCharacters");
        if (element == null || !element.isJsonPrimitive()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? primitive.getAsInt() : null;
    }

    public String getLink(String tag) {
        return getString("constants", "link", tag);
    }

    public String getLabel(String tag) {
        return getString("constants", "label", tag);
    }

    /**
     * Without a numeric limit the edit text keeps its current input length.
     */
    public void applyInputLength(String key, SyfEditText editText) {
        Integer maxCharacters = getMaxCharacters(key);
        if (maxCharacters != null) {
            editText.setInputLength(maxCharacters);
        }
    }

    /**
     * Reads a top-level key only, unlike the path-based getters above.
     */
    public String getValue(String key, String defaultValue) {
        return JsonUtils.getStringOrDefault(json, key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return JsonUtils.getBoolean(json, key, defaultValue);
    }
}
