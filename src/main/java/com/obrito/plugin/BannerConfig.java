/*
 * Caches promotional banners from the banners service and answers lookups by position and label.
 * refresh uses a fetching flag to stop overlapping fetches, calls fetchBanners, and then
 * dispatches a BANNERS event whether the fetch returned or threw. fetchBanners stores two views of
 * one response under the lock. bannerData groups banners by position name so loadBanner can pick
 * one at random. bannerResponse keeps the raw JSON, which the find methods scan to build
 * PromoBanner objects. Lookups fall back from an exact label to any banner at the position that
 * has an image. clear drops both caches, so needsFetch reports true again.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Account;

import java.util.Random;

public class BannerConfig {

    public final SypiSdk sdk;
    /**
     * Every read and write of bannerData, bannerResponse and fetching goes through this lock.
     */
    public final Object lock = new Object();
    /**
     * Maps each position_name to a JsonArray of banners. It is null until the first fetch
     * completes, and again after clear.
     */
    public JsonObject bannerData;
    public JsonObject bannerResponse;
    /**
     * True while refresh is running fetchBanners, so a second refresh returns at once.
     */
    public boolean fetching = false;

    public BannerConfig(SypiSdk sdk) {
        this.sdk = sdk;
    }

    public final void fetchBanners() {
        Logger.logDebug("", "Fetching Banners");

        JsonObject output;
        ServiceRequest request = new ServiceRequest("banners");
        request.setMethod(RequestBuilder.HttpMethod.GET);
        try {
            // A failed request is logged and treated as an empty object. The caches are then
            // replaced with empty data rather than left null, so hasBanners returns true
            // afterwards.
            output = request.performRequest();
        }
        catch (PluginException2 e) {
            Logger.logException(e);
            output = new JsonObject();
        }

        JsonObject finalData = new JsonObject();

        // Grouping happens only when both banners and image_recs are non-empty. For example, 3
        // banners with no image_recs leave finalData empty.
        JsonArray banners = JsonUtils.getArray(output, "banners");
        if (banners != null && banners.size() > 0) {
            JsonArray imageRecs = JsonUtils.getArray(output, "image_recs");
            if (imageRecs != null && imageRecs.size() > 0) {
                int size = banners.size();
                // Banners and image records are paired by index; a banner with no matching image
                // record gets no image.
                for (int i = 0; i < size; ++i) {
                    JsonObject banner = (JsonObject)banners.get(i);
                    if (i < imageRecs.size()) {
                        banner.add("image", ((JsonObject)imageRecs.get(i)).get("image"));
                    }

                    String positionName = JsonUtils.getStringOrEmpty(banner, "position_name");
                    JsonArray list = JsonUtils.getArray(finalData, positionName);
                    if (list == null) {
                        list = new JsonArray();
                        finalData.add(positionName, list);
                    }

                    list.add(banner);
                }
            }
        }

        // Both caches are swapped together under one lock, so a reader never sees data from one
        // fetch paired with the response from another.
        synchronized (lock) {
            bannerData = finalData;
            bannerResponse = output;
        }
    }

    public PromoBanner findBannerForPosition(String position, String label) {
        // An empty or null label returns null at once, with no position-only fallback.
        // findDigitalCardBanner ends up here when there is no account.
        if (TextUtils.isEmpty(label)) {
            return null;
        }

        PromoBanner banner = findBannerInternal(position, label, false);
        if (banner == null) {
            // attempt retrieving by only position
            banner = findBannerInternal(position, null, true);
        }

        return banner;
    }

    public PromoBanner findDigitalCardBanner() {
        Account session = sdk.getTextWatcherHolder().getAccount();
        String cardArtLabel = "";
        if (session != null) {
            cardArtLabel = session.getCardArtLabel();
        }

        return findBannerForPosition("digital_card_art", cardArtLabel);
    }

    public boolean hasBanners() {
        synchronized (lock) {
            return (bannerData != null);
        }
    }

    public void refresh() {
        synchronized (lock) {
            // The check and the set happen under one lock, so only one caller can get past this
            // point until the finally block clears the flag.
            if (fetching) {
                return;
            }

            fetching = true;
        }

        try {
            fetchBanners();
        }
        finally {
            synchronized (lock) {
                fetching = false;
            }

            // Runs in the finally block, so listeners are told after both a normal return and a
            // thrown exception.
            sdk.dispatchEvent(PluginEventListener.PluginEvent.BANNERS);
        }
    }

    public void clear() {
        synchronized (lock) {
            bannerData = null;
            bannerResponse = null;
        }
    }

    public PromoBanner findAccountPageBanner() {
        Account session = sdk.getTextWatcherHolder().getAccount();
        if (session == null) {
            return null;
        }

        // Search order: the account's card-art label first, then the type default, then the type
        // regular, then any card-art banner with an image. For example, a plcc account whose label
        // matches nothing tries plcc_default, then plcc_regular, then the position-only search.
        PromoBanner banner = findBanner("account_page_card_art", session.getCardArtLabel());
        if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
            return banner;
        }

        String type = session.getAccountType();
        if ("plcc".equalsIgnoreCase(type)) {
            // plcc
            banner = findBanner("account_page_card_art", "plcc_default");
            if (banner == null) {
                banner = findBanner("account_page_card_art", "plcc_regular");
            }

        } else if (AccountSession.isDualCardType(type)) {
            // dualcard
            banner = findBanner("account_page_card_art", "dualcard_default");
            if (banner == null) {
                banner = findBanner("account_page_card_art", "dualcard_regular");
            }

        }

        if (banner == null) {
            banner = findBannerInternal("account_page_card_art",
                    null, true);
        }

        return banner;
    }

    public boolean needsFetch() {
        synchronized (lock) {
            // True only when no fetch is running and nothing is cached.
            return !fetching && bannerData == null;
        }
    }

    public final boolean hasScript(JsonObject banner) {
        // A missing script_type reads as NA. So only banners whose script_type is present and not
        // NA count as having a script.
        return !"NA".equals(JsonUtils.getStringOrDefault(banner, "script_type", "NA"));
    }

    public PromoBanner findBanner(String position, String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }

        return findBannerInternal(position, label, false);
    }

    /**
     * Scans the raw response, not bannerData. The arrays are read under the lock but iterated
     * outside it. fetchBanners assigns a new response object rather than editing the cached one.
     */
    public PromoBanner findBannerInternal(String position, String label, boolean ignoreLabel) {

        JsonArray images;
        JsonArray banners;
        synchronized (lock) {
            if (bannerResponse == null || TextUtils.isEmpty(position)) {
                return null;
            }

            images = JsonUtils.getArray(bannerResponse, "image_recs");
            banners = JsonUtils.getArray(bannerResponse, "banners");
        }

        if (banners == null) {
            return null;
        }

        PromoBanner banner;
        for (JsonElement element : banners) {
            JsonObject obj = element.getAsJsonObject();

            // A missing or null position_name reads as "", as fetchBanners groups it.
            String positionName = JsonUtils.getStringOrEmpty(obj, "position_name");

            if (position.equalsIgnoreCase(positionName)) {
                banner = new PromoBanner(sdk, obj, images);

                // With ignoreLabel true, label is never read, so it may be null. The first banner
                // at the position with a non-empty image URL is returned.
                if (ignoreLabel || label.equalsIgnoreCase(banner.getLabel())) {
                    if (!TextUtils.isEmpty(banner.getImageUrl())) {
                        return banner;
                    }
                }
            }

        }

        return null;
    }

    public String getCardArtUrl(String label) {
        // findBanner returns null for an empty label, so such labels always go to the
        // position-only fallback below.
        PromoBanner promo = findBanner("account_page_card_art", label);

        // backup
        if (promo == null) {
            promo = findBannerInternal("account_page_card_art",
                    null, true);
        }

        String url = null;
        if (promo != null) {
            url = promo.getImageUrl();
        }

        return url;
    }

    public void loadBanner(final ImageView image, String position, String defaultPosition) {
        JsonArray arr;
        synchronized (lock) {
            // Falls back to defaultPosition when the requested position is missing or has no
            // banners.
            arr = JsonUtils.getArray(bannerData, position);
            if (arr == null || arr.size() <= 0) {
                arr = JsonUtils.getArray(bannerData, defaultPosition);
            }
        }

        if (arr != null && arr.size() > 0) {
            Random rand = new Random();
            // Picks uniformly among the banners at that position. For example, with 3 entries the
            // index is 0, 1 or 2.
            int index = rand.nextInt(arr.size());
            JsonObject banner = (JsonObject)arr.get(index);

            // The image value that fetchBanners copied in from image_recs is appended to a fixed
            // base to form the URL.
            String url = "https://static.example/img/md5/" + JsonUtils.getStringOrEmpty(banner, "image");
            image.setContentDescription(getDescription(banner));
            ImageLoader.loadImage(url, image);

            if (hasScript(banner)) {
                image.setOnClickListener(new BannerClickListener(banner));
            }
        } else {
            Logger.logInfo("",String.format("No Banner found: %s", position));
        }
    }

    public void openBannerPage() {
        sdk.getSessionManager().getUserInfo();
    }

    public final String getDescription(JsonObject banner) {
        // Prefers supplemental_data.accessibility_label. Otherwise it uses the banner's label, or
        // an empty string when neither exists.
        String description = JsonUtils.getStringOrNull(JsonUtils.getObject(banner, "supplemental_data"), "accessibility_label");
        if (description == null) {
            description = JsonUtils.getStringOrEmpty(banner, "label");
        }
        return description;
    }

    public static class BannerClickListener implements View.OnClickListener {

        public final JsonObject banner;

        public BannerClickListener(JsonObject banner) {
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // Uses the same NA default as hasScript. script_value falls back to an empty string.
            SypiSdk.getInstance().getCachedView().showScreen(
                    JsonUtils.getStringOrDefault(banner, "script_type", "NA"),
                    JsonUtils.getStringOrDefault(banner, "script_value", "")
            );
        }
    }
}
