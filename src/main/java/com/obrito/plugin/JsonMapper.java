/*
 * Declares a single method that turns a Gson JsonObject into a T.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public interface JsonMapper<T> {

    T parse(JsonObject object);

}
