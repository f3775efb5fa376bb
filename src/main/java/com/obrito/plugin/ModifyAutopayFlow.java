/*
 * Presenter flow for changing an existing autopay enrollment. It builds on the enrollment flow of
 * AutopayPresenter2, swaps in an amount picker view and a modification title, and enables Continue
 * only when a bank account is set and the terms are checked. On Continue it moves to
 * AutopayModifyPresenter with the same enrollment. A null or non-success enrollment response
 * returns to the previous screen via the main thread.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPayEnrollment;
import com.obrito.plugin.payments.view.AutopayEnrollView;

public class ModifyAutopayFlow extends AutopayPresenter2 {

    public ModifyAutopayFlow(SypiSdk services, AutoPayEnrollment modification) {
        super(services, modification);
    }

    private void refreshPayments() {
        services.getCachedView().goBack();
    }

    @Override
    public String getFlowName() {
        return "modify autopay";
    }

    @Override
    public void onEnrollmentResponse(ServiceRequest request) {
        ApiResponse response = ApiResponse.parse(request);
        if (response != null) {
            String code = response.getCode();
            if ("200".equals(code) || "300".equals(code)) {
                paymentSources = parseSources(response);
                fetchPaymentSources();
                return;
            } else if ("400".equals(code)) {
                DialogUtils.postMessage(response.getMessage());
            }
        }

        MainThread.post(this::refreshPayments);
    }

    @Override
    public AutopayEnrollView buildView(Context context) {
        return new AmountPickerView(context);
    }

    @Override
    public boolean updateContinueButton() {
        // The view reference may return null, and in that case Continue counts as not ready.
        AutopayEnrollView view = viewRef.get();
        if (view == null) {
            return false;
        } else {
            updateTermsAccepted(view);
            // Terms state is recorded first. Readiness then needs both a bank account on the
            // enrollment and checked terms.
            boolean ready = (autopay.getBankAccount() != null && view.isTermsChecked());
            view.setContinueButtonEnabled(ready);
            return ready;
        }
    }

    @Override
    public void continueAutopay() {
        // Rechecks readiness so that a button left enabled from an earlier state cannot continue.
        if (!updateContinueButton()) {
            return;
        }

        tracker.event("autopay", "continue autopay", "tap")
               .send();

        services.getCachedView().navigateToModel(new AutopayModifyPresenter(services, autopay));
    }

    @Override
    public LocalizedText createTitle() {
        return services.getConfigManager().getContent("autopay", "modification", "screenTitle");
    }

    public void updateTermsAccepted(AutopayEnrollView view) {
        this.termsAccepted = view.isTermsChecked();
    }
}
