/*
 * Serializable option read from a JSON object's "description", "id" and "value" members.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class SelectionOption implements Serializable
{
    public final String description;
    public final String identifier;
    public int value = 0;

    public SelectionOption(JsonObject jsonObject)
    {
        description = JsonUtils.getStringOrEmpty(jsonObject, "description");
        identifier = JsonUtils.getStringOrEmpty(jsonObject, "id");
        // value falls back to 0 through the default passed to getInteger, and the field
        // initializer is always overwritten here.
        value = JsonUtils.getInteger(jsonObject, "value", 0);
    }

    public String getDescription()
    {
        return description;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public int getValue()
    {
        return value;
    }
}
