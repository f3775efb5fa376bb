package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

public abstract class VerificationPresenter implements ScreenFactory<VerificationView>, DialogBus.DialogListener,
    ToolbarConfigurable {

  public final SypiSdk host;
  public final DigitalCardPreferences verificationConfig;
  public final boolean isCvv;
  public final SelectionState navigator;
  public MetricsTracker analytics;
  public WeakReference<VerificationView> viewRef;

  /**
   * Instantiates a new VerificationPresenter.
   *
   * @param host the host
   * @param verificationConfig the verification config
   * @param isCvv true if this screen is for CVV verification
   */
  public VerificationPresenter(SypiSdk host,
                        DigitalCardPreferences verificationConfig,
                        boolean isCvv) {
    this.viewRef = new WeakReference<>(null);
    this.host = host;
    this.verificationConfig = verificationConfig;
    this.isCvv = isCvv;
    this.analytics = host.getMetricsTracker();
    this.navigator = host.getSelectionState();
  }

  /*
   *  Base abstract methods. Override to change behavior
   */
  public abstract ApiResponse buildCvvRequest(boolean saveFingerprints, String cvvEncoded,
                                       String dobEncoded);
  public abstract ApiResponse buildSsnRequest(boolean saveFingerprints, String ssn4Encoded,
                                       String zipCodeEncoded);
  public abstract String getScreenName();
  public abstract void onSsnSuccess(ApiResponse response);
  public abstract void onCvvSuccess(ApiResponse response);
  public abstract void onVerificationDismissed();
  public abstract VerificationView.VerificationTexts getScreenState();


  /**
   * Create view verification view.
   *
   * @param context the context
   * @return the verification view
   */
  @Override
  public VerificationView createView(Context context) {
    VerificationView view = new VerificationView(context, this);
    viewRef = new WeakReference<>(view);
    view.bindTexts(host.getConfigManager(), getScreenState(), isCvv);
    // Relies on an Activity being current; it hides the keyboard and pans instead of resizing the
    // layout.
    SypiSdk.getCurrentActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Registers for dialog events so that dismissing the contact alert, tagged
    // "verification_dismiss", closes this flow.
    DialogBus.register(this);
    return view;
  }

  @Override
  public void configureToolbar(ActionBarController controller) {
    controller.setNavigationIcon((Drawable) null);
  }

  /**
   * The spinner is shown first; it is hidden only by handleResponse, so if the view has already
   * gone it stays visible.
   */
  public void submitVerification(boolean saveFingerprints) {
    showLoading();

    if (isCvv) {
      submitCvvDob(saveFingerprints);
    } else {
      submitSsnZip(saveFingerprints);
    }
  }

  /**
   * Hide loading.
   */
  public void hideLoading() {
    host.getCachedView().startTimer();
  }

  /**
   * Handle on cancel click.
   */
  public void onCancelClick() {
    String action = String.format("%s navigation", getScreenName());
    analytics.event(getScreenName(), action, "tap cancel").send();
    ExternalLinks.hideKeyboard();
    onVerificationDismissed();
  }

  /**
   * Handle on continue click.
   */
  public void onContinueClick() {
    String action = String.format("%s navigation", getScreenName());
    analytics.event(getScreenName(), action, "tap continue").send();
    boolean saveFingerprints = BiometricPrefs.isBiometricEnabled();
    ExternalLinks.hideKeyboard(viewRef.get());
    submitVerification(saveFingerprints);
  }

  public void showError(ApiResponse response) {
    if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
      DialogUtils.showContactAlert(host.getMetricsTracker(), getScreenName(),
              response.getCustomerServicePhone(), response.getMessage(), "verification_dismiss");
    } else {
      String message = response.getMessageOrDefault(
              "Sorry, we were unable to complete your request at this time. Please try again.");
      String action = String.format("%s verify %s", getScreenName(), isCvv ? "cvv" : "ssn");
      DialogUtils.showMessageAlert(host.getMetricsTracker(), action, message);
    }
  }

  /**
   * Show a loading spinner to hide any additional interactions.
   */
  public void showLoading() {
    host.getCachedView().resetTimer();
  }

  /**
   * On fully encrypted cvv and dob.
   * Submits request to the backend service to verify CVV and DoB.
   *
   * @param saveFingerprints whether or not the submitted fingerprints are to be saved
   */
  public void submitCvvDob(boolean saveFingerprints) {
    VerificationView view = viewRef.get();

    if (null == view) {
      return;
    }

    String cvvRaw = view.getCvvInput().getEditText().getText().toString();
    // Input is encrypted on the main thread before the background call, so only ciphertext leaves
    // this method; a cipher failure is logged and nothing is sent.
    try {
    final String cvvEncoded = host.getSecureIdStore().encrypt(cvvRaw);
    String dobRaw = view.getDobInput().getEditText().getText().toString();
    final String dobEncoded = host.getSecureIdStore().encrypt(dobRaw);
    ShopperSdk.execute(() -> {
      submitCvvRequest(saveFingerprints, cvvEncoded, dobEncoded);
    });
    } catch (GeneralSecurityException e) {
      Logger.logException(e);
    }
  }

  /**
   * On fully encrypted ssn and zip.
   * Submits request to the backend service to verify SSN and zip.
   *
   * @param saveFingerprints whether or not the submitted fingerprints are to be saved
   */
  public void submitSsnZip(final boolean saveFingerprints) {
    VerificationView view = viewRef.get();

    if (null == view) {
      return;
    }

    String ssn4Raw = view.getSsnInput().getEditText().getText().toString();
    try {
    final String ssn4Encoded = host.getSecureIdStore().encrypt(ssn4Raw);
    String zipRaw = view.getZipInput().getEditText().getText().toString();
    final String zipEncoded = host.getSecureIdStore().encrypt(zipRaw);
    ShopperSdk.execute(() -> {
      submitSsnRequest(saveFingerprints, ssn4Encoded, zipEncoded);
    });
    } catch (GeneralSecurityException e) {
      Logger.logException(e);
    }
  }

  private void submitCvvRequest(boolean saveFingerprints, String cvvEncoded,
                                      String dobEncoded) {
    ApiResponse response = buildCvvRequest(saveFingerprints, cvvEncoded, dobEncoded);
    // The request runs on a worker thread; the result is handed back to the main thread for UI
    // work.
    MainThread.post(() -> {
      handleVerifyResult(response, saveFingerprints, cvvEncoded, dobEncoded);
    });
  }

  private void submitSsnRequest(boolean saveFingerprints, String ssn4Encoded, String zipEncoded) {
    ApiResponse response = buildSsnRequest(saveFingerprints, ssn4Encoded, zipEncoded);
    MainThread.post(() -> {
      handleVerifyResult(response, saveFingerprints, ssn4Encoded, zipEncoded);
    });
  }

  private void handleVerifyResult(ApiResponse response, boolean saveFingerprints,
                                  String arg0Encoded, String arg1Encoded) {
    handleResponse(response, saveFingerprints, arg0Encoded, arg1Encoded);
  }

  public void handleResponse(ApiResponse response, boolean saveFingerprints,
                      String target1, String target2) {
    // If the view has been collected, the response is dropped and the spinner is left showing.
    VerificationView view = viewRef.get();
    if (view == null) {
      return;
    }

    //regardless if success or failure, take all responses below and hide loading
    hideLoading();

    // Allowed sections are recorded whether verification succeeded or failed.
    navigator.addAll(JsonUtils.getArray(response.getJson(), "allowed_sections"));

    int statusCode = response.getStatusCode();
    //302 is a redirection, treat as successful
    if (statusCode >= 300 && statusCode < 400) {
      if (saveFingerprints) {
        // Fingerprints are saved only after a successful verify, and with the encrypted values.
        verificationConfig.saveFingerprints(isCvv, target1, target2);
      }

      if (isCvv) {
        onCvvSuccess(response);
      } else {
        onSsnSuccess(response);
      }
    } else {
      showError(response);
    }
  }

  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public void onEvent(Object source, Object[] args) {
    if (source != null && source.equals("verification_dismiss")) {
      onVerificationDismissed();
    }
  }

}
