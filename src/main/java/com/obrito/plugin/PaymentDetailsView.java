/*
 * Shows the details of one payment. The constructor inflates the layout. bind fills labels from
 * configured content and values from the transaction, and colours them from the theme. Pending
 * payments show their status in the processed-date field and a cancel button that asks the
 * presenter to show a cancel dialog; other payments hide the button.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class PaymentDetailsView extends FrameLayout {

	public PendingPaymentPresenter listener;

	public View headerContainer;

	public TextView amountLabel;
	public TextView amountValue;
	public TextView scheduledDateLabel;
	public TextView scheduledDateValue;
	public TextView processedDateLabel;
	public TextView processedDateValue;
	public TextView descriptionLabel;
	public TextView descriptionValue;
	public AppCompatButton cancelButton;

	public PaymentDetailsView(Context context) {
		super(context);
		bindViews(context);
	}

	public final void bindViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.sypi_payment_details_view, this, true);
		// Makes the view fill its parent in both directions.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		headerContainer = findViewById(R.id.payment_details_header_container);
		amountLabel = findViewById(R.id.amount_label);
		amountValue = findViewById(R.id.amount_value);
		scheduledDateLabel = findViewById(R.id.scheduled_date_label);
		scheduledDateValue = findViewById(R.id.scheduled_date_value);
		processedDateLabel = findViewById(R.id.processed_date_label);
		processedDateValue = findViewById(R.id.processed_date_value);
		descriptionLabel = findViewById(R.id.description_label);
		descriptionValue = findViewById(R.id.description_value);
		cancelButton = findViewById(R.id.cancel_payment_button);
	}

	public void setListener(PendingPaymentPresenter pendingPaymentPresenter) {
		listener = pendingPaymentPresenter;
	}

	/**
	 * Expects a non-null transaction. Its date is reformatted once and reused for both date
	 * fields.
	 */
	public void bind(final ConfigManager style, Transaction transactionDetails) {
		final ThemeStyler styler = style.getStyles();
		styler.applyPrimaryBackgroundColor(headerContainer);

		final String rawDate = transactionDetails.getDate();
		// Converts a numeric month/day/year string into a form with the abbreviated month name and
		// an unpadded day.
		final String date = ExternalLinks.reformatDate("MM/dd/yyyy", "MMM d, yyyy", rawDate);

		style.getContent("activity", "paymentDetails", "amount").applyTextAndDescription(amountLabel);
		styler.applyTextOnSurface(amountValue);
		amountValue.setText(ExternalLinks.formatCurrencyString(transactionDetails.getAmount()));

		style.getContent("activity", "paymentDetails", "scheduledDate").applyTextAndDescription(scheduledDateLabel);
		styler.applyTextOnSurface(scheduledDateValue);
		scheduledDateValue.setText(date);

		style.getContent("activity", "paymentDetails", "processedDate").applyTextAndDescription(processedDateLabel);
		styler.applyTextOnSurface(processedDateValue);
		// Only the exact category "Pending" counts as pending. For any other category, including
		// null, the processed date repeats the scheduled date and the cancel button is hidden.
		if("Pending".equals(transactionDetails.getCategory())) {
			processedDateValue.setText(transactionDetails.getStatus());
			cancelButton.setVisibility(VISIBLE);
		} else {
			processedDateValue.setText(date);
			cancelButton.setVisibility(GONE);
		}

		style.getContent("activity", "paymentDetails", "description").applyTextAndDescription(descriptionLabel);
		styler.applyTextOnSurface(descriptionValue);
		descriptionValue.setText(transactionDetails.getDescription());

		style.getContent("activity", "cancelPayment", "cancelPaymentButton").applyToButton(cancelButton);
		// The lambda calls listener without a null check, so setListener must run before the
		// cancel button can be tapped.
		cancelButton.setOnClickListener(view -> listener.showCancelDialog());

	}

}
