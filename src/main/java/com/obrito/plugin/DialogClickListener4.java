package com.obrito.plugin;

import android.content.DialogInterface;

/**
 * Click listener dialog with multiple types
 *
 */
public final class DialogClickListener4 implements DialogInterface.OnClickListener {

    static final int TYPE_REGISTRATION_SUCCESSFUL = 0;
    /**
     * Dialog type
     */
    public final int dialogType;

    /**
     * Instantiates a new Dialog click listener 4.
     *
     * @param type the type
     */
    public DialogClickListener4(int type) {
        dialogType = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any type other than TYPE_REGISTRATION_SUCCESSFUL goes to the lookup-user-id dismiss
        // handler.
        switch (dialogType) {
            case TYPE_REGISTRATION_SUCCESSFUL:
               RegistrationPresenter2.onDismiss(dialog, which);
                break;
            default:
                LookupUserIdPresenter.dismissDialog(dialog, which);
        }
    }
}
