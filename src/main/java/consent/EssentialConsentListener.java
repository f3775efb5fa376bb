package consent;

import com.solletor.OsanoModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import consentmodel.ConsentCategory;

public final class EssentialConsentListener implements ConsentListener {
    public final ConsentController owner;

    public EssentialConsentListener(ConsentController owner) {
        this.owner = owner;
    }

    /**
     * Stores the allowed categories as a set and forwards the list to the listener when one is
     * set.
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
     * Clears every stored consent, then emits the "osanoData" event with "Essential" to
     * JavaScript, but only if a listener is set.
     */
    @Override
    public void onEssentialOnly() {
        ConsentController owner = this.owner;
        owner.config.setConsents(new HashSet<ConsentCategory>());

        ConsentController.Listener listener = owner.listener;
        if (listener != null) {
            ((OsanoModule.ConsentCallback) listener).getModule().reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("osanoData", "Essential");
        }

    }
}
