/*
 * Drives the make-a-payment screen around a PaymentSummary that it shares with the screens it
 * opens. createView binds a MakePaymentView and either loads payment options, when no summary
 * exists yet, or posts a refresh from the existing one. Loading goes startSubmit →
 * GetPaymentOptionsCommand on ShopperSdk.execute → handleSubmitResponse → routeResponse, and a
 * "200" replaces the summary and refreshes the view on the main thread. Submitting goes
 * onSubmitPayment → HandlePaymentSubmitDelayed → handleSubmitResult, which on "200" clears cached
 * payments and moves to the confirmation screen. Before navigating, the handlers write
 * resolveAmount back into the summary so the entered amount carries over.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;

import com.obrito.plugin.payments.view.MakePaymentView;
import com.obrito.plugin.payments.view.PaymentOptionView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MakePaymentPresenter implements ScreenFactory<MakePaymentView>,
                                             ScreenFactory.TitleProvider, LookupFlow, ToolbarConfigurable, ActionCallback {
    public final SypiSdk sdk;
    public MetricsTracker analytics;
    /**
     * Weak so a closed view can be collected; it is null until createView runs, and the handlers
     * that call viewRef.get() directly assume a live view.
     */
    public WeakReference<MakePaymentView> viewRef = new WeakReference<>(null);
    /**
     * True while a payment-options request is in flight; only handleSubmitResponse resets it,
     * after that request finishes.
     */
    public AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Null until options load unless passed in; handlers such as onOptionSelected and onChangeDate
     * read it without a null check.
     */
    public PaymentSummary paymentState;

    public MakePaymentPresenter(final SypiSdk sdk) {
        // A null summary makes createView start loading payment options.
        this(sdk, null);
    }

    public MakePaymentPresenter(final SypiSdk sdk, final PaymentSummary paymentState) {
        this.sdk = sdk;
        this.paymentState = paymentState;
        this.sdk.getPaymentsManager();
        this.analytics = sdk.getMetricsTracker();
    }

    @Override
    public String getTitle() {
        return "d7";
    }

    @Override
    public void onBack() {

    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public MakePaymentView createView(final Context context) {
        // The old view's listener is cleared so only the newest view reports to this presenter.
        final MakePaymentView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setPaymentListener(null);
        }

        final MakePaymentView paymentView = newPaymentView(context);
        viewRef = new WeakReference<>(paymentView);
        paymentView.bindContent(sdk.getConfigManager());
        paymentView.setPaymentListener(this);
        // With no summary, options are fetched; otherwise a refresh is posted, so the view is
        // bound on the main thread after it has been returned and attached.
        if (this.paymentState == null) {
            startSubmit();
        } else {
            postToMain();
        }

        analytics.builder()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenView("make a payment")
                .setPrs("1")
                .send();

        return paymentView;
    }

    public MakePaymentView newPaymentView(final Context context) {
        return new MakePaymentView(context);
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        ConfigManager configManager = sdk.getConfigManager();
        LocalizedText content = configManager.getContent("payment", "makePayment", "screenTitle");
        content.applyToToolbar(actionBarController.getToolbar());
    }

    @Override
    public boolean isBusy() {
        final PluginViewController hostView = sdk.getCachedView();
        // The busy state follows the host view's loading indicator.
        return hostView.isLoading();
    }

    public void onOptionSelected(int index) {
        paymentState.setSelectedOptionIndex(index);
        // The amount is resolved from the newly selected option before any checks use it.
        paymentState.setPaymentAmountCents(resolveAmount(viewRef.get()));
        if (paymentState.getPaymentAmountCents() == 0) {
            // A zero amount on the custom option puts the text "$0.00" into its field.
            if (viewRef.get().getSelectedPaymentOption().getMode() == PaymentOptionView.OptionMode.MODE_CUSTOM) {
                viewRef.get().getSelectedPaymentOption().getRightEditText().setText("$0.00");
            }
        }

        // Only the last option keeps the other-amount entry; e.g. with four options, picking index
        // 1 resets it, while picking index 3 does not.
        if (index != paymentState.getPaymentOptions().size() - 1) {
            viewRef.get().resetOtherAmount();
        }

        //analytics
        SelectionOption option = paymentState.getPaymentOptions().get(index);
        trackAmountSelected(analytics, option);

        updateContinueButton();
    }

    public void trackAmountSelected(MetricsTracker analytics, SelectionOption option) {
        analytics.event("payments", "select payment amount", option.getDescription().toLowerCase()).send();
    }

    /**
     * Recomputes the amount from the view, stores readiness on the button and returns it;
     * onSubmitPayment uses the result as its gate, and a missing view yields false.
     */
    public boolean updateContinueButton() {
        MakePaymentView paymentView = viewRef.get();
        if (paymentView == null) {
            return false;
        }

        this.paymentState.setPaymentAmountCents(resolveAmount(paymentView));
        boolean isReady = this.paymentState.isPaymentReady();
        paymentView.setContinueButtonEnabled(isReady);
        return isReady;
    }

    public void onChangeDate() {
        this.paymentState.setPaymentAmountCents(resolveAmount(viewRef.get()));
        // Upcoming dates for the selected bank are stored in the shared summary before
        // SelectDatePresenter receives it.
        List<Date> result = this.sdk.getPaymentsManager().getUpcomingDates(this.paymentState.getSelectedBankName());
        this.paymentState.setScheduledDates(result);
        final PluginViewController hostView = this.sdk.getCachedView();
        hostView.navigateWithModel(PluginSection.ACCOUNT, new SelectDatePresenter(this.sdk,this.paymentState));
        TrackingEvent event = this.analytics.event("payments", "change selected date", "tap");
        event.send();
    }

    @Override
    public void onComplete() {
        analytics.builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("payments")
                .setEventAction("make a payment navigation")
                .setEventLabel("tap back")
                .send();
    }

    public void onEditBanks() {
        this.paymentState.setPaymentAmountCents(resolveAmount(viewRef.get()));
        final PluginViewController hostView = this.sdk.getCachedView();
        hostView.navigateToModel(new DeleteBankPresenter(this.sdk, this.paymentState, 0));

        TrackingEvent event = this.analytics.event("payments", "edit banks", "tap");
        event.send();
    }

    public void onViewAllBanks() {
        this.paymentState.setPaymentAmountCents(resolveAmount(viewRef.get()));
        final PluginViewController hostView = this.sdk.getCachedView();
        hostView.navigateWithModel(PluginSection.ACCOUNT, new ViewAllSourcesPresenter(this.sdk, this.paymentState));

        TrackingEvent event = this.analytics.event("payments", "view all banks", "tap");
        event.send();
    }

    public void onSelectionChanged() {
        updateContinueButton();
    }

    public void onSubmitPayment() {
        // A payment that is not ready sends nothing, and the user sees no message for it.
        if (!updateContinueButton()) {
            return;
        }

        final PluginViewController hostView = this.sdk.getCachedView();
        hostView.showMessage("Submitting your payment...");

        // The request takes the account id and the summary's amount, date, option text and bank as
        // they stand at tap time.
        ServiceRequest paymentRequest = PaymentRequests.createMakePaymentRequest(this.sdk.getSessionManager().getLoginState().getAccountId(), this.paymentState.getPaymentAmountCents(), this.paymentState.getScheduledDate(), this.paymentState.getSelectedOptionIndexText(), this.paymentState.getSelectedBankName());

        TrackingEvent event = this.analytics.event("payments", "submit", "tap");
        event.send();
        // The handler runs on the SDK executor and finishes in handleSubmitResult.
        this.sdk.execute(new MakePaymentPresenter.HandlePaymentSubmitDelayed(this, paymentRequest));
    }

    public void onSourceSelected(int index) {
       // The list index picks the account, and its bank id becomes the selected bank name.
       BankAccount account = this.paymentState.getBankAccounts().get(index);
       this.paymentState.setSelectedBankName(account.getBankId());

        TrackingEvent event = this.analytics.event("payments", "select payment source", "tap");
        event.send();
    }

    /**
     * Null view or no selected option gives 0. The custom option parses the field text with
     * ExternalLinks.parseCurrencyToInt. Any other option returns the value of the summary option
     * at the view's index, e.g. index 2 gives getPaymentOptions().get(2).getValue().
     */
    public int resolveAmount(MakePaymentView paymentView) {
        if (paymentView == null) {
            return 0;
        }

        final PaymentOptionView optionView = paymentView.getSelectedPaymentOption();
        if (optionView == null) {
            return 0;
        }

        if (optionView.getMode() == PaymentOptionView.OptionMode.MODE_CUSTOM) {
            return ExternalLinks.parseCurrencyToInt(optionView.getRightItemViewText());
        }

        final SelectionOption option = this.paymentState.getPaymentOptions().get(optionView.getIndex());
        return option.getValue();
    }

    public void postToMain() {
        // Callers such as applyNewPayment run on a background thread, so the view refresh is
        // posted to the main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                refreshPaymentView();
            }
        });
    }

    public void showPaymentError(){
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        // Unwinds the account section to the entry tagged "i" and then pushes the failure screen,
        // as one navigation.
        builder.popToTag(PluginSection.ACCOUNT, "i")
                .toViewControl(PluginSection.ACCOUNT,
                               new PaymentFailurePresenter(sdk));
        OperationList list = builder.build();
        PluginViewController hostView = sdk.getCachedView();
        hostView.navigateTo(list);
    }

    public static void refreshViewFor(MakePaymentPresenter presenter) {
        presenter.refreshPaymentView();
    }

    private void refreshPaymentView() {
        final MakePaymentView paymentView = viewRef.get();
        if (paymentView == null) {
            return;
        }

        // Rebinds the details first, so updateContinueButton resolves the amount against the fresh
        // option views.
        paymentView.bindPaymentDetails(this.paymentState);
        updateContinueButton();
    }

    public final void applyNewPayment(ApiResponse successfulResponse) {
        // Replaces the whole summary from the response JSON; earlier selections on the old summary
        // are not carried over.
        this.paymentState = new PaymentSummary(successfulResponse.getJson());
        postToMain();
    }

    public final void handleAddBank(ApiResponse response) {
        this.paymentState = new PaymentSummary(response.getJson());
        // A "300" reply always replaces the summary, but only the "addBank" action opens the bank
        // screen and shows the service message.
        if (response.getAction().equals("addBank")) {
            final PluginViewController hostView = this.sdk.getCachedView();
            hostView.navigateToModel(new DeleteBankPresenter(this.sdk, this.paymentState, 0));
            DialogUtils.postMessage(response.getMessage());
        }
    }

    public void onPaymentConfirmed(ApiResponse paymentSummaryResponse) {
        // The confirmation number is stored in the summary through setAccountName before the
        // confirmation presenter receives it.
        String confirmationNumber = JsonUtils.getStringOrEmpty(paymentSummaryResponse.getJson(), "confirmation_number");
        this.paymentState.setAccountName(confirmationNumber);

        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        builder.popToTag(PluginSection.ACCOUNT, "i")
                .toViewControl(PluginSection.ACCOUNT,
                               new PaymentConfirmationPresenter(this.sdk,this.paymentState));
        OperationList list = builder.build();

        PluginViewController hostView = sdk.getCachedView();
        hostView.navigateTo(list);
    }

    public final void startSubmit() {
        // compareAndSet lets only one options request run; a call made while one is in flight
        // returns at once.
        if (!submitting.compareAndSet(false, true)) {
            return;
        }


        PluginViewController cached = sdk.getCachedView();
        // The host timer is reset before loading, and handleSubmitResponse starts it again when
        // done.
        cached.resetTimer();

        ServiceRequest paymentOptions = PaymentRequests.createPaymentOptionsRequest(sdk.getSessionManager().getLoginState().getAccountId());
        ShopperSdk.execute(new MakePaymentPresenter.GetPaymentOptionsCommand(this, paymentOptions));
    }

    private void handleSubmitResponse(ServiceRequest request) {
        // Runs on the background thread. Null JSON goes to the failure screen, and anything else
        // is routed by code; in both cases the timer is restarted and the flag cleared afterwards.
        ApiResponse response = ApiResponse.parse(request);
        if (response.getJson() == null) {
            showPaymentError();
        } else {
            routeResponse(response);
        }
        PluginViewController cached = sdk.getCachedView();
        cached.startTimer();
        submitting.set(false);
    }

    public final void routeResponse(ApiResponse response) {
        String code = response.getCode();

        // String switch on the service code: e.g. "400" shows the service message and stays on
        // this screen, while an unlisted code such as "404" is treated like "500".
        switch (code) {
            case "200":
                applyNewPayment(response);
                break;

            case "500":
                showPaymentError();
                break;

            case "400":
                DialogUtils.postMessage(response.getMessage());
                break;

            case "300":
                handleAddBank(response);
                break;

            default:
                showPaymentError();
                break;
        }
    }

    public final void trackSchedule(JsonObject response) {
        // Both dates use the same compact pattern in Locale.US: the scheduled date goes to
        // dimension 21 and today's date to dimension 22.
        DateFormat dateFormat = new SimpleDateFormat(PaymentSummary.COMPACT_DATE_PATTERN, Locale.US);
        String scheduledDate = dateFormat.format(this.paymentState.getScheduledDate());
        long currentTime = System.currentTimeMillis();
        String processedDate = dateFormat.format(new Date(currentTime));

        analytics.builder()
                .setHitType(TrackingEvent.HitType.SchedulePayment)
                .setDimension21(scheduledDate)
                .setDimension22(processedDate)
                .setPaymentTotal(paymentState.getPaymentAmount())
                .setPaymentCategory("")
                .setPaymentId(JsonUtils.getStringOrEmpty(response, "confirmation_number"))
                .send();
    }

    private void handleSubmitResult(ServiceRequest request) {
        try {
            // Waits 200 ms before parsing; an interrupt is swallowed and parsing goes ahead.
            Thread.sleep(200L);
        } catch (InterruptedException ignored) {
        }
        ApiResponse response = ApiResponse.parse(request);
        switch (response.getCode()) {
            case "200":
                // Cached payments are cleared before moving to the confirmation screen and
                // recording the schedule event.
                this.sdk.getPaymentsManager().clearPayments();
                onPaymentConfirmed(response);
                trackSchedule(response.getJson());
                break;

            case "400":
                // A "400" logs an error-alert screen view carrying the service message, then shows
                // the same message.
                this.sdk
                        .getMetricsTracker()
                        .screenView("make a payment error alert")
                        .setSypiAction(response.getMessage())
                        .send();
                DialogUtils.postMessage(response.getMessage());
                break;

            default:
                showPaymentError();
                break;
        }

        // The timer is restarted for every code, including errors.
        this.sdk.getCachedView().startTimer();
    }

    /**
     * Holds the presenter strongly until the background task ends, so the presenter outlives a
     * closed screen during the request.
     */
    private static class GetPaymentOptionsCommand implements Runnable {
        private final MakePaymentPresenter presenter;
        private final ServiceRequest request;

        GetPaymentOptionsCommand(final MakePaymentPresenter presenter, final ServiceRequest request) {
            this.presenter = presenter;
            this.request = request;
        }

        @Override
        public void run() {
            this.presenter.handleSubmitResponse(this.request);
        }
    }

    private static class HandlePaymentSubmitDelayed implements Runnable {
        private final MakePaymentPresenter presenter;
        private final ServiceRequest request;

        HandlePaymentSubmitDelayed(final MakePaymentPresenter presenter, final ServiceRequest request) {
            this.presenter = presenter;
            this.request = request;
        }

        @Override
        public void run() {
            this.presenter.handleSubmitResult(this.request);
        }
    }

}
