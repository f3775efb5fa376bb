/*
 * A payment confirmation panel built on AutopayFloatingView. Each constructor ends in the
 * three-argument one, which inflates the content and hides the secondary area. applyStyles sets
 * the header, labels, footer message and done button from the payment confirmation content.
 * showPayment fills the four value rows from a PaymentSummary.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PaymentConfirmationView extends AutopayFloatingView {
    public TextView sourceLabel;
    public TextView dateLabel;
    public TextView amountLabel;
    public TextView confNumberLabel;

    public TextView sourceValue;
    public TextView dateValue;
    public TextView amountValue;
    public TextView confNumberValue;

    /**
     * The layout is inflated without attaching and passed to addContent. The findViewById lookups
     * come after it, since they search this view's own hierarchy and would find nothing before the
     * content is added.
     */
    public final void setupContent() {
        View content = LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_payment_confirmation_view,
                        this, false);

        addContent(content);

        amountLabel = findViewById(R.id.payment_confirmation_amount_label);
        sourceLabel = findViewById(R.id.payment_confirmation_source_label);
        dateLabel = findViewById(R.id.payment_confirmation_date_label);
        confNumberLabel = findViewById(R.id.payment_confirmation_conf_number_label);

        amountValue = findViewById(R.id.payment_confirmation_amount_value);
        sourceValue = findViewById(R.id.payment_confirmation_source_value);
        dateValue = findViewById(R.id.payment_confirmation_date_value);
        confNumberValue = findViewById(R.id.payment_confirmation_conf_number_value);
    }

    public PaymentConfirmationView(Context context) {
        this(context, null);
    }

    public PaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContent();
        setSecondaryVisible(false);
    }

    @Override
    public void applyStyles(ConfigManager config) {
        // With no config or no styles, nothing is styled, not even the base-class part.
        if (config != null && config.getStyles() != null) {
            super.applyStyles(config);

            LocalizedText headerText = config.getContent("payment","confirmation","header");
            setHeaderText(headerText.getValue(), headerText.getAccessibilityLabel());
            setHeaderIcon(R.drawable.sypi_ic_success_big);

            config.getContent("payment","confirmation","amountLabel")
                    .applyTextStyle(amountLabel);

            config.getContent("payment","confirmation","dateLabel")
                    .applyTextStyle(dateLabel);

            config.getContent("payment","confirmation","sourceLabel")
                    .applyTextStyle(sourceLabel);

            config.getContent("payment","confirmation","confirmationNumberLabel")
                    .applyTextStyle(confNumberLabel);

            // footerText and primaryButton belong to the base view.
            config.getContent("payment","confirmation","message")
                    .applyTextAndDescription(footerText);

            config.getContent("payment","confirmation","doneButton")
                    .applyTertiaryButtonStyle(primaryButton);

            config.getStyles().applyTextOnSurface(amountValue);
            config.getStyles().applyTextOnSurface(dateValue);
            config.getStyles().applyTextOnSurface(sourceValue);
            config.getStyles().applyTextOnSurface(confNumberValue);
        }
    }

    /**
     * A null summary leaves the rows unchanged. The amount is given in cents and formatted by
     * ExternalLinks.formatCents, and the source row shows the selected bank's name. The
     * confirmation-number row shows summary.getAccountName().
     */
    public void showPayment(PaymentSummary summary) {
        if (summary == null) {
            return;
        }

        amountValue.setText(ExternalLinks.formatCents(summary.getPaymentAmountCents()));
        sourceValue.setText(summary.findSelectedBank().getBankName());
        dateValue.setText(summary.getScheduledDateText());
        confNumberValue.setText(summary.getAccountName());
    }
}
