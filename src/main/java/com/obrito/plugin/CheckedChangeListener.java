package com.obrito.plugin;

import android.widget.CompoundButton;
import android.widget.FrameLayout;

/**
 * One listener class for two views: mode 0 casts the target to ActivityStore, and any other
 * mode to TermsAndConditionsView; the wrong view type throws ClassCastException.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FrameLayout target;
    public CheckedChangeListener(FrameLayout view, int i) {
        mode = i;
        target = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0: ActivityStore.dispatchDeafPhoneToggle((ActivityStore)target, compoundButton, z);
                    return;
            default: TermsAndConditionsView.onAcceptCheckedChanged((TermsAndConditionsView)target, compoundButton, z);
        }
    }
}
