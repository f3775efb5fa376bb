/*
 * Shows an internal server error panel on top of AutopayFloatingView. The constructor inflates the
 * customer-service layout, adds it as the panel's content and hides the secondary button.
 * applyStyles then fills the header, icon, message, customer-service texts and primary button from
 * config content under "payment"/"internalServerError", and takes the call label from
 * "autopay"/"contactCustomerService".
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class InternalServerErrorView extends AutopayFloatingView {
    public TextView messageView;
    public TextView csHeaderView;
    public TextView csHoursView;
    public TextView csCallView;
    public View view;

    public InternalServerErrorView(Context context) {
        // The shorter constructors chain to the three-argument one, so every path inflates the
        // content.
        this(context, null);
    }

    public InternalServerErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InternalServerErrorView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        // The text-view fields are assigned inside inflateCustomerServiceView, and the secondary
        // button is hidden right after.
        addContent(inflateCustomerServiceView(context));
        setSecondaryVisible(false);
    }

    public View inflateCustomerServiceView(Context context) {
        // The parent is passed for layout parameters but not attached here; addContent attaches
        // the returned view.
        view = LayoutInflater.from(context)
                             .inflate(R.layout.sypi_autopay_cs_view, this,
                                      false);
        messageView = (TextView)view.findViewById(R.id.tvMessage);
        csHeaderView = (TextView)view.findViewById(R.id.tvCSHeader);
        csHoursView = (TextView)view.findViewById(R.id.tvCSHours);
        csCallView = (TextView)view.findViewById(R.id.tvCSCall);
        return view;
    }

    @Override
    public void applyStyles(ConfigManager configManager) {
        // The base class styles are applied before this screen's content is set.
        super.applyStyles(configManager);

        LocalizedText header
                = configManager.getContent("payment", "internalServerError",
                                           "header");
        // The header text and its accessibility label come from the same content entry.
        setHeaderText(header.getValue(), header.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_warning_big);

        configManager.getContent("payment", "internalServerError", "message")
                     .applyTextAndDescription(messageView);
        configManager.getContent("payment", "internalServerError",
                                 "customerServiceLabel")
                     .applyTextAndDescription(csHeaderView);
        configManager.getContent("payment", "internalServerError",
                                 "customerServiceHours")
                     .applyTextAndDescription(csHoursView);
        configManager.getContent("payment", "internalServerError", "doneButton")
                     .applyToButton(primaryButton);

        // The call label comes from a different content section than the rest of this panel.
        configManager.getContent("autopay", "contactCustomerService",
                                 "customerServiceTitle")
                     .applyTextAndDescription(csCallView);
    }
}
