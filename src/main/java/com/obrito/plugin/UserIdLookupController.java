/*
 * Drives the user id lookup flow in the login section. It registers itself on DialogBus when
 * constructed, navigates the cached view to the lookup, CVV or SSN verification screens, and sends
 * a screen-view metric for each. A pending input string, read and written under a private lock,
 * carries a value into the login flow, and takePendingInput hands it out once. Dialog dismissals
 * restart the cached view's timer and, while retryOnDismiss is set, return once to the login root.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkHelper;

public class UserIdLookupController implements DialogBus.DialogListener {
    /**
     * Guards pendingInput only; the other fields are accessed without it.
     */
    public final Object lock = new Object();
    public List<String> userIds = new ArrayList<>();
    public String pendingInput = "";
    public final SypiSdk session;
    public boolean retryOnDismiss = false;

    public UserIdLookupController(SypiSdk ctx) {
        this.session = ctx;
        DialogBus.register(this);
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public String takePendingInput() {
        // Returns the current value and resets it to empty, so a second call yields the empty
        // string.
        synchronized (lock) {
            String dui = pendingInput;
            pendingInput = "";
            return dui;
        }
    }

    public void startCvvVerification() {
        dispatchEvent(new LookupUserIdOption(session, this));
        session.getMetricsTracker().screenView("lookup userid verify cvv").setPrs("2").send();
    }

    public void startUserIdLookup() {
        ConfigManager cfg = session.getConfigManager();
        // With the lookupUserId feature on, the in-app lookup screen opens; otherwise the lookup
        // URL from the business rules opens externally.
        if (cfg.getFeatures().getBoolean("lookupUserId", false)) {
            dispatchEvent(new LookupUserPresenter(session));
            session.getMetricsTracker().screenView("lookup userid us").setPrs("1").send();
        } else {
            ExternalLinks.openUrl(cfg.getBusinessRules().getString("userIdLookup"));
        }
    }

    public void lookupOrShowDialog() {
        // A pending input goes straight to the lookup; otherwise a dialog is posted through
        // DialogUtils.
        if (hasPendingInput()) {
            startUserIdLookup();
        } else {
            DialogUtils.postDialogProvider(dialogFactory);
        }
    }

    public final DialogBus.DialogFactory dialogFactory = new DialogBus.DialogFactory() {
        @Override
        public Dialog createDialog(Context context) {
            return new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    };

    public void startSsnVerification() {
        dispatchEvent(new LookupUserIdPresenter(session, this));

        session.getMetricsTracker().screenView("lookup userid verify ssn").setPrs("2").send();
    }

    /**
     * The SMS consent prompt (reading a one-time code from a text) is allowed only where the
     * configuration turns it on.
     */
    public boolean isSmsConsentAllowed() {
        return NetworkHelper.readBooleanSetting(session, "smsConsent", false);
    }

    public boolean isLookupEnabled() {
        return NetworkHelper.readBooleanSetting(session, "lookupUserId", false);
    }

    public boolean hasPendingInput() {
        synchronized (lock) {
            return !TextUtils.isEmpty(pendingInput);
        }
    }

    public void returnToLogin() {
        startLoginFlow();
    }

    private void dispatchEvent(ScreenFactory event) {
        session.getCachedView().navigate(PluginSection.LOGIN, event);
    }

    public void setPendingInput(String value) {
        synchronized (lock) {
            this.pendingInput = value;
        }
    }

    public void startLoginFlow() {
        // Pops navigation back to the root of the login section.
        new OperationList.OperationListBuilder()
                .popToRoot(PluginSection.LOGIN).execute(session);
    }

    public void loginWithInput(String value) {
        setPendingInput(value);
        startLoginFlow();
    }

    @Override
    public void onEvent(Object source, Object[] args) {
        // Only DialogResult sources are handled; null and any other event are ignored.
        if (source == null || !(source instanceof DialogBus.DialogResult)) {
            return;
        }
        DialogBus.DialogResult result = (DialogBus.DialogResult) source;

        if (result == DialogBus.DialogResult.DIALOG_USER_DISMISS) {
            session.getCachedView().startTimer();
            if (retryOnDismiss) {
                // The flag is cleared after navigating, so one dismissal leads to at most one
                // return to login.
                startLoginFlow();
                retryOnDismiss = false;
            }
        }
    }
}
