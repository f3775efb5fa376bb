/*
 * Builds one promotional banner from a JSON banner object plus a JSON array of images. It reads
 * the id, label, accessibility label and script value, then looks up the image whose object_id
 * matches the banner id. imageUrl is set only when a non-empty image name is found, and stays null
 * otherwise.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PromoBanner {

    public Integer bannerId;
    public String label;
    public String accessibilityLabel;
    public String scriptValue;
    public String imageUrl;

    public PromoBanner(SypiSdk sdk, JsonObject banner, JsonArray images) {
        bannerId = JsonUtils.getInteger(banner, "banner_id", (Integer) null);
        label = JsonUtils.getStringOrEmpty(banner, "label");
        JsonObject supplementalData = JsonUtils.getObject(banner, "supplemental_data");
        accessibilityLabel = JsonUtils.getStringOrEmpty(supplementalData, "accessibility_label");
        String scriptType = JsonUtils.getStringOrEmpty(banner, "script_type");
        scriptValue = JsonUtils.getStringOrEmpty(banner, "script_value");
        String positionName = JsonUtils.getStringOrEmpty(banner, "position_name");
        String imgName = findImage(images, bannerId);
        if(!TextUtils.isEmpty(imgName)) {
            // The first %s takes the image host and the second takes the image name.
            String host = "https://%s/img/md5/%s";
            // The dev image host is used only when the SDK's host equals the API_DEV host,
            // ignoring case; any other host gets the static image host.
            if (SynchronyPlugIn.Environment.API_DEV.getHost().equalsIgnoreCase(sdk.getSdkState().getHost())) {
                host = String.format(host, "mobile-dev.images.example", imgName);
            } else {
                host = String.format(host, "static.images.example", imgName);
            }
            imageUrl = host;
        }
    }

    /**
     * A null id returns null without scanning. Otherwise the first image whose object_id matches
     * wins. Every element must be an object that has object_id, and a matching one must also have
     * image.
     */
    public static String findImage(JsonArray images, Integer bannerId) {
        if(bannerId == null) {
            return null;
        }
        for (JsonElement imgElement : images) {
            JsonObject imgObj = imgElement.getAsJsonObject();
            int objId = imgObj.get("object_id").getAsInt();
            if (bannerId.intValue() == objId) {
                return imgObj.get("image").getAsString();
            }
        }
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }
}
