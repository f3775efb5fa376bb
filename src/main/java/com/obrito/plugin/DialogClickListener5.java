/*
 * Dialog click listener that forwards dialog and button unchanged to one of two static handlers:
 * kind 0 goes to RegistrationVerifySsnScreen.dismissDialog, and any other value goes to
 * LoginPresenter.onBiometricOptInConfirmed.
 */
package com.obrito.plugin;

import android.content.DialogInterface;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener5(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                RegistrationVerifySsnScreen.dismissDialog(dialog, which);
                return;
            default:
                LoginPresenter.onBiometricOptInConfirmed(dialog, which);
        }
    }
}
