/*
 * Routes a dialog button click to one of two presenters, chosen by the kind given at construction.
 * The target object must match the kind, or the cast fails.
 */
package com.obrito.plugin;

import android.content.DialogInterface;

public final class DialogClickListener6 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener6(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // kind selects which presenter handles the click
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 goes to PendingPaymentPresenter, and any other value goes to
        // LookupUserIdPresenter, which passes kind 1.
        switch (this.kind) {
            case 0:
                PendingPaymentPresenter.runDialogOk((PendingPaymentPresenter) this.target, dialogInterface, i);
                return;
            default:
                LookupUserIdPresenter.onExitConfirmedFor((LookupUserIdPresenter) this.target, dialogInterface, i);
                return;
        }
    }
}
