/*
 * Reads typed values out of Gson trees without throwing. Each getter returns a default when the
 * parent is null, the key is empty or absent, or the element is the wrong JSON kind. The OrNull,
 * OrEmpty and OrZero variants only fix that default, and most typed getters go through
 * getPrimitiveOrDefault. It also parses strings into objects, turns maps into trees using
 * TYPE_MAP, creates date formats and walks nested objects along a path of names.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class JsonUtils {

    public static final Type TYPE_MAP;

    static {
        new TypeToken<List<Object>>(){}.getType();
        // Used by toJsonOrDefault so Gson treats the argument as a string-keyed map.
        TYPE_MAP = new TypeToken<Map<String, Object>>(){}.getType();
    }

    public static Integer getInteger(JsonObject parent, String key, Integer defaultValue) {
        JsonPrimitive element = getPrimitive(parent, key);
        // Only JSON numbers count, so the string "5" yields the default.
        if (element != null && element.isNumber()) {
            return element.getAsInt();
        } else {
            return defaultValue;
        }
    }

    public static String getStringOrDefault(JsonObject parent, String key, String defaultValue) {
        // Any primitive is read as text, so 5 becomes "5" and true becomes "true"; a JSON null is
        // not a primitive and gives the default.
        JsonElement element = getPrimitiveOrDefault(parent, key, (JsonPrimitive) null);
        if (element == null) {
            return defaultValue;
        }
        String s = element.getAsString();
        // An empty string counts as missing and gives the default.
        if (s.isEmpty()) {
            return defaultValue;
        }
        return s;
    }

    public static Integer getIntegerOrZero(JsonObject parent, String key) {
        return getInteger(parent, key, 0);
    }

    public static JsonArray getArray(JsonObject parent, String key) {
        return getArrayOrDefault(parent, key, (JsonArray) null);
    }

    public static JsonObject getObject(JsonObject parent, String key) {
        return getObjectOrDefault(parent, key, null);
    }

    public static JsonPrimitive getPrimitive(JsonObject parent, String key) {
        return getPrimitiveOrDefault(parent, key, null);
    }

    public static Long getLong(JsonObject parent, String key) { return getLongOrDefault(parent, key, null); }

    public static String getStringOrEmpty(JsonObject parent, String key) {
        return getStringOrDefault(parent, key, "");
    }

    public static String getStringOrNull(JsonObject parent, String key) {
        return getStringOrDefault(parent, key, null);
    }

    public static Long getLongOrDefault(JsonObject parent, String key, Long defaultValue) {
        JsonPrimitive element = getPrimitive(parent, key);
        if (element != null && element.isNumber()) {
            return element.getAsLong();
        } else {
            return defaultValue;
        }
    }

    public static Integer getIntegerOrNull(JsonObject parent, String key) {
        return getInteger(parent, key, null);
    }

    public static Boolean getBooleanOrNull(JsonObject parent, String key) {
        return getBoolean(parent, key, null);
    }

    public static Boolean getBoolean(JsonObject src, String key, Boolean defaultValue) {
        if (src == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (src.has(key)) {
            JsonElement element = src.get(key);
            // JSON null, objects and arrays all give the default.
            if (element.isJsonNull() || !element.isJsonPrimitive()) {
                return defaultValue;
            }
            // Accepts "true"/"yes" and "false"/"no" strings as well as real booleans
            JsonPrimitive jp = element.getAsJsonPrimitive();
            String str = jp.getAsString();
            // Matching ignores case, so "YES" and "False" work; any other text, or a number such
            // as 1, gives the default.
            if ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str)) {
                return true;
            } else if ("false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str)) {
                return false;
            } else if (jp.isBoolean()) {
                return element.getAsBoolean();
            }
        }
        return defaultValue;
    }

    public static JsonPrimitive getPrimitiveOrDefault(JsonObject parent, String key, JsonPrimitive defaultValue) {
        if (parent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        } else if (parent.has(key)) {
            JsonElement element = parent.get(key);
            // An explicit null is a JsonNull, not a primitive, so it yields the default.
            if (!element.isJsonPrimitive()) {
                return defaultValue;
            }
            return element.getAsJsonPrimitive();
        } else {
            return defaultValue;
        }
    }

    public static JsonObject getObjectOrDefault(JsonObject parent, String key, JsonObject defaultValue) {
        if (parent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        } else if (parent.has(key)) {
            JsonElement element = parent.get(key);
            if (!element.isJsonObject()) {
                return defaultValue;
            }
            return element.getAsJsonObject();
        } else {
            return defaultValue;
        }
    }

    public static JsonArray getArrayOrDefault(JsonObject parent, String key, JsonArray defaultValue) {
        if (parent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        } else if (parent.has(key)) {
            JsonElement element = parent.get(key);
            if (!element.isJsonArray()) {
                return defaultValue;
            }
            return element.getAsJsonArray();
        } else {
            return defaultValue;
        }
    }

    public static String getFirstString(JsonObject parent, String key, String defaultValue) {
        JsonArray array = getArray(parent, key);
        // Only the first element is read. An empty array, a non-primitive first element or an
        // empty string gives the default, so ["", "b"] gives the default, not "b".
        if (array != null && array.size() >= 1) {
            JsonElement element = array.get(0);
            if (!element.isJsonPrimitive()) {
                return defaultValue;
            }
            String value = element.getAsString();
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        } else {
            return defaultValue;
        }
    }

    public static JsonObject parseObject(String json) {
        try {
            // When the text is not valid JSON, the error is logged and null is returned instead of
            // throwing, so callers must check for null.
            return new Gson().fromJson(json, JsonObject.class);
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static JsonElement toJson(Map<String, Object> map) {
        // A null map gives an empty object.
        return toJsonOrDefault(map, new JsonObject());
    }

    public static JsonElement toJsonOrDefault(Map<String, Object> map, JsonElement defaultValue) {
        if (map == null) {
            return defaultValue;
        } else {
            Gson gson = new Gson();
            try {
                return gson.toJsonTree(map, TYPE_MAP);
            } catch (Throwable e) {
                Logger.logException(e);
                return defaultValue;
            }
        }
    }

    public static SimpleDateFormat createDateFormat() {
        // Creates a new instance on each call, so callers never share one, because
        // SimpleDateFormat is not thread-safe. Z writes the zone offset, e.g. +0100, and Locale.US
        // keeps the digits fixed.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    /**
     * Walks the names one object at a time. With {"a":{"b":1}}, ("a","b") returns 1, ("a","b","c")
     * returns null because 1 is not an object, and a missing name returns null.
     */
    public static JsonElement getNested(JsonObject src, String... names) {
        if (src == null) throw new IllegalArgumentException("Src can not be null");
        final int lastIndex = names.length - 1;
        JsonObject object = src;
        for (int i = 0; i <= lastIndex; i++) {
            final String name = names[i];
            // Names are checked only as they are reached, so ("missing", "") returns null instead
            // of throwing.
            if (TextUtils.isEmpty(name)) throw new IllegalArgumentException("Strings can not be empty");
            if (!object.has(name)) {
                return null;
            }
            JsonElement element = object.get(name);
            if (i == lastIndex) {
                // The last element is returned as found, so it may be JsonNull, an array or a
                // primitive.
                return element;
            } else if (element.isJsonNull()) {
                return null;
            } else if (!element.isJsonObject()) {
                return null;
            }
            object = element.getAsJsonObject();
        }
        // Reached only when no names are given.
        return null;
    }

}
