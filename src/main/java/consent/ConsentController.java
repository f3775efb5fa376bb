package consent;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import consentanalytics.ConsentAnalytics;
import locks.LockHolder;
import manager.ConsentManager;
import consentcore.ConsentConfig;
import consentmodel.ConsentCategory;
import storage.ConsentStorage;

/**
 * Holds the consent UI settings from the builder, plus the shared consent storage, analytics and
 * manager.
 */
public final class ConsentController {
    public final ConsentConfig config;
    public final Context context;
    public final ConsentManager consentManager;
    public final ConsentAnalytics analytics;
    public final Listener listener;
    public final int primaryColor;
    public final int secondaryColor;
    public final int textColor;
    public final int backgroundColor;
    public final int borderColor;
    public final int layoutResId;
    public final int themeResId;
    public final String privacyUrl;
    public final LockHolder lock = new LockHolder();

    public ConsentController(Builder builder) {
        this.context = builder.context;
        this.config = builder.config;
        this.listener = builder.listener;
        this.primaryColor = builder.primaryColor;
        this.secondaryColor = builder.secondaryColor;
        this.textColor = builder.textColor;
        this.backgroundColor = builder.backgroundColor;
        this.borderColor = builder.borderColor;
        this.layoutResId = builder.layoutResId;
        this.themeResId = builder.themeResId;
        this.privacyUrl = builder.privacyUrl;

        // Shared instances are created lazily on first use.
        ConsentStorage consentStorage;
        synchronized (ConsentStorage.class) {
            if (ConsentStorage.instance == null) {
                ConsentStorage.instance = new ConsentStorage();
            }
            consentStorage = ConsentStorage.instance;
        }
        analytics = new ConsentAnalytics(consentStorage);
        ConsentManager sharedManager;
        // The shared manager keeps the Context of the first controller that created it; later
        // controllers get that same instance whatever context they pass.
        synchronized (ConsentManager.class) {
            if (ConsentManager.instance == null) {
                ConsentManager.instance = new ConsentManager(this.context);
            }
            sharedManager = ConsentManager.instance;
        }
        consentManager = sharedManager;
    }

    public interface Listener {
        void onConsentChanged(List<ConsentCategory> allowed);
    }

    /**
     * context and config are required in the constructor; the other fields keep Java defaults (0
     * or null) unless set.
     */
    public final static class Builder {
        public final Context context;
        public final ConsentConfig config;
        public Listener listener;
        public int primaryColor;
        public int secondaryColor;
        public int textColor;
        public int backgroundColor;
        public int borderColor;
        public int layoutResId;
        public int themeResId;
        public String privacyUrl;

        public Builder(Activity context, ConsentConfig config) {
            this.context = context;
            this.config = config;
        }
    }
}
