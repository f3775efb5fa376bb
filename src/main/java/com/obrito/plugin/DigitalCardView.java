/*
 * Scrollable view that shows a digital card. It inflates its layout into itself; applyFeatureFlags
 * then sets field visibility, labels and colors from config, and bindCard fills names, numbers,
 * expiry, CVV and, if enabled, a barcode. bindCard appends expiry and CVV to whatever label text
 * those views already hold, so it is meant to follow applyFeatureFlags. The current card and
 * partner id survive state saving in a Bundle that also wraps the superclass state, and clicks on
 * the contact text and the info button are reported through a CardActionListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.widget.BarcodeImageView;

public class DigitalCardView extends NestedScrollView {

    public TextView cardNumberText;
    public TextView cardNameText;
    public ImageView cardArtView;
    public TextView lastFourText;
    public TextView fullAccountNumberText;
    public ImageView cardInfoButton;
    public CardActionListener listener;
    public TextView accountNameText;
    public TextView expirationText;
    public TextView cvvText;
    public TextView infoText;
    public TextView cardDescriptionText;
    public TextView helpText;
    public TextView contactText;
    /**
     * Set by bindCard or restored from saved state, and read by bindBarcode.
     */
    public DigitalCard card = null;
    public String partnerId = null;
    public BarcodeImageView barcodeView;
    public Group barcodeGroup;

    public DigitalCardView(Context context) {
        super(context);
        bindViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ViewTracker holds a single flag that these two callbacks set and clear.
        ViewTracker.setAttached(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTracker.setAttached(false);
    }

    /**
     * Takes the card and partner id from a Bundle built by onSaveInstanceState; any other state
     * type returns false and changes nothing.
     */
    private boolean prepareRestoreState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            return false;
        }
        Bundle bundle = (Bundle) state;
        card = (DigitalCard) bundle.getSerializable("sypi.currentCardKey");
        partnerId = bundle.getString("sypi.partnerIdKey");
        return true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        prepareRestoreState(state);
        Parcelable parcelable = state;
        // The superclass must get back its own state, so the nested saved_instance entry is
        // unwrapped; a non-Bundle state is passed on unchanged.
        if (state instanceof Bundle) {
            parcelable = ((Bundle) parcelable).getParcelable("saved_instance");
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in prepareRestoreState.
        bundle.putParcelable("saved_instance", parcelable);
        bundle.putSerializable("sypi.currentCardKey", card);
        bundle.putString("sypi.partnerIdKey", partnerId);
        return bundle;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public final void bindViews() {
        // With attachToRoot set to true the layout's children are added to this view, and root
        // refers to this view, so the lookups below search its new children.
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_digital_card_view, this, true);


        cardArtView = root.findViewById(R.id.cardArt);
        cardNumberText = root.findViewById(R.id.tvCardNumber);
        cardNameText = root.findViewById(R.id.tvCardName);
        cardDescriptionText = root.findViewById(R.id.tvCardDescription);
        accountNameText = root.findViewById(R.id.tvAccountName);
        expirationText = root.findViewById(R.id.tvExpiration);
        cvvText = root.findViewById(R.id.tvCvv);
        infoText = root.findViewById(R.id.tvInfo);
        lastFourText = root.findViewById(R.id.tvAccountNumberLastFour);
        fullAccountNumberText = root.findViewById(R.id.tvFullAccountNumber);
        cardInfoButton = root.findViewById(R.id.cbCardInfo);
        helpText = root.findViewById(R.id.tvHelpText);
        contactText = root.findViewById(R.id.tvContact);

        barcodeView = root.findViewById(R.id.ivBarcode);
        barcodeGroup = root.findViewById(R.id.barcodeGroup);
        contactText.setOnClickListener(cardInfoClickListener);
        cardInfoButton.setOnClickListener(v -> toggleInfo(v));
    }

    private void toggleInfo(View view) {
        // Notifies the listener first, then flips the info text between visible and gone and
        // announces the new state for accessibility.
        listener.onInfoToggle();
        String a11yHint;
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.GONE);
            a11yHint = "more information hidden";
        } else {
            infoText.setVisibility(View.VISIBLE);
            a11yHint = "more information displayed";
        }
        infoText.announceForAccessibility(a11yHint);
    }

    public void applyFeatureFlags(ConfigManager config, PromoBanner promoBanner) {
        // Defaults: the full number is shown unless turned off, while the overlay, expiration, CVV
        // and last four stay hidden unless turned on.
        boolean digitalCardOverlay = config.getFeatures().getBoolean("digitalCardOverlay", false);
        boolean digitalCardNumberVisible = config.getFeatures().getBoolean("digitalCardNumber", true);
        boolean digitalCardExpirationVisible = config.getFeatures().getBoolean("digitalCardExpiration", false);
        boolean digitalCardCvvVisible = config.getFeatures().getBoolean("digitalCardCvv", false);
        boolean digitalCardLastFourVisible = config.getFeatures().getBoolean("digitalCardLastFour", false);

        // The name and number overlay on the card art follows digitalCardOverlay alone; the round
        // trip through the View constants yields the same boolean.
        boolean cardNumberVisible = (digitalCardOverlay ? View.VISIBLE : View.GONE) == View.VISIBLE;

        cardNumberText.setVisibility(cardNumberVisible ? View.VISIBLE : View.GONE);
        cardNameText.setVisibility(cardNumberVisible ? View.VISIBLE : View.GONE);
        lastFourText.setVisibility(digitalCardLastFourVisible ? View.VISIBLE : View.GONE);
        fullAccountNumberText.setVisibility(digitalCardNumberVisible ? View.VISIBLE : View.GONE);

        // Expiration and CVV are only ever switched on here, each taking its label from content;
        // bindCard later appends the values to these labels.
        if (digitalCardExpirationVisible) {
            expirationText.setVisibility(View.VISIBLE);
            config.getContent("digitalCard", "home", "cardExpiration").applyToTextView(expirationText);
        }

        if (digitalCardCvvVisible) {
            cvvText.setVisibility(View.VISIBLE);
            config.getContent("digitalCard", "home", "cardCVV").applyToTextView(cvvText);
        }

        cardInfoButton.setColorFilter(config.getStyles().getPrimaryColor());
        contactText.setTextColor(config.getStyles().getPrimaryColor());

        ThemeStyler themeStyler = config.getStyles();
        themeStyler.applyTextOnBackground(lastFourText);
        themeStyler.applyTextOnBackground(fullAccountNumberText);
        themeStyler.applyTextOnBackground(cvvText);
        themeStyler.applyTextOnBackground(expirationText);

        config.getContent("digitalCard", "home", "helpButton").applyTextAndDescription(contactText);
        config.getContent("digitalCard", "home", "helpText").applyToTextView(helpText);
        config.getContent("digitalCard", "home", "cardDescription").applyToTextView(cardDescriptionText);
        config.getContent("digitalCard", "home", "cardInformation").applyQuaternaryStyle(infoText);
        // Card art loads asynchronously with a loading placeholder only when a promo banner is
        // given, and takes the banner's accessibility label.
        if (promoBanner != null) {
            ImageLoader.loadImageAsync(promoBanner.getImageUrl(), cardArtView, R.drawable.sypi_ic_loading_card);
            cardArtView.setContentDescription(promoBanner.getAccessibilityLabel());
        }

    }

    public void bindCard(DigitalCard card, ConfigManager config) {
        // A null card is ignored and leaves the previous card shown.
        if (card == null) {
            return;
        }

        this.card = card;
        cardNameText.setText(card.getFullName());
        cardNumberText.setText(card.getAccountNumber());
        accountNameText.setText(card.getFullName());

        String accountNumber = card.getAccountNumber();
        String accountEndingValue = config.getContent("digitalCard", "home", "cardEnding").getValue();
        // For account number 1234567812345678 the substring starts at 12 and gives 5678, so the
        // number needs at least four characters.
        String lastFour = accountNumber.substring(accountNumber.length() - 4);

        // This reads as the cardEnding label followed by the last four, for example the label and
        // then 5678.
        this.lastFourText.setText(String.format("%s %s", accountEndingValue, lastFour));

        String accountNumberValue = config.getContent("digitalCard", "home", "cardNumber").getValue();
        this.fullAccountNumberText.setText(String.format("%s %s", accountNumberValue, accountNumber));

        if (config.getFeatures().getBoolean("digitalCardBarcode", false)) {
            bindBarcode(config);
        }

        // The labels come from the views' current text, so every call appends the values again to
        // what is already shown.
        String cardExpiration = String.format("%s %s", expirationText.getText(), card.getExpirationDate());
        String cardCvv = String.format("%s %s", cvvText.getText(), card.getCvv());

        expirationText.setText(cardExpiration);
        cvvText.setText(cardCvv);
    }

    public final void bindBarcode(ConfigManager config) {
        if (card == null) {
            return;
        }
        // Pattern and type both come from the business rules constants; a blank value, or the type
        // "none" in any case, leaves the barcode hidden.
        String barcodePattern = config.getBusinessRules().getString("constants", "digitalCardBarcodePattern");
        String barcodeType = config.getBusinessRules().getString("constants", "digitalCardBarcodeType");

        if (TextUtils.isEmpty(barcodePattern) || TextUtils.isEmpty(barcodeType) || "none".equalsIgnoreCase(barcodeType)) {
            return;
        }

        String filledPattern = fillBarcodePattern(card, barcodePattern);

        if (filledPattern == null) {
            return;
        }

        // CODE128 gets its container height set to 100dp converted to pixels; other types keep the
        // height from the layout.
        if (barcodeType.equals("CODE128")) {
            ViewGroup barcodeContainer = findViewById(R.id.barcodeContainer);
            ViewGroup.LayoutParams lp = barcodeContainer.getLayoutParams();
            lp.height = (int) ViewUtils.dpToPx(100.0F);
        }

        barcodeGroup.setVisibility(View.VISIBLE);

        barcodeView.setBarcodeTypeName(filledPattern, barcodeType);
    }

    public static String fillBarcodePattern(DigitalCard card, String barcodePattern) {
        // The placeholders NUM, EXP and CVV are replaced with the account number, expiration and
        // CVV. Any blank value is skipped, so its placeholder stays in the text, and the result is
        // null only when both account number and expiration are blank. For example, the pattern
        // "NUM^EXP" with 4111 and 12/30 gives "4111^12/30".
        String accountNumber = card.getAccountNumber();
        String shortDate = card.getExpirationDate();
        String cvvEnding = card.getCvv();

        if (TextUtils.isEmpty(accountNumber) && TextUtils.isEmpty(shortDate)) {
            return null;
        }

        if (!TextUtils.isEmpty(accountNumber)) {
            barcodePattern = barcodePattern.replace("NUM", accountNumber);
        }

        if (!TextUtils.isEmpty(shortDate)) {
            barcodePattern = barcodePattern.replace("EXP", shortDate);
        }

        if (!TextUtils.isEmpty(cvvEnding)) {
            barcodePattern = barcodePattern.replace("CVV", cvvEnding);
        }
        return barcodePattern;
    }

    public OnClickListener cardInfoClickListener = v -> {
        // Contact clicks are forwarded only while a listener is set.
        if (listener != null) {
            listener.onContactClick();
        }
    };

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    public void setHelpTextVisibility(boolean b) {

    }

    public interface CardActionListener {
        void onInfoToggle();

        void onContactClick();
    }
}
