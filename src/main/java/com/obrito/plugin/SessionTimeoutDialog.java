/*
 * Bottom sheet fragment that registers itself with the SDK singleton when constructed and closes
 * itself when a session-timeout event arrives.
 */
package com.obrito.plugin;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SessionTimeoutDialog extends BottomSheetDialogFragment implements PluginEventListener {

    public SessionTimeoutDialog() {
        SypiSdk.getInstance().registerView(this);
    }

    @Override
    public void onEvent(PluginEvent event) {
        if(event == PluginEvent.SESSION_TIMED_OUT) {
            // Allowing state loss lets the dismissal go through even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
