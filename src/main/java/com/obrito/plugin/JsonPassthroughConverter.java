package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * Passthrough implementation of the {@link JsonMapper} interface that returns the
 * JsonObject unchanged.
 */
public class JsonPassthroughConverter implements JsonMapper<JsonObject> {

	@Override
	public JsonObject parse(final JsonObject is) { return is; }

}
