package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

/**
 * One click listener class shared by two views. kind selects which static handler receives the
 * click, and target must be the view type that kind expects.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final String phone;
    public final ViewGroup target;

    public ActionClickListener2(ViewGroup callback, String phone, int kind) {
        this.kind = kind;
        this.target = callback;
        this.phone = phone;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Kind 0 expects a PhoneContactView. Any other value is treated as PaperlessIntermediateView, so a
        // mismatched target fails with a ClassCastException.
        switch (this.kind) {
            case 0:
                PhoneContactView.invokePhoneClick((PhoneContactView) this.target, this.phone, v);
                return;
            default:
                PaperlessIntermediateView.handlePhoneClick((PaperlessIntermediateView) this.target, this.phone, v);
                return;
        }
    }
}
