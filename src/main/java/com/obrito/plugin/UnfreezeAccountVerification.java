/*
 * Verification step for unfreezing a card, checked by either CVV or SSN depending on the
 * superclass's isCvv flag. Both request builders send the entered password and value to the
 * unfreeze eligibility endpoint. Either success resets the freeze feature's session and closes the
 * view. Dismissal resets the card view, and the object registers itself with DialogBus when it is
 * constructed.
 */
package com.obrito.plugin;

public class UnfreezeAccountVerification extends VerificationPresenter implements LookupFlow {
	
	public final FreezeCardFeature callback;
	public boolean inProgress;

	public UnfreezeAccountVerification(SypiSdk sypi, DigitalCardPreferences preferences, FreezeCardFeature targetFlow, boolean useCvv) {
		super(sypi, preferences, useCvv);
		callback = targetFlow;
		DialogBus.register(this);
	}

	@Override
	public String getScreenName() {
		// Gives "unfreeze account verify cvv" or "unfreeze account verify ssn".
		return String.format("unfreeze account verify %s", isCvv ? "cvv" : "ssn");
	}

	@Override
	public ApiResponse buildCvvRequest(boolean hasLogin, String password, String cvvEntry) {
		return ApiResponse.parse(CreditCardRequests.unfreezeEligibilityByCvv(password, cvvEntry));
	}

	@Override
	public ApiResponse buildSsnRequest(boolean hasLogin, String password, String ssnEntry) {
		return ApiResponse.parse(CreditCardRequests.unfreezeEligibilityBySsn(password, ssnEntry));
	}

	@Override
	public void onCvvSuccess(ApiResponse response) { finishVerification(); }

	@Override
	public void onSsnSuccess(ApiResponse response) { finishVerification(); }

	public final void finishVerification() {
		// Resets the session before closing the verification view.
		callback.resetSession();
		// close the verification view
		host.getCachedView().closeOrBack();
	}

	@Override
	public void onVerificationDismissed() { callback.resetCardView(); }

	@Override
	public VerificationView.VerificationTexts getScreenState() { return VerificationView.loadTexts(host.getConfigManager()); }

	/**
	 * inProgress is true only while the dismissal callback runs, so isBusy reports busy during it.
	 */
	@Override
	public void onDismiss() {
		inProgress = true;
		onVerificationDismissed();
		inProgress = false;
	}

	@Override
	public boolean isBusy() { return inProgress; }

}
