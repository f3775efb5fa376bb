// Stands in for com.obrito.plugin.fb_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (SheetClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class fb_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches fb_2";

    private fb_2() {
    }

    public static void i(fb_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void j(fb_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
