/*
 * Shows the credit terms step of an application. A WebView displays the terms document, a progress
 * bar tracks page loading, and an accept checkbox turns the continue button on and off. A download
 * button and a label with three tappable links complete the screen. Each interaction is forwarded
 * to the CreditTermsPresenter when one is set. applyTexts fills and styles every text from the
 * ConfigManager. showSubmission swaps the terms views for the submission progress group.
 * canNavigateBack and navigateBack expose WebView history, but only while the submission group is
 * hidden.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

public class TermsAndConditionsView extends FrameLayout {

    /**
     * When a page finishes loading, it requests layout on the container, so the container is
     * measured again around the loaded content. init sets the container to termsGroup.
     */
    public static class TermsWebViewClient extends ViewUtils.LinkWebViewClient {
        public ViewGroup container = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (container != null) {
                container.requestLayout();
            }
        }
    }

    public TextView progressMessage;
    public ProgressBar progressBar;
    public ViewGroup termsGroup;
    public AppCompatButton continueButton;
    public ViewGroup submissionGroup;
    public ProgressBar applyProgressBar;
    public TextView titleView;
    public TextView cardArtTitleView;
    public TextView cardArtBodyView;

    public ViewGroup acceptGroup;
    public AppCompatCheckBox acceptCheckBox;
    public AppCompatButton downloadButton;
    public TextView acceptLabelView;

    public ViewUtils.ProgressChromeClient webChromeClient;
    public WebView webView;

    /**
     * Every callback checks this field for null. Until setListener is called, taps do nothing
     * except update the continue button.
     */
    public CreditTermsPresenter listener;

    //region Interaction
    private void onContinueClicked(View ignored) {
        if (listener != null)
            listener.onSubmitTerms();
    }

    /**
     * The button state is updated before the presenter is told, so the button already matches the
     * checkbox when the presenter reacts.
     */
    private void onAcceptChanged(CompoundButton buttonView, boolean isChecked) {
        updateContinueButton();
        if (listener != null) {
            listener.onTermsChecked(isChecked);
        }
    }

    private void onDownloadClicked(View ignored) {
        if (listener != null) {
            listener.onDownloadTerms();
        }
    }

    /**
     * CheckedChangeListener calls this static entry point when its mode is not 0.
     */
    public static void onAcceptCheckedChanged(TermsAndConditionsView view, CompoundButton buttonView, boolean isChecked) {
        view.onAcceptChanged(buttonView, isChecked);
    }
    //endregion

    public TermsAndConditionsView(Context context) {
        super(context);
        init();
    }

    /**
     * The order matters. bindViews must run after inflation to find the views. It also creates
     * webChromeClient, which must exist before setWebChromeClient is called.
     */
    public final void init() {
        setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_terms, this, true);
        bindViews();

        ViewUtils.configureWebView(this, webView);
        ViewUtils.LinkWebViewClient client = new TermsWebViewClient();
        ((TermsWebViewClient)client).container = termsGroup;
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(client);
        // Any non-zero mode sends changes to onAcceptCheckedChanged. Mode 0 would cast this view
        // to ActivityStore and throw.
        acceptCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        continueButton.setOnClickListener(this::onContinueClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
    }

    public final void bindViews() {
        progressMessage = findViewById(R.id.progressMsg);
        progressBar = findViewById(R.id.progressBar);
        termsGroup = findViewById(R.id.termsGroup);
        continueButton = findViewById(R.id.btnCallToAction);
        submissionGroup = findViewById(R.id.submissionGroup);
        applyProgressBar = findViewById(R.id.applyProgressBar);

        titleView = findViewById(R.id.tvTitle);
        cardArtTitleView = findViewById(R.id.tvCardArtTitle);
        cardArtBodyView = findViewById(R.id.tvCardArtBody);

        acceptCheckBox = findViewById(R.id.cbAccept);
        downloadButton = findViewById(R.id.btnDownload);
        acceptLabelView = findViewById(R.id.tvAcceptLabel);

        webChromeClient = new ViewUtils.ProgressChromeClient();
        webChromeClient.setProgressBar(findViewById(R.id.webProgressBar));
        webView = findViewById(R.id.sypi_web_view);

        acceptGroup = findViewById(R.id.acceptGroup);
    }

    /**
     * Returns false if the checkbox was not found in the layout.
     */
    public Boolean isAccepted() {
        return (acceptCheckBox == null)
                ? false
                : acceptCheckBox.isChecked();
    }

    /**
     * A null Boolean throws when unboxed. Changing the state fires the checkbox listener, which
     * updates the button and notifies the presenter. Setting the state it already has fires
     * nothing.
     */
    public void setIsTermsAndConditionsCheck(Boolean checked) {
        if(acceptCheckBox == null)
            return;
        acceptCheckBox.setChecked(checked);
    }

    /**
     * This does not check history. canNavigateBack tells whether going back is possible.
     */
    public void navigateBack() {
        webView.goBack();
    }

    /**
     * The button is enabled exactly while the checkbox is checked.
     */
    public final void updateContinueButton() {
        continueButton.setEnabled(acceptCheckBox.isChecked());
    }

    public void applyTexts(ConfigManager config) {
        LocalizedText content = config.getContent("apply", "processing", "headerTitle");
        content.applyTextStyle(progressMessage);

        ThemeStyler styles = config.getStyles();
        styles.applyBackground(this);
        styles.tintProgressBarPrimary(progressBar);
        styles.styleProgressBar(applyProgressBar);

        styles.styleCheckBoxOnBackground(acceptCheckBox);
        styles.inset(new CompoundButton[] { acceptCheckBox });

        content = config.getContent("apply", "terms", "headerTitle");
        content.applyToTextView(titleView);

        content = config.getContent("apply", "terms", "downloadButton");
        content.applySecondaryButtonStyle(downloadButton);

        setCardAccountTitle(config);

        content = config.getContent("apply", "terms", "disclaimerTitle");
        content.applyToTextView(cardArtBodyView);

        applyTermsLinks(config);

        content = config.getContent("apply", "terms", "continueButton");
        content.applyTertiaryButtonStyle(continueButton);

        // Ends by syncing the continue button with the checkbox, after all styling has been
        // applied.
        updateContinueButton();
    }

    /**
     * An empty configured title returns early and leaves the view unchanged. Every
     * "official_company_name" is replaced with the upper-cased company name, so "Card by
     * official_company_name" with company "abc" becomes "Card by ABC". The style is applied first,
     * and setText then puts in the replaced text.
     */
    public void setCardAccountTitle(ConfigManager config){
        LocalizedText content;
        content = config.getContent("apply", "terms", "cardAccountTitle");
        String value = content.getValue();
        if(TextUtils.isEmpty(value))
            return;
        String companyName = config.getOfficialCompanyName().toUpperCase();
        value = value.replace("official_company_name",companyName);
        content.applyToTextView(cardArtTitleView);
        cardArtTitleView.setText(value);

    }
    /**
     * updateDrawState only turns off the underline and leaves the rest of the paint as it was
     * passed in.
     */
    public final ClickableSpan termsLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAgreeCredit();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public final ClickableSpan consentLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAgreeElectronicConsent();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public final ClickableSpan disclosuresLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAgreeDisclosures();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public void applyTermsLinks(ConfigManager config) {
        LocalizedText content = config.getContent("apply", "terms", "applicantSignature");
        LocalizedText terms = config.getContent("apply", "terms", "termsLinkText");
        LocalizedText consent = config.getContent("apply", "terms", "electronicConsentLinkText");
        LocalizedText disclosures = config.getContent("apply", "terms", "applicationDisclosuresLinkText");

        String html = content.getValue();
        if (TextUtils.isEmpty(html)) {
            return;
        }

        String tLink = terms.getValue();
        String eLink = consent.getValue();
        String dLink = disclosures.getValue();

        String termsKey = "terms_and_conditions_link_text";
        String electronicKey = "consent_to_electronic_communications_link_text";
        String disclosuresKey = "application_disclosures_link_text";

        // each link's range is measured after the previous placeholders were replaced
        int termsStart = html.indexOf(termsKey);
        int termsEnd = termsStart + tLink.length();
        html = html.replace(termsKey, tLink);

        int consentStart = html.indexOf(electronicKey);
        int consentEnd = consentStart + eLink.length();
        html = html.replace(electronicKey, eLink);

        int disclosuresStart = html.indexOf(disclosuresKey);
        int disclosuresEnd = disclosuresStart + dLink.length();
        html = html.replace(disclosuresKey, dLink);

        // The spans are applied after setText, so their offsets refer to the final text.
        content.applyTextStyle(acceptLabelView);
        acceptLabelView.setText(html);

        int acColor = config.getStyles().getAccentColor();
        ConfigManager.applySpan(acceptLabelView, termsStart, termsEnd, acColor, termsLinkSpan);
        ConfigManager.applySpan(acceptLabelView, consentStart, consentEnd, acColor, consentLinkSpan);
        ConfigManager.applySpan(acceptLabelView, disclosuresStart, disclosuresEnd, acColor, disclosuresLinkSpan);
    }

    public void setListener(CreditTermsPresenter listener) {
        this.listener = listener;
    }

    /**
     * On true, the terms and accept groups are hidden, the submission group is shown, and the
     * presenter's onSubmitted is called. On false, the groups are restored and no callback is
     * made.
     */
    public void showSubmission(boolean isSubmitting) {
        if (isSubmitting) {
            termsGroup.setVisibility(GONE);
            acceptGroup.setVisibility(GONE);
            submissionGroup.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onSubmitted();
            }
        } else {
            termsGroup.setVisibility(VISIBLE);
            acceptGroup.setVisibility(VISIBLE);
            submissionGroup.setVisibility(GONE);
        }
    }

    public void loadDocument(String doc) {
        // doc is treated as a URL.
        webView.loadUrl(doc);
    }

    /**
     * Returns false while the submission group is showing, even if the WebView has pages to go
     * back to.
     */
    public boolean canNavigateBack() {
        if (submissionGroup.getVisibility() == VISIBLE) {
            return false;
        }
        return webView.canGoBack();
    }

}
