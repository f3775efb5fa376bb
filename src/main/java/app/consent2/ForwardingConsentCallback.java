/*
 * Core consent callback that persists a consent choice through the config's manager and then
 * relays it, along with errors, to the optional callback held in the same config.
 */
package app.consent2;

import androidx.annotation.NonNull;

import consentmodel.ConsentCategory;

import java.util.HashSet;
import java.util.Set;

public final class ForwardingConsentCallback extends consentcore.ConsentConfig.ConsentCallback {
    public final ConsentConfig config;

    public ForwardingConsentCallback(final ConsentConfig config) {
        super();
        this.config = config;
    }

    @Override
    public final void onError(final @NonNull Throwable t) {
        // With no callback in the config, the error goes nowhere.
        final consentcore.ConsentConfig.ConsentCallback callback = this.config.callback;
        if (callback != null) {
            callback.onError(t);
        }
    }

    @Override
    public final void onConsented(final @NonNull Set<ConsentCategory> consented) {
        // The copy separates the saved set from the caller's set, and the same copy goes to both
        // saveConsent and the outer callback.
        final Set<ConsentCategory> categories = new HashSet<>(consented);
        this.config.manager.saveConsent(categories);
        final consentcore.ConsentConfig.ConsentCallback callback = this.config.callback;
        if (callback != null) {
            callback.onConsented(categories);
        }
    }
}
