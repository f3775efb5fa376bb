/*
 * A payment option row in which the user types a custom amount, with a side button and an error
 * line. It swaps in its own layout through inflateLayout and switches the mode to custom, so
 * selecting the row opens the amount input. bindContent styles the radio button, button, input and
 * error message from the ConfigManager.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.R;
import com.obrito.plugin.ThemeStyler;
import com.obrito.plugin.ViewUtils;

public class PaymentOptionEditView extends PaymentOptionView {

    public AppCompatButton rightButton;
    public TextView errorMessageText;

    public PaymentOptionEditView(Context context) {
        this(context, null);
    }

    public PaymentOptionEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionEditView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);

        // Set after super returns, because the base constructor has already inflated and wired the
        // views using the default mode.
        this.mode = OptionMode.MODE_CUSTOM;
        errorMessageText = findViewById(R.id.errorMessageText);
        errorMessageText.setVisibility(GONE);

        // This is the same id the base class stores as rightTextView, so in this layout both
        // fields hold this button, and its clicks go to the inherited onClick.
        rightButton = findViewById(R.id.rightLabel);
        rightButton.setOnClickListener(this);
    }

    /**
     * Called from the base constructor before this class's constructor body runs, so it must not
     * rely on fields of this class.
     */
    @Override
    public View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.sypi_payment_option_edit_view, this, true);
    }

    @Override
    public void bindContent(ConfigManager contentProvider) {
        ThemeStyler styler = contentProvider.getStyles();
        styler.styleCheckBoxOnBackground(getLeftRadioButton());
        styler.stylePrimaryTextButton(rightButton);
        getRightEditText().setTextColor(styler.getTextColor("onSurface", Color.BLACK));

        int errorColor = styler.getErrorColor();

        // setCompoundDrawables draws nothing without bounds, so the icon is given an explicit 19dp
        // square.
        int iconSize = (int) ViewUtils.dpToPx(19);
        Drawable warningIcon = getResources().getDrawable(R.drawable.sypi_ic_error);
        warningIcon.setBounds(0, 0, iconSize, iconSize);
        warningIcon.setTint(errorColor);
        errorMessageText.setCompoundDrawables(warningIcon, null, null, null);
        errorMessageText.setTextColor(errorColor);

        contentProvider.getContent("autopay", "enrollment", "minimumAmountErrorMessage")
                .applyErrorStyle(errorMessageText);
    }

    public void setRightButtonViewVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }
}
