package com.obrito.plugin.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.JsonUtils;

/**
 * One promotion of the "promotions" response.
 */
public class Offer {
    private final long grpid;
    private final String title;
    private final String code;
    private final String imageUrl;
    private final String endDate;
    private final String shortDescription;
    private final String longDescription;
    private final String supplementalData;
    private final String externalUrl;
    private final boolean hidden;

    public Offer(JsonObject json) {
        this.grpid = JsonUtils.getLongOrDefault(json, "grpid", 0L);
        this.title = JsonUtils.getStringOrNull(json, "title");
        this.code = JsonUtils.getStringOrNull(json, "code");
        this.imageUrl = JsonUtils.getStringOrNull(json, "image_url");
        this.endDate = JsonUtils.getStringOrEmpty(json, "end_date");
        this.shortDescription = JsonUtils.getStringOrNull(json, "short_description");
        this.longDescription = JsonUtils.getStringOrNull(json, "long_description");
        // Supplemental data may come as an object or as a JSON string; both are kept as text.
        JsonElement supplemental = json.get("supplemental_data");
        if (supplemental == null || supplemental.isJsonNull()) {
            this.supplementalData = null;
        } else if (supplemental.isJsonPrimitive()) {
            this.supplementalData = supplemental.getAsString();
        } else {
            this.supplementalData = supplemental.toString();
        }
        this.externalUrl = JsonUtils.getStringOrNull(json, "external_url");
        this.hidden = JsonUtils.getBoolean(json, "hidden", false);
    }

    public long getGrpid() {
        return grpid;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getSupplementalData() {
        return supplementalData;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public boolean getHidden() {
        return hidden;
    }
}
