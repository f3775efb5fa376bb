/*
 * Error panel for a failed payment, built on AutopayFloatingView. The constructor inflates the
 * message, customer-service and phone views into the floating view's content area and hides its
 * secondary button. applyStyles then fills the header, texts, colours and done button from config
 * and reads the phone number from business rules. Tapping the number view passes that phone number
 * to the listener, if the listener is a PhoneClickListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PaymentErrorView extends AutopayFloatingView {

    //region Fields

    public String phoneNumber;
    public TextView messageView;
    public TextView csView;
    public TextView csHoursView;
    public TextView csNumberView;
    public ImageView csPhoneIcon;
    /**
     * Forwards only when the listener implements PhoneClickListener. phoneNumber stays null until
     * applyStyles has run.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null && listener instanceof PhoneClickListener) {
                ((PhoneClickListener) listener).onPhoneClick(phoneNumber);
            }
        }
    };

    //endregion

    //region Constructor

    public PaymentErrorView(Context context) {
        this(context, null);
    }

    public PaymentErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The views must be inflated and bound here, before applyStyles can style them.
        initViews();
        setSecondaryVisible(false);
    }

    //endregion

    //region Methods

    @Override
    public void applyStyles(ConfigManager strings) {
        super.applyStyles(strings);

        LocalizedText headerText = strings.getContent("payment", "internalServerError", "header");
        // The header gets both its visible text and an accessibility label from the same config
        // entry.
        setHeaderText(headerText.getValue(), headerText.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_warning_big);

        strings.getContent("payment", "internalServerError", "message").applyTextStyle(messageView);
        strings.getContent("payment", "internalServerError", "customerServiceLabel").applyTextStyle(csView);
        strings.getContent("payment", "internalServerError", "customerServiceHours").applyTextStyle(csHoursView);
        strings.getContent("payment", "internalServerError", "doneButton").applyToButton(primaryButton);

        ThemeStyler styles = strings.getStyles();
        styles.applyTextOnSurface(messageView);
        styles.applyTextOnSurface(csView);
        styles.applyTextOnSurface(csHoursView);
        styles.applyImageTint(csPhoneIcon, "primary");

        // The number that is dialled comes from business rules, not from the text shown in
        // csNumberView.
        phoneNumber = strings.getBusinessRules().getString("constants", "phoneNumber", "payment");

        String csPhoneText = strings.getContent("payment", "internalServerError", "contactUs").getValue();
        // The view shows the contactUs text in the primary colour, not the raw number itself.
        csNumberView.setText(csPhoneText);
        csNumberView.setTextColor(styles.getPrimaryColor());
    }

    //endregion

    //region Helpers

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching and handed to addContent, after which findViewById on this
        // view can reach the new children.
        View contentView = inflater.inflate(R.layout.sypi_payment_error_view, this, false);
        addContent(contentView);

        messageView = (TextView) findViewById(R.id.payment_error_message);
        csView = (TextView) findViewById(R.id.payment_error_cs);
        csHoursView = (TextView) findViewById(R.id.payment_error_cs_work_hours);
        csNumberView = (TextView) findViewById(R.id.payment_confirmation_cs_number);
        csPhoneIcon = (ImageView) findViewById(R.id.payment_error_cs_phone_icon);

        csNumberView.setOnClickListener(clickListener);
    }

    //endregion

    public interface PhoneClickListener extends AutopayFloatingView.FloatingViewListener {

        /**
         * Receives phoneNumber as read from business rules.
         */
        void onPhoneClick(String phoneNumber);

    }
}
