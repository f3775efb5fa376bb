/*
 * Shows an AutoPay enrollment as a vertical block: a title and optional message with an icon, then
 * payment amount, method and date rows. The constructors inflate the layout into this view and
 * keep references to its parts. applyTheme sets colours and label texts from a ConfigManager, and
 * bindAutoPay fills the values from an AutoPayEnrollment. The message and icon start hidden, and
 * the date row is shown or hidden separately through setPaymentDateVisible.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.model.AutoPayEnrollment;

import androidx.core.widget.ImageViewCompat;

public class AutoPaySummaryView extends LinearLayout {
    public TextView titleView;
    public TextView messageView;
    public ImageView messageIconView;

    public LinearLayout messageLayout;
    public LinearLayout paymentLayout;

    public LinearLayout paymentDateLayout;

    public TextView paymentAmountLabel;
    public TextView paymentAmountValue;
    public TextView paymentMethodLabel;
    public TextView paymentMethodValue;
    public TextView paymentDateLabel;
    public TextView paymentDateValue;

    public AutoPaySummaryView(Context context) {
        this(context, null);
    }

    public AutoPaySummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPaySummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Full width with height fitted to the content, stacked vertically, set before the layout
        // is inflated into it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        inflateView(context);
    }

    public View inflateView(Context context) {
        // With attachToRoot true, inflate returns this view, so the lookups below search this
        // view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_autopay_summary_view, this, true);

        titleView = (TextView) view.findViewById(R.id.contentTitle);
        messageView = (TextView) view.findViewById(R.id.message);
        messageIconView = (ImageView) view.findViewById(R.id.messageIcon);

        messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
        paymentLayout = (LinearLayout) view.findViewById(R.id.paymentLayout);
        paymentDateLayout = (LinearLayout) view.findViewById(R.id.paymentDateLayout);


        paymentAmountLabel = (TextView) view.findViewById(R.id.paymentAmountText);
        paymentAmountValue = (TextView) view.findViewById(R.id.paymentAmountValue);

        paymentDateLabel = (TextView) view.findViewById(R.id.paymentDateText);
        paymentDateValue = (TextView) view.findViewById(R.id.paymentDateValue);

        paymentMethodLabel = (TextView) view.findViewById(R.id.paymentMethodText);
        paymentMethodValue = (TextView) view.findViewById(R.id.paymentMethodValue);

        // Hidden until a caller opts in through setMessageVisibility or showMessageIcon.
        messageView.setVisibility(View.GONE);
        messageIconView.setVisibility(View.GONE);

        return view;
    }

    public void applyTheme(ConfigManager strings) {

        ThemeStyler style = strings.getStyles();

        int onBgColor = style.getOnBackgroundColor();
        // Same value as onBgColor, so labels and values end up in one colour.
        int surfTextColor = onBgColor;
        setTextColorAll(onBgColor, paymentAmountLabel, paymentMethodLabel, paymentDateLabel);

        setTextColorAll(surfTextColor, paymentAmountValue, paymentMethodValue, paymentDateValue);

        Drawable dividerDrawable = paymentLayout.getDividerDrawable();
        // Tinted only if the payment layout defines a divider; a layout without one skips this
        // step.
        if (dividerDrawable != null) {
            int quatColor = style.getQuaternaryColor();
            dividerDrawable.setTint(quatColor);
        }

        strings.getContent("autopay", "paymentAmountText").applyTextAndDescription(paymentAmountLabel);
        strings.getContent("autopay", "paymentDateText").applyTextAndDescription(paymentDateLabel);
        strings.getContent("autopay", "paymentMethodText").applyTextAndDescription(paymentMethodLabel);

        // Placeholder date text. bindAutoPay with showPaymentDate true replaces it with the
        // formatted next due date, while setAutoPay keeps it.
        strings.getContent("autopay", "futurePayments").applyTextAndDescription(paymentDateValue);
    }

    public void setMessageVisibility(boolean title, boolean msg) {
        // When either flag is set, only the title and message views are toggled. When both are
        // false, the whole messageLayout, icon included, is hidden instead.
        if (title || msg) {
            titleView.setVisibility(title ? VISIBLE : GONE);
            messageView.setVisibility(msg ? VISIBLE : GONE);
        } else {
            titleView.setVisibility(GONE);
            messageLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the icon and tints it with one solid colour for every state.
     */
    public void showMessageIcon(final int resId, final int color) {
        messageIconView.setVisibility(VISIBLE);
        messageIconView.setImageResource(resId);
        ImageViewCompat.setImageTintList(messageIconView, ColorStateList.valueOf(color));
    }

    public void setAutoPay(AutoPayEnrollment autoPay) {
        bindAutoPay(autoPay, false);
    }

    public void setPaymentDateVisible(boolean visible) {
        paymentDateLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void bindAutoPay(AutoPayEnrollment autoPay, boolean showPaymentDate) {

        // OTHER_AMOUNT shows a cents value formatted from getPaymentAmount(). Any other option shows
        // getPaymentOptionText() directly.
        if (autoPay.getPaymentOption() == AutoPayEnrollment.PaymentOption.OTHER_AMOUNT) {
            paymentAmountValue.setText(ExternalLinks.formatCents(autoPay.getPaymentAmount()));
        } else {
            paymentAmountValue.setText(autoPay.getPaymentOptionText());
        }

        // Assumes the enrollment has a bank account; a null account throws here.
        paymentMethodValue.setText(autoPay.getBankAccount().getDisplayName());

        // When false, the date row keeps whatever text it already has, such as the futurePayments
        // text from applyTheme.
        if (showPaymentDate) {
            String formatted = PaymentSummary.formatDisplayDate(autoPay.getNextDueDate());
            paymentDateValue.setText(formatted);
        }
    }

    /**
     * Varargs, so one call colours any number of text views; with none given it does nothing.
     */
    public void setTextColorAll(int color, TextView... views) {
        for (TextView view : views) {
            view.setTextColor(color);
        }
    }
}
