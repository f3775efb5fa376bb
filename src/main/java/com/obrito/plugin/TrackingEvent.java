package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tracking event model
 *
 */
public class TrackingEvent {

    /**
     * The enum Hit type.
     */
    public enum HitType {
        /**
         * Screen view hit type.
         */
        ScreenView("screenview"),
        /**
         * Event hit type.
         */
        Event("event"),
        /**
         * Schedule payment hit type.
         */
        SchedulePayment("sypiSchedulePayment"),
        /**
         * Edit payment hit type.
         */
        EditPayment("sypiEditPayment"),
        /**
         * Delete payment hit type.
         */
        DeletePayment("sypiDeletePayment");

        public final String value;

        HitType(String s) {
            this.value = s;
        }
    }

    /**
     * A TreeMap keeps the parameters sorted by key, so the same event always yields the same key
     * order.
     */
    public final Map<String, JsonPrimitive> params = new TreeMap<>();
    /**
     * Stamped when the event is built, not when it is sent.
     */
    public final Date timestamp = new Date();
    public final MetricsTracker tracker;

    /**
     * Instantiates a new Tracking event.
     *
     * @param tracker the tracker
     */
    public TrackingEvent(MetricsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Tell the tracker to send it.
     *
     * @return the result of the tracker
     */
    public TrackingEvent send() {
        // Returns whatever the tracker returns from track, which may differ from this event.
        return tracker.track(this);
    }

    /**
     * Sets application alias.
     *
     * @param alias the alias
     * @return the application alias
     */
    public TrackingEvent setApplicationAlias(String alias) {
        return putParam("cd1", alias);
    }

    /**
     * Sets screen view.
     *
     * @param screen the screen
     * @return the screen view
     */
    public TrackingEvent setScreenView(String screen) {
        return putParam("cd", screen);
    }

    /**
     * Sets keypress status.
     *
     * @param status the status
     * @return the keypress status
     */
    public TrackingEvent setKeypressStatus(String status) {
        return putParam("cd2", status);
    }

    /**
     * Sets process name.
     *
     * @param name the name
     * @return the process name
     */
    public TrackingEvent setProcessName(String name) {
        return putParam("cd6", name);
    }

    /**
     * Sets sypi action.
     *
     * @param action the action
     * @return the sypi action
     */
    public TrackingEvent setSypiAction(String action) {
        return putParam("cd7", action);
    }

    /**
     * Sets event category.
     *
     * @param category the category
     * @return the event category
     */
    public TrackingEvent setEventCategory(String category) {
        return putParam("ec", category);
    }

    /**
     * Sets event action.
     *
     * @param action the action
     * @return the event action
     */
    public TrackingEvent setEventAction(String action) {
        return putParam("ea", action);
    }

    /**
     * Sets event label.
     *
     * @param label the label
     * @return the event label
     */
    public TrackingEvent setEventLabel(String label) {
        return putParam("el", label);
    }

    /**
     * Sets payment total.
     *
     * @param total the total
     * @return the payment total
     */
    public TrackingEvent setPaymentTotal(Number total) {
        return putPrimitive("payment_total", new JsonPrimitive(total));
    }

    /**
     * Sets crl.
     *
     * @param value the value
     * @return the crl
     */
    public TrackingEvent setCrl(Number value) {
        return putPrimitive("crl", new JsonPrimitive(value));
    }

    /**
     * Apply prefilled tracking event.
     *
     * @param prefilled the prefilled
     * @return the tracking event
     */
    public TrackingEvent setApplyPrefilled(boolean prefilled) {
        return putBoolean("apply_prefilled", prefilled);
    }

    /**
     * Sets hit type.
     *
     * @param action the action
     * @return the hit type
     */
    public TrackingEvent setHitType(HitType action) {
        // Stores the hit type's wire string, e.g. Event becomes "event".
        return putParam("t", action.value);
    }

    /**
     * Sets prs.
     *
     * @param uri the uri
     * @return the prs
     */
    public TrackingEvent setPrs(String uri) {
        return putParam("prs", uri);
    }

    /**
     * Sets payment id.
     *
     * @param paymentId the payment id
     * @return this event
     */
    public TrackingEvent setPaymentId(String paymentId) {
        return putParam("payment_id", paymentId);
    }


    /**
     * Sets payment category.
     *
     * @param paymentCategory the payment category
     * @return this event
     */
    public TrackingEvent setPaymentCategory(String paymentCategory) {
        return putParam("payment_category", paymentCategory);
    }

    public TrackingEvent page(String page) {
        return putParam("page", page);
    }

    public TrackingEvent setSource(String source) {
        return putParam("source", source);
    }

    public TrackingEvent withDetail(String detail) {
        return putParam("detail", detail);
    }

    public TrackingEvent withProperties(String properties) {
        return putParam("properties", properties);
    }

    public TrackingEvent withResultMethod(String resultMethod) {
        return putParam("result_method", resultMethod);
    }

    public TrackingEvent setValue(String value) {
        return putParam("value", value);
    }

    public TrackingEvent setMessage(String message) {
        return putParam("message", message);
    }

    public TrackingEvent withId(String id) {
        return putParam("id", id);
    }

    public TrackingEvent withTitle(String title) {
        return putParam("title", title);
    }

    public TrackingEvent withCode(String code) {
        return putParam("code", code);
    }

    public TrackingEvent setUrl(String url) {
        return putParam("url", url);
    }

    public TrackingEvent withUrl(String url) {
        return setUrl(url);
    }

    public TrackingEvent setType(String type) {
        return putParam("type", type);
    }

    /** The apply result screens send the pre-approved flag here, as setApplyPrefilled. */
    public TrackingEvent setType(boolean preApproved) {
        return setApplyPrefilled(preApproved);
    }

    /** The apply screens send their step here, as setPrs. */
    public TrackingEvent setVersion(String step) {
        return setPrs(step);
    }

    public TrackingEvent setDimension10(String value) {
        return putParam("cd10", value);
    }

    public TrackingEvent setDimension11(String value) {
        return putParam("cd11", value);
    }

    public TrackingEvent setDimension21(String value) {
        return putParam("cd21", value);
    }

    public TrackingEvent setDimension22(String value) {
        return putParam("cd22", value);
    }

    /**
     * Put a param into the map.
     *
     * @param key   parameter key
     * @param value parameter value
     * @return this
     */
    public TrackingEvent putParam(String key, String value) {
        // Empty or null keys and values are skipped with a warning, so a setter given an empty
        // string leaves an earlier value for that key in place.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.logWarn("", "Ignored empty string added to tracking event");
            return this;
        }
        // Setting the same key again replaces the earlier value.
        params.put(key, new JsonPrimitive(value));
        return this;
    }

    /**
     * Put a primitive into the map.
     *
     * @param key   parameter key
     * @param value parameter value
     * @return this
     */
    public TrackingEvent putPrimitive(String key, JsonPrimitive value) {
        // Unlike putParam, no empty check is done here, so numbers and booleans are always stored.
        params.put(key, value);
        return this;
    }

    /**
     * Put a primitive into the map.
     *
     * @param key   parameter key
     * @param value parameter value
     * @return this
     */
    public TrackingEvent putBoolean(String key, boolean value) {
        params.put(key, new JsonPrimitive(value));
        return this;
    }
}
