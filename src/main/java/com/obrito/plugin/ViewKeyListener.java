package com.obrito.plugin;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Routes key events by type: 0 goes to a CvvSsnVerifyView target, and any other value to an
 * ApplyProfileView. The target must match that type, or the cast throws.
 */
public final class ViewKeyListener implements View.OnKeyListener {
    public final int type;
    public final ViewGroup target;

    public ViewKeyListener(ViewGroup target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 0:
                return CvvSsnVerifyView.forwardKey((CvvSsnVerifyView) target, v, keyCode, event);
            default:
                return ((ApplyProfileView) target).handleKey(v, keyCode, event);
        }
    }
}
