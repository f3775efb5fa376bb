package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPayEnrollment;

/**
 * The autopay details screen: the enrolled amount, bank account and next payment date, with
 * modify (primary) and cancel (secondary) buttons.
 */
public class AutopaySummaryView extends AutopayFloatingView {

    public final AutoPaySummaryView summaryView;

    public AutopaySummaryView(Context context) {
        super(context, null, 0);
        summaryView = new AutoPaySummaryView(context);
        summaryView.setMessageVisibility(true, false);
        summaryView.setPaymentDateVisible(true);
        addContent(summaryView);
    }

    public void applyConfig(ConfigManager config) {
        applyStyles(config);
        summaryView.applyTheme(config);
        config.getContent("autopay", "summary", "title").applyTextAndDescription(summaryView.titleView);
        config.getContent("autopay", "summary", "modifyButton").applyToButton(primaryButton);
        config.getContent("autopay", "summary", "cancelButton").applySecondaryButtonStyle(secondaryButton);
    }

    public void setAccount(AutoPayEnrollment account) {
        if (account != null) {
            summaryView.bindAutoPay(account, true);
        }
    }
}
