/*
 * Immutable bundle of the consent screen's settings: a context, a core consent configuration, an
 * optional result callback and five color ints. The nested Builder holds the same values in
 * mutable fields. The constructor copies each one, so later changes to a builder do not reach a
 * config that is already built.
 */
package app.consent2;

import android.app.Activity;
import android.content.Context;

public final class ConsentConfig {

    public final Context context;
    /**
     * Core configuration whose saveConsent is called by ForwardingConsentCallback when consent is
     * given.
     */
    public final consentcore.ConsentConfig manager;
    public final consentcore.ConsentConfig.ConsentCallback callback;
    public final int backgroundColor;
    public final int textColor;
    public final int switchColor;
    public final int buttonColor;
    public final int acceptTextColor;

    /**
     * Colors never assigned on the builder arrive here as 0, the int default.
     */
    public ConsentConfig(final Builder builder) {
        this.context = builder.context;
        this.manager = builder.manager;
        this.callback = builder.callback;
        this.backgroundColor = builder.backgroundColor;
        this.textColor = builder.textColor;
        this.switchColor = builder.switchColor;
        this.buttonColor = builder.buttonColor;
        this.acceptTextColor = builder.acceptTextColor;
    }

    public static final class Builder {
        public consentcore.ConsentConfig.ConsentCallback callback;
        public int backgroundColor;
        public int textColor;
        public int switchColor;
        public int buttonColor;
        public int acceptTextColor;
        public final Context context;
        public final consentcore.ConsentConfig manager;

        /**
         * Stores the activity as a plain Context; callback and the colors stay at their defaults
         * until they are assigned directly on the builder.
         */
        public Builder(
                final Activity activity,
                final consentcore.ConsentConfig manager
        ) {
            this.context = activity;
            this.manager = manager;
        }

    }
}
