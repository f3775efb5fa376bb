package com.obrito.plugin;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Routes key events by type: 0 goes to a AccountSelectView target, and any other value to an
 * ActivityStore. The target must match that type, or the cast throws.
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
                return AccountSelectView.forwardKey((AccountSelectView) target, v, keyCode, event);
            default:
                return ((ActivityStore) target).onAssociateIdKey(v, keyCode, event);
        }
    }
}
