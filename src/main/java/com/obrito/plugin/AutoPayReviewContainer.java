/*
 * A floating autopay panel whose content is a single AutoPaySummaryView, built during construction
 * and passed to addContent. applyStyles runs the parent's styling first and then themes the
 * summary; it also sets the footer, the two buttons, the title and the message from the
 * "autopay"/"reviewModification" content entries. bindAutoPay pushes the user's enrollment into
 * the summary.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

/**
 * AutoPayReviewContainer is the view that shows a summary of the selected information from the user.
 */

public class AutoPayReviewContainer extends AutopayFloatingView {

    public AutoPaySummaryView reviewView;

    public AutoPayReviewContainer(Context context) {
        // Every constructor chains to the three-argument one, so the review view is created on
        // each path.
        this(context, null);
    }

    public AutoPayReviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayReviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // createReviewView assigns reviewView as a side effect, so the field is non-null after
        // construction; applyStyles and bindAutoPay rely on that.
        addContent(createReviewView(context));
    }

    /**
     * An override must still assign reviewView, or applyStyles and bindAutoPay will fail on a null
     * field.
     */
    public View createReviewView(Context context) {
        reviewView = new AutoPaySummaryView(context);
        return reviewView;
    }

    /**
     * Applies the current style settings to the views.
     */
    @Override
    public void applyStyles(ConfigManager themeManager) {
        // The parent styles first, so the review-specific content applied below overrides whatever
        // it set on the footer and buttons.
        super.applyStyles(themeManager);
        reviewView.applyTheme(themeManager);
        themeManager.getContent("autopay", "reviewModification", "agreementMessage").applyToTextView(footerText);
        themeManager.getContent("autopay", "reviewModification", "submitButton").applyToButton(primaryButton);
        themeManager.getContent("autopay", "reviewModification", "cancelButton").applySecondaryButtonStyle(secondaryButton);
        themeManager.getContent("autopay", "reviewModification", "title").applyToTextView(reviewView.titleView);
        themeManager.getContent("autopay", "reviewModification", "reviewMessage").applyToTextView(reviewView.messageView);
        // The warning icon is tinted with the theme's primary color.
        reviewView.showMessageIcon(R.drawable.sypi_ic_warning_big, themeManager.getStyles().getPrimaryColor());
        reviewView.setMessageVisibility(true, true);
    }

    /**
     * Updates the ui with the user's selected autopay information.
     */
    public void bindAutoPay(AutoPayEnrollment autoPay) {
        reviewView.setAutoPay(autoPay);
    }

}
