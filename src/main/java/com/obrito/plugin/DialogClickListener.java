/*
 * Routes a dialog button click by the code given at construction: 0 calls
 * AutopayExitHandler.onCancelClicked, 1 calls RegistrationPresenter.handleCancelConfirmed, and any
 * other value calls FreezeConfirmDialog.onConfirmClicked. Each branch casts target to its own
 * type, so the code and target must match.
 */
package com.obrito.plugin;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;

    public final Object target;

    public DialogClickListener(Object obj, int i) {
        this.which = i;
        this.target = obj;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.which;
        if (i2 == 0) {
            ((AutopayExitHandler) this.target).onCancelClicked(dialogInterface, i);
        } else if (i2 != 1) {
            FreezeConfirmDialog.onConfirmClicked((FreezeCardFeature) this.target, dialogInterface, i);
        } else {
            RegistrationPresenter.handleCancelConfirmed((RegistrationPresenter) this.target, dialogInterface, i);
        }
    }
}
