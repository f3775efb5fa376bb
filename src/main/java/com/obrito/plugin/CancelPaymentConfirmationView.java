/*
 * Shows the confirmation after a payment is cancelled, as content inside the AutopayFloatingView
 * frame. Construction inflates the layout into the frame, caches the label and value TextViews and
 * hides the secondary button. bind then styles the frame and fills each label from ConfigManager
 * content under activity/cancelPayment, and each value from the Transaction, the
 * PaymentConfirmation or the clock. The cached views must exist before bind runs, which every
 * constructor path guarantees.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class CancelPaymentConfirmationView extends AutopayFloatingView {

    public TextView amountLabel;

    public TextView amountValue;

    public TextView cancellationDateLabel;

    public TextView dateValue;

    public TextView sourceLabel;

    public TextView sourceValue;

    public TextView confirmationNumberLabel;

    public TextView confirmationNumberValue;

    /**
     * Both shorter constructors chain to the three-argument one, so every path inflates the
     * content and hides the secondary button.
     */
    public CancelPaymentConfirmationView(Context context) {
        this(context, null);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        // Runs after initViews, so the secondary button is hidden once the content is already in
        // place.
        setSecondaryVisible(false);
    }

    public void bind(ConfigManager config, Transaction transaction, PaymentConfirmation confirmation){
        // Frame styles are applied first; populate then restyles the labels, the values and the
        // primary button on top of them.
        super.applyStyles(config);
        populate(config, transaction, confirmation);
    }

    /**
     * The layout is inflated with attachToRoot false and attached by addContent. The findViewById
     * lookups must come after addContent, because before it the inflated views are not descendants
     * of this view and every lookup would return null.
     */
    public void initViews(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.sypi_cancel_payment_confirmation_view,
                this, false);
        addContent(contentView);

        amountLabel = findViewById(R.id.cancel_payment_amount_label);
        amountValue = findViewById(R.id.cancel_payment_amount_value);

        cancellationDateLabel = findViewById(R.id.cancel_payment_cancellation_date_label);
        dateValue = findViewById(R.id.cancel_payment_date_value);

        sourceLabel = findViewById(R.id.cancel_payment_source_label);
        sourceValue = findViewById(R.id.cancel_payment_source_value);

        confirmationNumberLabel = findViewById(R.id.cancel_payment_conf_number_label);
        confirmationNumberValue = findViewById(R.id.cancel_payment_conf_number_value);
    }

    public final void populate(final ConfigManager config, Transaction transaction,
                            final PaymentConfirmation confirmation) {

        // Each label takes its text and style from its own LocalizedText entry, while each value
        // takes the theme's on-surface text style, so labels and values can be styled differently.
        final ThemeStyler styler = config.getStyles();

        LocalizedText header = config.getContent("activity", "cancelPayment",
                "cancelPaymentSuccess");
        setHeaderText(header.getValue(), header.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_success_big);

        // Amount
        LocalizedText amountTitle = config.getContent("activity", "cancelPayment",
                "amount");
        amountTitle.applyTextStyle(amountLabel);
        styler.applyTextOnSurface(amountValue);
        // Only the amount comes from the transaction; the source and the confirmation number come
        // from the confirmation.
        amountValue.setText(ExternalLinks.formatCurrencyString(transaction.getAmount()));

        // Cancellation date
        LocalizedText cancellationDate = config.getContent("activity", "cancelPayment",
                "cancellationDate");
        cancellationDate.applyTextStyle(cancellationDateLabel);
        styler.applyTextOnSurface(dateValue);
        // The cancellation date shown is the device clock at the moment populate runs, not a date
        // carried by the transaction or confirmation, so calling bind again later shows a later
        // date.
        dateValue.setText(ExternalLinks.formatDate("MMM dd, yyyy", new Date() /* current date */));

        // Source account
        LocalizedText sourceAccount = config.getContent("activity", "cancelPayment", "source");
        sourceAccount.applyTextStyle(sourceLabel);
        styler.applyTextOnSurface(sourceValue);
        sourceValue.setText(confirmation.getSource());

        // Conf number
        LocalizedText confNumber = config.getContent("activity", "cancelPayment","confirmationNumber");
        confNumber.applyTextStyle(confirmationNumberLabel);
        styler.applyTextOnSurface(confirmationNumberValue);
        confirmationNumberValue.setText(confirmation.getConfirmationNumber());

        // Done Button
        LocalizedText doneLabel = config.getContent("activity", "cancelPayment", "doneButton");
        // The done label is applied to the inherited primary button using the tertiary button
        // style.
        doneLabel.applyTertiaryButtonStyle(primaryButton);

    }
}
