package consent;

import com.solletor.OsanoModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import consentmodel.ConsentCategory;

public final class SyncConsentListener implements ConsentListener {
    public final ConsentController owner;

    public SyncConsentListener(ConsentController owner) {
        this.owner = owner;
    }

    /**
     * Same handling as the default listener: stores a set built from the list, then notifies the
     * listener if present.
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
     * Essential-only is ignored here.
     */
    @Override
    public void onEssentialOnly() {
    }
}
