/*
 * Floating autopay review screen. It wraps an AutoPaySummaryView as its content and, in
 * applyStyles, fills the summary, the footer and both buttons from "autopay", "review" config
 * entries. Both applyStyles and setAutoPay delegate to the summary view created in the
 * constructor.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

public class AutoPayReviewView extends AutopayFloatingView {

    public AutoPaySummaryView reviewView;

    public AutoPayReviewView(Context context) {
        this(context, null);
    }

    public AutoPayReviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Creating the content here makes reviewView non-null before applyStyles or setAutoPay can
        // run.
        addContent(createReviewView(context));
    }

    public View createReviewView(Context context) {
        // Stores the summary view in the field and returns that same instance for addContent.
        return reviewView = new AutoPaySummaryView(context);
    }

    @Override
    public void applyStyles(ConfigManager config) {
        // Base styling runs first, so the review-specific content and button styles below are
        // applied after it.
        super.applyStyles(config);
        reviewView.applyTheme(config);

        config.getContent("autopay", "review", "agreementMessage").applyTextAndDescription(footerText);
        config.getContent("autopay", "review", "submitButton").applyToButton(primaryButton);
        config.getContent("autopay", "review", "cancelButton").applySecondaryButtonStyle(secondaryButton);

        config.getContent("autopay", "review", "title").applyTextAndDescription(reviewView.titleView);
        config.getContent("autopay", "review", "reviewMessage").applyTextAndDescription(reviewView.messageView);
        // A large warning icon tinted with the theme's primary color is shown, and the message is
        // forced visible.
        reviewView.showMessageIcon(R.drawable.sypi_ic_warning_big, config.getStyles().getPrimaryColor());
        reviewView.setMessageVisibility(true, true);
    }

    public void setAutoPay(AutoPayEnrollment autoPay) {
        reviewView.setAutoPay(autoPay);
    }
}
