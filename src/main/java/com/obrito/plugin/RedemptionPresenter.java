/*
 * Presenter that shows one reward certificate for redemption. createView builds the view, binds a
 * view model made from the certificate and config, and logs a screen view with the certificate id
 * and current value. copyCode puts the certificate PIN on the system clipboard, shows a short
 * toast and logs an event with the issued value.
 */
package com.obrito.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class RedemptionPresenter implements ScreenFactory<RedeemRewardView>, ToolbarConfigurable {
    public final SypiSdk app;
    public MetricsTracker analytics;
    public Certificate certificate;

    public RedemptionPresenter(SypiSdk manager, Certificate certificate){
        new WeakReference<>(null);
        app = manager;
        analytics = manager.getMetricsTracker();
        this.certificate = certificate;
    }

    @Override
    public RedeemRewardView createView(Context context) {
        RedeemRewardView view = new RedeemRewardView(context, this);
        new WeakReference<>(view);
        bindView(view);
        // The screen view reports the current value, while copyCode and the displayed code use the
        // issued value.
        analytics.screenView("redeem rewards").setApplicationAlias(certificate.getId()).setKeypressStatus(formatValue(certificate.getCurrentValue())).send();
        return view;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        controller.setTitle(app.getConfigManager().getContent("rewards","redemptionView","title").getValue());
    }

    public void bindView(@NonNull final RedeemRewardView view) {
        ConfigManager config = app.getConfigManager();
        view.applyTheme(config);
        view.bind(buildViewModel(config));
        view.setRewardBanner(app);
    }
    
    public Certificate getCertificate() {
        return certificate;
    }

    public RedeemRewardView.CertificateInfo buildViewModel(ConfigManager config) {
        RedeemRewardView.CertificateInfo view = new RedeemRewardView.CertificateInfo();
        view.setTitle(certificate.getId());
        // The barcode is shown unless the feature flag is set to false.
        view.setBarcodeEnabled(config.getFeatures().getBoolean("rewardsBarcodeEnabled", true));
        view.setBarcodeValue(config.getBusinessRules().getValue("constants", "rewardsBarcodeType"));
        view.setCode(RewardValueFormatter.formatRewardValue(certificate.getIssuedValue()));
        // Example: an expiration label L and an expiration date D give the subtitle "L D".
        view.setSubtitle(String.format("%s %s", config.getContent("rewards", "redemptionView", "expirationLabel").getValue(), certificate.getExpirationDate()));
        return view;
    }

    public void copyCode() {

        String pinFrom = certificate.getPin();

        // The application context is used for the clipboard and the toast, so no activity is
        // needed.
        ClipboardManager clipboard = (ClipboardManager)app.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Redemption Code", pinFrom);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(app.getAppContext(), "Copied to clipboard.", Toast.LENGTH_SHORT).show();
        analytics.event("rewards", "copy reward code", "")
                .setApplicationAlias(certificate.getId())
                .setKeypressStatus(formatValue(certificate.getIssuedValue()))
                .send();
    }

    /**
     * Appends " Reward" to the formatted value; if formatRewardValue returns "10", the result is
     * "10 Reward".
     */
    public String formatValue(int it) {
        return String.format("%s Reward", RewardValueFormatter.formatRewardValue(it));
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
