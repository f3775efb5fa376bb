package com.obrito.plugin.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One account of a multi-account profile, kept as the JSON the server sent.
 */
public class Gen5Account {
    private final JsonObject json;

    public Gen5Account(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }

    public static Gen5Account parseAccount(JsonObject json) {
        return new Gen5Account(json);
    }

    /**
     * The accounts listed under "accounts"; entries that are not objects are skipped.
     */
    public static List<Gen5Account> parseMultiAccounts(JsonObject json) {
        List<Gen5Account> accounts = new ArrayList<>();
        JsonArray array = JsonUtils.getArray(json, "accounts");
        if (array == null) {
            return accounts;
        }
        for (JsonElement entry : array) {
            if (entry.isJsonObject()) {
                accounts.add(parseAccount(entry.getAsJsonObject()));
            }
        }
        return accounts;
    }
}
