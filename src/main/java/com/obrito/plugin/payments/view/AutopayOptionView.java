/*
 * A payment option row with its own layout, adding a details text under the option and, in custom
 * mode, an editable amount field. bindDetails themes the row, then builds the details as a
 * QuoteSpan in the theme's quaternary colour. updateSelection shows the details only on a selected
 * row that has text. In custom mode it enables and focuses the amount field for a selected row;
 * otherwise it resets the field to formatCents(0) and disables it. The amount field and details
 * start hidden and are revealed through setMode and updateSelection.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.LocalizedText;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.R;
import com.obrito.plugin.ThemeStyler;

public class AutopayOptionView extends PaymentOptionView {
    /**
     * Stripe colour for the details QuoteSpan. It is light grey until applyThemeState replaces it,
     * so theming must come before setDetails.
     */
    public int accentColor = Color.LTGRAY;
    public final TextView  detailsText;

    public AutopayOptionView(Context context) {
        this(context, null);
    }

    public AutopayOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutopayOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The amount field and the details start hidden; setMode and updateSelection reveal them.
        rightEditText.setVisibility(GONE);
        detailsText = findViewById(R.id.detailsText);
        detailsText.setVisibility(GONE);
    }

    /**
     * Inflate the layout for the autopay payment option view.
     * @param context context
     * @return view.
     */
    @Override
    public View inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.sypi_autopay_option_view, this, true);
        return v;
    }

    public void bindDetails(ConfigManager configManager, LocalizedText text) {
        bindContent(configManager);
        setDetails(text.getValue(), text.getAccessibilityLabel());
    }

    @Override
    public void bindContent(ConfigManager configManager) {
        applyThemeState(configManager, false);
    }

    public void applyThemeState(ConfigManager configManager, boolean selected) {
        ThemeStyler styles = configManager.getStyles();
        styles.styleCheckBoxOnBackground(leftRadioButton);
        // A selected row's radio button is disabled; bindContent passes false, which leaves it
        // enabled.
        leftRadioButton.setEnabled(!selected);
        rightEditText.setTextColor(styles.getTextColor(
                "onSurface", Color.BLACK));
        accentColor  = styles.getQuaternaryColor();

    }

    @Override
    public void bindOptionWithHint(int optionIndex, String option, String amount,
                                   String infoLabel) {
        this.optionIndex = optionIndex;

        // An empty label hides the radio button, and updateSelection then does nothing for this
        // row.
        if (TextUtils.isEmpty(option)) {
            leftRadioButton.setVisibility(GONE);
        } else {
            leftRadioButton.setVisibility(VISIBLE);
            leftRadioButton.setText(option);
        }
        if (TextUtils.isEmpty(amount)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(amount);
        }
        // Offsets the radio button ID by 100000, so option index 2 gets ID 100002.
        this.leftRadioButton.setId(optionIndex + 100000);
    }

    @Override
    public void updateSelection(boolean selected) {
        this.selected = selected;
        if (leftRadioButton != null && leftRadioButton.getVisibility() == View.VISIBLE) {
            this.leftRadioButton.setChecked(selected);
            // The details appear only on a selected row whose details text is non-empty.
            if (selected && !TextUtils.isEmpty(detailsText.getText())) {
                detailsText.setVisibility(VISIBLE);
            } else {
                detailsText.setVisibility(GONE);
            }
            // Any deselected row, or any row that is not in custom mode, resets the amount field
            // to formatCents(0). A deselected custom row therefore loses its typed amount.
            if (mode == OptionMode.MODE_CUSTOM && selected) {
                rightEditText.setEnabled(true);
                rightEditText.requestFocus();
                ExternalLinks.showKeyboard(rightEditText);
            } else {
                rightEditText.setText(ExternalLinks.formatCents(0));
                rightEditText.setEnabled(false);
                rightEditText.clearFocus();
                ExternalLinks.hideKeyboard();
            }
        }
    }

    /**
     * Override of setMode to make needed enable/disable and visibility
     * adjustments.
     * @param mode the option mode
     */
    @Override
    public void setMode(OptionMode mode) {
        super.setMode(mode);
        // Custom mode shows the field but keeps it disabled until updateSelection selects the row.
        if (mode == OptionMode.MODE_CUSTOM) {
            rightEditText.setEnabled(false);
            rightEditText.setVisibility(VISIBLE);
        }
    }

    public void setDetails(String str, String accessibilityLabel) {

        SpannableString builder = new SpannableString(str);

        // The QuoteSpan(Parcel) constructor reads colour, stripe width and gap in the order
        // written. Rewinding to 0 lets it read from the start, and the parcel is recycled only
        // after the span has taken its values.
        Parcel parcel = Parcel.obtain();

        parcel.writeInt(accentColor);
        // width
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_line_bold));
        // padding
        parcel.writeInt(getResources().getDimensionPixelSize(R.dimen.sypi_margin_small));
        parcel.setDataPosition(0);
        QuoteSpan quoteSpan = new QuoteSpan(parcel);
        parcel.recycle();
        builder.setSpan(quoteSpan, 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailsText.setText(builder);
        detailsText.setContentDescription(accessibilityLabel);
    }

    public void applyDetailsPadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.sypi_margin_medium_large);
        // Sets the bottom padding only; the other three sides become 0.
        detailsText.setPadding(0, 0, 0, padding);
    }
}
