/*
 * Verification presenter for the digital card. The base VerificationPresenter runs the CVV or SSN
 * check, and this subclass supplies both requests through DigitalCardManager. On success it stores
 * the card from the response and hands it to the DigitalCardFlow2 to display. Loading state, shown
 * content and cancel on dismissal all go to the same flow. The simplifiedFlow arguments are not
 * used here.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.digitalcard.models.DigitalCard;

public class DigitalCardPresenter extends VerificationPresenter {

    public final DigitalCardFlow2 actions;
    public final DigitalCardManager cardRepository;

    public DigitalCardPresenter(DigitalCardFlow2 controller, SypiSdk session, DigitalCardPreferences preferences, boolean forcedRegistrationCheck) {
        super(session, preferences, forcedRegistrationCheck);
        actions = controller;
        cardRepository = session.getDigitalCardManager();
    }

    @Override
    public VerificationView.VerificationTexts getScreenState() {
        return VerificationView.loadTexts(host.getConfigManager());
    }

    @Override
    public String getScreenName() {
        return "digital card";
    }

    @Override
    public ApiResponse buildCvvRequest(boolean simplifiedFlow, String cvv, String exp) {
        // Only cvv and exp reach the request; simplifiedFlow has no effect.
        return cardRepository.beginSession(cvv, exp);
    }

    @Override
    public ApiResponse buildSsnRequest(boolean simplifiedFlow, String l4ssn, String dob) {
        return cardRepository.beginCardSession(l4ssn, dob);
    }

    @Override
    public void onCvvSuccess(ApiResponse response) {
        // The card is stored before it is shown, so the flow receives the instance held by the
        // manager; the SSN path below does the same.
        DigitalCard card = cardRepository.storeDigitalCard(response);
        actions.showDigitalCard(card);
    }

    @Override
    public void onSsnSuccess(ApiResponse response) {
        DigitalCard card = cardRepository.storeDigitalCard(response);
        actions.showDigitalCard(card);
    }

    @Override
    public void showError(ApiResponse response) {
        // A response that carries a support phone gets a contact alert with that number and its
        // message; without one, the base error handling applies.
        if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            DialogUtils.showContactAlert(host.getMetricsTracker(), "digital card verify ssn", response.getCustomerServicePhone(), response.getMessage(), "verification_dismiss");
        } else {
            super.showError(response);
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onVerificationDismissed() {
        actions.cancel();
    }

    @Override
    public void showLoading() {
        actions.showProgress();
    }

    @Override
    public void hideLoading() {
        actions.showContent();
    }

    /**
     * Left empty, so the toolbar keeps whatever the host configured.
     */
    @Override
    public void configureToolbar(ActionBarController appBar) {
        // no-op
    }
}
