/*
 * Named base type for response parsers that produce Gson JsonObjects.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public abstract class JsonResponseParser implements ResponseParser<JsonObject> {

}
