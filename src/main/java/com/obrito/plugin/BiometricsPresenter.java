/*
 * Runs the biometric-login settings screen and applies the user's on/off choice. createView
 * replaces any earlier view, shows the saved enabled flag, applies the theme, sets the toolbar
 * title and caches the opt-in confirmation text. Turning the switch off updates BiometricPrefs,
 * clears stored fingerprint data and shows a status message at once. Turning it on only posts a
 * confirm dialog: its OK clears the login snapshot, logs out and resets the declined flag, while
 * Cancel puts the switch back to the saved setting.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class BiometricsPresenter implements ScreenFactory<BiometricsSettingsView> {

    public WeakReference<BiometricsSettingsView> viewRef = new WeakReference<>(null);
    public SypiSdk host;
    /**
     * Set in createView and read when the confirm dialog is built, so createView has to run before
     * the dialog for the message to be filled in.
     */
    public String optinMessage;

    public BiometricsPresenter(SypiSdk home) {
        this.host = home;
    }

    @Override
    public BiometricsSettingsView createView(Context viewContext) {

        // get existing view
        BiometricsSettingsView biometricsView = viewRef.get();
        if (biometricsView != null) {
            biometricsView.setListener(null);
        }

        biometricsView = new BiometricsSettingsView(viewContext);
        viewRef = new WeakReference<>(biometricsView);

        // load config
        ConfigManager config = host.getConfigManager();

        // configure view
        biometricsView.setListener(this);
        biometricsView.setBiometricsOptin(BiometricPrefs.isBiometricEnabled());
        biometricsView.applyTheme(config);

        // get strings
        String screenTitle = config.getContent("more", "biometric", "screenTitle").getValue();
        optinMessage = config.getContent("more", "biometric", "optinConfirmationMessage").getValue();

        // update sdk overlay
        host.getCachedView().getToolbarHelper().setTitle(screenTitle);

        // track screen view
        android.support.v4.media.d_2.k(host, "biometrics");

        return biometricsView;
    }

    public void setOptin(boolean optin) {
        // Turning on changes no preference here; only the buttons of the confirm dialog act.
        if (optin) {
            showConfirmDialog();
        } else {
            // turn off biometrics
            BiometricPrefs.setBiometricOptInDeclined(true);
            BiometricPrefs.setBiometricEnabled(false);

            // clear saved fingerprint data
            DigitalCardManager.clearFingerprintDataPrefs();
            DigitalCardManager.clearFingerprintSessionPrefs();

            // finish
            host.getCachedView().showStatus(0, "Fingerprint/Face Authentication disabled");
        }
    }

    public final void showConfirmDialog() {
        // The dialog is built by a factory handed to DialogUtils, so it uses the Context that call
        // supplies rather than the view's.
        DialogUtils.postDialogProvider(new DialogBus.DialogFactory() {
            @Override
            public Dialog createDialog(Context context) {
                return new AlertDialog.Builder(context)
                        .setMessage(optinMessage)
                        .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The login snapshot is cleared before logout, and the declined
                                // flag is reset afterwards; the enabled flag itself is not touched
                                // here.
                                host.getSessionManager().getLoginState().clearSnapshot();
                                BiometricsPresenter.this.host.performLogout();
                                BiometricPrefs.setBiometricOptInDeclined(false);
                            }
                        })
                        .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                            // Cancel reads viewRef at click time, so the switch that is reset
                            // belongs to the most recently created view.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // reset the switch to the saved setting
                                viewRef.get().setBiometricsOptin(BiometricPrefs.isBiometricEnabled());
                            }
                        })
                        .create();
            }
        });
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
