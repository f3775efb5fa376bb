/*
 * Shows the cancel-payment error screen: it inflates its layout into itself, fills the header and
 * customer-service texts from configuration, and routes taps to a presenter. The owner calls
 * setPresenter and then applyTheme, which styles the views and then calls applyStrings. The Done
 * button calls presenter.onDone only when a presenter is set, and tapping the service number dials
 * the number read from the business rules.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class CancelPaymentErrorView extends LinearLayout {

    public CancelPaymentPresenter2 presenter;

    public TextView headerText;
    public View background;
    public LinearLayout headerContainer;
    public TextView processedMessage;
    public TextView contactCsText;
    public AppCompatButton doneButton;
    public TextView csLabel, csWorkHours, csNumber;
    public ImageView csPhoneIcon;

    public String phoneNumber;

    public CancelPaymentErrorView(Context context) {
        super(context);
        // Runs after the field initializers, so doneClickListener already exists when initViews
        // attaches it.
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_cancel_payment_error_view, this, true);
        // The view fills its parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.background = findViewById(R.id.background);
        this.headerContainer = findViewById(R.id.cancel_payment_header_container);
        this.headerText = findViewById(R.id.cancel_payment_header_text);
        this.processedMessage = findViewById(R.id.cancel_error_payment_processed_message);
        this.contactCsText = findViewById(R.id.contact_cs);
        this.csLabel = findViewById(R.id.cs_label);
        this.csWorkHours = findViewById(R.id.cancel_error_cs_work_hours);
        this.csNumber = findViewById(R.id.cancel_payment_cs_number);
        this.csPhoneIcon = findViewById(R.id.cancel_error_cs_phone_icon);
        this.doneButton = findViewById(R.id.cancel_payment_done_button);
        this.doneButton.setOnClickListener(this.doneClickListener);
    }

    public void setPresenter(CancelPaymentPresenter2 presenter) {
        this.presenter = presenter;
    }

    public void applyTheme(ConfigManager config) {
        config.getStyles().applyBackground(background);
        config.getStyles().applyBackground(headerContainer);
        csNumber.setTextColor(config.getStyles().getPrimaryColor());
        // Tints the phone icon with the style named "primary", matching the number's text color.
        config.getStyles().applyImageTint(csPhoneIcon, "primary");
        applyStrings(config);
    }

    /**
     * Reads every text from the activity/cancelPayment content section; it can also be called
     * alone to refresh the texts without restyling.
     */
    public final void applyStrings(ConfigManager config) {
        this.headerText.setText(config.getContent("activity", "cancelPayment", "cancelPaymentError").getValue());
        this.processedMessage.setText(config.getContent("activity", "cancelPayment", "cancelPaymentTryAgainText").getValue());
        this.contactCsText.setText(config.getContent("activity", "cancelPayment", "contactCustomerServiceText").getValue());
        this.csLabel.setText(config.getContent("activity", "cancelPayment", "customerServiceTitle").getValue());
        this.csWorkHours.setText(config.getContent("activity", "cancelPayment", "customerServiceHours").getValue());
        // Kept in a field so the number tap dials the same value that is shown.
        this.phoneNumber = config.getBusinessRules().getString("constants", "phoneNumber", "payment");
        this.csNumber.setText(this.phoneNumber);
        // Tapping the number calls onDoneClicked, which asks the presenter to dial phoneNumber; it
        // does not finish the screen.
        this.csNumber.setOnClickListener(v -> onDoneClicked(v));
        config.getContent("activity", "cancelPayment", "doneButton").applyToButton(this.doneButton);

    }

    private void onDoneClicked(View v) {
        presenter.dialNumber(phoneNumber);
    }

    /**
     * Ignores taps that come before setPresenter, while presenter is still null.
     */
    public View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onDone();
            }
        }
    };

}
