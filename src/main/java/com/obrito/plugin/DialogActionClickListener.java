/*
 * Routes a dialog button tap to one of two static handlers chosen by the int given at
 * construction: 0 goes to the PDF error dialog's dismiss handler, and any other value goes to the
 * tutorial-dismissed handler.
 */
package com.obrito.plugin;

import android.content.DialogInterface;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogActionClickListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                PdfStatementHandler.PdfErrorDialogProvider.onDismissClicked(dialogInterface, i);
                return;
            default:
                PersistentLogin.onTutorialDismissed(dialogInterface, i);
                return;
        }
    }
}
