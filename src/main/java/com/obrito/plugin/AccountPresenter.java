/*
 * Drives the account home screen: createView either reuses a live AccountView or builds a new one,
 * binds fixed content, then runs every update method. Each update method reads a manager's load
 * state from appComponent and switches one section of the view between loading, error and data.
 * Later changes arrive through onEvent(PluginEvent), which routes each event to the matching
 * update method and then raises DIGITAL_CARD_READY_TO_LOAD unless that was the incoming event. Tap
 * handlers send analytics and navigate through the cached view. Dialog results come back through
 * onEvent(Object, Object[]), which relies on feedbackRating having been set in onRatingSelected.
 */
package com.obrito.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;


public class AccountPresenter implements ScreenFactory<View>, ToolbarConfigurable,
        FeedbackCard.OnRatingListener, DialogBus.DialogListener,
        PluginEventListener, ScreenFactory.TitleProvider, LookupFlow {

    /**
     * Every manager, loader, dialog and navigation call goes through this component; it is fixed
     * at construction.
     */
    public final SypiSdk appComponent;
    /**
     * Taken once from the component at construction; several handlers call getMetricsTracker()
     * directly instead of using this field.
     */
    public MetricsTracker analytics;
    /**
     * Captured once at construction from the PDF statements flag. When true, updateRecentActivity
     * still refreshes the paperless footer after showing an activity error.
     */
    public boolean useFallback;

    /**
     * Tri-state: null means no feedback dialog is pending, FALSE follows a rating below 3, and
     * TRUE follows a rating of 3 or more. onEvent reads it to pick the next step and then resets
     * it to null.
     */
    public Boolean feedbackRating = null;
    /**
     * Held weakly so the presenter does not keep the view alive. It starts empty, so every update
     * method that checks it does nothing until createView has run.
     */
    public WeakReference<AccountView> viewRef = new WeakReference<>(null);

    /**
     * Holds the rows of the recent activity card. loadRecentActivity only appends to it, so
     * updateRecentActivity clears it before each refill to keep the three-row cap.
     */
    public List<Transaction> recentItems = new ArrayList<>();
    /**
     * True only while beginNavigation runs the cached view's clear(); isNotNavigating reports the
     * inverse, and onResume skips beginNavigation while the flag is set.
     */
    public boolean navigating;

    /**
     * The metrics tracker and the PDF statements flag are read here once, so later changes to
     * either are not picked up by this instance.
     */
    public AccountPresenter(SypiSdk appComponent) {
        this.appComponent = appComponent;
        this.analytics = appComponent.getMetricsTracker();
        this.useFallback = appComponent.getPdfStatementsLoader().isPdfStatementsEnabled();
    }

    /**
     * Passed as a task to ShopperSdk.execute by refreshAllAndReset rather than being called
     * directly.
     */
    private void resetCardState() {
        SignInController.finalizeSignIn(appComponent);
    }

    public void onRewardsTapped() {
        analytics.event("account", "rewards", "tap").send();
        RewardsPresenter rewardsScreen = new RewardsPresenter(appComponent);
        appComponent.getCachedView().navigate(PluginSection.ACCOUNT, rewardsScreen);
    }

    /**
     * The spinner is shown before the refresh starts so the card does not keep showing the old
     * error. Without a live view nothing is refreshed at all.
     */
    public void onRewardsRetryTapped() {
        AccountView view = viewRef.get();
        if (view == null) return;
        view.showRewardsLoading();
        appComponent.getRewardsManager().refreshIfEnabled();
    }

    public void onShopNowTapped() {
        analytics.event("account", "rewards shop now", "tap").send();
        ExternalLinks.openUrl(appComponent.getConfigManager().getBusinessRules().getLink("shopPoints"));
    }

    /**
     * Same pattern as the rewards retry: show loading first, then start the background load, and
     * return early if the view is gone.
     */
    public void onShopPointsRetryTapped() {
        AccountView view = viewRef.get();
        if (view == null) return;
        view.showShopPointsLoading();
        appComponent.getShopPointsManager().loadInBackground();
    }

    public void onSwitchCardTapped() {
        // The last four digits go into the event label, so an account ending in 1234 logs "tap
        // switch card x1234".
        String cardEnding = appComponent.getSessionManager().getLast4();
        analytics.event("account", "switch card", String.format("tap switch card x%s", cardEnding)).send();
        appComponent.getCachedView().navigate(PluginSection.ACCOUNT_SELECT, new AccountSelectPresenter(appComponent, false));
    }

    /**
     * The flag is true only for the duration of clear(), so anything that calls isNotNavigating
     * during the clear sees false.
     */
    public final void beginNavigation() {
        navigating = true;
        appComponent.getCachedView().clear();
        navigating = false;
    }

    /**
     * Fills at most three rows in a fixed priority: scheduled payments first, then pending
     * authorizations, then initial transactions. Each loop stops as soon as the list reaches
     * three, and the guards below skip later sources once the list is full. For example, one
     * payment and five authorizations give one payment row plus two authorization rows and no
     * transaction rows. The list is built even when the view is gone; only the bind step depends
     * on it.
     */
    public final void loadRecentActivity() {
        List<PaymentConfirmation> confirmations = appComponent.getPaymentsManager().getScheduledPayments();
        List<AuthorizationDetails> authorizations = appComponent.getTransactionHistory().getPendingAuths();
        List<TransactionItem> transactionItems = appComponent.getTransactionHistory().getInitialTransactions();

        for (PaymentConfirmation confirmation : confirmations) {
            Transaction item = new Transaction(confirmation);
            recentItems.add(item);

            // breaking the loop if we accumulated 3 items
            if (recentItems.size() == 3) break;
        }

        // Skips the authorizations entirely when scheduled payments already supplied three rows.
        if (recentItems.size() != 3) {
            for (AuthorizationDetails authorization : authorizations) {
                Transaction item = new Transaction(authorization);
                recentItems.add(item);

                // breaking the loop if we accumulated 3 items
                if (recentItems.size() == 3) break;
            }
        }

        if (recentItems.size() != 3) {
            for (TransactionItem groupItems : transactionItems) {
                Transaction item = new Transaction(groupItems);
                recentItems.add(item);

                // breaking the loop if we accumulated 3 items
                if (recentItems.size() == 3) break;
            }
        }

        AccountView view = viewRef.get();
        if (view != null)
            view.bindActivity(recentItems, appComponent.getConfigManager());
    }

    /**
     * createView calls this when it does not reuse the existing view.
     */
    public final void endNavigation() {
        navigating = false;
    }

    public void openDigitalCard() {
        appComponent.getDialogController().showDialog(DigitalCardBottomSheet.newInstance(), "digital_card");
    }

    /**
     * Shows loading while the history is not finished or while either statements source is still
     * pending, because the paperless footer depends on both. Once loaded, a successful history
     * with a non-null scheduled-payments list rebuilds the rows and the footer. Any other case
     * shows the error text, falling back to a default message when the history gives none.
     */
    public final void updateRecentActivity() {
        AccountView view = viewRef.get();
        if (view == null) return;

        TransactionHistory history = appComponent.getTransactionHistory();
        PaymentsManager payments = appComponent.getPaymentsManager();
        EStatementPresenter eStatements = appComponent.getEStatementPresenter();
        LoadState status = history.getState();
        PdfStatementsLoader pdfStatements = appComponent.getPdfStatementsLoader();

        if (status == LoadState.LOADING || status == LoadState.NOT_STARTED ||
                eStatements.isPending() || pdfStatements.isLoadingOrPending()) {
            view.showActivityLoading();
        } else {
            // A null scheduled-payments list is handled like a failed load, which also keeps
            // loadRecentActivity from iterating over null.
            if (status != LoadState.LOAD_FAILED && payments.getScheduledPayments() != null) {
                recentItems.clear();
                loadRecentActivity();
                updateActivity(eStatements);
            } else {
                String errorMessage = history.getErrorMessage();
                view.showActivityError(TextUtils.isEmpty(errorMessage) ? "Error fetching recent activity" : errorMessage);
                // The footer is refreshed after an error only when the PDF statements flag was on
                // at construction.
                if (useFallback) updateActivity(eStatements);
            }
        }
    }

    /**
     * The gate is the account loader's status (getTextWatcherHolder), not the autopay loader's. A
     * failed account load hides the row. Otherwise eligibility decides whether the row is shown,
     * and enrollment sets its enrolled state.
     */
    public final void updateAutopayStatus() {
        AccountView view = viewRef.get();
        if (view == null) return;

        if (appComponent.getTextWatcherHolder().getStatus() == LoadState.LOAD_FAILED) {
            view.hideAutoPay();
        } else {
            AutoPayTermsLoader autoPay = appComponent.getAutoPayTermsLoader();
            // The autopay row is shown only when the autopay load succeeded and the account is
            // eligible; in every other case it is hidden.
            if (autoPay.isEligible()) {
                if (autoPay.isAutoPayEnrolled()) {
                    view.setAutoPayEnrolled(true);
                    android.support.v4.media.a_2.logEvent(appComponent, "account", "autopay enrollment", "true");
                } else {
                    view.setAutoPayEnrolled(false);
                    android.support.v4.media.a_2.logEvent(appComponent, "account", "autopay enrollment", "false");
                }
            } else {
                view.hideAutoPay();
            }
        }
    }

    /**
     * The cash-back card is shown only when cash back is enabled, an account is loaded and its
     * type passes isDualCardType. Every other path ends at hideCashBackCard.
     */
    public void updateCardActions() {
        AccountView view = currentView();
        if (view == null) return;

        RewardsManager cashBack = appComponent.getRewardsManager();
        if (cashBack.isCashBackEnabled()) {
            if (appComponent.getTextWatcherHolder().getAccount() == null) {
                view.hideCashBackCard();
                return;
            }
            if (AccountSession.isDualCardType(appComponent.getTextWatcherHolder().getAccount().getAccountType())) {
                view.showCashBackCard();
                return;
            }
        }
        view.hideCashBackCard();
    }

    public final void ensureDigitalCardReady() {
        // The event is raised only while nothing is loading. onEvent skips this call for that
        // same event, which keeps it from triggering itself.
        if (!appComponent.getTextWatcherHolder().isLoading()) {
            appComponent.dispatchEvent(PluginEventListener.PluginEvent.DIGITAL_CARD_READY_TO_LOAD);
        }
    }

    /**
     * Passes the freeze controller's current frozen state to the unfreeze banner. createView calls
     * this on both its reuse path and its build path, and the ACCOUNT_INFO event calls it too.
     */
    public final void updateBanner() {
        AccountView view = viewRef.get();
        if (view == null) return;

        FreezeController freeze = appComponent.getFreezeController();
        view.bindUnfreezeCard(appComponent, appComponent.getConfigManager(), freeze.getFrozen());
    }

    /**
     * Handles four cases: disabled hides the card, loading or not started shows a spinner, failure
     * shows the manager's message or a default, and anything else shows the point amount.
     */
    public final void updatePoints() {
        AccountView view = viewRef.get();
        if (view == null) return;

        ShopPointsManager points = appComponent.getShopPointsManager();
        if (!points.isEnabled()) {
            view.hideSwpCard();
            return;
        }
        LoadState status = points.getStatus();
        if (status == LoadState.LOADING || status == LoadState.NOT_STARTED) {
            view.showShopPointsLoading();
        } else {
            if (status == LoadState.LOAD_FAILED) {
                String message = points.getErrorMessage();
                String error = TextUtils.isEmpty(message) ? "Error fetching points" : message;
                view.showShopPointsError(error);
            } else {
                view.showShopPointsAmount(points.getPoints());
            }
        }
    }

    /**
     * While the account is LOADING, spinners are shown for both the payment and activity sections.
     * In any other state a non-null account is bound, even when the state is LOAD_FAILED. A
     * failure then puts the same message in both sections. Success sets the card image from an
     * account-page banner if one exists, then refreshes autopay.
     */
    public final void updateAccountInfo() {
        AccountView view = viewRef.get();
        if (view == null) return;

        AccountLoader accountLoader = appComponent.getTextWatcherHolder();
        LoadState state = accountLoader.getStatus();

        if (state == LoadState.LOADING) {
            view.showPaymentLoading();
            view.showActivityLoading();
        } else {
            Account account = accountLoader.getAccount();

            if (account != null) {

                // Bill cycles are requested only while the loader holds none and the account type
                // is known, so repeated ACCOUNT_INFO events do not request them again once they
                // have arrived.
                if (account.getAccountType() != null && appComponent.getPdfStatementsLoader().getBillCycles().isEmpty()) {
                    appComponent.getPdfStatementsLoader().requestBillCycles(account.getAccountType());
                }

                // Only the literal string "0" blanks the due date. Any other minimum payment gets
                // the due date converted from the MM/dd/yyyy format to MMM d, yyyy.
                String paymentDue = "0".equalsIgnoreCase(account.getMinPaymentDue()) ? "" :
                        ExternalLinks.reformatDate(
                                "MM/dd/yyyy",
                                "MMM d, yyyy",
                                account.getPaymentDueDate()
                        );

                view.setGreetingMessage(buildGreeting(account.getFirstName()));
                view.bindSummary(appComponent.getConfigManager(), account, paymentDue);
                view.bindPastDue(appComponent.getConfigManager(), account.isPastDue());
            }

            view.hidePaymentLoading();
            if (state == LoadState.LOAD_FAILED) {
                String errorMessage = accountLoader.getError();
                if (TextUtils.isEmpty(errorMessage)) errorMessage = "Error fetching account info";

                view.showPaymentError(errorMessage);
                view.showActivityError(errorMessage);
            } else {
                PromoBanner banner = appComponent.getBannerManager().findAccountPageBanner();
                if(banner != null){
                    view.setCardImage(banner.getImageUrl());
                }
                updateAutopayStatus();
            }
        }
    }

    /**
     * A null corrected balance is treated the same as a failed load and shows the configured error
     * text. Cash-back rewards show the balance converted with intValue(); other rewards types show
     * a progress model.
     */
    public void updateRewards() {
        AccountView view = currentView();
        if (view == null) return;

        RewardsManager rewards = appComponent.getRewardsManager();
        LoadState state = rewards.getLoadState();

        if (state == LoadState.LOADING ||
                state == LoadState.NOT_STARTED) {
            view.showRewardsLoadingFor(rewards.getRewardsType());
        } else {
            if (state == LoadState.LOAD_FAILED || rewards.getCorrectedBalance() == null) {
                LocalizedText content = appComponent.getConfigManager().getContent("account", "home", "rewards", "errorText");
                String errorMessage = content.getValue();
                view.showRewardsErrorFor(rewards.getRewardsType(), errorMessage);
            } else if (rewards.getRewardsType() == RewardsType.CASH_BACK) {
                view.onRewardsSelected(rewards.getCorrectedBalance().intValue());
            } else {
                view.showRewards(rewards.createProgressModel());
            }
        }
    }

    /**
     * Takes the reuse path when an account is loaded, isFlagEnabled() is false and the old view is
     * still alive: it refreshes only the banner and returns the old view, with no registration and
     * no other updates. Every other case builds a fresh view, registers this presenter with the
     * component and DialogBus, binds fixed content, and runs every update method so each section
     * starts from the managers' current state.
     */
    @Override
    public View createView(Context context) {
        ExternalLinks.hideKeyboard();
        android.support.v4.media.d_2.k(appComponent, "account");
        SignInController.offerKeepLoggedIn(appComponent);

        AccountView view = viewRef.get();
        // The else branch runs only when no account is loaded or the flag is on. A loaded account
        // whose view was collected falls through to the rebuild without calling endNavigation.
        if (appComponent.getTextWatcherHolder().getAccount() != null && !appComponent.isFlagEnabled()) {
            if (view != null) {
                updateBanner();
                return view;
            }
        } else {
            endNavigation();
        }

        appComponent.registerView(this);
        DialogBus.register(this);

        AccountView newView = buildView(context);
        viewRef = new WeakReference<>(newView);
        newView.setActions(this);
        // The switch-card control is visible only when the selection state lists at least one
        // item.
        newView.setSwitchCardVisible(!appComponent.getSelectionState().getItems().isEmpty());
        newView.setGreetingMessage(greetingText().getValue());
        newView.setAccountEndingText(accountNumberText());
        newView.bindContent(appComponent.getConfigManager(), appComponent.getRewardsManager().isRewardsEnabled());
        if (appComponent.getDigitalCardManager().isDigitalCardEnabled()) {
            newView.bindDigitalCard(appComponent.getConfigManager(), false);
        }

        updateAccountInfo();
        updateRecentActivity();
        updateRewards();
        updatePoints();
        updateCardActions();
        updateOffers();
        updateBanner();
        return newView;
    }

    /**
     * Wires the feedback, offers and cash-back components into the new view; offer taps from the
     * offers component are routed to onOfferTapped.
     */
    public AccountView buildView(Context context) {
        AccountView view = new AccountView(context);
        view.initialize(
                new FeedbackCard(view),
                new OffersPresenter(view, this::onOfferTapped),
                new CashBackCard(view)
        );
        return view;
    }

    public final boolean isFeedbackDialog(Object resultCode) {
        return resultCode instanceof FeedbackBottomSheet.FeedbackResult;
    }

    /**
     * Skips beginNavigation while a clear is already in progress, so a resume during the clear
     * does not start a second one.
     */
    @Override
    public void onResume() {
        if (!navigating) {
            beginNavigation();
        }
    }

    @Override
    public boolean isNotNavigating() {
        return !navigating;
    }

    @Override
    public String getTitle() {
        return "i";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public CashBackRewardsPresenter createCashBackScreen() {
        return new CashBackRewardsPresenter(appComponent);
    }

    public DocumentPage createTermsScreen() {
        String screenTitle = appComponent.getConfigManager().getContent("cashBackRewards", "termsAndConditions", "headerTitle").getValue();
        String url = appComponent.getFileUrl("cash_back_rewards_program_terms");

        return new DocumentPage(appComponent, screenTitle, url);
    }

    /**
     * Chooses the greeting from the device's local hour: 0–11 gives morning, 12–17 afternoon and
     * 18–23 evening. For example, 17:59 is afternoon and 18:00 is evening.
     */
    public final LocalizedText greetingText() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);

        ConfigManager config = appComponent.getConfigManager();
        if (hour < 12) {
            return config.getContent("account", "home", "greetingMorningText");
        } else if (hour < 18) {
            return config.getContent("account", "home", "greetingAfternoonText");
        } else {
            return config.getContent("account", "home", "greetingEveningText");
        }
    }

    public AccountView currentView() {
        return viewRef.get();
    }

    /**
     * The market intent is tried first. If no activity can handle it, ActivityNotFoundException
     * triggers a second attempt with the web store URL built from the same package name; a failure
     * there is logged and goes no further. NO_HISTORY keeps the store out of the back stack, and
     * MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
     */
    public final void openPlayStore() {
        Context context = appComponent.getAppContext();
        Uri uri = Uri.parse(android.support.v4.media.d_2.g("market://details?id=").append(context.getPackageName()).toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            SypiSdk.getCurrentActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
            // play store is not present on device
            try {
                SypiSdk.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (Throwable throwable) {
                Logger.logException(throwable);
            }
        }
    }

    /**
     * When offers are enabled, a successful load shows only the offers not marked hidden and a
     * failed load shows an empty list. Any other state calls notifyAttached. When offers are
     * disabled, the card is hidden.
     */
    public final void updateOffers() {
        AccountView view = viewRef.get();
        if (view == null) return;

        OffersManager offersManager = appComponent.getOffersManager();
        if (offersManager.isOffersEnabled()) {
            if (offersManager.getLoadState() == LoadState.LOAD_SUCCEED) {
                List<Offer> offers = offersManager.getOffers();
                ArrayList<Offer> offersReadyToDisplay = new ArrayList<>();
                for (Offer offer : offers) {
                    if (!offer.getHidden()) offersReadyToDisplay.add(offer);
                }
                view.showOffers(offersReadyToDisplay);
            } else if (offersManager.getLoadState() == LoadState.LOAD_FAILED) {
                view.showOffers(Collections.emptyList());
            } else {
                view.notifyAttached();
            }
        } else {
            view.hideOffersCard();
        }
    }

    /**
     * Uses navigateToModel without a section, unlike the handlers that navigate under
     * PluginSection.ACCOUNT.
     */
    public void onUnfreezeTapped() {
        FreezeCardFeature freezeScreen = new FreezeCardFeature(appComponent);
        android.support.v4.media.a_2.logEvent(appComponent, "account", "unfreeze account", "tap");
        appComponent.getCachedView().navigateToModel(freezeScreen);
    }

    /**
     * screen open on tap of recent activity
     */
    public void onActivityTapped() {
        // go to activity
        ActivityPresenter activityScreen = new ActivityPresenter(appComponent, 0);
        analytics.event("account", "activity", "tap").send();
        appComponent.getCachedView().navigate(PluginSection.ACCOUNT, activityScreen);
    }

    /**
     * With no account loaded, the tap reloads everything instead of navigating anywhere.
     */
    public void onAccountDetailsTapped() {
        AccountLoader accountLoader = appComponent.getTextWatcherHolder();
        if (accountLoader.getAccount() == null) {
            refreshAllAndReset();
        } else {
            SignInController.openAccountSelect(appComponent);
        }
    }

    public void onEmpty() {
    }

    /**
     * An enrolled account goes to the autopay summary; otherwise the tap starts enrollment. Both
     * land in the AUTOMATIC_PAYMENT section, and each sends its own analytics label.
     */
    public void onAutopayTapped() {
        AutoPayTermsLoader autopay = appComponent.getAutoPayTermsLoader();
        if (autopay.isAutoPayEnrolled()) {
            analytics.event("account", "autopay details", "tap").send();
            appComponent.getCachedView().navigate(PluginSection.AUTOMATIC_PAYMENT, new AutopaySummaryPage(appComponent));
        } else {
            analytics.event("account", "enroll autopay", "tap").send();
            appComponent.getCachedView().navigate(PluginSection.AUTOMATIC_PAYMENT, new AutopayPresenter2(appComponent));
        }
    }

    /**
     * The balance is logged with String.valueOf, so a null balance is sent as the text "null".
     */
    public void onCashBackDetailsTapped() {
        appComponent.getMetricsTracker()
                .builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("cashback rewards")
                .setEventLabel("tap")
                .setKeypressStatus(String.valueOf(appComponent.getRewardsManager().getCorrectedBalance()))
                .send();

        CashBackRewardsPresenter cashBack = createCashBackScreen();
        appComponent.getCachedView().navigateToModel(cashBack);
    }

    /**
     * Sends two hits, an event and then a screen view, both before navigating to the terms
     * document.
     */
    public void onRewardsProgramTapped() {
        appComponent.getMetricsTracker().builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("view cashback rewards details")
                .setEventLabel("tap")
                .send();

        DocumentPage terms = createTermsScreen();

        // track the screen view
        appComponent.getMetricsTracker().builder()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenView("rewards program details")
                .send();

        appComponent.getCachedView().navigateToModel(terms);
    }

    /**
     * The configured error text is sent as the analytics action value. The view then resets its
     * rewards display before the manager refreshes.
     */
    public void onCashBackRefresh() {
        AccountView view = currentView();
        if (view == null) return;

        String errorMessage = appComponent.getConfigManager().
                getContent("cashBackRewards", "card", "errorText").getValue();

        appComponent.getMetricsTracker().builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("account")
                .setEventAction("cashback rewards")
                .setEventLabel("refresh")
                .setSypiAction(errorMessage)
                .send();

        view.refreshRewards();
        appComponent.getRewardsManager().refreshIfEnabled();
    }

    /**
     * A card tap is logged even when the digital card is disabled, whereas
     * onDigitalCardButtonTapped logs only when it is enabled.
     */
    public void onDigitalCardTapped() {
        analytics.event("digital card", "use digital card", "tap card").send();
        DigitalCardManager digitalCard = appComponent.getDigitalCardManager();
        if (digitalCard.isDigitalCardEnabled()) {
            openDigitalCard();
        }
    }

    public void onDigitalCardButtonTapped() {
        DigitalCardManager digitalCard = appComponent.getDigitalCardManager();
        if (digitalCard.isDigitalCardEnabled()) {
            analytics.event("digital card", "use digital card", "tap button").send();
            openDigitalCard();
        }
    }

    public void onPaymentTapped() {
        analytics.event("account", "make a payment start", "tap").send();
        MakePaymentPresenter payment = new MakePaymentPresenter(appComponent);
        appComponent.getCachedView().navigate(PluginSection.ACCOUNT, payment);
    }

    /**
     * Screen open on tap of Statements card
     */
    public void onStatementsTapped() {
        boolean isElectronic = appComponent.getEStatementPresenter().isElectronic();
        if (isElectronic) {
            ActivityPresenter activityScreen = new ActivityPresenter(appComponent, 1);
            analytics.event("account", "view statements", "tap").send();
            appComponent.getCachedView().navigate(PluginSection.ACCOUNT, activityScreen);
        } else {
            PaperlessEnrollment paperless = new PaperlessEnrollment(appComponent);
            analytics.event("account", "go paperless", "tap").send();
            appComponent.getCachedView().navigate(PluginSection.ACCOUNT, paperless);
        }
    }

    public void onRetry() {
        refreshAllAndReset();
    }

    /**
     * Returns null when no last four digits are available; "1234" becomes "**** 1234".
     */
    public final String accountNumberText() {
        String cardEnding = appComponent.getSessionManager().getLast4();
        if (TextUtils.isEmpty(cardEnding)) return null;

        return "**** " + cardEnding;
    }

    /**
     * Checks only the result's type; isDialogCancel adds the value check.
     */
    public final boolean isCancelEvent(Object resultCode) {
        return resultCode instanceof DigitalCardBottomSheet.DialogEvent;
    }

    /**
     * The link opens before the hit is sent, and the hit carries the tapped title and the opened
     * URL.
     */
    public void onInfoBoxTapped(String title) {
        ConfigManager config = appComponent.getConfigManager();
        String url = config.getBusinessRules().getLink("accountPageStatus");
        ExternalLinks.openUrl(url);
        appComponent.getMetricsTracker().event("account", "information box", "tap")
                .setKeypressStatus(title)
                .setDimension11(url)
                .send();
    }

    /**
     * Shows the payment and activity spinners, then hands resetCardState to ShopperSdk.execute.
     */
    public final void refreshAllAndReset() {
        viewRef.get().showPaymentLoading();
        viewRef.get().showActivityLoading();
        ShopperSdk.execute(() -> resetCardState());
    }

    /**
     * The visible title is set to null and only the accessibility label comes from content.
     * Navigation is hidden when the features flag is off.
     */
    @Override
    public void configureToolbar(ActionBarController toolbar) {
        toolbar.setTitle(null);
        toolbar.showBackArrow();
        if (!appComponent.getFeatures().isEnabled()) {
            toolbar.hideNavigation();
        }

        LocalizedText screenTitle = appComponent.getConfigManager().getContent("account", "home", "screenTitle");
        toolbar.setTitle(null, screenTitle.getAccessibilityLabel());
    }

    /**
     * A non-empty name is put on a second line after a comma, giving "<greeting>,\n<name>"; an
     * empty name returns the greeting alone.
     */
    public final String buildGreeting(String name) {
        String greeting = greetingText().getValue();

        if (!name.isEmpty()) {
            return String.format("%s,\n%s", greeting, String.format("%s", name));
        } else {
            return greeting;
        }
    }

    /**
     * The offer's group id is sent as a string, and the details screen opens under the ACCOUNT
     * section.
     */
    public void onOfferTapped(Offer offer) {
        // tag every offer card the user taps
        appComponent.getMetricsTracker().event("account", "offers", "tap")
                .setApplicationAlias(String.valueOf(offer.getGrpid()))
                .send();

        OfferDetailsScreen offerScreen = new OfferDetailsScreen(appComponent, offer);
        appComponent.getCachedView().navigate(PluginSection.ACCOUNT, offerScreen);
    }

    /**
     * Ratings below 3 open the negative feedback sheet and ratings of 3 or more open the
     * rate-the-app sheet, both under the "feedback" tag. The choice is stored in feedbackRating so
     * onEvent knows which follow-up to run. Locale.US keeps the digits in the label, for example
     * "tap 4", the same on every device.
     */
    @Override
    public void onRatingSelected(int rating) {
        if (rating < 3) {
            feedbackRating = Boolean.FALSE;
            appComponent.getDialogController().showDialog(FeedbackBottomSheet.newInstance("negativePrompt", "confirmFeedback"), "feedback");
        } else {
            feedbackRating = Boolean.TRUE;
            appComponent.getDialogController().showDialog(FeedbackBottomSheet.newInstance("positivePromptAn", "confirmRate"), "feedback");
        }

        // metrics
        appComponent.getMetricsTracker().event("feedback", "select a feedback rating", String.format(Locale.US, "tap %d", rating))
                .send();

        // screenview
        String feedbackGiven = feedbackRating ? "leave app store rating" :
                "would you like to give us some feedback";

        android.support.v4.media.d_2.k(appComponent, feedbackGiven);
    }

    /**
     * True for DIALOG_CANCEL from either the digital card sheet or the feedback sheet; && binds
     * tighter than ||, so each type check pairs only with its own value check.
     */
    public final boolean isDialogCancel(Object resultCode) {
        return (isCancelEvent(resultCode) && ((DigitalCardBottomSheet.DialogEvent) resultCode)
                        .equals(DigitalCardBottomSheet.DialogEvent.DIALOG_CANCEL)) ||
                isFeedbackDialog(resultCode) && ((FeedbackBottomSheet.FeedbackResult) resultCode)
                        .equals(FeedbackBottomSheet.FeedbackResult.DIALOG_CANCEL);
    }

    /**
     * A feedback result is acted on only while a rating is pending. A cancel logs "tap not now";
     * any other result opens the store after a positive rating or the feedback screen after a
     * negative one. feedbackRating is cleared in both branches, so a later result without a new
     * rating is ignored.
     */
    @Override
    public void onEvent(Object resultCode, Object[] payload) {
        if (isDialogCancel(resultCode)) {
            android.support.v4.media.d_2.k(appComponent, "account");
        }

        if (feedbackRating != null && isFeedbackDialog(resultCode)) {
            FeedbackBottomSheet.FeedbackResult result = (FeedbackBottomSheet.FeedbackResult) resultCode;

            String feedbackGiven = feedbackRating ? "leave app store rating" :
                    "would you like to give us some feedback";

            if (result == FeedbackBottomSheet.FeedbackResult.DIALOG_CANCEL) {
                android.support.v4.media.a_2.logEvent(appComponent, "feedback", feedbackGiven, "tap not now");
                feedbackRating = null;
            } else {
                String action = feedbackRating ? "tap rate the app" : "tap yes";
                android.support.v4.media.a_2.logEvent(appComponent, "feedback", feedbackGiven, action);

                if (feedbackRating) {
                    openPlayStore();
                } else {
                    FeedbackPresenter feedbackScreen = new FeedbackPresenter(appComponent);
                    appComponent.getCachedView().navigateToModel(feedbackScreen);
                }
                feedbackRating = null;
            }
        }
    }

    /**
     * Each event refreshes only the sections it affects; ACCOUNT_INFO refreshes three of them, and
     * events not listed fall through to default. After the switch, every event except
     * DIGITAL_CARD_READY_TO_LOAD runs ensureDigitalCardReady.
     */
    @Override
    public void onEvent(PluginEventListener.PluginEvent action) {
        switch (action) {

            case SHOP_WITH_POINTS:
                updatePoints();
                break;

            case PENDING_PAYMENT_ACTIVITY:
            case ACCOUNT_ACTIVITY_FETCH_ERROR:
            case ESTATEMENTS:
            case PDF_STATEMENTS_SERVICE:
            case ACCOUNT_ACTIVITY:
                updateRecentActivity();
                break;

            case ACCOUNT_INFO:
                updateAccountInfo();
                updateBanner();
                updateCardActions();
                break;
            case REWARDS:
                updateRewards();
                break;

            case AUTOMATIC_PAYMENT:
                updateAutopayStatus();
                break;

            case OFFERS:
                updateOffers();
                break;

            default:
                break;
        }

        if (action != PluginEventListener.PluginEvent.DIGITAL_CARD_READY_TO_LOAD) {
            this.ensureDigitalCardReady();
        }
    }

    /**
     * Sets the paperless footer. A failed e-statement load with no delivery type hides it,
     * electronic delivery calls hidePaperlessFooterAndShow, and an enabled PDF statements flag
     * shows enrollment; otherwise it is hidden. The PDF flag is read live here, unlike
     * useFallback.
     */
    public void updateActivity(EStatementPresenter eStatements) {
        AccountView view = viewRef.get();
        if (view == null) return;
        if (eStatements.getStatus() == LoadState.LOAD_FAILED && eStatements.getDeliveryType() == null) {
            view.hidePaperlessFooter();
        } else if (appComponent.getEStatementPresenter().isElectronic()) {
            view.hidePaperlessFooterAndShow();
        } else if (appComponent.getPdfStatementsLoader().isPdfStatementsEnabled()) {
            view.showPaperlessEnrollment();
        } else {
            view.hidePaperlessFooter();
        }
    }
}
