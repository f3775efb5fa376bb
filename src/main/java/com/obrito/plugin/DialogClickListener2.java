package com.obrito.plugin;

import android.content.DialogInterface;

/**
 * <p>Dispatches dialog clicks to one of two handlers, chosen by kind</p>
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
	public final int kind;

	public DialogClickListener2(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		switch (this.kind) {
			case 0:
				RegistrationPresenter.dismissDialog(dialog, button);
				break;
			default:
				LoginPresenter.onBiometricOptInCancelled(dialog, button);
		}
	}
}
