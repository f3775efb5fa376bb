package consentanalytics;

import storage.ConsentStorage;

/**
 * Sends consent records to the consent service named by the shared storage.
 */
public final class ConsentAnalytics {
    public final ConsentService service;

    public ConsentAnalytics(ConsentStorage storage) {
        this.service = new ConsentService(storage.baseUrl);
    }
}
