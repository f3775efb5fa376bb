package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrito.plugin.TrackingEvent.HitType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Builds tracking events and sends each one as a single-element events array through a service
 * request.
 */
public class MetricsTracker {

    public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";

    public final SypiSdk app;
    public final DateFormat dateFormat;

    public SessionManager2 session;

    /**
     * Creates an instance of {@link MetricsTracker}
     *
     * @param app SypiSdk instance
     */
    public MetricsTracker(SypiSdk app) {
        this.app = app;
        // Locale.US keeps digits and formatting the same whatever the device locale is.
        this.dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
    }

    public void addSessionProperties(JsonObject json) {
        if (json == null) {
            return;
        }
        // refreshSession must run first, otherwise session is null and this line throws.
        String profileId = session.getProfileId();
        if (!TextUtils.isEmpty(profileId)) {
            json.addProperty("gps_syf_profileid", profileId);
        }
        json.addProperty("ls", session.isLoggedIn());
        Context context = app.getAppContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        json.addProperty("pno" , notificationManager.areNotificationsEnabled());
    }

    /**
     * Caches the current session helper of the plugin.
     */
    public void refreshSession() {
        session = app.getSessionManager();
    }

    public String formatDate(Date date) {
        // SimpleDateFormat keeps mutable state, so calls to format from several threads are
        // serialized on the shared instance.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Builds an event builder.
     *
     * @return {@link TrackingEvent} builder for firing events
     */
    public TrackingEvent builder() {
        return new TrackingEvent(this);
    }

    /**
     * Builds an event.
     *
     * @param category  The event category.
     * @param action    The event action.
     * @param eventName The event label.
     * @return {@link TrackingEvent} builder for firing the event
     */
    public TrackingEvent event(String category, String action, String eventName) {
        return new TrackingEvent(this)
                .setHitType(HitType.Event)
                .setEventCategory(category)
                .setEventAction(action)
                .setEventLabel(eventName);
    }

    /**
     * Builds a screen view event.
     *
     * @param screenViewName The name of the screen view
     */
    public TrackingEvent screenView(String screenViewName) {
        return new TrackingEvent(this)
                .setHitType(HitType.ScreenView)
                .setScreenView(screenViewName);
    }

    public TrackingEvent errorAlert(String index, String errorMessage) {
        String errorName = String.format("%s error alert", index);
        return new TrackingEvent(this)
                .setHitType(HitType.ScreenView)
                .setScreenView(errorName)
                .setSypiAction(errorMessage);
    }

    /**
     * Track a event object that was created with a {@link TrackingEvent}.
     *
     * @param event the event to send
     * @return the tracked event
     */
    public TrackingEvent track(TrackingEvent event) {
        ServiceRequest request = new ServiceRequest("tracking_events");
        // The profile id is removed from the request and written into the event body further down
        // instead.
        request.removeProfileId();
        request.setIncludeFsAuth(false);

        JsonObject json = new JsonObject();
        json.addProperty("type", "sypiMetricsTrackingEvent");
        json.addProperty("datetime", formatDate(event.timestamp));
        // This reads the session helper from the plugin directly rather than the cached session
        // field.
        json.addProperty("gps_syf_profileid",  app.getSessionManager().getProfileId());

        // Event parameters are copied in after the fixed keys, so a parameter named type, datetime
        // or gps_syf_profileid replaces that value.
        for(Map.Entry<String, JsonPrimitive> entry : event.params.entrySet()){
            json.add(entry.getKey(), entry.getValue());
        }

        JsonArray array = new JsonArray();
        array.add(json);
        request.addJsonField("events", array);
        request.register();

        return event;
    }
}
