package consent;

import java.util.List;

import consentmodel.ConsentCategory;

/**
 * Gets consent results: either the list of allowed categories or a choice of essential only.
 */
public interface ConsentListener {
    void onConsentChanged(List<ConsentCategory> allowed);
    void onEssentialOnly();
}
