/*
 * A full-size ConstraintLayout that shows the outcome of a paperless enrollment attempt and sends
 * taps back to an EstatementsEnrollmentFactory. The constructor inflates the layout and caches the
 * child views. populate styles the view, fills the customer-service texts and phone number, and
 * wires the click handlers. showResult then calls showSuccess or showFailure, which set the header
 * icon, the texts and whether the customer-service block is visible. Tapping the close button
 * calls listener.start, and tapping the phone number calls listener.onCallCustomerService with the
 * number read in populate.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

public class PaperlessIntermediateView extends ConstraintLayout {
    public EstatementsEnrollmentFactory listener;

    public View backgroundContainer;
    public ImageView headerIcon;
    public ImageView phoneIcon;
    public TextView headerText;
    public TextView cardMainMessage;
    public TextView customerServiceHeader;
    public TextView customerServiceHours;
    public TextView customerServiceNumber;
    public AppCompatButton closeButton;

    public PaperlessIntermediateView(Context context, EstatementsEnrollmentFactory listener) {
        super(context);
        // initViews runs before the listener is assigned, which works because nothing in it
        // touches the listener; the listener is only used later, from the click handlers.
        initViews(context);
        this.listener = listener;
    }

    public final void initViews(Context context) {
        // With attachToRoot true the inflated children are added to this layout, so findViewById
        // on this finds them, and inflate returns the root itself, so the next line sets this
        // view's own params to fill its parent.
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.sypi_paperless_intermediate_view, this, true);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundContainer = findViewById(R.id.backgroundContainer);
        headerIcon = (ImageView)findViewById(R.id.ivHeaderIcon);
        phoneIcon = (ImageView)findViewById(R.id.ivPhoneIcon);
        headerText = (TextView)findViewById(R.id.tvHeader);
        cardMainMessage = (TextView)findViewById(R.id.tvCardMainMessage);
        customerServiceHeader = (TextView)findViewById(R.id.tvCustomerServiceHeader);
        customerServiceHours = (TextView)findViewById(R.id.tvCustomerServiceHours);
        customerServiceNumber = (TextView)findViewById(R.id.tvCustomerServiceNumber);
        closeButton = (AppCompatButton) findViewById(R.id.btnClose);
    }

    /**
     * A null config returns before any styling or listener wiring, so the phone number and close
     * button stay unresponsive.
     */
    public void populate(ConfigManager config) {
        if (config == null) {
            return;
        }

        config.getStyles().applyBackground(backgroundContainer);
        config.getStyles().applyTextOnBackground(headerText);

        config.getStyles().applyTextOnBackground(cardMainMessage);

        // The customer-service header and hours always use the failure-view texts, because that
        // block is only visible after showFailure.
        LocalizedText c = config.getContent("goPaperless", "failureIntermediateView", "customerServiceHeader");
        c.applyToTextView(customerServiceHeader);
        c = config.getContent("goPaperless", "failureIntermediateView", "customerServiceBody");
        c.applyToTextView(customerServiceHours);

        // The number is read once and captured by the click lambda, so a later change in business
        // rules reaches the listener only after populate runs again.
        String phoneNumber = config.getBusinessRules().getString("constants","phoneNumber","customerService");
        customerServiceNumber.setText(phoneNumber);
        customerServiceNumber.setTextColor(config.getStyles().getPrimaryColor());
        // The lambdas go through the static helpers with the host passed in explicitly; the
        // clicked View is passed along but not used.
        customerServiceNumber.setOnClickListener(v -> handlePhoneClick(this, phoneNumber, v));

        closeButton.setOnClickListener(v -> handleCloseClick(this, v));
    }


    private void onPhoneClicked(String phoneNumber, View v) {
        listener.onCallCustomerService(phoneNumber);
    }

    private void onCloseClicked(View v) {
        listener.start();
    }

    /**
     * A null config or a null Boolean returns early and keeps whatever state the view already
     * shows; otherwise true selects showSuccess and false selects showFailure.
     */
    public void showResult(ConfigManager config, String cardNumber, Boolean isSuccess) {
        if (config == null || isSuccess == null) {
            return;
        }

        if (isSuccess) {
            showSuccess(config, cardNumber);
        } else {
            showFailure(config);
        }
    }

    public final void showSuccess(ConfigManager config, String cardNumber) {
        headerIcon.setImageDrawable(getResources().getDrawable(R.drawable.sypi_ic_success_big));

        LocalizedText c = config.getContent("goPaperless", "confirmationIntermediateView", "confirmationHeader");
        c.applyToTextView(headerText);

        // The body is taken as a raw string instead of being applied to the view, because its
        // placeholders must be filled in first.
        String body = config.getContent("goPaperless", "confirmationIntermediateView", "confirmationBody").getValue();

        c = config.getContent("goPaperless", "confirmationIntermediateView", "closeButton");
        c.applyToButton(closeButton);

        // For example, the body "Card card_number is enrolled with company_name", card "1234" and
        // company "Demo" become "Card x1234 is enrolled with Demo".
        cardMainMessage.setText(formatMessage(body, cardNumber, config.getOfficialCompanyName()));

        // The success case hides the whole customer-service block, and showFailure sets it back to
        // VISIBLE, so the same view can switch between outcomes.
        customerServiceHeader.setVisibility(GONE);
        customerServiceHours.setVisibility(GONE);
        customerServiceNumber.setVisibility(GONE);
        phoneIcon.setVisibility(GONE);

    }

    public final void showFailure(ConfigManager config) {
        headerIcon.setImageDrawable(getResources().getDrawable(R.drawable.sypi_ic_warning_big));

        LocalizedText c = config.getContent("goPaperless", "failureIntermediateView", "errorHeader");
        c.applyToTextView(headerText);
        c = config.getContent("goPaperless", "failureIntermediateView", "errorBody");
        c.applyToTextView(cardMainMessage);
        c = config.getContent("goPaperless", "failureIntermediateView", "closeButton");
        c.applyToButton(closeButton);

        customerServiceHeader.setVisibility(VISIBLE);
        customerServiceHours.setVisibility(VISIBLE);
        customerServiceNumber.setVisibility(VISIBLE);
        phoneIcon.setVisibility(VISIBLE);
    }

    // Fills the company name and masked card number placeholders into the message
    public final String formatMessage(String msg, String cardNumber, String companyName) {
        // A null message yields an empty string rather than null; String.replace substitutes every
        // occurrence of each placeholder, and the card number is prefixed with x.
        String errMsg = "";

        if (msg != null) {
            errMsg = msg.replace("company_name", companyName)
                    .replace("card_number", "x" + cardNumber);
        }

        return errMsg;
    }

    /**
     * These static entry points let the lambdas reach the private handlers through an explicit
     * host reference.
     */
    public static void handleCloseClick(PaperlessIntermediateView host, View v) {
        host.onCloseClicked(v);
    }

    public static void handlePhoneClick(PaperlessIntermediateView host, String phoneNumber, View v) {
        host.onPhoneClicked(phoneNumber, v);
    }
}
