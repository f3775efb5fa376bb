package consent;

import com.solletor.OsanoModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import consentmodel.ConsentCategory;

public final class DefaultConsentListener implements ConsentListener {
    public final ConsentController owner;

    public DefaultConsentListener(ConsentController owner) {
        this.owner = owner;
    }

    /**
     * Stores the allowed categories as a set, then passes the original list to the listener if one
     * is set.
     */
    @Override
    public void onConsentChanged(List<ConsentCategory> allowed) {
        ConsentController owner = this.owner;
        Set<ConsentCategory> consents = new HashSet<ConsentCategory>(allowed);
        owner.config.setConsents(consents);
        ConsentController.Listener listener = owner.listener;

        if (listener != null) {
            ((OsanoModule.ConsentCallback) listener).onConsentChanged(allowed);
        }

    }

    /**
     * Does nothing on an essential-only choice.
     */
    @Override
    public void onEssentialOnly() {
    }
}
