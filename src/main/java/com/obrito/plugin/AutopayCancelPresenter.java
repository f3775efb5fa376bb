/*
 * Builds and drives the screen that confirms cancelling an autopay enrollment. createView builds a
 * fresh view, styles it from ConfigManager, fills it with the enrollment and registers this
 * presenter for its button clicks. The primary click hands submitCancellation to
 * ShopperSdk.execute. The secondary click pops back to the automatic payment section.
 * submitCancellation sends the cancel request, then navigates either to a success screen built
 * from an anonymous AutoPaySetupPresenter subclass or to a PaymentFailurePresenter2 showing the
 * configured internal server error message.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

import java.lang.ref.WeakReference;

public class AutopayCancelPresenter
    implements ScreenFactory<AutoPayCancelView>, ToolbarConfigurable, AutopayFloatingView.FloatingViewListener {

  /**
   * Held weakly so the presenter does not keep a discarded view alive; it starts out referring to
   * null so createView can call get() without first checking the reference itself.
   */
  public WeakReference<AutoPayCancelView> viewRef;
  public final AutoPayEnrollment autopay;
  public final SypiSdk host;

  public AutopayCancelPresenter(SypiSdk host, AutoPayEnrollment autopay) {
    this.viewRef = new WeakReference<>(null);
    this.host = host;
    this.autopay = autopay;
  }

  @Override
  /*
    Sets toolbar title for the cancel autopay form
    @return void
   */
  public void configureToolbar(ActionBarController controller) {
    controller.setTitle(host.getConfigManager()
        .getContent("autopay", "cancel", "screenTitle").getValue());
  }

  @Override
  /*
    Creates the cancellation view, detaching the previous one, and registers this presenter as its listener
    @return AutoPayCancelView
  */
  public AutoPayCancelView createView(Context context) {
    // Unhooks any view built earlier, so clicks on a stale view no longer reach this presenter
    // once the reference is replaced.
    AutoPayCancelView view = viewRef.get();
    if (view != null) {
      view.setListener(null);
    }
    view = buildView(context);
    viewRef = new WeakReference<>(view);
    view.applyStyles(host.getConfigManager());

    view.setAutoPay(autopay);

    view.setListener(this);
    host.getMetricsTracker().screenView("autopay cancellation").send();

    return view;
  }

  public void submitCancellation() {
    ServiceRequest request = PaymentRequests.createAutoPayRequest(
            host, false, null);
    // The cached view's resetTimer and startTimer calls bracket the request, so the timer restarts
    // only after the response is in hand.
    host.getCachedView().resetTimer();
    ApiResponse response = ApiResponse.parse(request);
    host.getCachedView().startTimer();
    // Only the exact code "200" counts as success; any other code, including null, leads to the
    // failure screen with the configured internal server error message.
    if ("200".equals(response.getCode())) {
      host.getAutoPayTermsLoader().load();
      host.getCachedView().navigateToModel(createSuccessScreen());
    } else {
      host.getCachedView().navigateToModel(new PaymentFailurePresenter2(host,
              host.getConfigManager()
                      .getContent("payment", "internalServerError", "message")
                      .getValue()));
    }
  }

  public AutoPayCancelView buildView(Context context) {
    return new AutoPayCancelView(context);
  }

  @Override
  /*
    Listener method for secondary button click
    @return void
  */
  public void onSecondaryClick(View view) {
    host.getMetricsTracker().event("autopay", "decline cancel autopay", "tap").send();
    // Declining records a tap event and pops navigation back to the automatic payment section
    // entry tagged "h1".
    host.getCachedView().navigateTo(new OperationList.OperationListBuilder()
        .popToTag(PluginSection.AUTOMATIC_PAYMENT, "h1")
        .build());
  }

  @Override
  /*
    Listener method for primary button click (confirm cancellation)
    @return void
   */
  public void onPrimaryClick(View view) {
    host.getMetricsTracker().event("autopay", "confirm cancel autopay", "tap").send();
    // The request is handed to ShopperSdk.execute instead of running inside the click handler;
    // submitCancellation then navigates by itself once the response arrives.
    ShopperSdk.execute(this::submitCancellation);
  }

  @Override
  public boolean isPersistent() {
    return false;
  }

  public AutoPaySetupPresenter createSuccessScreen() {
    // Reuses AutoPaySetupPresenter for the success screen but overrides buildView to show the
    // cancel confirmation texts; the subtitle content is passed both as the subtitle and as the
    // description, and the secondary button is hidden.
    return new AutoPaySetupPresenter(host, autopay, "successfully cancelled autopay") {
      @Override
      public AutoPayCompleteView buildView(Context context, ConfigManager config) {
        AutoPayCompleteView cancelView = new AutoPayCompleteView(context);
        LocalizedText dueDate = config.getContent("autopay", "cancelConfirmation", "subtitle");
        cancelView.applyThemeWithTexts(config,
                config.getContent("autopay", "cancelConfirmation", "title"),
                dueDate,
                config.getContent("autopay", "cancelConfirmation", "submitButton"));
        cancelView.setSecondaryVisible(false);
        cancelView.setDescription(dueDate);
        return cancelView;
      }
    };
  }

}
