package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Payfone verify screen: the header, the mobile number to verify, the phone disclosure link and
 * the continue button. No layout names this screen, so its views are built here.
 */
public class PayfoneVerifyView extends LinearLayout {

    public PayfoneVerifyPresenter presenter;
    public final TextView headerView;
    public final TextView phoneView;
    public final TextView disclosureView;
    public final AppCompatButton continueButton;

    public PayfoneVerifyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) ViewUtils.dpToPx(16);
        setPadding(padding, padding, padding, padding);
        headerView = new TextView(context);
        phoneView = new TextView(context);
        disclosureView = new TextView(context);
        continueButton = new AppCompatButton(context);
        addView(headerView);
        addView(phoneView);
        addView(disclosureView);
        addView(continueButton);
        // Taps reach the presenter only while one is set.
        disclosureView.setOnClickListener(v -> {
            if (presenter != null) presenter.showDisclaimer();
        });
        continueButton.setOnClickListener(v -> {
            if (presenter != null) presenter.continueVerification();
        });
    }

    public void setPresenter(PayfoneVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    public void applyTheme(ConfigManager config) {
        config.getStyles().applyBackground(this);
        config.getContent("apply", "payfone", "verify", "headerTitle").applyToTextView(headerView);
        config.getContent("apply", "payfone", "verify", "phoneDisclosure").applyTextColor(disclosureView);
        config.getContent("apply", "payfone", "verify", "continueButton").applyToButton(continueButton);
        config.getStyles().applyTextOnBackground(phoneView);
    }

    /**
     * Shows the mobile number of the pending application; a missing number hides the line.
     */
    public void applyPendingPayment(PreFillData pendingPayment) {
        String phone = pendingPayment == null ? null : pendingPayment.getPrimaryPhone();
        phoneView.setText(phone);
        phoneView.setVisibility(TextUtils.isEmpty(phone) ? GONE : VISIBLE);
    }
}
