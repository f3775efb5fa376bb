/*
 * Builds and fills the apply interstitial screen. The constructor inflates the layout, looks up
 * every child view and wires click listeners; each listener forwards through a static dispatch
 * helper to a private handler, which calls the ApplyPresenter listener if one is set.
 * bind(ConfigManager) must run first. It reads the banner feature flag, styles the root, and fills
 * the header or banner area, the three cards, the numbered secondary rows, the buttons and the
 * legal text from "apply"/"interstitial" content. bindBanner depends on the flag that bind stores,
 * and getDiscountAgreementDialog depends on the text that bindButtons stores.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

public class ApplyView extends RelativeLayout {

    public ImageView cardArt;
    public ImageView topBanner;
    public AppCompatButton applyButton;
    public AppCompatButton loginButton;
    public AppCompatButton termsButton;
    public AppCompatButton privacyButton;
    public AppCompatButton discountAgreementButton;
    public TextView titleView;
    public TextView headerTitle;
    public TextView headerSubtitle;
    public TextView topCardTitle;
    public TextView midCardTitle;
    public TextView botCardTitle;
    public TextView topCardSubtitle;
    public TextView midCardSubtitle;
    public TextView botCardSubtitle;
    public TextView oneTitle;
    public TextView oneDescription;
    public TextView twoTitle;
    public TextView twoDescription;
    public TextView threeTitle;
    public TextView threeDescription;
    public TextView fourTitle;
    public TextView fourDescriptionView;
    public TextView privacyLabel;
    public ViewGroup topCardGroup;
    public ViewGroup midCardGroup;
    public ViewGroup botCardGroup;
    public ViewGroup titleGroup;

    /**
     * Content for the discount agreement, captured in bindButtons. getDiscountAgreementDialog
     * reads it, so it stays null until bind has run.
     */
    public LocalizedText discountAgreementText;
    /**
     * Receives every click. Each handler checks it for null, so clicks before setListener do
     * nothing.
     */
    public ApplyPresenter listener;
    /**
     * Value of the "applyInterstitialBanner" feature, false when absent. bind sets it, and
     * bindBanner reads it again to pick which image slot to fill.
     */
    public boolean applyBannerEnabled;

    /**
     * Link span for the first privacy link in the legal text. bindLegalText attaches this single
     * instance over the replaced link text.
     */
    public final ClickableSpan syncbPrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            if (listener != null) {
                listener.openApplyPrivacy();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Keeps the link free of an underline. The link color comes from the span color passed
            // to ConfigManager.applySpan.
            ds.setUnderlineText(false);
        }
    };

    /**
     * Works like the span above but routes to openClientPrivacy, and is attached over the second
     * link text.
     */
    public final ClickableSpan clientPrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            if (listener != null) {
                listener.openClientPrivacy();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    /**
     * Inflation and listener wiring happen here, so the children exist right after construction
     * but hold no content until bind.
     */
    public ApplyView(Context context) {
        super(context);
        initView();
    }

    private void onPrimaryClick(View v) {
        if (listener != null) {
            listener.startApply();
        }
    }

    private void onSecondaryClick(View v) {
        if (listener != null) {
            listener.startLogin();
        }
    }

    private void onTermsClick(View v) {
        if (listener != null) {
            listener.openApplyTerms();
        }
    }

    /**
     * Reached from taps on threeDescription, the third secondary row's description, and calls
     * openTermsOfUse.
     */
    private void onPrivacyClick(View v) {
        if (listener != null) {
            listener.openTermsOfUse();
        }
    }

    /**
     * Reached from taps on privacyButton and calls openInternetPrivacy.
     */
    private void onLoginClick(View v) {
        if (listener != null) {
            listener.openInternetPrivacy();
        }
    }

    /**
     * Reached from discountAgreementButton. The presenter decides how to show the agreement, for
     * example via getDiscountAgreementDialog.
     */
    private void onApplyClick(View v) {
        if (listener != null) {
            listener.showDiscountAgreement();
        }
    }

    /**
     * Null or empty text hides the button with GONE, so it takes no layout space; any other text
     * shows it.
     */
    private void setBtnDiscountAgreementVisibility(String text) {
        if (TextUtils.isEmpty(text)) {
            discountAgreementButton.setVisibility(GONE);
        } else {
            discountAgreementButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Loads asynchronously into cardArt, showing the loading-card drawable until the image
     * arrives.
     */
    private void setCardImage(String url) {
        ImageLoader.loadImageAsync(url, cardArt, R.drawable.sypi_ic_loading_card);
    }

    /**
     * Takes the accessibility label from the banner so screen readers can describe the image.
     */
    private void setTopBanner(PromoBanner banner) {
        ImageLoader.loadImage(banner.getImageUrl(), topBanner);
        topBanner.setContentDescription(banner.getAccessibilityLabel());
    }

    public final void initView() {
        // Fills the parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true puts the layout's views directly under this RelativeLayout, which is
        // where findViews then searches.
        inflater.inflate(R.layout.sypi_apply_interstitial, this, true);
        // Must run before the listener lines below, which would otherwise dereference null fields.
        findViews();

        // Mapping from view to presenter call: apply goes to startApply, login to startLogin,
        // threeDescription to openTermsOfUse, terms to openApplyTerms, privacy to
        // openInternetPrivacy, and discount agreement to showDiscountAgreement.
        applyButton.setOnClickListener(v -> dispatchPrimaryClick(this, v));
        loginButton.setOnClickListener(v -> dispatchSecondaryClick(this, v));
        threeDescription.setOnClickListener(v -> dispatchPrivacyClick(this, v));
        termsButton.setOnClickListener(v -> dispatchTermsClick(this, v));
        privacyButton.setOnClickListener(v -> dispatchLoginClick(this, v));
        discountAgreementButton.setOnClickListener(v -> dispatchApplyClick(this, v));
    }

    /**
     * Looks up each child by id in the layout inflated by initView.
     */
    public final void findViews() {
        titleGroup = findViewById(R.id.titleGroup);
        titleView = findViewById(R.id.tvTitle);
        cardArt = findViewById(R.id.cardArt);
        topBanner = findViewById(R.id.topBanner);
        topCardGroup = findViewById(R.id.topCardGroup);
        midCardGroup = findViewById(R.id.midCardGroup);
        botCardGroup = findViewById(R.id.botCardGroup);
        topCardTitle = findViewById(R.id.tvTopCard);
        topCardSubtitle = findViewById(R.id.tvTopCardSubtitle);
        midCardTitle = findViewById(R.id.tvMidCard);
        midCardSubtitle = findViewById(R.id.tvMidCardSubtitle);
        botCardTitle = findViewById(R.id.tvBotCard);
        botCardSubtitle = findViewById(R.id.tvBotCardSubtitle);
        headerTitle = findViewById(R.id.tvHeader);
        headerSubtitle = findViewById(R.id.tvSubtitle);
        oneTitle = findViewById(R.id.tvOne);
        oneDescription = findViewById(R.id.tvOneLabel);
        twoTitle = findViewById(R.id.tvTwo);
        twoDescription = findViewById(R.id.tvTwoLabel);
        threeTitle = findViewById(R.id.tvThree);
        threeDescription = findViewById(R.id.tvThreeLabel);
        fourTitle = findViewById(R.id.tvFour);
        fourDescriptionView = findViewById(R.id.tvFourLabel);
        privacyLabel = findViewById(R.id.privacyLabel);

        applyButton = findViewById(R.id.btnApply);
        loginButton = findViewById(R.id.btnLogin);
        termsButton = findViewById(R.id.btnTerms);
        privacyButton = findViewById(R.id.btnPrivacy);
        discountAgreementButton = findViewById(R.id.btnDiscountAgreement);

        // Both start hidden. bind later shows exactly one of them, depending on the banner flag.
        titleGroup.setVisibility(GONE);
        topBanner.setVisibility(GONE);
    }

    public void setListener(ApplyPresenter listener) {
        this.listener = listener;
    }

    /**
     * Passes the stored agreement text and its accessibility label to a new bottom sheet. Before
     * bind, discountAgreementText is still null.
     */
    public DialogFragment getDiscountAgreementDialog() {
        return DiscountAgreementDialog.newInstance(
                discountAgreementText.getValue(), discountAgreementText.getAccessibilityLabel()
        );
    }

    public void bind(ConfigManager configManager) {
        // An absent key defaults to false, which selects header mode.
        applyBannerEnabled = configManager.getFeatures().getBoolean("applyInterstitialBanner", false);

        ThemeStyler s = configManager.getStyles();
        s.applyBackground(this);
        // titleGroup is styled even in banner mode, where it stays hidden.
        s.applyPrimaryBackground(titleGroup);

        // Banner mode shows only the top banner image, which stays empty until bindBanner. Header
        // mode builds the header text and shows titleGroup instead.
        if (applyBannerEnabled) {
            topBanner.setVisibility(VISIBLE);
        } else {
            bindHeader(configManager);
            titleGroup.setVisibility(VISIBLE);
        }

        // These three run in both modes and in this order; bindButtons also ends by filling the
        // legal text.
        bindCards(configManager);
        bindSecondaryContent(configManager);
        bindButtons(configManager);
    }

    /**
     * Must follow bind, since it reads applyBannerEnabled. In banner mode, the banner for
     * placement "apply_interstitial_page_top" goes into topBanner; otherwise the account page
     * banner's image goes into cardArt. A null lookup leaves the views as they were.
     */
    public void bindBanner(BannerConfig bannerConfig) {
        if (applyBannerEnabled) {
            PromoBanner banner = bannerConfig.findBannerInternal("apply_interstitial_page_top", null, true);
            if (banner != null) {
                setTopBanner(banner);
            }
        } else {
            PromoBanner banner = bannerConfig.findAccountPageBanner();
            if (banner != null) {
                setCardImage(banner.getImageUrl());
            }
        }
    }

    public final void bindHeader(ConfigManager configManager) {
        String title = configManager.getContent("apply", "interstitial", "headerTitle").getValue();
        String subtitle = configManager.getContent("apply", "interstitial", "headerSubtitle").getValue();
        // A newline separates title and subtitle, and only the subtitle is bolded. Example: title
        // "Apply" has length 5 and the newline sits at 5, so index is 6 and a subtitle "Now" is
        // bold over 6 to 9.
        SpannableStringBuilder builder = new SpannableStringBuilder(title)
                .append("\n");
        int index = builder.length();
        builder.append(subtitle);
        // EXCLUSIVE_INCLUSIVE makes text later inserted at the end bold as well.
        builder.setSpan(new StyleSpan(Typeface.BOLD), index, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        titleView.setText(builder);
    }

    public final void bindCards(ConfigManager configManager) {
        Resources res = getResources();
        ThemeStyler s = configManager.getStyles();
        int primaryColor = s.getPrimaryColor();
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource. The one instance then serves as background for
        // all three card titles.
        GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.sypi_bullet_bg);
        bg.mutate();
        // SRC_ATOP paints the primary color only over the drawable's opaque pixels, keeping its
        // shape.
        bg.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        // A card shows only when its title content is non-empty; an empty title hides the whole
        // card group. buildCardText puts title and subtitle into one TextView, while the separate
        // subtitle view is styled from the card's description content.
        String text = configManager.getContent("apply", "interstitial", "topCardTitle").getValue();
        if (TextUtils.isEmpty(text)) {
            topCardGroup.setVisibility(GONE);
        } else {
            topCardTitle.setText(buildCardText(configManager, "topCardTitle", "topCardSubtitle"));
            topCardTitle.setBackground(bg);
            configManager.getContent("apply", "interstitial", "topCardDescription").applyTextStyle(topCardSubtitle);
        }

        text = configManager.getContent("apply", "interstitial", "middleCardTitle").getValue();
        if (TextUtils.isEmpty(text)) {
            midCardGroup.setVisibility(GONE);
        } else {
            midCardTitle.setText(buildCardText(configManager, "middleCardTitle", "middleCardSubtitle"));
            midCardTitle.setBackground(bg);
            configManager.getContent("apply", "interstitial", "middleCardDescription").applyTextStyle(midCardSubtitle);
        }

        text = configManager.getContent("apply", "interstitial", "bottomCardTitle").getValue();
        if (TextUtils.isEmpty(text)) {
            botCardGroup.setVisibility(GONE);
        } else {
            botCardTitle.setText(buildCardText(configManager, "bottomCardTitle", "bottomCardSubtitle"));
            botCardTitle.setBackground(bg);
            configManager.getContent("apply", "interstitial", "bottomCardDescription").applyTextStyle(botCardSubtitle);
        }
    }

    /**
     * Builds two lines in one string: the title in the sypi_title_1 appearance, a newline, then
     * the subtitle in sypi_title_3. The on-primary color covers everything so the text reads
     * against the tinted bullet background.
     */
    public final SpannableStringBuilder buildCardText(ConfigManager configManager, String titleName,
                                                      String subtitleName) {
        String title = configManager.getContent("apply", "interstitial", titleName).getValue();
        String subtitle = configManager.getContent("apply", "interstitial", subtitleName).getValue();
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.sypi_title_1), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        // index is the first character after the newline, so the subtitle span starts exactly at
        // the subtitle. For the title "Pay" it is 4.
        int index = builder.length();
        builder.append(subtitle);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.sypi_title_3), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int onPrimaryColor = configManager.getStyles().getOnPrimaryColor();
        // Added last and across the whole range, so it also covers the newline.
        builder.setSpan(new ForegroundColorSpan(onPrimaryColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Title rows take only the content's text color, while headers and descriptions are filled via
     * applyToTextView.
     */
    public final void bindSecondaryContent(ConfigManager configManager) {
        configManager.getContent("apply", "interstitial", "secondaryHeaderTitle").applyToTextView(headerTitle);
        configManager.getContent("apply", "interstitial", "secondaryHeaderSubtitle").applyToTextView(headerSubtitle);
        configManager.getContent("apply", "interstitial", "oneTitle").applyTextColor(oneTitle);
        configManager.getContent("apply", "interstitial", "oneDescription").applyToTextView(oneDescription);
        configManager.getContent("apply", "interstitial", "twoTitle").applyTextColor(twoTitle);
        configManager.getContent("apply", "interstitial", "twoDescription").applyToTextView(twoDescription);
        configManager.getContent("apply", "interstitial", "threeTitle").applyTextColor(threeTitle);
        configManager.getContent("apply", "interstitial", "threeDescription").applyToTextView(threeDescription);
        // The link-out icon marks the third description as tappable; initView wires its click. The
        // icon is tinted with the primary color and placed to the right of the text.
        Drawable drawable = getResources().getDrawable(R.drawable.sypi_linkout, getContext().getTheme());
        drawable.setTint(configManager.getStyles().getPrimaryColor());
        threeDescription.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        configManager.getContent("apply", "interstitial", "fourTitle").applyTextColor(fourTitle);
        configManager.getContent("apply", "interstitial", "fourDescription").applyToTextView(fourDescriptionView);
    }

    public final void bindButtons(ConfigManager configManager) {
        // Stored for later use by getDiscountAgreementDialog.
        discountAgreementText
                = configManager.getContent("apply", "interstitial", "discountAgreementText");

        // Continue gets the tertiary style; the other four buttons share the secondary style.
        configManager.getContent("apply", "interstitial", "continueButton").applyTertiaryButtonStyle(applyButton);
        configManager.getContent("apply", "interstitial", "loginButton").applySecondaryButtonStyle(loginButton);
        configManager.getContent("apply", "interstitial", "privacyButton").applySecondaryButtonStyle(privacyButton);
        configManager.getContent("apply", "interstitial", "termsButton").applySecondaryButtonStyle(termsButton);
        configManager.getContent("apply", "interstitial", "discountAgreementButton").applySecondaryButtonStyle(discountAgreementButton);

        // Visibility follows the agreement text itself, not the button's label content.
        setBtnDiscountAgreementVisibility(discountAgreementText.getValue());
        bindLegalText(configManager);
    }

    /**
     * Builds the bottom legal paragraph with two tappable links. In legalBottom,
     * "official_company_name" is replaced by the official company name, then each link placeholder
     * is replaced by its link text, and a clickable span is set over each link's range.
     */
    public final void bindLegalText(ConfigManager configManager) {
        ThemeStyler styles = configManager.getStyles();
        LocalizedText legalBottom = configManager.getContent("apply", "interstitial", "legalBottom");
        LocalizedText syncbLinkText = configManager.getContent("apply", "interstitial", "syncbPrivacyLinkText");
        LocalizedText clientLinkText = configManager.getContent("apply", "interstitial", "clientPrivacyLinkText");

        String text = legalBottom.getValue();
        // Empty legal text hides the label and skips all span work.
        if (TextUtils.isEmpty(text)) {
            privacyLabel.setVisibility(GONE);
            return;
        }

        String officialCompanyName = configManager.getOfficialCompanyName();
        text = text.replace("official_company_name", officialCompanyName);

        String syncbPrivacyLinkText = syncbLinkText.getValue();
        String clientPrivacyLinkText = clientLinkText.getValue();

        // The start is found before replacement, and the end is the start plus the link text's
        // length, so the range covers the inserted text. Example: "See syncb_privacy_link_text and
        // client_privacy_link_text" with link text "Privacy" gives 4 to 11.
        int syncbStartIndex = text.indexOf("syncb_privacy_link_text");
        int syncbEndIndex = syncbStartIndex + syncbPrivacyLinkText.length();

        text = text.replaceAll("syncb_privacy_link_text", syncbPrivacyLinkText);

        // Searched after the first replacement, so the index is measured in the text as shown. In
        // the example above it is 16, once "Privacy" has replaced the first placeholder.
        int clientPrivacyStartIndex = text.indexOf("client_privacy_link_text");
        int clientPrivacyEndIndex = clientPrivacyStartIndex + clientPrivacyLinkText.length();

        text = text.replaceAll("client_privacy_link_text", clientPrivacyLinkText);

        // The plain text is set first. The two applySpan calls then add the link color and click
        // handling over the computed ranges.
        privacyLabel.setTextColor(styles.getOnBackgroundColor());
        privacyLabel.setText(text);

        int spanColor = styles.getPrimaryColor();
        ConfigManager.applySpan(privacyLabel, syncbStartIndex, syncbEndIndex, spanColor, syncbPrivacySpan);
        ConfigManager.applySpan(privacyLabel, clientPrivacyStartIndex, clientPrivacyEndIndex, spanColor, clientPrivacySpan);

        // The label is shown only once the text and links are in place.
        privacyLabel.setVisibility(VISIBLE);
    }

    /**
     * Each of the six static helpers forwards the clicked view to one private handler on the given
     * ApplyView; the lambdas in initView call them.
     */
    public static void dispatchApplyClick(ApplyView view, View clicked) {
        view.onApplyClick(clicked);
    }

    public static void dispatchLoginClick(ApplyView view, View clicked) {
        view.onLoginClick(clicked);
    }

    public static void dispatchTermsClick(ApplyView view, View clicked) {
        view.onTermsClick(clicked);
    }

    public static void dispatchPrivacyClick(ApplyView view, View clicked) {
        view.onPrivacyClick(clicked);
    }

    public static void dispatchSecondaryClick(ApplyView view, View clicked) {
        view.onSecondaryClick(clicked);
    }

    public static void dispatchPrimaryClick(ApplyView view, View clicked) {
        view.onPrimaryClick(clicked);
    }
}
