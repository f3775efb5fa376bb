/*
 * Shows one offer's image, title, expiry line and descriptions in a scrolling view, with a coupon
 * button that forwards taps to an OfferDetailsScreen. bind applies the theme styles and the button
 * text from config. showOffer fills the views from an Offer and then has applySupplementalData
 * read the offer's JSON extras for the image's accessibility text. setCouponVisible lets the
 * caller show or hide the coupon button.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Offer;

@SuppressLint("ViewConstructor")
public class OfferDetailsView extends ScrollView {

    /**
     * Null until setListener is called; coupon taps are ignored while it is null.
     */
    public OfferDetailsScreen couponListener = null;
    public TextView titleView;
    public TextView expirationView;
    public TextView shortDescView;
    public TextView longDescView;
    public AppCompatButton couponButton;
    public ImageView offerImage;
    public AppCompatButton codeButton;

    public OfferDetailsView(Context context) {
        super(context);

        inflateViews();
    }

    public final void inflateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_offer_details, this, true);

        offerImage = findViewById(R.id.ivOffer);
        titleView = findViewById(R.id.tvTitle);
        expirationView = findViewById(R.id.tvExpiration);
        shortDescView = findViewById(R.id.tvShortDesc);
        longDescView = findViewById(R.id.tvLongDesc);
        codeButton = findViewById(R.id.sypi_offer_details_button_code);
        LinearLayout storesLayout = findViewById(R.id.sypi_offer_details_layout_stores);
        couponButton = findViewById(R.id.btnOfferUrl);

        couponButton.setOnClickListener(v -> onCouponClicked(v));
    }

    private void onCouponClicked(View v) {
        if (couponListener != null) {
            couponListener.onExternalLinkTap();
        }
    }

    public void bind(ConfigManager config) {
        ThemeStyler styler = config.getStyles();

        styler.applyBackground(this);

        styler.applyTextOnBackground(titleView);
        styler.applyTextOnBackground(expirationView);
        // Dims the expiry line to 60% opacity relative to the other texts.
        expirationView.setAlpha(0.6f);

        styler.applyTextOnBackground(shortDescView);
        styler.applyTextOnBackground(longDescView);

        config.getContent("offers", "details", "couponButton")
                .applyToButton(couponButton);
    }

    public void setListener(OfferDetailsScreen listener) {
        couponListener = listener;
    }

    public void showOffer(SypiSdk host, Offer offer) {
        Context context = getContext();
        DateFormat.getDateFormat(context);

        String title = offer.getTitle();
        String date = offer.getEndDate();
        String validUntil = null;
        // An empty end date leaves validUntil null, which hides the expiry line further down.
        if (!date.isEmpty()) {
            // Converts a timestamp with a time-zone offset into a short month, day and year form
            // before inserting it into the string resource.
            String endDate = ExternalLinks.reformatDate("yyyy-MM-dd'T'HH:mm:ssZ", "MMM d, yyyy", date);
            validUntil = context.getString(R.string.sypi_offers_valid_until_x, endDate);
        }

        // query for offer image
        if (!TextUtils.isEmpty(offer.getImageUrl())) {
            // Without an image URL, the image view keeps whatever it already shows.
            ImageLoader.loadImage(offer.getImageUrl(), offerImage);
        }

        titleView.setText(title);

        if (TextUtils.isEmpty(validUntil)) {
            expirationView.setVisibility(GONE);
        } else {
            expirationView.setVisibility(VISIBLE);
            expirationView.setText(validUntil);
        }

        shortDescView.setText(offer.getShortDescription());
        longDescView.setText(offer.getLongDescription());

        applySupplementalData(offer);
    }

    public final void applySupplementalData(Offer offer) {
        JsonElement rootElement = JsonUtils.parseObject(offer.getSupplementalData());
        // Missing or non-object data returns early, leaving the content description and the code
        // button as they were.
        if (rootElement == null || !rootElement.isJsonObject()) {
            return;
        }

        JsonObject root = rootElement.getAsJsonObject();
        JsonUtils.getStringOrEmpty(root, "enableCoupon");
        // A missing key gives an empty description rather than null.
        String accessibilityLabel = JsonUtils.getStringOrEmpty(root, "accessibility_label");

        offerImage.setContentDescription(accessibilityLabel);

        // hide coupon code button
        codeButton.setVisibility(GONE);

    }

    public void setCouponVisible(boolean visible) {
        couponButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
