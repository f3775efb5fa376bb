/*
 * Shows the autopay-complete screen as a floating view whose content is an AutoPaySummaryView with
 * its message hidden and whose secondary action is off. applyStyles reads the header, subtitle and
 * button texts from the "autopay"/"complete" content and passes them to applyThemeWithTexts. That
 * method themes the base view and the summary, then sets the header, the success icon, the footer
 * and the primary button. setAutoPay and getContentView work on the summary that the constructor
 * creates.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

public class AutoPayCompleteView extends AutopayFloatingView {

    public AutoPaySummaryView contentView;

    public AutoPayCompleteView(Context context) {
        this(context, null);
    }

    public AutoPayCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayCompleteView(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        // createContentView stores the summary in the contentView field; this local only carries
        // it to addContent.
        View contentView = createContentView(context);
        addContent(contentView);
        setSecondaryVisible(false);
    }

    public View createContentView(Context context) {
        contentView = new AutoPaySummaryView(context);
        contentView.setMessageVisibility(false, false);
        return contentView;
    }

    @Override
    public void applyStyles(ConfigManager themeManager) {
        LocalizedText header = themeManager.getContent("autopay",
                "complete",
                "header");

        LocalizedText message = themeManager.getContent("autopay",
                "complete",
                "subtitle");

        LocalizedText dismissButton
                = themeManager.getContent("autopay",
                "complete",
                "submitButton");
        applyThemeWithTexts(themeManager, header, message, dismissButton);
    }

    public void applyThemeWithTexts(ConfigManager themeManager,
                                    LocalizedText header,
                                    LocalizedText message,
                                    LocalizedText submitButtonText) {
        // Base styling runs first, so the header, icon, footer and button values set below are the
        // last ones written.
        super.applyStyles(themeManager);
        contentView.applyTheme(themeManager);

        setHeaderText(header.getValue(),
                header.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_success_big);

        message.applyTextAndDescription(footerText);

        submitButtonText.applyTertiaryButtonStyle(primaryButton);
    }

    public void setAutoPay(AutoPayEnrollment autoPay) {
        contentView.setAutoPay(autoPay);
    }

    public void setDescription(LocalizedText description){
        // Each two-character backslash-n sequence becomes a real line break. Only the footer text
        // is set here, not an accessibility description.
        String text = description.getValue().replace("\\n","\n");
        footerText.setText(text);
    }

    public AutoPaySummaryView getContentView() {
        return contentView;
    }
}
