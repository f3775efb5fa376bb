package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;

import java.util.List;

import androidx.core.widget.TextViewCompat;

/**
 * Custom CoordinatorLayout so the BottomSheetBehavior attached to bottomSheet can act on it. Views
 * are public fields filled in by setupViews(), so they stay null until initialize() has run.
 */
public class AccountView extends CoordinatorLayout {

    /**
     * Gets its listener from setActions() and its configuration from bindContent().
     */
    public FeedbackCard presenter;
    public ViewGroup upperLayout;
    public LinearLayout bottomSheet;
    public TextView accountEndingText;
    public TextView greetingText;
    public TextView switchCardButton;
    public BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    public ExtendedFloatingActionButton digitalCardButton;
    public CardView activityCard;
    public CardView statusCard;
    public CardView offerCard;
    public CardView unfreezeCard;
    public TextView unfreezeText;
    public ImageView snowflakeIcon;
    public View unfreezeBorder;

    public ViewGroup activityMessageContainer;
    public TextView activityMessageText;
    public CardView swpCard;
    public CardView paymentCard;
    /**
     * Not bound to a view. bindContent() fills it with configured text, and bindSummary() and
     * buildPaymentDescription() read its value and accessibility label.
     */
    public LocalizedText minimumDueLabel;
    public TextView minimumDueText;
    public TextView availableBalanceText;
    public TextView accountBalanceText;
    public TextView daysTillDueText;
    public TextView paymentDueLabel;
    public TextView accountBalanceLabel;
    /**
     * Filled by bindContent() like minimumDueLabel. It is read when the available-balance line and
     * the payment card description are built.
     */
    public LocalizedText availableBalanceLabel;
    public Group paymentInfoGroupOne;
    public Group paymentInfoGroupTwo;
    public Group paymentErrorGroup;
    public TextView paymentCardErrorText;
    public TextView autoPayPrefixText;
    public TextView autoPayStatusText;
    public TextView enrollAutoPayText;
    /**
     * The four auto-pay texts are filled by bindAutoPay(). setAutoPayEnrolled() later copies one
     * matching pair into the status and enroll views.
     */
    public LocalizedText autoPayOffText;
    public LocalizedText autoPayOnText;
    public LocalizedText autoPayEnrollText;
    public LocalizedText autoPayScheduledText;
    public Group enrollAutoPayGroup;

    /**
     * Receives every click forwarded by bindClickListeners() and the onEmpty() call in
     * onAttachedToWindow(). It must be set before the view is attached or any view is tapped.
     */
    public AccountPresenter actions;

    public ImageView ivCreditCard;

    public AppCompatButton makePaymentButton;

    public TextView shopPointsLabel;
    public TextView shopPointsLink;
    public TextView shopPointsErrorText;
    public TextView shopPointsAmountText;
    public TextView shopPointsDescText;
    public TextView shopPointsRetryButton;
    public ProgressBar shopPointsProgressView;

    public TextView paymentRetryButton;
    public CardView cashBackRewardsCard;
    public ProgressBar paymentProgressView;
    public ImageView pastDueIcon;
    public TextView activityLabel;
    public TextView activityErrorText;
    public TextView activityRetryButton;
    public ProgressBar activityProgressView;
    public View divider;
    /**
     * Loaded once in setupViews(). bindPaperless() tints it and showPaperlessEnrollment() puts it
     * on the footer, so both depend on that lookup.
     */
    public Drawable roundedEdgesDrawable;

    public View paperlessCardFooter;
    public TextView paperlessLabel;
    public ImageView paperlessIcon;
    public ImageView paperlessCaret;
    public TextView viewStatementsLink;
    public TextView rewardsLabel;
    public ImageView rewardsCaret;
    /**
     * Shows the rewards values through bindRewards(). rewardsProgressView2 below is the spinner
     * shown while those values load.
     */
    public RewardsProgressView rewardsProgressView;
    public ProgressBar rewardsProgressView2;
    public TextView rewardsDisclaimer;
    public TextView rewardsErrorText;
    public TextView rewardsRetryButton;
    public ImageView activityCaret;
    public TextView currentBalanceDisclaimer;
    public CardView rewardsCard;

    public OffersPresenter offersPresenter;
    public CashBackCard rewardsPresenter;

    /**
     * Stores the three card presenters before setupViews(), because setupViews() finds the views
     * that bindClickListeners() then wires. The click lambdas read actions only when a tap
     * happens, so setActions() can follow this call but must come before any tap.
     */
    public void initialize(FeedbackCard presenter, OffersPresenter offersPresenter, CashBackCard rewardsPresenter) {
        this.presenter = presenter;
        this.offersPresenter = offersPresenter;
        this.rewardsPresenter = rewardsPresenter;
        setupViews();
        bindClickListeners();
    }

    public AccountView(Context context) {
        super(context);
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // findViewById on this can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_account_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Requires initialize() to have run first, since presenter and rewardsPresenter are null until
     * then.
     */
    public void setActions(AccountPresenter actions) {
        this.actions = actions;
        presenter.setListener(actions);
        rewardsPresenter.setListener(actions);
    }

    /**
     * Cash-back path of showRewardsLoadingFor(): loading is delegated to the cash-back presenter
     * instead of the rewards card views.
     */
    public void refreshRewards() {
        rewardsPresenter.showLoading();
    }

    /**
     * Cash-back path of showRewardsErrorFor(). The error message is not passed on, so the
     * presenter shows its own error state.
     */
    public void refreshCashBackRewards() {
        rewardsPresenter.showError();
    }

    /**
     * Gives the bottom sheet a peek height equal to the space under the header. For example, a
     * 2000 px tall view with an 800 px header gets a 1200 px peek. The method runs on every global
     * layout pass, so the peek height follows header height changes.
     */
    private void updatePeekHeight() {
        int upperHeight = getUpperLayoutHeight();
        int totalHeight = getHeight();

        bottomSheetBehavior.setPeekHeight(totalHeight - upperHeight);
    }

    public int getUpperLayoutHeight() {
        return upperLayout.getHeight();
    }

    /**
     * Needs bottomSheet, digitalCardButton and the header views to be found already, which is why
     * setupViews() calls it last.
     */
    public final void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // BottomSheetBehavior reports offsets from 0 when collapsed to 1 when expanded.
                // Past halfway the floating button shrinks to its icon, and below that it extends
                // with its label.
                if (slideOffset > 0.5) {
                    digitalCardButton.shrink();
                } else {
                    digitalCardButton.extend();
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // When expanded, the header image, greeting and account ending are removed from
                // accessibility traversal, and collapsing restores them. Other states, such as
                // dragging or settling, keep whatever was last set.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ivCreditCard.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    greetingText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    accountEndingText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    ivCreditCard.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    greetingText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    accountEndingText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        });
        setupLayoutListener();
    }

    /**
     * The listener is added and never removed, so it runs for the life of the view tree observer.
     */
    public void setupLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(this::updatePeekHeight);
    }

    /**
     * Each lambda reads the actions field at tap time, not when it is bound. The activity and
     * payment retry buttons both call the same onRetry().
     */
    public final void bindClickListeners() {
        ivCreditCard.setOnClickListener(v -> actions.onDigitalCardTapped());
        activityCard.setOnClickListener(v -> actions.onActivityTapped());
        activityRetryButton.setOnClickListener(v -> actions.onRetry());
        makePaymentButton.setOnClickListener(v -> actions.onPaymentTapped());
        switchCardButton.setOnClickListener(v -> actions.onSwitchCardTapped());
        digitalCardButton.setOnClickListener(v -> actions.onDigitalCardButtonTapped());
        paymentRetryButton.setOnClickListener(v -> actions.onRetry());
        enrollAutoPayText.setOnClickListener(v -> actions.onAutopayTapped());
        shopPointsRetryButton.setOnClickListener(v -> actions.onShopPointsRetryTapped());
        shopPointsLink.setOnClickListener(v -> actions.onShopNowTapped());
        rewardsRetryButton.setOnClickListener(v -> actions.onRewardsRetryTapped());
        rewardsCard.setOnClickListener(v -> actions.onRewardsTapped());
        paperlessCardFooter.setOnClickListener(v -> actions.onStatementsTapped());
    }

    /**
     * Only puts the offers card into its loading state. It does not fetch anything itself.
     */
    public void notifyAttached() {
        offersPresenter.showLoading();
    }

    public void onRewardsSelected(int rewardsSelected) {
        rewardsPresenter.showBalance(rewardsSelected);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.actions.onEmpty();
    }

    /**
     * Null or empty text hides the view. A later non-empty value sets the text but does not set
     * visibility back to VISIBLE.
     */
    public void setAccountEndingText(String accountEndingText) {
        if(TextUtils.isEmpty(accountEndingText)) {
            this.accountEndingText.setVisibility(GONE);
        }else {
            this.accountEndingText.setText(accountEndingText);
        }
    }

    public void setCardImage(String cardImage) {
        // Loads the image asynchronously into the header card view and shows the loading-card
        // drawable in the meantime.
        ImageLoader.loadImageAsync(cardImage, this.ivCreditCard, R.drawable.sypi_ic_loading_card);
    }

    public void setGreetingMessage(String greetingMessage) {
        this.greetingText.setText(greetingMessage);
    }

    public void setSwitchCardVisible(boolean visible) {
        switchCardButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only acts when past due: it replaces the due text and shows the warning icon. When not past
     * due, both stay as left by applyPaymentTheme() or bindSummary().
     */
    public void bindPastDue(ConfigManager tutorialModel, boolean isPastDue) {
        if(isPastDue) {
            tutorialModel.getContent("account", "home", "summary", "paymentPastDueText").applyToTextView(daysTillDueText);
            pastDueIcon.setVisibility(VISIBLE);
        }
    }

    public void showOffers(List<Offer> offers) {
        offersPresenter.showOffers(offers);
    }

    /**
     * Picks the on/scheduled or off/enroll text pair cached by bindAutoPay(), so bindContent()
     * must have run first. It always shows the auto-pay group afterwards. hideAutoPay() reverses
     * that.
     */
    public void setAutoPayEnrolled(boolean autoPayEnrolled) {
        if (autoPayEnrolled) {
            autoPayOnText.applyTextAndDescription(autoPayStatusText);
            autoPayScheduledText.applyTextAndDescription(enrollAutoPayText);
        } else {
            autoPayOffText.applyTextAndDescription(autoPayStatusText);
            autoPayEnrollText.applyTextAndDescription(enrollAutoPayText);
        }
        enrollAutoPayGroup.setVisibility(VISIBLE);
    }

    /**
     * Themes the whole screen and loads configured text for each card, then delegates to the
     * per-card bind methods and the three presenters. It stores minimumDueLabel and
     * availableBalanceLabel, and bindAutoPay() stores the auto-pay texts, for later use by
     * bindSummary() and setAutoPayEnrolled().
     */
    public void bindContent(ConfigManager tutorialModel, boolean hasShopPointsContent) {
        ThemeStyler styles = tutorialModel.getStyles();
        styles.applyPrimaryBackgroundColor(this);

        styles.applySurfaceBackground(unfreezeCard);
        styles.applyTextOnSurface(unfreezeText);
        styles.applyImageTint(snowflakeIcon, "primary");
        styles.applyPrimaryBackgroundColor(unfreezeBorder);

        styles.applySurfaceBackground(activityCard);
        styles.applySurfaceBackground(offerCard);
        styles.applyTextOnSurface(activityErrorText);
        styles.applyImageTint(activityCaret, "primary");
        styles.tintProgressBarPrimary(activityProgressView);
        // The bottom sheet's background drawable is tinted in place rather than replaced, so the
        // drawable set by the layout keeps its shape.
        bottomSheet.getBackground().setTint(styles.getBackgroundColor());
        applyPaymentTheme(tutorialModel, styles);
        bindStatusCard(tutorialModel);

        minimumDueLabel = tutorialModel.getContent("account", "home", "summary", "minimumPaymentDueText");

        LocalizedText activityTitleText = tutorialModel.getContent("account", "home", "activity", "header");
        activityTitleText.applyToTextView(activityLabel);
        activityCard.setContentDescription(activityTitleText.getAccessibilityLabel());
        tutorialModel.getContent("account", "home", "activity", "emptyText").applyToTextView(activityMessageText);
        tutorialModel.getContent("account", "home", "card", "retryButton").applyToTextView(activityRetryButton);
        activityRetryButton.setTextColor(styles.getColor("primary", Color.RED));
        availableBalanceLabel = tutorialModel.getContent("account", "home", "summary", "availableBalanceText");

        // Shop points content decides visibility of rewardsCard, while the offers card depends on
        // the offersV2 feature flag, which defaults to false and so hides the card when absent.
        rewardsCard.setVisibility(hasShopPointsContent ? VISIBLE : GONE);
        offerCard.setVisibility(tutorialModel.getFeatures().getBoolean("offersV2", false) ? VISIBLE : GONE);
        offersPresenter.applyTheme(tutorialModel);
        presenter.bind(tutorialModel);
        rewardsPresenter.applyStyle(tutorialModel);
        bindPaperless(tutorialModel);
        bindAutoPay(tutorialModel);
        bindShopPoints(tutorialModel);
        bindRewards(tutorialModel);

        // One on-primary color list tints both the text and the compound drawables of the
        // switch-card button, falling back to white when the palette has no onPrimary entry.
        ColorStateList onPrimaryColor = ColorStateList.valueOf(styles.getPaletteColor("onPrimary", Color.WHITE));
        switchCardButton.setText(tutorialModel.getContent("account", "home", "switchCardButton").getValue());
        switchCardButton.setTextColor(onPrimaryColor);
        TextViewCompat.setCompoundDrawableTintList(switchCardButton, onPrimaryColor);
    }

    /**
     * The status card is shown only when the accountPageStatus feature flag is true, and it is
     * hidden when the flag is false or absent.
     */
    public final void bindStatusCard(ConfigManager tutorialModel) {
        if (!tutorialModel.getFeatures().getBoolean("accountPageStatus", false)) {
            statusCard.setVisibility(GONE);
            return;
        }
        statusCard.setVisibility(VISIBLE);
        // Unlike the other color lookups in this file, which fall back to red, the stripe falls
        // back to blue when the style has no primary color.
        statusCard.findViewById(R.id.cardStripe).setBackgroundColor(tutorialModel.getStyles().getColor("primary", Color.BLUE));
        ImageView infoIcon = (ImageView) statusCard.findViewById(R.id.ivInfo);
        tutorialModel.getStyles().applyImageTint(infoIcon, "primary");
        TextView statusText = (TextView) statusCard.findViewById(R.id.tvStatus);
        tutorialModel.getContent("account", "home", "accountPageStatus").applyToTextView(statusText);
        // The listener reads the status text when tapped, so it passes whatever the text view
        // shows at that moment.
        statusCard.setOnClickListener(v -> actions.onInfoBoxTapped(statusText.getText().toString()));
    }

    /**
     * Sets default payment card text and colors. It ends by hiding the past-due icon, so
     * bindPastDue() must come after bindContent() for the icon to stay visible.
     */
    public final void applyPaymentTheme(ConfigManager tutorialModel, ThemeStyler styles) {
        styles.tintProgressBarPrimary(paymentProgressView);
        styles.applySurfaceBackground(paymentCard);
        styles.applyTextOnSurface(availableBalanceText);
        styles.applyTextOnSurface(accountBalanceText);
        styles.applyTextOnSurface(minimumDueText);
        tutorialModel.getContent("account", "home", "summary", "makePaymentButton").applyToTextView(makePaymentButton);
        tutorialModel.getContent("account", "home", "summary", "currentBalanceHeader").applyToTextView(accountBalanceLabel);
        tutorialModel.getContent("account", "home", "summary", "paymentDueHeader").applyToTextView(paymentDueLabel);
        // Both lines write to daysTillDueText, so the second text is the one left shown until
        // bindSummary() or bindPastDue() replaces it.
        tutorialModel.getContent("account", "home", "summary", "noPaymentDueLabel").applyToTextView(daysTillDueText);
        tutorialModel.getContent("account", "home", "summary", "paymentPastDueText").applyToTextView(daysTillDueText);
        tutorialModel.getContent("account", "home", "card", "retryButton").applyToTextView(paymentRetryButton);
        tutorialModel.getContent("account", "home", "summary", "currentBalanceDisclaimerText").applyToTextView(currentBalanceDisclaimer);
        paymentRetryButton.setTextColor(styles.getColor("primary", Color.RED));
        paymentCardErrorText.setTextColor(styles.getColor("onSurface", Color.BLACK));
        pastDueIcon.setVisibility(GONE);
    }

    /**
     * Shows the footer and tints roundedEdgesDrawable, which setupViews() must already have
     * loaded. The showPaperlessEnrollment() and hidePaperlessFooterAndShow() calls later choose
     * which footer parts are visible.
     */
    public final void bindPaperless(ConfigManager tutorialModel) {
        roundedEdgesDrawable.setTint(tutorialModel.getStyles().getQuaternaryColor());
        paperlessCardFooter.setVisibility(VISIBLE);
        tutorialModel.getStyles().applyImageTint(activityCaret, "primary");
        tutorialModel.getStyles().applyBackgroundColor(paperlessCardFooter, "quaternary");
        tutorialModel.getContent("account", "home", "activity", "goPaperlessLabel").applyToTextView(paperlessLabel);
        // The statements link shows only the raw value of the enrolled label, without the extra
        // handling that applyToTextView gives the other labels.
        String enrolledLabel = tutorialModel.getContent("account", "home", "activity", "goPaperlessEnrolledLabel").getValue();
        viewStatementsLink.setText(enrolledLabel);
        viewStatementsLink.setTextColor(tutorialModel.getStyles().getPrimaryColor());
    }

    /**
     * Only the prefix is written to a view here. The four status texts are cached in fields so
     * that setAutoPayEnrolled() can choose between them once enrollment is known.
     */
    public final void bindAutoPay(ConfigManager tutorialModel) {
        enrollAutoPayText.setTextColor(tutorialModel.getStyles().getPrimaryColor());
        tutorialModel.getStyles().applyTextOnSurface(autoPayPrefixText);
        tutorialModel.getStyles().applyTextOnSurface(autoPayStatusText);
        tutorialModel.getContent("account", "home", "summary", "autoPayPrefix").applyTextAndDescription(autoPayPrefixText);
        autoPayOffText = tutorialModel.getContent("account", "home", "summary", "autoPayOff");
        autoPayOnText = tutorialModel.getContent("account", "home", "summary", "autoPayOn");
        autoPayEnrollText = tutorialModel.getContent("account", "home", "summary", "autoPayEnroll");
        autoPayScheduledText = tutorialModel.getContent("account", "home", "summary", "autoPayScheduled");
    }

    /**
     * With freezing disabled, the card is hidden and no status fetch is started. Otherwise a fresh
     * fetch is queued through session.execute, but what the card shows depends only on the
     * isFrozen argument, not on that fetch.
     */
    public void bindUnfreezeCard(SypiSdk session, ConfigManager tutorialModel, boolean isFrozen) {
        if (!session.getFreezeController().isFreezeCardEnabled()) {
            unfreezeCard.setVisibility(GONE);
            return;
        }
        session.execute(session.getFreezeController()::fetchFrozenStatus);
        if (isFrozen) {
            unfreezeText.setText(tutorialModel.getContent("freezeUnfreezeCard", "unfreezeYourCardButton").getValue());
            unfreezeCard.setOnClickListener(v -> actions.onUnfreezeTapped());
            unfreezeCard.setVisibility(VISIBLE);
            return;
        }
        unfreezeCard.setVisibility(GONE);
    }

    /**
     * Enables payment only for a positive balance, found by stripping dollar signs, commas and
     * dots and reading what is left as an integer. For example, "$1,234.56" becomes 123456 and
     * enables the button, while "$0.00" becomes 0 and a leading minus gives a negative value; both
     * disable it.
     */
    public final void showMakePaymentState(String accountBalanceString) {
        String customerInput = accountBalanceString.replaceAll("[$,.]", "");
        // An input made only of stripped characters becomes "0", so the parse below still gets a
        // number.
        if(TextUtils.isEmpty(customerInput)) customerInput = "0";
        int accountBalance;
        try{
            accountBalance = Integer.parseInt(customerInput);
        }catch(Throwable t){
            accountBalance = 0;
        }
        makePaymentButton.setEnabled(accountBalance > 0);
    }

    public void hidePaymentLoading() {
        paymentProgressView.setVisibility(GONE);
    }

    public void hideSwpCard() {
        swpCard.setVisibility(GONE);
    }

    public void hideOffersCard() {
        offerCard.setVisibility(GONE);
    }

    public void showCashBackCard() {
        cashBackRewardsCard.setVisibility(VISIBLE);
    }

    public void hideCashBackCard() {
        cashBackRewardsCard.setVisibility(GONE);
    }

    /**
     * Switches the activity card from loading or error to content and adds one row per
     * transaction. The list must be non-null, because size() is called on it.
     */
    public void bindActivity(List<Transaction> transactions, ConfigManager tutorialModel) {
        activityProgressView.setVisibility(View.GONE);
        activityRetryButton.setVisibility(View.INVISIBLE);
        activityErrorText.setVisibility(View.INVISIBLE);
        activityCard.setClickable(true);

        // Old rows are removed first, so calling this again replaces the list instead of appending
        // to it.
        activityMessageContainer.removeAllViews();
        if (transactions.size() > 0) {
            activityMessageText.setVisibility(GONE);
            activityMessageContainer.setVisibility(VISIBLE);
            // Each row is styled before it is bound and then added in list order. With three
            // transactions, only the row at index 2 has its divider hidden.
            for(int i = 0; i< transactions.size(); i++){
                Transaction transaction = transactions.get(i);
                TransactionItemView v = new TransactionItemView(getContext());
                v.applyStyles(tutorialModel);
                v.bindTransaction(transaction);
                activityMessageContainer.addView(v);
                // hide divider for last item
                if(i == transactions.size()-1) v.hideDivider();
            }
        } else {
            // An empty list shows the configured empty-activity text instead of the row container.
            activityMessageText.setVisibility(VISIBLE);
            activityMessageContainer.setVisibility(GONE);
        }
        activityCard.setClickable(true);
    }

    /**
     * Hides both info groups and the error group, shows the spinner and blocks taps on the payment
     * card until bindSummary() or showPaymentError() runs.
     */
    public void showPaymentLoading() {
        paymentInfoGroupOne.setVisibility(GONE);
        paymentInfoGroupOne.setVisibility(View.INVISIBLE);
        paymentInfoGroupTwo.setVisibility(GONE);
        paymentInfoGroupTwo.setVisibility(View.INVISIBLE);
        paymentErrorGroup.setVisibility(GONE);
        paymentProgressView.setVisibility(View.VISIBLE);
        paymentCard.setClickable(false);
    }

    /**
     * Themes the rewards card and loads its header, error, footer and retry text. It also passes
     * the configuration to rewardsProgressView, which displays the values later.
     */
    public final void bindRewards(ConfigManager tutorialModel) {
        tutorialModel.getStyles().applySurfaceBackground(rewardsCard);
        tutorialModel.getStyles().applyImageTint(rewardsCaret, "primary");
        tutorialModel.getStyles().tintProgressBarPrimary(rewardsProgressView2);

        tutorialModel.getContent("account", "home", "rewards", "headerText").applyToTextView(rewardsLabel);
        tutorialModel.getContent("account", "home", "rewards", "errorText").applyToTextView(rewardsErrorText);
        tutorialModel.getContent("account", "home", "rewards", "footerText").applyToTextView(rewardsDisclaimer);
        tutorialModel.getContent("account", "home", "card", "retryButton").applyToTextView(rewardsRetryButton);
        rewardsRetryButton.setTextColor(tutorialModel.getStyles().getColor("primary", Color.RED));
        rewardsProgressView.applyTheme(tutorialModel);
    }

    /**
     * Leaves loading or error for the content state. It hides the spinner and error, binds the
     * values, shows the label, caret and disclaimer, and makes the card tappable.
     */
    public void showRewards(RewardsProgressView.RewardsDisplay rewards) {
        rewardsProgressView2.setVisibility(View.GONE);
        rewardsRetryButton.setVisibility(View.INVISIBLE);
        rewardsErrorText.setVisibility(View.INVISIBLE);
        rewardsLabel.setVisibility(View.VISIBLE);
        rewardsProgressView.bindRewards(rewards);
        rewardsProgressView.setVisibility(View.VISIBLE);
        rewardsCaret.setVisibility(View.VISIBLE);
        rewardsDisclaimer.setVisibility(View.VISIBLE);
        rewardsRetryButton.setVisibility(View.GONE);
        rewardsCard.setClickable(true);
    }

    /**
     * Only themes and loads text for the shop points views. Their visibility is set by the three
     * showShopPoints* state methods below.
     */
    public final void bindShopPoints(ConfigManager tutorialModel) {
        tutorialModel.getStyles().tintProgressBarPrimary(shopPointsProgressView);
        tutorialModel.getContent("account", "home", "shopPoints", "header").applyToTextView(shopPointsLabel);
        tutorialModel.getContent("account", "home", "shopPoints", "footerText").applyToTextView(shopPointsDescText);
        tutorialModel.getContent("account", "home", "shopPoints", "errorText").applyToTextView(shopPointsErrorText);
        tutorialModel.getContent("account", "home", "shopPoints", "headerButton").applyToTextView(shopPointsLink);
        tutorialModel.getContent("account", "home", "card", "retryButton").applyToTextView(shopPointsRetryButton);
        shopPointsRetryButton.setTextColor(tutorialModel.getStyles().getColor("primary", Color.RED));
    }

    /**
     * Loading state: only the spinner is visible, and the other parts are INVISIBLE so they keep
     * their space and the card does not change size.
     */
    public void showShopPointsLoading() {
        shopPointsProgressView.setVisibility(View.VISIBLE);
        shopPointsErrorText.setVisibility(View.INVISIBLE);
        shopPointsRetryButton.setVisibility(View.INVISIBLE);
        shopPointsAmountText.setVisibility(View.INVISIBLE);
        shopPointsDescText.setVisibility(View.INVISIBLE);
    }

    /**
     * The amount is set before the view is shown. The retry button keeps the visibility it had
     * before and is not reset here.
     */
    public void showShopPointsAmount(String shopPoints) {
        shopPointsAmountText.setText(shopPoints);
        shopPointsProgressView.setVisibility(View.GONE);
        shopPointsErrorText.setVisibility(View.INVISIBLE);
        shopPointsAmountText.setVisibility(View.VISIBLE);
        shopPointsDescText.setVisibility(View.VISIBLE);
        shopPointsLink.setVisibility(View.VISIBLE);
    }

    public void showShopPointsError(String message) {
        shopPointsErrorText.setText(message);
        shopPointsProgressView.setVisibility(View.GONE);
        shopPointsErrorText.setVisibility(View.VISIBLE);
        shopPointsAmountText.setVisibility(View.INVISIBLE);
        shopPointsDescText.setVisibility(View.INVISIBLE);
        shopPointsRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * This also hides the paperless footer while loading, so a later showPaperlessEnrollment(),
     * hidePaperlessFooterAndShow() or bindPaperless() call is needed to bring it back.
     */
    public void showActivityLoading() {
        activityProgressView.setVisibility(View.VISIBLE);
        activityErrorText.setVisibility(View.INVISIBLE);
        activityRetryButton.setVisibility(View.INVISIBLE);
        activityMessageText.setVisibility(View.GONE);
        activityMessageContainer.setVisibility(View.GONE);
        paperlessCardFooter.setVisibility(View.GONE);
        activityCard.setClickable(false);
    }

    /**
     * The message is used as both the text and the content description, so screen readers read the
     * same error. The card stops taking taps, and only the retry button can be used.
     */
    public void showActivityError(String message) {
        activityMessageContainer.setVisibility(GONE);
        activityProgressView.setVisibility(View.GONE);
        activityMessageText.setVisibility(View.GONE);
        activityErrorText.setText(message);
        activityErrorText.setContentDescription(message);
        activityErrorText.setVisibility(View.VISIBLE);
        activityRetryButton.setVisibility(View.VISIBLE);
        activityCard.setClickable(false);
    }

    /**
     * Error state for the payment card: the past-due icon and both info groups are hidden, only
     * the error group is shown, and the card stops taking taps.
     */
    public void showPaymentError(String errorMessage) {
        this.paymentCardErrorText.setText(errorMessage);
        this.paymentCardErrorText.setContentDescription(errorMessage);
        pastDueIcon.setVisibility(View.GONE);
        paymentInfoGroupOne.setVisibility(GONE);
        paymentInfoGroupOne.setVisibility(View.INVISIBLE);
        paymentInfoGroupTwo.setVisibility(GONE);
        paymentInfoGroupTwo.setVisibility(View.INVISIBLE);
        paymentErrorGroup.setVisibility(VISIBLE);
        paymentCard.setClickable(false);
    }

    /**
     * CASH_BACK loading goes to the cash-back presenter, and every other type uses this view's own
     * rewards card.
     */
    public void showRewardsLoadingFor(RewardsType rewardsType) {
        if (rewardsType == RewardsType.CASH_BACK)
            refreshRewards();
        else
            showRewardsLoading();
    }

    /**
     * Same split as showRewardsLoadingFor(). For CASH_BACK the message is dropped, and other types
     * show it on the rewards card.
     */
    public void showRewardsErrorFor(RewardsType rewardsType, String message) {
        if (rewardsType == RewardsType.CASH_BACK)
            refreshCashBackRewards();
        else
            showRewardsError(message);
    }

    /**
     * The value view and disclaimer become INVISIBLE and keep their space, while the caret becomes
     * GONE. The card does not take taps until showRewards() runs.
     */
    public void showRewardsLoading() {
        rewardsProgressView2.setVisibility(View.VISIBLE);
        rewardsRetryButton.setVisibility(View.INVISIBLE);
        rewardsProgressView.setVisibility(View.INVISIBLE);
        rewardsDisclaimer.setVisibility(View.INVISIBLE);
        rewardsErrorText.setVisibility(View.INVISIBLE);
        rewardsCaret.setVisibility(GONE);
        rewardsCard.setClickable(false);
    }

    /**
     * A null account returns at once, leaving the card in its previous state. Otherwise it formats
     * the three amounts, fills the texts and shows both info groups. minimumDueLabel and
     * availableBalanceLabel must already be set by bindContent(), or reading their values fails.
     */
    public void bindSummary(ConfigManager tutorialModel, Account account, String daysTillDue) {
        if(account == null) return;
        String accountBalanceString = ExternalLinks.formatCurrencyString(account.getCurrentBalance());
        String availableBalanceString = ExternalLinks.formatCurrencyString(account.getAvailableCredit());
        String minimumDueString = ExternalLinks.formatCurrencyString(account.getMinPaymentDue());
        // The amount comes first, then the configured label, joined by one space, for example
        // "$25.00" followed by the minimum-due label text.
        minimumDueText.setText(String.format("%s %s", minimumDueString, minimumDueLabel.getValue()));

        // A null or empty daysTillDue falls back to the configured no-payment-due text.
        if(TextUtils.isEmpty(daysTillDue)) {
            tutorialModel.getContent("account", "home", "summary", "noPaymentDueLabel").applyToTextView(daysTillDueText);
        }else {
            daysTillDueText.setText(daysTillDue);
        }
        showMakePaymentState(accountBalanceString);

        accountBalanceText.setText(accountBalanceString);
        availableBalanceText.setText(String.format("%s %s", availableBalanceString, availableBalanceLabel.getValue()));
        paymentInfoGroupOne.setVisibility(VISIBLE);
        paymentInfoGroupTwo.setVisibility(VISIBLE);
        paymentCard.setClickable(false);
        // This has to run after the texts above are set, because buildPaymentDescription() reads
        // accountBalanceText and daysTillDueText back from the views.
        paymentCard.setContentDescription(buildPaymentDescription(availableBalanceString, minimumDueString));
    }

    /**
     * Joins four label and value pairs into one spoken description: current balance, available
     * balance, payment due and minimum due. The balance and due values are read from the views as
     * they stand, while the available and minimum amounts come from the arguments.
     */
    public String buildPaymentDescription(String availableBalanceString, String minimumDueString) {
        return String.format("%s %s, %s %s, %s %s, %s %s",
                accountBalanceLabel.getContentDescription(), accountBalanceText.getText(),
                availableBalanceLabel.getAccessibilityLabel(), availableBalanceString,
                paymentDueLabel.getContentDescription(), daysTillDueText.getText(),
                minimumDueLabel.getAccessibilityLabel(), minimumDueString);
    }

    /**
     * Uses the card hub button text when hasCardHub is true, and the digital card text otherwise.
     * The header card image takes that same text as its content description and becomes tappable.
     */
    public void bindDigitalCard(ConfigManager tutorialModel, boolean hasCardHub) {
        String digitalCardButtonText = hasCardHub
                ? tutorialModel.getContent("account", "home", "cardHub", "button").getValue()
                : tutorialModel.getContent("account", "home", "digitalCard", "button").getValue();

        digitalCardButton.setVisibility(View.VISIBLE);
        digitalCardButton.setText(digitalCardButtonText);
        digitalCardButton.setBackgroundTintList(ColorStateList.valueOf(tutorialModel.getStyles().getPrimaryColor()));
        digitalCardButton.setTextColor(tutorialModel.getStyles().getOnPrimaryColor());
        // The icon is tinted directly and an icon tint list is also set, both with the on-primary
        // color.
        digitalCardButton.getIcon().setTint(tutorialModel.getStyles().getOnPrimaryColor());
        digitalCardButton.setIconTint(ColorStateList.valueOf(tutorialModel.getStyles().getOnPrimaryColor()));
        ivCreditCard.setContentDescription(digitalCardButton.getText());
        ivCreditCard.setClickable(true);
    }

    /**
     * Error state for the non-cash-back rewards card. Both progress views are hidden, the message
     * and retry button are shown, and the card stops taking taps.
     */
    public void showRewardsError(String errorMessage) {
        rewardsErrorText.setText(errorMessage);
        rewardsProgressView.setVisibility(View.GONE);
        rewardsProgressView2.setVisibility(View.GONE);
        rewardsErrorText.setVisibility(View.VISIBLE);
        rewardsCaret.setVisibility(GONE);
        rewardsDisclaimer.setVisibility(View.INVISIBLE);
        rewardsRetryButton.setVisibility(View.VISIBLE);
        rewardsCard.setClickable(false);
    }

    public void hideAutoPay() {
        enrollAutoPayGroup.setVisibility(GONE);
    }

    /**
     * Enrollment mode for the footer: the rounded background with label, icon and caret, and the
     * statements link and divider hidden. hidePaperlessFooterAndShow() is its opposite.
     */
    public void showPaperlessEnrollment() {
        paperlessCardFooter.setVisibility(View.VISIBLE);
        paperlessCardFooter.setBackground(roundedEdgesDrawable);
        paperlessLabel.setVisibility(View.VISIBLE);
        paperlessCaret.setVisibility(View.VISIBLE);
        paperlessIcon.setVisibility(View.VISIBLE);
        viewStatementsLink.setVisibility(GONE);
        divider.setVisibility(GONE);
    }

    /**
     * Statements mode for the footer: the background is removed, the statements link and divider
     * are shown, and the enrollment parts are hidden.
     */
    public void hidePaperlessFooterAndShow() {
        paperlessCardFooter.setVisibility(View.VISIBLE);
        paperlessCardFooter.setBackground(null);
        viewStatementsLink.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        paperlessLabel.setVisibility(GONE);
        paperlessCaret.setVisibility(GONE);
        paperlessIcon.setVisibility(GONE);
    }

    public void hidePaperlessFooter() {
        paperlessCardFooter.setVisibility(GONE);
    }

    /**
     * Must run after the constructor has inflated the layout, since every lookup searches this
     * view's children. It ends with setupBottomSheet(), which needs bottomSheet, digitalCardButton
     * and the header views that are found above it.
     */
    public final void setupViews() {
        upperLayout = (ViewGroup) this.findViewById(R.id.upperLayout);
        bottomSheet = (LinearLayout) this.findViewById(R.id.bottomSheet);
        digitalCardButton = (ExtendedFloatingActionButton) this.findViewById(R.id.fabDigitalCard);
        ivCreditCard = findViewById(R.id.ivCreditCard);
        greetingText = findViewById(R.id.tvGreeting);
        switchCardButton = findViewById(R.id.tvSwitchCard);
        accountEndingText = findViewById(R.id.tvAccountEnding);
        paymentCard = findViewById(R.id.paymentCard);
        minimumDueText = findViewById(R.id.tvMinimumDue);
        daysTillDueText = findViewById(R.id.tvDaysTillDue);
        accountBalanceText = findViewById(R.id.tvAccountBalance);
        availableBalanceText = findViewById(R.id.tvAvailableBalance);
        accountBalanceLabel = findViewById(R.id.tvAccountBalanceLabel);
        paymentDueLabel = findViewById(R.id.tvPaymentDueLabel);
        makePaymentButton = findViewById(R.id.btnMakePayment);
        paymentInfoGroupOne = findViewById(R.id.paymentInfoGroupOne);
        paymentInfoGroupTwo = findViewById(R.id.paymentInfoGroupTwo);
        paymentErrorGroup = findViewById(R.id.paymentErrorGroup);
        paymentCardErrorText = findViewById(R.id.tvPaymentCardError);
        paymentRetryButton = findViewById(R.id.tvPaymentRetry);
        paymentProgressView = findViewById(R.id.paymentCardProgressView);

        divider = findViewById(R.id.divider);
        pastDueIcon = findViewById(R.id.ivPastDueIcon);
        activityMessageText = findViewById(R.id.tvActivityMessage);
        activityErrorText = findViewById(R.id.tvActivityError);
        activityRetryButton = findViewById(R.id.tvActivityRetry);
        activityProgressView = findViewById(R.id.activityProgressView);
        activityMessageContainer = findViewById(R.id.activityMessage);
        // Loads the drawable from resources rather than finding it in the layout. bindPaperless()
        // and showPaperlessEnrollment() then use this one instance.
        roundedEdgesDrawable = getResources().getDrawable(R.drawable.sypi_rounded_edges);
        activityCard = findViewById(R.id.activityCard);
        activityLabel = findViewById(R.id.tvActivityLabel);
        paperlessCardFooter = findViewById(R.id.paperlessCardFooter);

        paperlessLabel = findViewById(R.id.tvPaperlessLabel);
        paperlessIcon = findViewById(R.id.ivPaperlessIcon);
        paperlessCaret = findViewById(R.id.ivPaperlessCaret);
        viewStatementsLink = findViewById(R.id.tvViewStatementsLink);
        activityCaret = findViewById(R.id.ivActivityCaret);
        shopPointsLabel = findViewById(R.id.tvShopPointsLabel);
        unfreezeCard = findViewById(R.id.unfreezeCard);
        unfreezeText = findViewById(R.id.unfreezeYourCard);
        snowflakeIcon = findViewById(R.id.snowflake);
        unfreezeBorder = findViewById(R.id.unfreezeBorder);
        rewardsCard = findViewById(R.id.rewardsCard);
        rewardsLabel = findViewById(R.id.tvRewardsCardLabel);
        rewardsCaret = findViewById(R.id.rewardsCardCaret);
        rewardsProgressView = findViewById(R.id.rewardsProgressViewGroup);
        rewardsProgressView2 = findViewById(R.id.rewardsCardLoadingProgressView);
        rewardsDisclaimer = findViewById(R.id.tvRewardsCardDisclaimer);
        rewardsErrorText = findViewById(R.id.tvRewardsCardError);
        rewardsRetryButton = findViewById(R.id.rewardsCardRetry);

        statusCard = findViewById(R.id.statusCard);

        offerCard = findViewById(R.id.offerCard);
        shopPointsAmountText = findViewById(R.id.tvShopPointsAmount);
        shopPointsDescText = findViewById(R.id.tvShopPointsDesc);
        shopPointsLink = findViewById(R.id.tvShopPointsLink);
        shopPointsErrorText = findViewById(R.id.tvShopPointsError);

        shopPointsRetryButton = findViewById(R.id.tvShopPointsRetry);
        cashBackRewardsCard = findViewById(R.id.cashBackRewardsCard);
        shopPointsProgressView = findViewById(R.id.shopPointsLoadingProgressView);

        autoPayPrefixText = findViewById(R.id.tvAutoPayPrefix);
        autoPayStatusText = findViewById(R.id.tvAutoPayStatus);
        enrollAutoPayText = findViewById(R.id.tvEnrollAutoPay);
        currentBalanceDisclaimer = findViewById(R.id.tvCurrentBalanceDisclaimer);
        enrollAutoPayGroup = findViewById(R.id.enrollAutoPayGroup);
        swpCard = findViewById(R.id.swpCard);
        setupBottomSheet();
    }

    /**
     * Always throws UnsupportedOperationException and touches none of its arguments.
     */
    public static void onGreetingCopy(AccountView view, TextView greeting, View v) {
        throw new UnsupportedOperationException("No constructed ActionClickListener has kind 1");
    }
}
