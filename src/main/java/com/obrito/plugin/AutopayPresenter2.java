/*
 * Drives the autopay enrollment screen. It loads the account's payment options in the background
 * and keeps the chosen bank, amount option and terms state in a shared AutoPayEnrollment, which it
 * pushes into a weakly held AutopayEnrollView. createView either starts the options request or,
 * when sources are already loaded, reconciles the bank choice with what other screens left behind
 * and rebinds. Every user change goes through updateContinueButton, which first copies the form
 * back into the model with readView, so the model is current before any navigation. Work runs
 * through services.execute, UI updates come back through MainThread.post, and the loading flag
 * allows one options request at a time.
 */
package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.AutoPayEnrollment;
import com.obrito.plugin.payments.view.AutopayEnrollView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;


public class AutopayPresenter2 implements ScreenFactory<AutopayEnrollView>, ToolbarConfigurable, PluginEventListener {

    public final SypiSdk services;
    public final Date startDate;
    /**
     * Handed on as the same object: continueAutopay passes it to the next presenter, so later
     * screens see every value readView wrote into it.
     */
    public AutoPayEnrollment autopay;
    /**
     * Stays null until the first options response is parsed, and createView takes null as the
     * signal to request the options.
     */
    public PaymentSummary paymentSources;
    /**
     * Held weakly so the presenter, which persists across screens, does not keep a discarded view
     * alive; each use must handle a cleared reference.
     */
    public WeakReference<AutopayEnrollView> viewRef = new WeakReference<>(null);
    /**
     * Set by compareAndSet in requestEnrollment and cleared in finishEnrollment, so a second
     * request made while one is in flight returns at once.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Mirrors the view's terms checkbox. readView captures it, and refreshView hands it back to a
     * rebuilt view.
     */
    public boolean termsAccepted;
    public MetricsTracker tracker;

    public AutopayPresenter2(SypiSdk services) {
        this(services, new AutoPayEnrollment());
    }

    /**
     * The start date is read once from the terms loader here and never refreshed.
     * registerView(this) lets onEvent receive the terms-loaded event that openTerms waits for.
     */
    public AutopayPresenter2(SypiSdk services, AutoPayEnrollment autopay) {
        this.services = services;
        this.autopay = autopay;
        this.tracker = services.getMetricsTracker();
        this.termsAccepted = false;
        AutoPayTermsLoader session = services.getAutoPayTermsLoader();
        this.startDate = session.getLastChecked();
        services.registerView(this);
    }

    private void closeScreen() {
        services.getCachedView().closeOrBack();
    }

    private void resetTerms() {
        services.getAutoPayTermsLoader().fetchTerms();
    }

    /**
     * Does nothing once the view is gone. Otherwise it rebinds all state and re-evaluates the
     * continue button from the freshly bound view.
     */
    private void refreshView() {
        final AutopayEnrollView autopayEnrollView = viewRef.get();
        if (autopayEnrollView != null) {
            autopayEnrollView.bind(paymentSources, autopay, startDate, termsAccepted);
            updateContinueButton();
        }
    }

    public String getFlowName() {
        return "enroll in autopay";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Detaches the listener from any earlier view so its callbacks stop reaching this presenter,
     * then builds and wires the new view. With no sources yet it starts the options request. With
     * sources it first applies any bank choice made on another screen, then posts a rebind.
     */
    @Override
    public AutopayEnrollView createView(final Context context) {
        final AutopayEnrollView prev = viewRef.get();
        if (prev != null) {
            prev.setListener(null);
        }
        final AutopayEnrollView view = buildView(context);
        viewRef = new WeakReference<>(view);
        final ConfigManager config = services.getConfigManager();
        view.applyContent(config);
        view.setListener(this);
        if (paymentSources == null) {
            requestEnrollment();
        } else {
            restoreSelection(autopay, paymentSources);
            fetchPaymentSources();
        }

        tracker.screenView(getFlowName()).send();
        return view;
    }

    public AutopayEnrollView buildView(final Context context) {
        return new AutopayEnrollView(context);
    }

    /**
     * Returns false without a view, which also makes continueAutopay do nothing. Otherwise
     * readView runs first, so the check and any later navigation use the values currently on
     * screen.
     */
    public boolean updateContinueButton() {
        final AutopayEnrollView view = viewRef.get();
        if (view == null) {
            return false;
        }
        readView(view);
        // All three must hold. For example, OTHER_AMOUNT with amount 0 stays disabled even when a
        // bank is chosen and the terms box is checked.
        final boolean enabled = isAmountValid() && autopay.getBankAccount() != null && view.isTermsChecked();
        view.setContinueButtonEnabled(enabled);
        return enabled;
    }

    /**
     * The OTHER_AMOUNT option counts as valid only when getPaymentAmount() is positive. Every other
     * option is always valid.
     */
    public final boolean isAmountValid() {
        return autopay.getPaymentOption() != AutoPayEnrollment.PaymentOption.OTHER_AMOUNT || autopay.getPaymentAmount() > 0;
    }

    public void continueAutopay() {
        if (!updateContinueButton()) {
            return;
        }
        tracker.event("autopay", "continue autopay", "tap").send();
        // Passes the same enrollment object, so the values read just above travel to the next
        // screen.
        services.getCachedView().navigateToModel(new AutopayPresenter(services, autopay));
    }

    /**
     * When the terms URI is already known it opens at once. Otherwise the terms are fetched in the
     * background, and onEvent opens them once AUTOPAYMENT_TERMS arrives. The tap is tracked in
     * both cases.
     */
    public void openTerms() {
        final Uri uri = services.getAutoPayTermsLoader().getTermsUri();
        if (uri != null) {
            openUrl(uri);
        } else {
            services.getCachedView().resetTimer();
            services.execute(() -> resetTermsFor(this));
        }
        tracker.event("autopay", "terms & conditions", "tap").send();
    }

    /**
     * Captures the form into the model before leaving, so the entries can be rebound when this
     * persistent presenter's view is recreated.
     */
    public void editBanks() {
        final AutopayEnrollView view = viewRef.get();
        readView(view);

        services.getCachedView().navigateToModel(new DeleteBankPresenter(services, paymentSources, 0));
        tracker.event("autopay", "edit banks", "tap").send();
    }

    public void onOptionChanged() {
        updateContinueButton();
    }

    public void onAmountChanged() {
        updateContinueButton();
    }

    public void onAgreeChanged() {
        updateContinueButton();
    }

    /**
     * Writes the chosen bank's id into the summary's selected-bank marker before handing the same
     * summary to the next screen. restoreSelection later reads that marker to adopt whatever bank
     * is selected there.
     */
    public void viewAllBanks() {
        final AutopayEnrollView view = viewRef.get();
        readView(view);
        final BankAccount bank = autopay.getBankAccount();
        if (bank != null) {
            paymentSources.setSelectedBankName(bank.getBankId());
        }
        services.getCachedView().navigateToModel(new ViewAllSourcesPresenter(services, paymentSources));
        tracker.event("autopay", "view all banks", "tap").send();
    }

    /**
     * Only posts a rebind of the current state to the main thread; it starts no request.
     */
    public void fetchPaymentSources() {
        MainThread.post(() -> refreshViewFor(this));
    }

    /**
     * A bank marked as selected in the summary wins, and the marker is cleared so it is applied
     * only once. Without a marker, the current bank is dropped if the list no longer contains it,
     * for example after it was removed on the edit-banks screen, which disables continue until
     * another bank is chosen.
     */
    public void restoreSelection(final AutoPayEnrollment autopay, final PaymentSummary paymentSources) {
        final BankAccount selected = paymentSources.findSelectedBank();
        if (selected != null) {
            autopay.setBankAccount(selected);
            paymentSources.setSelectedBankName(null);
        } else {
            final BankAccount current = autopay.getBankAccount();
            if (current != null) {
                if (!paymentSources.getBankAccounts().contains(current)) {
                    autopay.setBankAccount(null);
                }
            }
        }
    }

    public LocalizedText createTitle() {
        String screenName = "autopay";
        String subScreenName = "enrollment";
        return services.getConfigManager().getContent(screenName, subScreenName, "screenTitle");
    }

    /**
     * Only the caller that flips loading from false to true proceeds. The request is built on the
     * calling thread from the logged-in account id and executed through services.execute.
     */
    public void requestEnrollment() {
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        services.getCachedView().resetTimer();
        final ServiceRequest request
                = PaymentRequests.createPaymentOptionsRequest(services.getSessionManager().getLoginState().getAccountId());
        services.execute(() -> finishEnrollmentFor(this, request));
    }

    /**
     * Restarts the timer and clears loading only after the response is handled, so another request
     * cannot begin while this one is still being processed.
     */
    private void finishEnrollment(final ServiceRequest request) {
        onEnrollmentResponse(request);
        services.getCachedView().startTimer();
        loading.set(false);
    }

    /**
     * Codes "200" and "300" are both accepted as success. "400" shows the server's message, and
     * any other code posts a task to the main thread. On success the sources replace the old ones
     * and a rebind is posted.
     */
    public void onEnrollmentResponse(final ServiceRequest request) {
        final ApiResponse response = ApiResponse.parse(request);

        final String code = response.getCode();
        if (!"200".equals(code)
                && !"300".equals(code)) {
            if ("400".equals(code)) {
                DialogUtils.postMessage(response.getMessage());
            } else {
                MainThread.post(new androidx.activity.k_2(this, 9));
            }
            return;
        }

        paymentSources = parseSources(response);
        fetchPaymentSources();
    }

    /**
     * The summary's due date comes from the terms loader's last-checked date, not from the
     * response.
     */
    public PaymentSummary parseSources(final ApiResponse response) {
        PaymentSummary summary = new PaymentSummary(response.getJson());
        summary.setDueDate(services.getAutoPayTermsLoader().getLastChecked());
        return summary;
    }

    /**
     * Requires paymentSources to be loaded, since the next due date is copied from it.
     */
    public void readView(final AutopayEnrollView view) {
        autopay.setSelectedOption(view.getSelectedOption());
        autopay.setPaymentOptionText(view.getSelectedOptionDesc());
        autopay.setPaymentAmount(view.getOtherAmount());
        autopay.setNextDueDate(paymentSources.getDueDate());
        termsAccepted = view.isTermsChecked();
    }

    /**
     * The index must fall inside the current bank list, otherwise the list lookup throws. Tracking
     * is optional so that selections made by the code itself can skip the event.
     */
    public void selectSource(final int index, final boolean tracking) {
        final BankAccount account = paymentSources.getBankAccounts().get(index);
        autopay.setBankAccount(account);
        if (tracking) {
            tracker.event("autopay", "select payment source", "tap").send();
        }
    }

    /**
     * The option's identifier is mapped to a PaymentOption by name or label. The label of the
     * result is then tracked, and the button is re-evaluated because OTHER_AMOUNT changes
     * validity.
     */
    public void onAmountSelected(final SelectionOption option) {
        final AutoPayEnrollment.PaymentOption paymentOption = AutoPayEnrollment.PaymentOption.fromNameOrLabel(option.getIdentifier());
        autopay.setPaymentOption(paymentOption);
        trackAmount(tracker, paymentOption);
        updateContinueButton();
    }

    public void trackAmount(MetricsTracker tracker, AutoPayEnrollment.PaymentOption paymentOption) {
        tracker.event("autopay", "select payment amount", paymentOption.getLabel()).send();
    }

    public void openUrl(final Uri uri) {
        PdfStatementHandler.launchPdfViewer(services, uri);
    }

    @Override
    public void configureToolbar(final ActionBarController actionBar) {
        final Toolbar toolbar = actionBar.getToolbar();
        toolbar.setNavigationIcon(R.drawable.sypi_back);

        createTitle().applyToToolbar(toolbar);
    }

    /**
     * Pairs with the background fetch started in openTerms. It restarts the timer and either opens
     * the terms or shows a failure if there is still no URI.
     */
    @Override
    public void onEvent(final PluginEvent event) {
        if (PluginEvent.AUTOPAYMENT_TERMS == event) {
            services.getCachedView().startTimer();
            final Uri uri = services.getAutoPayTermsLoader().getTermsUri();
            if (uri != null) {
                openUrl(uri);
            } else {
                DialogUtils.showFailure(tracker, getFlowName());
            }
        }
    }

    /**
     * The static ...For helpers forward to private methods so that lambdas and posted tasks can
     * call them with an explicit presenter.
     */
    public static void closeScreenFor(AutopayPresenter2 presenter) {
        presenter.closeScreen();
    }

    public static void refreshViewFor(AutopayPresenter2 presenter) {
        presenter.refreshView();
    }

    public static void finishEnrollmentFor(AutopayPresenter2 presenter, ServiceRequest request) {
        presenter.finishEnrollment(request);
    }

    public static void resetTermsFor(AutopayPresenter2 presenter) {
        presenter.resetTerms();
    }
}
