/*
 * FrameLayout that shows one transaction. initViews inflates the layout and stores the child
 * views, and bind styles them from configuration and fills them from a Transaction. bind
 * dereferences these stored views, so it must only run after the constructor has finished. Pending
 * transactions show their status in place of a processed date, and the item summary card appears
 * only when the transaction has tags.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

public class TransactionDetailsView extends FrameLayout {
    public TextView amountLabel;
    public TextView amountValue;
    public TextView transactionDateLabel;
    public TextView transactionDateValue;
    public TextView processedDateLabel;
    public TextView processedDateValue;
    public TextView locationLabel;
    public TextView locationValue;
    public TextView itemSummaryLabel;
    public TextView itemSummaryDetails;
    public CardView itemSummaryCard;
    public View headerContainer;

    public TransactionDetailsView(Context context) {
        super(context);
        // Runs in the constructor, so every view field is set before bind can use it.
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflates straight into this frame, with attachToRoot set to true, and makes it fill its
        // parent.
        LayoutInflater.from(context).inflate(R.layout.sypi_transaction_details_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        headerContainer = findViewById(R.id.transaction_details_header_container);
        amountLabel = findViewById(R.id.amount_label);
        amountValue = findViewById(R.id.amount_value);
        transactionDateLabel = findViewById(R.id.transaction_date_label);
        transactionDateValue = findViewById(R.id.transaction_date_value);
        processedDateLabel = findViewById(R.id.processed_date_label);
        processedDateValue = findViewById(R.id.processed_date_value);
        locationLabel = findViewById(R.id.location_label);
        locationValue = findViewById(R.id.location_value);
        itemSummaryCard = findViewById(R.id.item_summary_cardView);
        itemSummaryLabel = findViewById(R.id.item_summary_label);
        itemSummaryDetails = findViewById(R.id.item_summary_details);
    }

    public void bind(ConfigManager configManager, Transaction transaction) {
        ThemeStyler styler = configManager.getStyles();
        styler.applyPrimaryBackgroundColor(headerContainer);
        configManager.getContent("activity", "transactionDetails", "amount").applyToTextView(amountLabel);
        styler.applyTextOnSurface(amountValue);
        // The amount is shown as a formatted currency string rather than its raw value.
        amountValue.setText(ExternalLinks.formatCurrencyString(transaction.getAmount()));
        configManager.getContent("activity", "transactionDetails", "transactionDate").applyToTextView(transactionDateLabel);
        styler.applyTextOnSurface(transactionDateValue);
        // Both dates are converted from month/day/year with slashes to an abbreviated month name,
        // day and four-digit year. The processed date is only shown when the transaction is not
        // pending.
        String transactionDate = ExternalLinks.reformatDate("MM/dd/yyyy", "MMM d, yyyy", transaction.getDate());
        String processedDate = ExternalLinks.reformatDate("MM/dd/yyyy", "MMM d, yyyy", transaction.getOriginalDate());
        transactionDateValue.setText(transactionDate);
        configManager.getContent("activity", "transactionDetails", "processedDate").applyToTextView(processedDateLabel);
        styler.applyTextOnSurface(processedDateValue);
        // A transaction counts as pending if its category or its status is exactly "Pending". In
        // that case the status text is shown; for example, category "Pending" with status "Posted"
        // shows "Posted".
        if ("Pending".equals(transaction.getCategory()) || "Pending".equals(transaction.getStatus())) {
            processedDateValue.setText(transaction.getStatus());
        } else {
            processedDateValue.setText(processedDate);
        }
        configManager.getContent("activity", "transactionDetails", "location").applyToTextView(locationLabel);
        styler.applyTextOnSurface(locationValue);
        String description = transaction.getDescription();
        locationValue.setText(description);
        configManager.getContent("activity", "transactionDetails", "itemSummary").applyToTextView(itemSummaryLabel);
        List<String> tags = transaction.getTags();
        styler.applyTextOnSurface(itemSummaryDetails);
        // The dimmed text is applied even when the card is then hidden.
        itemSummaryDetails.setAlpha(0.6f);
        // Null or empty tags hide the card. Otherwise each tag is followed by two newlines, so
        // ["A","B"] becomes "A\n\nB\n\n". Visibility is set in both branches, so rebinding the
        // same view follows the new tags.
        if (tags == null || tags.isEmpty()) {
            itemSummaryCard.setVisibility(GONE);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String s : tags) {
                builder.append(s);
                builder.append("\n\n");
            }
            itemSummaryDetails.setText(builder.toString());
            itemSummaryCard.setVisibility(VISIBLE);
        }
    }
}
