/*
 * Builds the autopay cancel screen by placing an AutoPaySummaryView in the content area of
 * AutopayFloatingView, then styling it together with the inherited footer and buttons.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

public class AutoPayCancelView extends AutopayFloatingView {

    public AutoPaySummaryView cancelView;

    public AutoPayCancelView(Context context) {
        this(context, null);
    }

    public AutoPayCancelView(Context context,
                             AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayCancelView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // createCancelView assigns cancelView here, so applyStyles and setAutoPay can use it on
        // any constructed instance.
        addContent(createCancelView(context));
    }

    @Override
    public void applyStyles(ConfigManager config) {
        super.applyStyles(config);
        cancelView.applyTheme(config);
        // All texts come from autopay cancel content: the agreement message goes to the footer,
        // submit to the primary button and cancel to the secondary button, and the title and
        // review message go to the summary.
        config.getContent("autopay",
                "cancel", "agreementMessage").applyToTextView(footerText);
        config.getContent("autopay",
                "cancel", "submitButton").applyToButton(primaryButton);
        config.getContent("autopay",
                "cancel", "cancelButton").applySecondaryButtonStyle(secondaryButton);
        config.getContent("autopay",
                "cancel", "title").applyTextAndDescription(cancelView.titleView);
        config.getContent("autopay",
                "cancel", "reviewMessage").applyTextAndDescription(cancelView.messageView);
        cancelView.showMessageIcon(R.drawable.sypi_ic_warning_big,
                config.getStyles().getPrimaryColor());
    }

    public View createCancelView(Context context) {
        cancelView = new AutoPaySummaryView(context);
        // The summary shows its message area and hides the payment date.
        cancelView.setMessageVisibility(true, true);
        cancelView.setPaymentDateVisible(false);
        return cancelView;
    }

    public void setAutoPay(AutoPayEnrollment autoPay) {
        cancelView.setAutoPay(autoPay);
    }

}
