package consentcore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.braintreepayments.api.i0_2;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import consentanalytics.ConsentAnalytics;
import consentmodel.ConsentCategory;
import manager.ConsentManager;
import storage.ConsentStorage;

/**
 * The consent configuration of one customer and config id, with the stored consent: whether the
 * user has consented ("key_consented") and the consented categories.
 */
public final class ConsentConfig {
    public final Context context;
    public final String customerId;
    public final String configId;
    public final String language;
    public final String location;
    public final String brand;
    /** The key of the user's region in the display mode table. */
    public final String regionKey;
    public ConsentManager storage;
    public ConsentAnalytics analytics;

    public ConsentConfig(Builder builder) {
        this.context = builder.context;
        this.customerId = builder.customerId;
        this.configId = builder.configId;
        this.language = builder.language;
        this.location = builder.location;
        this.brand = builder.brand;
        this.regionKey = builder.location;
    }

    /**
     * Opens the shared consent storage and the consent service.
     */
    public void initialize() {
        synchronized (ConsentManager.class) {
            if (ConsentManager.instance == null) {
                ConsentManager.instance = new ConsentManager(this.context);
            }
            storage = ConsentManager.instance;
        }
        synchronized (ConsentStorage.class) {
            if (ConsentStorage.instance == null) {
                ConsentStorage.instance = new ConsentStorage();
            }
            analytics = new ConsentAnalytics(ConsentStorage.instance);
        }
    }

    public HashSet<ConsentCategory> getConsentedCategories() {
        HashSet<ConsentCategory> categories = new HashSet<>();
        for (String name : storage.prefs.getStringSet("key_categories", new HashSet<String>())) {
            categories.add(ConsentCategory.valueOf(name));
        }
        return categories;
    }

    /**
     * Stores the consented categories and marks the user as consented.
     */
    public void setConsents(Set<ConsentCategory> categories) {
        Set<String> names = new HashSet<>();
        for (ConsentCategory category : categories) {
            names.add(category.name());
        }
        storage.prefs.edit().putBoolean("key_consented", true).putStringSet("key_categories", names).apply();
    }

    /**
     * Stores the consented categories and records the consent with the consent service.
     */
    public void saveConsent(Set<ConsentCategory> categories) {
        setConsents(categories);
        analytics.service.api.recordConsent(customerId, configId).enqueue(new i0_2());
        SharedPreferences.Editor edit = storage.prefs.edit();
        edit.putLong("key_last_recorded_at", Calendar.getInstance().getTimeInMillis());
        edit.apply();
    }

    /**
     * Gets the outcome of a consent choice.
     */
    public abstract static class ConsentCallback {
        public abstract void onConsented(Set<ConsentCategory> consented);

        public void onError(Throwable t) {
        }
    }

    public static final class Builder {
        public final Context context;
        public String configId;
        public String customerId;
        public String language;
        public String location;
        public String brand;

        public Builder(Activity activity) {
            this.context = activity;
        }
    }
}
