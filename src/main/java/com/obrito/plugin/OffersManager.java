/*
 * Holds promotional offers and their stores from the "promotions" service in two sets. The located
 * set is filled when the device has a location, and the fallback set is filled from a request at
 * 0,0 when it has none. loadOffers runs fetchOffers under a loading flag guarded by stateLock, so
 * only one load runs at a time, records LOAD_SUCCEED or LOAD_FAILED and then dispatches an OFFERS
 * event. Every read and write of the four collections after construction happens under dataLock.
 * The list and map getters return copies of the located set, or of the fallback set while the
 * located one is empty.
 */
package com.obrito.plugin;

import app.network.NetworkHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OffersManager {
    /**
     * Progress of the latest load: loadOffers sets it to LOADING and then to the result, and reset
     * returns it to NOT_STARTED.
     */
    public LoadState loadState;
    public final SypiSdk plugin;
    /**
     * Located results; readers fall back to the fallback collections only while this list is
     * empty.
     */
    public final List<Offer> offers;
    public final Map<Long, Store> storesById;
    /**
     * Results of a fetch made without a device location.
     */
    public final List<Offer> fallbackOffers;
    public final Map<Long, Store> fallbackStores;
    /**
     * dataLock guards the four collections; stateLock guards loading and loadState while a load
     * starts and ends.
     */
    public final Object dataLock = new Object();
    public final Object stateLock = new Object();
    public boolean loading = false;

    public OffersManager(SypiSdk plugin) {
        this.plugin = plugin;
        this.offers = new ArrayList<>();
        this.storesById = new TreeMap<>();
        this.fallbackOffers = new ArrayList<>();
        this.fallbackStores = new TreeMap<>();
        this.loadState = LoadState.NOT_STARTED;
    }

    public void refreshIfEnabled() {
        if (isOffersEnabled()) {
            loadOffers();
        }
    }

    /**
     * A call arriving while another load runs returns at once, with no fetch and no event. Any
     * Throwable from fetchOffers is logged and recorded as LOAD_FAILED, and the flag is cleared in
     * finally so a failed load does not block the next one. The OFFERS event is dispatched after
     * success and failure alike.
     */
    public final void loadOffers() {
        synchronized (stateLock) {
            if (loading) {
                return;
            }

            loading = true;
            loadState = LoadState.LOADING;
        }

        LoadState result = LoadState.LOAD_SUCCEED;

        try {
            fetchOffers();
        } catch (Throwable ex) {
            Logger.logException(ex);
            result = LoadState.LOAD_FAILED;
        } finally {
            synchronized (stateLock) {
                loading = false;
                loadState = result;
            }
        }

        plugin.dispatchEvent(PluginEventListener.PluginEvent.OFFERS);
    }

    /**
     * Loads the offers on the SDK's executor when refresh is asked or nothing is loaded yet, then
     * answers the callback on the main thread with the offers and stores readers would get.
     */
    public void requestOffers(SynchronyPlugIn.OffersCallback cb, boolean refresh) {
        plugin.execute(() -> {
            // Example: with refresh false and state LOAD_SUCCEED, nothing is fetched and the held
            // data is returned. If another thread is already loading, loadOffers returns at once
            // and the state reads LOADING, which is not LOAD_FAILED, so the callback gets the data
            // held so far.
            if (refresh || getLoadState() != LoadState.LOAD_SUCCEED) {
                loadOffers();
            }
            if (getLoadState() == LoadState.LOAD_FAILED) {
                MainThread.post(() -> cb.onFailure(new Exception("Offers could not be loaded")));
                return;
            }
            List<Offer> result = getOffers();
            Map<Long, Store> stores = getStores();
            MainThread.post(() -> cb.onSuccess(result, stores));
        });
    }

    /**
     * Returns a copy of the stores that go with getOffers: the located ones, or the no-location
     * ones when no located offer is held.
     */
    public Map<Long, Store> getStores() {
        synchronized (dataLock) {
            return new TreeMap<>(!this.offers.isEmpty() ? this.storesById : this.fallbackStores);
        }
    }

    /**
     * Uses the same gate as refreshIfEnabled, but the load runs on the SDK executor instead of the
     * calling thread.
     */
    public void requestRefresh() {
        if (!isOffersEnabled()) {
            return;
        }

        Runnable task = this::loadOffers;
        plugin.execute(task);
    }

    /**
     * Returns a new list on each call, so changing it does not touch the held offers.
     */
    public List<Offer> getOffers() {
        synchronized (dataLock) {
            List<Offer> result = new ArrayList<>();

            if (!this.offers.isEmpty()) {
                result.addAll(this.offers);
            } else {
                result.addAll(this.fallbackOffers);
            }

            return result;
        }
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public boolean isOffersEnabled() {
        return NetworkHelper.readBooleanSetting(plugin, "offersV2", false);
    }

    /**
     * Clears both result sets, so the getters return empty results until the next load.
     */
    public void reset() {
        synchronized (dataLock) {
            storesById.clear();
            offers.clear();
            fallbackStores.clear();
            fallbackOffers.clear();
            loadState = LoadState.NOT_STARTED;
        }
    }

    /**
     * Without a device location the request is sent with coordinates 0.0, 0.0 and the reply fills
     * the fallback set; with a location the request goes as built and fills the located set. Each
     * fetch replaces only one of the two sets.
     */
    public void fetchOffers() throws PluginException2 {
        ServiceRequest request = createOffersRequest();
        boolean hasLocation = LocationTracker.hasLocation();

        if (!hasLocation) {
            request.setLocation(0.0, 0.0);
        }

        JsonObject result = request.performRequest();

        if (hasLocation) {
            parseOffersResponse(result);
        } else {
            parseFallbackResponse(result);
        }
    }

    /**
     * Missing "stores" or "promotions" arrays are read as empty, which leaves the matching located
     * collection cleared. Non-object entries are skipped, a store without "store_id" is keyed 0,
     * and a later store with the same ID replaces an earlier one.
     */
    public void parseOffersResponse(JsonObject json) {
        synchronized (dataLock) {
            JsonArray fallback = new JsonArray();
            JsonArray stores = JsonUtils.getArrayOrDefault(json, "stores", fallback);
            JsonArray offers = JsonUtils.getArrayOrDefault(json, "promotions", fallback);

            storesById.clear();

            for (JsonElement entry : stores) {
                if (!entry.isJsonObject()) {
                    continue;
                }

                JsonObject storeNode = (JsonObject) entry;
                long storeId = JsonUtils.getLongOrDefault(storeNode, "store_id", 0L);

                storesById.put(storeId, new Store(storeNode));
            }

            this.offers.clear();

            for (JsonElement entry : offers) {
                if (!entry.isJsonObject()) {
                    continue;
                }

                this.offers.add(new Offer((JsonObject) entry));
            }
        }
    }

    public final ServiceRequest createOffersRequest() {
        return plugin.createRequest("promotions");
    }

    /**
     * Both fallback collections are cleared before filling, so a missing or empty array leaves the
     * matching one empty; entries follow the same rules as in parseOffersResponse.
     */
    public void parseFallbackResponse(JsonObject json) {
        synchronized (dataLock) {
            fallbackStores.clear();

            JsonArray stores = JsonUtils.getArray(json, "stores");

            if (stores != null && stores.size() > 0) {
                for (JsonElement entry : stores) {
                    if (!entry.isJsonObject()) {
                        continue;
                    }

                    JsonObject store = (JsonObject) entry;
                    long storeId = JsonUtils.getLongOrDefault(store, "store_id", 0L);

                    fallbackStores.put(storeId, new Store(store));
                }
            }

            fallbackOffers.clear();

            JsonArray offers = JsonUtils.getArray(json, "promotions");

            if (offers != null && offers.size() > 0) {
                for (JsonElement entry : offers) {
                    if (!entry.isJsonObject()) {
                        continue;
                    }

                    fallbackOffers.add(new Offer((JsonObject) entry));
                }
            }
        }
    }

    /**
     * Searches the located offers first and the fallback offers only when none matches. Within
     * each list the last matching offer wins, and null is returned when neither list has the group
     * ID.
     */
    public Offer findOfferByGroupId(long groupId) {
        synchronized (dataLock) {
            Offer selected = null;

            for (Offer offer : offers) {
                if (offer.getGrpid() == groupId) {
                    selected = offer;
                }
            }

            if (selected != null) {
                return selected;
            }

            for (Offer offer : fallbackOffers) {
                if (offer.getGrpid() == groupId) {
                    selected = offer;
                }
            }

            return selected;
        }
    }
}
