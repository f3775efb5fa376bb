/*
 * Shows a reward certificate on a scrolling screen: its code, title, expiry text, an optional
 * barcode, and a banner. The banner is either a promo image matched by certificate value or the
 * default text banner. Tapping the code area asks the RedemptionPresenter to copy the code. The
 * certificate is saved into and restored from a Bundle so it survives state restoration. The
 * presenter is expected to call bind, applyTheme and setRewardBanner to fill it.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.BarcodeImageView;

public class RedeemRewardView extends NestedScrollView {

    public TextView certificateCopyLabel;
    public TextView redemptionInstructions;
    public TextView expirationLabel;
    public TextView bannerHeader;
    public TextView bannerSubtext;
    public TextView barcodeSubtext;

    public CardView certificateCodeContainer;
    public CardView barcodeContainer;
    public BarcodeImageView barcodeImage;

    public ImageView copyIcon;
    public ImageView rewardsBanner;

    public ConstraintLayout certificateCodeLayout;
    public ConstraintLayout bannerContainer;
    public RedemptionPresenter presenter;
    public Certificate certificate;

    /**
     * The layout is inflated before presenter and certificate are assigned, so initViews must not
     * touch either. The certificate is taken from the presenter once, here.
     */
    public RedeemRewardView(@NonNull Context context, RedemptionPresenter presenter) {

        super(context);
        initViews(context);
        this.presenter = presenter;
        this.certificate = presenter.getCertificate();
    }

    public void initViews(Context context) {

        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setFillViewport(true);

        LayoutInflater.from(context).inflate(R.layout.sypi_redeem_reward_view, this, true);

        certificateCopyLabel = findViewById(R.id.tvCertificateCopyLabel);
        redemptionInstructions = findViewById(R.id.tvRedemptionInstructions);
        expirationLabel = findViewById(R.id.tvExpirationLabel);
        bannerHeader = findViewById(R.id.tvBannerHeader);
        bannerSubtext = findViewById(R.id.tvBannerSubtext);
        barcodeSubtext = findViewById(R.id.tvBarcodeSubtext);

        certificateCodeContainer = findViewById(R.id.cvCertificateCodeContainer);
        barcodeContainer = findViewById(R.id.cvBarcodeContainer);
        barcodeImage = findViewById(R.id.ivBarcodeImage);

        copyIcon = findViewById(R.id.ivCopyIcon);
        rewardsBanner = findViewById(R.id.ivRewardsBanner);

        certificateCodeLayout = findViewById(R.id.certificateCodeLayout);
        bannerContainer = findViewById(R.id.bannerContainer);

        // Barcode views start hidden. Only showBarcode makes them visible, and only when it has
        // both a label and data.
        barcodeImage.setVisibility(GONE);
        barcodeSubtext.setVisibility(GONE);

        certificateCodeLayout.setOnClickListener(this::onCertificateCodeClick);

    }

    /**
     * Swaps the text banner for the image banner and clears the container background.
     * showDefaultBanner undoes each of these steps.
     */
    public final void showRewardBanner() {

        bannerHeader.setVisibility(GONE);
        bannerSubtext.setVisibility(GONE);
        rewardsBanner.setVisibility(VISIBLE);
        bannerContainer.setBackground(null);
    }

    /**
     * Only the Bundle built by onSaveInstanceState is unpacked, and any other state goes straight
     * to the superclass. The inner state is pulled out of saved_instance before being passed up
     * because the superclass expects its own Parcelable, not the wrapper.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle wrapper = (Bundle) state;
        // Replaces the certificate taken from the presenter at construction with the saved one.
        certificate = (Certificate) wrapper.getSerializable("current_reward_item");
        Parcelable internalState = wrapper.getParcelable("saved_instance");
        super.onRestoreInstanceState(internalState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the serialized certificate under two fixed keys.
        // onRestoreInstanceState reads the same two keys, so the strings must match in both
        // methods.
        Bundle wrapper = new Bundle();
        Parcelable instanceState = super.onSaveInstanceState();
        wrapper.putParcelable("saved_instance", instanceState);
        wrapper.putSerializable("current_reward_item", certificate);
        return wrapper;
    }

    /**
     * Looks up a promo banner for the rewards_redeem_certificate slot, keyed by the String.valueOf
     * form of the certificate's current value. With no match the text banner is shown. Otherwise
     * the image banner is shown and loaded from the banner URL, with its accessibility label as
     * the content description. certificate is dereferenced here, so it must be set.
     */
    public void setRewardBanner(SypiSdk sdk) {

        PromoBanner banner = sdk.getBannerManager().findBanner(
            "rewards_redeem_certificate",
            String.valueOf(certificate.getCurrentValue()));

        if (banner == null) {
            showDefaultBanner();
            return;
        }

        showRewardBanner();
        ImageLoader.loadImage(banner.getImageUrl(), rewardsBanner);
        rewardsBanner.setContentDescription(banner.getAccessibilityLabel());
    }

    private void onCertificateCodeClick(View ignored) {
        presenter.copyCode();
    }

    /**
     * Does nothing for a null config. It also hides the image banner, so it should run before
     * setRewardBanner, which may show that image again.
     */
    public void applyTheme(ConfigManager config) {
        if (config == null)
            return;
        ThemeStyler styles = config.getStyles();

        styles.applyTextOnBackground(bannerHeader);
        styles.applyTextOnBackground(bannerSubtext);
        rewardsBanner.setVisibility(GONE);
        styles.applyTextOnBackground(certificateCopyLabel);
        styles.applyTextOnBackground(redemptionInstructions);
        styles.applyTextOnBackground(expirationLabel);
        styles.applyTextOnBackground(barcodeSubtext);

        // Only the subtext and instructions come from config. The header text is set from the
        // certificate code in bind.
        bannerSubtext.setText(
            config.getContent("rewards", "redemptionView", "bannerSubtext").getValue()
        );

        redemptionInstructions.setText(
            config.getContent("rewards", "redemptionView", "redemptionInstructions").getValue()
        );

        styles.applyImageTint(copyIcon, "primary");
        styles.applySurfaceBackground(barcodeContainer);
        styles.applySurfaceBackground(barcodeImage);
        styles.applySurfaceBackground(rewardsBanner);
        styles.applySurfaceBackground(certificateCodeContainer);
    }

    /**
     * Returns without any change when the label or the data is null or empty, so the barcode image
     * and subtext stay hidden.
     */
    public void showBarcode(String label, String data, String accessibilityLabel) {

        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(data))
            return;

        barcodeImage.setVisibility(VISIBLE);
        barcodeImage.setBarcodeTypeName(label, data);
        barcodeImage.setContentDescription(accessibilityLabel);
        barcodeSubtext.setVisibility(VISIBLE);
        barcodeSubtext.setText(label);
    }

    /**
     * When the barcode flag is set, the title doubles as the barcode label and the value as its
     * data. Otherwise the whole barcode card is hidden. If the flag is set but the title or value
     * is empty, showBarcode returns early and the card stays visible without an image.
     */
    public void bind(CertificateInfo certificateInfo) {

        bannerHeader.setText(certificateInfo.getCode());
        certificateCopyLabel.setText(certificateInfo.getTitle());
        expirationLabel.setText(certificateInfo.getSubtitle());

        if (CertificateInfo.isBarcodeEnabled(certificateInfo)) {
            showBarcode(certificateInfo.getTitle(),
                certificateInfo.getBarcodeValue(), "Scannable Barcode");
        } else {
            barcodeContainer.setVisibility(GONE);
        }
    }

    /**
     * Restores the text banner and sets the sypi_state_bg drawable as the container background.
     */
    public final void showDefaultBanner() {

        bannerHeader.setVisibility(VISIBLE);
        bannerSubtext.setVisibility(VISIBLE);
        rewardsBanner.setVisibility(GONE);
        bannerContainer.setBackground(
            getResources().getDrawable(R.drawable.sypi_state_bg)
        );
    }

    /**
     * Plain holder for what bind displays. barcodeEnabled decides whether bind shows a barcode or
     * hides the barcode card, and barcodeValue is the data encoded in that barcode.
     */
    public static class CertificateInfo {

        public boolean barcodeEnabled;

        public String subtitle;
        public String code;
        public String title;
        public String barcodeValue;

        public void setBarcodeEnabled(boolean value) {
            barcodeEnabled = value;
        }

        public void setSubtitle(String value) {
            subtitle = value;
        }

        public void setCode(String value) {
            code = value;
        }

        public void setTitle(String value) {
            title = value;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getBarcodeValue() {
            return barcodeValue;
        }

        public void setBarcodeValue(String barcodeValue) {
            this.barcodeValue = barcodeValue;
        }

        /**
         * Reads the flag field directly, because there is no instance getter for barcodeEnabled.
         */
        public static boolean isBarcodeEnabled(CertificateInfo propertySetter) {
            return propertySetter.barcodeEnabled;
        }

    }

}
