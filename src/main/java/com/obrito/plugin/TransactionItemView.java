/*
 * A row view for one transaction. It inflates sypi_transation_item into itself, adds top padding
 * and focusability, and caches its child views. bindTransaction fills in the description, the
 * formatted amount, the status, the date converted from "MM/dd/yyyy" to "MMM d, yyyy" and a
 * category icon. applyStyles colors the texts and tints the icon with the primary color.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TransactionItemView extends ConstraintLayout {
    public TextView descriptionView;
    public TextView amountView;
    public TextView statusView;
    public TextView dateView;
    public ImageView iconView;
    public View dividerView;

    public TransactionItemView(Context context) {
        // The shorter constructors chain to the three-argument one, so every path runs initViews.
        this(context, null);
    }

    public TransactionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransactionItemView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Passing this as root attaches the layout's children directly to this ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.sypi_transation_item,
                this);

        // 16 dp of top padding is converted to pixels; at a density of 2 this is 32 px.
        setPadding(0, (int)ViewUtils.dpToPx(16.0F), 0, 0);
        // Lets the whole row take focus, in touch mode too.
        setFocusable(true);
        setFocusableInTouchMode(true);

        descriptionView = (TextView)findViewById(R.id.tvDescription);
        amountView = (TextView)findViewById(R.id.tvAmount);
        statusView = (TextView)findViewById(R.id.tvStatus);
        dateView = (TextView)findViewById(R.id.tvDate);
        iconView = (ImageView)findViewById(R.id.ivIcon);
        dividerView = findViewById(R.id.divider);
    }

    public void bindTransaction(Transaction transaction) {
        descriptionView.setText(transaction.getDescription());
        amountView.setText(ExternalLinks.formatCurrencyString(transaction.getAmount()));
        statusView.setText(transaction.getStatus());
        // The date text is reformatted, for example from a month/day/year string with leading
        // zeros to an abbreviated month name with the day and year.
        dateView.setText(ExternalLinks.reformatDate("MM/dd/yyyy",
                "MMM d, yyyy",
                transaction.getOriginalDate()));
        // The category code is used directly as a drawable resource id.
        iconView.setImageResource(transaction.getCategoryCode());
    }

    /**
     * GONE also removes the divider's space from the layout.
     */
    public void hideDivider() { dividerView.setVisibility(View.GONE); }

    public void applyStyles(ConfigManager configManager) {
        // The four texts use the same on-surface text style.
        configManager.getStyles().applyTextOnSurface(descriptionView);
        configManager.getStyles().applyTextOnSurface(amountView);
        configManager.getStyles().applyTextOnSurface(statusView);
        configManager.getStyles().applyTextOnSurface(dateView);
        configManager.getStyles().applyImageTint(iconView, "primary");
    }
}
