// Stands in for com.obrito.plugin.PhoneContactView, an R8-merged class of the shipped app that no file holds. Only
// the merged click dispatcher ActionClickListener2 names it, in a kind that no constructed listener has.
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

public abstract class PhoneContactView extends ViewGroup {
    private static final String NO_KIND = "No constructed click listener kind reaches PhoneContactView";

    private PhoneContactView() {
        super(null);
    }

    public static void invokePhoneClick(PhoneContactView target, String phone, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
